package ibase.webitm.utility;

import ibase.ejb.UserEventLogEJB;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calculates the taxes of a transaction detail line and writes them into its
 * tax nodes and the data node.
 */
public class TaxCalculation {

	public String taxCalc(String refSer, String tranId, String taxDate, String rateFldStr, String qtyFldStr,
			String transRateCol, String transQtyCol, String currCodeTranStr, String loginSite, String formNo,
			String transDB, String editorId, String actionMode, String exchRateTranStr) throws ITMException {
		String retString = null;
		BaseLogger.log("2", null, null, "Inside taxCalc .............");

		StringBuffer taxDetails = new StringBuffer();

		double amountFromFormula = 0.0;
		double excRateTax, excRateTran;
		double taxTranCurrency, taxCurrency;
		double applyAmt = 0, slabAmt = 0, applyPerc = 0, taxPerc = 0, minAmt = 0;
		double taxAmt = 0, rndTo = 0, rate = 0;
		int line = 0;
		String sLineStr = null;
		String isNullStr = null;
		String tempTrCodeStr = null;
		String currCodeStr = null;
		String tmpTrCodeStr = null;
		String trCodeStr = null;
		String tempTrIdStr = null;
		String tempTrLineStr = null;
		String taxCodeStr = null;
		String tempForTranDom = null;
		String tmpTrIdValueStr = null;
		String tmpTrLineValueStr = null;
		long timeFrom = 0;
		long timeTo = 0;
		boolean isQtyFieldExists;
		int count = 0;
		int cntTaxCodes = 0;

		excRateTax = 0.0;
		excRateTran = 0.0;
		taxTranCurrency = 0.0;
		taxCurrency = 0.0;

		String taxCalcDate = null;

		String ancEnvSetting = null;
		String ancIdKeySetting = null;
		String ancIdLineSetting = null;
		String prevLineSetting = null;

		E12GenericUtility genericUtility = new E12GenericUtility();
		this.transRateCol = transRateCol;
		this.transQtyCol = transQtyCol;

		boolean funcLocalConn = false;
		java.util.Date startTime = new java.util.Date();
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();

		try {

			// A connection opened here belongs to this call and is closed in finally. A connection
			// set on the instance beforehand is left open.
			if (conn == null) {

				conn = getDBConnection(transDB);
				funcLocalConn = true;
			}

			setRateNQtyCol(formNo);

			this.instVarMap = new HashMap();
			this.taxCodeForTaxAmtList = new ArrayList();
			// chgStat starts at "N". Only the value "F", which the ancestor and previous-line
			// lookups can set, makes the frozen percentage replace the slab rate below.
			this.instVarMap.put("chgStat", "N");

			tempForTranDom = getNodeValue("tax_env");
			if (tempForTranDom != null && tempForTranDom.length() != 0) {
				taxEnvStr = tempForTranDom;
			} else {
				// No tax environment: clear the taxes of the line
				removeTaxNodeInDetail();
				setDataNodeValue("tax_amt", "0");
				retString = "<Root><Detail" + selDataObjCtx + " domID='" + selDataDomId + "' >" + taxChangeStrBuff.toString()
						+ "</Detail" + selDataObjCtx + "></Root>";
				return retString;
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("tax_class");
			if (tempForTranDom != null) {
				taxClassStr = tempForTranDom;
			} else {
				// Blank padding stands in for a missing class or chapter. The widths are 5 and 10
				// characters.
				taxClassStr = "     ";
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("tax_chap");
			if (tempForTranDom != null) {
				taxChapStr = tempForTranDom;
			} else {
				taxChapStr = "          ";
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("line_no");
			if (tempForTranDom != null) {
				dataLineStr = tempForTranDom;
				// Line numbers are right-aligned into three characters and truncated on the left.
				// For example, 7 becomes "  7" and 1234 becomes "234".
				dataLineStr = "   " + dataLineStr;
				if (dataLineStr.length() > 3) {
					dataLineStr = dataLineStr.substring(dataLineStr.length() - 3, dataLineStr.length());
				}
			}

			if (refSer != null) {
				refSerStr = refSer;
			}

			BaseLogger.log("2", null, null,
					new StringBuilder("TaxCalculation.taxCalc() taxDate:[" ).append(taxDate).append("]" ).toString());
			if (taxDate != null) {
				taxDateStr = taxDate;
				taxCalcDate = taxDate;
			}

			if (taxCalcDate == null) {
				// If no tax date is passed, the transaction date column of the data node is used
				// when it is configured. Otherwise the date stays null.
				if (tranDateColumnName != null) {
					taxCalcDate = getNodeValue(tranDateColumnName);
					BaseLogger.log("2", null, null,
							new StringBuilder("TaxCalculation.taxCalc() taxCalcDate:[" ).append(taxCalcDate)
									.append("]" ).toString());
					taxDateStr = taxCalcDate;
				}
			}

			tempForTranDom = null;
			tempForTranDom = getNodeValue("rate__clg");
			if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
				Double clgRateDbl = new Double(tempForTranDom);
				this.clgRate = clgRateDbl;
			}

			getTaxCodes(taxEnvStr, refSerStr);

			int taxCodeCnt = 0;
			taxArrLst.size();
			// The existing tax nodes are removed before recalculation, so each call rebuilds the
			// full set.
			removeTaxNodeInDetail();

			prevLineSetting = getEnvDescription("999999", "TA_PREVLINE_" + refSerStr);

			while (cntTaxCodes < this.noOfTaxCodes) {
				BaseLogger.log("3", null, null, "Calculating taxCode counter :[" + cntTaxCodes + "]");
				rate = 0.0;
				applyAmt = 0;
				slabAmt = 0;
				taxAmt = 0;
				taxTranCurrency = 0.0;
				taxCurrency = 0.0;

				tempTrCodeStr = null;
				tmpTrCodeStr = "";
				trCodeStr = null;
				tempTrIdStr = null;
				tempTrLineStr = null;
				taxCodeStr = null;
				taxCodeSeqArrList = new ArrayList();

				// taxCodeList holds six entries per tax code: the code at the offset, its tax
				// table at +1, the use-marking flag at +3 and the account and cost-centre codes at
				// +4 and +5. taxCodeCnt therefore moves in steps of 6 while cntTaxCodes moves in
				// steps of 1.
				this.instVarMap.put("taxTable", (String) this.taxCodeList.get(taxCodeCnt + 1));
				this.instVarMap.put("taxCode", (String) this.taxCodeList.get(taxCodeCnt));
				count = count + 1;
				// count is raised just above and never passes noOfTaxCodes while the loop runs, so
				// the clone is always taken.
				if (this.noOfTaxCodes >= count) {
					// workingTaxNode is the tax node that setTaxNodeValue fills for this tax code.
					// A deep clone is added to the end of taxArrLst before it is filled, so an
					// untouched template stays in the list after the original is changed.
					this.workingTaxNode = (Node) taxArrLst.get(cntTaxCodes);
					cloneTaxNode = workingTaxNode.cloneNode(true);
					taxArrLst.add(cloneTaxNode);
				}

				line++;
				sLineStr = "   " + line;

				if (sLineStr.length() > 3) {
					sLineStr = sLineStr.substring(sLineStr.length() - 3, sLineStr.length());
				}
				BaseLogger.log("3", null, null, "(1). Calculated line no :[" + sLineStr + "]");
				taxCodeStr = (String) this.instVarMap.get("taxCode");

				BaseLogger.log("3", null, null, "*************Start of Iteration for current Tax Code :["
						+ taxCodeStr.trim() + "]***********");

				setTaxCodeStatus(taxCodeStr);

				currCodeStr = (String) this.instVarMap.get("currCode");
				if (currCodeTranStr != null) {
					this.currCodeTranStr = currCodeTranStr;
				}
				if (loginSite != null) {
					loginSiteStr = loginSite;
				}
				setTaxNodeValue("tax_form", (String) this.currTaxCodeFormMap.get((String) this.taxCodeList
						.get(taxCodeCnt)));

				if (currCodeStr == null) {
					setTaxNodeValue("curr_code__tax", this.currCodeTranStr);
					currCodeStr = this.currCodeTranStr;
				}

				if (currCodeStr != this.currCodeTranStr) {
					BaseLogger.log("3", null, null, "In taxCalc exchRateTranStr[" + exchRateTranStr + "]");
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					// Both directions of the exchange rate are fetched. A missing rate (zero)
					// returns an error string right away, before this tax code writes any tax
					// nodes, and the connection is still closed in finally.
					excRateTax = getExchangeRate(this.currCodeTranStr, currCodeStr, loginSiteStr, taxCalcDate, " ");
					if (excRateTax == 0) {
						String errorStringRate = e12GenericUtility.getErrorString("exch_rate", "VTEXCHRTBL", userInfo
								.getLoginCode());
						return errorStringRate;
					}
					excRateTran = getExchangeRate(currCodeStr, this.currCodeTranStr, loginSiteStr, taxCalcDate, " ");
					if (excRateTran == 0) {
						String errorStringRate = e12GenericUtility.getErrorString("exch_rate_tran", "VTEXCHRTBL",
								userInfo.getLoginCode());
						return errorStringRate;
					}
					BaseLogger.log("3", null, null, "excRateTax[" + excRateTax + "]excRateTran[" + excRateTran
							+ "]");
				} else {
					// When the tax currency is the transaction currency, both rates are 1 and no
					// conversion takes place.
					excRateTax = 1;
					excRateTran = 1;
				}

				setTaxNodeValue("tran_code", refSerStr.trim());

				// A trailing colon on the transaction id is removed, and so is every other colon
				// in the id. When no id is passed, the value from an earlier call is kept.
				if (tranId != null && tranId != "null") {
					if (tranId.endsWith(":")) {
						tranId = tranId.replace(":", "");
					}
					tranIdStr = tranId.trim();
				}

				setTaxNodeValue("tran_id", tranIdStr);
				setTaxNodeValue("line_no", dataLineStr);
				setTaxNodeValue("line_no__tax", sLineStr);

				if (taxCodeStr != null) {
					setTaxNodeValue("tax_code", taxCodeStr.trim());
				}

				setTaxNodeValue("tax_class", taxClassStr);
				setTaxNodeValue("tax_chap", taxChapStr);
				setTaxNodeValue("tax_env", taxEnvStr);
				String useMarking = (String) this.taxCodeList.get(taxCodeCnt + 3);
				BaseLogger.log("3", null, null, "(2). Checking for Use Marking :[" + useMarking + "]");
				if ("Y".equals(useMarking)) {
					String lotSlValue = getNodeValue("lot_sl");
					if (lotSlValue != null) {
						this.lotSl = lotSlValue;
					}
					if (this.lotSl != null && this.lotSl.length() != 0) {
						this.instVarMap.put("taxTable", this.lotSl);
					}
				}

				BaseLogger.log("3", null, null, "(3). Tax table based on Use Marking [" + useMarking + "] :["+ this.instVarMap.get("taxTable") + "]");

				String taxBase = getTaxBase(taxCodeStr, taxClassStr, taxChapStr, taxDateStr);

				BaseLogger.log("3", null, null, "(4). Tax Base [" + taxBase + "]");
				if (taxBase == null) {
					// A missing tax base ends the whole loop and not just this code. Tax nodes
					// already appended for earlier codes stay in place, and the data node total is
					// still written after the loop.
					taxCodeCnt = taxCodeCnt + 6;
					break;
				}

				tempForTranDom = null;
				tempForTranDom = getNodeValue("rate");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					Double rateDbl = new Double(tempForTranDom);
					this.rateFld = rateDbl;
				}

				tempForTranDom = null;
				tempForTranDom = getNodeValue("quantity");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					Double qtyDbl = new Double(tempForTranDom);
					this.qty = qtyDbl;
				}
				tempForTranDom = null;
				tempForTranDom = getNodeValue("no_art");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					this.noOfArticle = Double.parseDouble(tempForTranDom);
				}
				tempForTranDom = null;
				tempForTranDom = getNodeValue("discount");
				if (tempForTranDom != null && tempForTranDom.trim().length() > 0) {
					this.disc = Double.parseDouble(tempForTranDom);
				}

				BaseLogger.log("3", null, null, "(5). Getting tax perc.....");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				String tempTaxPerct = "";
				if (taxCodeStr != null && taxCodeStr.length() > 0) {
					tempTaxPerct = getTaxPerc(taxCodeStr);
				}
				BaseLogger.log("3", null, null, "(6). tax perc from current line :[" + tempTaxPerct + "]");

				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
				BaseLogger.log("3", null, null, "(7). Calculating apply amt..");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				applyAmt = getApplyAmt(this.rateFld, this.qty, this.noOfArticle, this.clgRate, this.disc, qtyFldStr,
						rateFldStr, tempTaxPerct);

				BaseLogger.log("3", null, null, "(8). applyAmt :[" + applyAmt + "]");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				BaseLogger.log("3", null, null, "(9). Calculating SlabBaseAmt...");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				slabAmt = getSlabBaseAmt(this.disc, qtyFldStr, rateFldStr);

				BaseLogger.log("3", null, null, "(10). slabAmt :[" + slabAmt + "]");
				BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");

				isNullStr = getTaxRate(slabAmt);
				if (isNullStr != null) {
					rate = ((Double) (this.instVarMap.get("rate"))).doubleValue();

					if (taxCodeStr != null && taxCodeStr.length() > 0) {
						String tempRate = getTaxPerc(taxCodeStr);
						if (tempRate != null && tempRate.trim().length() > 0) {
							// A percentage read from the current line for this tax code replaces
							// the rate from the rate table. The same override is repeated after
							// each later point where rate can change, so the line value always
							// wins.
							rate = (new Double(tempRate)).doubleValue();
						}
					}

					if (ancEnvSetting == null) {
						ancEnvSetting = getEnvDescription("999999", "TA_" + refSerStr);
					}
					BaseLogger.log("3", null, null, "(14). Parameter value for reading from ancestor :["
							+ ancEnvSetting + "]");
					BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
					trCodeStr = ancEnvSetting;
					// NULLFOUND means the TA_ setting is not configured. The setting is a comma
					// list of transaction codes, which is rebuilt as a quoted list for a SQL IN
					// clause. For example, "A,B" becomes "'A','B'".
					if (!trCodeStr.equals("NULLFOUND")) {
						String str[] = new String[2];
						while (true) {
							if (trCodeStr.length() > 0) {
								str = getToken(trCodeStr, ",");
								tempTrCodeStr = str[0];
								tmpTrCodeStr = tmpTrCodeStr + "'" + tempTrCodeStr + "',";
								trCodeStr = str[1];
							} else {
								// This strips the trailing comma: "'A','B'," becomes "'A','B'". If
								// the setting was empty, trCodeStr stays an empty string.
								if (tmpTrCodeStr.endsWith(",")) {
									trCodeStr = tmpTrCodeStr.substring(0, tmpTrCodeStr.length() - 1);
								}

								String edOptStr = (String) this.instVarMap.get("editOpt");
								// editOpt must be present and non-empty here, or charAt(0) throws.
								// The resulting exception clears the tax nodes and is rethrown.
								char edOptChar = edOptStr.charAt(0);
								if (edOptChar == 'R') {
									setTaxNodeValue("cc_editopt", "N");
								}
								break;
							}
						}
					}

					if (((String) this.instVarMap.get("chgStat")) != null
							&& ((String) this.instVarMap.get("chgStat")).equals("F")) {
						BaseLogger.log("3", null, null, "(15). Considering tax perc from current line for frozen");
						Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
						if (tempTaxPerc != null) {
							rate = (tempTaxPerc).doubleValue();

							if (taxCodeStr != null && taxCodeStr.length() > 0) {
								String tempRate = getTaxPerc(taxCodeStr);
								if (tempRate != null && tempRate.trim().length() > 0) {
									rate = (new Double(tempRate)).doubleValue();
								}
							}

						}
					} else {
						BaseLogger.log("3", null, null, "(16). Considering tax perc from ancestor");
						BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
						trCodeStr = ancEnvSetting;
						tmpTrCodeStr = "";
						if (!trCodeStr.equals("NULLFOUND")) {
							String str[] = new String[2];
							int cn = 0;
							while (true) {
								cn = cn + 1;
								if (trCodeStr.length() > 0) {
									str = getToken(trCodeStr, ",");
									tempTrCodeStr = str[0];
									tmpTrCodeStr = tmpTrCodeStr + "'" + tempTrCodeStr + "',";
									trCodeStr = str[1];
								} else {
									if (tmpTrCodeStr.endsWith(",")) {
										trCodeStr = tmpTrCodeStr.substring(0, tmpTrCodeStr.length() - 1);
									}

									if (ancIdKeySetting == null) {
										ancIdKeySetting = getEnvDescription("999999", "TA_IDKEY_" + refSerStr);

									}
									tempTrIdStr = ancIdKeySetting;

									if (ancIdLineSetting == null) {
										ancIdLineSetting = getEnvDescription("999999", "TA_IDLINE_" + refSerStr);
									}
									tempTrLineStr = ancIdLineSetting;
									BaseLogger.log(
											"3",
											null,
											null,
											"(17). Settings for reading from ancestor TA_" + refSerStr + " :["
													+ ancEnvSetting + "] TA_IDKEY_" + refSerStr + " :["
													+ ancIdKeySetting + "] TA_IDLINE_" + refSerStr + " :["
													+ ancIdLineSetting + "]");
									BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc")
											+ "]");
									// The ancestor key and line values are read only when the data
									// node holds those columns. Otherwise they keep the values
									// from an earlier tax code, or stay null on the first pass.
									if (isNodeFound(tempTrIdStr)) {
										tmpTrIdValueStr = getNodeValue((tempTrIdStr.toLowerCase()));
									}
									if (isNodeFound(tempTrLineStr)) {
										tmpTrLineValueStr = getNodeValue((tempTrLineStr.toLowerCase()));
									}
									BaseLogger.log("3", null, null,
											"(18). Setting tax perc from Ancestor for key id :[" + tmpTrIdValueStr
													+ "] line no :[" + tmpTrLineValueStr + "]");
									BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc")
											+ "]");
									setTaxFromAncestor(trCodeStr, tmpTrIdValueStr, tmpTrLineValueStr, taxCodeStr);
									String chgStatStr = (String) this.instVarMap.get("chgStat");
									if (chgStatStr != null) {
										char chgStatChar = chgStatStr.charAt(0);
										// Only a frozen status ("F") set by setTaxFromAncestor
										// takes the ancestor percentage. When a tax form is found
										// for this line, the line's own percentage is also written
										// back as taxPerc.
										if (chgStatChar == 'F') {
											Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
											if (tempTaxPerc != null) {
												rate = (tempTaxPerc).doubleValue();
												if (taxCodeStr != null && taxCodeStr.length() > 0) {
													String tempRate = getTaxPerc(taxCodeStr);
													if (tempRate != null && tempRate.trim().length() > 0) {
														rate = (new Double(tempRate)).doubleValue();
													}

												}
											}
											BaseLogger.log("3", null, null, "BEFORE 13.5taxPerc :["
													+ this.instVarMap.get("taxPerc") + "]");
											String taxFormStr = getTaxForm(refSerStr, tranIdStr, dataLineStr,
													sLineStr, taxCodeStr);
											BaseLogger.log("3", null, null, "(13.5). taxPerc :["
													+ this.instVarMap.get("taxPerc") + "] trCodeStr :[" + trCodeStr
													+ "] taxFormStr :[" + taxFormStr + "]");
											if (taxFormStr != null && taxFormStr.length() > 0) {
												BaseLogger.log("3", null, null, "Setting inside TaxForm");
												String tempRate = getTaxPerc(taxCodeStr);
												if (tempRate != null && tempRate.trim().length() > 0) {
													this.instVarMap.put("taxPerc", new Double(tempRate));
												}
											}
										}
									}
									break;
								}
							}
						}
					}

					BaseLogger.log("3", null, null, "(11). Getting tax method type....");
					BaseLogger.log("3", null, null, "taxPerc :[" + this.instVarMap.get("taxPerc") + "]");
					String taxMethodType = getTaxMethodType();
					BaseLogger.log("3", null, null, "(12). Calculating tax amount based on  taxMethodType :["
							+ taxMethodType + "]");

					// A slab method is used only when no percentage was fixed. Each entry of
					// taxAmtFromMethodType overwrites taxAmt and rate, so the last non-empty entry
					// wins. The type switch that follows recomputes taxAmt from the final rate
					// anyway.
					if (this.instVarMap.get("taxPerc") == null && taxMethodType != null && taxMethodType.charAt(0) == 'S') {
						taxAmtFromMethodType();

						String taxAmtStr = null;

						for (int j = 0; j < this.taxAmtFromMethodType.size(); j++) {

							if ((String) this.taxAmtFromMethodType.get(j) != null) {
								taxAmtStr = (String) this.taxAmtFromMethodType.get(j);
								if (taxAmtStr != null && taxAmtStr.trim().length() > 0) {
									taxAmt = Double.parseDouble(taxAmtStr.trim());
									rate = taxAmt;
									String type = (String) this.instVarMap.get("type");
									char typeChar = type.trim().charAt(0);
									if (typeChar == 'P') {
										taxAmt = (applyAmt * rate) / 100;
									} else if (typeChar == 'F') {
										taxAmt = rate;
									} else if (typeChar == 'S') {
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 taxamt : ["
												+ taxAmt + "]");
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 rate : ["
												+ rate + "]");
										BaseLogger.log("3", userInfo, null,
												"TaxCalculation.taxCalc() 994 this.transQtyCol : ["
														+ this.transQtyCol + "]");
										taxAmt = rate;
										String qtyFldValueStr = null;
										double qtyVal = 0.0;
										isQtyFieldExists = isNodeFound(this.transQtyCol);
										if (!isQtyFieldExists) {
											qtyFldValueStr = getNodeValue("quantity");
										} else {
											qtyFldValueStr = getNodeValue(this.transQtyCol);
										}
										if (qtyFldValueStr != null && qtyFldValueStr.trim().length() > 0) {
											qtyVal = Double.parseDouble(qtyFldValueStr.trim());
										}
										BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 994 quantity : ["
												+ qtyVal + "]");

										// For type S, rate is a fixed amount per line. A negative
										// quantity, as on a return, flips its sign. For example,
										// rate 50 with quantity -2 gives -50.
										if (qtyVal < 0)
											taxAmt = -1 * taxAmt;
										BaseLogger.log("3", userInfo, null,
												"TaxCalculation.taxCalc() 994 taxamt for type S : [" + taxAmt + "]");

									} else {// else of (!!!typeChar == P &&
											// !!!typeChar == F)
										taxAmt = applyAmt * rate;
									}// end of (!!!typeChar == P &&
										// !!!typeChar == F)
									setTaxNodeValue("apply_perc", rate + "");
								}
							}
						}// end of for loop
					}
					BaseLogger.log("3", null, null, "(13). Calculated tax amount based on  taxMethodType");
					BaseLogger.log("3", null, null,
							"(19). taxPerc :[" + this.instVarMap.get("taxPerc") + "] trCodeStr :[" + trCodeStr + "]");
					// The previous-line percentage is tried only when neither the ancestor nor the
					// frozen path fixed taxPerc, and the TA_ ancestor setting is not configured.
					if (((Double) this.instVarMap.get("taxPerc")) == null && trCodeStr.equals("NULLFOUND")) {
						BaseLogger
								.log("3", null, null, "(20). Setting tax perc from Previous line for parameter setting TA_PREVLINE_"
										+ refSerStr + " :[" + prevLineSetting + "]");
						if (prevLineSetting != null && !prevLineSetting.equals("NULLFOUND")) {

							setTaxPercFromPreviousLine(taxCodeStr);

							String chgStatStr = (String) this.instVarMap.get("chgStat");
							if (chgStatStr != null) {
								char chgStatChar = chgStatStr.charAt(0);
								if (chgStatChar == 'F') {
									Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");
									if (tempTaxPerc != null) {
										rate = (tempTaxPerc).doubleValue();
										if (taxCodeStr != null && taxCodeStr.length() > 0) {
											String tempRate = getTaxPerc(taxCodeStr);
											if (tempRate != null && tempRate.trim().length() > 0) {
												rate = (new Double(tempRate)).doubleValue();
											}
										}
									}
								}
							}
						}

					}
					String tmpTaxForm = (String) this.instVarMap.get("taxForm");
					// line_no must be numeric after trimming or parseInt throws. The excise tax
					// form is looked up on the previous detail line only for lines after the
					// first.
					int dLine = Integer.parseInt(dataLineStr.trim());

					if ((tmpTaxForm == null || tmpTaxForm.length() == 0) && dLine > 1) {
						String acctCode = null;
						String prevLineNoStr = null;
						// The previous line number is right-aligned into three characters, the
						// same as dataLineStr. For example, line 12 gives " 11".
						prevLineNoStr = "   " + (dLine - 1);

						if (prevLineNoStr.length() > 3) {
							prevLineNoStr = prevLineNoStr.substring(prevLineNoStr.length() - 3, prevLineNoStr
									.length());
						}

						setTaxFormFromExcise(refSerStr, tranIdStr, prevLineNoStr, taxCodeStr);
					}

					// The tax base can name other tax codes whose amounts add to the taxable
					// amount. taxCodeSeqArrList is rebuilt for each tax code at the top of the
					// loop and must hold at least taxCnt entries.
					int taxCnt = countTaxCodesFromTaxBase((String) this.instVarMap.get("taxBase"));
					for (int j = 0; j < taxCnt; j++) {

						String taxCodeString = (String) this.taxCodeSeqArrList.get(j);
						applyAmt = applyAmt + calcAppAmtForDiffTCodes(cntTaxCodes, taxCodeString);

					}

					String lineNoStr = "1";

					String funcArgApplyFormulaStr = (String) this.instVarMap.get("applyFormula");
					String funcArgApplyOpertorStr = (String) this.instVarMap.get("applyOperator");
					String funcArgExprStr = (String) this.instVarMap.get("exprStr");
					String funcArgExprStrInput = (String) this.instVarMap.get("exprStrInput");
					// An expression on the tax base replaces the summed apply amount with the
					// value from applyAmtFromExpr. The apply formula variable read above is not
					// passed on.
					if (funcArgExprStr != null && funcArgExprStr.length() > 0) {
						applyAmt = applyAmtFromExpr(funcArgExprStr, funcArgExprStrInput, funcArgApplyOpertorStr,
								applyAmt);
						BaseLogger.log("3", null, null, "After applyAmtFromExpr applyAmt [" + applyAmt + "]");
					}
					BaseLogger.log("3", null, null, "???????????????????????????????????");
					setTaxNodeValue("taxable_amt", new Double(applyAmt).toString());
					taxDetails = new StringBuffer();

					taxDetails.append("<tax_base_cal_details>");
					taxDetails.append("<objName>").append(objName).append("</objName>");
					taxDetails.append("<refSer>").append(refSer + "").append("</refSer>");
					taxDetails.append("<refId>").append(tranIdStr + "").append("</refId>");
					taxDetails.append("<formNo>").append(formNo).append("</formNo>");
					taxDetails.append("<line_no>").append(selDataDomId).append("</line_no>");
					taxDetails.append("<line_no__tax>").append(sLineStr).append("</line_no__tax>");
					taxDetails.append("<tax_class>").append(taxClassStr).append("</tax_class>");
					taxDetails.append("<tax_chap>").append(taxChapStr).append("</tax_chap>");
					taxDetails.append("<tax_env>").append(taxEnvStr).append("</tax_env>");
					taxDetails.append("<tax_base>").append(taxBase).append("</tax_base>");
					taxDetails.append("<taxPerc>").append(taxPerc).append("</taxPerc>");
					taxDetails.append("<rate>").append(this.rateFld).append("</rate>");
					taxDetails.append("<quantity>").append(this.qty).append("</quantity>");
					taxDetails.append("<discount>").append(this.disc).append("</discount>");
					taxDetails.append("<tempTaxPerc>").append(tempTaxPerct).append("</tempTaxPerc>");
					taxDetails.append("<quantityFldName>").append(qtyFldStr).append("</quantityFldName>");
					taxDetails.append("<rateFldName>").append(rateFldStr).append("</rateFldName>");
					taxDetails.append("<taxable_amt>").append(applyAmt).append("</taxable_amt>");
					taxDetails.append("</tax_base_cal_details>");

					BaseLogger.log("3", null, null, "tax detail string :[" + taxDetails.toString() + "]");

					// The event log records the inputs of the taxable amount for each tax code,
					// under the name "Tax Base Calculation".
					userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId,
							actionMode, "Tax Base Calculation", startTime, new java.util.Date(), taxDetails
									.toString(), tranIdStr, "Success", "SA", "");
					if (currCodeStr == null) {
						currCodeStr = this.currCodeTranStr;
					}

