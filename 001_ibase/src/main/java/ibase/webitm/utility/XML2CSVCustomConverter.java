/*
 * Hands an XML file and a metadata file to CSVWriter, which writes to the servlet output stream,
 * and returns its result, or null after printing any exception.
 */
package ibase.webitm.utility;

import javax.servlet.ServletOutputStream;

public class XML2CSVCustomConverter {

	public XML2CSVCustomConverter() {

	}

	public String convert(String itmXmlFile, String metadataFile, ServletOutputStream outputStream) {
		CSVWriter writer = null;
		writer = new CSVWriter();
		String result = null;
		try {
			result = writer.convert(itmXmlFile, metadataFile, outputStream);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
