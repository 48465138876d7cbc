package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class for parsing the configuration file and generate the XSL file for generating the pdf
 * This class uses the Dom parser for parsing and modifying the document
 * 
 */

public class PdfToXsl 
{
	
	/**
	 * Placement codes used by the constructor: 1 goes to groupElements, 2 to columnElements, 3 to
	 * crossTabElements and 4 to valueElements; any other placement is left out of all four lists.
	 */
	private Column[] columns;
	private ArrayList groupElements;
	private ArrayList columnElements;
	private ArrayList valueElements;
	private String   baName;
  private ArrayList colNames;
	private ArrayList crossTabElements;
	GenaralProp      genProp;
	ArrayList        totals;
	String           lsHeadingChild = "";
	/**
	 * Built up with += by setTableParseDom and never reset, so a second call appends a second
	 * column list and header; both getPDFTable variants insert it unchanged.
	 */
	String           xslColumnText = "";
	String           xslGroupText = "";
	/*This variable will hold the number to which each column has to be spanned*/
	int crossTabColSpan = 1;
	/*This Arraylist will hold the values of the crossTab Columns obtained from the parameter NodeList*/
	ArrayList crossTabValues = null;
	/*This arraylist will hold the Column definition details*/
	ArrayList alColumns = null;
	/*This integer variable holds the number of crossTab Columns for the report generated from the configuration file*/
	int noOfCrossTabCols = 0;
	int noOfGroupElements = 0;   
	/**
	 * Set by getCrossTabsValues to the last crosstab level list it wrote to, and stays null when
	 * no heading holds a '~'; getHTMLValues reads only its size.
	 */
	private ArrayList arCrossTab;
	private String xslGroupFileName = null;
	private String xslTableFileName = null;
 	/*Base font size in pt that is added to the html heading and font sizes*/
	int scaleHtmlToPDF = 20;
	/**
	 * itemCount and listType hold the list state of parseHtmlToFo and are shared by every list in
	 * the title.
	 */
	int itemCount;
	char listType;
	/**
	 * Number of td cells in the last tr converted by parseHtmlToFo; setTableParseDom also reads it
	 * to pad the common heading row.
	 */
	int columnCount;
	private HashMap whereCondition = new HashMap();
	private ArrayList argumentList;
	
	/**
	Setter method for CrossTab Values 
	@param crossTabValues ArrayList containing cross tab values 
	@exception Exception
	*/
	
	private void setCrossTabValues( ArrayList crossTabValues) throws Exception {
		
		try {
			this.crossTabValues = crossTabValues;
		}
		catch( Exception e) {
			throw e;
		}
	}
	
	/**
	Getter method for Cross Tab Values 
	@return ArrayList crossTabValues
	@exception Exception in case of an exception
	*/
	
	private ArrayList getCrossTabValues() throws Exception {
		
		try {
			 return this.crossTabValues;
		}
		catch( Exception e) {
			throw e;
		}
	}
	
	/**
	Setter method for Setting the Where condition 
	@param whereCondition HashMap containing Where condition
	@exception Exception 
	*/
	
	public void setWhereCondition( HashMap whereCondition) throws Exception {
		
		try {
			 this.whereCondition = whereCondition;
		}
		catch( Exception e) {
			 BIException.setErrorCode(0);
			 e.printStackTrace();
			 throw e;
		}
	}
	
	/**
	Setter method for Setting the Argument list 
	@param argumentList ArrayList containing the Argument objects
	@exception Exception 
	*/
	
	public void setArgumentList( ArrayList argumentList) throws Exception {
		
		try {
			 this.argumentList = argumentList;
		}
		catch( Exception e) {
			 BIException.setErrorCode(0);
			 e.printStackTrace();
			 throw e;
		}
	}
	
	/**
	Constructor of the class 
	@param columns Column[] - Array of Column Object
	@param cProp GenaralProp - General properties of the report
	@exception Exception - in case of an exception
	*/
	
	public PdfToXsl( Column[] columns, GenaralProp cProp) throws Exception {
		
		try {	
			      this.columns         =  columns;
			      genProp              =  cProp; 
			      groupElements        =  new ArrayList();
			      columnElements       =  new ArrayList();
			      crossTabElements     =  new ArrayList();
			      valueElements        =  new ArrayList();
			      // The table XSL file name is fixed here, so every getPDFTable call on this
			      // instance writes to the same file.
			      setFileNames();
			      for( int ctr=0; ctr<columns.length; ctr++) {
			      	
			      	if( columns[ctr].getPlacement() == 1 ) {
			      			groupElements.add( columns[ctr] );
			      		}
			      	else if( columns[ctr].getPlacement() == 2) {
			      			  columnElements.add( columns[ctr] );
			      		}
			      	else if( columns[ctr].getPlacement() == 3) {
			      				crossTabElements.add( columns[ctr] );
			      		}
			      	else if( columns[ctr].getPlacement() == 4) {
			      	  valueElements.add( columns[ctr] );
			      	}
			      }
		}						
		catch( Exception e) {
			  BIException.setErrorCode(0);
			  e.printStackTrace();
			  throw e;
		}
	}
	/**
	   This function will return the CrossTab values of each crosstab level as an arraylist
	   @param doc - Document object of the parameter node list
	   @exception Exception
	   */
	   private ArrayList getCrossTabsValues(Document doc)  throws Exception  {
					/*ArrayList that holds the crosstab values */
			try {
					// One list per crosstab level, in level order. A heading "East~Q1~Sales" adds
					// "East" to level 0 and "Q1" to level 1; the part after the last '~' is not
					// collected here.
					ArrayList main = new ArrayList();
					 // Reset so that getHTMLValues sees only lists from this call.
					 arCrossTab=null;
				
					/*
					Loop to create the number of ArrayLists that is equal to the number of crossTabColumns
					*/
					for( int ctCount=0; ctCount < noOfCrossTabCols; ctCount++ ) {
							main.add( new ArrayList() );
					}
					// Obtain the coldef NodeLists
					NodeList colDefNodeList = doc.getElementsByTagName("coldef");
					// Parsing the tree for all the rows 
					for( int i=0; i<colDefNodeList.getLength(); i++)
					{
						Node colNodes=colDefNodeList.item(i); // Coldef Node
							
						/*Retreiving the column nodes from the coldef node */
						NodeList colNodeList=colNodes.getChildNodes(); 
							
						// Looping for each column Element
						for(int j=0; j<colNodeList.getLength(); j++)
						{
							Node cols = colNodeList.item(j); //get one 'column' node from node list
								
							// to get all the child nodes of the column node 
							NodeList colsChildList=cols.getChildNodes();
							
							//Looping for obtaining the heading of each column and extracting 
							//the CrossTab Values and placing them in the ArrayList
							for( int k=0; k<colsChildList.getLength();k++ )
							{
							
								 /*
								 if the node name is heading
								 get the cross tab columns
								 */
								 if( colsChildList.item(k).getNodeName().equalsIgnoreCase("heading")) {
										// Every heading element must have a text child, otherwise
										// getFirstChild() returns null and the call fails.
										String heading =  colsChildList.item(k).getFirstChild().getNodeValue();		

										/*
										if the heading name contains ~ then add
										the crosstab value to the respective crosstab arraylist
										*/
											String crValue = "";
										 boolean addCT = false;
										 int colonCount=0;
										 // A heading with more '~' separators than
										 // noOfCrossTabCols makes main.get throw
										 // IndexOutOfBoundsException.
										 while( heading.indexOf("~") != -1 )
										{
											crValue = heading.substring( 0, heading.indexOf("~") );
											heading = heading.substring( heading.indexOf("~") + 1 );
											arCrossTab = (ArrayList)main.get( colonCount );
											arCrossTab.add( crValue );
											colonCount++;
										}								
								  }
								}
							}
						}
						// End of Coldef loop 
						return main;
				}
				catch( Exception e) {
					  throw e;
				}
	   }
	
	
	/*
	This function will parse the document dom object and obtain the column information in the form of an array
	@param doc     - Document object of the parameter node list
  @exception Exception 
	
	*/

