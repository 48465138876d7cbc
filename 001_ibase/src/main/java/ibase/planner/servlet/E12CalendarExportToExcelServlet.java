/*
 * Builds an Excel (.xls) download from an XML file of calendar items kept under a fixed base
 * directory. doPost checks the session user and works out the file name from request parameters.
 * It calls exportToExcel only when no RCP_EDITOR_ID is given. exportToExcel parses the XML and
 * turns each <item> element into a row of trimmed child-element texts under a bold header row, and
 * isInsideFolder limits which files it may open. Failures are logged or printed, and then nothing
 * is written to the response.
 */
package ibase.planner.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class E12CalendarExportToExcelServlet extends HttpServlet 
{
	/**
	 * GET requests take exactly the same path as POST.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws  ServletException, IOException 
	{
		doPost(req,res);
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession session = request.getSession();
		String fileName = null;
		String objName = "";
		String rcpEditorID = "";
		String[] fileString = new String[2];
		try
		{
			UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
			// Without a USER_INFO session attribute, the request is forwarded to DirectAccess.jsp
			// and no parameter is read.
			if(userInfo == null)
			{
				BaseLogger.log("3",null,null,"User info is null.....");
				RequestDispatcher rd = request.getRequestDispatcher("/jsp/DirectAccess.jsp?name=REFERER&value=");
				rd.forward(request, response);
				return;
			}
			objName = request.getParameter("objName");
			// OBJ_NAME is used as a fallback when objName is missing or empty.
			if(objName==null || (objName!=null && objName.length()==0)) objName = request.getParameter("OBJ_NAME");
			rcpEditorID = request.getParameter("RCP_EDITOR_ID");
			// With an editor id the name is composed, e.g. login "u1", objName "cal", id "7" gives
			// "u1_cal_7"; but no workbook is then built below, so the request ends in the no-data
			// branch.
			if(rcpEditorID != null && rcpEditorID.length() > 0)
			{
				fileName = userInfo.getLoginCode()+"_"+objName+"_"+rcpEditorID;
			}
			else
			{
				fileName = request.getParameter("xmlFileName");
			}
			// If xmlFileName is absent, fileName is null and this call throws; the catch at the
			// end prints the trace and nothing is written.
			if(fileName.contains("."))
			{
				fileString = fileName.split("\\.");
			}
			else
			{
				fileString[0] = fileName;
			}
			BaseLogger.log("3",null,null," fileName ["+fileName+"] objName ["+objName+"]");
			HSSFWorkbook workBook = null;
			// Only the xmlFileName path produces a workbook.
			if(rcpEditorID == null || rcpEditorID.length() <= 0)
					workBook = exportToExcel(fileName);
			if(fileName != null && fileName != "" && workBook != null)
			{
				response.setContentType("application/vnd.ms-excel");
				String excelFileName = request.getParameter("downloadFileName");
				// The download name comes from downloadFileName plus ".xls"; if that parameter is
				// missing, the name becomes "null.xls".
				response.setHeader("Content-disposition","filename="+excelFileName+".xls");
				OutputStream out1 = response.getOutputStream();
				workBook.write(out1);
				out1.flush();
				out1.close();
			}
			else
			{
				// The response is left empty here; the message only reaches the log.
				BaseLogger.log("3",null,null,"No data available to export to excel. \nYou must have data on your list to export, Please search/view to fill the list and export");
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when reading or parsing fails, so doPost then takes its no-data branch; the
	 * header row reflects only the last item that was expanded.
	 */
	public HSSFWorkbook exportToExcel(String xmlFileName) 
	{
		List<List<String>> outerList=new ArrayList<List<String>>();
		List<String> innerList=new ArrayList<String>();
		List<String> headerRow=new ArrayList<String>();
		try 
		{	
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// keep the parser from resolving external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null; 
			// The requested name is appended to the configured XML directory, so a name may hold
			// subfolders or ".." segments until the check below resolves them.
			File baseDir = new File(CommonConstants.RIA_HDR_DATA_XMLFILE +""+ File.separator);
			File xmlFile = new File(CommonConstants.RIA_HDR_DATA_XMLFILE +""+ File.separator+""+xmlFileName);
			// A name such as "../x.xml" that resolves outside the base directory raises an
			// IOException, which the Throwable catch turns into a null return.
			if (!isInsideFolder(baseDir, xmlFile))
			{
				throw new IOException("Invalid file name [" + xmlFileName + "]");
			}
			doc = docBuilder.parse(xmlFile);
			//normalize text representation
			doc.getDocumentElement().normalize();
			BaseLogger.log("3",null,null," Root element of the doc is :\" " + doc.getDocumentElement().getNodeName()+"\"");
			NodeList listOfDetail = null;
			// Collects every element named item at any depth, in document order.
			listOfDetail = doc.getElementsByTagName("item");
			int totalDetail = listOfDetail.getLength();
			BaseLogger.log("3",null,null,"Total no of Detail : " + totalDetail);
			Element firstDetailElement =null;
			Node firstDetailNode = null;
			for (int i=0; i<totalDetail; i++) 
			{
				firstDetailNode = listOfDetail.item(i);
				if (firstDetailNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					firstDetailElement = (Element) firstDetailNode;
					NodeList detailList = firstDetailElement.getChildNodes();
					int detailListlength = detailList.getLength();
					BaseLogger.log("3",null,null,"detailListlength == "+ detailListlength);
					// Takes the first descendant named id; an item whose id is missing or has no
					// text throws here.
					NodeList childNodeList1 = firstDetailElement.getElementsByTagName("id");
					Element nodeValueElement1 = (Element) childNodeList1.item(0);
					NodeList textList1 = nodeValueElement1.getChildNodes();
					// Each item must have an <id> with text; otherwise this line throws and no
					// workbook is returned.
					java.lang.String value1 = textList1.item(0).getNodeValue();
					// Items with this id are not expanded and get no row.
					if(!value1.equals("sprs_plan_bifur_BASE"))
					{
						// Fresh lists for each expanded item; because headerRow is replaced each
						// time, items with different child elements can produce rows that don't
						// line up with the header.
						innerList=null;
						headerRow=null;
						innerList=new ArrayList<String>();
						headerRow=new ArrayList<String>();
                        // Starting at index 1 skips the item's first child node; when that first
                        // child is an element rather than whitespace text, it gets no column.
                        for (int j =1; j<detailListlength ;j++)
                        {
        					Node detailNodeElement =  detailList.item(j);
        					if (detailNodeElement.getNodeType() == Node.ELEMENT_NODE) 
        					{
            					String nodeName=detailNodeElement.getNodeName();
            					// These three fields are dropped from both the header and the row.
            					if( nodeName.equalsIgnoreCase("bgColorCode") || nodeName.equalsIgnoreCase("bgColor") ||  nodeName.equalsIgnoreCase("defaultTransMode"))
            					{                         	   
            						continue;
            					}
            					headerRow.add(nodeName);
            					// The value is looked up by name under the item, so a repeated tag
            					// yields the first occurrence's text each time.
            					NodeList childNodeList = firstDetailElement.getElementsByTagName(nodeName);
                            	Element nodeValueElement = (Element) childNodeList.item(0);
                            	NodeList textList = nodeValueElement.getChildNodes();
                            	// Empty elements still add "" so each row keeps one value per
                            	// header name.
                            	if (textList != null && textList.item(0) != null && textList.item(0).getNodeValue() != null)  
                            	{ 
                            		if("eventStartDate".equalsIgnoreCase(nodeName))
                            		{
                            			BaseLogger.log("3",null,null,"Event start date ===========["+textList.item(0).getNodeValue().trim()+"]");
                            		}
                            		innerList.add((textList.item(0).getNodeValue()).trim());
                            	}
                            	else 
                            	{
                            		innerList.add("");
                            	}
        					}    
                        }//for (int j =1
						outerList.add(innerList);
					}
				}
			}//for loop
		}
		catch (Throwable t) 
		{
			// Any Throwable, including errors, leads to a null workbook.
			t.printStackTrace();
			return null;
		}
		HSSFWorkbook workbook = null; 
        	HSSFSheet sheet = null; 
        	try 
        	{
            	// If creation fails, sheet stays null and the style lines below throw out of this
            	// method to doPost's handler.
            	workbook = new HSSFWorkbook(); 
            	sheet = workbook.createSheet("Sample sheet"); 
        	}
        	catch (Exception e) 
        	{
        		BaseLogger.log("0",null,null,"Unable to create workbook");	
       		}
		
        	// One bold, 10-point, vertically centred style, applied to header cells only.
        	CellStyle cellStyle = sheet.getWorkbook().createCellStyle();
        	HSSFFont font = sheet.getWorkbook().createFont();
        	font.setFontHeightInPoints((short)10);
        	font.setBold(true);
        	cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        	cellStyle.setFont(font);
        	Cell cell;
        	int cellNumHeader = 0, colNum = 0;
        	// Row 0 holds the header; data rows start at 1.
        	HSSFRow row = sheet.createRow(0);
        	for (int i = 0; i < headerRow.size(); i++) 
        	{
				 cell = ((Row) row).createCell(cellNumHeader++);
				 cell.setCellStyle(cellStyle);
				 cell.setCellValue(headerRow.get(i));
			}
			int rownum = 1;
			for (List<String> list:outerList) 
			{
				HSSFRow row1 = sheet.createRow(rownum++);
				int cellnum = 0;
				for (String value:list)  
				{
					Cell s = ((Row) row1).createCell(cellnum++);
					s.setCellValue(value);
					// colNum is never reset per row, so two rows of three values call
					// autoSizeColumn on columns 0 through 5.
					sheet.autoSizeColumn(colNum);
					colNum++;
				}
			}
			return workbook;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * means base "/data/xml" does not accept "/data/xml2/f.xml".
	 */
	private static boolean isInsideFolder(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

}
