package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
* This class generates the XSL used to display browse and detail pages.
*/
public class I18NLabel implements Serializable
{
	boolean isCssFile = false;
	
	/**
	Holds language string   
	*/
	String language = new String("en");

	/**
	Holds country string
	*/
	String country = new String("US");	

	/**
	Holds xsl text that is generated at runtime.
	*/
	static String xslTextToBeAdded = "";	
	
	/**
	Holds mode value.
	*/
	public String editFlag = "";

	/**
	Holds object context value.
	*/
	public static String objContext = "1";
	
	/**
	Holds page context value.
	*/
	public static String pageContext = "1"; 
	
	/**
	Holds object window name for which we have to generate xsl file.
	*/
	public static String objName = "";
	
	/**
	Holds key flag value.
	*/
	String keyFlag = null;	
	
	int tableWidth = 0;
	
	ArrayList itemChangeList = null;
	
	String displayTheme = null;
	boolean isTaxApp = false;
	
	
	/**
	 * Returns the XSL String to be added to generate new XSL file.
	 * 
	 * @param eFlag  Flag Value.
	 * @param appContext  Application Context.
	 * @param paramMap Parameter Values.
	 * @param userInfo  Bean containing user information
	 * 
	 * @return String
	 * 
	 * @throws ITMException
	 */
    
