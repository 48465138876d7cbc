package ibase.webitm.utility;

public class XLS2XMLCustomXfm {

	public XLS2XMLCustomXfm() {

	}

	/**
	 * Returns the reader's result code ("VTFLESUCC", or the code of the step that failed), or null
	 * when the reader throws, since the error is only printed.
	 */
	public String convert(String xlsFile, String metadataFile, String itmXmlFile) {
		XLSReader reader = null;
		reader = new XLSReader();
		String result = null;
		try {
			result = reader.writeToFile(xlsFile, metadataFile, itmXmlFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
