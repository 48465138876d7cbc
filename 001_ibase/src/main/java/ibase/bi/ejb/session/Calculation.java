/*
 * Turns one calculation element of a view definition into a settings object that can be changed,
 * and turns it back into XML. The constructor hands the node to createObject, which deep-copies it
 * under a detached ROOT element, looks up child elements by tag name and replaces field defaults
 * with what it finds. toString writes the current settings back out as a calculation fragment.
 * getTokenExpression splits the stored expression at arithmetic operator characters. Most
 * accessors wrap their one statement in a try block whose catch sets the BIException error code to
 * 0, prints the stack trace and rethrows the same exception.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds a calculation definition taken from a view definition. The node passed to the constructor is
 * parsed and its settings are made accessible through the appropriate methods.
 */
public class Calculation implements Serializable{

	/**
	 * Read from the first title element without trimming; toString writes it back escaped.
	 */
	String title;

	/**
	 * Set by createObject to "C$" followed by the id passed to the constructor; stays null for an
	 * object made with the no-argument constructor.
	 */
	String calId;

	String expression;

	String positionColumn;

	/**
	 * createObject does not read placement or position, so both stay 0 until setPlacement or
	 * setPosition is called, yet toString still writes them.
	 */
	int placement;

	int position;

	String resultType;

	/**
	 * Holds whatever the caller stores through setResult; toString does not write it, so it does
	 * not survive the XML round trip.
	 */
	Object result;

	ArrayList logicalNames = null;

	ArrayList displayNames = null;

	/**
	 * These defaults stay in force when createObject finds no matching element or, for most of
	 * them, an element with no child text.
	 */
	String font = "TIMES NEW ROMAN";

	String fgColor = "";

	String bgColor = "";

	String width = "100";

	/**
	 * Kept as a string; createObject trims the align text and stores it without checking its
	 * value.
	 */
	String alignment = "2";

	String dataType = "NUMBER";

	String units = "default";

	String pattern = "#,##0.00" ;

	int fontSize = 10;

	/**
	 * These four style flags are ints parsed with Integer.parseInt, so text such as "1" works but
	 * "true" throws NumberFormatException and aborts construction.
	 */
	int underline = 0;

	int italic = 0;

	int bold = 0;

	int caps = 0;

	String sortOrder = "ascending";

	String sortType = "Numeric";

	/**
	 * -1 is kept when the node has no dispsequence element; toString writes it as "-1", which
	 * parses back to the same value.
	 */
	private int dispSequence = -1;

	/**
	 * visible and valid default to true and aggregate to false when their elements are absent or
	 * empty.
	 */
	private boolean visible = true;

	private boolean aggregate = false;

	private boolean valid = true;


	/**
	 * Creates a new Calculation object.
	 */
	public Calculation() {

	}