					String rateType = (String) this.instVarMap.get("type");
					char rateTypeChar = rateType.charAt(0);
					// The rate type sets the formula. P is a percentage of applyAmt, for example
					// 1000 at 18 gives 180. F is a fixed amount. S is a fixed amount signed by the
					// quantity. Any other type multiplies applyAmt by rate.
					if (rateTypeChar == 'P') {
						taxAmt = (applyAmt * rate) / 100;
					} else if (rateTypeChar == 'F') {
						taxAmt = rate;
					} else if (rateTypeChar == 'S') {
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 taxamt : [" + taxAmt + "]");
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 rate : [" + rate + "]");
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 this.transQtyCol : ["
								+ this.transQtyCol + "]");
						taxAmt = rate;
						String qtyFldValueStr = null;
						double qtyVal = 0;
						isQtyFieldExists = isNodeFound(this.transQtyCol);
						if (!isQtyFieldExists) {
							qtyFldValueStr = getNodeValue("quantity");
						} else {
							qtyFldValueStr = getNodeValue(this.transQtyCol);
						}
						if (qtyFldValueStr != null && qtyFldValueStr.trim().length() > 0) {
							qtyVal = Double.parseDouble(qtyFldValueStr.trim());
						}
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 quantity : [" + qtyVal
								+ "]");
						if (qtyVal < 0)
							taxAmt = -1 * taxAmt;
						BaseLogger.log("3", userInfo, null, "TaxCalculation.taxCalc() 1288 taxamt for type S : ["
								+ taxAmt + "]");
					} else {
						taxAmt = applyAmt * rate;
					}

