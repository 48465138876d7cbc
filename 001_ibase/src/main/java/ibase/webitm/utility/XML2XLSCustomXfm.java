/*
 * Delegates to XLSWriter.writeXML2XLS, passing itmXmlFile before metadataFile; exceptions are
 * printed, not rethrown.
 */
package ibase.webitm.utility;

import javax.servlet.ServletOutputStream;

/**
 * Class which converts the XML to XLS
 */
public class XML2XLSCustomXfm {

	public void convert(String xlsFile , String metadataFile, String itmXmlFile, ServletOutputStream outputStream)
	{
		XLSWriter xlsWriter = null;
		xlsWriter = new XLSWriter();
		 
		 String result = null;
		 try {
			result = xlsWriter.writeXML2XLS(xlsFile,itmXmlFile,metadataFile,outputStream);
		} catch (Exception ex) {
			ex.printStackTrace();
		 }
		 
	}
	
	

}