	private ArrayList getColumns( Document doc ) throws Exception 
	{
		try {
       HashSet hs = new HashSet(); 
			 ArrayList  alColTemp = new ArrayList();
			 boolean addColumn  = false;
			 
			 /*get the coldef in column Elements */
			NodeList colDefNodeList = doc.getElementsByTagName("coldef");	
			// Parsing the tree for all the rows 
			for( int i=0; i<colDefNodeList.getLength(); i++)
			{
				Node colNodes=colDefNodeList.item(i); // Coldef Node
	
				/*Retreiving the column nodes from the coldef node */
				NodeList colNodeList=colNodes.getChildNodes(); 
		
				// Looping for each column Element
				for(int j=0; j<colNodeList.getLength(); j++)
				{
					Node cols = colNodeList.item(j); //get one 'column' node from node list
	
					// to get all the child nodes of the column node 
					NodeList colsChildList=cols.getChildNodes(); 	
						
						// A new Column for each child of coldef, whitespace text nodes included;
						// such nodes have no placement child and are never added.
						Column col = new Column();
						for( int k=0; k<colsChildList.getLength();k++ ) {
							
							// Reset for each child, so a column is appended once for each
							// placement element it contains. A column without placement is left
							// out, and alColumns can then be shorter than the coldef list.
							addColumn = false;
							if(colsChildList.item(k).getNodeName().equalsIgnoreCase("heading"))
							{				 
								String heading =  colsChildList.item(k).getFirstChild().getNodeValue();		
											
								// '|' in a heading is displayed as a space.
								heading = heading.replace('|',' ');
								// removing the crosstab values from the heading to be dispalayed in the column
								if( heading.indexOf("~") != -1 ){
									// Only the first crosstab segment is collected.
									// "East~Q1~Sales" adds "East" to hs and displays "Sales".
									String crossTabValue = heading.substring( 0, heading.indexOf("~") );	
									hs.add( crossTabValue);
									heading = heading.substring( heading.lastIndexOf("~") + 1 ); //Get the plain column heading to be displayed
								}													
							
								col.setDisplayName( heading);
								
									}
							
                						if(colsChildList.item(k).getNodeName().equalsIgnoreCase("placement"))
										   		{
										   			addColumn = true;
										   			String placement     = colsChildList.item(k).getFirstChild().getNodeValue().trim();
												col.setPlacement(Integer.parseInt(placement) );
													}
					
										if( colsChildList.item(k).getNodeName().equalsIgnoreCase("width"))
											   		{
											   				String width     = colsChildList.item(k).getFirstChild().getNodeValue().trim();
													col.setWidth( width );
													}
						
 												// the column is added to the arraylist when its placement node is read
												if( addColumn ) 
													alColTemp.add(col);
										}//end for

	
					}// end of coldef loop
		
			}//end of Coldef loop
	
			/*store the crosstab values found in the headings*/
 			if( !hs.isEmpty()) {
					// The HashSet removes duplicates but does not keep heading order. When no
					// heading contains '~', the earlier crossTabValues are kept.
					ArrayList temp = new ArrayList( hs );
					this.setCrossTabValues( temp );
				}	
		   return alColTemp;	
		}
		catch( Exception e) {
			 throw e;
		}
	
	}
	/*
	This function will parse the document dom object and return the list of cross tabs in the form of an array list
	@param doc     - Document object of the parameter node list
  @exception Exception 
	
	*/
	private ArrayList getCrossTabs( Document doc ) throws Exception 
	{
		try {
			
			ArrayList  alCrossTabs = new ArrayList();
		
			boolean addColumn  = false;
			
			 //get the crossTabTitles elements 
			NodeList crossTabsNodeList = doc.getElementsByTagName("crossTabTitles");	
			/* Get the text value of the crossTabColumns
			 * Construct an ArrayList with the CrossTab Title
			 */
	
			String crossTab = crossTabsNodeList.item(0).getFirstChild().getNodeValue();
			// Needs a crossTabTitles element with text. "Region,Quarter" gives [Region, Quarter];
			// "A,,B" keeps an empty middle title; a trailing comma adds nothing.
			while( crossTab.length() > 0 )
			{
				if( crossTab.indexOf(",") != -1)
				{
					alCrossTabs.add( crossTab.substring( 0, crossTab.indexOf(",") ) );
					crossTab = crossTab.substring(crossTab.indexOf(",")+1);
				} else {
						alCrossTabs.add( crossTab );
						crossTab = "";
					}
			}// End of while loop

	
			return alCrossTabs;	
		}
		catch( Exception e) {
			 throw e;
		}
	
	}
	
