/*
 * Builds an in-memory transaction model from XML: layout metadata files and a transaction setup
 * document describe the columns, and data documents fill the rows. loadHeaderMetaData turns one
 * metadata file into a header model and key object, or, for the "Taxtran" transaction, into the
 * tax form's columns. loadMetaData first reads the setup XML into Form objects that carry column
 * popup and validation settings, then hands each form to a SAX transformer over its page-context
 * metadata files. loadXMLData and refreshXMLData read Header0/DetailN data documents and set each
 * row's values, status and tax sub-rows through inherited model methods, and parseTabSeparatedData
 * replaces a form's rows from tab-delimited text. The header model, key object and tax edit map
 * are instance state shared by these steps, so the getters return null until the matching load has
 * run.
 */
package ibase.webitm.utility.wiz;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// SAX Parsed model...
public class TransactionCoreModelImplSax extends TransactionCoreModel implements Serializable {
	/**
	 * Header columns built by createHeaderModel; a "Taxtran" load leaves this untouched, and
	 * setBrowPos and the TRANSETUP copy both read it.
	 */
	TransactionHeaderModel transHdrModel = null;

	/**
	 * Holds the header's primary key columns with their SQL and browse positions; only columns
	 * whose metadata says key "yes" are added.
	 */
	TransactionKey transKeyObj = null;
	
	/**
	 * Replaced on every loadTaxData call; maps each tax row's index as a string ("0", "1", ...) to
	 * the list of tax fields that row may edit.
	 */
	HashMap allTaxFieldEditMap = null;

