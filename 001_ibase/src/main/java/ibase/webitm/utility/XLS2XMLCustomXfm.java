package ibase.webitm.utility;

public class XLS2XMLCustomXfm {

	public XLS2XMLCustomXfm() {

	}

	/**
	 * Any error from the reader is printed and dropped, and the result code is not returned.
	 */
	public void convert(String xlsFile, String metadataFile, String itmXmlFile) {
		XLSReader reader = null;
		reader = new XLSReader();
		String result = null;
		try {
			result = reader.writeToFile(xlsFile, metadataFile, itmXmlFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