	/*
	This function will parse the xml file and generate the XSL table columns and header 
	@param saxTransString - name of the xml file to be parsed
  @exception Exception 
	
	*/
	
	
	public void setTableParseDom( String saxTransString ) throws Exception 
	{
		ArrayList crossTabs = new ArrayList();
		ArrayList alXSL = new ArrayList();
		alColumns = new ArrayList();
		int noOfFixedCols = 0;
		int noOfValueCols = 0;
		String grpValue   = "";
		
		try {

			//get a factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off expansion of external general and parameter entities in the configuration
			// file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			//get a new instance of parser
			DocumentBuilder db = dbf.newDocumentBuilder();
			//parse the file and get the DOM object
			Document doc = db.parse(saxTransString);
			//get the number of fixed, crosstab and value columns 
			NodeList nlFixedColumns = doc.getElementsByTagName("NO_OF_FIXED_COLUMNS"); 
			// NO_OF_FIXED_COLUMNS, NO_OF_CROSSTAB_COLUMNS and NO_OF_VALUE_COLUMNS must each be
			// present with integer text. Otherwise item(0) is null or parseInt throws.
			String fixedColumnsString = nlFixedColumns.item(0).getFirstChild().getNodeValue().trim();
			noOfFixedCols = Integer.parseInt(fixedColumnsString);
			
			NodeList nlCrossTabColumns = doc.getElementsByTagName("NO_OF_CROSSTAB_COLUMNS");;
			String CrossTabColumnsString = nlCrossTabColumns.item(0).getFirstChild().getNodeValue().trim();
			noOfCrossTabCols = Integer.parseInt(CrossTabColumnsString);
			
			NodeList nlValueColumns = doc.getElementsByTagName("NO_OF_VALUE_COLUMNS");;
			String ValueColumnsString = nlValueColumns.item(0).getFirstChild().getNodeValue().trim();
			noOfValueCols = Integer.parseInt(ValueColumnsString);
			
//			get an arraylist of columns
			alColumns = getColumns( doc);		
						//get the column elements from the coldef 
		  		xslColumnText +=  "<xsl:for-each select=\"//rows/coldef/column\">";
		       	xslColumnText += "<xsl:variable name=\"columnwidth\"><xsl:value-of select=\"width\"/></xsl:variable>"; 
				xslColumnText += "<xsl:variable name=\"columnnumber\"><xsl:value-of select=\"position()\"/></xsl:variable>";
				xslColumnText += "<xsl:variable name=\"bkcolor\">\t<xsl:value-of select=\"bgcolor\"/></xsl:variable>";
				xslColumnText += "<xsl:variable name=\"bgcolor\">";
				xslColumnText += "<xsl:choose>";
				// An empty or '0' bgcolor becomes white.
				xslColumnText += "<xsl:when test=\"$bkcolor = ''\"><xsl:value-of select=\"'#ffffff'\"/></xsl:when>";
				xslColumnText += "<xsl:when test=\"$bkcolor = '0'\"><xsl:value-of select=\"'#ffffff'\"/></xsl:when>";
				xslColumnText += "<xsl:otherwise><xsl:value-of select=\"$bkcolor\"/></xsl:otherwise>";
	  			xslColumnText += "</xsl:choose>";
	  			xslColumnText += "</xsl:variable>";
			   	// columnnumber comes from position(), so fo:table-column numbers follow coldef
			   	// order starting at 1.
			   	xslColumnText += "<fo:table-column column-number=\"{$columnnumber}\" column-width=\"{$columnwidth}pt\" background-color=\"{$ bgcolor}\" />";
			       		xslColumnText +="</xsl:for-each>";
			
			/*Start of the table header */
			
			xslColumnText += "<fo:table-header background-color='darkblue' color='white' height='40mm'>\n";
	
			
			/*
			Insert the CrossTab Columns only if the no of crosstabColumns is greater than 0
			*/
			
			if(noOfCrossTabCols >0 )
			{
				// getCrossTabsValues reads noOfCrossTabCols, so it must be parsed first.
				ArrayList ctValues = this.getCrossTabsValues( doc );	//get the crosstab values of each level
				ArrayList crosstab =  this.getCrossTabs( doc );
				int prevColSpan = 1;
				BaseLogger.log("3",null,null,"a");
				// One header row per crosstab title. The title count must not exceed
				// noOfCrossTabCols, or ctValues.get(i) throws.
				for( int i=0; i<crosstab.size(); i++)
				{
					BaseLogger.log("3",null,null,"b");
					xslColumnText = xslColumnText + "<fo:table-row>\n";
					// The leading cell spans all fixed columns and shows the level title.
					xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + noOfFixedCols +  "\">\n";				
					xslColumnText = xslColumnText + "<fo:block text-align='center' font-size='15pt' line-height='25pt'>\n";
					xslColumnText = xslColumnText + E12GenericUtility.escapeXml( (String )crosstab.get(i) ) + "\n";		
					xslColumnText = xslColumnText + "</fo:block>\n";
					xslColumnText = xslColumnText + "</fo:table-cell>\n";

					// ct and ctArray are the same list object, so a removal through ct also shifts
					// ctArray in the loop below.
					ArrayList ct = (ArrayList)ctValues.get(i);
					ArrayList ctArray = (ArrayList)ctValues.get(i);
					HashMap hmVal = new HashMap();		
					HashMap hmCnt = new HashMap();
					ArrayList ctCount = new ArrayList();
					
					//First loop to count which string repeated how much times
					String ctTemp = "";
					String ctNew  = "";
					int count = 0;
					// ctCount holds the run length reached at each position, compared
					// case-insensitively. [X, X, Y] gives counts [1, 2, 1].
					for( int j=0; j<ct.size(); j++)
					{
						ctNew = (String)ct.get(j);
						if (!ctTemp.equalsIgnoreCase(ctNew))
							count = 1;
						else
							count++;
						ctTemp = (String) ct.get(j);
						ctCount.add( new Integer(count));
					}
						
					// removing repeated string
					// will result into string of unique values appearing in sequenctial order	
					
					for( int k=0; k<ctArray.size(); k++)
					{
						ctNew = (String)ctArray.get(k);
						
						// When a value equals the one before it, the earlier entry and its count
						// are removed, so each run keeps only its last entry and its full count.
						// [X, X, Y] with [1, 2, 1] becomes [X, Y] with [2, 1]. k is stepped back
						// because the list shifted left.
						if( ctTemp.equalsIgnoreCase(ctNew) )
						{
							if(k>0 )
							{
								ct.remove(k-1);
								ctCount.remove(k-1);
								k--;
							
							}
						}
						ctTemp = (String) ctArray.get(k);
					}

					for( int k=0; k<ct.size(); k++)
					{
						String kStr = Integer.toString(k);
						hmVal.put(kStr,ct.get(k));
						hmCnt.put(kStr,ctCount.get(k));
					}	
			
				for( int m=0; m < ct.size(); m++ )
				{
						String mStr = Integer.toString(m);
						int colSpan = ( (Integer)hmCnt.get(mStr) ).intValue() ;
						String hmValues =  (String) hmVal.get(mStr);
						// Each distinct crosstab value spans as many columns as its run length.
						xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + colSpan + "\">";
						xslColumnText = xslColumnText + "<fo:block text-align='center'  font-size='15pt' line-height='25pt'>\n";
						xslColumnText = xslColumnText + E12GenericUtility.escapeXml( hmValues ) + "\n";		
						xslColumnText = xslColumnText + "</fo:block></fo:table-cell>\n";
				}
				xslColumnText = xslColumnText + "</fo:table-row>\n";
			}							
			}//end of if crossTabColumns > 0 
			
					/*
					Get the Common Column Values if any and append them
					as an extra header row
					*/
					
					if( doc.getElementsByTagName("COLHEADING")!= null )
					{
						// The row is emitted only when COLINDEX entries exist, so an empty result
						// skips it.
						ArrayList commonColumnList = getCommonColumnList( doc );
						BaseLogger.log("3",null,null,"\n\n\nuserHeading" + commonColumnList );
						if( commonColumnList != null && commonColumnList.size() > 0  )
						{
							boolean flag = true;           //Setting the flag to true
							int colIndex = 0;                  //Variable to store the index information
							int colSpan = 0;                   // Variable to store the colSpan information
							String colData = "";              // Variable to store the colData information		
							int tempCount = 0;
							
							int commonColumnListSize = commonColumnList.size();
							StringBuffer sbFontInfo = new StringBuffer();
							ArrayList tempCommonColumnList = null;
							xslColumnText = xslColumnText + "<fo:table-row>\n";
							for( int i=0; i<commonColumnListSize; i++)
							{
										tempCommonColumnList = (ArrayList)commonColumnList.get(i);
										// colIndex is the zero-based first column the heading
										// covers, and colSpan is how many columns it covers.
										colIndex = Integer.parseInt( (String) tempCommonColumnList.get( 0 ) );
										colSpan = Integer.parseInt( (String) tempCommonColumnList.get( 1 ) );
										colData = (String) tempCommonColumnList.get( 2 );
										
										//For the first heading, pad the columns before it with empty cells
										if( flag )
										{
												if( colIndex != 0 )
												{
															// columnCount is the td count left by the last title
															// conversion, and it is 0 before any table has been
															// converted.
															if( columnCount != noOfFixedCols && columnCount != 0 )
															{
																xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + noOfFixedCols + "\"></fo:table-cell>\n";
															}else
															{
																// Pads with empty cells up to the heading. With 2
																// fixed columns, columnCount 0 and a first heading
																// at colIndex 4 with span 3, this cell spans 2, the
																// next spans 4-2=2, and tempCount becomes 7.
																xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + Math.min( colIndex, noOfFixedCols ) + "\"></fo:table-cell>\n";
															}
												} //end of if colIndex != 0
												if( colIndex > noOfFixedCols )
												{
															xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + (colIndex - noOfFixedCols) + "\"></fo:table-cell>\n";
												} //end of if colIndex > noOfFixedCols
												flag = false; //Set the flag to false
										}else {
														// Only gaps are padded. A heading that starts at or
														// before the end of the previous one gets no filler
														// cell.
														if( colIndex - tempCount > 0)
														{
																	xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + (colIndex - tempCount ) + "\"></fo:table-cell>\n";
														}
										} //end of if flag.. else..
	
										//Construct the user html data
										xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + colSpan + "\"><fo:block text-align='center'  font-size='15pt' line-height='25pt'>\n";
										xslColumnText = xslColumnText + E12GenericUtility.escapeXml( colData ) + "\n";		
										xslColumnText = xslColumnText + "</fo:block></fo:table-cell>\n";
										
										tempCount = colIndex + colSpan;
							}//end of for loop
							tempCommonColumnList = null;
							commonColumnList = null;
							// pad the remaining columns of the row
							if( (columnCount - tempCount) > 0 )
							{
											// Fills out the row to columnCount. When columnCount
											// is 0 or already covered, nothing is added.
											xslColumnText = xslColumnText + "<fo:table-cell display-align='center' border-width='0.1mm' border-color='#c0c0c0' border-style='solid' number-columns-spanned=\"" + (columnCount - tempCount) + "\"></fo:table-cell>\n";
							}
							xslColumnText = xslColumnText + "</fo:table-row>\n";

							}//end of commonColumnList.size() > 0 
					} //end of if getElementsByTagName("COLHEADING")

							
				// To display the column headings on the generated PDF html table
				xslColumnText = xslColumnText + "<fo:table-row>\n";
				// One heading cell per parsed column, in alColumns order.
				for( int i=0; i<this.alColumns.size(); i++)
					{
			      	xslColumnText = xslColumnText + "<fo:table-cell border-width='0.1mm' border-color='#c0c0c0' border-style='solid' display-align='center' height='0.5cm'><fo:block text-align='center' font-size='15pt' line-height='25pt'>\n";
						String name= ((Column)alColumns.get(i)).getDisplayName();	
						xslColumnText = xslColumnText + E12GenericUtility.escapeXml( name ) + "\n";		
						xslColumnText = xslColumnText + "</fo:block></fo:table-cell>\n";
					}
				xslColumnText = xslColumnText + "</fo:table-row>\n";
									
				
			xslColumnText = xslColumnText + "</fo:table-header>\n"; //xsl table header 
		xslColumnText = xslColumnText + "<fo:table-footer background-color='#7EBEBE' height='20mm' color='white'>\n";//xsl table footer 
			xslColumnText = xslColumnText + "<fo:table-row height='7mm'>\n"; 
			xslColumnText = xslColumnText + "</fo:table-row>\n";
		xslColumnText = xslColumnText + "</fo:table-footer>\n";
	}	
			catch( Exception e) {
					/*
					Call to set the default error code
					*/
					BIException.setErrorCode(0);
					e.printStackTrace();
					throw e;
				}
	
	}
	private String getHTMLFormat() throws Exception
	{
		
		/*Buffer that will hold the text that has to be written to the XSL file */
		
		StringBuffer foTextToBeAdded = new StringBuffer();
		StringBuffer conditionT      = new StringBuffer() ; 
		String conditionForQry       = "";
	
		int defaultWidth=1080;
		int totalWidth=0;
		
		String titleStr = "";

		
		try
		{ 
			// initailizing the base xsl stylesheet and the fo tag and root element
			foTextToBeAdded.append("<xsl:stylesheet xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0' xmlns:js='javascript:code'>\n");
			// Selected group "A" means the data file has an AllRows root with one rows element per
			// group value; otherwise rows is the root.
			if (genProp.getSelectedGroup().equalsIgnoreCase("A") )
			   foTextToBeAdded.append("<xsl:template match='AllRows'>\n");
			else
			  foTextToBeAdded.append("<xsl:template match='rows'>\n");
			foTextToBeAdded.append("<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'>\n");
			foTextToBeAdded.append("<!-- defines the layout master -->\n");
			foTextToBeAdded.append("<fo:layout-master-set>\n");
			foTextToBeAdded.append("<fo:simple-page-master master-name='first'\n");
			// Page height in inches from the properties, defaulting to 29in when it is not
			// positive.
			foTextToBeAdded.append("page-height='" + ( (genProp.getPageHeight() > 0 ) ? genProp.getPageHeight() : (float)29 ) + "in'\n");
			
			//finding the total width of the pdf table to be generated .
			for(int i=0; i<alColumns.size(); i++)
			{
			   // Column widths must be integer points, or parseInt throws NumberFormatException.
			   int width=Integer.parseInt(((Column)alColumns.get(i)).getWidth() );
			   BaseLogger.log("3",null,null, i + "column :" + width );
			   totalWidth+=width;
        
			}
			// Page width is the column widths plus 30, never below 1080pt. Widths 400, 500 and 300
			// give 1230pt.
			totalWidth+=30;
			if(totalWidth>defaultWidth)
			{
            defaultWidth=totalWidth;
			}
			
		// A configured page width is taken in inches and overrides the computed point width.
		if(genProp.getPageWidth() > 0) {
			foTextToBeAdded.append("page-width='" + genProp.getPageWidth()+ "in'\n");
		}
		else {
			foTextToBeAdded.append("page-width='" + defaultWidth + "pt'\n");	
		}
			foTextToBeAdded.append("margin-top='" + genProp.getMarginTop() + "in'\n");
			foTextToBeAdded.append("margin-bottom='" + genProp.getMarginBottom() + "in'\n");
			foTextToBeAdded.append("margin-left='" + genProp.getMarginLeft() + "in'\n");
			foTextToBeAdded.append("margin-right='" + genProp.getMarginRight() + "in'>\n");
			foTextToBeAdded.append("<fo:region-body />\n");
			foTextToBeAdded.append("</fo:simple-page-master>\n");
			foTextToBeAdded.append("</fo:layout-master-set>\n");
			foTextToBeAdded.append("<!-- Start a page layout -->\n");
			foTextToBeAdded.append("<fo:page-sequence master-reference='first'>\n");
			foTextToBeAdded.append("<fo:flow flow-name='xsl-region-body'>\n");		
			foTextToBeAdded.append("<!-- this defines a title level 1-->\n");
	
	
			/*
			Wrap the title of the general properties in an html element,
			replacing the condition place holders with their values
			*/
			titleStr = titleStr + "<html>";

			String tempTitle = genProp.getTitle();
			
			// Each where condition replaces its placeholder in the title with its value.
			if( whereCondition !=null)
			{
							Iterator itr = whereCondition.keySet().iterator();
							int size = whereCondition.size();
							String []condiNameArray = new String[size];
							String []condiValueArray = new String[size];
							int j = 0;
							
							// The placeholder text has to match the img tag stored in the title
							// exactly, so this path and markup must stay as they are.
							String imagePath = CommonConstants.TOMCAT_HOME + "/ibase/FCKEditor/editor/dialog/images/button.about.gif";
							String rOpervalue = null;
							
							while( itr.hasNext() )
							{						
							String label = (String)itr.next();
							String labelValue  = (String)whereCondition.get(label);
							
							//Checks for the arguments present 
							if (labelValue.indexOf("&&") != -1)
							{								
								//Gets the text that contains the arguments
								labelValue = labelValue.substring(labelValue.indexOf("&&"), labelValue.lastIndexOf("&&") + 2);
								
								//Get the tokens present in the labelValue
								StringTokenizer labelValueTokens = new StringTokenizer(labelValue, "&&");

								//Get the first token which contains the argument Order
								rOpervalue = labelValueTokens.nextToken();
								
								// The argument order is the first token between '&' characters,
								// cut at the first '.'. "&&2.1&&" gives "2".
								if (rOpervalue.indexOf(".") != -1)
									rOpervalue = rOpervalue.substring(0, rOpervalue.indexOf("."));

								ArrayList argValueList = null;
								String argValue = null;
								
								//Loop that will get the argorder that matches with the rOpervalue and display that particular argValue List
								for (int i = 0; i < argumentList.size(); i++)
								{
									// argumentList must be set when any condition value contains
									// "&&". Otherwise this loop throws NullPointerException.
									Argument argObj = (Argument)argumentList.get(i);
									if (argObj.getArgOrder().equals(rOpervalue))
									{
										argValueList = argObj.getArgValue();
										StringBuffer argValueBuff = new StringBuffer();
										
										for (int argValueCount = 0; argValueCount < argValueList.size(); argValueCount++)
										{
											String tempArgValue = (String)argValueList.get(argValueCount);
											argValueBuff.append(tempArgValue + ",");
										}
										// The matching argument must hold at least one value, or
										// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
										argValue = argValueBuff.deleteCharAt(argValueBuff.length()-1).toString();
										labelValue = argValue;
										
										//Tokens present for arguments in the rOperValue field
										if (labelValueTokens.countTokens() > 1)
										{
											// With more than one remaining token, the next
											// argument in the list supplies the second value, for
											// example "10 And 20".
											Argument argObjAnd = (Argument)argumentList.get(i + 1);
											
											argValueList = argObjAnd.getArgValue();
											argValueBuff = new StringBuffer();
											for (int argValueCount = 0; argValueCount < argValueList.size(); argValueCount++)
											{
												String tempArgValue = (String)argValueList.get(argValueCount);
												argValueBuff.append(tempArgValue + ",");
											}
											argValue = argValueBuff.deleteCharAt(argValueBuff.length()-1).toString();
											labelValue = labelValue + " And " + argValue;
										}
										break;
									}
								}							
							}
							// Placeholder form: '~', the img tag with the condition name as alt,
							// then '~'.
							condiNameArray[j]  = "~<img alt=\"" + label  + "\" src=\"" + imagePath + "\"/>~";
							// A "%" value is shown as "All".
							if( labelValue.equals("%") )
								labelValue = "All";
							condiValueArray[j] = labelValue;
							j++;
							}
							for( int k=0; k<condiNameArray.length; k++)
							{

									String bufferTitle = "";
									String subStr      = "";
									int index = tempTitle.indexOf( condiNameArray[ k ] );
									if( index != -1 ) {
											subStr      = tempTitle.substring( index+ condiNameArray[ k ].length() , tempTitle.length() );
											int tildIndex = subStr.indexOf("~~");
											// Everything from the placeholder through the next
											// "~~" after it is replaced by the value, so "Region
											// ~<img…/>~West~~" becomes "Region East". Only the
											// first occurrence is replaced. Without a "~~",
											// tildIndex is -1 and only one character after the
											// placeholder is dropped.
											bufferTitle = tempTitle.substring( 0, index ) + condiValueArray[ k ] + tempTitle.substring( index + (tildIndex+2) + condiNameArray[ k ].length() );  //2 skips the closing ~~
											tempTitle = new String(bufferTitle);
									} // End of if
						} //End of For..
			} // End of condition If.. where cond == null

			titleStr = titleStr + tempTitle;
			titleStr = titleStr + "</html>";

			/*
			Whenever a &nbsp; is encountered change it to the corresponding space
			*/
			
			StringBuffer tempStrBuf = new StringBuffer(titleStr);			
			int index = 0;
			// &nbsp; is not a predefined XML entity and would make the title fail to parse in
			// getHtmlToFo. Each one becomes a single space.
			while( (index = tempStrBuf.toString().indexOf("&nbsp;") ) != -1 )
			{
				tempStrBuf = tempStrBuf.replace( index, ( index + 6 ) , " ");
			}

			titleStr = tempStrBuf.toString();

			/*Method to convert the html text to Fo text and the returned value
			is concatenated to the foTextToBeAdded buffer*/
			titleStr = getHtmlToFo( titleStr );
			// If the title fails to parse, getHtmlToFo returns an empty string and the PDF has no
			// title.
			foTextToBeAdded.append(titleStr);
			
			return foTextToBeAdded.toString();
		}		
		catch(Exception e)
		{
			throw e;
		}
		
	}//end of method			
	
