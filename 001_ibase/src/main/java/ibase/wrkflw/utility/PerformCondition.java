/*
 * Decides whether a workflow activity's condition holds and, if it does, marks the activity as
 * done. performCondition passes the expression, the variable list and the XML data to
 * evaluateExpr. evaluateExpr gets each listed variable's value from the XML through
 * getValueOfField, binds it in a JEP parser, rewrites AND/OR as && and ||, and evaluates the
 * result. Only a true result leads to updateActivityStatus with status "2" and a result XML whose
 * STATUS is "1". getValueOfField parses the data as an XML string and, if that fails, writes it to
 * a file under the server log directory and parses that file instead.
 */
package ibase.wrkflw.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.nfunk.jep.JEP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class has no fields, so each call builds its own JEP parser and its own monitor instance.
 */
public class PerformCondition {
    /**
	 * performCondition method to check successful completion of the given activity. if the result of condition is true,
	 *  this method makes the activity as completed & the status is changed to 2.
	 */
	public String performCondition( String processInstanceId, String exprString, String varNamesString, String dataString ) throws BaseException {
		// The connection stays null, so the overload below takes the branch that calls
		// updateActivityStatus without a connection.
		Connection conn = null;
		
		try {
			this.performCondition( processInstanceId, exprString, varNamesString, dataString,conn) ;
			// Returns an empty string whether or not the condition held; callers learn of failures
			// only through BaseException.
			return "";			
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/**
	 * performCondition method to check successful completion of the given activity. if the result of condition is true,
	 *  this method makes the activity as completed & the status is changed to 2.
	 */
	public String performCondition( String processInstanceId, String exprString, String varNamesString, String dataString, Connection conn ) throws BaseException {
		try {
			boolean isExpr =  false;
			WorkflowProcessIdGenerator.getInstance().getProcessId( processInstanceId );
			WorkflowProcessIdGenerator.getInstance().getInstanceId( processInstanceId );
            AppConnectParm appConnect = new AppConnectParm();
            Properties p = appConnect.getProperty();
            new InitialContext( p ); 
            WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			// A false result, or an expression that JEP could not parse, leaves the activity
			// status unchanged, and the method still returns an empty string.
			isExpr = evaluateExpr( exprString, varNamesString, dataString );
			if( isExpr ){
	                WorkflowLogger.info( "Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from performCondition");
					String resultXmlStr = "<ROOT><STATUS><![CDATA[" + "1" + "]]></STATUS><RESULT><![CDATA[" + "Condition Satisfied" + "]]></RESULT></ROOT>";
					// When the caller supplies a connection, the status update runs on it;
					// otherwise the monitor's overload without a connection is used.
					if( conn != null )
						workflowProcessInstanceMonitor.updateActivityStatus( processInstanceId, "2", null, null, null, null, null, resultXmlStr, conn );
					else
						workflowProcessInstanceMonitor.updateActivityStatus( processInstanceId, "2", null, null, null, null, null, resultXmlStr );
			}
			return "";			
		} catch ( Exception e ) {
			throw new BaseException( e );
		}
	}

	
	/**
	 * Each comma-separated token of varNamesString has the form name.type and is split at its last
	 * dot: "DETAIL.AMOUNT.N" gives type "N" and lookup name "DETAIL.AMOUNT". A token with no dot
	 * makes substring(0, -1) throw, and that comes back as BaseException.
	 */
	private boolean evaluateExpr( String exprString, String varNamesString, String dataString ) throws BaseException {
		boolean isEvaluation =  false;		
		try {
			WorkflowLogger.info( "Expr To Eval :[" + exprString + "]" );
			JEP jep = new JEP();
			StringTokenizer expStringToken = null;
			if( varNamesString != null && varNamesString.length() > 0 ){
				expStringToken = new StringTokenizer(varNamesString, "," );
				while( expStringToken.hasMoreTokens() ){
					String currField = expStringToken.nextToken();
					String currDataType = currField.substring( currField.lastIndexOf(".") + 1 );
					String curFieldName = currField.substring( 0, currField.lastIndexOf( "." ) );
					Object currFieldValue = getValueOfField( dataString, curFieldName, currDataType );
					// A field that is missing from the data, or has no text, yields null and is
					// not bound, so the expression has no value for that name.
					if( currFieldValue != null ){
						// JEP gets only the part after the first dot, so "DETAIL.AMOUNT" is bound
						// under the name AMOUNT.
						if( ( curFieldName.indexOf( "." ) != -1 ) ){
							curFieldName = curFieldName.substring( curFieldName.indexOf( "." ) + 1 );
						}
						WorkflowLogger.info( "Adding to JEP, Retrieved value of expr for Transition for :[" + curFieldName + "=" + currFieldValue + "]" );
		                jep.addVariableAsObject( curFieldName, currFieldValue );
					}											
				}								
			}
			// Convert every AND / OR into JEP logical operators
			StringBuffer expr=new StringBuffer(exprString);
			// Every " AND " and every " OR " is rewritten. The match ignores case and needs spaces
			// on both sides, so "a and b and c" becomes "a && b && c". A match at index 0 is
			// skipped because the test is > 0. The upper-cased copy is taken again after each
			// replacement, as the replacement shifts positions.
			String upperExpr = expr.toString().toUpperCase();
			while (upperExpr.indexOf(" AND ") > 0)
			{
				expr.replace(upperExpr.indexOf(" AND "), upperExpr.indexOf(" AND ")+" AND ".length(), " && ");
				upperExpr = expr.toString().toUpperCase();
			}	
			while (upperExpr.indexOf(" OR ") > 0)
			{
				expr.replace(upperExpr.indexOf(" OR "), upperExpr.indexOf(" OR ")+" OR ".length(), " || ");
				upperExpr = expr.toString().toUpperCase();
			}		
			exprString=new String(expr);
			jep.parseExpression( exprString );
			Object resultObj = null;
			// If JEP recorded a parse error, the error text goes into resultObj and isEvaluation
			// stays false.
			String errorString = jep.getErrorInfo();
			if( errorString != null ){
				resultObj = errorString;
			}else{
				resultObj = jep.getValueAsObject();
				// Only a value equal to Double 1.0 counts as true. For example, with AMOUNT bound
				// to 7.0, "AMOUNT > 5" evaluates to 1.0 and the method returns true.
				if( resultObj.equals( Double.valueOf( "1" ) ) ) 
					isEvaluation =  true;
			}			
		} catch (Exception e) {			
			throw new BaseException(e);
		}
		WorkflowLogger.info( "Result of evaluation of expression :[" + isEvaluation + "]" );
		return isEvaluation;		
	}

	/**
	 * Reads one field's text from the XML and converts it by type code: "I" gives an Integer,
	 * "Number", "N" or "D" give a Double, and any other code gives the trimmed String. A dotted
	 * name means detail.field, and the field is searched among the direct children of the first
	 * element named detail. Returns null when the field or its text is missing.
	 */
	private Object getValueOfField( String dataString, String currFieldName, String currFieldType ) throws BaseException {
		Object fieldValue = null;
		Node currField = null; 
		Document dom = null;
		try{
			try{
				// If the text does not parse as an XML string, the same text is written to a file
				// and parsed from there; a failure at that step is thrown.
				dom =  new E12GenericUtility().parseString(dataString);
			}catch( Exception saxe ){
				WorkflowLogger.info( "Exception :getValueOfField :parsingXMLString :==>\n"+ saxe.getMessage() );
				dom = parsingFile( dataString );				
			}
			String currFieldValue = null;
			if(( currFieldName.indexOf( "." ) != -1 ) ){
				String detailName = currFieldName.substring( 0, currFieldName.indexOf( "." ) );
				String fieldName = currFieldName.substring( currFieldName.indexOf( "." ) + 1 );
				// If no element has the detail name, item(0) is null, and the resulting exception
				// is wrapped as BaseException.
				NodeList detailNodeList = dom.getElementsByTagName( detailName ).item( 0 ).getChildNodes();
				for( int ctr = 0 ; ctr < detailNodeList.getLength() ; ctr++ ){
					Node currChild = detailNodeList.item( ctr ); 
					// The loop has no break, so when several children match and have content, the
					// last one is used.
					if( ( currChild.getNodeName().equals( fieldName ) ) && (( currChild.getFirstChild() != null )) ) 
						currField = currChild;
				}							
			}else{
				// Only the first element with this tag is read, wherever it sits in the document.
				currField = dom.getElementsByTagName( currFieldName ).item( 0 );
			}			
			if( currField !=  null ){
				// Only the first child's value is read; if that child is an element rather than
				// text, its node value is null and the field counts as missing.
				if( currField.getFirstChild() !=  null )
					currFieldValue = currField.getFirstChild().getNodeValue();
				if( currFieldValue !=  null ){
					// Integer.valueOf throws on text such as "5.0", and that failure surfaces as
					// BaseException.
					if( currFieldType.equalsIgnoreCase( "I" ) )
						fieldValue = Integer.valueOf( currFieldValue.toString()  );
					else if( ( currFieldType.equalsIgnoreCase( "Number" )) || ( currFieldType.equalsIgnoreCase( "N" )) || ( currFieldType.equalsIgnoreCase( "D" ) ) )
						fieldValue = Double.valueOf( currFieldValue.toString() );
					else
						fieldValue = currFieldValue.trim();		
				}
			}
		}catch( BaseException be ){
			throw be;
		}catch( Exception e ){
			throw new BaseException( e );
		}
		return fieldValue;
	}
	
	/**
	 * Builds a JNDI context from AppConnectParm's properties; a BaseException passes through
	 * unchanged and any other failure is wrapped.
	 */
	private InitialContext getInitialContext() throws BaseException {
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
	
	/**
	 * Writes the text to workflwParseFile<random>.xml under the server home's log directory, then
	 * parses that file with parseXMLFile. The random double in the name makes it unlikely that two
	 * calls pick the same file.
	 */
	private Document parsingFile( String writeFileString ) throws BaseException{
		BufferedWriter parseFileWriter = null;	
		Document dom = null;
		try
		{	
			new E12GenericUtility();
			double randomNo = Math.random();
			File parseFile = new File( CommonConstants.JBOSSHOME + File.separator + "log" + File.separator+"workflwParseFile"+randomNo+".xml" );
			if( ! parseFile.exists() )
				new File( CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "workflwParseFile" + randomNo + ".xml" ).createNewFile();
			String parseFileName = CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "workflwParseFile" + randomNo + ".xml";
			WorkflowLogger.info( "writeParsingFile:parseFileName["+parseFileName+"]" );
			parseFileWriter = new BufferedWriter( new FileWriter(parseFileName) );
			parseFileWriter.write( writeFileString );
			parseFileWriter.flush();
			parseFileWriter.close();
			// Nulling the writer after close keeps the finally block from closing it a second
			// time; that block acts only when an exception came before this point.
			parseFileWriter = null;
			dom =  parseXMLFile( parseFileName );	
		}catch( Exception e ){
			dom =  null;
			throw new BaseException( e );
		}finally{
			try{
				if ( parseFileWriter != null){					
					parseFileWriter.flush();
					parseFileWriter.close();
					parseFileWriter = null;
				}
			}catch( Exception e ){							
				e.printStackTrace();			
				parseFileWriter = null;					
			}
		}
		return dom;
	}
	
	/**
	 * Accepts either a path String or a File; any other type fails the cast. Parse errors are
	 * logged and rethrown unchanged.
	 */
	private Document parseXMLFile( Object sourceXMLFile ) throws Exception{
		Document dom = null;
		try
		{
			File file = null;
			if(( sourceXMLFile.getClass().getName().equalsIgnoreCase("java.lang.String") ) )
				file = new File((String)sourceXMLFile);
			else
				file = (File) sourceXMLFile;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// Do not resolve external entities or DTDs from the data
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			dom = parser.parse( file );
		}catch( Exception e ){
			dom = null;
			WorkflowLogger.info( "Exception :WorkflowEngineEJB :parseFile :\n"+ e.getMessage() );
			throw e;
		}
		return dom;
	}
}