	public String getXSL( String eFlag, String appContext, HashMap paramMap, UserInfoBean userInfo ) throws ITMException 
	{
		// objName, pageContext and objContext are static as well, so the values logged here are
		// the last ones any instance set, not values owned by this object.
		BaseLogger.log("2",userInfo,null,"Creating XSL file for :["+ objName +"]["+ pageContext +"]["+ objContext +"]["+ language +"]["+ country +"]["+ eFlag +"]");
		
		editFlag = eFlag;		
	
		try
		{
			// Unboxing fails with a NullPointerException if IS_TAX_APPL is absent, and a
			// ClassCastException if it is not a Boolean; both end up wrapped in ITMException by
			// the catch below.
			boolean isTaxApplicable = ((Boolean) paramMap.get("IS_TAX_APPL")).booleanValue();
			this.isTaxApp = isTaxApplicable;
						
			keyFlag = (String)paramMap.get("KEY_FLAG");
			// EDIT_TMPLT may be any object whose toString() is an integer, such as "3" or Integer
			// 3; other text throws NumberFormatException.
			int editTmplt = (new Integer(paramMap.get("EDIT_TMPLT").toString())).intValue();
			
			
			BaseLogger.log("3",userInfo, null,"isTaxApplicable :[" +isTaxApplicable +"]" +
					" keyFlag :[" +keyFlag +"]" +
					" editTmplt :[" +editTmplt +"]"
					);

		    String tempForTableWidth = "";
				
			// xslTextToBeAdded is static, so every instance shares it and this assignment restarts
			// the stylesheet for all of them; two calls running together interleave their text.
			xslTextToBeAdded =	"<?xml version='1.0' encoding='"+ CommonConstants.ENCODING +"'?>\n";
			xslTextToBeAdded = xslTextToBeAdded+	"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n";
			// Templates that serialize an element and its attributes as escaped markup text
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:template match=\"*\" mode=\"serialize\">";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:text>&lt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:apply-templates select=\"@*\" mode=\"serialize\" />";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:choose>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:when test=\"node()\">";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:text>&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:apply-templates mode=\"serialize\" />";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>&lt;/</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:when>";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:otherwise>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:text> /&gt;</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:otherwise>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:choose>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:template>";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:template match=\"@*\" mode=\"serialize\">";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text> </xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" <xsl:value-of select=\"name()\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"  <xsl:text>=\"</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:value-of select=\".\"/>";
			xslTextToBeAdded = xslTextToBeAdded+"   <xsl:text>\"</xsl:text>";
			xslTextToBeAdded = xslTextToBeAdded+" </xsl:template>";

			xslTextToBeAdded = xslTextToBeAdded+"<xsl:template match=\"/\">\n";
			xslTextToBeAdded = xslTextToBeAdded+"<html>\n";		


			xslTextToBeAdded = xslTextToBeAdded+"<head>\n";		
			String file = (appContext+"webitm"+File.separator+"css"+File.separator+"default.css");
			
			BaseLogger.log("3",userInfo, null,"I18NLabel :: getXSL :: this.displayTheme[" +this.displayTheme +"]");
			
			if( this.displayTheme != null && this.displayTheme.length() > 0 )
			{
				
				file = ( (appContext+ "webitm"+ File.separator+"css"+ File.separator + this.displayTheme +File.separator+ "default.css" ) );
				BaseLogger.log("3",userInfo, null,"I18NLabel :: getXSL :: this.displayTheme ::file[" +file +"]");
			}

			
			File cssFile = new File( file );
			// isCssFile is kept in a field because the browse table below picks class-based or
			// inline styling from it.
			isCssFile = cssFile.exists();
			if( cssFile.exists() )
			{
				// The link always points to /ibase/webitm/css/<displayTheme>/default.css, even
				// when the existence check used the file without a theme folder; with no theme the
				// href holds the text "null".
				xslTextToBeAdded = xslTextToBeAdded+"<link type=\"text/css\" rel=\"stylesheet\" href=\"/ibase/webitm/css/"+ this.displayTheme +"/default.css\"/>\n";		
			}
			xslTextToBeAdded = xslTextToBeAdded+"</head>\n";
		
			
			// pageContext "2" is the detail page and "1" the browse page; any other value gets no
			// <body> tag but still gets the closing one later.
			if(pageContext.equals("2")) //detail
			{				
				
				// Only edit ("E") and add ("A") modes call disableFld() on load; the detail body
				// in other modes has an empty onload.
				if( eFlag.equalsIgnoreCase("E") || eFlag.equalsIgnoreCase("A") )
					xslTextToBeAdded = xslTextToBeAdded+"<body class='headerDetailBody' onload='disableFld();'>\n";		
				else
					xslTextToBeAdded = xslTextToBeAdded+"<body class='headerDetailBody' onload=''>\n";
			}
			else if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<body id='groupDiv'  bgcolor='#E7E7ED' >";
			}


			// The item-change list is read only in edit or add mode; otherwise it keeps whatever
			// an earlier call left in it.
			if(editFlag.equalsIgnoreCase("E") || editFlag.equalsIgnoreCase("A"))
			{
				itemChangeList = getElemItemChangeList(objName, objContext, userInfo);		
			}

		
			if(pageContext.equalsIgnoreCase("1")) //brow
				xslTextToBeAdded = xslTextToBeAdded+"<FORM id=\"brow\" METHOD=\"POST\" ACTION=\"fwd.jsp\">\n";
			else 
				xslTextToBeAdded = xslTextToBeAdded+"<FORM id=\"detail\" METHOD=\"POST\" ACTION=\"MasterSave.jsp\">\n";

		
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='OBJ_NAME' value='"+objName+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='PAGE_CONTEXT' value='"+pageContext+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='OBJ_CONTEXT' value='"+objContext+"'/>\n";		
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='EDIT_FLAG' value='"+editFlag+"'/>\n";
			xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='EDIT_TMPLT' value='"+editTmplt+"'/>\n";
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DOM_ID' value=''/>\n";		
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DB_ID' value=''/>\n";
				// CONFIRM_COL and CONFIRM_VAL are joined with '~' into one value, for example
				// "status~Y"; a missing key yields the text "null" on that side.
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='CONFIRM_ID' value='"+(String)paramMap.get("CONFIRM_COL")+"~"+(String)paramMap.get("CONFIRM_VAL")+"'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='COL_NAME' value=''/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='ORDER' value='ascending'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='DATATYPE' value='text'/>\n";
				// ORDER and DATATYPE start as 'ascending' and 'text'; COL_NAME starts empty, so no
				// sort column is chosen until the page sets one.
				xslTextToBeAdded = xslTextToBeAdded+"<INPUT type='hidden' name='REFRESH_MODE' value='false'/>\n";			
			}
				
		
			// This opens the outer loop over group0; it is closed by the second of the two closing
			// for-each tags at the end.
			xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"/DocumentRoot/group0\">\n";
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"col_name\" select=\"../col_name\"/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"datatype\" select=\"../datatype\"/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:variable name=\"sort_order\" select=\"../order\"/>\n";
			