	/**
	 * Reads the filtered-group XML and writes one line: each group's disName in bold, then its
	 * first value marked selected="1", or "All" when none is selected.
	 */
	private String getFoForGroups( String fileName ) throws Exception 
	{
		String foStr="";
		try {

			File fName = new File( fileName );
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document dom = db.parse(fName);

			NodeList groupsList = dom.getElementsByTagName( "group" );

			foStr = "<fo:block>";
			for( int i=0; i< groupsList.getLength(); i++ )
			{
				Node groupNode = groupsList.item(i);
				NamedNodeMap groupAtrib = groupNode.getAttributes();
				for( int j=0; j<groupAtrib.getLength(); j++ )
				{
					Node groupAtribNode = groupAtrib.item(j);
						// Only the first disName attribute is used. A group without one gets a
						// value but no label.
						if( groupAtribNode.getNodeName().equalsIgnoreCase("disName") )
						{
							foStr += "<fo:inline font-weight='bold' font-size='15pt'>" + groupAtribNode.getNodeValue() + " : " + "</fo:inline>";
							break;
						}//end of if
				}//end ofAtrib loop
				
				boolean valueFound = false;
				NodeList groupList= groupNode.getChildNodes ();
				for( int j=0; j<groupList.getLength(); j++ )
				{
					Node valueNode = groupList.item(j);
					if( valueNode.getNodeName().equalsIgnoreCase("value"))
					{
						NamedNodeMap valueAtrib = valueNode.getAttributes();
						for( int k=0; k<valueAtrib.getLength(); k++ )
						{
							Node valueAtribNode = valueAtrib.item(k);
						  if( valueAtribNode.getNodeName().equalsIgnoreCase("selected") )
							{
								if( valueAtribNode.getNodeValue().equalsIgnoreCase("1") )
								{
									// A selected value element must have a text child.
									foStr += "<fo:inline font-size='15pt'>" + valueNode.getFirstChild().getNodeValue() + " "+ "</fo:inline>";
									valueFound = true;
									break;
								}
							}//end of if
						}//end of value Atribble loop
						if( valueFound )
							break;
					}//end of if
				}//end of group loop
				if( !valueFound )
				{
					foStr += "<fo:inline font-size='15pt'>" +  " All " + "</fo:inline>";				
				}
			}//end of group loop
			foStr += "</fo:block><fo:block></fo:block>";
			return foStr;
		}//end of try block
		catch( Exception e) {
			throw e;
		}
	
	}
	/*Group names with their values for the HTML filter criteria	*/
	private String getFoForGroups( ArrayList  grpNameList, ArrayList grpValList) throws Exception 
	{
		String foStr="";
		try {

			foStr = "<fo:block>";
			// grpValList must be at least as long as grpNameList. Names and values are paired by
			// index.
			for( int i=0; i< grpNameList.size(); i++ )
			{
					foStr += "<fo:inline font-weight='bold' font-size='15pt'>" + grpNameList.get(i).toString() + " : " + "</fo:inline>";
					foStr += "<fo:inline font-size='15pt'>" + grpValList.get(i).toString() + " "+ "</fo:inline>";
			} //End of For loop
			foStr += "</fo:block>";
			return foStr;
		}//end of try block
		catch( Exception e) {
			throw e;
		}
	
	}
	
	
		/*
		Method used to convert a String of text with html data into XSL - fo text 
		@param titleStr - html data that has to be converted 
		@return String   - XSL fo text
		*/
		
