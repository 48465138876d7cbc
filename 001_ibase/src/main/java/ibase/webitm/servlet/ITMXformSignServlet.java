/*
 * Handles a workflow sign, save, reject or revert request posted as XML. The body is read with its
 * first two tags dropped, and the span from <Detail1 to </Header0> is parsed. Each detail column
 * that differs from its copy under PREV_DATA, or that the checkdetail selection picks, gets an
 * isChg="1" attribute. The action text and headerObj fields then decide the path: the flagged
 * details are stored through the sign manager, and for SIGN each ref id is signed and the first
 * result is returned. getSignManager must run before the signing loop, since the loop reads the
 * signManager field it fills.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.SignManagerEJB;
import ibase.wrkflw.SignManagerRemote;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITMXformSignServlet extends HttpServlet 
{
	/**
	 * JNDI context created on the first getSignManager call and kept for later calls on this
	 * servlet instance.
	 */
	protected InitialContext ctx = null;
	/**
	 * Created lazily by getSignManager; doPost's signing loop reads this field directly, so it
	 * relies on getSignManager having run first.
	 */
	SignManagerEJB signManager = null;

	/**
	 * GET requests follow the same path as POST, so both expect the XML payload in the request
	 * body.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException 
	{
		doPost(request,response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{

		BaseLogger.log("2",null ,null, "********************In ITMXformSignServlet********************");

		try
		{
			ServletOutputStream out = null;
			HttpSession sess = null;
			StringBuffer buffer = new StringBuffer();
			StringBuffer tagVal = new StringBuffer();
			String xmlData = null;
			String responseStr = null;
			String userId = null;
			String siteCode = null;
			String objName = null;
			String refSer = null;
			String refId = null;
			String lineNo = null;
			String status = null;
			String remarks = null;
			String action = null;
			String userInfoStr = null;
			StringBuffer xmlStringBuff = new StringBuffer();
			String saveURL = "";
			int i;
			// Declared body length, or -1 when unknown, which the sign flip below turns into 1.
			// Reading goes on to end of stream whatever this value is.
			int tmp = request.getContentLength();

			if(tmp != 0)
			{
				if (tmp < 0) 
					tmp = -tmp;
				// setLength pre-fills the buffer with tmp null characters and the read text is
				// appended after them; the later indexOf lookups search past that prefix.
				buffer.setLength(tmp);
				String encoding = request.getCharacterEncoding();

				Reader reader;
				// Without a declared charset the reader uses the platform default encoding.
				if (encoding == null)
				{
					reader = new InputStreamReader(request.getInputStream());
				}
				else
				{
					reader = new InputStreamReader(request.getInputStream(), encoding);
				}
				// Reads one character at a time: text outside tags is copied verbatim, and every
				// tag after the first two is copied starting from its '<'.
				i = reader.read();
				int rightBrac = 0;
				int leftBrac = 0;
				while (i > -1)
				{
					switch (i)
					{
					case '<' :
						// on hitting left brace clear the tagVal StringBuffer for further use
						if (rightBrac >= 2)
						{
							tagVal = new StringBuffer("");
							buffer.append((char)i);
							tagVal.append((char)i);
						}
						else
						{
							// skip the first two tags
							while (i != '>' && i > -1)
								i = reader.read();
							// The inner loop leaves i on the closing '>', which the read after the
							// switch discards, so a skipped tag leaves nothing in buffer.
							rightBrac++;
						}
						break;
					default :
						buffer.append((char)i);
						tagVal.append((char)i);
					}

					i = reader.read();
				} // end while
			} // end if

			// The body must contain both <Detail1 and </Header0>; otherwise indexOf gives -1,
			// substring throws, and the outer catch only logs it.
			int indexHeader=buffer.indexOf("</Header0>");

			xmlData = buffer.substring(buffer.indexOf("<Detail1"),indexHeader);
			xmlData = xmlData.trim();

			sess = request.getSession();
			BaseLogger.log("3",null,null,"\n sess.getId()............... :"+sess.getId());

			// Session values take priority; user_id and site_code from headerObj fill in only
			// while these stay null.
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			if(userInfo != null)
			{
				siteCode = userInfo.getSiteCode();
				userId = userInfo.getLoginCode();
			}
			Document doc = new E12GenericUtility().parseString("<Root>"+xmlData+"</Root>");
			NodeList nodeList = doc.getElementsByTagName("action");
			NodeList domIdNodeList = doc.getElementsByTagName("checkdetail");

			int nodeListLen = nodeList.getLength();
			int domIdListLen = domIdNodeList.getLength();

			String colData = null;
			String checkDetail = null;
			String domIds = null;
			boolean isDetail5Exist = false;

			// colData keeps the text of the last action element that has content; if none has, it
			// stays null and the split at objName throws.
			for(int ctrPrnt=0;ctrPrnt<nodeListLen;ctrPrnt++)
			{
				Node currentNode = nodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("action"))
				{
					if(currentNode.getFirstChild() != null)
					{
						colData = currentNode.getFirstChild().getNodeValue();
						BaseLogger.log("3",userInfo,null,"colData ["+colData+"] ");
					}
				}
			}

			// checkDetail takes the last checkdetail element's text, or NONE when that element is
			// empty; with no checkdetail element it stays null and the test below throws.
			for(int ctrPrnt=0;ctrPrnt<domIdListLen;ctrPrnt++)
			{
				Node currentNode = domIdNodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("checkdetail"))
				{
					if(currentNode.getFirstChild() != null)
					{
						if(currentNode.getFirstChild().getNodeValue() != null)
						{
							checkDetail = currentNode.getFirstChild().getNodeValue();
						}
						else
						{
							checkDetail = "NONE";
						}
						BaseLogger.log("3",userInfo,null,"checkDetail ["+checkDetail+"] ");
					}
					else
					{
						checkDetail = "NONE";
					}
				}
			}

			// For a specific selection the dom ids are the text after the last dot: "Detail3.2,5"
			// gives lastIndexOf('.') = 7 and domIds "2,5". Detail3 is tested first, so a value
			// naming both details takes the Detail3 branch and leaves isDetail5Exist false.
			if(!checkDetail.equalsIgnoreCase("NONE") && !checkDetail.equalsIgnoreCase("ALL"))
			{
				if(checkDetail.indexOf("Detail3") != -1)
				{
					domIds = checkDetail.substring(checkDetail.lastIndexOf(".")+1,checkDetail.length());
					BaseLogger.log("3",userInfo,null,"domIds ["+domIds+"] ");
				}
				else if(checkDetail.indexOf("Detail5") != -1)
				{
					isDetail5Exist = true;
					domIds = checkDetail.substring(checkDetail.lastIndexOf(".")+1,checkDetail.length());
					BaseLogger.log("3",userInfo,null,"domIds ["+domIds+"] ");
				}
			}

			// colData is split at its first dot: "X.SIGN" gives objName "X" and action "SIGN".
			// objName is replaced later if headerObj carries obj_name.
			objName = colData.substring(0,colData.indexOf("."));
			action = colData.substring(colData.indexOf(".")+1,colData.length());
			BaseLogger.log("3",userInfo,null,"action ["+action+"] ");

			// Compare changed data with previous data and flag changed columns with isChg
			String changeStr = xmlData.substring(0,xmlData.indexOf("<action"));
			// PREV_DATA must be present; its old values are compared against changeStr, which
			// holds the detail elements before the action element.
			String prevData = xmlData.substring(xmlData.indexOf("<PREV_DATA>")+"<PREV_DATA>".length(),xmlData.indexOf("</PREV_DATA>"));

			Document docChangeDom = new E12GenericUtility().parseString("<Root>"+changeStr+"</Root>");
			Document docPrevDom   = new E12GenericUtility().parseString("<Root>"+prevData+"</Root>");

			// Both walks start at the first Detail1 and advance one sibling at a time in step, so
			// details are matched by position, not by name or domID. The loop stops when either
			// chain runs out.
			Node changeDataNode   = docChangeDom.getElementsByTagName("Detail1").item(0);
			Node prevDataNode   = docPrevDom.getElementsByTagName("Detail1").item(0);
			do
			{
				if(changeDataNode.getNodeType() == Node.ELEMENT_NODE && changeDataNode.getNodeName().startsWith("Detail"))
				{
					if(prevDataNode.getNodeType() == Node.ELEMENT_NODE && prevDataNode.getNodeName().startsWith("Detail"))
					{
						String detailName = changeDataNode.getNodeName();
						// Each changed detail needs a domID attribute; it is tested against domIds
						// further down.
						String detailDomID = changeDataNode.getAttributes().getNamedItem("domID").getNodeValue();
						NodeList changeChildList = changeDataNode.getChildNodes();
						NodeList prevChildList = prevDataNode.getChildNodes();

						int noOfChangeChilds = changeChildList.getLength();
						int noOfPrevChilds = prevChildList.getLength();

						// Columns are compared pairwise by position only when both details have
						// the same number of child nodes, whitespace text included; otherwise
						// nothing in that detail is flagged.
						if(noOfChangeChilds == noOfPrevChilds)
						{
							// In every branch below, isChg="1" is set only when the column has no
							// isChg yet, so a value already present in the request is kept.
							for(int colCtr = 0; colCtr < noOfChangeChilds; colCtr++)
							{
								Node colChangeNode = changeChildList.item(colCtr);
								Node colPrevNode = prevChildList.item(colCtr);
								if(colChangeNode.getNodeType() == Node.ELEMENT_NODE && colChangeNode != null)
								{
									if(colPrevNode.getNodeType() == Node.ELEMENT_NODE && colPrevNode != null)
									{
										if(colChangeNode.getNodeValue() != null && colPrevNode.getNodeValue() != null)
										{
											if(colChangeNode.getNodeName().equalsIgnoreCase(colPrevNode.getNodeName()))
											{
												if(!colChangeNode.getNodeValue().equalsIgnoreCase(colPrevNode.getNodeValue()))
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
												}
											}
										}
										else if(colChangeNode.getNodeName().equalsIgnoreCase(colPrevNode.getNodeName()))
										{
											NodeList xmlTypeList = colChangeNode.getChildNodes();
											Node colXmlNode = xmlTypeList.item(0);
											// A column whose first child is an element holds
											// nested XML. It is flagged by the checkdetail
											// selection alone, without comparing its content with
											// the old value.
											if(colXmlNode != null && colXmlNode.getNodeType() == Node.ELEMENT_NODE)
											{
												// With ALL every nested-XML column is flagged. With
												// NONE, the indexOf below finds no detail name, so
												// nothing is flagged.
												if(checkDetail.equalsIgnoreCase("ALL"))
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														((Element)colChangeNode).setAttribute("isChg", "1");
													}
												}
												else
												{
													// The detail's tag name must occur in checkDetail.
													// When the selection names Detail3 or Detail5, a
													// detail is flagged if its domID occurs as a
													// substring of domIds, e.g. domID "2" in "2,5". In
													// the Detail3 case, a detail other than Detail3 is
													// also flagged whatever its domID. Other selections
													// flag the named detail outright.
													if(checkDetail.indexOf(detailName) != -1)
													{
														if(checkDetail.indexOf("Detail3") != -1 || (checkDetail.indexOf("Detail5") != -1 && isDetail5Exist))
														{
															if(domIds.indexOf(detailDomID) != -1)
															{
																if(colChangeNode.hasAttributes())
																{
																	if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
																	{
																		((Element)colChangeNode).setAttribute("isChg", "1");
																	}
																}
																else
																{
																	((Element)colChangeNode).setAttribute("isChg", "1");
																}
															}
															else if(!detailName.equalsIgnoreCase("Detail3") && !(checkDetail.indexOf("Detail5") != -1 && isDetail5Exist))
															{
																if(colChangeNode.hasAttributes())
																{
																	if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
																	{
																		((Element)colChangeNode).setAttribute("isChg", "1");
																	}
																}
																else
																{
																	((Element)colChangeNode).setAttribute("isChg", "1");
																}
															}
														}
														else
														{
															if(colChangeNode.hasAttributes())
															{
																if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
																{
																	((Element)colChangeNode).setAttribute("isChg", "1");
																}
															}
															else
															{
																((Element)colChangeNode).setAttribute("isChg", "1");
															}
														}
													}
												}
											}
											else
											{
												// Plain columns compare their first child's text
												// case-insensitively, so "abc" against "ABC" is not
												// a change. A value added or cleared, where one side
												// has no child, counts as a change.
												if(colChangeNode.getFirstChild() != null && colPrevNode.getFirstChild() != null)
												{
													if(!colChangeNode.getFirstChild().getNodeValue().equalsIgnoreCase(colPrevNode.getFirstChild().getNodeValue()))
													{
														if(colChangeNode.hasAttributes())
														{
															if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
															{
																((Element)colChangeNode).setAttribute("isChg", "1");
															}
														}
														else
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
												}
												else if(colChangeNode.getFirstChild() != null && colPrevNode.getFirstChild() == null)
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														((Element)colChangeNode).setAttribute("isChg", "1");
													}
												}
												else if(colChangeNode.getFirstChild() == null && colPrevNode.getFirstChild() != null)
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														((Element)colChangeNode).setAttribute("isChg", "1");
													}
												}
												else if(colChangeNode.getNodeValue() != null && colPrevNode.getNodeValue() == null)
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														((Element)colChangeNode).setAttribute("isChg", "1");
													}
												}
												else if(colChangeNode.getNodeValue() == null && colPrevNode.getNodeValue() != null)
												{
													if(colChangeNode.hasAttributes())
													{
														if(colChangeNode.getAttributes().getNamedItem("isChg") == null)
														{
															((Element)colChangeNode).setAttribute("isChg", "1");
														}
													}
													else
													{
														((Element)colChangeNode).setAttribute("isChg", "1");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				changeDataNode = changeDataNode.getNextSibling();
				prevDataNode = prevDataNode.getNextSibling();
			}while(changeDataNode != null && prevDataNode != null);

			// The flagged DOM is serialized and unwrapped back to bare detail elements that now
			// carry isChg; this string feeds both the sign header and the stored transaction.
			changeStr = new E12GenericUtility().serializeDom(docChangeDom);

			changeStr = changeStr.substring(changeStr.indexOf("<Root>")+"<Root>".length(),changeStr.indexOf("</Root>"));

			// headerObj comes from a fresh parse of the unflagged xmlData, and only its first
			// element is read. ref_ser, ref_id and line_no must be present there, since they are
			// trimmed below without a null check.
			Document signDom = new E12GenericUtility().parseString("<Root>"+xmlData+"</Root>");

			NodeList signNodeList = signDom.getElementsByTagName("headerObj");
			Node hdrNode = signNodeList.item(0);

			NodeList childList = hdrNode.getChildNodes();
			int noOfChilds = childList.getLength();

			for(int ctrChild=0;ctrChild<noOfChilds;ctrChild++)
			{
				Node childNode = childList.item(ctrChild);
				if(childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE)
				{
					if(childNode.getFirstChild() != null)
					{
						if(childNode.getNodeName().equalsIgnoreCase("obj_name"))
							objName = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("ref_ser"))
							refSer = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("ref_id"))
							refId = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("line_no"))
							lineNo = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("user_id") && userId == null)
							userId = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("site_code") && siteCode == null)
							siteCode = childNode.getFirstChild().getNodeValue();
						else if(childNode.getNodeName().equalsIgnoreCase("user_info"))
						{
							// user_info keeps only its first child, serialized. It is sent to the
							// sign call only when the session has no UserInfoBean.
							Node userInfoNode = childNode.getFirstChild();
							userInfoStr = new E12GenericUtility().serializeDom(userInfoNode);
						}
					}
				}
			}

			// Only the first WRKFLW_REMARKS element's text is used; remarks stays null when it is
			// missing or empty.
			Document remarksDom = new E12GenericUtility().parseString("<Root>"+xmlData+"</Root>");

			NodeList remarksNodeList = remarksDom.getElementsByTagName("WRKFLW_REMARKS");
			Node remarksNode = remarksNodeList.item(0);

			if(remarksNode != null && remarksNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if(remarksNode.getNodeName().equalsIgnoreCase("WRKFLW_REMARKS") && remarksNode.getFirstChild() != null)
				{
					remarks = remarksNode.getFirstChild().getNodeValue();
				}
			}
			BaseLogger.log("3",userInfo,null,"WRKFLW_REMARKS: ["+remarks+"]");

			// Status S is the default. REJECT or REVERT with usable remarks becomes a SIGN with
			// status R or V. Empty remarks, or the text "null", produce a prompt reply, and
			// clearing action skips all saving and signing.
			status = "S";
			if(action.equalsIgnoreCase("REJECT") || action.equalsIgnoreCase("REVERT"))
			{
				BaseLogger.log("3",userInfo,null,"In REJECT or REVERT");
				if(remarks != null && remarks.length() > 0 && !"null".equalsIgnoreCase(remarks))
				{
					if(action.equalsIgnoreCase("REJECT"))
					{
						status="R";
					}
					else if(action.equalsIgnoreCase("REVERT"))
					{
						status="V";
					}
					action = "SIGN";
				}
				else
				{
					responseStr = "<Root><message><![CDATA[ "+Messages.getString("ITMXformSignServlet_pleaseEnterRemarks")+" ]]></message>"+
					"</Root>";
					action = null;
				}
			}
			// Any other non-empty action still reaches the store step, but it neither signs nor
			// sets a success reply, so it ends with the failure message.
			if(action != null && action.length() > 0 && !action.equalsIgnoreCase("null"))
			{
				if(action.equalsIgnoreCase("SIGN") || action.equalsIgnoreCase("SAVE"))
				{

					if(action.equalsIgnoreCase("SAVE"))
					{
						BaseLogger.log("3",userInfo,null,"SAVE");
						saveURL = "&OBJ_NAME="+objName+"&REF_SER="+refSer+"&REF_ID="+refId+"&LINE_NO="+lineNo;
					}
				}

				// The eight child elements are appended in the fixed order that
				// getSignDetailList's positional indexes 0 to 7 rely on: obj_name, ref_ser,
				// ref_id, line_no, user_id, Remarks, status, site_code. line_no must parse as an
				// int, or a NumberFormatException ends the request.
				xmlStringBuff.append("<Root><Detail>");
				xmlStringBuff.append("<obj_name><![CDATA[" + escapeCData(objName.trim()) + "]]></obj_name>");
				xmlStringBuff.append("<ref_ser><![CDATA[" + escapeCData(refSer.trim()) + "]]></ref_ser>");
				xmlStringBuff.append("<ref_id><![CDATA[" + escapeCData(refId.trim()) + "]]></ref_id>");
				xmlStringBuff.append("<line_no><![CDATA[" + (Integer.parseInt(lineNo.trim())) + "]]></line_no>");
				// escapeCData turns a null user id, remarks or site code into the text "null".
				xmlStringBuff.append("<user_id><![CDATA[" + escapeCData(userId) + "]]></user_id>");
				xmlStringBuff.append("<Remarks><![CDATA[" + escapeCData(remarks) + "]]></Remarks>");
				xmlStringBuff.append("<status><![CDATA[" + escapeCData(status) + "]]></status>");
				xmlStringBuff.append("<site_code><![CDATA[" + escapeCData(siteCode) + "]]></site_code>");
				xmlStringBuff.append("</Detail></Root>");

				// Header and changed detail data passed to the sign call
				StringBuffer transStrBuffer = new StringBuffer();

				// The header fields after line_no are fixed values. changeStr, with its isChg
				// flags, follows the header inside the same Root.
				transStrBuffer.append("<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?><Root><header>");

				transStrBuffer.append("<obj_name><![CDATA[" + (objName.trim()) + "]]></obj_name>");
				transStrBuffer.append("<ref_ser><![CDATA[" + (refSer.trim()) + "]]></ref_ser>");
				transStrBuffer.append("<ref_id><![CDATA[" + (refId.trim()) + "]]></ref_id>");
				transStrBuffer.append("<line_no><![CDATA[" + (Integer.parseInt(lineNo.trim()))+ "]]></line_no>");
				transStrBuffer.append("<objContext><![CDATA[ 1 ]]></objContext>");
				transStrBuffer.append("<pageContext><![CDATA[2]]></pageContext>");
				transStrBuffer.append("<editFlag><![CDATA[E]]></editFlag>");
				transStrBuffer.append("<focusedColumn><![CDATA[]]></focusedColumn>");
				transStrBuffer.append("<elementName><![CDATA[]]></elementName>");
				transStrBuffer.append("<keyValue><![CDATA[1]]></keyValue>");
				transStrBuffer.append("<taxKeyValue><![CDATA[1]]></taxKeyValue>");
				transStrBuffer.append("<saveLevel><![CDATA[1]]></saveLevel>");
				transStrBuffer.append("<forcedSave><![CDATA[false]]></forcedSave>");
				transStrBuffer.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
				transStrBuffer.append("</header>"+changeStr+"</Root>");

				StringBuffer transBuffer = new StringBuffer();

				// transBuffer wraps the same flagged details in DocumentRoot/group0/Header0 for
				// storage, apart from the header form sent to sign.
				transBuffer.append("<DocumentRoot>\n");
				transBuffer.append("<description>Datawindow Root</description>\n");
				transBuffer.append("<group0>\n");
				transBuffer.append("<description>Group0 description</description>\n");
				transBuffer.append("<Header0>\n");
				transBuffer.append("<description>Header0 members</description>\n");
				transBuffer.append(changeStr);
				transBuffer.append("</Header0>\n");
				transBuffer.append("</group0>\n");
				transBuffer.append("</DocumentRoot>\n");

				BaseLogger.log("3",userInfo,null,"TRANS_DOM SAVE : [\n"+transBuffer.toString()+"]");

				boolean updFlag = false;

				// updateXMLBlob receives this locking query, transBuffer and bind lists matched by
				// position, with ref_ser and ref_id bound as String and line_no as Int. Its
				// boolean result decides the SAVE reply.
				String query = "SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? "
						+"AND LINE_NO=? FOR UPDATE";

				ArrayList bindVarValues = new ArrayList();
				bindVarValues.add(refSer.trim());
				bindVarValues.add(refId.trim());
				bindVarValues.add(lineNo.trim()+"");

				ArrayList bindVarTypes = new ArrayList();
				bindVarTypes.add("String");
				bindVarTypes.add("String");
				bindVarTypes.add("Int");

				// This call also creates signManager on first use, which the signing loop below
				// depends on.
				updFlag = getSignManager().updateXMLBlob(query,transBuffer.toString(),bindVarValues,bindVarTypes,userInfo != null ? userInfo.getTransDB() : null);

				if(action.equalsIgnoreCase("SIGN") || action.equalsIgnoreCase("REJECT") || action.equalsIgnoreCase("REVERT"))
				{
					// Values are read back by index from the Detail XML built above, so they
					// arrive already CDATA-unescaped.
					ArrayList signDetailList = getSignDetailList(xmlStringBuff.toString());

					String signObjName = (String)signDetailList.get(0);
					String signRefSer = (String)signDetailList.get(1);
					String signStatus = (String)signDetailList.get(6);
					String signUserId = (String)signDetailList.get(4);
					String signSiteCode = (String)signDetailList.get(7);
					String signRemarks = (String)signDetailList.get(5);

					// ref_id is split at commas and paired by position with line_no tokens. Each
					// pair is signed separately and its result stored under refSer-refID, where a
					// repeated ref id overwrites the earlier result.
					StringTokenizer refIdST = new StringTokenizer((String)signDetailList.get(2),",");
					StringTokenizer lineNoST = new StringTokenizer(((String)signDetailList.get(3)).trim(),",");
					int signLineNo;
					String refID;
					TreeMap signStatusMap = new TreeMap();
					while(refIdST.hasMoreTokens())
					{
						refID = refIdST.nextToken();
						signLineNo =Integer.parseInt(lineNoST.nextToken().trim());
						BaseLogger.log("3",userInfo,null,"ITMXformSignServlet:refID For signing["+refID+"]");
						BaseLogger.log("3",userInfo,null,"ITMXformSignServlet:Line Number for signing["+signLineNo+"]");
						responseStr = signManager.sign(signLineNo,refID,signRefSer,signObjName,signStatus,signUserId,signSiteCode,signRemarks,transStrBuffer.toString(),userInfo != null ? userInfo.toString() : userInfoStr);
						signStatusMap.put(refSer+"-"+refID,responseStr);
					}
					// The per-ref results are merged into one Root of Detail elements in ascending
					// key order.
					responseStr = multipleSignStatus(signStatusMap);
					signStatusMap = null;
				}
				else
					if(action.equalsIgnoreCase("SAVE") && updFlag)
					{
						responseStr = "<Root><Detail>Success</Detail></Root>";
					}

				int startIndex = 0;
				int endIndex = 0;
				// Only the first Detail's content reaches the client. For <Root><Detail
				// id="S-1">OK</Detail></Root>, startIndex points just past the '>' after <Detail
				// and endIndex at the first </Detail>, giving "OK". A reply without <Detail leaves
				// both at 0 and an empty message.
				if(responseStr != null && responseStr.length() > 0 && !responseStr.equalsIgnoreCase("null"))
				{
					if(responseStr.indexOf("<Detail") != -1)
					{
						// multipleSignStatus writes <Detail id="...">, the save <Detail>
						startIndex = responseStr.indexOf(">", responseStr.indexOf("<Detail")) + 1;
						endIndex = responseStr.indexOf("</Detail>");
					}
					responseStr = "<Root><message><![CDATA[ "+responseStr.substring(startIndex,endIndex)+" ]]></message>"+
					"</Root>";
				}
				else
				{
					// Reached when SAVE's update reported false or signing returned nothing
					// usable.
					responseStr = "<Root><message><![CDATA[ "+Messages.getString("ITMXformSignServlet_failed")+" ]]></message></Root>";
				}
			}



			// The whole reply is written in one call, with the buffer sized to its byte length,
			// and the stream is closed afterwards.
			byte [] b1 = new byte[1];

			b1 = responseStr.getBytes();
			response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
			response.setBufferSize(b1.length);
			out = response.getOutputStream();
			out.write(b1);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			// Any failure, such as a missing element or a bad line number, is logged here and no
			// reply body is written.
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception: ITMXformSignServlet : "+e);
		}
	}

	/**
	 * Builds a JNDI context from AppConnectParm's properties. An ITMException passes through, and
	 * any other failure is wrapped in one.
	 */
	protected InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :[ITMXformSignServlet] :getInitialContext :==>");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :[ITMXformSignServlet] :getInitialContext :==>");
			throw new ITMException(e); 
		}
		return ctx;
	}


	/**
	 * Creates the context and sign manager once and reuses them on later calls. Both live in
	 * fields of the servlet instance, so the requests it serves share them.
	 */
	private SignManagerRemote getSignManager()throws ITMException
	{
		try
		{
			if(signManager == null)
			{
				if(ctx == null)
				{
					this.ctx = getInitialContext();
				}
				signManager = new SignManagerEJB();
			}
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMEditSignServlet :getDBAccessRemote :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return signManager;
	}

	/**
	 * Returns the first-child text of each child of the first Detail element, in document order,
	 * skipping any child named attribute and using "" for an empty child. For doPost's eight-field
	 * Detail this yields eight strings at indexes 0 to 7.
	 */
	private ArrayList getSignDetailList(String signXMLString)throws ITMException
	{
		ArrayList signDetailList = null;
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();

			String signXML = genericUtility.getNormalizeString(signXMLString);

			Document signDataDom = genericUtility.parseString(signXML);

			signDetailList = new ArrayList();

			NodeList detailNodeList = signDataDom.getElementsByTagName("Detail");
			Node detailNode = detailNodeList.item(0);

			NodeList detailChildList = detailNode.getChildNodes();

			for(int dCtr=0;dCtr<detailChildList.getLength();dCtr++)
			{
				Node currChild = detailChildList.item(dCtr);
				if(!currChild.getNodeName().equalsIgnoreCase("attribute"))
				{
					if(currChild.getFirstChild() != null)
					{
						signDetailList.add(currChild.getFirstChild().getNodeValue());
					}
					else
					{
						signDetailList.add("");
					}
				}
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ITMXformSignServlet :getSignDetailList :==>\n");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMXformSignServlet :getSignDetailList :==>\n");
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2",null, null, "signDetailList :"+signDetailList);
		return signDetailList;
	}

	private String escapeCData(String value)
	{
		// Splits each ]]> so it cannot close the CDATA section early: "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which parses back to "a]]>b". A null value becomes the text "null".
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Builds a Root with one <Detail id="key"> per map entry, in the TreeMap's ascending key
	 * order. Each holds that ref's sign response as raw text.
	 */
	private String multipleSignStatus(TreeMap signStatusMap)throws ITMException
	{
		String signStatus = null;
		StringBuffer responseString = new StringBuffer();
		try
		{
			BaseLogger.log("3",null,null,"multipleSignStatus:signStatusMap["+signStatusMap+"]");

			responseString.append("<Root>");
			Iterator iterator = signStatusMap.keySet().iterator();
			String refSerRefID = null;
			while(iterator.hasNext())
			{
				refSerRefID = (String)iterator.next();
				responseString.append("<Detail id=\""+refSerRefID+"\">");
				responseString.append(signStatusMap.get(refSerRefID));
				responseString.append("</Detail>");
			}
			responseString.append("</Root>");
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"ITMXformSignServlet:multipleSignStatus: Error while Creating multipleSignStatus String:==>"+e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"ITMXformSignServlet:multipleSignStatus:multipleSignStatus String["+responseString.toString()+"]");

		signStatus = responseString.toString();
		return signStatus;
	}
}
