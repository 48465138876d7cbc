/*
 * Renders a workflow process instance's XML data through an XSL file, typically into HTML.
 * getHTMLData fetches the XML for the process and instance ids taken from prcId and parses it. It
 * then resolves the XSL file under the deployed application's xsl directory and transforms the DOM
 * with it. When the XSL has no content, it returns the serialized DOM instead.
 */
package ibase.wrkflw.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.WorkflowProcessDataMangerEJB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.naming.InitialContext;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class ShowPRCDataBean{

	/**
	 * Any failure, including an xsl name that resolves outside the xsl directory, is logged and
	 * thrown as ITMException.
	 */
	public String getHTMLData( String prcId, String refId, String xslFileName ) throws ITMException{ 
		     
		String retString = null;
		String xslString = "";
		String processId = "";
		String instanceId = "";
		String xmlString = "";
		ByteArrayOutputStream bos = null;
		try{
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			WorkflowProcessDataMangerEJB workflowProcessDataManger = null;
			workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			// prcId is split on ':'. The ids come from the first two parts only when there are at
			// least three parts; otherwise both stay empty strings and are passed to getXMLData
			// that way.
			String[] prcInst = prcId.split(":");
			if (2 < prcInst.length)
			{
				processId = prcInst[0];
				instanceId = prcInst[1];
			}
			xmlString = workflowProcessDataManger.getXMLData( processId, instanceId );
			workflowProcessDataManger = null;
			
			BaseLogger.log( "3", null, null, "xmlString==" + xmlString );


			Document dom = genericUtility.parseString( xmlString );

			String xslDirName = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "xsl";
			String xslFilePath = xslDirName + File.separator + xslFileName + ".xsl";
			// The canonical-path check rejects names that leave the directory: "../x" resolves to
			// .../ibase.ear/x.xsl, which does not start with .../xsl/, so the method throws.
			if( !isInsideFolder( new File( xslDirName ), new File( xslFilePath ) ) ){
				throw new IllegalArgumentException( "Invalid xsl file name :[" + xslFileName + "]" );
			}
			xslString = genericUtility.readFile( xslFilePath );
	
			if( xslString != null && xslString.length() > 0 ){
				System.setProperty( "javax.xml.transformer.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl" );
				TransformerFactory tFactory = TransformerFactory.newInstance();
				// getBytes here and bos.toString below use the platform default charset for the
				// XSL text and for the output.
				Transformer transformer = tFactory.newTransformer( new StreamSource( new ByteArrayInputStream( xslString.getBytes() ) ) ); 
				bos = new ByteArrayOutputStream();
				transformer.transform( new DOMSource( dom ), new StreamResult( bos ) );
				retString  = bos.toString();
			}else{
				BaseLogger.log( "3", null, null, " [ShowPRCDataBean] System defined xsl file not found -- returning the same dom as xml string ......" );
				retString = genericUtility.serializeDom( dom );
			}
			BaseLogger.log( "3", null, null, "retString==" + retString );
		}catch( Exception e ){  
			BaseLogger.log( "0", null, null,"Exception : ShowPRCDataBean :getHTMLData :==>\n"+ e.getMessage() );
			e.printStackTrace();
			throw new ITMException( e );
		}finally{
			try{
				if( bos != null ) {
					bos.close();
					bos = null;
				}
			}catch( Exception e ){
				BaseLogger.log( "0", null, null,"Exception in releasing file resource :" );
				e.printStackTrace();
			}
		}
		BaseLogger.log( "2", null, null,"Returning Transformed String of length :[" + retString.length() + "]" );
		return retString;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The separator
	 * appended to the base stops a sibling such as .../xsl2/a.xsl from passing as inside .../xsl.
	 */
	private boolean isInsideFolder( File baseDir, File file ) throws java.io.IOException{
		String basePath = baseDir.getCanonicalPath();
		if( !basePath.endsWith( File.separator ) ){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith( basePath );
	}

	/**
	 * Builds a JNDI context from AppConnectParm's properties; a BaseException passes through
	 * unchanged and any other failure is wrapped.
	 */
	private InitialContext getInitialContext() throws BaseException{
		InitialContext ctx = null; 
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext( appConnect.getProperty() );
		}catch( BaseException be ){
			throw be;
		}catch( Exception e ){
			throw new BaseException( e );
		}
		return ctx;
	}	
}