		private String getHtmlToFo( String titleStr )
		{
			
			/*
			Html to Fo element to be parsed
			*/
			Document dom 	= null;
			String foStr  = null;
			
			try {
					/*Obtain a factory of DocumentBuilder*/
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					/*Obtain a DocumentBuilder Object*/
					DocumentBuilder parser = dbf.newDocumentBuilder(); 
					
					// The title must be well-formed XML with a single root, which is why
					// getHTMLFormat wraps it in html.
					dom = parser.parse( new ByteArrayInputStream(titleStr.getBytes()) );

					foStr = "<fo:block>";
					
					/*
					Parse the document and send Node List to the 
					function that will convert the Html text to fo text
					*/

					/*Obtain the html Node list*/
					NodeList htmlList = dom.getElementsByTagName("html");
					/*Parse the html node list and send the child nodes to the function parseHTMLTOFO */
					for( int i=0; i<htmlList.getLength(); i++ ) {
							
							NodeList tagList = (htmlList.item(i)).getChildNodes();
							foStr += parseHtmlToFo( tagList);
					}
					/* Close the fo:block tag */
					foStr += "</fo:block>";
				}
				catch(Exception e) {
						// A parse failure is logged and produces an empty string, so the PDF is
						// still generated.
						BaseLogger.log("0",null,null,"Error: In getHTMLToFO :" + e );
						foStr = "";
						e.printStackTrace();
				}
				return foStr;
		}	
		/*
		Function for parsing the Node list that contains HTML data and 
		converting it to a string containing fo text
		@param tagList nodeList - return value of the parsed html text nodelist
		@return String  - fo text extracted from the nodeList
		*/
		
