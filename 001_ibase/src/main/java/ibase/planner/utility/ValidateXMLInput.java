/*
 * Applies an XSLT stylesheet to an XML input and writes the output to a new temporary file under
 * the application's temp directory, returning that file's absolute path. Either input may be a
 * file reference or raw text: a stylesheet name ending in .xsl is looked up in the planner xsl
 * folder, and an XML value ending in .xml is parsed as a path, while anything else is parsed from
 * its own characters. Every exception inside validate is rethrown as ITMException. Handler is a
 * SAX error handler that logs warnings and recoverable errors instead of raising them.
 */
package ibase.planner.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidateXMLInput implements Serializable {
    public static void main(String argv[]) throws Exception {
        ValidateXMLInput s = new ValidateXMLInput();
    }

    /**
     * validate
     * 
     * @param xslType
     *            String, an .xsl file name or the XSL text
     * @param xmlType
     *            String, an .xml file path or the XML text
     * @param fileNamePrefix
     *            String
     * @param fileNameSuffix
     *            String
     * @return String, the path of the transformed file
     */
    public String validate(String xslType, String xmlType, String fileNamePrefix, String fileNameSuffix)
            throws ITMException {

    	BaseLogger.log("2",null,null,"%%%%%%%%%%%%%%%%%%Validate XML input%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        String retString = null;
        try {

            TransformerFactory tfactory = TransformerFactory.newInstance();
            Transformer t = null;
			DOMSource sourceDom = null;
			String transformedFileName ="";
			
			//set some properties on the factory
			DocumentBuilderFactory dfactory = DocumentBuilderFactory
					.newInstance();
			dfactory.setNamespaceAware(true);
			dfactory.setValidating(false);
			DefaultHandler handler = new Handler();
			Document dom = null;
               
            // Load the XSLT from the xsl folder or from the given text
            if(xslType.endsWith(".xsl"))
            {
            	// CommonConstants.APPLICATION_CONTEXT is joined directly to planner, so it must
            	// end in a separator; plan.xsl becomes APPLICATION_CONTEXT followed by
            	// planner/xsl/plan.xsl.
            	xslType = CommonConstants.APPLICATION_CONTEXT+ "planner" +File.separator+"xsl"+File.separator+xslType;
            	t = tfactory.newTransformer(new StreamSource(xslType));
            }
            else
            {
            	// Text not ending in .xsl is compiled as the stylesheet itself, encoded with the
            	// platform default charset.
            	t = tfactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslType.getBytes())));
            }
            
            
            if(xmlType.endsWith(".xml"))
			{
                BaseLogger.log("3",null,null,""+"xmlType--["+xmlType+"]");
                // This parser uses the default factory settings, which are not namespace aware,
                // and DocumentBuilder.parse(String) treats the value as a URI.
                dom = DocumentBuilderFactory
                        .newInstance()
                        .newDocumentBuilder()
                        .parse(xmlType);
                sourceDom = new DOMSource(dom); 
        		
			}
			else
			{
	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            dbf.setNamespaceAware(true);
	            dbf.setIgnoringComments(true); 
	            // External entities are not resolved
	            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            dbf.setExpandEntityReferences(false);
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, "UTF-8");
		            
		        // Raw XML text becomes bytes in the platform default charset and is parsed with
		        // namespaces enabled and comments dropped.
		        ByteArrayInputStream bais = new ByteArrayInputStream(xmlType.getBytes());
		            
		        dom = db.parse(bais);			
				sourceDom = new DOMSource(dom); 
			}
         
			
            // Appending Math.random keeps the prefix above the three-character minimum that
            // createTempFile requires, even for an empty fileNamePrefix. createTempFile adds its
            // own unique part and uses .tmp when the suffix is null. The temp directory must
            // already exist, or an IOException is wrapped and thrown.
            String prefix = fileNamePrefix + Math.random();
            File tempDirectory = new File(CommonConstants.APPLICATION_CONTEXT+"temp");         
            File tempFile = File.createTempFile(prefix, fileNameSuffix, tempDirectory);
             
            transformedFileName =tempFile.getAbsolutePath();
            retString =tempFile.getName();
            
            FileOutputStream fos = new FileOutputStream(transformedFileName);
            // The transformation output goes straight into the new file, which is flushed and
            // closed after transform returns.
            t.transform(sourceDom, new StreamResult(fos));
            fos.flush();
            fos.close();
            
            
            return transformedFileName;
        } 
        catch (Exception e) {
        	// The original exception is carried as the cause, with no reason text.
        	throw new ITMException(e);
        }
        }  
    /**
     * Logs each parse warning and recoverable error at level 2 and returns, so neither stops
     * parsing; fatal errors keep the DefaultHandler behaviour.
     */
    class Handler extends DefaultHandler{

		@Override
		public void warning(SAXParseException spe) throws
			SAXException{
			
    		BaseLogger.log("2",null,null,"SAXParseException warning: "+spe.getMessage());
		}
		/**
		 * This method receives notification of a recoverable error.  
		 *
		 */
		@Override
		public void error(SAXParseException spe) throws
			SAXException{
			
    		BaseLogger.log("2",null,null,"SAXParseException error: "+spe.getMessage());
		}
	}//end class Handler
    
   }