					if (currCodeStr == null) {
						currCodeStr = this.currCodeTranStr;
					}
					taxCurrency = taxAmt;
					BaseLogger.log("3", null, null, "taxCurrency 1258:[" + taxCurrency + "]");
					if (currCodeStr != this.currCodeTranStr) {
						BaseLogger.log("3", null, null, "taxTranCurrency before :[" + taxTranCurrency + "]");
						// taxAmt is in the tax currency. It is converted to the transaction
						// currency with excRateTran, and applyAmt is converted the same way. For
						// example, 10 at a rate of 82.5 gives 825.
						taxTranCurrency = taxAmt * excRateTran;
						BaseLogger.log("3", null, null, "taxTranCurrency after :[" + taxTranCurrency + "]");
						BaseLogger.log("3", null, null, "taxAmt :[" + taxAmt + "]");
						BaseLogger.log("3", null, null, "applyAmt before:[" + applyAmt + "]");
						applyAmt = applyAmt * excRateTran;
						BaseLogger.log("3", null, null, "applyAmt after :[" + applyAmt + "]");
					}

					isNullStr = null;
					isNullStr = setRoundInfo(taxCodeStr);

					if (isNullStr == null) {

						// A missing rounding setup also ends the loop. This tax code's node is not
						// appended and its amount is not added to totalTax.
						taxCodeCnt = taxCodeCnt + 6;
						break;
					}