		private String parseHtmlToFo( NodeList tagList ) 
		{	
			/*
			To hold the text
			*/
			
			String foTagStr = "";
			// Offset in foTagStr just after the fo:table start tag, where column definitions are
			// inserted once the table's cells have been counted.
			int tableColPos = 0;
			/*
			Main Logic 
			Looping for each child Node of the html NodeList
			Parse the Nodes and convert the Nodes to the FO text
			appending it to the foTagStr String
			*/
			
			try {
					for( int i=0; i< tagList.getLength(); i++ ) {
							
							/*Node name*/
							Node tagNode = tagList.item(i);
							/*String that holds the end tag of the HTML Node*/
							String endTag  = "";	
							/* TEXT NODE */
							if( (tagNode.getNodeType() == Node.TEXT_NODE ) ) {
									// Text is escaped because it is placed in XSL markup.
									foTagStr += E12GenericUtility.escapeXml( tagNode.getNodeValue() );
							}
							/* Element Node Start tags to be captured*/
							else if( (tagNode.getNodeType() == Node.ELEMENT_NODE ) ) {	
										// Default closing tag for the inline-style elements; the
										// branches below replace it or set it to null.
										endTag = "</fo:inline>";
										if( tagNode.getNodeName().equalsIgnoreCase("b") || tagNode.getNodeName().equalsIgnoreCase("strong") ) 
											{ 
												foTagStr += "<fo:inline font-weight='bold'>";
											} // End of Bold tag 
										else if( tagNode.getNodeName().equalsIgnoreCase("u") ) 
												{	
													foTagStr += "<fo:inline text-decoration='underline'>"; 
												} // End of Underline tag  
										else if( tagNode.getNodeName().equalsIgnoreCase("i") || tagNode.getNodeName().equalsIgnoreCase("em") ) 
												{	
													foTagStr += "<fo:inline font-style='italic'>"; 
												} // End of Italic tag  
										else if( tagNode.getNodeName().equalsIgnoreCase("strike") ) 
												{	
													foTagStr += "<fo:inline text-decoration='line-through'>"; 
												} // End of Strike thru tag  
										else if( tagNode.getNodeName().equalsIgnoreCase("h1") ) 
												{ 
													// h1 maps to 26pt bold and h2 to 25pt bold, based on
													// scaleHtmlToPDF of 20.
													foTagStr += "<fo:inline font-size='" + (scaleHtmlToPDF+6) + "pt' font-weight='bold' "; 
													NamedNodeMap tagAtrib = tagNode.getAttributes();
													for( int j=0; j<tagAtrib.getLength(); j++ )
													{
															Node tagAtribNode = tagAtrib.item(j);
															if( tagAtribNode.getNodeName().equalsIgnoreCase("align") )
															{
																	String alignType = tagAtribNode.getNodeValue();
																	foTagStr += "text-align='" + alignType + "' "; 
															} //End of If
													} 
													foTagStr += ">";
												}// End of H1 tag 
										else if( tagNode.getNodeName().equalsIgnoreCase("h2") ) 
												{ 
													foTagStr += "<fo:inline font-size='" + (scaleHtmlToPDF +5) + "pt' font-weight='bold' "; 
													NamedNodeMap tagAtrib = tagNode.getAttributes();
													for( int j=0; j<tagAtrib.getLength(); j++ ) {
																	Node tagAtribNode = tagAtrib.item(j);
																	
																if( tagAtribNode.getNodeName().equalsIgnoreCase("align") ) {
																		String alignType = tagAtribNode.getNodeValue();
																	foTagStr += "text-align='" + alignType + "' "; 
																} //End of If
													} 
													foTagStr += ">";
												} // End of H2 tag 
										else if( tagNode.getNodeName().equalsIgnoreCase("p") || tagNode.getNodeName().equalsIgnoreCase("div") ) 
												{
													foTagStr += "<fo:block line-height='40pt' ";
													NamedNodeMap tagAtrib = tagNode.getAttributes();
													for( int j=0; j<tagAtrib.getLength(); j++ )
													{
															Node tagAtribNode = tagAtrib.item(j);
															if( tagAtribNode.getNodeName().equalsIgnoreCase("align") )
															{
																	String alignType = tagAtribNode.getNodeValue();
																	foTagStr += "text-align='" + alignType + "' "; 
															} //End of If
													} 
													foTagStr += ">";
													endTag = "</fo:block>";
												} // End of P Tag
										else if( tagNode.getNodeName().equalsIgnoreCase("font") )
												{ 
													foTagStr += "<fo:inline ";
													//Parse the atributes of the font
												NamedNodeMap tagAtrib = tagNode.getAttributes();
											  for( int j=0; j<tagAtrib.getLength(); j++ ) {
														Node tagAtribNode = tagAtrib.item(j);
														/* If the attributeName has size */
														if( tagAtribNode.getNodeName().equalsIgnoreCase("size") ) {
															String size = tagAtribNode.getNodeValue();
															// The HTML size is added to the 20pt base: size="3"
															// gives 23pt. A non-numeric size throws, and the
															// catch below drops the rest of this level.
															foTagStr += "font-size='" + ( scaleHtmlToPDF + Integer.parseInt( size ) ) + "pt' ";
														} // End of size
														else if( tagAtribNode.getNodeName().equalsIgnoreCase("color") ) {
																 String color = tagAtribNode.getNodeValue();
																 foTagStr += "color='" + color  + "' ";
															} //End of Color tag
														else if( tagAtribNode.getNodeName().equalsIgnoreCase("face") ) {
																 String fontFace = tagAtribNode.getNodeValue();
																 String fontFamily = null;
																	if( fontFace.equalsIgnoreCase("Times New Roman") ) 
																		fontFamily = "Times";
																	else if( fontFace.equalsIgnoreCase("Arial") || fontFace.equalsIgnoreCase("Verdana") ) 
																			fontFamily = "Helvetica";
																	else if( fontFace.equalsIgnoreCase("Courier New") ) 
																			fontFamily = "Courier";			
																	else 
																		fontFamily = fontFace;
																	foTagStr += "font-family='" + fontFamily + "' ";			
															} // End of FONT FACE
														else if( tagAtribNode.getNodeName().equalsIgnoreCase("style") ) {
																	String styleVal = tagAtribNode.getNodeValue();
																	int index = styleVal.indexOf("BACKGROUND-COLOR:");
																	if( index != -1 ) {
																					// Skips the 17-character "BACKGROUND-COLOR:" plus
																					// one more character. "BACKGROUND-COLOR: #ff0000"
																					// gives "#ff0000". The match is case-sensitive.
																					foTagStr += "background-color='" + styleVal.substring(index+18) + "' ";
																	} //End of If 			
															} //End of Style Tag
									          } // End of For	
												foTagStr += ">";
										} // End of Font Tag 
										else if( tagNode.getNodeName().equalsIgnoreCase("img") ) {
													foTagStr += "<fo:external-graphic top='2pt' ";
													//Parse the atributes of the img
												NamedNodeMap tagAtrib = tagNode.getAttributes();
												for( int j=0; j<tagAtrib.getLength(); j++ ) {	
														Node tagAtribNode = tagAtrib.item(j);
														/* If the attributeName has src name */
														if( tagAtribNode.getNodeName().equalsIgnoreCase("src") ) {
																String source = tagAtribNode.getNodeValue();
																foTagStr += "src='" + source + "' ";
															} // End of if - source
														 else if( tagAtribNode.getNodeName().equalsIgnoreCase("width") ) {
																 	String width = tagAtribNode.getNodeValue();
																	foTagStr += "width='" + width + "pt' " ; 
																} // End of If Width 
														else if( tagAtribNode.getNodeName().equalsIgnoreCase("height") ) {
																 	String height = tagAtribNode.getNodeValue();
																	foTagStr += "height='" + height + "pt' ";
																}//End of If Height
														else if( tagAtribNode.getNodeName().equalsIgnoreCase("border") ) {
																String borderVal = tagAtribNode.getNodeValue();
																foTagStr += "border-bottom-color='#000000' border-bottom-style='solid' border-bottom-width='" + borderVal + "pt' ";
																}  // End of If Border
              					}// End of for loop	
												foTagStr += "/>";
												// fo:external-graphic is already self-closed, so no
												// end tag is added.
												endTag = null;
										}//End of Img
										else if( tagNode.getNodeName().equalsIgnoreCase("sub") ) {
													foTagStr += "<fo:inline vertical-align='sub'>";				
												} //End of SUB 
									    else if( tagNode.getNodeName().equalsIgnoreCase("sup") ) {
													foTagStr += "<fo:inline vertical-align='super'>";
												} // End of SUP
									    else if( tagNode.getNodeName().equalsIgnoreCase("hr") ) {
													foTagStr += "<fo:block><fo:leader leader-pattern='rule'/></fo:block>";
													endTag = null;
												} // End of <hr>
									    else if( tagNode.getNodeName().equalsIgnoreCase("a") ) 
												{	
													foTagStr += "<fo:basic-link color='blue' ";
													NamedNodeMap tagAtrib = tagNode.getAttributes();
													for( int j=0; j<tagAtrib.getLength(); j++ )
													{
															Node tagAtribNode = tagAtrib.item(j);
															if( tagAtribNode.getNodeName().equalsIgnoreCase("href") )
															{
																	String ref = tagAtribNode.getNodeValue();
																	foTagStr += "external-destination='" + ref + "' "; 
															}
													}
													foTagStr += ">";
													endTag = "</fo:basic-link>";
												}//End of hyperlink
        						//Orederd List to be added
					  						else if( tagNode.getNodeName().equalsIgnoreCase("ol") ) {
               						foTagStr += "<fo:list-block provisional-distance-between-starts='0.75cm' provisional-label-separation='0.5cm' space-after='12pt' start-indent='1cm' >";
                					// Numbering restarts at 1 for each ol, and li labels read from
                					// these fields.
                					itemCount = 1;
                					listType = 'o';
                					endTag = "</fo:list-block>";
          					} else if( tagNode.getNodeName().equalsIgnoreCase("ul") ) {
										/*Unordered list*/
                					foTagStr += "<fo:list-block provisional-distance-between-starts='0.75cm' provisional-label-separation='0.5cm' space-after='12pt' start-indent='1cm' >";
                					itemCount = 1;
                					listType = 'u';
                					endTag = "</fo:list-block>";
          					} else if( tagNode.getNodeName().equalsIgnoreCase("li") ) {
														// Ordered items are labelled "1. ", "2. " and so on;
														// unordered items get a bullet.
														if( listType == 'o') 
                						 foTagStr += "  <fo:list-item><fo:list-item-label end-indent='label-end()'><fo:block>" + ( itemCount++) +". " + "</fo:block></fo:list-item-label><fo:list-item-body start-indent='body-start()'><fo:block>";
														else if(listType == 'u') 
														 foTagStr += "  <fo:list-item><fo:list-item-label end-indent='label-end()'><fo:block>"+"&#x2022;"+"</fo:block></fo:list-item-label><fo:list-item-body start-indent='body-start()'><fo:block>";
														endTag = "</fo:block></fo:list-item-body></fo:list-item>";
												} // End of Tag 
										/*Table HTML tags*/
										 else if( tagNode.getNodeName().equalsIgnoreCase("table") ) {
            					foTagStr += "<fo:table table-layout='fixed'  border-separation='10pt'>";
            					// Recorded before the rows are converted, because the column count
            					// is only known at the closing tag.
            					tableColPos = foTagStr.length();
            					endTag = "</fo:table>";
          				} else if( tagNode.getNodeName().equalsIgnoreCase("tbody") ) {										
          						foTagStr = foTagStr + "<fo:table-body";
            					foTagStr = foTagStr + ">";
           						endTag   = "</fo:table-body>";
          				}	else if( tagNode.getNodeName().equalsIgnoreCase("tr") ) {										
          						foTagStr = foTagStr + "<fo:table-row";
          								NamedNodeMap trAtrib = tagNode.getAttributes();
          							// Counting restarts for each row, so the last row's td count
          							// decides the table's columns.
          							columnCount = 0;	

            					foTagStr = foTagStr + ">";
           						endTag   = "</fo:table-row>";
          				} else if( tagNode.getNodeName().equalsIgnoreCase("td") ) {
           					foTagStr = foTagStr + "<fo:table-cell border-width='0.1pt' border-style='solid' border-color='#c0c0c0' display-align='center' padding-start='2pt' padding-end='2pt'>";
										foTagStr =  foTagStr + "<fo:block line-height='20pt'>";
										// Each td adds one column to the current row's count.
										columnCount++;
           					endTag = "</fo:block></fo:table-cell>";
          				}
        					//Check if the Node has any child Nodes 
        					if( tagNode.hasChildNodes() ) {
          					NodeList childTag = tagNode.getChildNodes();
          					foTagStr += parseHtmlToFo( childTag );
        					}
								// If the endTag not equal to null append the end tag
								if( endTag != null ) {
								
								    if( endTag.equalsIgnoreCase("</fo:table>") ) {
								        String colTags = "";
								        for( int j=0; j<columnCount;j++ ) 
								           colTags += "<fo:table-column column-width='100pt'/>";
								        // Inserts one 100pt fo:table-column per cell of the last
								        // row right after the table start tag, then closes the
								        // table. Three cells give three 100pt columns.
								        foTagStr = foTagStr.substring( 0, tableColPos ) + colTags + foTagStr.substring( tableColPos ) + endTag;
								     } else
								foTagStr += endTag;
        				} 
		      } //End of Element node
	    	} //End of for loop
			} //End of try
			catch( Exception e ) {
						// An exception stops this level; the text converted so far is returned and
						// the remaining siblings are dropped.
						BaseLogger.log("0",null,null,"Exception: In parseHTMLToFO :" + e );
				}	
				return foTagStr;
			}	//End of parseHtmlToFo
			
			/*
			Function for ending the XSL Stylesheet
			@return String containing the XSL end elements (</yyyy>  and </yyy>)
			*/
			
