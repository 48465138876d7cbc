/*
 * Builds a report document from column definitions and data rows, and returns it as a string or
 * byte stream. A GenaralProp is supplied first; initTarget and initOutputType then use it to fix
 * the delivery target, pick a writer for PDF, HTML or either spreadsheet type, and choose the
 * output path. setColDefList uses that writer to create the table and its header rows, including
 * merged cross-tab header rows taken from "~"-separated display names. addDataRow and
 * writeDocument fill and finish the document. getOutputString joins toolbar, data table, group and
 * writer output into one string, then drops the writer and file names. Paths built from owner and
 * file names are checked with checkWithinBase before files are created or written.
 */
package ibase.bi.utility;

import ibase.bi.ejb.session.Column;
import ibase.bi.ejb.session.GenaralProp;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

	/**
	 * Holds the state of one report build. getOutputString calls clearFields, which nulls the
	 * writer, so initOutputType must run again before the same instance can build another report.
	 */
	public class BIContentManager implements java.io.Serializable {

			String groupFileName = "";
			String tableFileName = "";
			String dataTableFileName = "";
			/**
			 * Toolbar markup that getOutputString puts first, only when the output type is "ITM
			 * BI" and the target resolves to "browser".
			 */
			String toolBarFileName = CommonConstants.BI_RESOURCE_PATH
													+ java.io.File.separator + "common"
													+ java.io.File.separator + "xsl"
													+ java.io.File.separator + "ToolBar.html";
													

			/**
			 * When true, getOutputString writes the literal groupDiv markup in place of the
			 * contents of groupFileName.
			 */
			boolean groupDivPart = false;
			/**
			 * Resolved by initTarget from genProp. getOutputString reads it to decide whether the
			 * toolbar and data table files are prepended.
			 */
			String target = "";
			/**
			 * Inline drop zone written as text (isFile false) rather than read from a file.
			 */
			String groupDiv =  new String("<DIV id=\"groupFields\" style=\"position=absolute;top=6%;"
															  		+"width=101%;"
																  	+"height=5%;"
																  	+"left=0%;"
																  	+"z-index:auto;"
																  	+"display=none;\""
																  	+" class=\"pagehead\">"
																  	+" <span name=\"addGroups\" id=\"addGroups\" onmouseup=\"swap(this,'ADD_TO_GROUP')\""
																 	+" style=\"font-family=Times New Roman;font-size=11pt;"
																 	+"width=220;"
																 	+"height=33;"
																 	+"color=blue;font-weight=normal;cursor=hand;border:thin ridge lightgray;text-align=center;\""
																 	+">Drop Column to Add to the Group</span></DIV>")
																 	;





			/**
			 * Column definitions, in the same order as the cells of every data row; addDataRow
			 * styles cell i with entry i.
			 */
			ArrayList colDefList = null;
			/**
			 * Created by initOutputType to match the output type, and set back to null by
			 * clearFields.
			 */
			BIContentWriter biContentWriter = null;
			/**
			 * Number of "~"-separated levels that lead each cross-tab display name; the table gets
			 * this many header rows plus one.
			 */
			int noOfCrossTabCols=0;
			/**
			 * Passed as the column span of each cross-tab label cell, so the label covers the
			 * fixed columns to its left.
			 */
			int noOfFixedCols=0;
			ArrayList arCrossTab = null;
			ArrayList crossTabDisplayNames=null;
			ArrayList crossTabLogicalNames=null;

			/**
			 * Path the writer writes to; getOutputString reads it back for PDF, HTML and
			 * spreadsheet output that is not a server file.
			 */
			String outputFile = null;
			boolean isExcel = false;

			GenaralProp genProp = null;
			String footerData = "";
			int footerAlignment = 2;
			boolean showPageNo = true;
			String action = "";
	
	/**
	 * Path of the file that getOutputString copies into the output when groupDivPart is false.
	 */
	public void setGroupFileName(String groupFileName) throws Exception {
			try{
			this.groupFileName = groupFileName;
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
			}


	/**
	 * For server files, copies the given file into the owner's report directory under the BI file
	 * name ("noname" when absent), adding ".doc" for Word, and keeps the path of the copy.
	 * Otherwise it keeps the given path. genProp must be set first.
	 */
	public void setTableFileName(String tableFileName) throws Exception {
			try{
				if(genProp.isServerFile()){
					String fileName = CommonConstants.BI_REPORTS+java.io.File.separator+genProp.getOwner();
					// Rejects owner values that resolve outside BI_REPORTS, such as ones
					// containing "..".
					checkWithinBase(CommonConstants.BI_REPORTS, fileName);
					String ownerDir = fileName;
					java.io.File f = new java.io.File(fileName);
					if (!f.exists()) f.mkdirs();

					// The literal text "null" is treated the same as a missing name.
					if(genProp.getBiFileName()!=null && !genProp.getBiFileName().equalsIgnoreCase("null"))
						fileName = fileName + java.io.File.separator + genProp.getBiFileName();
					else
						fileName = fileName + java.io.File.separator + "noname";

					if(genProp.getOutputType().equalsIgnoreCase("Word"))
						fileName = fileName+ ".doc";
					// A second check, against the owner directory, covers a BI file name that
					// tries to climb out of it.
					checkWithinBase(ownerDir, fileName);

					java.io.File file = new java.io.File(tableFileName);
					java.io.FileInputStream fis = new java.io.FileInputStream(file);
					// The buffer is sized to the whole file, so the file's length must fit in an
					// int.
					byte fileBytes[] = new byte[(int) file.length()];
					fis.read(fileBytes);
					fis.close();
					java.io.FileOutputStream fos = new java.io.FileOutputStream(fileName);
					fos.write(fileBytes);
					fos.flush();
					fos.close();
					this.tableFileName = fileName;
				}
				else{
					this.tableFileName = tableFileName;
				}
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
		}

	public void setDataTableFileName(String tableFileName) throws Exception {
		try{
		this.dataTableFileName = tableFileName;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}


	/**
	 * Creates the writer's table from column widths and then writes the header rows. Both
	 * initOutputType (for the writer) and setGenProp must have run. A width that is null or "null"
	 * becomes 10, and any other width is parsed as an int. For example, widths "20", null, "15"
	 * give {20, 10, 15}. A width that is not an integer throws NumberFormatException, which is
	 * rethrown.
	 */
	public void setColDefList(ArrayList colDefList) throws Exception {
			try{
			this.colDefList = colDefList;
			float colWidthArr[] = new float[colDefList.size()];

			for(int cnt=0;cnt<colDefList.size();cnt++){
					float width = 10;
					if( (((Column)colDefList.get(cnt)).getWidth())!=null && !((((Column)colDefList.get(cnt)).getWidth()).equalsIgnoreCase("null") ))
						width = Integer.parseInt( ((Column)colDefList.get(cnt)).getWidth() );
					colWidthArr[cnt] = width;
				}

			biContentWriter.createTable(colWidthArr,genProp.isFitToWidth());
			biContentWriter.setTableWidthPercentage(100);
			// With 2 cross-tab levels, this gives 3 header rows: one per level, plus the row of
			// leaf headings.
			biContentWriter.setHeaderCount( noOfCrossTabCols + 1 );
			// Header cells are added at this point, before any call to addDataRow adds data cells.
			createColHeadingData(colDefList);
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
		}

	/**
	 * Returns a new Column that carries only header styling. The input is read only for its data
	 * type and, for non-HTML output, its alignment. Cross-tab cells pass null, which leaves
	 * alignment unset here, so their callers set it themselves.
	 */
	private Column setHeaderPropToCol(Column colObj) throws Exception{
			Column newColObj = new Column();
			try{
			if(genProp.getOutputType().equalsIgnoreCase("HTML")){
					if(colObj!=null && colObj.getDataType()!=null){
						if( colObj.getDataType().equalsIgnoreCase("java.lang.String") || colObj.getDataType().equalsIgnoreCase("String")  )
							newColObj.setAlignment("1");
						newColObj.setAlignment("3");
						}
				if(action.equalsIgnoreCase("print")){
					newColObj.setFGColor("#222020");
					newColObj.setBGColor("#FFFFFF");
				}
				else{
					newColObj.setFGColor("#222020");
					newColObj.setBGColor("#FFFFFF");
				}
				newColObj.setFontSize(12);				
				newColObj.setBold(1);
				}
			else{
						if(colObj!=null && colObj.getDataType()!=null){
							if( colObj.getDataType().equalsIgnoreCase("java.lang.String") || colObj.getDataType().equalsIgnoreCase("String")  )
								newColObj.setAlignment("1");
							newColObj.setAlignment(colObj.getAlignment() );
						}
						if(action.equalsIgnoreCase("print")){
							newColObj.setBGColor("#FFFFFF");
							newColObj.setFGColor("#000000");
						}
						else{
							newColObj.setBGColor("#333399");
							newColObj.setFGColor("#000000");						
						}
						newColObj.setBold(1);
					}
				return newColObj;
			}
			catch (Exception e) {
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}

	/**
	 * Keeps only the text after the last "~" of each display name. For example, "East~Q1~Sales"
	 * becomes "Sales", and a name without "~" is kept as it is. Display names must be non-null.
	 */
	private ArrayList getColDisplayNameList(ArrayList colDefList) throws Exception {
			ArrayList colDisplayNameList = new ArrayList();
			try{
				for (int i = 0; i < colDefList.size(); i++) {
					Column curColObj = (Column) colDefList.get(i);
					String heading = curColObj.getDisplayName();
					if (heading.indexOf("~") != -1) {
						String firsthalf = heading.substring(0,	heading.indexOf("~"));
						heading = heading.substring(((heading.lastIndexOf("~")) + 1));
					}
					colDisplayNameList.add(heading);
				}
			return colDisplayNameList;
		}catch (Exception e) {
				throw e;
			}
		}

	/**
	 * The footer is handed to the writer before writeDocument, so it is in place when the document
	 * is written.
	 */
	public void writeDocument() throws Exception{
			try{
			biContentWriter.setPageFooter(footerData,footerAlignment,showPageNo);
			biContentWriter.writeDocument();
		}catch (Exception e) {
			throw e;
		}
	}

	/**
		 *	Method to retrieve cross tab values of the colDefList and store in ArrayList.
		 * @param colDefList
		 * @return 
		 */
		private ArrayList getCrossTabsValues(ArrayList colDefList) throws Exception {
			// Builds one list per cross-tab level. Every "~"-terminated prefix of a display name
			// goes to the list of its level. With 2 levels, "East~Q1~Sales" adds "East" to list 0
			// and "Q1" to list 1. Names without "~" add nothing. A name with more "~" than
			// noOfCrossTabCols makes main.get throw IndexOutOfBoundsException.
			ArrayList main = new ArrayList();
			try{
			arCrossTab = null;
			for(int ctCount = 0 ; ctCount < noOfCrossTabCols ; ctCount++)
				main.add(new ArrayList());

			for (int i = 0; i < colDefList.size(); i++) {

				Column curColObj = (Column) colDefList.get(i);
				String heading = curColObj.getDisplayName();
				String crValue = "";
				int colonCount = 0;

				while (heading.indexOf("~") != -1) {
					crValue = heading.substring(0,	heading.indexOf("~"));
					heading = heading.substring(heading.indexOf("~")+1);
					arCrossTab = (ArrayList) main.get(colonCount);
					arCrossTab.add(crValue);
					colonCount++;
					}
				}
				return main;
				}catch (Exception e) {
					throw e;
				}
			}


	/**
	 * Adds one cell per value, each with span 0 and styled by the Column at the same position. A
	 * row longer than colDefList throws IndexOutOfBoundsException, and every value must be a
	 * String.
	 */
	public void addDataRow(ArrayList rowDataList) throws Exception {
			try{
			BaseLogger.log("9", null, null, "rowDataList :"+ rowDataList);
			for(int cnt=0;cnt<rowDataList.size();cnt++){
				biContentWriter.addDataCell( (String)rowDataList.get(cnt), 0, (Column)colDefList.get(cnt) );
				}
			}
			catch(Exception e){
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}

	}


	/**
	 * Writes the header cells in order. For each cross-tab level there is a label cell spanning
	 * noOfFixedCols, followed by that level's values with adjacent duplicates merged into spanning
	 * cells. Last comes one leaf heading per column. crossTabDisplayNames must be set and must
	 * have no more entries than noOfCrossTabCols, because ctValuesList is indexed by the same i.
	 */
	private void createColHeadingData(ArrayList colDefList) throws Exception {
			try{

			// Cross Tab
			if (noOfCrossTabCols > 0) {
						ArrayList ctValuesList = getCrossTabsValues(colDefList);
					int prevColSpan = 1;
					//Cross Tab values
					for(int i=0;i<crossTabDisplayNames.size();i++){
					//Display Displayable name for the Crosstab Columns
					biContentWriter.addDataCell((String)crossTabDisplayNames.get(i),noOfFixedCols,setHeaderPropToCol(null) );
					// ct and ctArray refer to the same list, so removing an item through ct also
					// shortens ctArray and the bound of the loop below.
					ArrayList ct = (ArrayList) ctValuesList.get(i);
					ArrayList ctArray = (ArrayList) ctValuesList.get(i);
					HashMap hmVal = new HashMap();
					HashMap hmCnt = new HashMap();
					ArrayList ctCount = new ArrayList();
					String ctTemp = "";
					String ctNew = "";
					int count = 0;

					//Write Cross Tab values
					for(int j = 0 ; j < ct.size() ; j++ ){
						ctNew = (String) ct.get(j);
									if(!ctTemp.equalsIgnoreCase(ctNew)) count = 1;
									else
										count++;
									ctTemp = (String) ct.get(j);
									ctCount.add( new Integer(count) );
							}
					// Collapses each run to its last element and that element's count. For [A, A,
					// B] at k=1, "A" equals ctTemp, so index 0 is removed from both lists and k
					// steps back. This leaves [A, B] with counts [2, 1]. The k>0 test stops the
					// leftover ctTemp from the previous pass from removing anything at k=0.
					for(int k= 0 ; k < ctArray.size() ; k++){
						ctNew = (String) ctArray.get(k);

						if( ctTemp.equalsIgnoreCase(ctNew) && k>0){
							ct.remove(k-1);
							ctCount.remove(k-1);
							k--;
						}
						ctTemp = (String) ctArray.get(k);
					}
										for(int k=0;k<ct.size();k++){
												String kStr = Integer.toString(k) ;
												hmVal.put(kStr, ct.get(k) );
												hmCnt.put(kStr, ctCount.get(k) );
								}
												// Each surviving value is written with its run
												// length as column span, so "A" spans 2 and "B"
												// spans 1. Only adjacent equal values merge: [A, B,
												// A] yields three cells.
												for(int m = 0 ; m < ct.size() ; m++ ){
									String mStr = Integer.toString(m) ;
									int colSpan = ( (Integer)hmCnt.get(mStr) ).intValue();
									String hmValues = (String)hmVal.get(mStr);
											Column formatingObj = setHeaderPropToCol(null);
											formatingObj.setAlignment("3");
											biContentWriter.addDataCell(hmValues,colSpan,formatingObj);
							}
				}	// ends crossTabDisplayNames

			}	// ends noOfCrossTabCols > 0

		//Required Columns - Heading values
			ArrayList colDisplayNameList = getColDisplayNameList(colDefList);
			// Styling is taken from the field colDefList while names come from the parameter; when
			// called from setColDefList both are the same list.
			for (int i = 0; i < colDisplayNameList.size(); i++) {
				biContentWriter.addDataCell( (String)colDisplayNameList.get(i), 0,setHeaderPropToCol( (Column)this.colDefList.get(i)) );
			}
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
		}


	/**
	 * Stores display and logical names of the cross-tab columns in matching order. A null list
	 * leaves the earlier names, or null, in place, and createColHeadingData would then fail when
	 * cross-tab columns are set.
	 */
	public void setCrossTabProperties(ArrayList ctElementList) throws Exception {
			try{
			if(ctElementList!=null){
				crossTabDisplayNames = new ArrayList();
				crossTabLogicalNames = new ArrayList();

				for(int ctr=0;ctr<ctElementList.size();ctr++){
					crossTabDisplayNames.add(((Column)ctElementList.get(ctr)).getDisplayName() );
					crossTabLogicalNames.add( ((Column)ctElementList.get(ctr)).getLogicalName() );
				}
			}
		}
		catch(Exception e){
					BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
			}
	}


	public void setGroupDivPart(boolean groupDivPart) throws Exception  {
			try{
			this.groupDivPart = groupDivPart;
			}
			catch(Exception e){
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
		}


	/**
	 * The title is passed with a fixed 3 and false to the writer's page header.
	 */
	public void setPageHeader(String title) throws Exception  {
			try{

			biContentWriter.setPageHeader(title,3,false);


			}
			catch(Exception e){
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
				}
			}

	public void setReportHeader(String title) throws Exception  {
			try{
				biContentWriter.setReportHeader(title);
				}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
				throw e;
				}
			}

	/**
	 * A null or empty name means no group information is added.
	 */
	public void setfilteredGroupFileName(String filteredGroupfName) throws Exception {
			try{
			if(filteredGroupfName!=null && filteredGroupfName.length()>0 ){
					String grpInfo = getGroupInfo(filteredGroupfName);
					biContentWriter.setGroupInfo(grpInfo);
				}
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
			}
		}

	/**
	 * Builds a summary from the XML file in the form "disName :value  " for each group element.
	 * The value is the text of the first child "value" whose "selected" attribute is "1", or "All"
	 * when none is selected. For example, a group with disName "Region" and a selected value
	 * "East" gives "Region :East  ". External entities and external DTD loading are switched off
	 * before parsing.
	 */
	private String getGroupInfo(String fileName) throws Exception {
			String grpStr = "";
			try{
			java.io.File fName = new java.io.File(fileName);
			javax.xml.parsers.DocumentBuilderFactory dbf =	javax.xml.parsers.DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document dom = db.parse(fName);
			org.w3c.dom.NodeList groupsList = dom.getElementsByTagName("group");

			for (int i = 0; i < groupsList.getLength(); i++) {
				org.w3c.dom.Node groupNode = groupsList.item(i);
				org.w3c.dom.NamedNodeMap  groupAtrib = groupNode.getAttributes();
				for(int j=0;j<groupAtrib.getLength();j++){
					org.w3c.dom.Node groupAtribNode = groupAtrib.item(j);
					if(groupAtribNode.getNodeName().equalsIgnoreCase("disName")){
						grpStr = grpStr+ groupAtribNode.getNodeValue() + " :";
						break;
					}
				}
				org.w3c.dom.NodeList groupList = groupNode.getChildNodes();
				boolean valueFound = false;
				for (int j = 0; j < groupList.getLength(); j++) {
					org.w3c.dom.Node valueNode = groupList.item(j);
					if(valueNode.getNodeName().equalsIgnoreCase("value")){
						org.w3c.dom.NamedNodeMap  valueAtrib = valueNode.getAttributes();
						for(int k=0;k<valueAtrib.getLength();k++){
							org.w3c.dom.Node valueAtribNode = valueAtrib.item(k);
							if(valueAtribNode.getNodeName().equalsIgnoreCase("selected") && valueAtribNode.getNodeValue().equalsIgnoreCase("1")){
								// The selected value element must have a text node as its first
								// child.
								grpStr = grpStr + valueNode.getFirstChild().getNodeValue() + "  ";
								valueFound = true;
								break;
							}
						}
					}
					if(valueFound) break;
				}
				if(!valueFound) grpStr = grpStr + "All" + "  ";
		}
		return grpStr;
		}
		catch(Exception e){
			throw e;
		}
		}


	/**
	 * For "ITM BI" output, "dashboard" and "Mail" are kept and any other target becomes "browser".
	 * For other output types, "Mail" is kept and anything else, null included, becomes "nonitm".
	 */
	public void initTarget() throws Exception {
			try{
			target = genProp.getTarget();
			if(genProp.getOutputType().equalsIgnoreCase("ITM BI") ){
				if( !target.equalsIgnoreCase("dashboard") && !target.equalsIgnoreCase("Mail") ) target = "browser";
			}
			else{
				if( target==null || !target.equalsIgnoreCase("Mail")) target = "nonitm";
			}
		}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
			}
	}


	/**
	 * Must run after setGenProp and before setColDefList, addDataRow and getOutputString, because
	 * it creates biContentWriter. A server file is written to the checked owner/file path.
	 * Otherwise the output goes to a randomly named file under BIHOME/xmldatafiles. An output type
	 * that matches no branch, such as Word, creates no writer.
	 */
	public void initOutputType() throws Exception {
			try{
			String reportName = CommonConstants.BI_REPORTS+java.io.File.separator+genProp.getOwner();
			checkWithinBase(CommonConstants.BI_REPORTS, reportName);
			String ownerDir = reportName;
			java.io.File f = new java.io.File(reportName);
			if (!f.exists()) f.mkdirs();

			if(genProp.getBiFileName()!=null && !genProp.getBiFileName().equalsIgnoreCase("null"))
				reportName  = reportName + java.io.File.separator + genProp.getBiFileName();
			else
				reportName  = reportName + java.io.File.separator + "noname";
			checkWithinBase(ownerDir, reportName);

			if(genProp.isServerFile()){
				this.outputFile = reportName;
			}
			else{	
				this.outputFile = CommonConstants.BIHOME + java.io.File.separator + "xmldatafiles"
																+ java.io.File.separator + "SaxTransformed" + java.lang.Math.random();
				}

			String timeStampInfo = null;
			// The time stamp is the owner followed by today's date in dd/MM/yyyy form.
			if(genProp.isTimeStampInfo()){
				timeStampInfo = genProp.getOwner();
				java.util.Date dt = new java.util.Date(System.currentTimeMillis());
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy");
				String printDate = sdf.format(dt);
				timeStampInfo += " " + printDate;
				}

			if(genProp.getOutputType().equalsIgnoreCase("Acrobat PDF")){

				// The unqualified outputFile is the field, so the writer below receives either the
				// repository path with ".pdf" or a random temporary PDF path under
				// APPLICATION_CONTEXT.
				if(genProp.isServerFile())
					outputFile = this.outputFile + ".pdf";
				else
					outputFile = CommonConstants.APPLICATION_CONTEXT + "bi" + File.separatorChar + "resource" + File.separatorChar + "temp" + File.separatorChar + "PdfTableHtml" + java.lang.Math.random() + ".pdf";
				biContentWriter = new BIPDFWriter(this.outputFile);
				biContentWriter.setPageSize(genProp.getPageWidth(),genProp.getPageHeight());
				biContentWriter.setPageMargin(genProp.getMarginLeft(),genProp.getMarginRight(),genProp.getMarginTop(),genProp.getMarginBottom());
				biContentWriter.setNewPageForGroup(genProp.isNewPageForGroup());
				biContentWriter.setTimeStampInfo(timeStampInfo);
				biContentWriter.setSuppressGrid(genProp.isSuppressGrid());
				}
			else if(genProp.getOutputType().equalsIgnoreCase("HTML")){
					this.outputFile = this.outputFile+ ".html";
					// A missing Excel option defaults to "true" for the HTML writer.
					String excel = genProp.getIsExcel();
					if(excel==null) excel = "true";
					biContentWriter = new BIHtmlWriter(this.outputFile,excel);

					// The "print" action forces "print.css"; otherwise the display option names
					// the stylesheet.
					biContentWriter.setCSSFile(action.equalsIgnoreCase("print")?"print.css":genProp.getDisplayOpt());
					biContentWriter.setSuppressGrid(genProp.isSuppressGrid());
					biContentWriter.setPageSize(genProp.getPageWidth(),genProp.getPageHeight());
					biContentWriter.setPageMargin(genProp.getMarginLeft(),genProp.getMarginRight(),genProp.getMarginTop(),genProp.getMarginBottom());
					biContentWriter.setNewPageForGroup(genProp.isNewPageForGroup());
					biContentWriter.setTimeStampInfo(timeStampInfo);
				}
			else if(genProp.getOutputType().equalsIgnoreCase("Excel")){
						// Spreadsheets are always written under xmldatafiles, whether or not the
						// report is a server file. The name joins owner, BI file name and a random
						// number, and is checked to stay within that directory.
						this.outputFile = CommonConstants.BIHOME + java.io.File.separator + "xmldatafiles" + java.io.File.separator+genProp.getOwner()+genProp.getBiFileName()+java.lang.Math.random()+".xls";
					checkWithinBase(CommonConstants.BIHOME + java.io.File.separator + "xmldatafiles", this.outputFile);
					biContentWriter = new BISpreadSheetWriter(this.outputFile);
					biContentWriter.setPageSize(genProp.getPageWidth(),genProp.getPageHeight());
					biContentWriter.setPageMargin(genProp.getMarginLeft(),genProp.getMarginRight(),genProp.getMarginTop(),genProp.getMarginBottom());
					biContentWriter.setNewPageForGroup(genProp.isNewPageForGroup());
					biContentWriter.setTimeStampInfo(timeStampInfo);
				}
			else if(genProp.getOutputType().equalsIgnoreCase("ExcelFitWidth")){
					this.outputFile = CommonConstants.BIHOME + java.io.File.separator + "xmldatafiles" + java.io.File.separator+genProp.getOwner()+genProp.getBiFileName()+java.lang.Math.random()+".xls";
					checkWithinBase(CommonConstants.BIHOME + java.io.File.separator + "xmldatafiles", this.outputFile);
					biContentWriter = new BISpreadSheetWriterFitWidth(this.outputFile);
					biContentWriter.setPageSize(genProp.getPageWidth(),genProp.getPageHeight());
					biContentWriter.setPageMargin(genProp.getMarginLeft(),genProp.getMarginRight(),genProp.getMarginTop(),genProp.getMarginBottom());
					biContentWriter.setNewPageForGroup(genProp.isNewPageForGroup());
					biContentWriter.setTimeStampInfo(timeStampInfo);				
				}
				BaseLogger.log("3", null, null, "biContentWriter Obj :"+ biContentWriter);
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
						throw e;
				}
		}


	/**
	 * Assembles the response in this order: toolbar and data table for an ITM BI browser target,
	 * the data table alone for a dashboard target, then the group part, then the document itself.
	 * clearFields runs on success, so a second call has no writer.
	 */
	public String getOutputString() throws Exception {
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			String outputString = null;
			try{
				if( target.equalsIgnoreCase("browser") && genProp.getOutputType().equalsIgnoreCase("ITM BI") ){
					writeInBaos(toolBarFileName,	baos, true);
						writeInBaos(dataTableFileName,	baos, true);
				}
				else if( target.equalsIgnoreCase("dashboard") && genProp.getOutputType().equalsIgnoreCase("ITM BI") ){
					writeInBaos(dataTableFileName,	baos, true);
				}

				if(groupDivPart){
					writeInBaos(groupDiv,	baos, false);
				}
				else{
					writeInBaos(groupFileName,	baos, true);
				}




						String outputType = genProp.getOutputType();
						String str = "";
						if(genProp.getBiFileName()!=null && !genProp.getBiFileName().equalsIgnoreCase("null"))
							str = "<P><CENTER><H5>Saved in Server Repository as&quot;"+genProp.getBiFileName()+"&quot; </H5></CENTER></P>";
						else
							str = "<P><CENTER><H5>Saved in Server Repository as &quot;noname&quot; </H5></CENTER></P>";

				// closeDocument is evaluated first, so the document is closed even for server
				// files. Non-server output gets "<img/>" followed by the file, read as
				// XLS_ENCODING for PDF or ENCODING for HTML and rewritten in ENCODING. Server
				// output is cut after the first "</html>", and the repository notice is added. If
				// "</html>" is absent, indexOf gives -1, so only the first 6 characters are kept.
				if( outputType.equalsIgnoreCase("Acrobat PDF") || outputType.equalsIgnoreCase("HTML")){
						if(biContentWriter.closeDocument() && !genProp.isServerFile() ) {
						java.io.InputStreamReader isr = new java.io.InputStreamReader(new java.io.FileInputStream(outputFile),outputType.equalsIgnoreCase("Acrobat PDF") ? CommonConstants.XLS_ENCODING : CommonConstants.ENCODING);
								int i=-1;
								baos.write("<img/>".getBytes(CommonConstants.ENCODING));
								java.io.Writer osw = new java.io.OutputStreamWriter(baos,CommonConstants.ENCODING);
									while( (i = isr.read() ) != -1 ){
											osw.write( i ) ;
									}
								osw.flush();
								isr.close();
						}
					if(!genProp.isServerFile()){
						outputString = baos.toString(CommonConstants.ENCODING);
					}
					else{
						outputString = baos.toString(CommonConstants.ENCODING);
						outputString = outputString.substring(0, outputString.indexOf("</html>")+"</html>".length());
						outputString = outputString + str;
					}
				}

				else if( outputType.equalsIgnoreCase("Excel")){
					// Each character read in XLS_ENCODING is written with write(int), which keeps
					// only its low 8 bits.
					if(biContentWriter.closeDocument() && !genProp.isServerFile() ){
							java.io.InputStreamReader isr = new java.io.InputStreamReader(new java.io.FileInputStream(outputFile),CommonConstants.XLS_ENCODING);
							int i=-1;
							baos.write("<img/>".getBytes(CommonConstants.XLS_ENCODING));
							while( (i = isr.read() ) != -1 ){
								baos.write( i ) ;
							}
							isr.close();
					}
					if(!genProp.isServerFile()){
						outputString = baos.toString(CommonConstants.XLS_ENCODING);
					}
					else{
						outputString = baos.toString(CommonConstants.XLS_ENCODING);
						outputString = outputString.substring(0, outputString.indexOf("</html>")+"</html>".length());
						outputString = outputString + str;
					}
				}
				else if( outputType.equalsIgnoreCase("ExcelFitWidth")){
					if(biContentWriter.closeDocument() && !genProp.isServerFile() ){
							java.io.InputStreamReader isr = new java.io.InputStreamReader(new java.io.FileInputStream(outputFile),CommonConstants.XLS_ENCODING);
							int i=-1;
							baos.write("<img/>".getBytes(CommonConstants.XLS_ENCODING));
							while( (i = isr.read() ) != -1 ){
								baos.write( i ) ;
							}
							isr.close();
					}
					if(!genProp.isServerFile()){
						outputString = baos.toString(CommonConstants.XLS_ENCODING);
					}
					else{
						outputString = baos.toString(CommonConstants.XLS_ENCODING);
						outputString = outputString.substring(0, outputString.indexOf("</html>")+"</html>".length());
						outputString = outputString + str;
					}
				}
				else if( outputType.equalsIgnoreCase("Word")){
					if(genProp.isServerFile()){
						outputString = baos.toString(CommonConstants.ENCODING);
						outputString = outputString.substring(0, outputString.lastIndexOf("</html>")+"</html>".length());
						outputString = outputString + str;
					}
					else{
						writeInBaos(tableFileName,	baos, true);
						outputString = baos.toString(CommonConstants.ENCODING);
					}
				}
				else{
					// Any other type, such as "ITM BI", appends the table file set by
					// setTableFileName.
					writeInBaos(tableFileName,	baos, true);
					outputString = baos.toString(CommonConstants.ENCODING);
				}
				clearFields();
				return outputString;
			}
			catch(Exception e){
				BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
			}
		}

		public java.io.ByteArrayOutputStream getBaos() throws Exception {
			try{
				String output = getOutputString();
				java.io.ByteArrayOutputStream localBaos = new java.io.ByteArrayOutputStream();
				// getBytes() here uses the platform default charset, not ENCODING.
				localBaos.write( output.getBytes()  );
				return localBaos;
			}
			catch(Exception e){
				BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
}

	/**
	 * When isFile is true, copies the whole file if it exists, and a missing file adds nothing.
	 * When isFile is false, writes data itself, encoded with the platform default charset.
	 */
	private void writeInBaos(String data, java.io.OutputStream baos, boolean isFile) throws Exception {
			try{
			if(isFile){
					java.io.File f = new java.io.File(data);
					if(f.exists()){
					byte byteArray[] = new byte[(int) f.length()];
					java.io.FileInputStream fin = new java.io.FileInputStream(f);
					if(f.getName().indexOf( "ITMBI" )!=-1)fin.skip(14);// ITMBI files start with a 14-byte prefix that is skipped
					fin.read(byteArray);
					fin.close();
					baos.write(byteArray);
				}
			}
			else{
				baos.write(data.getBytes());
			}
			baos.flush();

			}
			catch(Exception e){
				throw e;
			}
	}

	//CrossTab
	public void setNoOfCrossTabCols(int noOfCrossTabCols) throws Exception {
		// Must be set before setColDefList; it fixes the header row count and the number of
		// per-level lists in getCrossTabsValues.
		try{
		this.noOfCrossTabCols = noOfCrossTabCols;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
	}

	public void setNoOfFixedCols(int noOfFixedCols) throws Exception {
		try{
		this.noOfFixedCols = noOfFixedCols;
		}
		catch(Exception e){
			BIException.setErrorCode(0);
				e.printStackTrace();
				throw e;
			}
	}


	public void setGenProp(GenaralProp genProp) throws Exception {
			try{
			// Must be set before any method that reads genProp, which is most of them.
			this.genProp = genProp;
				}
			catch(Exception e){
					BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
		}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparison. The path must equal the
	 * base or start with the base plus a separator. With base "/r", "/r/../x" resolves to "/x" and
	 * is rejected, and "/r2/y" is rejected because the prefix is "/r/".
	 */
	private void checkWithinBase(String baseDir, String path) throws java.io.IOException {
		String base = new java.io.File(baseDir).getCanonicalPath();
		String target = new java.io.File(path).getCanonicalPath();
		String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new java.io.IOException("Invalid report path: " + path);
		}
	}

	/**
	 * Only group and table file names and the writer are reset; dataTableFileName, colDefList,
	 * genProp and the cross-tab settings are kept.
	 */
	private void clearFields() throws Exception {
			try{
			groupFileName = "";
			tableFileName = "";
			biContentWriter = null;
		}
		catch (Exception e) {
			throw e;
		}
	}

	public void setAction(String action) throws Exception {
		try{
			// "print" switches header colours and, for HTML, selects "print.css"; it must be set
			// before initOutputType for the stylesheet to change.
			this.action = action;
		}catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
}
