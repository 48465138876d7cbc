/*
 * Reads an XML file named by the request's filePath parameter from the RIA header data directory,
 * turns each item element into one delimited record, and writes all records back as the response
 * body. doPost first checks that the resolved path stays inside that directory, then parses the
 * file with external entities disabled. For each item it walks the child elements in document
 * order and appends a field for each tag name it recognises, so the record layout follows the
 * order of elements in the file. A customer serial counter is shared by all items of one request,
 * and any exception ends the request with status 500.
 */
package ibase.planner.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet implementation class for Servlet: SynchronizeCalendarDataServlet
 * 
 */
public class SynchronizeCalendarDataServlet extends HttpServlet {

    /**
     * Constructor of the object.
     */
    public SynchronizeCalendarDataServlet() {
        super();
    }

    /**
     * The doGet method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to get.
     * 
     * @param request
     *            the request send by the client to the server
     * @param response
     *            the response send by the server to the client
     * @throws ServletException
     *             if an error occurred
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        // GET requests are handled exactly like POST, so filePath may also come from the query
        // string.
        doPost(request, response);
    }
    
    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to post.
     * 
     * @param request
     *            the request send by the client to the server
     * @param response
     *            the response send by the server to the client
     * @throws ServletException
     *             if an error occurred
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Holds the item currently being flattened; it is reassigned on each pass of the loop and
        // only read inside it.
        Element elementworkItem = null;
        
        try {
            BaseLogger.log("3",null,null,"%%%%%%%%%%%%%%%%%% Sync Calendar Start %%%%%%%%%%%%%%%%%%%");

            // Accumulates every record, and each record ends with a tilde, so the body for two
            // items looks like rec1~rec2~.
            StringBuilder calDataBuilder = new StringBuilder();
            // A null parameter is concatenated as the text null, which resolves inside the base
            // directory and then fails at parse time, giving status 500.
            String filePath = request.getParameter("filePath");
           
            File baseDir = new File(CommonConstants.RIA_HDR_DATA_XMLFILE+File.separator).getCanonicalFile();
            // The canonical form resolves dot-dot segments, so a filePath such as ../x ends up
            // outside baseDir and is rejected before any file is read.
            File xmFile = new File(CommonConstants.RIA_HDR_DATA_XMLFILE+File.separator+filePath).getCanonicalFile();
            if (!isInsideDirectory(baseDir, xmFile)) {
                throw new ServletException("Invalid file path [" + filePath + "]");
            }
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            Document doc = db.parse(xmFile);
            // Normalizing merges adjacent text nodes, so the single item(0) reads below see an
            // element's whole text rather than a fragment.
            doc.getDocumentElement().normalize();
            BaseLogger.log("3", null, null, "Root element is--" + doc.getDocumentElement().getNodeName());
            
            NodeList itemlist = doc.getElementsByTagName("item");
            BaseLogger.log("3", null, null, "Length of item is--" + itemlist.getLength());
            
            // Numbering starts at 1 and only advances for items with a non-blank customerName,
            // counted across all items of this request.
            int customerSerialNo = 1;
            
            for (int i = 0; i < itemlist.getLength(); i++) {

                NodeList ilist;
                NodeList childNodeList;
                NodeList childNodeList1;
                NodeList textList;
                Element nodeValueElement;
                Element nodeValueElement1;
                NodeList textList1;
                Node itemElement;
                Node firstItemNode = itemlist.item(i);
                if (firstItemNode.getNodeType() == Node.ELEMENT_NODE) {
                            
                    elementworkItem = (Element) firstItemNode;
                    
                    ilist = elementworkItem.getChildNodes();
                    int n = ilist.getLength();
                    
                    // Every item needs an id element that has text; if either is missing, the
                    // item(0) or getNodeValue call throws and the whole request ends with status
                    // 500.
                    childNodeList1 = elementworkItem.getElementsByTagName("id");
                    nodeValueElement1 = (Element) childNodeList1.item(0);
                    textList1 = nodeValueElement1.getChildNodes();
                    String value1 = textList1.item(0).getNodeValue();
                    // Items whose id is exactly sprs_plan_bifur_BASE are skipped entirely and add
                    // nothing, not even a terminator.
                    if (!value1.equals("sprs_plan_bifur_BASE")) {
                        BaseLogger.log("3", null, null, "-----------START-----------");
                        String customerSerialNoStr = "";
                        // Index 0 of the child list is never examined, and from index 1 on,
                        // non-element children such as whitespace text are passed over.
                        for (int j = 1; j < n; j++) {
                            itemElement = ilist.item(j);

                            if (itemElement.getNodeType() == Node.ELEMENT_NODE) {
                                String nodeName = checkNull(itemElement.getNodeName());
                                BaseLogger.log("3", null, null, "Hello---" + nodeName);
                                // The value is looked up by tag name under the item rather than
                                // read from itemElement, so if a tag name appears more than once,
                                // each occurrence reads the first one's text.
                                childNodeList = elementworkItem.getElementsByTagName(nodeName);
                                nodeValueElement = (Element) childNodeList.item(0);
                                BaseLogger.log("3", null, null, "childNodeList---" + childNodeList.getLength());
                                textList = nodeValueElement.getChildNodes();
                                BaseLogger.log("3", null, null, "textList---" + textList.getLength());
                                // Elements with no text child add nothing, so an empty tag drops
                                // both its field and its separators from the record.
                                if(textList != null && textList.item(0)!=null && textList.item(0).getNodeValue()!=null){
	                                String value = checkNull(textList.item(0).getNodeValue());
	                                BaseLogger.log("3", null, null, "" + nodeName + "--" + value);
	                                // These locals are reset for every child, so each field is
	                                // computed only from the current element's text.
	                                String title = "";
	                                String location = "";
	                                String startDate = "";
	                                String endDate = "";
	                                String planTimeStart = "";
	                                String planTimeEnd = "";
	                                String scCode = "";
	                                if ("id".equals(nodeName)) {
	                                    // The id opens each record, followed by a colon.
	                                    calDataBuilder.append(value + ":");
	                                }
	    
	                                if ("description".equals(nodeName)) {
	                                    BaseLogger.log("3", null, null, "" + nodeName + "--" + value);
	                                    // Holiday descriptions keep everything after the first
	                                    // colon as the title and leave the location empty, so
	                                    // Holiday:Day Off appends Day Off::.
	                                    if (value.contains("Holiday")) {
	                                        BaseLogger.log("3", null, null, "96-HOLIDAY--if");
	                                        title = value.substring(value.indexOf(":") + 1);
	                                        location = "";
	                                    } else {
	                                        BaseLogger.log("3", null, null, "96---else");
	                                        // Finds the first dash after the first colon; with no
	                                        // colon, indexOf returns -1, so the search and the
	                                        // substrings start at 0.
	                                        int dash = value.indexOf("-", value.indexOf(":") + 1);
	                                        if (dash != -1) {
	                                            // The title ends one character before the dash, so
	                                            // that character is dropped. For Visit:Shop - Mall,
	                                            // the colon at 5 and the dash at 11 give the title
	                                            // Shop and the location " Mall". Math.max stops the
	                                            // end index from falling before the start index when
	                                            // the dash directly follows the colon, which yields
	                                            // an empty title.
	                                            title = value.substring(value.indexOf(":") + 1, Math.max(value.indexOf(":") + 1, dash - 1));
	                                            location = value.substring(dash + 1);
	                                        } else {
	                                            System.out.println("else ");
	                                            // Without a dash, the title and the location both
	                                            // receive the whole text after the first colon.
	                                            title = value.substring(value.indexOf(":") + 1);
	                                            location = value.substring(value.indexOf(":") + 1);
	                                            System.out.println("else " + title);
	                                            System.out.println("location " + location);
	                                        }
	                                    }
	                                    BaseLogger.log("3", null, null, "Title [" + title + "] location [" + location + "]");
	                                    // Appends two fields, so a description always contributes
	                                    // title:location: to the record.
	                                    calDataBuilder.append(title + ":" + location + ":");
	                                }
	    
	                                if ("eventStartDate".equals(nodeName)) {
	                                    BaseLogger.log("3", null, null, "" + nodeName + "--" + value);
	                                    try {
	                                        // A value with a colon is treated as a date plus a
	                                        // time. If it has a space, the part before the first
	                                        // space is kept, so X 10:00 gives X. Without a space,
	                                        // the text ending two characters before the colon is
	                                        // kept, so ab:cd gives a.
	                                        if (value.indexOf(":") != -1) {
	                                            if(value.indexOf(" ")!=-1){
	                                                startDate = value.substring(0, value.indexOf(" "));
	                                            } else {
	                                                startDate = value.substring(0, value.indexOf(":") - 1);
	                                            }
	                                        } else {
	                                            startDate = value;
	                                        }
	                                    } catch (Exception e) {
	                                        BaseLogger.log("3", null, null, "startDate [" + e.getMessage() + "]");
	                                        e.printStackTrace();
	                                    }
	                                    BaseLogger.log("3", null, null, "startDate [" + startDate + "]");
	                                    calDataBuilder.append(startDate + ":");
	                                }
	    
	                                else if ("eventEndDate".equals(nodeName)) {
	                                    BaseLogger.log("3", null, null, "" + nodeName + "--" + value);
	                                    try {
	                                        if (value.indexOf(":") != -1) {
	                                            if(value.indexOf(" ")!=-1){
	                                                endDate = value.substring(0, value.indexOf(" "));
	                                            } else {
	                                                endDate = value.substring(0, value.indexOf(":") - 1);
	                                            }
	                                        } else {
	                                            endDate = value;
	                                        }
	                                    } catch (Exception e) {
	                                        BaseLogger.log("3", null, null, "endDate [" + e.getMessage() + "]");
	                                        e.printStackTrace();
	                                    }
	                                    BaseLogger.log("3", null, null, "endDate [" + endDate + "]");
	                                    calDataBuilder.append(endDate);
	                                }
	                                if("customerScCode".equalsIgnoreCase(nodeName)){
	                                    scCode = value;
	                                    // The customerScCode value is wrapped in colons on both
	                                    // sides.
	                                    calDataBuilder.append(":"+scCode+":");
	                                }
	                                
	                                if ("customerName".equalsIgnoreCase(nodeName)) {
	                                    // Whitespace-only names do not take a serial number, but
	                                    // their text is still appended.
	                                    if(value != null && value.trim().length() > 0){
	                                        customerSerialNoStr = String.valueOf(customerSerialNo++);
	                                    }
	                                    calDataBuilder.append(value);
	                                }
	                                
	                                
	                                if("planTimeStart".equalsIgnoreCase(nodeName)){
	                                    // Blank text, including text that checkNull turned into an
	                                    // empty string, becomes 00-00. Text with a colon has each
	                                    // colon replaced by a dash, so 09:30 gives 09-30, unless
	                                    // it starts with :00, which also gives 00-00. Any other
	                                    // text passes through unchanged.
	                                    if(value != null && value.trim().length()==0){
	                                        planTimeStart = "00-00";
	                                    } else if( value.indexOf(":")!=-1){
	                                        if(!value.startsWith(":00")){
	                                            planTimeStart = value.replace(":", "-");
	                                        } else {
	                                            planTimeStart = "00-00";
	                                        }
	                                    } else{
	                                        planTimeStart = value;
	                                    }
	                                    // The start time opens a bracketed pair such as (09-30#=,
	                                    // which the planTimeEnd branch closes, so both tags are
	                                    // expected in that order.
	                                    calDataBuilder.append(":("+planTimeStart.trim()+"#=");
	                                }
	                                if("planTimeEnd".equalsIgnoreCase(nodeName)){
	                                    if(value!=null && value.trim().length()==0){
	                                        planTimeEnd = "00-00";
	                                    } else if(value.indexOf(":")!=-1){
	                                        if(!value.startsWith(":00")){
	                                            planTimeEnd = value.replace(":", "-");
	                                        } else {
	                                            planTimeEnd = "00-00";
	                                        }
	                                    } else {
	                                        planTimeEnd = value;
	                                    }
	                                    // Closes the pair, giving for example (09-30#=10-00).
	                                    calDataBuilder.append(planTimeEnd.trim()+")");
	                                }
	                                
                                }
                            }
                        }
                        //Serial no
                        calDataBuilder.append(":");
                        // The serial is empty when the item had no non-blank customerName, which
                        // leaves a bare colon just before the tilde.
                        calDataBuilder.append(customerSerialNoStr);
                        //Terminator
                        calDataBuilder.append("~");
                        BaseLogger.log("3", null, null, "--------------END---------------");
                    }
                }
            }
            
            String responseString = calDataBuilder.toString();
            // The body is the joined records, sent with the text/xml content type and the
            // configured application encoding.
            response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
            response.getWriter().write(responseString);
            BaseLogger.log("3",null,null,"%%%%%%%%%%%%%%%%%% Sync Calendar End %%%%%%%%%%%%%%%%%%%");
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from the path check, parsing or field extraction all land here; the stack
            // trace is printed and only the status is set.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }


    /**
     * Adding a trailing separator stops a sibling such as /data/xml2 from passing a prefix test
     * against /data/xml, and it also rejects the base directory itself. Both arguments are
     * expected in canonical form.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        String basePath = baseDir.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getPath().startsWith(basePath);
    }

    /**
     * Maps null, the empty string, undefined, and null in any letter case to an empty string, and
     * returns anything else unchanged. The null test comes before the length call, so a null
     * argument does not throw.
     */
    public static String checkNull(String value) {
        if ("undefined".equals(value) || value == null || "null".equalsIgnoreCase(value) || value.length() < 1) {
            value = "";
        }

        return value;

    }

}