			private String getEndElements(String xslCondition) throws Exception
			{
					try 
					{

					StringBuffer endElementsString = new StringBuffer();

				endElementsString.append("</fo:flow>\n");
				endElementsString.append("</fo:page-sequence>\n");
				endElementsString.append("</fo:root>\n");
			endElementsString.append("</xsl:template>\n");
		endElementsString.append("</xsl:stylesheet>\n");
		return endElementsString.toString();
	}
	catch( Exception e) {
					 throw e;
				}
	
			} // end of getEndElements Function


/*
	Function called for printing the table columns
   @return String     
	@exception Exception 
*/

	private String getHTMLValues( int rowsIndex) throws Exception
	{
		/*String to hold the body part of the File*/
		StringBuffer foText = new StringBuffer();

		/*StringBuffer to hold the text*/

		StringBuffer commonContent = new StringBuffer();

		int      noOfColumnElements  = columnElements.size();
		int      noOfValueElements   = valueElements.size();
		int      noOfCrossElements   = 0;

		int scaleFont = 4;
		
		// arCrossTab is set only by getCrossTabsValues, so it stays null when setTableParseDom saw
		// no crosstab columns.
		if( this.arCrossTab!=null )
		  noOfCrossElements    = this.arCrossTab.size();

		int totElements      = noOfColumnElements + noOfCrossElements;
		BaseLogger.log("3",null,null, totElements );
		

		try
		{
		foText.append("<fo:table-body>\n");
		// For selected group "A", only the rows element at position rowsIndex is rendered; XSLT
		// positions start at 1. In other cases rowsIndex is ignored.
		if (genProp.getSelectedGroup().equalsIgnoreCase("A") ) {
		   foText.append("<xsl:for-each select=\"/AllRows/rows\" >");
		   foText.append("<xsl:if test=\"position() = " +  rowsIndex + "\">");
		   foText.append("<xsl:for-each select=\"row\">");
		}
		else
		   foText.append("<xsl:for-each select=\"/rows/row\" >\n");
		foText.append("<fo:table-row>\n");
		//get the value elements of the row 
		foText.append("<xsl:for-each select='value'>\n");
		
		/*
		get the position of the value element in the XML
		*/
		
		foText.append("<xsl:variable name=\"cellposition\">");
		foText.append("<xsl:value-of select=\"position()\"/>");
		foText.append("</xsl:variable>\t");
		foText.append("<xsl:variable name=\"celldata\">     ");
		foText.append("<xsl:choose>");
		// Values with hide='1' print empty; others are whitespace-normalised with double quotes
		// removed.
		foText.append("<xsl:when test=\"./@hide='1'\"><xsl:value-of select=\"translate('','&#x22;','')\"/></xsl:when>");
		foText.append("<xsl:otherwise><xsl:value-of select=\"translate(normalize-space(.),'&#x22;', '')\"/></xsl:otherwise>");
		foText.append("</xsl:choose>");
		foText.append("</xsl:variable>");
		foText.append("<fo:table-cell border-width='0.1pt' border-style='solid' border-color='#c0c0c0' display-align='center' padding-start='2pt' padding-end='2pt'>\n");
		// Takes the formatting of the coldef column whose position equals the value's position.
		foText.append("<xsl:for-each select=\"//rows/coldef/column\">");
		/*
		Apply the format of the column whose position
		is equal to the position of the value
		*/
		
		foText.append("<xsl:if test=\"position() = normalize-space($cellposition)\">");
		foText.append("<xsl:variable name=\"columnfont1\">");
		foText.append("\t<xsl:value-of select=\"fontfamily\"/>");
		foText.append("</xsl:variable>");
		// Font names are upper-cased so the mapping below matches regardless of case.
		foText.append("<xsl:variable name=\"columnfont\" select=\"translate($columnfont1,'abcdefghijklmnopqrstuvwxyz','ABCDEFGHIJKLMNOPQRSTUVWXYZ')\">");
		foText.append("</xsl:variable>");
		foText.append("<xsl:variable name=\"colfont\">");
		foText.append("<xsl:choose>");
		// Maps to the fonts named below; any other name is passed through upper-cased.
		foText.append("<xsl:when test=\"$columnfont = 'TIMES NEW ROMAN'\"><xsl:value-of select=\"'Times'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'HELVETICA'\"><xsl:value-of select=\"'Helvetica'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'ARIAL'\"><xsl:value-of select=\"'Helvetica'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'VERDANA'\"><xsl:value-of select=\"'Helvetica'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'COURIER'\"><xsl:value-of select=\"'Courier'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'WEBDINGS'\"><xsl:value-of select=\"'sans-serif'\"/></xsl:when>");
		foText.append("<xsl:when test=\"$columnfont = 'WINGDINGS'\"><xsl:value-of select=\"'sans-serif'\"/></xsl:when>");
		foText.append("<xsl:otherwise><xsl:value-of select=\"$columnfont\"/></xsl:otherwise>");
		foText.append("</xsl:choose>");
		foText.append("</xsl:variable>");
		foText.append("<xsl:variable name=\"colfontsize\">");
		foText.append("\t<xsl:value-of select=\"fontsize\"/>");
		foText.append("</xsl:variable>");		
		commonContent.append("<xsl:variable name=\"underline\">\t<xsl:value-of select=\"underline\"/></xsl:variable>");
		commonContent.append("<xsl:variable name=\"undlvalue\">");
		commonContent.append("<xsl:choose>");
		commonContent.append("<xsl:when test=\"$underline = 0\"><xsl:value-of select=\"'none'\"/></xsl:when>");
		commonContent.append("<xsl:otherwise><xsl:value-of select=\"'underline'\"/></xsl:otherwise>");
		commonContent.append("</xsl:choose>");
		commonContent.append("</xsl:variable>");		
		commonContent.append("<xsl:variable name=\"italics\">\t<xsl:value-of select=\"italic\"/></xsl:variable>");
		commonContent.append("<xsl:variable name=\"italicvalue\">");
		commonContent.append("<xsl:choose>");
		commonContent.append("<xsl:when test=\"$italics = 0\"><xsl:value-of select=\"'normal'\"/></xsl:when>");
		commonContent.append("<xsl:otherwise><xsl:value-of select=\"'italic'\"/></xsl:otherwise>");
		commonContent.append("</xsl:choose>");
		commonContent.append("</xsl:variable>");
		commonContent.append("<xsl:variable name=\"aligns\">\t<xsl:value-of select=\"align\"/></xsl:variable>");
		commonContent.append("<xsl:variable name=\"alignvalue\">");
		commonContent.append("<xsl:choose>");
		// align 1 is left, 2 right, 3 center, and anything else is justify.
		commonContent.append("<xsl:when test=\"$aligns = 1\"><xsl:value-of select=\"'left'\"/></xsl:when>");
		commonContent.append("<xsl:when test=\"$aligns = 2\"><xsl:value-of select=\"'right'\"/></xsl:when>");
		commonContent.append("<xsl:when test=\"$aligns = 3\"><xsl:value-of select=\"'center'\"/></xsl:when>");
		commonContent.append("<xsl:otherwise><xsl:value-of select=\"'justify'\"/></xsl:otherwise>");
		commonContent.append("</xsl:choose>");
		commonContent.append("</xsl:variable>");
		commonContent.append("<xsl:variable name=\"bold\">\t<xsl:value-of select=\"bold\"/></xsl:variable>");
		commonContent.append("<xsl:variable name=\"boldvalue\">");
		commonContent.append("<xsl:choose>");
		commonContent.append("<xsl:when test=\"$bold = 0\"><xsl:value-of select=\"'normal'\"/></xsl:when> ");
		commonContent.append("<xsl:otherwise><xsl:value-of select=\"'bold'\"/></xsl:otherwise>");
		commonContent.append("</xsl:choose>");
		commonContent.append("</xsl:variable>");
		foText.append("<xsl:variable name=\"fcolor\">\t<xsl:value-of select=\"fgcolor\"/></xsl:variable>");
		foText.append("<xsl:variable name=\"fontcolor\">");
		foText.append("<xsl:choose>");
		// An empty fgcolor is black.
		foText.append("<xsl:when test=\"$fcolor = ''\"><xsl:value-of select=\"'#000000'\"/></xsl:when>");
		foText.append("<xsl:otherwise><xsl:value-of select=\"$fcolor\"/></xsl:otherwise>");
		foText.append("</xsl:choose>");
		foText.append("</xsl:variable>");
	 
		foText.append(commonContent.toString());
		
		// Line height is the font size plus 1, so size 10 gives an 11pt line.
		foText.append("<fo:block line-height=\"{$colfontsize+1}pt\" font-size=\"{$colfontsize}pt\" font-family=\"{$colfont}\" font-style=\"{$ italicvalue}\" text-align=\"{$ alignvalue}\" text-decoration=\"{$ undlvalue}\" font-weight=\"{$ boldvalue}\" color=\"{$ fontcolor}\" wrap-option='wrap'  padding-top='2pt' padding-bottom='2pt'> <xsl:value-of select=\"$celldata\"/>\n");							
		foText.append("</fo:block>");
		foText.append("  </xsl:if>");
		foText.append("  </xsl:for-each>");
		foText.append("   </fo:table-cell>\n");

		foText.append("</xsl:for-each>\n");
		foText.append("</fo:table-row>\n");
		foText.append("</xsl:for-each>\n");
		if (genProp.getSelectedGroup().equalsIgnoreCase("A") ) {
		   foText.append("</xsl:if>\n");
		   foText.append("</xsl:for-each>\n");
		}
		foText.append("</fo:table-body>\n");

		
		return foText.toString();	

		

	}
	catch( Exception e) {
			 throw e;
		}

}// end of getHTMLValues function


