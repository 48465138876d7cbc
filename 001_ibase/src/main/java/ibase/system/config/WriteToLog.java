/*
 * Dumps monitoring data to disk. writeLog reads every connection record from the shared cache,
 * joins their XML from ConnectionMonitor.toString under a root element and hands it to
 * writeToFile, which parses the text and writes it out as an XML file. writeLogforStatementStatus
 * separately appends raw text to a statement log file. The cache handle is looked up once at class
 * load, and writeLog does nothing while it is null or caching is off.
 */
package ibase.system.config;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.utility.ITMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WriteToLog {	
	
	/**
	 * Stays null when CACHE_OPT is 0 or the JNDI lookup fails; the static block logs failures
	 * instead of throwing.
	 */
	static InfinispanLocal infinispanLocalObj=null;
	static Hashtable jndiProperties=null;
	static InitialContext ctx=null;
	static{
		if(CommonConstants.CACHE_OPT !=0){
		try{
			// Set up the naming context
			jndiProperties = new Hashtable();
			jndiProperties.put("java.naming.factory.url.pkgs",
					"org.jboss.ejb.client.naming");
			ctx = new InitialContext(jndiProperties);
			infinispanLocalObj=(InfinispanLocal)ctx.lookup("ibase/InfinispanEJB/local");
			BaseLogger.log("3", null, null,"WriteToLog infinispanLocalObj created.....");
		}catch(Exception e){			
			BaseLogger.log("0",null,null, "Exception in WriteToLog static block:["+e.getMessage()+"]" );
			e.printStackTrace();
		}
		}
	}
	
public void writeLog(){	
	
	StringBuffer connMonitorDetails=new StringBuffer();;	
	ConnectionMonitor monitor=null;			
	String connectionId=null;	
	try{			
		if(CommonConstants.CACHE_OPT !=0){				
			if(infinispanLocalObj != null) {
				
				Set<String> setMap=infinispanLocalObj.getConnInfoKeySet();
				Iterator<String> iteratorMap=setMap.iterator();        
				
				connMonitorDetails.append("<root>");			
				while(iteratorMap.hasNext()){ 
					
					connectionId =iteratorMap.next();  
					// Keys whose getConnInfo returns null are logged and skipped, so the dump
					// still completes.
					if(infinispanLocalObj.getConnInfo(connectionId) != null) {
						monitor=infinispanLocalObj.getConnInfo(connectionId);
						BaseLogger.log("3", null, null," In IF ConnectionId :: ( "+connectionId+", "+monitor+" )");
						connMonitorDetails.append(monitor.toString());
					}else{
						BaseLogger.log("3", null, null," In Else Key :: ( "+connectionId+", Value::"+infinispanLocalObj.getConnInfo(connectionId)+" )");
					}		
				}					
				connMonitorDetails.append("</root>");											
				String filepath = CommonConstants.EXT_LOG;
				// An empty EXT_LOG path disables the write; otherwise the directory is created as
				// needed, and every dump goes to test.xml inside it, replacing the previous one.
				if(!"".equals(filepath)){ 	
					File mkd = new File(filepath); 
					if (!mkd.exists()) {		
						mkd.mkdirs();
					}
					mkd = null;					
					writeToFile(filepath,"test", connMonitorDetails.toString());
				}					
			}
		}
		
	} catch (Exception e) {
		BaseLogger.log("0",null,null, "Exception : writeLog():"+e.getMessage()+":");
		e.printStackTrace();
	}
}
/**
 * Parsing the text into a DOM before writing means malformed content fails here and is rethrown
 * wrapped in ITMException instead of producing a broken file.
 */
public static void writeToFile(String folderName,String fileName, String content) throws Exception {
	
	BaseLogger.log("2",null,null, "In writeToFile " );
	BaseLogger.log("2",null,null, "FolderName::::"+ folderName );
	BaseLogger.log("2",null, null,"FileName::::"+ fileName );
	BaseLogger.log("2",null, null,"Content::::::"+ content );
			
	BufferedWriter bw = null;
	FileWriter fw = null;
    
    try{
    	String prefix = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";    
		// e.g. folder /logs and name test give /logs/test.xml where the separator is /.
		String filePath = folderName + File.separator + fileName+".xml";
		String xmlString=prefix+content;
    	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(new StringReader(xmlString)));

		TransformerFactory tranFactory = TransformerFactory.newInstance(); 
	    Transformer aTransformer = tranFactory.newTransformer(); 
	    Source src = new DOMSource(document); 
	    Result dest = new StreamResult(new File(filePath)); 
	    aTransformer.transform(src, dest);
     }catch(Exception e){
    	 e.printStackTrace();
    	 throw new ITMException(e);
     } finally {
        try {
           if (bw != null)
                bw.close();
           if (fw != null)
                fw.close();
           } catch (IOException ex) {
                ex.printStackTrace();
           }
        }
}
/**
 * Appends msg as is, with no separator added, to the file at STATEMENT_LOG_PATH and creates the
 * file if absent; an empty path skips writing, and errors are logged, not thrown.
 */
public void writeLogforStatementStatus(String msg){	
	
	FileWriter fw = null;
    
    try{    	
    	
    	BaseLogger.log("3", null, null,"Message::::"+ msg );
		String filepath = CommonConstants.STATEMENT_LOG_PATH;
		BaseLogger.log("3", null, null,"filepath::::.."+ filepath );
		if(!"".equals(filepath)){ 	
			File mkd = new File(filepath); 
			if (!mkd.exists()) {
				mkd.createNewFile();							
			}				
			// The true flag opens the file in append mode, so earlier messages are kept.
			fw =  new FileWriter(mkd.getAbsoluteFile(), true);
			fw.write(msg);
			fw.flush();
			fw.close();
		}
     }catch(Exception e){
    	 BaseLogger.log("0",null,null, "Exception : writeLogforStatus():"+e.getMessage()+":");
		 e.printStackTrace();
     } finally {
        try {
        	if(fw!=null){
        		fw.flush();
        	}
           if (fw != null)
                fw.close();
           } catch (IOException ex) {
                ex.printStackTrace();
           }
        }
}
}
