package ibase.utility;

import org.nfunk.jep.JEP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Evaluates a condition (JEP syntax, e.g. amount > 1000 && status == "A") against the data of a
 * transaction XML: each element holding only text is a variable of its name (a number when its text
 * is one); the first element of a name counts.
 */
public class E12EvaluateExpression
{
	/**
	 * True when the expression gives 1 (true) on the data; an expression JEP cannot parse gives an
	 * exception.
	 */
	public boolean evaluateExpression(String exprStr, String xmlString) throws Exception
	{
		JEP jep = new JEP();
		Document dom = E12GenericUtility.parseString(xmlString);
		NodeList elements = dom.getElementsByTagName("*");
		// Walks the elements from last to first, so a later element of the same name is
		// overwritten and the first one in the document sets the variable.
		for (int i = elements.getLength() - 1; i >= 0; i--)
		{
			Element element = (Element) elements.item(i);
			// Only leaf elements become variables.
			if (element.getElementsByTagName("*").getLength() == 0)
			{
				String value = element.getTextContent().trim();
				try
				{
					jep.addVariable(element.getTagName(), Double.parseDouble(value));
				}
				catch (NumberFormatException e)
				{
					jep.addVariableAsObject(element.getTagName(), value);
				}
			}
		}
		jep.parseExpression(exprStr);
		if (jep.hasError())
		{
			throw new Exception("Expression [" + exprStr + "] : " + jep.getErrorInfo());
		}
		// A false comparison or any value other than 1 gives false.
		return Double.valueOf(1).equals(jep.getValueAsObject());
	}
}