	 /*
	   Builds the complete XSL-FO stylesheet for the table and writes it to the table XSL file.
		 @param filteredGroupfName name of the xml file containing the selected group values, may be null or empty
		 @exception Exception 				
		 */
	public void getPDFTable(String filteredGroupfName) throws Exception
	{
		try
		{	
	
			StringBuffer foTextTableAdded = new StringBuffer();
	
			// setTableParseDom must have run first: getHTMLFormat reads alColumns and the table
			// below uses xslColumnText.
			foTextTableAdded.append(getHTMLFormat());
			foTextTableAdded.append("<!-- this defines a title level 2-->\n");
			foTextTableAdded.append("<fo:block font-size='16pt'\n");
			foTextTableAdded.append("font-family='sans-serif'\n");
			foTextTableAdded.append("space-after.optimum='25pt'\n");
			foTextTableAdded.append("text-align='left'>\n");
			// Without a filtered-group file name, the group line is left out and the block holds
			// no text.
			if( filteredGroupfName != null && filteredGroupfName.length() > 0 )
				foTextTableAdded.append(getFoForGroups(filteredGroupfName));
			foTextTableAdded.append("</fo:block>\n");
			foTextTableAdded.append("<fo:table table-layout='fixed' border-separation='10pt'>\n");
			

			// For writing the table statements into string fowhich will be written to the table xsl File
			foTextTableAdded.append(xslColumnText);// adding the table xsl generated in setTableParseDom
																			// to the stringBuffer	
			foTextTableAdded.append(getHTMLValues(-1));
			
			foTextTableAdded.append("</fo:table>\n");
			
		
			foTextTableAdded.append("</fo:flow>\n");
			foTextTableAdded.append("</fo:page-sequence>\n");
			foTextTableAdded.append("</fo:root>\n");	
			foTextTableAdded.append("</xsl:template>\n");
			foTextTableAdded.append("</xsl:stylesheet>\n");

   		 	writeToFileTable(foTextTableAdded.toString());

		}
		catch( Exception e) {
			/*
       Call to set the default error code
 			*/
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void getPDFTable(ArrayList  uniqueValList) throws Exception
	{
		try
		{			
			StringBuffer foTextTableAdded = new StringBuffer();
			
			foTextTableAdded.append(getHTMLFormat());
			BaseLogger.log("3",null,null, "uniqueValList >>" + uniqueValList );
			for( int i=0; i<uniqueValList.size(); i++ )
			{
			
						String uniqueValStr = (String)uniqueValList.get(i);
						BaseLogger.log("3",null,null, "uniqueValStr >>" + uniqueValStr );
						
						ArrayList grpNameList = new ArrayList() ;
						ArrayList grpValList  = new ArrayList();

						foTextTableAdded.append("<!-- this defines a title level 2-->\n");
						foTextTableAdded.append("<fo:block font-size='16pt'\n");
						foTextTableAdded.append("font-family='sans-serif'\n");
						foTextTableAdded.append("space-after.optimum='25pt'\n");
						foTextTableAdded.append("text-align='left'>\n");
						int cnt = 0;
						int index = -1;
						// Each entry is "v1~v2~…", matched by position to groupElements.
						// "North~Retail" pairs the first group column with North and the second
						// with Retail. More segments than group columns throws
						// IndexOutOfBoundsException.
						while( (index = uniqueValStr.indexOf("~")) != -1 )
						{
								grpNameList.add( ((Column)groupElements.get(cnt)).getDisplayName() );
								grpValList.add( uniqueValStr.substring(0,index));
								uniqueValStr = uniqueValStr.substring(index+1);
								cnt++;
						}
						// The part after the last '~' belongs to the next group column, so even a
						// value without '~' needs one group column.
						grpNameList.add( ((Column)groupElements.get(cnt)).getDisplayName() );
						grpValList.add(uniqueValStr);
						foTextTableAdded.append(getFoForGroups(grpNameList,grpValList));
						
						foTextTableAdded.append("</fo:block>\n");	

						// Each group value gets its own table with a page break after it, except
						// the last.
						if( i==uniqueValList.size()-1 )	
						   foTextTableAdded.append("<fo:table table-layout='fixed' border-separation='10pt'>\n");
						else
						   foTextTableAdded.append("<fo:table table-layout='fixed' border-separation='10pt' break-after='page'>\n");

						foTextTableAdded.append(xslColumnText);
						// Table i renders the (i+1)-th rows element, so uniqueValList must follow
						// the order of the rows elements under AllRows.
						foTextTableAdded.append(getHTMLValues(i+1));
					 	foTextTableAdded.append("</fo:table>\n");
			}
			foTextTableAdded.append("</fo:flow>\n");
			foTextTableAdded.append("</fo:page-sequence>\n");
			foTextTableAdded.append("</fo:root>\n");	
			foTextTableAdded.append("</xsl:template>\n");
			foTextTableAdded.append("</xsl:stylesheet>\n");

    	writeToFileTable(foTextTableAdded.toString());

		}
		catch( Exception e) {
			/*
       Call to set the default error code
 			*/
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	private void writeToFileGroup( String fileContent ) throws Exception
	{
		try {
				FileWriter fos = new FileWriter( getGroupFileName() );
				fos.write( fileContent );	
				fos.flush();
				fos.close();
			}
		catch( Exception e) {
			throw e;
		}
 	}

	private void writeToFileTable( String fileContent ) throws Exception
	{
		try {
				// Overwrites any existing file under the table file name.
				FileWriter fos = new FileWriter( getTableFileName() );
				fos.write( fileContent );	
				fos.flush();
				fos.close();
			}
		catch( Exception e) {
			throw e;
		}
 	}
	
	private void setFileNames() throws Exception
	{
		try {
				// The random suffix keeps separate instances from writing to the same XSL file
				// under BIHOME/xmldatafiles.
				String xslTableFileName = CommonConstants.BIHOME + File.separator + "xmldatafiles" + File.separator + "TablesPdf" + Math.random() +".xsl"; 
				setTableFileName( xslTableFileName );
		}	
		catch( Exception e) {
			throw e;
		}
	}
	
	
	private void setGroupFileName(String xslGroupFileName) throws Exception {
		
		try {
			 this.xslGroupFileName = xslGroupFileName;
		}
		catch( Exception e) {
			throw e;
		}
	}
	
	private void setTableFileName(String xslTableFileName) throws Exception {
		
		try {
			 this.xslTableFileName = xslTableFileName;
		}
		catch( Exception e) {
			throw e;
		}
	}
	
	
	private String getGroupFileName() throws Exception {
		
		try {
			 return xslGroupFileName;
		}
		catch( Exception e) {
			throw e;
		}
	}
	
	/*
	This function is to be called from the BIBean that will get the FileName of the XSL File .
  @return String file name of the XSL File 
	@exception Exception 
	*/
	
	public String getTableFileName() throws Exception {
		
		try {
			BaseLogger.log("3",null,null, "The file name is" + this.xslTableFileName);
			return xslTableFileName;
		}
		catch( Exception e) {
			/*
       Call to set the default error code
 			*/
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
/*
 Method for Obtaining the Common column information from the Document
 @param doc Document obtained from running the Xslt filter for Column Information 
 @return ArrayList containing the common column information
*/

private ArrayList getCommonColumnList( Document doc ) throws Exception 
{
	try {
		ArrayList commonColumnList = new ArrayList();
		ArrayList tempCommonColumnList = null;
		NodeList colIndexList = doc.getElementsByTagName("COLINDEX");
		NodeList colSpanList  = doc.getElementsByTagName("COLSPAN");
		NodeList colDataList  = doc.getElementsByTagName("COLDATA");	

		// COLINDEX, COLSPAN and COLDATA are paired by index. The last two need at least as many
		// entries as COLINDEX, and each entry needs a text child.
		for( int i=0; i<colIndexList.getLength(); i++ ) {			
					tempCommonColumnList = new ArrayList();
					tempCommonColumnList.add(colIndexList.item(i).getFirstChild().getNodeValue());
					tempCommonColumnList.add(colSpanList.item(i).getFirstChild().getNodeValue() );
					tempCommonColumnList.add(colDataList.item(i).getFirstChild().getNodeValue());
					commonColumnList.add(tempCommonColumnList);
		}
		return commonColumnList;
	} //End of main try
	catch(Exception e){
		throw e;
	}
} //End of getCommonColumnList() function
			
	
			
}// end of class