					String acctCode = (String) this.instVarMap.get("exciseAcctCode");
					String tmpAcctCode = null;
					String acctCodeFromTaxList = null;
					String acctCodeFromRoundTo = null;
					if (acctCode != null) {
						if (acctCode.length() > 0) {
							tmpAcctCode = acctCode;
							this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
						}
					} else {

						if (((String) this.instVarMap.get("taxBaseAcctCode")) == null) {

							// The account code is chosen in this order: the excise account, the
							// tax code list entry, then the rounding account. Once stored as
							// taxBaseAcctCode it is reused until instVarMap is cleared.
							acctCodeFromTaxList = (String) this.taxCodeList.get(taxCodeCnt + 4);
							if (acctCodeFromTaxList != null && acctCodeFromTaxList.length() != 0) {
								tmpAcctCode = acctCodeFromTaxList;
								this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
							} else {
								acctCodeFromRoundTo = (String) this.instVarMap.get("acctCodeRd");
								tmpAcctCode = acctCodeFromRoundTo;
								this.instVarMap.put("taxBaseAcctCode", tmpAcctCode);
							}

						} else {
							tmpAcctCode = (String) this.instVarMap.get("taxBaseAcctCode");
						}
					}
					String tempCctr = null;
					String cctrCode = (String) this.instVarMap.get("taxBaseCctrCode");
					String cctrCodeRd = (String) this.instVarMap.get("cctrCodeRd");
					String cctrCodeFromTaxCodeList = (String) this.taxCodeList.get(taxCodeCnt + 5);

