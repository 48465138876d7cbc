package ibase.webitm.utility;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.I18NMetadataObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class I18NLabel implements  java.io.Serializable
{
	
	boolean isCssFile = false;

  boolean isUnits=false;
  
  public String editFlag="";
  public static String objContext = "1";
  public static String pageContext = "1";
  public static String objName = "";
  String keyFlag = null;
  HashMap primarykeyMap;
  HashMap dataTypeMap;
  HashMap optionMap;
  ArrayList itemChangeList=null;
  ArrayList globalColNameList =new ArrayList();
  boolean isTaxApp=false;
  public HashMap<String, String> columnPrecisionMAP  = new HashMap<String, String>();
  
  String scanFlag = "";

  /**
   * Builds the XSL/HTML fragment for one column in form or grid view. Reads primarykeyMap,
   * dataTypeMap, itemChangeList and, for ddlb columns, optionMap, so these must be filled before
   * the call. Any failure, including a non-numeric tab index or coordinate, is logged and rethrown
   * as ITMException.
   */
  private String inputFieldFormDisplay(int colObjCtr,I18NMetadataObject colObj,UserInfoBean userInfo) throws ITMException {
	String xslInputToBeAdded="";
	try{
		
	   StringBuffer dataFieldDisBuff=null;
	   StringBuffer styleStrBuff=null;
	   StringBuffer addAttrBuff=null;
	   String tooltipAttrib="  onmouseover=\" showToolTip(this); \"  ";

	   StringBuffer chkBoxSpanBuff=null;

	   String colName ="";
	   String elemType="text";
	   boolean isEditableCol=false;
	   String dataType="";
	   boolean isPrimaryKey=false;
	   boolean isVisible=false;
	   int tabIndex=-1;
	   int xPos=-1;
	   int yPos=-1;
	   int width=-1;
	   int limit=-1;
	   int noOfRows=-1;
	   String autoVScroll="";
	   String caseString = "";
	   
	   String protectString = "";
	   String optionString = "";
	   String requiredString = "";
	   
	   String maskStr="";
	   String alignStr=null;

	   String format =colObj.getFormat();
	   BaseLogger.log("3", userInfo, null,"format:::4837::[" + format+"]");

	   String checkboxLblVal = colObj.getText();
	   colName = colObj.getName();
	   String tabIndexStr=colObj.getTabIndex();

		// In scan mode, ordinary tab indexes are shifted by 10
		if(("Y".equalsIgnoreCase(scanFlag)) && (Integer.parseInt(tabIndexStr) != 0) && (Integer.parseInt(tabIndexStr) != 32766))
		{
		  tabIndex = Integer.parseInt(tabIndexStr) + 10;
		}else{
		  tabIndex = Integer.parseInt(tabIndexStr);
		}

	   // Coordinates and width are read only when pageContext is "2"; in grid view xPos, yPos and
	   // width stay at -1.
	   if(pageContext.equalsIgnoreCase("2"))
	   {
	 		String xCordStr=colObj.getXCord();
	 		// With isUnits set, the raw coordinate goes through callWebservice before parsing, so
	 		// its result must be an integer string.
	 		xPos=Integer.parseInt(isUnits == true ? callWebservice(xCordStr,"X"):xCordStr);

	 		String yCordStr=colObj.getYCord();
	 		yPos=Integer.parseInt(isUnits == true ? callWebservice(yCordStr,"Y") : yCordStr);
	 		yPos=updateYPOS(yPos);
	 		String widthStr=colObj.getWidth();
	 		width=Integer.parseInt(isUnits == true ? callWebservice(widthStr,"X") : widthStr);
	   }

	   elemType=colObj.getEditStyle();
	   limit=colObj.getLimit();

	   caseString = colObj.getCase();
	   requiredString = colObj.getRequired();

	   autoVScroll = colObj.getAutoScroll();

	   protectString = colObj.getProtect();

	   isVisible=colObj.getVisible().equals("1")?true:false;

	   BaseLogger.log("3", userInfo, null,"Setting isVisible[" + isVisible+"] dataFieldDisplay(I)");

	   noOfRows = colObj.getHeight();

	   alignStr=colObj.getAlignment();
			maskStr=colObj.getMask();

	    // Alignment codes 0 to 3 become LEFT, RIGHT, CENTER and JUSTIFY; any other value is kept
	    // unchanged and is later written as the align attribute.
	    if(alignStr.equals("0")){
			alignStr="LEFT";
		}else if(alignStr.equals("1")){
  			alignStr="RIGHT";
		}else if(alignStr.equals("2")){
			alignStr="CENTER";
		}else if(alignStr.equals("3")){
			alignStr="JUSTIFY";
		}

	   // A column with no entry in primarykeyMap yields Boolean.valueOf(null), which is false, so
	   // it is not treated as a key.
	   isPrimaryKey=Boolean.valueOf((String)primarykeyMap.get(colName)).booleanValue();
	   dataType=(String)dataTypeMap.get(colName);
	   if(elemType.equalsIgnoreCase("ddlb")){
		 // getOptionString is called for its effect on optionMap; the option markup is then read
		 // back from optionMap under the column name.
		 getOptionString(isPrimaryKey,tabIndex);
		 optionString = (String)optionMap.get(colName);
		}
	

	  
	   dataFieldDisBuff = new StringBuffer();
	   styleStrBuff = new StringBuffer();
	   addAttrBuff = new StringBuffer();
	   chkBoxSpanBuff = new StringBuffer();

		// The guard allows colObjCtr to equal the list size, and get(size) throws
		// IndexOutOfBoundsException, so colObjCtr must be below the size of a non-empty
		// globalColNameList.
		String newColName=(globalColNameList.size()!=0 && (globalColNameList.size() >= colObjCtr))?(String)globalColNameList.get(colObjCtr):colName;
		addAttrBuff.append(" NAME=\"").append(newColName).append("\"");

	   // td_ prefix keeps the element id distinct from the column name in grid view
	   String tempColName=pageContext.equals("1")?"td_"+newColName:newColName;
	   // The {@domID} suffix is an XSL attribute value template, so each rendered row gets its own
	   // element id.
	   addAttrBuff.append(" id=\"").append(tempColName).append("{@domID}\"");

		 addAttrBuff.append(" fontCase=\"" + caseString + "\"");

	   if(pageContext.equals("1")){
		if(!isCssFile)
		styleStrBuff.append("color:#330000;background:#FFFFFF;");
	   }
	   else{
				if(!isCssFile)
				    styleStrBuff.append("color:#COCOCO;background:#FFFFFF;");
				else{
            		// In scan mode the field is drawn 20 units below its stored y position.
            		if("Y".equalsIgnoreCase(scanFlag))
            		{
            			styleStrBuff.append("position:absolute;").append("top:").append(yPos+20)
						.append(";left:").append(xPos)
						.append(";width:").append(width).append(";");
            		}
				    else if(elemType.equalsIgnoreCase("checkbox") && ((editFlag.equalsIgnoreCase("E")) || (editFlag.equalsIgnoreCase("A")))){
				     // The span style copies what styleStrBuff holds at this point, before the
				     // position is added.
				     chkBoxSpanBuff.append(styleStrBuff);
				    chkBoxSpanBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos+20)
					.append(";");
					styleStrBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos)
					.append(";width:").append(12).append("px;");
		   }
				    else
				    styleStrBuff.append("position:absolute;").append("top:").append(yPos)
					.append(";left:").append(xPos)
					.append(";width:").append(width).append(";");
				}

	   }

	   String textAlign = "LEFT";

		 if("number".equalsIgnoreCase(dataType)){
		   textAlign = "RIGHT";
	   }
	   // On an object-context-1 primary key the field is editable only in add mode with keyFlag
	   // "M"; keyFlag must be non-null here. For other columns, tab index 32766 blocks editing in
	   // edit or add mode.
	   if(objContext.equals("1") && isPrimaryKey){
					if(editFlag.equalsIgnoreCase("A") && keyFlag.equalsIgnoreCase("M")){
							isEditableCol = true;
					}

	   }else if (tabIndex !=32766 && (editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A"))){
						isEditableCol = true;
	   }

			   // Date and datetime columns, or columns with limit 0, get no MAXLENGTH attribute.
			   if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || limit == 0){
					 // Non-editable columns get a negative tab index
					 if(isEditableCol == false){
						 // A read-only field has its tab index negated, so 7 is written as -7.
						 addAttrBuff.append(" TABINDEX=\"" + -tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + -tabIndex+"\"");
					 }else{
						 addAttrBuff.append(" TABINDEX=\"" + tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + tabIndex+"\"");
					 }

				// The mask decides the final type: a mask starting hh:mm:ss gives time, one
				// holding hh:mm elsewhere gives datetime, and any other mask gives date. Timestamp
				// columns reach this only when limit is 0.
				if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)){

					if(maskStr.toLowerCase().startsWith("hh:mm:ss")){
							dataType="time";
					}else if(maskStr.toLowerCase().indexOf("hh:mm")!=-1){
							dataType="datetime";
					}else{
							dataType="date";
					}
				}
			   }else{
					  if(isEditableCol == false){
						 addAttrBuff.append(" TABINDEX=\"" + -tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + -tabIndex+"\"");
					  }else{
						 addAttrBuff.append(" TABINDEX=\"" + tabIndex+"\"");
						 addAttrBuff.append(" TABORDER=\"" + tabIndex+"\"");
					 }
					addAttrBuff.append(" MAXLENGTH=\""+limit+"\"");
			   }

			   // The tax-amount click handler is added only in form view, only when isTaxApp is
			   // set, and never for the taxtran object.
			   if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp && (pageContext.equals("2"))){
			   addAttrBuff.append(" onClick = \"calculateTaxAmt();\"");  
			   }
			
			
					StringBuffer id = new StringBuffer(tempColName).append("{@domID}");
					
					BaseLogger.log("3", userInfo, null,"Custom format id:[" + id + "]");
					
			
			   if (isEditableCol){
				   styleStrBuff.append(";TYPE:").append(dataType).append(";text-align:").append(textAlign);
				   String popUpString = colObj.getPophelpInfo();
				   
					HashMap<String, String> pophelpInfoMap = createPophelpInfoMap(popUpString);
					
					
					// A POPUPPARAMETERS value of the text "null" means no popup. NOPARAM still
					// marks a popup, but with parameters NULL.
					if(pophelpInfoMap != null && !pophelpInfoMap.isEmpty()){
						String popupParams = pophelpInfoMap.get("POPUPPARAMETERS");
					     if("null".equalsIgnoreCase(popupParams)){
					    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
					     }else{
					    	 addAttrBuff.append(" POPUPEXISTS=\"true\"");
					    	 if("NOPARAM".equalsIgnoreCase(popupParams)){
					    		 addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
					    	 }else{
					    		 addAttrBuff.append(" POPUPPARAMETERS=\"").append(popupParams).append("\"");
					    	 } 
					    	 String helpOption = pophelpInfoMap.get("HELP_OPTION");
						    	 addAttrBuff.append(" HELPOPTION=\"").append(helpOption).append("\"");
						    	 // Help option 2 turns on autocomplete after keyup, with the
						    	 // minimum length taken from AUTO_FILL_LEN.
						    	 if("2".equalsIgnoreCase(helpOption)){
						    		 addAttrBuff.append(" MINLENGTHAUTO=\"").append(pophelpInfoMap.get("AUTO_FILL_LEN")).append("\"");
						    		 addAttrBuff.append(" onkeyup=\"getAutocompleteData(this);\"");
						    	 }
					     }
					}else{
				    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
				    } 
				   
				   

				   addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"");
				   addAttrBuff.append(" protectExpr=\"").append(protectString).append("\"");
				   addAttrBuff.append(" ISCHANGED=\"false\"");
				   addAttrBuff.append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
				   // itemChangeList must be non-null for editable columns; listed columns are
				   // flagged so a change triggers a server call.
				   if(itemChangeList.contains(colName)){
				        addAttrBuff.append(" SRVCALLONCHANGE=\"true\"");
				   }

					// In grid view the field is wrapped in a TD cell; in form view it gets
					// REQUIRED and a CSS class instead.
					if(pageContext.equals("1")){
					  dataFieldDisBuff.append("<TD>\n");
				   }else{
				      addAttrBuff.append(" REQUIRED=\"").append(requiredString).append("\"");
					 if(!isCssFile){
						 addAttrBuff.append(" class=\"\"");
					 } else {
					   	 addAttrBuff.append(" class=\"editInputClass\"");
					 }
				  }
				   if(isVisible){
					   // The [multiLayout] format renders a placeholder DIV plus a hidden input
					   // that carries the value.
					   if("[multiLayout]".equalsIgnoreCase(format)){
						   dataFieldDisBuff.append("<DIV id=\"").append(id).append("-multiLayout\" class=\"multiLayout\" objContext=\"").append(objContext).append("\"").append(" style=\"").append(styleStrBuff.toString()).append("\"").append("></DIV>\n");
						   dataFieldDisBuff.append("<Input ").append(addAttrBuff.toString()).append(" type=\"hiddden\" style=\"").append(styleStrBuff.toString()).append(";display: none;\">");
						   dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
						   dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
						   dataFieldDisBuff.append("</xsl:attribute>\n");
						   dataFieldDisBuff.append("</Input>");
						   BaseLogger.log("3", userInfo, null,"dataFieldDisBuff 5129:" + dataFieldDisBuff.toString()); 
					    }
					    else if(autoVScroll.equalsIgnoreCase("yes")){
				                addAttrBuff.append(" rows=\"").append(noOfRows).append("\" ");
							    dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
							    dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								dataFieldDisBuff.append("</TEXTAREA>\n");	
								dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));
							  
						}else{
							if(elemType.equalsIgnoreCase("ddlb")){
										dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
										dataFieldDisBuff.append(optionString).append("\n");
										dataFieldDisBuff.append("</SELECT>\n");
							} else {

								   if( elemType.equalsIgnoreCase("checkbox") ){
									    dataFieldDisBuff.append("<INPUT type=\"checkbox\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								  }
								  else if( elemType.equalsIgnoreCase("password") ){
									    dataFieldDisBuff.append("<INPUT type=\"password\"").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
								  } 
								  else{
									  BaseLogger.log("3", userInfo, null,"dataType.............5193[" + dataType+"]");
									  if("number".equalsIgnoreCase(dataType)){
										  
										  String precision = "";
										  if(columnPrecisionMAP.containsKey(colName)){
											 precision = columnPrecisionMAP.get(colName);
										  }
										  // A precision is attached only when columnPrecisionMAP
										  // has a non-empty entry for the column.
										  if(!"".equals(precision)){
											  dataFieldDisBuff.append("<INPUT precision=\"").append(precision).append("\" onkeyup=\" setPrecision(this); \" type=\"number\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
										  } else {
											  dataFieldDisBuff.append("<INPUT type=\"number\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
										  }
									  }
									  else{
									  dataFieldDisBuff.append("<INPUT type=\"text\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
									  }
								  }

									dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
									dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
									dataFieldDisBuff.append("</xsl:attribute>\n");

											    // The checkboxval variable is written for every
											    // input type here, but only a checkbox tests it.
											    dataFieldDisBuff.append("<xsl:variable name=\"checkboxval\">\n");
												dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
												dataFieldDisBuff.append("</xsl:variable>\n");

											// A non-empty value marks the checkbox as checked
											if(elemType.equalsIgnoreCase("checkbox")){
												dataFieldDisBuff.append("<xsl:if test=\"$checkboxval != '' \"> ");
												dataFieldDisBuff.append("<xsl:attribute name=\"checked\">");
												dataFieldDisBuff.append("true");
												dataFieldDisBuff.append("</xsl:attribute>\n");
												dataFieldDisBuff.append("</xsl:if>\n");
											}
									   dataFieldDisBuff.append("</INPUT>\n");
								   if(elemType.equalsIgnoreCase("checkbox")){
									  // A checkbox with no label text gets no span, only a log
									  // entry.
									  if(checkNull(checkboxLblVal).length() > 0){								
										dataFieldDisBuff.append("<SPAN name=\"checkbox\"").append(" style=\"").append(chkBoxSpanBuff.toString()).append("\">\n").append(checkboxLblVal);
									    dataFieldDisBuff.append("</SPAN>\n");
										
									  } else {
										  BaseLogger.log("3", userInfo, null, " Unable to Get CheckBox Label ");
									  }
                               }
							}
						}
					  if(pageContext.equals("1")){
					  dataFieldDisBuff.append("</TD>\n");
				   }
				}else{
					// An invisible editable column is still emitted as a hidden input, so its
					// value stays in the form and can be posted.
					dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
					dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
					dataFieldDisBuff.append("</xsl:attribute>\n");
					dataFieldDisBuff.append("</INPUT>\n");
				}
			}else{ // non-editable column
				if(pageContext.equals("1")){
					if(isVisible){
					   // alignStr is non-null here because getAlignment's result was already
					   // dereferenced above. Its code is replaced by the full align attribute
					   // text.
					   if(alignStr!=null && alignStr.length()>0){
				            alignStr=" align=\""+alignStr+"\" ";
							BaseLogger.log("3", userInfo, null,"setting align [" + alignStr+"]");
					   }
					dataFieldDisBuff.append("<TD").append(alignStr).append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("TYPE:").append(dataType).append("\">\n<NOBR>\n");
					if(dataType.equalsIgnoreCase("number")){
						 if(maskStr!=null && maskStr.length()>0){
							// A masked number that format-number cannot parse renders as a
							// non-breaking space instead of NaN.
							dataFieldDisBuff.append("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n");
							dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");
							dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");
							dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");
							dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");
						}else{
						   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n");
						}

						dataFieldDisBuff.append("</NOBR>\n</TD>\n");
					}else{
					   // This branch closes the NOBR and TD itself, because the shared close above
					   // is reached only by number columns.
					   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n").append("</NOBR>\n</TD>\n");
					}

				}else{
					if(alignStr!=null && alignStr.length()>0){
				            alignStr=" align=\""+alignStr+"\" ";
							BaseLogger.log("3", userInfo, null,"setting align [" + alignStr+"]");
					 }
					dataFieldDisBuff.append("<TD").append(alignStr).append(addAttrBuff.toString())
					.append(" style=\"display:none; TYPE:").append(dataType).append("\">\n<NOBR>\n");

					if(dataType.equalsIgnoreCase("number")){
						if(maskStr!=null && maskStr.length()>0){
							dataFieldDisBuff.append("<xsl:variable name=\"numVal\"><xsl:value-of select=\"format-number(").append(newColName).append(",'").append(maskStr).append("')\"/></xsl:variable>\n");
							dataFieldDisBuff.append("<xsl:choose>\n<xsl:when test=\"normalize-space($numVal)='NaN'\">&#160;");
							dataFieldDisBuff.append("</xsl:when>\n<xsl:otherwise>");
							dataFieldDisBuff.append("&#160;<xsl:value-of select=\"$numVal\"/>");
							dataFieldDisBuff.append("</xsl:otherwise>\n</xsl:choose>\n");
						}else{
						 dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n");
						}

					       dataFieldDisBuff.append("</NOBR>\n</TD>\n");
					}else{
				    	   dataFieldDisBuff.append("&#160;").append("<xsl:value-of select='").append(newColName).append("'/>\n").append("</NOBR>\n</TD>\n");
					}


				}
			}else{
						
						styleStrBuff.append(";TYPE:").append(dataType).append(";text-align:").append(textAlign);
						
						String popUpString = colObj.getPophelpInfo();
			
						 HashMap<String, String> pophelpInfoMap = createPophelpInfoMap(popUpString);
							
							if(pophelpInfoMap != null && !pophelpInfoMap.isEmpty()){
								String popupParams = pophelpInfoMap.get("POPUPPARAMETERS");
							    if("null".equalsIgnoreCase(popupParams)){
							    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
							     }else{
							    	 addAttrBuff.append(" POPUPEXISTS=\"true\"");
							    	 if("NOPARAM".equalsIgnoreCase(popupParams)){
							    		 addAttrBuff.append(" POPUPPARAMETERS=\"NULL\"");
							    	 }else{
							    		 addAttrBuff.append(" POPUPPARAMETERS=\"").append(popupParams).append("\"");
							    	 } 
							    	 String helpOption = pophelpInfoMap.get("HELP_OPTION");
								    	 addAttrBuff.append(" HELPOPTION=\"").append(helpOption).append("\"");
								    	 if("2".equalsIgnoreCase(helpOption)){
								    		 addAttrBuff.append(" MINLENGTHAUTO=\"").append(pophelpInfoMap.get("AUTO_FILL_LEN")).append("\"");
								    		 addAttrBuff.append(" onkeyup=\"getAutocompleteData(this);\"");
								    	 }
							     }
							}else{
						    	 addAttrBuff.append(" POPUPEXISTS=\"false\"");
						    }
						
						addAttrBuff.append(" protect=\"{").append(colName).append("/@protect}\"");
						addAttrBuff.append(" protectExpr=\"").append(protectString).append("\"");
						addAttrBuff.append(" ISCHANGED=\"false\"");
						addAttrBuff.append(" onBlur=\"validateFld(this)\" onFocus=\"gotFocus(this)\"");
						
						String displayEditClass="editDisplayClass";
						 if(colName.equalsIgnoreCase("tax_amt") && (!objName.equalsIgnoreCase("taxtran")) && isTaxApp){
		     					displayEditClass= "editDisplayClass taxAmountClass"; 
		     			}
		     			else{
		     					displayEditClass="editDisplayClass";
		     			}

				 // The primary-key class replaces the tax class, so a tax_amt key column loses
				 // taxAmountClass.
				 if(isPrimaryKey)
				 {
						displayEditClass="pkField-editDisplayClass";
				 }
				 // A dropdown is disabled rather than made readOnly, because readOnly has no
				 // effect on a SELECT.
				 if(elemType.equalsIgnoreCase("ddlb")){
					 addAttrBuff.append(" disabled=\"disabled\" class=\"").append(displayEditClass).append("\"");
				 }else{
					addAttrBuff.append(" readOnly=\"true\" class=\"").append(displayEditClass).append("\"");
				}
				if(isVisible){
					if("[multiLayout]".equalsIgnoreCase(format)){
						   dataFieldDisBuff.append("<DIV id=\"").append(id).append("-multiLayout\" class=\"multiLayout\" objContext=\"").append(objContext).append("\"").append(" style=\"").append(styleStrBuff.toString()).append("\"").append("></DIV>\n");
						   dataFieldDisBuff.append("<Input ").append(addAttrBuff.toString()).append(" type=\"hiddden\" style=\"").append(styleStrBuff.toString()).append(";display: none;\">");
						   dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
						   dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
						   dataFieldDisBuff.append("</xsl:attribute>\n");
						   dataFieldDisBuff.append("</Input>");
						   BaseLogger.log("3", userInfo, null,"dataFieldDisBuff 5354:" + dataFieldDisBuff.toString()); 
					    }
					else{
					 if (autoVScroll.equalsIgnoreCase("yes")){
							addAttrBuff.append(" rows=\"").append(noOfRows).append("\" ");
							dataFieldDisBuff.append("<TEXTAREA ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\" >\n");
							dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
							dataFieldDisBuff.append("</TEXTAREA>\n");
					 		dataFieldDisBuff.append(dataFieldDisplayAddForFirefoxBug(tempColName));

					 }else{
							// The password and text branches leave an xsl:attribute open; the else
							// branch below closes it, so both blocks must stay in step.
							if(elemType.equalsIgnoreCase("password")){
								dataFieldDisBuff.append("<INPUT type='password' ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
							    // Adding the value atrribute for the loading the values in the text box.
							     dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							     
							}else if(elemType.equalsIgnoreCase("ddlb")){
							     
								dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
							}
							else{
								
								dataFieldDisBuff.append("<INPUT ").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
							    // Adding the value atrribute for the loading the values in the text box.
							     dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
							   
							}
							if(elemType.equalsIgnoreCase("ddlb")){
							     dataFieldDisBuff.append(optionString);
							     dataFieldDisBuff.append("</SELECT>\n"); 
							}
							else{
								  dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
								  dataFieldDisBuff.append("</xsl:attribute>\n");
								  dataFieldDisBuff.append("</INPUT>\n");
							}
					   }
				       }
					}else{
					    if(elemType.equalsIgnoreCase("ddlb")){
					    dataFieldDisBuff.append("<SELECT ").append(addAttrBuff.toString()).append(" style=\"").append(styleStrBuff.toString()).append("\">\n");
						dataFieldDisBuff.append(optionString);
						dataFieldDisBuff.append("</SELECT>\n");
					}else{
				    dataFieldDisBuff.append("<INPUT type=\"text\" ").append(" elementType=\"{").append(colName).append("/@elementType}\"").append(addAttrBuff.toString()).append(tooltipAttrib).append(" style=\"display:none;").append(styleStrBuff.toString()).append("\"").append("  coltype=\"").append(dataType).append("\">\n");
					dataFieldDisBuff.append("<xsl:attribute name=\"value\">\n");
					dataFieldDisBuff.append("<xsl:value-of select='").append(colName).append("'/>\n");
					dataFieldDisBuff.append("</xsl:attribute>\n");

					dataFieldDisBuff.append("</INPUT>\n");
					}
				}
				}
			}

	 xslInputToBeAdded = dataFieldDisBuff.toString();
	}catch(Exception e)
   		{
   		BaseLogger.log("0", userInfo, null, "Exception:[I18NLabel]:inputFieldFormDisplay"+e);
		throw new ITMException(e);
   		}
	   return xslInputToBeAdded;


	 }// inputFieldFormDisplay
	

}