				xslTextToBeAdded = xslTextToBeAdded+"<script>\n";
				xslTextToBeAdded = xslTextToBeAdded+"var sortOrder='<xsl:value-of select=\"$sort_order\"/>';\n";
				xslTextToBeAdded = xslTextToBeAdded+"var isAnyRecordSelected = false;\n";
				xslTextToBeAdded = xslTextToBeAdded+"</script>\n";
			}
		
			// Loop over Header0, closed by the first of the two closing for-each tags at the end.
			xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Header0\">\n";		
		
			if(pageContext.equals("1")) //brow
			{	
				if( isCssFile )
				{
					if( objName.equalsIgnoreCase("Taxtran") )
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" class=\"browDataDiv\">";		
					else
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" class=\"browDataDiv\">";		
				}
				else
				{
					if( objName.equalsIgnoreCase("TAXTRAN") )
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" style=\"left:.5%;top:1%;width:99%;height:97.5%;position:absolute;overflow:auto;\">";		
					else
						xslTextToBeAdded = xslTextToBeAdded+"<div id=\"dataDivID1"+objContext+"\" style=\"left:.5%;top:1%;width:99%;height:97.5%;position:absolute;overflow:auto;\">";				
				}
				
				// This <TABLE> tag and its style attribute are left open; the rest of the style
				// and the closing '>' are added once setProperties() has set tableWidth.
				xslTextToBeAdded = xslTextToBeAdded+"\n<TABLE name=\"main\" id=\"main\" ";	
				
				if( isCssFile )
				{
					xslTextToBeAdded = xslTextToBeAdded+" class=\"tableClass\" ";				
					xslTextToBeAdded = xslTextToBeAdded+" style=\"";					
				}
				else
					xslTextToBeAdded = xslTextToBeAdded+" style=\"";				
			}

			// tabContentHTML collects the detail page body; finalFormXSLBuff may wrap it in a tab
			// container before it is added to the stylesheet.
			StringBuffer tabContentHTML = new StringBuffer();
			StringBuffer finalFormXSLBuff = new StringBuffer();
			if( pageContext.equals("2") ) //detail
			{ 
				if(!objName.equalsIgnoreCase("TAXTRAN"))
				{
					// Rows whose updateFlag is 'D' are left out, so deleted records never show.
					// Detail elements are named by context, for example Detail2 when objContext is
					// "2".
					xslTextToBeAdded =	xslTextToBeAdded + "<xsl:for-each select=\"./Detail"+this.objContext+"[attribute/@updateFlag!='D']\">\n";
				}
				else
				{
					xslTextToBeAdded =	xslTextToBeAdded + "<xsl:for-each select=\"./Tax[attribute/@updateFlag!='D']\">\n";
				}
				xslTextToBeAdded =	xslTextToBeAdded + "<INPUT type='hidden' name='DOM_ID' value='{@domID}'/>\n";		
				xslTextToBeAdded =	xslTextToBeAdded + "<INPUT type='hidden' name='DB_ID' value='{@dbID}'/>\n";
				
				if(objName.equalsIgnoreCase("TAXTRAN"))
				{
					xslTextToBeAdded =	xslTextToBeAdded + "<SPAN name=\"detailTabName\" id=\"detailTabId\" class=\"detailTabImg\" onclick=\"parent.eventHandler('SHOW_DATA')\">"+
					"<CENTER>Detail</CENTER>\n"+
                    "</SPAN>\n";
					xslTextToBeAdded =	xslTextToBeAdded + "<SPAN name=\"taxTabName\" id=\"taxTabId\" class=\"taxTabImg\">"+
					"<CENTER>Tax</CENTER>\n"+
					"</SPAN>\n";
				}
			
				tabContentHTML.append("<div  id=\"dataDivID2"+objContext+"\" class=\"detailDataDiv\">\n");
			
				tabContentHTML.append("<SPAN name=\"PopUpIcon\" id=\"PopUpIcon\"  class=\"pophelp-Span\" style=\"z-index:1;visibility:hidden;width:20;height:20;border:none;\" CUR_POPUP_PARAM=\"\">\n");
				tabContentHTML.append("<div title=\"Click to see list of values for this column in a pop up window\" onclick=\"getListOfValues();\" class=\"pophelp-Btn\" border=\"0\" z-index=\"1\"></div>");
				tabContentHTML.append("</SPAN>\n");
		

				tabContentHTML.append("<SPAN name=\"calender\" id=\"calender\" class=\"calender-Span\" style=\"z-index:1;visibility:hidden;width:30;height:30;border:none;\" CUR_POPUP_PARAM=\"\">");
				tabContentHTML.append("<div title=\"Click to see calender\" onclick=\"setDate();\" class=\"calender-Btn\" border=\"0\" z-index=\"1\"></div>");
				tabContentHTML.append("</SPAN>\n");		
			}
		
			// This must run before tableWidth is read into the table style below.
			setProperties();
			
			if(pageContext.equals("1")) //brow
			{
				String columnHeading = staticTextDisplay(userInfo);
				// This finishes the style attribute left open above and closes the <TABLE> tag.
				xslTextToBeAdded = xslTextToBeAdded+" class:header_css;position:relative;top:"+(0)+";width:"+tableWidth+";\">";
				xslTextToBeAdded = xslTextToBeAdded+"<THEAD class='table-head'>" ;
				xslTextToBeAdded = xslTextToBeAdded+columnHeading ;
				xslTextToBeAdded = xslTextToBeAdded+"</THEAD>" ;
			
				if( objName.equalsIgnoreCase("TAXTRAN") )
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TBODY class='table-body'>\n";
					xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Taxes/Tax[attribute/@updateFlag!='D']\">\n";
				}
				else
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TBODY class='table-body'>\n";
					xslTextToBeAdded = xslTextToBeAdded+"<xsl:for-each select=\"./Detail"+this.objContext+"[attribute/@updateFlag!='D']\">\n";
				}
			
				// In the first object context, double-clicking a row calls invokeAction(0,'S'),
				// but not for TAXTRAN; other contexts never get that handler.
				if(objContext.equalsIgnoreCase("1"))
				{
					if( objName.equalsIgnoreCase("TAXTRAN") )
					{
						xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\" >";
					}
					else
					{
						xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\" onDblClick=\"invokeAction(0,\'S\')\" >";
					}
				}
				else
				{
					xslTextToBeAdded = xslTextToBeAdded+"<TR id=\"{@dbID}\" name=\"{@domID}\" class=\"trClass \"  onClick=\"setSelection(this)\" onContextMenu=\"showContexMenu(event);setSelection(this);return false;\">";
				}
				
				// On the browse page this hidden Taxes input only goes into tabContentHTML, which
				// is written to the stylesheet only on the detail page.
				if( isTaxApplicable )
				{
					tabContentHTML.append(" \n<input type=\"hidden\" value=\"\" name=\"Taxes\" id=\"td_Taxes{@domID}\" >");
					tabContentHTML.append("\n<xsl:attribute name=\"value\">");
					// The serialize templates above write the Taxes subtree as escaped markup
					// text, so the whole subtree can be carried in one attribute value.
					tabContentHTML.append("\n<xsl:apply-templates select=\"Taxes\" mode=\"serialize\" />");
					tabContentHTML.append("\n</xsl:attribute>");					
					tabContentHTML.append("\n</input>");		
				}	
			}
			
			if( pageContext.equals("2") )
			{ 
				if( isTaxApplicable )
				{
					tabContentHTML.append(" \n<input type=\"hidden\" value=\"\" name=\"Taxes\" id=\"Taxes{@domID}\" >");
					tabContentHTML.append("\n<xsl:attribute name=\"value\">");
					tabContentHTML.append("\n<xsl:apply-templates select=\"Taxes\" mode=\"serialize\" />");
					tabContentHTML.append("\n</xsl:attribute>");					
					tabContentHTML.append("\n</input>");		
				}	
				
				tabContentHTML.append(dataFieldFormDisplay(editTmplt,userInfo))	;
				tabContentHTML.append("</div>"); //End #dataDivID2
		
				if(isTaxApplicable)
				{
					tabContentHTML.append("<div  id=\"taxDataDivID2"+objContext+"\" class=\"taxDataDiv\" style=\"display:none\"></div>");
				}
			}		
			else
				dataFieldDisplay(editTmplt,userInfo) ;	
		
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"\n</TR>" ;
			}		
			else //detail
			{
				// When tax applies, the detail content goes inside the tab container, and
				// handleBug() runs right after that markup.
				if( isTaxApplicable )
				{
					finalFormXSLBuff.append("<!-- tabs -->");
					finalFormXSLBuff.append("<div class='pcss3t pcss3t-effect-scale pcss3t-theme-1'>");
					finalFormXSLBuff.append( tabContentHTML );
					
				    finalFormXSLBuff.append("</div>");
				    
				    finalFormXSLBuff.append("<script type='text/javascript' >");
				    finalFormXSLBuff.append("handleBug();");
				    finalFormXSLBuff.append("</script>");
				    
				    finalFormXSLBuff.append("<!-- tabs -->");
				}
				else
					finalFormXSLBuff.append( tabContentHTML );
				xslTextToBeAdded = xslTextToBeAdded+finalFormXSLBuff.toString();
			}
		
			// This closes the inner Detail/Tax row loop on both pages.
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";

			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"</TBODY>\n</TABLE>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<xsl:value-of select='NoOfRows'/>\n";
			}
			if(pageContext.equals("1")) //brow
			{
				xslTextToBeAdded = xslTextToBeAdded+"</div>\n";
			}	
		
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:for-each>\n";
		
			if(this.objName.equalsIgnoreCase("resume"))
			{
				xslTextToBeAdded = xslTextToBeAdded+"<input type='button' name='save_button' value='SAVE' id='save_button' onClick='document.forms[0].submit()'/>\n";
				xslTextToBeAdded = xslTextToBeAdded+"<input type='reset' name='cancel_button' value='CANCEL' id='cancel_button'/>\n";
			}

			// Only the header (context "1") of the detail page in edit mode shows the
			// /DocumentRoot/Message text after the form.
			if(pageContext.equals("2") && objContext.equals("1") && eFlag.equalsIgnoreCase("E"))
				xslTextToBeAdded = xslTextToBeAdded+"\n</FORM>\n<xsl:for-each select=\"/DocumentRoot/Message\">\n"+"<xsl:value-of select='.'/>"+"</xsl:for-each>";
			else
				xslTextToBeAdded = xslTextToBeAdded+"\n</FORM>";
		
			xslTextToBeAdded = xslTextToBeAdded+"\n</body>";
		
			
			// The script comes after </body>; isTaxAppl is defined only when tax applies, so page
			// scripts find it undefined otherwise.
			if(pageContext.equals("2"))
			{

				xslTextToBeAdded = xslTextToBeAdded+"<script>" ;
				xslTextToBeAdded = xslTextToBeAdded+"<![CDATA[" ;
				if( isTaxApplicable )
				{
					xslTextToBeAdded = xslTextToBeAdded+"var isTaxAppl = true;\n";
				}
				xslTextToBeAdded = xslTextToBeAdded+"]]>" ;
				xslTextToBeAdded = xslTextToBeAdded+"</script>" ;
			}

			xslTextToBeAdded = xslTextToBeAdded+"</html>\n";
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:template>\n" ;
			xslTextToBeAdded = xslTextToBeAdded+"</xsl:stylesheet>\n" ;
			
			return xslTextToBeAdded;

		}
		catch(Exception ex)
		{

			BaseLogger.log("0",userInfo,null,"Exception:[I18NLabel]:"+ex);	
			// Every failure, including missing or mistyped map values, reaches the caller as
			// ITMException after being logged at level "0".
			throw new ITMException(ex);
		}
	}

	
}