					// The cost centre is filled only when the tax base did not supply one. In that
					// case tempCctr stays null and an empty cell is written for it.
					if (!(cctrCode != null)) {

						if (cctrCodeFromTaxCodeList != null && cctrCodeFromTaxCodeList.length() != 0) {
							tempCctr = cctrCodeFromTaxCodeList;
							this.instVarMap.put("taxBaseCctrCode", tempCctr);
						} else {
							tempCctr = cctrCodeRd;
							this.instVarMap.put("taxBaseCctrCode", tempCctr);
						}
					}

					setTaxNodeValue("acct_code", tmpAcctCode);
					setTaxNodeValue("cctr_code", tempCctr);

					String roundStr = (String) this.instVarMap.get("round");
					Double roundToDBL = (Double) this.instVarMap.get("roundTo");
					// setRoundInfo must have stored roundTo, because a null value throws here.
					// taxAmt, taxCurrency and taxTranCurrency are each rounded separately with the
					// same rule.
					double roundToDbl = roundToDBL.doubleValue();
					taxAmt = rndAmt(taxAmt, roundStr, roundToDbl, transDB);
					taxCurrency = rndAmt(taxCurrency, roundStr, roundToDbl, transDB);
					taxTranCurrency = rndAmt(taxTranCurrency, roundStr, roundToDbl, transDB);