	/**
	 * Only logs; any failure of the logger is wrapped in ITMException so callers see one exception
	 * type.
	 */
	public TransactionCoreModelImplSax() throws ITMException {
		try {
			BaseLogger.log("1", null,null,"TransactionCoreModelImplSax constructed");
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :constructor :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Passes no column map, so on a "Taxtran" load no popup settings are copied onto the tax
	 * columns; a null transXmlStr means only the metadata file's columns are read.
	 */
	public void loadHeaderMetaData(String transName, String transXmlStr) throws ITMException {

		try {
			createHeaderModel(transName, transXmlStr, null);
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :loadHeaderMetaData :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	@Override
	public void loadMetaData(String transName, String transXmlStr, String objType) throws ITMException {
		try {
			// Form list is loaded & a HashMap containing each form as Key
			// & further HashMap containing metadata fields as Key Value pair is created.
			HashMap formColMap = createFormObjColMap(transName, transXmlStr);

			// The map is null when no Transaction element has an id equal to transName, and then
			// nothing is loaded and no error is raised.
			if (formColMap != null) {
				Iterator iter = formColMap.keySet().iterator();
				while (iter.hasNext()) {
					Form frmObj = (Form) iter.next();
					HashMap colNameObjMap = (HashMap) formColMap.get(frmObj);
					// The tax form carries the transaction name "Taxtran" and a null column map,
					// so its metadata files are looked up under that name.
					createMetaDataForForm(frmObj.getTransName(), frmObj.getFormNo(), colNameObjMap,objType);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :loadMetaData :" + "==>" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

	@Override
	public String loadXMLData(String xmlDataFileName) throws ITMException {
		String msgStr = null;

		try {

			// LoadXML into a DOM object
			File dataFile = new File(xmlDataFileName);
			// Both checks are needed because a directory path also passes exists().
			if (dataFile.exists() && dataFile.isFile()) {
				BaseLogger.log("0", null,null,"Data File Exists...");
				long fileSizeLimit = 316500;
				msgStr = createDataUsingDomParsing(dataFile);
			} else {
				// The message text is looked up by key through Messages, so its wording comes from
				// the resource bundle.
				msgStr = Messages.getString("TransactionCoreModelImplSax_noDataFound");
			}

		} catch (IndexOutOfBoundsException idxEx) {
			// The original exception message goes only to the log; callers receive a new
			// IndexOutOfBoundsException with a fixed text.
			BaseLogger.log("0", null,null,"IndexOutOfBoundsException : " + "TransactionCoreModelImplSax :loadXMLData :" + "==>"
					+ idxEx.getMessage());
			throw new IndexOutOfBoundsException("Number of Columns in Brow and Detail screen mismatched!!!");
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :loadXMLData :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return msgStr;
	}

	/**
	 * Follows the file variant but takes the XML as a string, so there is no existence check; a
	 * document without Header0 still yields the Message text.
	 */
	public String loadXMLData(String mode,String xmlData) throws ITMException {
		String msgStr = null;

		try {

			// LoadXML from a String object
				BaseLogger.log("0", null,null,"Data File Exists...");
				long fileSizeLimit = 316500;
				msgStr = createDataUsingDomParsing(xmlData);

		} catch (IndexOutOfBoundsException idxEx) {
			// As in the file variant, an IndexOutOfBoundsException is rethrown with a fixed text
			// and every other failure is wrapped in ITMException.
			BaseLogger.log("0", null,null,"IndexOutOfBoundsException : " + "TransactionCoreModelImplSax :loadXMLData :" + "==>"
					+ idxEx.getMessage());
			throw new IndexOutOfBoundsException("Number of Columns in Brow and Detail screen mismatched!!!");
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :loadXMLData :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return msgStr;
	}

	
	
	
	/**
	 * Reads like the file variant of loadXMLData but removes the data file afterwards; an
	 * IndexOutOfBoundsException here is wrapped in ITMException like any other failure.
	 */
	public String refreshXMLData(String fileName) throws ITMException {
		String msgStr = null;

		try {

			// LoadXML into a DOM object
			File dataFile = new File(fileName);
			if (dataFile.exists() && dataFile.isFile()) {
				msgStr = createDataUsingDomParsing(dataFile);
				// The file is deleted only after the rows are built; an exception during parsing
				// skips this line and leaves the file in place.
				dataFile.delete();
			} else {
				msgStr = Messages.getString("TransactionCoreModelImplSax_noDataFound");
			}

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :refreshXMLData :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return msgStr;
	}

	/**
	 * Builds one Column per table_column element of a metadata file, places it in the tax form or
	 * the header model, and then, if setup XML is given, copies the TRANSETUP settings into the
	 * header model.
	 */
	private void createHeaderModel(String transName, String transXmlStr, HashMap colNameObjMap) throws ITMException {
		try {
			String metadataString = null;
			// A "Taxtran" load keeps the existing header model and key object and adds its columns
			// to the tax form instead.
			if (transName.equalsIgnoreCase("Taxtran")) {

				// With empty page-context and form strings the file name is just transName
				// followed by ".xml".
				metadataString = getMetadataString(transName, "", "");
			}
			else {
				transHdrModel = new TransactionHeaderModel();
				transKeyObj = new TransactionKey();
				// Page context "1" and form "1" are concatenated into the name, so transName "xyz"
				// reads ".../metadata/xyz11.xml".
				metadataString = getMetadataString(transName, "1", "1");
			}
			Document metaDom = parseString(metadataString);

			// Any grid.lines element switches the grid structure on before the columns are read.
			setGridLine(metaDom);

			// The elements come back in document order, and the loop index becomes the column ID
			// (index plus one) and the default SQL position.
			NodeList columnsNodeList = metaDom.getElementsByTagName("table_column");

			for (int i = 0; i < columnsNodeList.getLength(); i++) {
				NodeList columnNodeList = columnsNodeList.item(i).getChildNodes();

				Column colObj = new Column();
				colObj.setColID(i + 1);
				// Only odd child indexes are read; in indented metadata each element follows a
				// whitespace text node, so the elements sit at 1, 3, 5 and so on. The metadata
				// must keep that layout.
				for (int j = 1; j < columnNodeList.getLength(); j = j + 2) {
					String tagName = null;
					String tagValue = null;
					Node colNode = columnNodeList.item(j);
					tagName = colNode.getNodeName();
					// tagValue stays null for empty elements, and the branches below only act on
					// it where they need it.
					if (tagName != null && colNode.getFirstChild() != null && colNode.getFirstChild().getNodeValue() != null) {
						tagValue = colNode.getFirstChild().getNodeValue().trim();
					}
					if (tagName.equals("key")) {
						// Only the exact text "yes" marks a key column; "YES" or "y" do not.
						colObj.setKey("yes".equals(tagValue) ? true : false);
					} else if (tagName.equals("type")) {
						colObj.setColType(tagValue);
					} else if (tagName.equals("dbname")) {
						colObj.setPhysicalName(tagValue);
					} else if (tagName.equals("values")) {
						// Each element item must carry display and data attributes, or the missing
						// attribute raises NullPointerException and the header load fails. Entries
						// are keyed by display text, so a repeated label keeps the last data
						// value.
						NodeList itemNodeList = colNode.getChildNodes();
						HashMap valuesMap = null;
						for (int itemCtr = 0; itemCtr < itemNodeList.getLength(); itemCtr++) {
							Node itemNode = itemNodeList.item(itemCtr);
							if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
								if (valuesMap == null) {
									valuesMap = new HashMap();
								}
								String displayStr = itemNode.getAttributes().getNamedItem("display").getNodeValue();
								String dataStr = itemNode.getAttributes().getNamedItem("data").getNodeValue();
								valuesMap.put(displayStr, dataStr);
							}
						}
						// The column becomes a choice component ('C') only when at least one item
						// element was found.
						if (valuesMap != null) {
							colObj.setCompType('C');
							colObj.setValuesMap(valuesMap);
						}
					} else if (tagName.equals("name") && tagValue != null) {
						tagValue = tagValue.trim();
						colObj.setLogicalName(tagValue);
						colObj.setBrowName(tagValue);
						colObj.setType("Column");
						// Browse caption comes from the matching "<name>_t" text object
						Node colOtherTextInfo = getColOtherTextInfo(metaDom, tagValue.trim());
						if (colOtherTextInfo != null) {
							NodeList textNodeInfo = colOtherTextInfo.getChildNodes();
							// Same odd-index layout rule; if several text children exist, the last
							// one read sets the caption.
							for (int m = 1; m < textNodeInfo.getLength(); m = m + 2) {
								Node colNode2 = textNodeInfo.item(m);
								if (colNode2.getNodeName().equalsIgnoreCase("text") && colNode2.getFirstChild() != null) {
									colObj.setBrowName(colNode2.getFirstChild().getNodeValue());
								}
							}
						}
						// Unlike the caption lookup, this one matches the ColumnObject name
						// exactly and case-sensitively.
						Node colOtherInfoNode = getColOtherInfo(metaDom, tagValue.trim());
						if (colOtherInfoNode != null) {

							NodeList otherNodeinfo = colOtherInfoNode.getChildNodes();
							int x = -1;
							int y = -1;
							for (int cCol = 1; cCol < otherNodeinfo.getLength(); cCol = cCol + 2) {
								Node colNode2 = otherNodeinfo.item(cCol);
								if (colNode2.getNodeName().equals("x") && colNode2.getFirstChild() != null) {
									// These integers are parsed without a fallback, so non-numeric
									// text aborts the whole header load with ITMException.
									x = Integer.parseInt(colNode2.getFirstChild().getNodeValue());
									colObj.setBrowPos(x);
								} else if (colNode2.getNodeName().equals("width") && colNode2.getFirstChild() != null) {
									colObj.setWidth(Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								} else if (colNode2.getNodeName().equals("alignment") && colNode2.getFirstChild() != null) {
									colObj.setAlignment(Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
								} else if (colNode2.getNodeName().equals("tabsequence") && colNode2.getFirstChild() != null) {
									colObj.setTabSequence(Integer.parseInt(colNode2.getFirstChild().getNodeValue()));
									// A tab sequence of exactly 32766 sets protected type 1; any
									// other value sets 0.
									if (colObj.getTabSequence() == 32766) {
										colObj.setProtectedType(1);
									} else {
										colObj.setProtectedType(0);
									}
								} else if (colNode2.getNodeName().equals("protect") && colNode2.getFirstChild() != null) {
									// The protect element's expression attribute sets the type
									// when numeric and falls back to DEF_PROTECT otherwise. Since
									// tabsequence also sets the type, whichever of the two comes
									// later in the ColumnObject wins.
									String protectStr = colNode2.getAttributes().getNamedItem("expression").getNodeValue().trim();
									try {
										colObj.setProtectedType(Integer.parseInt(protectStr));
									} catch (NumberFormatException numEx) {
										colObj.setProtectedType(CommonConstants.DEF_PROTECT);
									}
								}
							}

						}
					}
				}
				// If no SQL position was set, the column's index is used: the third table_column
				// gets SQL position 2 and column ID 3.
				if (colObj.getSQLPos() == -1) {
					colObj.setSQLPos(i);
				}
				// For tax columns, popup, filter and help settings are copied from the setup
				// column of the same logical name; with the null map from loadHeaderMetaData
				// nothing is copied.
				if (transName.equalsIgnoreCase("Taxtran")) {
					if (colNameObjMap != null) {
						Column otherColPropObj = (Column) colNameObjMap.get(colObj.getLogicalName());
						if (otherColPropObj != null) {
							colObj.setPopUpExists(otherColPropObj.getPopUpExists());
							colObj.setPopUpParam(otherColPropObj.getPopUpParam());
							colObj.setPopUpSource(otherColPropObj.getPopUpSource());
							colObj.setPopUpObjName(otherColPropObj.getPopUpObjName());
							colObj.setPopUpColNames(otherColPropObj.getPopUpColNames());
							colObj.setFilterString(otherColPropObj.getFilterString());
							colObj.setSrvCallOnChange(otherColPropObj.getSrvCallOnChange());
							colObj.setMultiOptionPopUp(otherColPropObj.getMultiOptionPopUp());
							colObj.setHelpOption(otherColPropObj.getHelpOption());
						}
					}
					addColumn(CommonConstants.TAX_FORM_NO + "", colObj.getLogicalName(), colObj);

				} else {
					// Key columns also enter the key object with a null value and their SQL
					// position, in the order they appear in the metadata.
					transHdrModel.addColumn(colObj.getLogicalName(), colObj);
					if (colObj.isKey()) {
						transKeyObj.setValue(colObj.getLogicalName(), null);
						transKeyObj.setSqlPos(colObj.getLogicalName(), colObj.getSQLPos());
						transKeyObj.addPKCol(colObj);
					}
				}
			} // for
			// Browse positions are numbered only for the header, since setBrowPos reads
			// transHdrModel and the key object.
			if (!transName.equalsIgnoreCase("Taxtran"))
				setBrowPos();

			if (transXmlStr != null) {
				metaDom = parseString(transXmlStr);
				NodeList transNodeList = metaDom.getElementsByTagName("Transaction");

				for (int transCtr = 0; transCtr < transNodeList.getLength(); transCtr++) {
					// Every Transaction element must have an id attribute, or a
					// NullPointerException fails the load.
					String transId = transNodeList.item(transCtr).getAttributes().getNamedItem("id").getNodeValue();
					if (transId.equals(transName)) {
						NodeList formNodeList = transNodeList.item(transCtr).getChildNodes();
						for (int frmCtr = 0; frmCtr < formNodeList.getLength(); frmCtr++) {
							Node formNode = formNodeList.item(frmCtr);
							if (formNode.getNodeName().equalsIgnoreCase("TRANSETUP")) {
								NodeList formPropNodeList = formNode.getChildNodes();
								for (int propCtr = 0; propCtr < formPropNodeList.getLength(); propCtr++) {
									Node propNode = formPropNodeList.item(propCtr);
									// A TAX_FORMS entry with real text is skipped here, while one
									// whose text is the literal "null" falls through to the else
									// branch and is stored like any other setting.
									if (propNode.getNodeName().equalsIgnoreCase("TAX_FORMS")
											&& propNode.getFirstChild() != null
											&& propNode.getFirstChild().getNodeValue() != null
											&& !propNode.getFirstChild().getNodeValue().equals("null")) {
										// tax forms are not stored in the header model
									} else if (propNode.getFirstChild() != null && transHdrModel != null) {
										// Whitespace text nodes between settings have no first
										// child and are skipped; each setting element stores only
										// its first text child.
										transHdrModel.setObjDetailMapValue(propNode.getNodeName(), propNode.getFirstChild()
														.getNodeValue());
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :createHeaderModel :" + "==>" + e.getMessage());
			throw new ITMException(e);

		}
	}

	/**
	 * With objType "P" one file (page context 1) is read for all five element kinds. Otherwise
	 * page context 2 is read for layout and groups, then page context 1 for BrowInfo only. One
	 * transformer instance serves both passes.
	 */
	private void createMetaDataForForm(String transName, String formNo, HashMap colNameObjMap,String objType) throws ITMException {

		BaseLogger.log("2", null,null," createMetaDataForForm called    [ "+objType+" ]");
		try {
			HashMap resCtxMap = new HashMap();
			TransactionSaxTransformer tranSaxObj = new TransactionSaxTransformer(this);
			resCtxMap.put("TRANS_NAME", transName);
			resCtxMap.put("FORM_NO", formNo);
			// PAGE_CTX is set only for objType "P", and the file name below reads it back as "1".
			if (objType != null && objType.equalsIgnoreCase("P")) {
				resCtxMap.put("PAGE_CTX", "1");
			}
			if ("P".equalsIgnoreCase(objType)) {
				// Paths are built under the configured home directory; transName "xyz" and form
				// "2" give ".../metadata/xyz12.xml". If that file is missing the form is skipped
				// without a log entry.
				String metadataFileName = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default"
						+ File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata"
						+ File.separator + transName + resCtxMap.get("PAGE_CTX") + formNo + ".xml";
						
				File metadataFile = new File(metadataFileName);
				if (metadataFile.exists() && metadataFile.isFile()) {
					long prevTime = System.currentTimeMillis();

					tranSaxObj.setFormNo(formNo);

					tranSaxObj.setColNameObjMap(colNameObjMap);

					// List of elements to be read

					ArrayList toReadObjList = new ArrayList();
					toReadObjList.add("table_column");
					toReadObjList.add("GroupBox");
					toReadObjList.add("ColumnObject");
					toReadObjList.add("TextObject");
					toReadObjList.add("BrowInfo");
					tranSaxObj.setToReadObjList(toReadObjList);
					// The parse fills this model through the transformer, using the form number
					// and column map set just above.
					tranSaxObj.parse(metadataFile);
					// identifyGroups is called only after the layout parse for this form has
					// finished.
					identifyGroups(formNo);
				}
			}
			else {
				// Counts down, so for "xyz" form "2" the file xyz22.xml is read before xyz12.xml.
				for (int pageContext = 2; pageContext >= 1; pageContext--) {
					String metadataFileName = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default"
							+ File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata"
							+ File.separator + transName + pageContext + formNo + ".xml";
					File metadataFile = new File(metadataFileName);
					if (metadataFile.exists() && metadataFile.isFile()) {
						if (pageContext == 2) {
							long prevTime = System.currentTimeMillis();
							tranSaxObj.setFormNo(formNo);

							tranSaxObj.setColNameObjMap(colNameObjMap);

							// List of elements to be read

							ArrayList toReadObjList = new ArrayList();
							toReadObjList.add("table_column");
							toReadObjList.add("GroupBox");
							toReadObjList.add("ColumnObject");
							toReadObjList.add("TextObject");
							tranSaxObj.setToReadObjList(toReadObjList);
							tranSaxObj.parse(metadataFile);
							// Groups are identified only after the page-context 2 pass, never
							// after the BrowInfo pass.
							identifyGroups(formNo);
						} else if (pageContext == 1) {
							long prevTime = System.currentTimeMillis();
							tranSaxObj.setFormNo(formNo);
							// The BrowInfo pass gets no column map; the setup column settings are
							// handed over only in the page-context 2 pass.
							tranSaxObj.setColNameObjMap(null);

							// List of elements to be read

							ArrayList toReadObjList = new ArrayList();
							toReadObjList.add("BrowInfo");
							tranSaxObj.setToReadObjList(toReadObjList);

							tranSaxObj.parse(metadataFile);
						}
					} else {
						// A missing file is logged at level 3 and the loop goes on, so a form may
						// end up with only one of its two passes.
						BaseLogger.log("3", null,null,"TransactionCoreModelImplSax :createMetaDataForForm" + " :File Not Found>"
								+ metadataFileName);
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :createMetaDataForForm :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Parses the setup XML for the Transaction whose id equals transName exactly. TRANSETUP gives
	 * the tax form list and model settings, and each Form element becomes a Form with its
	 * properties and a logical-name-to-Column map. The result is null when nothing matched.
	 */
	private HashMap createFormObjColMap(String transName, String transXmlStr) throws ITMException {

		Document formDom = null;
		HashMap formColMap = null;
		ArrayList taxFormList = new ArrayList();
		try {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off, so the setup XML cannot
			// pull in outside files.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuildFacObj = docBuilderFactory.newDocumentBuilder();
			formDom = docBuildFacObj
					.parse(new ByteArrayInputStream(transXmlStr.getBytes(CommonConstants.ENCODING)));
			NodeList transNodeList = formDom.getElementsByTagName("Transaction");
			for (int transCtr = 0; transCtr < transNodeList.getLength(); transCtr++) {
				String transId = transNodeList.item(transCtr).getAttributes().getNamedItem("id").getNodeValue();
				if (transId.equals(transName)) {
					NodeList formNodeList = transNodeList.item(transCtr).getChildNodes();
					for (int frmCtr = 0; frmCtr < formNodeList.getLength(); frmCtr++) {
						Node formNode = formNodeList.item(frmCtr);
						if (formNode.getNodeName().equalsIgnoreCase("TRANSETUP")) {

							NodeList formPropNodeList = formNode.getChildNodes();
							for (int propCtr = 0; propCtr < formPropNodeList.getLength(); propCtr++) {
								Node propNode = formPropNodeList.item(propCtr);
								if (propNode.getNodeName().equalsIgnoreCase(

								"TAX_FORMS") && propNode.getFirstChild() != null
										&& propNode.getFirstChild().getNodeValue() != null
										&& !propNode.getFirstChild().getNodeValue().equals("null")) {

									// "1,3" yields "1" and "3", and "2" yields just "2". Tokens
									// are not trimmed, so "1, 3" yields " 3", which will not match
									// form "3".
									if (propNode.getFirstChild().getNodeValue().indexOf(",") != -1) {
										StringTokenizer strToken = new StringTokenizer(propNode.getFirstChild().getNodeValue(),
										",");
										while (strToken.hasMoreElements()) {

											taxFormList.add(strToken.nextToken());
										}
									} else {
										taxFormList.add(propNode.getFirstChild().getNodeValue());
									}
									// Any TAX_FORMS entry adds the tax form under TAX_FORM_NO,
									// entered in the result only when addNewForm accepts it.
									Form frmObj = new Form();
									frmObj.setTransName("Taxtran");
									frmObj.setFormNo(CommonConstants.TAX_FORM_NO + "");
									if (formColMap == null) {
										formColMap = new HashMap();
									}
									if (addNewForm(CommonConstants.TAX_FORM_NO + "", frmObj)) {
										formColMap.put(frmObj, null);
									}
								} else if (propNode.getFirstChild() != null) {
									// These settings go to this model's detail map, while
									// createHeaderModel writes the same settings to the header
									// model.
									setObjDetailMapValue(propNode.getNodeName(), propNode.getFirstChild()
											.getNodeValue());
								}
							}
						} else if (formNode.getNodeName().equalsIgnoreCase("Form")) {
							// Each Form element needs a no attribute, or a NullPointerException
							// fails the load.
							String formId = formNode.getAttributes().getNamedItem("no").getNodeValue();
							if (formId != null) {
								Form frmObj = new Form();
								HashMap colNameObjMap = null;
								frmObj.setTransName(transId);
								frmObj.setFormNo(formId);
								// Forms are marked tax-applicable only if TRANSETUP came earlier
								// in the document, since taxFormList is filled as elements are
								// met.
								if (taxFormList.contains(formId)) {
									frmObj.setTaxApplicable(true);
								}
								NodeList formPropNodeList = formNode.getChildNodes();
								for (int propCtr = 0; propCtr < formPropNodeList.getLength(); propCtr++) {
									Node propNode = formPropNodeList.item(propCtr);
									if (propNode.getNodeName().equalsIgnoreCase("Title")
											&& propNode.getFirstChild() != null) {
										frmObj.setTitle(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("CrossUpdateExpr")
											&& propNode.getFirstChild() != null) {
										frmObj.setCrossUpdateExpr(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ExprFldInfo")
											&& propNode.getFirstChild() != null) {
										frmObj.setExprFldInfo(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("TargetFldInfo")
											&& propNode.getFirstChild() != null) {
										frmObj.setTargetFldInfo(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ExprComment")
											&& propNode.getFirstChild() != null) {
										frmObj.setExprComment(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ScanFlag")
											&& propNode.getFirstChild() != null) {
										frmObj.setScanFlag(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ScanMetadata")
											&& propNode.getFirstChild() != null) {
										frmObj.setScanMetadata(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("AutoAcceptScan")
											&& propNode.getFirstChild() != null) {
										frmObj.setAutoAcceptScan(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("PropertyInfo")
											&& propNode.getFirstChild() != null) {
										frmObj.setPropertyInfo(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ExtCom")
											&& propNode.getFirstChild() != null) {
										frmObj.setExtCom(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ExtMetadata")
											&& propNode.getFirstChild() != null) {
										frmObj.setExtMetadata(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ExtSetup")
											&& propNode.getFirstChild() != null) {
										frmObj.setExtSetUp(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("ScanDelimiter")
											&& propNode.getFirstChild() != null) {
										frmObj.setScanDelimiter(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("AutoAcceptWeighdata")
											&& propNode.getFirstChild() != null) {
										frmObj.setAutoAcceptWeighdata(propNode.getFirstChild().getNodeValue());
									} else if (propNode.getNodeName().equalsIgnoreCase("Column")) {
										String colName = propNode.getAttributes().getNamedItem("id").getNodeValue();
										if (colName.equalsIgnoreCase("itm_default")) {
											frmObj.setITMDefault(true);
										} else if (colName.equalsIgnoreCase("itm_defaultedit")) {
											frmObj.setITMDefaultEdit(true);
										} else {
											Column colObj = new Column();
											colObj.setLogicalName(colName.trim());
											if (propNode.getAttributes().getNamedItem("popUpExists") != null) {
												// Boolean.valueOf accepts "true" in any case; any
												// other text leaves the popup settings unread.
												boolean popUpExists = Boolean.valueOf(
														propNode.getAttributes().getNamedItem("popUpExists").getNodeValue()).booleanValue();

												if (popUpExists) {
													// multiOptPopUp defaults to 0 and is written again
													// below, so a missing attribute leaves 0.
													int multiOptPopUp = 0;
													if (propNode.getAttributes().getNamedItem("multiOptPopUp") != null) {
														multiOptPopUp = Integer.parseInt(propNode.getAttributes().getNamedItem(
														"multiOptPopUp").getNodeValue());

														colObj.setMultiOptionPopUp(multiOptPopUp);
													}
													if (propNode.getAttributes().getNamedItem("helpOption") != null) {
														String helpOption = propNode.getAttributes().getNamedItem("helpOption")
														.getNodeValue();
														// A non-numeric helpOption fails the whole setup
														// load.
														colObj.setHelpOption(Integer.parseInt(helpOption));
													}
													colObj.setPopUpExists(popUpExists);
													colObj.setMultiOptionPopUp(multiOptPopUp);

													String popUpSource = null;
													if (propNode.getAttributes().getNamedItem("popUpSource") != null) {
														popUpSource = propNode.getAttributes().getNamedItem("popUpSource")
														.getNodeValue();
														// Here and below, the literal text "null" is stored
														// as Java null rather than as a string.
														colObj
																.setPopUpSource("null".equalsIgnoreCase(popUpSource) ? null
																		: popUpSource);
													}
													// The object name and the POPHELP_COLS and
													// FILTER_STRING children are read only for source
													// "M" in any case; without a popUpSource attribute
													// they are skipped.
													if ("M".equalsIgnoreCase(popUpSource)) {
														if (propNode.getAttributes().getNamedItem("popUpObjName") != null) {
															String popUpObjName = propNode.getAttributes().getNamedItem(
															"popUpObjName").getNodeValue();

															colObj.setPopUpObjName("null".equalsIgnoreCase(popUpObjName) ? null
																			: popUpObjName);
														}
														NodeList popUpParamList = propNode.getChildNodes();
														for (int cnt = 0; cnt < popUpParamList.getLength(); cnt++) {

															Node paramNode = popUpParamList.item(cnt);
															if ("POPHELP_COLS".equalsIgnoreCase(paramNode.getNodeName()) && paramNode.getFirstChild() != null) {
																colObj.setPopUpColNames("null".equalsIgnoreCase(paramNode

																		.getFirstChild().getNodeValue()) ? null : paramNode
																		.getFirstChild().getNodeValue());

															} else if ("FILTER_STRING".equalsIgnoreCase(paramNode.getNodeName()) && paramNode.getFirstChild() != null) {
																colObj.setFilterString("null".equalsIgnoreCase(paramNode
																		.getFirstChild().getNodeValue()) ? null : paramNode
																		.getFirstChild().getNodeValue());
															}
														}
													}

													// popUpParam is read for every popup, whatever its
													// source.
													if (propNode.getAttributes().getNamedItem("popUpParam") != null) {
													String param = propNode.getAttributes()
													.getNamedItem("popUpParam")
													.getNodeValue();

													colObj.setPopUpParam(param.equalsIgnoreCase("null") ? null : param);
													}

												}
											}

											// Read whether or not the column has a popup; only
											// "true" in any case enables it.
											if (propNode.getAttributes().getNamedItem("srvCallOnChange") != null) {

												boolean srvCallOnChange = new Boolean(propNode.getAttributes().getNamedItem(
												"srvCallOnChange").getNodeValue()).booleanValue();

												colObj.setSrvCallOnChange(srvCallOnChange);
											}

											if (colNameObjMap == null) {
												colNameObjMap = new HashMap();
											}
											// The key is the untrimmed id while the logical name
											// is trimmed; a repeated id replaces the earlier
											// Column.
											colNameObjMap.put(colName, colObj);

											Node valInfoNode = null;
											// If several ValInfo children exist, the last one is
											// used.
											if (propNode.hasChildNodes()) {
												NodeList propChildNodes = propNode.getChildNodes();
												for (int i = 0; i < propChildNodes.getLength(); i++) {
													Node childNode = propChildNodes.item(i);
													if (childNode.getNodeName().equalsIgnoreCase("ValInfo")) {
														valInfoNode = childNode;
													}
												}
											}
											if (valInfoNode != null) {

												ITMRule itmRuleObj = new ITMRule();
												if (valInfoNode.getAttributes().getNamedItem("BlankOpt") != null) {

													String blankOpt = valInfoNode.getAttributes().getNamedItem("BlankOpt").getNodeValue();

													itmRuleObj.setBlankOpt(blankOpt.equalsIgnoreCase("null") ? null : blankOpt);
												}
												if (valInfoNode.getAttributes().getNamedItem("ValType") != null) {

													String valType = valInfoNode.getAttributes().getNamedItem("ValType").getNodeValue();
													itmRuleObj.setValType(valType.equalsIgnoreCase("null") ? null : valType);
												}
												if (valInfoNode.getAttributes().getNamedItem("ValidateFromObjName") != null) {

													String ValidateFromObjName = valInfoNode.getAttributes().getNamedItem(
													"ValidateFromObjName").getNodeValue();

													itmRuleObj
													.setValidateFromObjName(ValidateFromObjName.equalsIgnoreCase("null") ? null
																	: ValidateFromObjName);
												}
												if (valInfoNode.getAttributes().getNamedItem("ErrorCode") != null) {

													String errorCode = valInfoNode.getAttributes().getNamedItem("ErrorCode").getNodeValue();
													// The error code is also trimmed, unlike the other
													// rule attributes.
													itmRuleObj.setErrorCode(errorCode.equalsIgnoreCase("null") ? null : errorCode
															.trim());
												}
												if (valInfoNode.hasChildNodes()) {
													Node msgNode = null;
													NodeList valInfoChildNodes = valInfoNode.getChildNodes();
													// If several Message children exist, the last one
													// gives the rule's message.
													for (int i = 0; i < valInfoChildNodes.getLength(); i++) {
														Node childNode = valInfoChildNodes.item(i);
														if (childNode.getNodeName().equalsIgnoreCase("Message")) {
															msgNode = childNode;
														}
													}
													if (msgNode != null && msgNode.getFirstChild() != null) {
														String msgStr = msgNode.getFirstChild().getNodeValue();
														itmRuleObj.setMessage(msgStr.equalsIgnoreCase("null") ? null : msgStr);
													}
												}

												itmRuleObj.setFieldName(colName.trim());
												itmRuleObj.setObjName(transName);

												// Registers the rule in the shared
												// ITMValidatorComponent instance under the form id
												// and untrimmed column name, so it happens during
												// the setup parse, before any layout metadata is
												// read.
												ITMValidatorComponent.getInstance().addValidationRules(formId, colName,
														itmRuleObj);
											}

										}
									}
								}
								// Forms without Column entries are still entered, with a null
								// column map.
								if (formColMap == null) {
									formColMap = new HashMap();
								}
								if (addNewForm(formId, frmObj)) {
									formColMap.put(frmObj, colNameObjMap);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :createFormsListFromXML :" + "==>"
					+ e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return formColMap;

	}

	/**
	 * Finds the TextObject that has a name child equal, ignoring case, to nameSearch plus "_t";
	 * column "item_code" matches "ITEM_CODE_t". The whole TextObject is returned, or null when
	 * none matches.
	 */
	private Node getColOtherTextInfo(Document dom, String nameSearch) throws ITMException {
		Node returnNode = null;

		try {

			NodeList colDetailList = dom.getElementsByTagName("TextObject");

			int colDetailListLen = colDetailList.getLength();

			for (int i = 0; i < colDetailListLen; i++) {

				Node colNodeTextObject = colDetailList.item(i);

				NodeList colNodeList = colNodeTextObject.getChildNodes();

				int colNodeListLength = colNodeList.getLength();

				// Scans every child from index 1; a name element without text leaves tagValue
				// null, and the trim below then fails the search with ITMException.
				for (int j = 1; j < colNodeListLength; j++) {

					String tagName = null;
					String tagValue = null;

					Node colNode = colNodeList.item(j);

					tagName = colNode.getNodeName().trim();

					if (colNode.getFirstChild() != null && colNode.getFirstChild().getNodeValue() != null) {
						tagValue = colNode.getFirstChild().getNodeValue().trim();
					}

					if (tagName.equals("name")) {
						tagValue = tagValue.trim();
						if (tagValue.equalsIgnoreCase(nameSearch + "_t")) {
							returnNode = colDetailList.item(i);
							return returnNode;
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :getColOtherTextInfo :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return returnNode;
	}

	/**
	 * Returns the first ColumnObject whose name child equals nameSearch exactly, or null; the same
	 * rule on empty name elements applies as in the text lookup.
	 */
	private Node getColOtherInfo(Document dom, String nameSearch) throws ITMException {

		Node returnNode = null;

		try {

			NodeList colDetailList = dom.getElementsByTagName("ColumnObject");

			int colDetailListLength = colDetailList.getLength();
			for (int i = 0; i < colDetailListLength; i++) {
				Node colNodeColumnObject = colDetailList.item(i);

				NodeList colNodeList = colNodeColumnObject.getChildNodes();

				int colNodeListLength = colNodeList.getLength();

				for (int j = 1; j < colNodeListLength; j++) {

					String tagName = null;
					String tagValue = null;

					Node colNode = colNodeList.item(j);

					tagName = colNode.getNodeName().trim();

					if (colNode.getFirstChild() != null && colNode.getFirstChild().getNodeValue() != null) {

						tagValue = colNode.getFirstChild().getNodeValue().trim();
					}

					if (tagName.equals("name")) {

						tagValue = tagValue.trim();
						if (tagValue.equals(nameSearch)) {
							returnNode = colDetailList.item(i);
							return returnNode;
						}
					}

				}

			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :getColOtherInfo :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return returnNode;
	}

	/**
	 * Makes two passes over the first Header0's children. The first groups domIDs by form so each
	 * form's rows are seeded before any values are set; the second builds each row's field map and
	 * flags, calls setRow and attaches tax rows.
	 */
	private String createDataUsingDomParsing(File dataFile) throws ITMException {
		String msgStr = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External entities are switched off here too, as for the setup XML.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuildFacObj = docBuilderFactory.newDocumentBuilder();
			Document dataDom = docBuildFacObj.parse(dataFile);

			String formNo = null;
			Node headNode = dataDom.getElementsByTagName("Header0").item(0);
			if (headNode != null) {
				NodeList detailNodeList = headNode.getChildNodes();

				HashMap formNoRowCountMap = new HashMap();
				int noOFDetails = detailNodeList.getLength();
				for (int detailCtr = 0; detailCtr < noOFDetails; detailCtr++) {

					String tagName = detailNodeList.item(detailCtr).getNodeName();
					if (tagName.startsWith("Detail")) {

						// The form number is the text after the first "l": "Detail2" gives "2" and
						// "Detail10" gives "10".
						formNo = tagName.substring(tagName.indexOf("l") + 1);

						// Every Detail element needs an integer domID attribute, or the load
						// fails.
						String domIdStr = detailNodeList.item(detailCtr).getAttributes().getNamedItem("domID")
								.getNodeValue();
						ArrayList domIdList = null;

						// Detail1 with domIDs 1 and 2 plus Detail2 with domID 1 give {"1": [1, 2],
						// "2": [1]}.
						if (!formNoRowCountMap.containsKey(formNo)) {
							domIdList = new ArrayList();
							domIdList.add(new Integer(domIdStr));
							formNoRowCountMap.put(formNo, domIdList);
						} else {
							domIdList = (ArrayList) formNoRowCountMap.get(formNo);
							domIdList.add(new Integer(domIdStr));
							formNoRowCountMap.put(formNo, domIdList);
						}

					}
				}

				// Every form is seeded through setDefaultRowToDataForm before the second pass sets
				// any row values.
				Iterator iter = formNoRowCountMap.keySet().iterator();
				while (iter.hasNext()) {
					formNo = (String) iter.next();
					setDefaultRowToDataForm(formNo, (ArrayList) formNoRowCountMap.get(formNo));
				}

				for (int detailCtr = 0; detailCtr < detailNodeList.getLength(); detailCtr++) {

					Node detailNode = detailNodeList.item(detailCtr);
					String tagName = detailNode.getNodeName();
					if (tagName.startsWith("Detail")) {
						formNo = tagName.substring(tagName.indexOf("l") + 1);
						String domIdStr = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
						int domId = Integer.parseInt(domIdStr);
						HashMap fieldValueMap = new HashMap();

						NodeList colNodeList = detailNode.getChildNodes();
						String status = null;
						String updateFlag = null;
						ArrayList allTaxDataList = null;
						for (int colCtr = 0; colCtr < colNodeList.getLength(); colCtr++) {
							Node colNode = colNodeList.item(colCtr);
							String colName = colNode.getNodeName().trim();
							// Text nodes are skipped by the type check, and the attribute child is
							// handled separately below.
							if (!colName.equalsIgnoreCase("attribute") && colNode.getNodeType() == Node.ELEMENT_NODE) {

								if (colName.equalsIgnoreCase("Taxes")) {
									// loadTaxData also replaces allTaxFieldEditMap, so after the
									// load it reflects the last Detail that had Taxes.
									allTaxDataList = loadTaxData(colNode);
								} else {
									String colValue = null;
									// Names unknown to the form still go into the field map, but
									// always with a null value.
									Column colObj = getColumn(formNo, colName);

									if (colNode.getFirstChild() != null && colObj != null) {
										colValue = colNode.getFirstChild().getNodeValue();
										// A value is kept only for known columns with content, and
										// those columns are marked changed.
										colObj.setIsChanged(true);
									}
									fieldValueMap.put(colName, colValue);
									if (colNode.getAttributes().getNamedItem("protect") != null && colObj != null) {

										String protectStr = colNode.getAttributes().getNamedItem("protect")
												.getNodeValue().trim();
										// Data-level protect overrides the metadata type, but
										// unlike the metadata path a non-numeric value fails the
										// load.
										colObj.setProtectedType(Integer.parseInt(protectStr));
									}
								}
							} else if (colName.equalsIgnoreCase("attribute")) {
								// Each Detail needs an attribute child with status and updateFlag,
								// since only their first characters reach setRow.
								status = colNode.getAttributes().getNamedItem("status").getNodeValue();
								updateFlag = colNode.getAttributes().getNamedItem("updateFlag").getNodeValue();
							}
						}// for

						setRow(formNo, domId, status.charAt(0), updateFlag.charAt(0), fieldValueMap);

						if (allTaxDataList != null) {
							// Tax rows are attached after setRow, under the same form and domID.
							insertTaxDetail(formNo, domId, allTaxDataList);
						}
					} // Detail
				}
			} else {
				// Without Header0 no rows change and the first Message text, if any, is returned.
				Node msgNode = dataDom.getElementsByTagName("Message").item(0);
				msgStr = (msgNode != null && msgNode.getFirstChild() != null) ? msgNode.getFirstChild().getNodeValue()
						: msgStr;
			}

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :createDataUsingDomParsing :" + "==>"
					+ e.getMessage());
			throw new ITMException(e);
		}
		return msgStr;
	}

	/**
	 * Mirrors the File variant step for step; only the document comes from E12GenericUtility
	 * parsing a string, so changes to one should be made in both.
	 */
	private String createDataUsingDomParsing(String xmlData) throws ITMException {
		String msgStr = null;
		try {
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			Document dataDom = genericUtility.parseString(xmlData);

			String formNo = null;
			Node headNode = dataDom.getElementsByTagName("Header0").item(0);
			if (headNode != null) {
				NodeList detailNodeList = headNode.getChildNodes();

				HashMap formNoRowCountMap = new HashMap();
				int noOFDetails = detailNodeList.getLength();
				for (int detailCtr = 0; detailCtr < noOFDetails; detailCtr++) {

					String tagName = detailNodeList.item(detailCtr).getNodeName();
					if (tagName.startsWith("Detail")) {

						// As in the File variant, "Detail3" gives form "3".
						formNo = tagName.substring(tagName.indexOf("l") + 1);

						String domIdStr = detailNodeList.item(detailCtr).getAttributes().getNamedItem("domID")
								.getNodeValue();
						ArrayList domIdList = null;

						if (!formNoRowCountMap.containsKey(formNo)) {
							domIdList = new ArrayList();
							domIdList.add(new Integer(domIdStr));
							formNoRowCountMap.put(formNo, domIdList);
						} else {
							domIdList = (ArrayList) formNoRowCountMap.get(formNo);
							domIdList.add(new Integer(domIdStr));
							formNoRowCountMap.put(formNo, domIdList);
						}

					}
				}

				// All forms are seeded before any row values are set.
				Iterator iter = formNoRowCountMap.keySet().iterator();
				while (iter.hasNext()) {
					formNo = (String) iter.next();
					setDefaultRowToDataForm(formNo, (ArrayList) formNoRowCountMap.get(formNo));
				}

				for (int detailCtr = 0; detailCtr < detailNodeList.getLength(); detailCtr++) {

					Node detailNode = detailNodeList.item(detailCtr);
					String tagName = detailNode.getNodeName();
					if (tagName.startsWith("Detail")) {
						formNo = tagName.substring(tagName.indexOf("l") + 1);
						String domIdStr = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
						int domId = Integer.parseInt(domIdStr);
						HashMap fieldValueMap = new HashMap();

						NodeList colNodeList = detailNode.getChildNodes();
						String status = null;
						String updateFlag = null;
						ArrayList allTaxDataList = null;
						for (int colCtr = 0; colCtr < colNodeList.getLength(); colCtr++) {
							Node colNode = colNodeList.item(colCtr);
							String colName = colNode.getNodeName().trim();
							if (!colName.equalsIgnoreCase("attribute") && colNode.getNodeType() == Node.ELEMENT_NODE) {

								if (colName.equalsIgnoreCase("Taxes")) {
									allTaxDataList = loadTaxData(colNode);
								} else {
									String colValue = null;
									Column colObj = getColumn(formNo, colName);

									if (colNode.getFirstChild() != null && colObj != null) {
										colValue = colNode.getFirstChild().getNodeValue();
										colObj.setIsChanged(true);
									}
									fieldValueMap.put(colName, colValue);
									if (colNode.getAttributes().getNamedItem("protect") != null && colObj != null) {

										String protectStr = colNode.getAttributes().getNamedItem("protect")
												.getNodeValue().trim();
										colObj.setProtectedType(Integer.parseInt(protectStr));
									}
								}
							} else if (colName.equalsIgnoreCase("attribute")) {
								status = colNode.getAttributes().getNamedItem("status").getNodeValue();
								updateFlag = colNode.getAttributes().getNamedItem("updateFlag").getNodeValue();
							}
						}// for

						// Status and update flag are passed as their first characters, as in the
						// File variant.
						setRow(formNo, domId, status.charAt(0), updateFlag.charAt(0), fieldValueMap);

						if (allTaxDataList != null) {
							insertTaxDetail(formNo, domId, allTaxDataList);
						}
					} // Detail
				}
			} else {
				Node msgNode = dataDom.getElementsByTagName("Message").item(0);
				msgStr = (msgNode != null && msgNode.getFirstChild() != null) ? msgNode.getFirstChild().getNodeValue()
						: msgStr;
			}

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :createDataUsingDomParsing :" + "==>"
					+ e.getMessage());
			throw new ITMException(e);
		}
		return msgStr;
	}
	

	/**
	 * Turns each child whose name starts with "Tax" into a list holding domID, status, update flag
	 * and then column values at their SQL slots. A matching entry in allTaxFieldEditMap records
	 * which fields that tax row may edit.
	 */
	public ArrayList loadTaxData(Node taxesNode) throws ITMException {
		ArrayList allTaxDataList = new ArrayList();
		try {
			int taxRowCtr = 0 ;
			// The map is rebuilt on every call, so only the latest Taxes element's rows are kept.
			allTaxFieldEditMap = new HashMap();
			NodeList taxNodeList = taxesNode.getChildNodes();
			for (int taxCtr = 0; taxCtr < taxNodeList.getLength(); taxCtr++) {
				Node detailNode = taxNodeList.item(taxCtr);
				if (detailNode.getNodeName().startsWith("Tax")) {
					String status = null;
					String updateFlag = null;
					int domId = -1;
					
					// Each row starts with tax_perc editable; the checks below can empty the list.
					ArrayList editableTaxFieldList = new ArrayList();
					editableTaxFieldList.add("tax_perc");
					
					if (detailNode.getAttributes().getNamedItem("domID") != null) {
						String domIdStr = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
						// Without a domID attribute the row keeps domID -1.
						domId = Integer.parseInt(domIdStr);
					}

					NodeList colNodeList = detailNode.getChildNodes();
					ArrayList taxDataList = new ArrayList();
					HashMap taxColValueMap = new HashMap();
					for (int colCtr = 0; colCtr < colNodeList.getLength(); colCtr++) {
						Node colNode = colNodeList.item(colCtr);
						if (colNode.getNodeName().equalsIgnoreCase("attribute")) {
							// Every tax row needs an attribute child; its status and updateFlag
							// are read below by first character.
							status = colNode.getAttributes().getNamedItem("status").getNodeValue();
							updateFlag = colNode.getAttributes().getNamedItem("updateFlag").getNodeValue();
						} else if (!colNode.getNodeName().equalsIgnoreCase("attribute")
								&& colNode.getNodeType() == Node.ELEMENT_NODE) {

							// Tax columns are resolved in the tax form, not the detail's own form.
							Column colObj = getColumn(CommonConstants.TAX_FORM_NO + "", colNode.getNodeName().trim());

							String colValue = null;
							if (colNode.getFirstChild() != null && colObj != null) {
								colValue = colNode.getFirstChild().getNodeValue();
								colObj.setIsChanged(true);
							}
							taxColValueMap.put(colNode.getNodeName(), colValue);

							if (colNode.getAttributes().getNamedItem("protect") != null && colObj != null) {
								String protectStr = colNode.getAttributes().getNamedItem("protect")
										.getNodeValue().trim();
								colObj.setProtectedType(Integer.parseInt(protectStr));
								// A protect value of "1" on tax_perc leaves the row with no
								// editable fields.
								if(colObj.getLogicalName().equalsIgnoreCase("tax_perc") &&  "1".equalsIgnoreCase(protectStr)){
									editableTaxFieldList.clear();
								}
							}
							
							// A cc_editopt value of "N" in any case also leaves the row with no
							// editable fields.
							if(colObj != null && colObj.getLogicalName().equalsIgnoreCase("cc_editopt") && "N".equalsIgnoreCase(colValue)){
								editableTaxFieldList.clear();
							}
						}
					}
					int size = getTransInfoSize();
					// Each tax row list starts with the transaction info slots followed by one slot
					// per column read. For example, 3 info slots and 5 columns give 8 entries. It
					// grows when a column's SQL position lies beyond that length.
					for (int ctr = 0; ctr < taxColValueMap.size() + size; ctr++) {
						taxDataList.add(null);
					}
					// The first three slots are overwritten with domID, status and update flag, so
					// the initial length must be at least three.
					taxDataList.set(0, new Integer(domId));
					taxDataList.set(1, new Character(status.charAt(0)));
					taxDataList.set(2, new Character(updateFlag.charAt(0)));
					Iterator iter = taxColValueMap.keySet().iterator();

					while (iter.hasNext()) {
						String colLogicalName = (String) iter.next();
						Column colObj = getColumn(CommonConstants.TAX_FORM_NO + "", colLogicalName);
						// Unknown columns and those without an SQL position are left out of the
						// list; with 3 info slots, SQL position 4 lands at index 7.
						if (colObj != null && colObj.getSQLPos() != -1) {
							while (taxDataList.size() <= colObj.getSQLPos() + size) taxDataList.add(null);
							taxDataList.set(colObj.getSQLPos() + size, taxColValueMap.get(colLogicalName));
						}
					}
					allTaxDataList.add(taxDataList);
					// Only tax rows advance the counter, so keys follow tax row order and not
					// domIDs.
					allTaxFieldEditMap.put(String.valueOf(taxRowCtr++), editableTaxFieldList);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :loadTaxData :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return allTaxDataList;
	}

	/**
	 * Returns the map from the latest loadTaxData call, or null if none has run.
	 */
	public HashMap getAllTaxFieldEditMap() {
		return allTaxFieldEditMap;
	}
	
	

	/**
	 * Sets each browse column's sequence to its index in getBrowColumnList(true) and records the
	 * same index for key columns in the key object.
	 */
	private void setBrowPos() throws ITMException {
		try {
			ArrayList browColList = transHdrModel.getBrowColumnList(true);

			for (int i = 0; i < browColList.size(); i++) {
				Column colObj = (Column) browColList.get(i);
				colObj.setBrowSequence(i);
				if (colObj.isKey()) {
					transKeyObj.setBrowPos(colObj.getLogicalName(), i);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :setBrowPos :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns null until a non-"Taxtran" header load has run.
	 */
	public TransactionHeaderModel getHeaderModel() throws ITMException {
		try {
			return this.transHdrModel;
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :getHeaderModel :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns null until a non-"Taxtran" header load has filled the key object.
	 */
	public TransactionKey getTransKey() throws ITMException {
		try {
			return this.transKeyObj;
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception :" + "TransactionCoreModelImplSax :getHeaderModel :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Builds the metadata path from the configured home directory, transName, pageContext and
	 * formNo, and returns the file's text.
	 */
	private String getMetadataString(String transName, String pageContext, String formNo) throws Exception {
		String metadataString = null;

		BaseLogger.log("2", null,null,"getMetadataString is called........");

		try {
			HashMap resCtxMap = new HashMap();
			resCtxMap.put("TRANS_NAME", transName);
			resCtxMap.put("FORM_NO", formNo);
			resCtxMap.put("PAGE_CTX", pageContext);

			String metadataFileName = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default"
					+ File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata"
					+ File.separator + transName + resCtxMap.get("PAGE_CTX") + formNo + ".xml";
			metadataString = readFile(metadataFileName);

		} catch (Exception e) {
			throw e;
		}
		return metadataString;
	}

	/**
	 * Parses with namespace awareness, comments dropped and external entities off; the string is
	 * first encoded with CommonConstants.ENCODING.
	 */
	private Document parseString(String xmlString) throws ITMException {
		Document dom = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter out = new OutputStreamWriter(System.err, CommonConstants.FILE_ENCODING);
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes(CommonConstants.ENCODING));
			dom = db.parse(baos);
		} catch (Exception e) {
			BaseLogger.log("0", null,null,"Exception : TransactionCoreModelImplSax : parseString :" + e);
			throw new ITMException(e);
		}
		return dom;
	}

	/**
	 * Line breaks are dropped and lines are joined with nothing between them, so text split across
	 * lines is joined directly. A missing file throws from the stream constructor.
	 */
	private String readFile(String fileName) throws Exception {
		// Declare storage for the file content & read the file from FileSystem
		StringBuffer fileContent = new StringBuffer();
		FileInputStream fMainIn = new FileInputStream(fileName);
		BufferedReader bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));
		String outTempStr = null;

		try {
			// While we are not finished with the file, read it into a String
			while ((outTempStr = bfr.readLine()) != null) {
				fileContent.append(outTempStr);
			}
		} finally {
			// The reader is closed even when a read fails.
			bfr.close();
		}
		return fileContent.toString();
	}

	/**
	 * A null input changes nothing; any other input first clears the form, so an empty string
	 * leaves it with no rows.
	 */
	public void parseTabSeparatedData(String outTempStr, String formNo) throws Exception {
		try {
			if (outTempStr != null) {

				HashMap colLogicalNameObjMap = getColLogicalNameMap(formNo);
				int domId = 0;

				int noOfRows = getNoOfRows(formNo);

				for (int i = 0; i < noOfRows; i++) {
					// Deleting index 0 as many times as there were rows removes every row
					// regardless of how the list shifts.
					deleteRow(formNo, 0);
				}

				if (outTempStr.length() > 0) {

					// Lines are split on CRLF first. If that gives one line or fewer, the text is
					// split again on LF, with an optional CR before it.
					String[] lineArr = outTempStr.split("\\r\\n");
					if(lineArr.length<=1){
						lineArr = outTempStr.split("\\r?\\n");
					}
																
					BaseLogger.log("0", null,null,"lineArr length:" + lineArr.length);

																		
					for (int i = 0; i < lineArr.length; i++) {
						
						ArrayList rowList = new ArrayList();
						String tokenString = lineArr[i].substring(0, lineArr[i].length());
						String delimiter = "\t";
						int endIndex;

						// Fields are split by hand so empty ones survive: "a\t\tb" gives "a", ""
						// and "b", and a trailing tab gives a trailing "".
						while (tokenString.indexOf(delimiter) != -1) {
							endIndex = tokenString.indexOf(delimiter);
							rowList.add(tokenString.substring(0, endIndex));
							tokenString = tokenString.substring(endIndex + 1, tokenString.length());
						}
						rowList.add(tokenString);

						
						Iterator iter = colLogicalNameObjMap.keySet().iterator();
						HashMap fieldNameValueMap = new HashMap();
						while (iter.hasNext()) {
							String colLogicalName = (String) iter.next();
							// Only Column entries of the form's map are used; any other value
							// types are skipped.
							if (colLogicalNameObjMap.get(colLogicalName).getClass().isInstance(new Column())) {
								Column colObj = (Column) colLogicalNameObjMap.get(colLogicalName);
								// A column whose SQL position lies beyond the line's fields is
								// left out; for fields "A" and "B", position 2 is skipped.
								if (colObj.getSQLPos() != -1 && colObj.getSQLPos() < rowList.size()) {
									fieldNameValueMap.put(colLogicalName, rowList.get(colObj.getSQLPos()));
								}
							}
						}
						// Row domIDs count up from 1 in line order.
						domId++;
						
						// Every inserted row gets the fixed flags 'N' and 'A'.
						insertRow(formNo, domId, 'N', 'A', fieldNameValueMap);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Any grid.lines element switches the grid structure on; its absence never switches it off.
	 */
	private void setGridLine(Document metaDom) throws Exception {
		try {
			NodeList gridList = metaDom.getElementsByTagName("grid.lines");
			if (gridList != null && gridList.item(0) != null) {
				setGridStructure(true);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the row count once and then removes the first row that many times, which empties the
	 * form.
	 */
	public void deleteAllRows(String formNo) throws Exception {
		try {

			int noOfRows = getNoOfRows(formNo);

			BaseLogger.log("3", null,null," noOfRows for the form ["+formNo+"] is ["+noOfRows+"]");

			for (int i = 0; i < noOfRows; i++) {
				deleteRow(formNo, 0);
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
