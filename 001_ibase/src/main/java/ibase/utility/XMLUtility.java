package ibase.utility;

import org.w3c.dom.Document;

/**
 * XML helper of the workflow and scheduler code: turns an XML string (a component's reply, a
 * transaction's data, a schedule model) into a DOM document.
 */
public class XMLUtility
{
	public XMLUtility()
	{
	}

	/**
	 * Parses the given XML text into a DOM document. A null or empty string, or text that is not
	 * well formed XML, is refused with a BaseException.
	 */
	public static Document parseString(String xmlString) throws BaseException
	{
		Document document = null;
		try
		{
			// Thrown inside the try so an empty string is logged and wrapped like a parse error;
			// callers only ever see BaseException.
			if (xmlString == null || xmlString.trim().length() == 0)
			{
				throw new Exception("XML string to parse is empty");
			}
			document = E12GenericUtility.parseString(xmlString);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :XMLUtility :parseString :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return document;
	}
}