					setTaxNodeValue("exch_rate", Double.toString(excRateTax));
					setTaxNodeValue("exch_rate_tran", Double.toString(excRateTran));
					setTaxNodeValue("round", roundStr);
					setTaxNodeValue("round_to", roundToDBL.toString());
					setTaxNodeValue("rate_type", (String) this.instVarMap.get("type"));
					String effect = (String) this.instVarMap.get("effect");
					// A "-" effect makes the tax reduce the amount: positive values are negated. A
					// rate that is already negative is left as it is.
					if (effect.trim().charAt(0) == '-' && rate > 0) {
						rate = rate * -1;
						taxAmt = taxAmt * -1;
						taxCurrency = taxCurrency * -1;
						taxTranCurrency = taxTranCurrency * -1;
					}
					String voucherTypeStr = null;
					char voucherTypeChar = ' ';
					if (voucherTypeStr != null) {
						voucherTypeChar = voucherTypeStr.charAt(0);
					}
					if (voucherTypeChar == 'A') {
						char vTypeChar = getVoucherTypeA(taxCodeStr);
						if (vTypeChar != 'T') {
							rate = 0.0;
							taxAmt = 0;
						}
					}
					Double tempTaxPerc = (Double) this.instVarMap.get("taxPerc");

					BaseLogger.log("3", null, null, "after step 37 tempTaxPerc :[" + tempTaxPerc + "]");
					if (tempTaxPerc == null) {

						BaseLogger.log("3", null, null, "setting on dom taxPerc=rate :[" + rate + "]");
						setTaxNodeValue("tax_perc", Double.toString(rate));

					} else {

						BaseLogger.log("3", null, null, "setting on dom taxPerc=tempTaxPerc :[" + tempTaxPerc + "]");
						double taxperc = (tempTaxPerc).doubleValue();
						setTaxNodeValue("tax_perc", Double.toString(taxperc));
					}
					// A percentage on the current line for this tax code is written last, so it
					// overrides both the rate and the frozen taxPerc in tax_perc.
					if (tempTaxPerct != null && tempTaxPerct.length() > 0) {
						setTaxNodeValue("tax_perc", tempTaxPerct);
					}