	/**
	 * Creates a new Calculation object from the given calculation node.
	 */
	public Calculation(Node curNode,String newCalId) throws Exception {
		// Exceptions from createObject are logged here and rethrown unchanged, so the caller sees
		// the original type, such as NullPointerException for a missing title, and gets no object.
		try {
			createObject(curNode,newCalId);
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Creates a new Calculation object.
	 */
	public Calculation(String calString,String calId) {

	}


	private void createObject(Node curNode,String newCalId)  throws Exception {
		try {

			// The node is deep-copied into a new document so the lookups below run on a private
			// copy; importNode leaves the caller's node and its document untouched.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			// ROOT is never appended to doc, but getElementsByTagName still searches all of its
			// descendants, so item(0) is the first matching element anywhere in the copied
			// subtree, at any depth.
			Element rootNode = doc.createElement("ROOT");

			Node tempNode = doc.importNode(curNode,true);
			rootNode.appendChild(tempNode);

			// For example, newCalId "7" gives "C$7", and a null id gives "C$null" through string
			// concatenation.
			setCalId("C" + "$" + newCalId);
			// title, position_column and expression are required: if any is missing, or has no
			// child node, the chained calls throw NullPointerException. Their text is kept
			// untrimmed. For the expression, the first child may be the CDATA section that
			// toString writes, and its node value is the raw expression.
			setTitle(rootNode.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
			setPositionColumn(rootNode.getElementsByTagName("position_column").item(0).getFirstChild().getNodeValue());
			setExpression(rootNode.getElementsByTagName("expression").item(0).getFirstChild().getNodeValue());

			// Only the element's presence is checked here, as for sortorder, sorttype and
			// dispsequence below; an empty type element has no first child and throws
			// NullPointerException.
			if (rootNode.getElementsByTagName("type").item(0) != null ) {
				setResultType(rootNode.getElementsByTagName("type").item(0).getFirstChild().getNodeValue().trim());
			}

			// pattern and units keep surrounding whitespace, unlike the trimmed values that
			// follow.
			if (rootNode.getElementsByTagName("pattern").item(0) != null && rootNode.getElementsByTagName("pattern").item(0).getFirstChild() != null)  {
				setPattern(rootNode.getElementsByTagName("pattern").item(0).getFirstChild().getNodeValue());
			}
			
			if (rootNode.getElementsByTagName("units").item(0) != null && rootNode.getElementsByTagName("units").item(0).getFirstChild() != null) {
				setUnits(rootNode.getElementsByTagName("units").item(0).getFirstChild().getNodeValue());
			}

			// new Boolean(text) gives true only for a case-insensitive "true"; any other text,
			// such as "yes" or " true" with a leading space, gives false rather than an error.
			if (rootNode.getElementsByTagName("visible").item(0) != null && rootNode.getElementsByTagName("visible").item(0).getFirstChild() != null) {
				setVisible((new Boolean(rootNode.getElementsByTagName("visible").item(0).getFirstChild().getNodeValue())).booleanValue());
			}

			if (rootNode.getElementsByTagName("valid").item(0) != null && rootNode.getElementsByTagName("valid").item(0).getFirstChild() != null) {
				setValid((new Boolean(rootNode.getElementsByTagName("valid").item(0).getFirstChild().getNodeValue())).booleanValue());
			}

			if (rootNode.getElementsByTagName("aggregate").item(0) != null && rootNode.getElementsByTagName("aggregate").item(0).getFirstChild() != null) {
				setAggregate((new Boolean(rootNode.getElementsByTagName("aggregate").item(0).getFirstChild().getNodeValue())).booleanValue());
			}

			// Text is trimmed before parsing, so " 1 " gives 1. Text such as "bold", or whitespace
			// only, throws NumberFormatException; the fields set before that point keep their
			// values, but the constructor rethrows, so the object is discarded.
			if (rootNode.getElementsByTagName("italic").item(0) != null && rootNode.getElementsByTagName("italic").item(0).getFirstChild() != null) {
				setItalic((Integer.parseInt(rootNode.getElementsByTagName("italic").item(0).getFirstChild().getNodeValue().trim())));
			}

			if (rootNode.getElementsByTagName("bold").item(0) != null && rootNode.getElementsByTagName("bold").item(0).getFirstChild() != null) {
				setBold((Integer.parseInt(rootNode.getElementsByTagName("bold").item(0).getFirstChild().getNodeValue().trim())));
			}

			if (rootNode.getElementsByTagName("underline").item(0) != null && rootNode.getElementsByTagName("underline").item(0).getFirstChild() != null) {
				setUnderline((Integer.parseInt(rootNode.getElementsByTagName("underline").item(0).getFirstChild().getNodeValue().trim())));
			}

			if (rootNode.getElementsByTagName("fontfamily").item(0) != null && rootNode.getElementsByTagName("fontfamily").item(0).getFirstChild() != null) {
				setFont(rootNode.getElementsByTagName("fontfamily").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("fontsize").item(0) != null && rootNode.getElementsByTagName("fontsize").item(0).getFirstChild() != null) {
				setFontSize((Integer.parseInt(rootNode.getElementsByTagName("fontsize").item(0).getFirstChild().getNodeValue().trim())));
			}

			if (rootNode.getElementsByTagName("width").item(0) != null && rootNode.getElementsByTagName("width").item(0).getFirstChild() != null) {
				setWidth(rootNode.getElementsByTagName("width").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("align").item(0) != null && rootNode.getElementsByTagName("align").item(0).getFirstChild() != null) {
				setAlignment(rootNode.getElementsByTagName("align").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("fgcolor").item(0) != null && rootNode.getElementsByTagName("fgcolor").item(0).getFirstChild() != null && rootNode.getElementsByTagName("fgcolor").item(0).getFirstChild() != null ) {
				setFGColor(rootNode.getElementsByTagName("fgcolor").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("bgcolor").item(0) != null && rootNode.getElementsByTagName("bgcolor").item(0).getFirstChild() != null && rootNode.getElementsByTagName("bgcolor").item(0).getFirstChild() != null ) {
				setBGColor(rootNode.getElementsByTagName("bgcolor").item(0).getFirstChild().getNodeValue().trim());
			}

			// capitalize is read as an int, which matches toString writing isCaps() as a number,
			// so the value survives a round trip.
			if (rootNode.getElementsByTagName("capitalize").item(0) != null && rootNode.getElementsByTagName("capitalize").item(0).getFirstChild() != null ) {
				setCaps((Integer.parseInt(rootNode.getElementsByTagName("capitalize").item(0).getFirstChild().getNodeValue().trim())));
			}

			if (rootNode.getElementsByTagName("sortorder").item(0) != null) {
				setSortOrder(rootNode.getElementsByTagName("sortorder").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("sorttype").item(0) != null ) {
				setSortType(rootNode.getElementsByTagName("sorttype").item(0).getFirstChild().getNodeValue().trim());
			}

			if (rootNode.getElementsByTagName("dispsequence").item(0) != null ) {
				// Any integer replaces the -1 default, with no range check; text such as "abc"
				// throws NumberFormatException.
				setDispSequence(Integer.parseInt(rootNode.getElementsByTagName("dispsequence").item(0).getFirstChild().getNodeValue().trim()));
			}
		}
		catch (Exception e) {
			// Rethrows without logging; the constructor's own catch does the logging.
			throw e;
		}
	}


	/**
	 * Private and called in this class only from createObject, so the prefixed id cannot be
	 * changed from outside after construction.
	 */
	private void setCalId(String id) throws Exception {
		try {
			calId = id;
		}
		catch (Exception e) {
			throw e;
		}
	}


	/**
	 * Public setters like this one overwrite values taken from the node; toString reads the fields
	 * through the getters, so the next serialization reflects the change.
	 */
	public void setTitle(String title) throws Exception {
		try {
			this.title = title;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setPositionColumn(String positionColumn) throws Exception {
		try {
			this.positionColumn = positionColumn;
		}
		catch (Exception e) {
			throw e;
		}
	}


	public void setExpression(String expression) throws Exception {
		try {
			this.expression = expression;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Private, so resultType comes only from the type element; it stays null when that element is
	 * absent, and toString then writes the text "null".
	 */
	private void setResultType(String resultType) throws Exception {
		try {
			this.resultType = resultType;
		}
		catch (Exception e) {
			throw e;
		}
	}


	/**
	 * The reference is stored as given, with no check on its type or value.
	 */
	public void setResult(Object result)  throws Exception {
		try {
			this.result = result;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * setPlacement and setPosition are the only ways to give these fields values other than 0.
	 */
	public void setPlacement(int placement) throws Exception {
		try {
			this.placement = placement;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setPosition(int position) throws Exception {
		try {
			this.position = position;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setVisible(boolean visible) throws Exception {
		try {
			this.visible = visible;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Private, so aggregate is set only from the node's aggregate element.
	 */
	private void setAggregate(boolean aggregate)  throws Exception {
		try {
			this.aggregate = aggregate;
		}
		catch (Exception e) {
			throw e;
		}
	}


	public String getTitle()  throws Exception {
		try {
			return this.title;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Returns the "C$"-prefixed form built in createObject, or null for an object made with the
	 * no-argument constructor.
	 */
	public String getCalId()  throws Exception {
		try {
			return this.calId;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getPlacement()  throws Exception {
		try {
			return this.placement;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getPosition()  throws Exception {
		try {
			return this.position;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getPositionColumn()  throws Exception {
		try {
			return this.positionColumn;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getExpression()  throws Exception {
		try {
			return this.expression;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getResultType()  throws Exception {
		try {
			return this.resultType;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public Object getResult()  throws Exception {
		try {
			return this.result;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public boolean isVisible()  throws Exception {
		try {
			return this.visible;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public boolean isAggregate()  throws Exception {
		try {
			return this.aggregate;
		}
		catch (Exception e) {
			throw e;
		}
	}


	/**
	 * Splits the expression into operands and the arithmetic operators between them.
	 */
	public ArrayList getTokenExpression()  throws Exception {

		// Walks the expression once. At each operator character it adds the text since the
		// previous operator, then the operator itself. Traced on "a+b*(c)", the tokens are "a",
		// "+", "b", "*", "", "(", "c", ")", "". Adjacent operators and operators at either end
		// yield empty strings, spaces stay inside operands, a leading minus becomes "" and "-",
		// and a null expression throws NullPointerException.
		try {
			ArrayList arryLstTemp = new ArrayList();
			// The six characters are distinct, so each position matches at most one of them and
			// adds exactly two tokens.
			char operators[] = {'+','-','*','/','(',')'}; // Array containg the valid arithmetic operation characters
			int lastIndex= 0;

			for (int i=0;i<expression.length();i++) {
				for (int j=0;j<operators.length;j++) {
					if (expression.charAt(i) ==  operators[j]) {
						// substring(lastIndex, i) is empty when this operator directly follows the
						// previous one or starts the expression.
						arryLstTemp.add(expression.substring(lastIndex, i));
						arryLstTemp.add(expression.substring(i, i+1));
						lastIndex = i+1;
					}
				}
			}
			// Adds the text after the last operator, or the whole expression when it has none.
			// This is "" when the expression ends in an operator, and it means the list always has
			// at least one element; an empty expression gives a single "".
			arryLstTemp.add(expression.substring(lastIndex));

			//Log each token
			Iterator it = arryLstTemp.iterator();
			// Every token, empty ones included, is passed to BaseLogger with "3" as the first
			// argument before the list is returned.
			while (it.hasNext()) {
				String str = (String)it.next();
				BaseLogger.log("3", null, null, str);
			}

			return arryLstTemp;
		} catch (Exception e) { throw e;}
	}


	public void setCaps(int mCaps) throws Exception {
		try {
			this.caps = mCaps;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Despite the is prefix, returns the int read from capitalize, not a boolean.
	 */
	public int isCaps() throws Exception {
		try {
			return caps;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setBGColor(String color) throws Exception {
		try {
			this.bgColor = color;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getBGColor() throws Exception {
		try {
			return bgColor;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setFGColor(String color) throws Exception {
		try {
			this.fgColor = color;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getFGColor() throws Exception {
		try {
			return fgColor;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setAlignment(String alignment) throws Exception {
		try {
			this.alignment  = alignment;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getAlignment() throws Exception {
		try {
			return alignment;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setFont(String font) throws Exception {
		try {
			this.font = font;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getFont() throws Exception {
		try {
			return this.font;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setFontSize(int fontSize) throws Exception {
		try {
			this.fontSize = fontSize;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getFontSize() throws Exception {
		try {
			return this.fontSize;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setWidth(String width) throws Exception {
		try {
			this.width = width;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getWidth() throws Exception {
		try {
			return this.width;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setBold(int bold) throws Exception {
		try {
			this.bold = bold;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getBold() throws Exception {
		try {
			return this.bold;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setItalic(int italic) throws Exception {
		try {
			this.italic = italic;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getItalic() throws Exception {
		try {
			return this.italic;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setUnderline(int underline) throws Exception {
		try {
			this.underline = underline;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getUnderline() throws Exception {
		try {
			return this.underline;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	private void setDataType(String dataType) throws Exception {
		try {
			this.dataType = dataType;
		}
		catch (Exception e) {
			throw e;
		}
	}


	public String getDataType()  throws Exception {
		try {
			return this.dataType;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * The pattern text is stored as given; nothing here checks that it is a valid number format.
	 */
	public void setPattern(String pattern) throws Exception {
		try {
			this.pattern = pattern;
		}
		catch (Exception e) {
			throw e;
		}
	}


	public String getPattern()  throws Exception {
		try {
			return this.pattern;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setUnits(String units) throws Exception {
		try {
			this.units = units;
		}
		catch (Exception e) {
			throw e;
		}
	}


	public String getUnits()  throws Exception {
		try {
			return this.units;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setSortOrder(String order) throws Exception {
		try {
			this.sortOrder = order;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getSortOrder()  throws Exception {
		try {
			return this.sortOrder;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setSortType(String sortType) throws Exception {
		try {
			this.sortType = sortType;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public String getSortType()  throws Exception {
		try {
			return this.sortType;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Public, so callers can reorder after parsing; nothing keeps sequences unique or
	 * non-negative.
	 */
	public void setDispSequence(int dispSequence) throws Exception {
		try {
			this.dispSequence = dispSequence;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public int getDispSequence() throws Exception {
		try {
			return this.dispSequence;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public void setValid(boolean valid) throws Exception    {
		try {
			this.valid = valid;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	public boolean isValid() throws Exception {
		try {
			return this.valid;
		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}


	/**
	 * Builds the same element names that createObject reads, except that the id is written as
	 * oldId, and position and placement are written although createObject does not read them. Only
	 * the expression is wrapped in CDATA; title, pattern, units and colours are escaped, other values
	 * are appended unescaped, and capitalize is
	 * written as an int.
	 */
	public String toString() {
		// Any exception from a getter or from escapeXml is printed and swallowed, so the caller
		// gets whatever was built so far, which may lack the closing elements.
		StringBuffer calStringBuf = new StringBuffer();
		try {
			calStringBuf.append("<calculation>");
			calStringBuf.append("<oldId>");
			// Written unescaped under oldId; a Calculation rebuilt from this text takes its id
			// from its own newCalId argument, because createObject never reads oldId.
			calStringBuf.append(getCalId());
			calStringBuf.append("</oldId>");
			calStringBuf.append("<title>");
			calStringBuf.append(E12GenericUtility.escapeXml(getTitle()));
			calStringBuf.append("</title>");
			calStringBuf.append("<position>");
			calStringBuf.append(getPosition());
			calStringBuf.append("</position>");
			calStringBuf.append("<placement>");
			calStringBuf.append(getPlacement());
			calStringBuf.append("</placement>");
			calStringBuf.append("<position_column>");
			calStringBuf.append(getPositionColumn());
			calStringBuf.append("</position_column>");
			calStringBuf.append("<expression>");
			// CDATA lets characters such as < and & in the expression pass without escaping;
			// createObject reads them back through the CDATA node's value.
			calStringBuf.append("<![CDATA["+getExpression()+"]]>");
			calStringBuf.append("</expression>");
			calStringBuf.append("<type>");
			// A null field is appended as the four letters "null". For example, a calculation
			// parsed without a type element writes "null" here, and reparsing stores "null" as the
			// result type.
			calStringBuf.append(getResultType());
			calStringBuf.append("</type>");
			calStringBuf.append("<pattern>");
			calStringBuf.append(E12GenericUtility.escapeXml(getPattern()));
			calStringBuf.append("</pattern>");
			calStringBuf.append("<units>");
			calStringBuf.append(E12GenericUtility.escapeXml(getUnits()));
			calStringBuf.append("</units>");
			calStringBuf.append("<visible>");
			// Booleans are appended as "true" or "false", the forms that new Boolean reads back in
			// createObject.
			calStringBuf.append(isVisible());
			calStringBuf.append("</visible>");
			calStringBuf.append("<valid>");
			calStringBuf.append(isValid());
			calStringBuf.append("</valid>");

			calStringBuf.append("<aggregate>");
			calStringBuf.append(isAggregate());
			calStringBuf.append("</aggregate>");
			calStringBuf.append("<italic>");
			calStringBuf.append(getItalic());
			calStringBuf.append("</italic>");
			calStringBuf.append("<bold>");
			calStringBuf.append(getBold());
			calStringBuf.append("</bold>");
			calStringBuf.append("<underline>");
			calStringBuf.append(getUnderline());
			calStringBuf.append("</underline>");
			calStringBuf.append("<fontfamily>");
			calStringBuf.append(getFont());
			calStringBuf.append("</fontfamily>");
			calStringBuf.append("<fontsize>");
			calStringBuf.append(getFontSize());
			calStringBuf.append("</fontsize>");
			calStringBuf.append("<width>");
			calStringBuf.append(getWidth());
			calStringBuf.append("</width>");
			calStringBuf.append("<align>");
			calStringBuf.append(getAlignment());
			calStringBuf.append("</align>");
			calStringBuf.append("<fgcolor>");
			calStringBuf.append(E12GenericUtility.escapeXml(getFGColor()));
			calStringBuf.append("</fgcolor>");
			calStringBuf.append("<bgcolor>");
			calStringBuf.append(E12GenericUtility.escapeXml(getBGColor()));
			calStringBuf.append("</bgcolor>");
			calStringBuf.append("<capitalize>");
			calStringBuf.append(isCaps());
			calStringBuf.append("</capitalize>");
			calStringBuf.append("<sortorder>");
			calStringBuf.append(getSortOrder());
			calStringBuf.append("</sortorder>");
			calStringBuf.append("<sorttype>");
			calStringBuf.append(getSortType());
			calStringBuf.append("</sorttype>");
			calStringBuf.append("<dispsequence>");
			// The -1 default is written too, so a reparsed copy always finds a dispsequence
			// element.
			calStringBuf.append(getDispSequence());
			calStringBuf.append("</dispsequence>");
			calStringBuf.append("</calculation>");	

		}
		catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
		}
		// Returned even after a caught exception, so the result is not always a complete fragment.
		return calStringBuf.toString();
	}

}
