package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A total of a report: the columns it is grouped on, the type of calculation, the expression and the display settings. It is built
 * from an XML node and written back to XML by toString().
 */
public class Total implements Serializable {
	/**
	 * Total type value for a SUM calculation.
	 */
	static final int SUM = 0;
	/**
	 * Total type value for an AVERAGE calculation.
	 */
	static final int AVG = 1;
	/**
	 * Total type value for a MINIMUM calculation.
	 */
	static final int MIN = 2;
	/**
	 * Total type value for a MAXIMUM calculation.
	 */
	static final int MAX = 3;
	/**
	 * Total type value for a COUNT calculation.
	 */
	static final int COUNT = 4;
	/**
	 * Total type value for a calculated column.
	 */
	static final int CTCOUNT = 5;

	/**
	 * Creates an empty total with no total type set.
	 */
	public Total() {
		// -1 marks a total with no type, since SUM to CTCOUNT take the values 0 to 5.
		totalType = -1;
		resultList = new ArrayList();
	}

	/*------------------------Total Properties Start--------------------------------*/

	/**
	 * This variable represents the unique Total id. It always carries the prefix 'T$'.
	 */

	String totalId;

	/**
	 * This variable represents the title of the total.
	 */

	String title;

	/**
	 * This variable represents the list of columns the total is grouped on.
	 */

	ArrayList groupedOnList;

	/**
	 * This variable represents the expression that is to be used for the calculation.
	 */

	String expression = "";

	/**
	 * This variable represents the position of the total.
	 */

	int position;

	/**
	 * This variable represents the column under which the current total is appended.
	 */

	String positionColumn;

	/**
	 * This variable represents the range for which the series of totals should be appended.
	 */

	int groupType;

	/**
	 * This variable indicates whether the total is grouped or is main.
	 */

	boolean isGrouped = true;

	/**
	 * This variable represents the placement of the total.
	 */

	int placement;

	/**
	 * This variable represents the result type read from the XML.
	 */

	String resultType;

	/**
	 * This variable represents the type of totals (SUM, AVG, MIN, MAX, COUNT, CTCOUNT).
	 */

	int totalType;

	/**
	 * This variable indicates whether the total is final.
	 */

	boolean isFinal;

	/**
	 * This arraylist holds the results of the calculations added through setResult.
	 */

	ArrayList resultList;

	/**
	 * This array holds the columnwise results.
	 */

	double[] columnwiseResult;

	/**
	 * This variable is used for storing the calculated column.
	 */

	String CTColumn = "";

	/**
	 * This variable is used for storing the current value.
	 */

	double curValue;

	/**
	 * this variable is to tell whether the total should be visible or not.
	 */
	private boolean visible = true;
	/**
	 * this variable is to tell whether the total is valid or not.
	 */
	private boolean valid = true;

	/**
	 * This is used to store whether the total is an aggregate
	 */
	private boolean isAggregate = false;
	/**
	 * This is used to store the datatype
	 */
	String dataType = "NUMBER";
	/**
	 * This is used to store the units
	 */
	String units = "default";
	/**
	 * This is used to store the value pattern
	 */
	String pattern = "###0.00";

	/**
	 * This is used to store the sortorder of report
	 */
	String sortOrder = "ascending";
	/**
	 * This is used to store the sorttype of report
	 */
	String sortType = "Numeric";
	/**
	 * -1 is kept when the XML has no dispsequence tag.
	 */
	private int dispSequence = -1;

	private int recordCount = 0;

	private int lstCnt = 0;

	/**
	 * 'R' is the default placement type, kept until setPlacementType is called.
	 */
	char placementType = 'R';
	/**
	 * This is used to store the font family
	 */
	String font = "TIMES NEW ROMAN";
	/**
	 * This is used to store the foreground color
	 */
	String fgColor = CommonConstants.TOT_LOOK;
	/**
	 * This is used to store the background color
	 */
	String bgColor = "";
	/**
	 * This is used to store the width
	 */
	String width = "100";
	/**
	 * Default alignment "2", replaced by the align tag when it is present.
	 */
	String alignment = "2";
	int fontSize = 10;
	int bold = 0;
	int underline = 0;
	int caps = 0;
	int italic = 0;