					String Effect = (String) this.instVarMap.get("effect");
					setTaxNodeValue("effect", Effect);

					// tax_amt always holds the amount in the transaction currency, with three
					// decimals. tax_amt__tcurr holds the amount in the tax currency.
					if (currCodeStr != this.currCodeTranStr) {
						setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxTranCurrency, 3));
						setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxAmt, 3));
					} else {
						setTaxNodeValue("tax_amt", genericUtility.formatDouble(taxAmt, 3));
						setTaxNodeValue("tax_amt__tcurr", genericUtility.formatDouble(taxCurrency, 3));
					}
					setTaxNodeValue("curr_code__tran", this.currCodeTranStr);
					setTaxNodeValue("curr_code__tax", currCodeStr);
					setTaxNodeValue("tax_descr", (String) this.instVarMap.get("descr"));
					setTaxNodeValue("pay_tax", (String) this.instVarMap.get("payTax"));
					Double maxRate = (Double) this.instVarMap.get("maxrate");
					Double minRate = (Double) this.instVarMap.get("minrate");
					BaseLogger.log("3", null, null, "Inside TaxCalculation maxRate 1431!!!! [" + maxRate
							+ "] minRate !!!!![" + minRate + "] this.instVarMap [" + this.instVarMap.toString() + "]");
					// maxrate and minrate must be in instVarMap here. Otherwise toString throws
					// and the tax nodes are cleared.
					setTaxNodeValue("max_rate", maxRate.toString());
					setTaxNodeValue("min_rate", minRate.toString());

					// Start of Reco Amt Calculation
					Double recoPercDbl = (Double) this.instVarMap.get("recoPerc");
					// recoPerc must be present. A recovery amount is written only when the
					// percentage is positive, and it is worked out on the transaction-currency
					// tax. For example, 180 at 50 gives 90.
					double recoPerc = recoPercDbl.doubleValue();
					double recoAmt = 0;
					if (recoPerc > 0) {
						if (currCodeStr != this.currCodeTranStr) {
							recoAmt = (taxTranCurrency * recoPerc) / 100;
						} else {
							recoAmt = (taxAmt * recoPerc) / 100;
						}
						recoAmt = rndAmt(recoAmt, roundStr, roundToDbl, transDB);
						setTaxNodeValue("reco_perc", recoPercDbl.toString());
						setTaxNodeValue("reco_amount", Double.toString(recoAmt));
						setTaxNodeValue("acct_code__reco", (String) this.instVarMap.get("acctCodeReco"));
						setTaxNodeValue("cctr_code__reco", (String) this.instVarMap.get("cctrCodeReco"));
						BaseLogger.log("3", null, null, " Recovery Percentage : " + recoPerc);
						BaseLogger.log("3", null, null, " Recovery Amount : " + recoAmt);
					}
					// End of Reco Amt Calculation

					appendTaxNodeInDetail();

					BaseLogger.log("3", null, null, "effect :Out [" + effect + "]");
					// Taxes whose effect is "N" still get a tax node but are left out of the line
					// total.
					if (!(effect == null || effect.trim().equalsIgnoreCase("N"))) {
						BaseLogger.log("3", null, null, "effect In :[" + effect + "]");
						BaseLogger.log("3", null, null, "taxAmt :[" + taxAmt + "]");
						BaseLogger.log("3", null, null, "taxCurrency :[" + taxCurrency + "]");
						BaseLogger.log("3", null, null, "taxTranCurrency :[" + taxTranCurrency + "]");
						BaseLogger.log("3", null, null, "totalTax before:[" + totalTax + "]");
						if (currCodeStr != this.currCodeTranStr) {
							totalTax = totalTax + taxTranCurrency;
						} else {
							totalTax = totalTax + taxAmt;
						}
						BaseLogger.log("3", null, null, "totalTax after:[" + totalTax + "]");
					}
					String taxTableMark = (String) this.instVarMap.get("taxTableMark");
					BaseLogger.log("3", null, null, "taxTableMark :[" + taxTableMark + "]");
					// Three entries are added per tax code: the code, the tax amount and taxPerc.
					// taxPerc is never reassigned in this method, so it stays 0.
					this.taxCodeForTaxAmtList.add(taxCodeStr);
					this.taxCodeForTaxAmtList.add(new Double(taxAmt));
					this.taxCodeForTaxAmtList.add(new Double(taxPerc));

					BaseLogger.log("3", null, null, "\n\n\t\t   fetch next row   \n\n  ");
				} else {
					// No tax rate found: stop processing the remaining tax codes
					taxCodeCnt = taxCodeCnt + 6;
					break;
				}
				taxCodeCnt = taxCodeCnt + 6;

				// instVarMap is cleared at the end of each iteration, so values from getTaxRate,
				// setRoundInfo and the ancestor lookup never carry over to the next tax code. A
				// break skips this clear, but the loop ends in that case anyway.
				this.instVarMap.clear();
				this.workingTaxNode = null;

				BaseLogger.log("3", null, null, "*************End of Iteration for current Tax Code :["
						+ taxCodeStr.trim() + "]***********");
				BaseLogger.log("3", null, null, "TaxCode,Perc Map :[" + this.currTaxCodePercMap + "]");
				cntTaxCodes = cntTaxCodes + 1;
			}

			// The total is rounded to 0.001 before it is written, so the data node carries at most
			// three decimals. For example, 12.34567 becomes 12.346 when rndAmt rounds normally for
			// "R".
			totalTax = rndAmt(totalTax, "R", 0.001, transDB);
			String totTaxStr = genericUtility.formatDouble(totalTax, 3);
			BaseLogger.log("3", null, null, "totTaxStr ************:" + totTaxStr);
			setDataNodeValue("tax_amt", totTaxStr);

			netAmt = netAmt + totalTax;
			// netAmt takes the rounded total tax and is then rounded to 0.01. For example, 100.005
			// plus 0.346 is 100.351, which becomes 100.35.
			netAmt = rndAmt(netAmt, "R", 0.01, transDB);
			Node taxNode = null;

			retString = "<Root><Detail" + selDataObjCtx + " domID='" + selDataDomId + "' >" + taxChangeStrBuff.toString()
					+ "</Detail" + selDataObjCtx + "></Root>";

		} catch (Exception e) {
			Node currNode = null;
			String currNodeName = "";

			// Remove the tax nodes appended to the data node
			NodeList headerNodes = dataNode.getChildNodes();
			int headerNodesCount = headerNodes.getLength();
			for (int i = 0; i < headerNodesCount; i++) {
				if (headerNodes.item(i) != null) {
					currNode = headerNodes.item(i);
					currNodeName = currNode.getNodeName();
					if ("Taxes".equalsIgnoreCase(currNodeName)) {
						Node firstTaxNode = currNode.getFirstChild();
						if (firstTaxNode != null) {
							do {
								currNode.removeChild(firstTaxNode);
							} while ((firstTaxNode = firstTaxNode.getNextSibling()) != null);
						}
					}
				}
			}
			BaseLogger.log("0", null, null, "Exception :TaxCalculation : taxCalc() : \n" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (funcLocalConn && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				// A failure on close replaces any exception already thrown from the try block.
				throw new ITMException(e);
			}
		}
		return retString;

	} // end of taxCalc method



	double totalTax = 0.0;
	double netAmt = 0.0;
	Connection conn = null;
	Node dataNode = null;
	HashMap instVarMap = null;
	HashMap currTaxCodePercMap = null;
	HashMap currTaxCodeFormMap = null;
	String taxEnvStr = null;
	String taxClassStr = null;
	String taxChapStr = null;
	String objName = null;
	String refSerStr = null;
	String tranIdStr = null;
	String dataLineStr = null;
	String selDataObjCtx = "";
	String selDataDomId = "";
	String taxDateStr = null;
	String lotSl = null;
	String currCodeTranStr = null;
	String loginSiteStr = null;
	String tranDateColumnName = null;
	ArrayList taxCodeList = null;
	ArrayList taxCodeSeqArrList = null;
	ArrayList taxCodeForTaxAmtList = null;
	ArrayList taxAmtFromMethodType = null;
	ArrayList taxArrLst = null;
	Node workingTaxNode = null;
	Node cloneTaxNode =null;
	int noOfTaxCodes = 0;
	double clgRate = 0.0;
	double rateFld = 0.0;
	double disc = 0.0;
	double qty = 0.0;
	double noOfArticle = 0.0;

	StringBuffer taxChangeStrBuff = new StringBuffer();
	String transRateCol = null;
	String transQtyCol = null;
	private UserInfoBean userInfo = null;


}