	/**
	 * This constructor initializes the variables of the current entity from the tags of the Node passed to it.
	 * @param curNode - Holds the Total(in Node type format).
	 * @param newTotId - Holds the new TotalId.
	 * @exception Exception is thrown if the Node cannot be read.
	 */
	public Total(Node curNode, String newTotId) throws Exception {

		// Any failure while reading the node sets error code 0, prints the stack trace and throws
		// the same exception again, so no half-read Total is returned to the caller.
		try {
			createObject(curNode, newTotId);
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method reads the values of the total from the given Node.
	 * @param moduleNode This variable holds all the data which is required to create a Total.
	 * @param newTotId - Holds the new TotalId.
	 * @exception Exception is thrown if the Node is not valid
	 */
	private void createObject(Node moduleNode, String newTotId)
			throws Exception {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element root = doc.createElement("ROOT");

			// importNode copies the node with all its children into a new document, so the lookups
			// by tag name below search the copy and never change the caller's node.
			Node newNode = doc.importNode(moduleNode, true);
			root.appendChild(newNode);

			// A prefix anywhere in the id is enough to keep the id as it is, so "T$7" and "AT$7"
			// are both kept, while "7" becomes "T$7".
			if (newTotId.indexOf("T$") != -1) {
				setTotalId(newTotId);
			} else {
				setTotalId("T$" + newTotId);
			}

			// grouplist, grouptype, position_column, totaltype, type and title are required: if a
			// tag or its text is missing, item(0) or getFirstChild() returns null and the call
			// throws a NullPointerException, which ends the whole read.
			String grpLst = root.getElementsByTagName("grouplist").item(0)
					.getFirstChild().getNodeValue();
			StringTokenizer stTokens = null;
			ArrayList groupLst = null;

			// An empty group list leaves groupedOnList null rather than an empty list, and
			// isGrouped stays true.
			if (grpLst.length() > 0) {
				stTokens = new StringTokenizer(grpLst, ",");
				groupLst = new ArrayList();

				while (stTokens.hasMoreTokens()) {
					groupLst.add(stTokens.nextToken().trim());
				}
				// A "-1" anywhere in the group list marks the total as not grouped, though the
				// list itself is still stored with the "-1" in it.
				if (groupLst.contains("-1")) {
					setIsGrouped(false);
				}
			}
			setGroupedOnList(groupLst);
			setGroupType(Integer.parseInt(root.getElementsByTagName("grouptype")
					.item(0).getFirstChild().getNodeValue()));

			setPositionColumn(root.getElementsByTagName("position_column")
					.item(0).getFirstChild().getNodeValue());

			setTotalType(Integer.parseInt(root.getElementsByTagName("totaltype")
					.item(0).getFirstChild().getNodeValue()));

			setResultType(root.getElementsByTagName("type").item(0)
					.getFirstChild().getNodeValue());
			setTitle(root.getElementsByTagName("title").item(0).getFirstChild()
					.getNodeValue());
			//the expression may be missing or empty
			if (root.getElementsByTagName("expression").item(0) != null
					&& root.getElementsByTagName("expression").item(0)
							.getFirstChild() != null)
				setExpression(root.getElementsByTagName("expression").item(0)
						.getFirstChild().getNodeValue());

			if (root.getElementsByTagName("ctcolumn").item(0) != null
					&& root.getElementsByTagName("ctcolumn").item(0)
							.getFirstChild() != null)
				setCTColumn(root.getElementsByTagName("ctcolumn").item(0)
						.getFirstChild().getNodeValue());

			//the aggregate tag may be missing
			if (root.getElementsByTagName("aggregate").item(0) != null
					&& root.getElementsByTagName("aggregate").item(0)
							.getFirstChild() != null)
				setIsAggregate(new Boolean(root.getElementsByTagName("aggregate").item(0)
						.getFirstChild().getNodeValue()).booleanValue());

			if (root.getElementsByTagName("pattern").item(0) != null
					&& root.getElementsByTagName("pattern").item(0)
							.getFirstChild() != null)
				setPattern(root.getElementsByTagName("pattern").item(0)
						.getFirstChild().getNodeValue());
			if (root.getElementsByTagName("units").item(0) != null
					&& root.getElementsByTagName("units").item(0)
							.getFirstChild() != null)
				setUnits(root.getElementsByTagName("units").item(0)
						.getFirstChild().getNodeValue());
			if (root.getElementsByTagName("visible").item(0) != null
					&& root.getElementsByTagName("visible").item(0)
							.getFirstChild() != null)
				setVisibility(new Boolean(root.getElementsByTagName("visible").item(0)
						.getFirstChild().getNodeValue()).booleanValue());
			// From here on, most tags are checked only for being present: a tag that is present
			// but empty still throws when its text is read. Only fgcolor and bgcolor also check
			// for the text node.
			if (root.getElementsByTagName("sortorder").item(0) != null)
				setSortOrder(root.getElementsByTagName("sortorder").item(0)
						.getFirstChild().getNodeValue().trim());
			if (root.getElementsByTagName("sorttype").item(0) != null)
				setSortType(root.getElementsByTagName("sorttype").item(0)
						.getFirstChild().getNodeValue().trim());
			// Integer.parseInt throws NumberFormatException on text that is not a whole number,
			// and that also ends the read.
			if (root.getElementsByTagName("dispsequence").item(0) != null)
				setDispSequence(Integer.parseInt(root.getElementsByTagName(
						"dispsequence").item(0).getFirstChild().getNodeValue().trim()));
			if (root.getElementsByTagName("fontfamily").item(0) != null)
				setFont(root.getElementsByTagName("fontfamily").item(0)
						.getFirstChild().getNodeValue().trim());
			if (root.getElementsByTagName("fontsize").item(0) != null)
				setFontSize(Integer.parseInt(root.getElementsByTagName("fontsize").item(0)
						.getFirstChild().getNodeValue().trim()));
			if (root.getElementsByTagName("width").item(0) != null)
				setWidth(root.getElementsByTagName("width").item(0)
						.getFirstChild().getNodeValue().trim());

			if (root.getElementsByTagName("bold").item(0) != null)
				setBold(Integer.parseInt(root.getElementsByTagName("bold").item(0)
						.getFirstChild().getNodeValue().trim()));
			if (root.getElementsByTagName("italic").item(0) != null)
				setItalic(Integer.parseInt(root.getElementsByTagName("italic").item(0)
						.getFirstChild().getNodeValue().trim()));
			if (root.getElementsByTagName("underline").item(0) != null)
				setUnderline(Integer.parseInt(root.getElementsByTagName("underline").item(0)
						.getFirstChild().getNodeValue().trim()));
			if (root.getElementsByTagName("align").item(0) != null)
				setAlignment(root.getElementsByTagName("align").item(0)
						.getFirstChild().getNodeValue().trim());
			if (root.getElementsByTagName("fgcolor").item(0) != null
					&& root.getElementsByTagName("fgcolor").item(0).getFirstChild() != null)
				setFGColor(root.getElementsByTagName("fgcolor").item(0)
						.getFirstChild().getNodeValue().trim());
			if (root.getElementsByTagName("bgcolor").item(0) != null
					&& root.getElementsByTagName("bgcolor").item(0).getFirstChild() != null)
				setBGColor(root.getElementsByTagName("bgcolor").item(0)
						.getFirstChild().getNodeValue().trim());
			if (root.getElementsByTagName("capitalize").item(0) != null)
				setCaps(Integer.parseInt(root.getElementsByTagName("capitalize").item(0)
						.getFirstChild().getNodeValue().trim()));

			// The result list is cleared and the current value reset to zero after the fields are
			// read, so a Total built from XML always starts with no results.
			resultList = new ArrayList();
			setCurValue(0.0);

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * This method sets the id of the total.
	 * @param tId The total id which has to be set.
	 * @exception Exception is thrown if any error occurs.
	 */
	private void setTotalId(String tId) throws Exception {
		try {
			totalId = tId;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets the title of the total.
	 * @param sTitle The title of the total to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setTitle(String sTitle) throws Exception {
		try {
			title = sTitle;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method sets the list of columns the total is grouped on.
	 * @param groupLst The column list to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	private void setGroupedOnList(ArrayList groupLst) throws Exception {
		try {
			groupedOnList = groupLst;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets the placement details.
	 * @param curPlacement The value which has to be set as variable to identify placement.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setPlacement(int curPlacement) throws Exception {
		try {
			placement = curPlacement;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method sets the position of the total.
	 * @param curPosition The value of the position to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setPosition(int curPosition) throws Exception {
		try {
			position = curPosition;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method sets the column under which the total is appended.
	 * @param curColoumns The value of the columnposition to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	private void setPositionColumn(String curColoumns) throws Exception {
		try {
			positionColumn = curColoumns;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets the expression value.
	 * @param exp The value of the expression to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setExpression(String exp) throws Exception {
		try {
			expression = exp;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method sets the calculated column value.
	 * @param CTValue The value of the calculated column to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setCTColumn(String CTValue) throws Exception {
		try {
			CTColumn = CTValue;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getCTColumn() throws Exception {
		try {
			return CTColumn;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setResultType(String redType) throws Exception {
		try {
			resultType = redType;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method adds the result of the calculations done.
	 * @param result The value of the calculated result to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setResult(ArrayList result) throws Exception {
		try {
			// Each call adds the whole list as one element, so getResult() returns a list of
			// lists, in the order the results were added.
			resultList.add(result);
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setTotalType(int curType) throws Exception {
		try {
			totalType = curType;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets the grouping type for the total.
	 * @param value The value of the grouping type to be stored.
	 * @exception Exception is thrown if any error occurs.
	 */

	private void setGroupType(int value) throws Exception {
		try {
			groupType = value;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets whether the total is grouped.
	 * @param value true if the total is grouped.
	 * @exception Exception is thrown if any error occurs.
	 */

	public void setIsGrouped(boolean value) throws Exception {
		try {
			isGrouped = value;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setIsFinal(boolean value) throws Exception {
		try {
			isFinal = value;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This method sets the curvalue.
	 * @param value The value to be set.
	 * @exception Exception is thrown if any error occurs.
	 */
	public void setCurValue(double value) throws Exception {
		try {
			curValue = value;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setIsAggregate(boolean isAggregate) throws Exception {
		try {
			this.isAggregate = isAggregate;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * this method is to increment the record count of the total
	 */
	public void incrementRecCnt() throws Exception {
		try {
			recordCount++;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void resetRecCnt() throws Exception {
		try {
			recordCount = 0;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the Totalid.
	 * @return java.lang.String
	 * @exception Exception is thrown if any error occurs.
	 */
	public String getTotalId() throws Exception {
		try {
			return totalId;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the title.
	 * @return java.lang.String
	 * @exception Exception is thrown if any error occurs.
	 */
	public String getTitle() throws Exception {
		try {
			return title;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the list of columns the total is grouped on.
	 * @return java.util.ArrayList
	 * @exception Exception is thrown if any error occurs.
	 */
	public ArrayList getGroupedOnList() throws Exception {
		try {
			return groupedOnList;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the placement.
	 * @return int value
	 * @exception Exception is thrown if any error occurs.
	 */
	public int getPlacement() throws Exception {
		try {
			return placement;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the position.
	 * @return int value
	 * @exception Exception is thrown if any error occurs.
	 */
	public int getPosition() throws Exception {
		try {
			return position;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the positioncolumn.
	 * @return java.lang.String
	 * @exception Exception is thrown if any error occurs.
	 */
	public String getPositionColumn() throws Exception {
		try {
			return positionColumn;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the expression.
	 * @return java.lang.String
	 * @exception Exception is thrown if any error occurs.
	 */
	public String getExpression() throws Exception {
		try {
			return expression;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the result type, which is always "NUMBER".
	 * @return java.lang.String
	 * @exception Exception is thrown if any error occurs.
	 */
	public String getResultType() throws Exception {
		// The resultType read from the XML is ignored here; toString() therefore always writes
		// NUMBER in the type tag.
		return "NUMBER";
	}

	/**
	 * This method returns the values previously set for the result.
	 * @return java.util.ArrayList
	 * @exception Exception is thrown if any error occurs.
	 */
	public ArrayList getResult() throws Exception {
		try {
			return resultList;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the totaltype.
	 * @return int value
	 * @exception Exception is thrown if any error occurs.
	 */
	public int getTotalType() throws Exception {
		try {
			return totalType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the grouping type.
	 * @return int value
	 * @exception Exception is thrown if any error occurs.
	 */
	public int getGroupType() throws Exception {
		try {
			return groupType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method is to return value of curValue to the calling class.
	 * @return ibase.bi.ejb.session.Total.curValue.
	 * @exception Exception is thrown if any error occurs.
	 */
	public double getCurValue() throws Exception {
		try {
			return curValue;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the isFinal.
	 * @return boolean
	 * @exception Exception is thrown if any error occurs.
	 */
	public boolean isFinal() throws Exception {
		try {
			return isFinal;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for the isgrouped.
	 * @return boolean
	 * @exception Exception is thrown if any error occurs.
	 */
	public boolean isGrouped() throws Exception {
		try {
			return isGrouped;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method is to return value of isAggregate to the calling class.
	 * @return boolean.
	 * @exception Exception is thrown if any error occurs.
	 */
	public boolean isAggregate() throws Exception {
		try {
			return isAggregate;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setDataType(String type) throws Exception {
		try {
			dataType = type;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public String getDataType() throws Exception {
		try {
			return dataType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setPattern(String pattern) throws Exception {
		try {
			this.pattern = pattern;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public String getPattern() throws Exception {
		try {
			return pattern;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	private void setUnits(String units) throws Exception {
		try {
			this.units = units;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public String getUnits() throws Exception {
		try {
			return units;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method sets the value of the last counter.
	 * @param counterVal The value to be stored.
	 */
	public void setLastCounter(int counterVal) {
		lstCnt = counterVal;
	}

	/**
	 *This method is used to return the value of the last counter to the calling class.
	 *@return int last counter value.
	 */
	public int getLastCounter() {
		return lstCnt;
	}

	/**
	 * This method splits the expression into operands and the operators + - * / ( ).
	 * @return java.util.ArrayList
	 * @exception Exception is thrown if any error occurs.
	 */
	public ArrayList getTokenExpression() throws Exception {
		try {
			ArrayList arryLstTemp = new ArrayList();
			int i;
			int j;
			int lastIndex = 0;
			char operators[] = {'+', '-', '*', '/', '(', ')'};
			// Each operator character closes the text read since the last operator and is then
			// added as its own token. For "a+(b)" the list is "a", "+", "", "(", "b", ")", "". Two
			// operators next to each other, or an operator at either end, give empty strings.
			for (i = 0; i < expression.length(); i++) {
				for (j = 0; j < operators.length; j++) {
					if (expression.charAt(i) == operators[j]) {
						arryLstTemp.add(expression.substring(lastIndex, i));
						arryLstTemp.add(expression.substring(i, i + 1));
						lastIndex = i + 1;
					}
				}

			}
			// The text after the last operator is always added, so an empty expression gives a
			// list holding one empty string.
			arryLstTemp.add(expression.substring(lastIndex));
			Iterator it = arryLstTemp.iterator();
			while (it.hasNext()) {
				String str = (String) it.next();
				// Every token is logged at level "3" before the list is returned.
				BaseLogger.log("3", null, null, str);
			}
			return arryLstTemp;
		} catch (Exception ex) {
			throw ex;
		}
	}

	private double[] getColumnwiseResult() throws Exception {
		try {
			return columnwiseResult;
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void setColumnwiseResult(double[] colwiseRslt) throws Exception {
		try {
			columnwiseResult = colwiseRslt;
		} catch (Exception ex) {
			throw ex;
		}
	}

	public void setVisibility(boolean visible) throws Exception {
		try {
			this.visible = visible;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public boolean isVisible() throws Exception {
		try {
			return visible;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setValid(boolean valid) throws Exception {
		try {
			this.valid = valid;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public boolean isValid() throws Exception {
		try {
			return valid;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int getRecCnt() throws Exception {
		try {
			return recordCount;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setPlacementType(char type) throws Exception {
		try {
			placementType = type;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public char getPlacementType() throws Exception {
		try {
			return placementType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setSortOrder(String sortOrder) throws Exception {
		try {
			this.sortOrder = sortOrder;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getSortOrder() throws Exception {
		try {
			return sortOrder;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setSortType(String sortType) throws Exception {
		try {
			this.sortType = sortType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getSortType() throws Exception {
		try {
			return sortType;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setDispSequence(int dsequence) throws Exception {
		try {
			dispSequence = dsequence;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int getDispSequence() throws Exception {
		try {
			return dispSequence;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setBold(int amIBold) throws Exception {
		try {
			this.bold = amIBold;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * This method returns the values previously set for bold.
	 * @return int value
	 * @exception Exception is thrown if any error occurs.
	 */
	public int getBold() throws Exception {
		try {
			return bold;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setItalic(int iItalic) throws Exception {
		try {
			this.italic = iItalic;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int getItalic() throws Exception {
		try {
			return italic;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setUnderline(int iUnderline) throws Exception {
		try {
			this.underline = iUnderline;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int getUnderline() throws Exception {
		try {
			return underline;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setCaps(int mCaps) throws Exception {
		try {
			this.caps = mCaps;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int isCaps() throws Exception {
		try {
			return caps;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setFontSize(int fontSize) throws Exception {
		try {
			this.fontSize = fontSize;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public int getFontSize() throws Exception {
		try {
			return fontSize;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}

	}

	public void setFont(String font) throws Exception {
		try {
			this.font = font;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getFont() throws Exception {
		try {
			return font;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setBGColor(String color) throws Exception {
		try {
			bgColor = color;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getBGColor() throws Exception {
		try {
			return bgColor;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setFGColor(String color) throws Exception {
		try {
			fgColor = color;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}

	}

	public String getFGColor() throws Exception {
		try {
			return fgColor;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public void setAlignment(String alignment) throws Exception {
		try {
			this.alignment = alignment;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getAlignment() throws Exception {
		try {
			return alignment;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}

	}

	public void setWidth(String width) throws Exception {
		try {
			this.width = width;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	public String getWidth() throws Exception {
		try {
			return width;
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * This method is used to convert the current object to the XML format from its variables.
	 * @return java.lang.String which contains the complete XML in string format.
	 */
	@Override
	public String toString() {
		// The tag names written here match the ones createObject reads, so this output can be read
		// back into a Total; a tag renamed in one place must be renamed in the other.
		StringBuffer sb = new StringBuffer();

		try {
			sb.append("<total>");
			// The id is written under oldId. The reading constructor does not read this tag and
			// takes its id from its newTotId argument instead.
			sb.append("<oldId>");
			sb.append(getTotalId());
			sb.append("</oldId>");

			sb.append("<grouplist>");
			// The list's toString() wraps the elements in brackets, so the first and last
			// characters are cut off; for the list [A, B] this writes "A, B", which createObject
			// splits on commas and trims back into A and B. If groupedOnList is null, as it is
			// when the grouplist text was empty, the tag is left empty.
			if (getGroupedOnList() != null) {
				String returnSt = getGroupedOnList().toString();
				sb.append((returnSt).substring(1, (returnSt).length() - 1));
			}
			sb.append("</grouplist>");

			sb.append("<grouptype>");
			sb.append(getGroupType());
			sb.append("</grouptype>");

			sb.append("<position_column>");
			sb.append(getPositionColumn());
			sb.append("</position_column>");

			sb.append("<totaltype>");
			sb.append(getTotalType());
			sb.append("</totaltype>");

			sb.append("<expression>");
			// The expression and the calculated column are wrapped in CDATA, so characters such as
			// < and & in them do not break the XML. The title is escaped; the other values are
			// written as they stand.
			sb.append("<![CDATA[" + getExpression() + "]]>");
			sb.append("</expression>");

			sb.append("<ctcolumn>");
			sb.append("<![CDATA[" + getCTColumn() + "]]>");
			sb.append("</ctcolumn>");

			sb.append("<type>");
			sb.append(getResultType());
			sb.append("</type>");

			sb.append("<title>");
			sb.append(E12GenericUtility.escapeXml(getTitle()));
			sb.append("</title>");

			sb.append("<aggregate>");
			sb.append(isAggregate());
			sb.append("</aggregate>");
			sb.append("<pattern>");
			sb.append(getPattern());
			sb.append("</pattern>");
			sb.append("<units>");
			sb.append(getUnits());
			sb.append("</units>");
			sb.append("<visible>");
			sb.append(isVisible());
			sb.append("</visible>");
			sb.append("<sortorder>");
			sb.append(getSortOrder());
			sb.append("</sortorder>");
			sb.append("<sorttype>");
			sb.append(getSortType());
			sb.append("</sorttype>");
			sb.append("<dispsequence>");
			sb.append(getDispSequence());
			sb.append("</dispsequence>");

			sb.append("<fontfamily>" + getFont() + "</fontfamily>");
			sb.append("<fontsize>" + getFontSize() + "</fontsize>");
			sb.append("<width>" + getWidth() + "</width>");

			sb.append("<bold>" + getBold() + "</bold>");
			sb.append("<italic>" + getItalic() + "</italic>");
			sb.append("<underline>" + getUnderline() + "</underline>");
			sb.append("<align>" + getAlignment() + "</align>");
			sb.append("<fgcolor>" + getFGColor() + "</fgcolor>");
			sb.append("<bgcolor>" + getBGColor() + "</bgcolor>");
			sb.append("<capitalize>" + isCaps() + "</capitalize>");

			sb.append("</total>");

		} catch (Exception ex) {

			BIException.setErrorCode(0);
			ex.printStackTrace();
		}
		return sb.toString();
	}
}
