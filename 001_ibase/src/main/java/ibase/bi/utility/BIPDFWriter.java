/*
 * Writes report output as a PDF with the iText library. Callers set up the page size, margins,
 * header and footer, build one table of cells, then call writeDocument and closeDocument. State
 * lives in fields and is shared across calls, so order matters: setTimeStampInfo comes before
 * setPageFooter, page settings made before the first writeDocument apply from the first page
 * because that call opens the document, and createTable comes before setHeaderCount,
 * setTableWidthPercentage and addDataCell. The report header is a small HTML fragment. It is
 * cleaned up, parsed as XML and walked recursively with an inherited style map into one styled
 * Paragraph, which each writeDocument call adds ahead of the group text and the table.
 */
package ibase.bi.utility;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import ibase.bi.ejb.session.Column;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements BIContentWriter for PDF output. One instance writes one file and keeps its Document,
 * its current table and its pending header and group content in package-visible fields.
 */
class BIPDFWriter implements BIContentWriter{

  /**
   * Created in the constructor and bound to the output file there. It is opened lazily by the
   * first writeDocument and released by closeDocument.
   */
  Document document = null;
  /**
   * The table currently being filled. It stays null until createTable runs, and the methods that
   * set header rows, width or cells rely on it existing.
   */
  PdfPTable datatable = null;
  int noOfCTCols = 0;
  /**
   * Group caption that each writeDocument adds above the table while it is non-null.
   */
  String grpInfo = null;
  /**
   * Elements built by getFormattedHeader from the report header, added at the top of each
   * writeDocument call. It holds at most one Paragraph and is replaced on every setReportHeader
   * call.
   */
  ArrayList list = null;
  /**
   * When true, each writeDocument after the first starts a new page before writing.
   */
  boolean isNewPageForGroup = false;
  /**
   * Text shown in brackets at the start of the footer. It is read when setPageFooter builds the
   * footer, so it must be set first.
   */
  String timeStampInfo = null;
  /**
   * Read by addDataCell for each cell, so it affects only cells added after it changes.
   */
  boolean isSuppressGrid = false;
  /**
   * Base directory for IMAGE-type data cells. isInImageDir keeps resolved files under this path.
   */
  String imgPath = CommonConstants.APPLICATION_CONTEXT+File.separator+"bi"+File.separator+"resource"+File.separator+"common"+File.separator+"images" ;

  /**
   * PdfWriter.getInstance ties the writer to the document, so content added to the document goes
   * to this file. The FileOutputStream creates or truncates the file right away, before anything
   * is written.
   */
  public BIPDFWriter(String docFile) throws Exception{
    try{
      document= new Document();
      PdfWriter.getInstance(document, new FileOutputStream(docFile));
    }
    catch(Exception e){
      throw e;
    }
  }

  /**
   * A null header is treated as empty text. Parse errors are printed inside getFormattedHeader and
   * never reach the caller.
   */
  public void setReportHeader(String repHeader) throws Exception{
    try{
      getFormattedHeader(( repHeader == null )?"":repHeader);
    }
    catch(Exception e){
      throw e;
    }   
  }  

  public void setGroupInfo(String grpInfo) throws Exception{
    try{
      this.grpInfo = grpInfo;
    }
    catch(Exception e){
      throw e;
    }  
  }  

  /**
   * CSS has no meaning for PDF output, so this does nothing.
   */
  public void setCSSFile(String cssFile) throws Exception{
  }

  /**
   * Only "A4" is recognised, case-insensitively. Any other name leaves the current page size
   * unchanged. Rotating gives landscape.
   */
  public void setPageSize(String pageSize, boolean isPotrate) throws Exception{
    try{
      if(pageSize.equalsIgnoreCase("A4")){
        if(isPotrate){
          document.setPageSize(PageSize.A4);
        }
        else {
          document.setPageSize(PageSize.A4.rotate());
        }
      }   
    }
    catch(Exception e){
      throw e;
    }   
  }  

  /**
   * Converts inches to PDF points at 72 points per inch, so 8.5 by 11 becomes a 612 by 792 point
   * page.
   */
  public void setPageSize(float pageWidth, float pageHeight) throws Exception{
    try{
         document.setPageSize(new Rectangle(pageWidth * 72,pageHeight * 72));
    }
    catch(Exception e){
      throw e;
    }   
  }  

  /**
   * Each margin is multiplied by 80 before it is passed to iText, so 0.5 becomes 40 and 1.25
   * becomes 100.
   */
  public void setPageMargin(float marginLeft,float marginRight, float marginTop, float marginBottom)throws Exception{
    try{
      document.setMargins(marginLeft * 80,marginRight * 80,marginTop * 80,marginBottom * 80);
    }
    catch(Exception e){
      throw e;
    }   
  }  

  /**
   * The header is installed only when the text is non-null. Borders are turned off on the same
   * object after it is installed, and this still takes effect because the document keeps a
   * reference to it.
   */
  public void setPageHeader(String pageHeader, int alignment, boolean showPageNo)throws Exception{
    try{
      Phrase p= new Phrase(pageHeader);
      HeaderFooter headerFooter = new HeaderFooter(p,showPageNo);
      headerFooter.setAlignment(getAlignment(alignment));
      if(pageHeader != null){
        document.setHeader(headerFooter);
      }
      headerFooter.disableBorderSide(Rectangle.TOP);
      headerFooter.disableBorderSide(Rectangle.BOTTOM);
      
    }
    catch(Exception e){
      throw e;
    }   
  }

  /**
   * Maps the caller's codes 1, 2 and 3 to iText left, right and center. Any other value is
   * returned unchanged and used as an iText alignment code directly.
   */
  private int getAlignment(int alignment)throws Exception{
    int align = alignment;
    try {
          switch(alignment){
            case 1:
              align = Element.ALIGN_LEFT;
              break;
            case 2:
              align = Element.ALIGN_RIGHT;
              break;
            case 3:
              align = Element.ALIGN_CENTER;
              break;
          }
        }
        catch (Exception e){
          e.printStackTrace();
         }
    return align;
  }

  /**
   * Builds the footer as one phrase: an optional bracketed timestamp in 8-point Times, then the
   * footer text plus a trailing space. With timestamp T and text "Page" it reads "[ T ] Page "
   * followed by the page number when showPageNo is set.
   */
  public void setPageFooter(String pageFooter, int alignment, boolean showPageNo)throws Exception{
    try{
        Paragraph tmppara = null;
        BaseLogger.log("3",null,null,"timeStampInfo1 :" + timeStampInfo);
        Phrase phrase= new Phrase();
        com.lowagie.text.Font fontObj = new com.lowagie.text.Font(com.lowagie.text.Font.TIMES_ROMAN);
        fontObj.setSize(8);
          if(timeStampInfo != null){
            tmppara = new Paragraph(timeStampInfo,fontObj);
            tmppara.setAlignment(Element.ALIGN_LEFT);
            phrase.add(new Chunk("[ "));
            phrase.add(tmppara);
            phrase.add(new Chunk(" ] "));
        }
        // After this line pageFooter is never null, so the footer below is always installed, even
        // when the caller passed null.
        pageFooter = pageFooter != null ? pageFooter+" ":" ";
        tmppara = new Paragraph(pageFooter,fontObj);
        phrase.add(tmppara);
        HeaderFooter headerFooter = new HeaderFooter(phrase,showPageNo);
      headerFooter.setAlignment(getAlignment(alignment));
      if(pageFooter != null) {
        document.setFooter(headerFooter);
      }
      headerFooter.disableBorderSide(Rectangle.TOP);
      headerFooter.disableBorderSide(Rectangle.BOTTOM);
    }
    catch(Exception e){
      throw e;
    }   
  }

  public void setReportFooter(String repFooter)throws Exception{
    //not applied to pdf.
  }

  /**
   * Marks the first headerCount rows as header rows, which iText repeats on each page the table
   * spans. It is skipped silently when no table exists yet.
   */
  public void setHeaderCount(int headerCount)throws Exception{
    try{
      if(datatable != null){
        datatable.setHeaderRows(headerCount);
      }
    }
    catch(Exception e){
      throw e;
    }   
  }

  /**
   * The column count comes from the width array's length. Unless fittowidth is set, the widths are
   * locked as absolute point sizes. When fittowidth is set they only give relative proportions,
   * and setTableWidthPercentage can stretch the table.
   */
  public boolean createTable(float[] defaultColWidthArr, boolean fittowidth)throws Exception{
    boolean created = false;
    try{
      datatable = new PdfPTable(defaultColWidthArr.length);
      datatable.setTotalWidth(defaultColWidthArr);
      if(!fittowidth)
      datatable.setLockedWidth(true);
      datatable.setHorizontalAlignment(Element.ALIGN_LEFT);
      created = true;
    }
    catch(Exception e){
      throw e;
    }   
    return created;
  }

  public void setTableWidthPercentage(float percentage)throws Exception{
    try{
      datatable.setWidthPercentage(percentage);
    }
    catch(Exception e){
      throw e;
    }   
    
  }

  /**
   * Adds one cell to the current table. Every "|" in the data becomes a line break, so "a|b" shows
   * on two lines. IMAGE columns treat the data as a file name under imgPath, and other columns
   * render it as text in the column font. Alignment, background colour, grid suppression and
   * colspan are then applied before the cell is appended.
   */
  public boolean addDataCell(String data,int colspan, Column formatingObj)throws Exception{
    PdfPCell cellObj = null;
    boolean created = false;
    try{
        StringBuffer sbData=new StringBuffer(data);
            int pipeIndex = data.indexOf("|");
            while(pipeIndex != -1){
              sbData.replace(pipeIndex,pipeIndex+1,"\n");
              data = sbData.toString();
              pipeIndex = data.indexOf("|");
            }
            // formatingObj is dereferenced here, so callers must pass a non-null Column.
            String addataType = formatingObj.getDataType();
            if(addataType.equalsIgnoreCase("IMAGE")){
                File imgFile = new File (imgPath+File.separator+data);
                URL src =null;
                    // A name that resolves to a directory, or to a path outside imgPath (for
                    // example through ".."), produces an empty cell instead of an image.
                    if(imgFile.isDirectory() || !isInImageDir(imgFile))
                    {
                        cellObj = new PdfPCell();
                    }
                    else {
                        // When the named file is missing, "default.jpg" is resolved relative to
                        // the file's URL, which means from the same directory.
                        if(!imgFile.exists()){
                            src = new URL(imgFile.toURL(),"default.jpg");
                        }else{
                         src = new URL(imgFile.toURL(),data);
                        }
                     Image image =   Image.getInstance(src);
                     image.scaleAbsoluteWidth(formatingObj.getImageWidth());
                     image.scaleAbsoluteHeight(formatingObj.getImageHeight());
                     cellObj = new PdfPCell(image, false);
                    }
            }
            else{
                cellObj = new PdfPCell(new Phrase(data,getFontForColumn(formatingObj)));
            }
          if(formatingObj != null){
            // The column alignment must be a numeric string. A value such as "3" becomes center
            // through getAlignment, and a non-numeric value throws NumberFormatException to the
            // caller.
            cellObj.setHorizontalAlignment(getAlignment(Integer.parseInt(formatingObj.getAlignment())));
            // Only colour strings of at least 6 characters after trimming are parsed. getColor
            // then drops the first character, so "#FFFF00" is accepted.
            if(formatingObj.getBGColor() != null && formatingObj.getBGColor().trim().length() >= 6 ){
             cellObj.setBackgroundColor(getColor(formatingObj.getBGColor()));
            }
          }
          
          if(isSuppressGrid){
          cellObj.disableBorderSide(Rectangle.LEFT);
          cellObj.disableBorderSide(Rectangle.RIGHT);

          cellObj.disableBorderSide(Rectangle.TOP);
          cellObj.disableBorderSide(Rectangle.BOTTOM);
          }
          if(formatingObj != null){
              cellObj.setHorizontalAlignment(getAlignment(Integer.parseInt(formatingObj.getAlignment())));
              if(formatingObj.getBGColor() != null && formatingObj.getBGColor().trim().length() >= 6 ){
               cellObj.setBackgroundColor(getColor(formatingObj.getBGColor()));
              }
            }
          // A colspan of zero or less leaves the iText default of one column.
          if(colspan > 0)
            cellObj.setColspan(colspan);
          this.datatable.addCell(cellObj);
          created = true;
    }
    catch(Exception e){
      throw e;
    }  
    return created;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
   * The separator is appended to the base so that a sibling such as "images2" does not pass as
   * being inside "images".
   */
  private boolean isInImageDir(File file) throws IOException{
    String base = new File(imgPath).getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Drops the first character (the leading "#") and parses the rest as hex RGB. For example,
   * "#FF0000" gives 0xFF0000, which is pure red. Strings that are not hex, or that are empty after
   * trimming, throw.
   */
  private Color getColor(String htmlColor) throws Exception{
    try{
    htmlColor = htmlColor.trim();
    htmlColor = htmlColor.substring(1);
    int hexVal = Integer.parseInt(htmlColor,16);
    Color color = new Color(hexVal);
    return color;
    }catch(Exception e){
        throw e;
    }
  }
  /**
   * Starts from Times Roman and switches family only for Courier, Helvetica, Symbol, or Webdings
   * and Wingdings, which map to ZapfDingbats. Any other name keeps Times. Size, style and colour
   * are set only when a Column is given.
   */
  private Font getFontForColumn(Column formatingObj) throws Exception{
    Font fontObj = new Font(Font.TIMES_ROMAN);
    try{
    if(formatingObj != null){
      if(formatingObj.getFont() != null){
       String fontStr = formatingObj.getFont();
          if(fontStr.equalsIgnoreCase("Courier")){
            fontObj = new Font(Font.COURIER);
          }
          if(fontStr.equalsIgnoreCase("Helvetica")){
            fontObj = new Font(Font.HELVETICA);
          }
          if(fontStr.equalsIgnoreCase("Symbol")){
            fontObj = new Font(Font.SYMBOL);
          }
          if(fontStr.equalsIgnoreCase("Webdings") || fontStr.equalsIgnoreCase("Wingdings")){
            fontObj = new Font(Font.ZAPFDINGBATS);
          }
      }

      fontObj.setSize(formatingObj.getFontSize());
      // Each flag equal to 1 appends a style word to "normal", so bold plus italic yields
      // "normalbolditalic", which is passed to iText's setStyle(String).
      String style = "normal";
        if(formatingObj.getBold() == 1){
        style += "bold";
        }
        if(formatingObj.getItalic() == 1){
          style += "italic";
        }
        if(formatingObj.getUnderline() == 1){
         style += "underline";
        }  
        
        if(formatingObj.getFGColor() != null && formatingObj.getFGColor().trim().length() >= 6 ){
         fontObj.setColor(getColor(formatingObj.getFGColor()));
        }
        fontObj.setStyle(style);
    }
    }catch(Exception e){
      throw e;
    }
    return fontObj;
  }
  /**
   * Read by writeDocument on every call after the one that opens the document.
   */
  public void setNewPageForGroup(boolean isNewPageForGroup)throws Exception{
    try{
      this.isNewPageForGroup = isNewPageForGroup;
    }
    catch(Exception e){
      throw e;
    }   
  }

  public void setTimeStampInfo(String timeStampInfo)throws Exception{
    try{
      this.timeStampInfo = timeStampInfo;
    }
    catch(Exception e){
      throw e;
    }   
  }

  /**
   * The first call opens the document. Later calls optionally start a new page. Each call then
   * writes the report header elements, an empty phrase, the group caption between two empty
   * phrases when one is set, and the current table followed by a right-aligned record count.
   */
  public boolean writeDocument()throws Exception{
    boolean created = false;
    try{
            if(!document.isOpen()){
              document.open();
             }
            else if(isNewPageForGroup){
              document.newPage();
            }
              Element img =null;
              if(list != null){
              for(int i=0;i<list.size();i++){
                img = (Element) list.get(i);
                document.add(img);
              }
            }
            
            // Empty phrases separate the header from the group caption and the table.
            document.add(new Phrase(""));
            if(grpInfo !=null){
            
              document.add(new Phrase(""));
              document.add(new Phrase(grpInfo));
              document.add(new Phrase(""));
            }
        if(datatable != null){
          // A table with no rows beyond its header rows is replaced by a one-column table holding
          // the text "1 - 0 of 0".
          if(datatable.getRows().size()<=datatable.getHeaderRows()){
            BaseLogger.log("3",null,null,"No Data...");
            datatable = new PdfPTable(1);
            datatable.addCell("1 - 0 of 0");
          }
          document.add(datatable);
          // The count is total rows minus header rows. With 2 header rows and 12 rows in total the
          // line reads "1 - 10 of 10". Alignment code 2 is iText's right alignment.
          int recs = datatable.size() - datatable.getHeaderRows();
          Paragraph paragraph = new Paragraph("1 - "+recs+" of "+recs);
          paragraph.setAlignment(2);
          document.add(paragraph);
        }
        }
        catch(Exception e){
        throw e;
        }  
    created = true;  
    return created;
  }

  /**
   * Closing the document finishes the PDF and releases the output stream. It is skipped only when
   * no document exists.
   */
  public boolean closeDocument()throws Exception{
    boolean closed = false;
    
    try{
      if(document != null){
        document.close();
      }
    }
    catch(Exception e){
      throw e;
    }  
    closed = true;
    return closed;
  }

    // Parses the HTML-like report header into a paragraph stored in list.
    private void getFormattedHeader(String pageHeader) {
        // The list is replaced before parsing, so a failed parse leaves it empty and writeDocument
        // adds no header.
        list = new ArrayList();

        try {
            int index;
            String beforeNbsp, afterNbsp;
            String beforeImg, afterImg;
            //code to handle &nbsp tags.
            while (pageHeader.indexOf("&nbsp") != -1) {
                index = pageHeader.indexOf("&nbsp");
                beforeNbsp = pageHeader.substring(0, index);
                // Skips six characters so that the full "&nbsp;" entity is removed. "a&nbsp;b"
                // becomes "a b".
                afterNbsp = pageHeader.substring(index + 6, pageHeader.length());
                pageHeader = beforeNbsp + " " + afterNbsp;
            }

            //code to handle tilde-prefixed img tags, which are removed.
            while (pageHeader.indexOf("~<img") != -1) {
                // Removes a "~<img" tag up to its "/>", otherwise up to its ">", otherwise to the
                // end of the string. For example, "x~<img src='a'/>y" becomes "xy".
                int startIndex = pageHeader.indexOf("~<img");
                int endIndex = pageHeader.indexOf("/>", startIndex);
                int endLen = 2;
                if (endIndex == -1) {
                    endIndex = pageHeader.indexOf(">", startIndex);
                    endLen = 1;
                }
                if (endIndex == -1) {
                    endIndex = pageHeader.length();
                    endLen = 0;
                }
                beforeImg = pageHeader.substring(0, startIndex);
                afterImg = pageHeader.substring(endIndex + endLen, pageHeader.length());
                pageHeader = beforeImg + afterImg;
            }

            //replacing remaining tildes to space.
            if (pageHeader.indexOf("~") != -1) {
                pageHeader = pageHeader.replace('~', ' ');
            }

            StringBuffer strbuf = new StringBuffer();
            // Wrapping the fragment in one html element gives the XML parser a single root.
            // Without it, a header such as "<b>a</b><i>b</i>" would fail to parse.
            strbuf.append("<html>");
            strbuf.append(pageHeader);
            strbuf.append("</html>");
            pageHeader = strbuf.toString();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DOCTYPE declarations are rejected and XInclude and entity expansion are turned off,
            // so the parser reads only the header text itself. A header with a DOCTYPE fails and
            // leaves the list empty.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder parser = factory.newDocumentBuilder();
            // getBytes uses the platform default charset, and the parser then detects the encoding
            // from those bytes.
            org.w3c.dom.Document dom = parser.parse(new ByteArrayInputStream(pageHeader.getBytes()));
            NodeList htmlNodeList = dom.getElementsByTagName("html");
           
            if (htmlNodeList.getLength() != 0) {
                HashMap styleMap = new HashMap();
                Paragraph paragraph = new Paragraph();
                // Every text run and image in the header is appended to this one paragraph in
                // document order.
                recursion(htmlNodeList.item(0), styleMap, paragraph);
                if (paragraph != null) {                  
                    list.add(paragraph);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first walk that handles the node before its children. Each child gets its own copy of
     * the parent's style map, so a style set by an element, such as bold from a b tag, reaches its
     * descendants but not its later siblings.
     */
    private void recursion(Node node, HashMap map, Paragraph paragraph) {
        nodeDetail(node, map, paragraph);
        if (node.hasChildNodes()) {
            NodeList nodeClist = node.getChildNodes();
            for (int i = 0; i < nodeClist.getLength(); i++) {

                Node childnode = nodeClist.item(i);
                HashMap stMap = new HashMap(map);
                recursion(childnode, stMap, paragraph);
            }
        } else {
            return;
        }
    }

    /**
     * Records the formatting that this element contributes in stMap, which the caller copied for
     * this node. Text nodes are turned into chunks with the inherited styles.
     */
    private void  nodeDetail(Node nd, HashMap stMap, Paragraph paragraph) {
        if (nd.getNodeType() == Node.ELEMENT_NODE) {
            // An align attribute on any element is inherited by all text beneath it.
            if (nd.hasAttributes()) {
                NamedNodeMap alignAttribMap = nd.getAttributes();
                for (int i = 0; i < alignAttribMap.getLength(); i++) {
                    Node alignAttribNode = alignAttribMap.item(i);
                    if ("align".equalsIgnoreCase(alignAttribNode.getNodeName())) {
                        String align = alignAttribNode.getNodeValue();
                        stMap.put("ALIGN", align);
                    }
                }
            }

            if ("font".equalsIgnoreCase(nd.getNodeName())) {
                NamedNodeMap attriBMap = nd.getAttributes();
                for (int j = 0; j < attriBMap.getLength(); j++) {
                    Node attriBNode = attriBMap.item(j);
                    if ("size".equalsIgnoreCase(attriBNode.getNodeName())) {
                        String fontSize = attriBNode.getNodeValue();                     
                        stMap.put("SIZE", fontSize);
                    }
                    if ("color".equalsIgnoreCase(attriBNode.getNodeName())) {
                        String fontColor = attriBNode.getNodeValue();                     
                        stMap.put("COLOR", fontColor);
                    }
                    if ("face".equalsIgnoreCase(attriBNode.getNodeName())) {
                        String fontFace = attriBNode.getNodeValue();
                        stMap.put("FACE", fontFace);
                    }
                    // Everything after the first colon of the style attribute is taken as a
                    // background colour. "background:#ffff00" gives "#FFFF00" because the value is
                    // uppercased first.
                    if ("style".equalsIgnoreCase(attriBNode.getNodeName())) {
                        String fontStyle = attriBNode.getNodeValue().toUpperCase();
                        int index = fontStyle.indexOf(":");
                        if (index != -1) {
                            String bgColor = fontStyle.substring(index + 1, fontStyle.length());
                            stMap.put("BGCOLOR", bgColor);
                        }
                    }
                }
            } 
            else if ("b".equalsIgnoreCase(nd.getNodeName())
                  || "strong".equalsIgnoreCase(nd.getNodeName())) 
                {
                stMap.put("B", new Boolean("true"));
            } 
            else if ("u".equalsIgnoreCase(nd.getNodeName())) {
                stMap.put("U", new Boolean("true"));
            } 
            else if ("i".equalsIgnoreCase(nd.getNodeName())
                        || "em".equalsIgnoreCase(nd.getNodeName())) {
                stMap.put("I", new Boolean("true"));
            } 
            else if ("strike".equalsIgnoreCase(nd.getNodeName())) {
                stMap.put("STRIKE", new Boolean("true"));
            } 
            else if ("img".equalsIgnoreCase(nd.getNodeName()))
            {
                // Width and height default to 25 by 15 when the img element gives none.
                String width = "25";
                String height = "15";
                String url= null;
                String alt= null;
                NamedNodeMap imgMap = nd.getAttributes();
                for (int k = 0; k < imgMap.getLength(); k++) {
                   Node imgAttriBNode = imgMap.item(k);
                    if ("src".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
                        url = imgAttriBNode.getNodeValue();
                        // URL and ALT stay in this node's map, which only its own descendants can
                        // see.
                        stMap.put("URL", url);
                    } else if ("width".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
                        width = imgAttriBNode.getNodeValue();
                     } else if ("height".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
                        height = imgAttriBNode.getNodeValue();
                    }
                    if ("alt".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
                        alt =imgAttriBNode.getNodeValue();
                        stMap.put("ALT",alt);
                    }
                }                
                stMap.put("WIDTH", width);
                stMap.put("HEIGHT", height);
                Chunk imgChunk = getImgChunk(stMap);
                if (imgChunk != null) {
                    paragraph.add(imgChunk);
                }
            }
            else if ("p".equalsIgnoreCase(nd.getNodeName())
                    || "div".equalsIgnoreCase(nd.getNodeName())
                    || "br".equalsIgnoreCase(nd.getNodeName())) {
                // The newline is added before the element's children are visited, so p, div and br
                // each begin a new line.
                paragraph.add(Chunk.NEWLINE);
            }
        } else if (nd.getNodeType() == Node.TEXT_NODE) {
            String text = nd.getNodeValue();
            if (text != null) {              
                getElement(text, stMap, paragraph);
            }
        }

    }

    /**
     * Turns one text run into a styled Chunk using the inherited style map and appends it to the
     * header paragraph.
     */
    private void getElement(String value, HashMap stmap, Paragraph paragraph) {
      boolean isBold = false;
      boolean isItalic = false;
      boolean isUnderLined = false;
      boolean isStrikeTh = false;
      int fontSize = 0;

      String align = (String) stmap.get("ALIGN");
      Boolean isBoldObj = (Boolean) stmap.get("B");
      if (isBoldObj != null) {
      isBold = isBoldObj.booleanValue();
      }
      Boolean isItalicObj = (Boolean) stmap.get("I");
      if (isItalicObj != null) {
      isItalic = isItalicObj.booleanValue();
      }
      Boolean isUnderLinedObj = (Boolean) stmap.get("U");
      if (isUnderLinedObj != null) {
      isUnderLined = isUnderLinedObj.booleanValue();
      }
      Boolean isStrikeThObj = (Boolean) stmap.get("STRIKE");
      if (isStrikeThObj != null) {
      isStrikeTh = isStrikeThObj.booleanValue();
      }
      String stfontSize = (String) stmap.get("SIZE");
      if (stfontSize != null) {
           // An HTML font size is scaled by 4, so size="3" becomes 12 point. A non-numeric size
           // throws NumberFormatException, which ends the header parse in getFormattedHeader's
           // catch.
           fontSize = Integer.parseInt(stfontSize) * 4;      
      }

      String fontFace = (String) stmap.get("FACE");
      String bgColor = (String) stmap.get("BGCOLOR");
      String fontColor = (String) stmap.get("COLOR");
      String family = "Helvetica";
      Chunk chunk = null;

      Color bgClr = null;
      if (bgColor != null) {
        // A colour that cannot be parsed is printed and ignored, and the text keeps the default
        // colour.
        try {
            bgClr = getColor(bgColor);
           } catch (Exception e) {e.printStackTrace();
           }
      }
      Font f = new Font();
      Color clr = null;
      if (fontColor != null) {
        try {        
        clr = getColor(fontColor);
      } catch (Exception e) {e.printStackTrace();
        }
      }
      // Only three face names are mapped. Any other face, including none, uses Helvetica.
      if ("Verdana".equalsIgnoreCase(fontFace)) {
        family = "Helvetica";
      }
      if ("Times New Roman".equalsIgnoreCase(fontFace)) {
        family = "Times New Roman";
      }
      if ("Courier New".equalsIgnoreCase(fontFace)) {
        family = "Courier";
      }
      // Each flag is passed to setStyle separately, in the order bold, italic, underline, strike.
      if (isBold) {
        f.setStyle("bold");
      }      
      if (isItalic) {
        f.setStyle("italic");
      }
      if (isUnderLined) {
        f.setStyle("underline");
      }
      if (isStrikeTh) {
        f.setStyle("strike");
      }
      if (fontSize != 0) {
          f.setSize(fontSize);
      }
      f.setFamily(family);
      if (clr != null) {
        f.setColor(clr);
      }
      chunk = new Chunk(value);
      if(bgColor != null){
         chunk.setBackground(bgClr);
      }
      chunk.setFont(f);

      // Paragraph alignment applies to the whole paragraph, so the last aligned text run sets it
      // for the entire header.
      if (align != null) {
          paragraph.add(chunk);
          paragraph.setAlignment(align);
      }
      else{
        paragraph.add(chunk);
      }
    }

  /**
   * Builds an inline image chunk from the URL, size and alt text in the map. The URL must be
   * absolute, because new URL fails on a relative path. Any failure, such as an unreachable URL or
   * a width like "50px", is printed and returns null, so the caller leaves the image out.
   */
  private Chunk getImgChunk(HashMap map) {
    String url =null;
    String width =null;
    String height =null;
    float wt = 100;
    float ht = 15;
    Chunk chunk = null;
    try{
    url = (String)map.get("URL");
    width= (String)map.get("WIDTH");
    height = (String)map.get("HEIGHT");
    String alt = (String)map.get("ALT");

    if (width != null) {
      wt = Float.parseFloat(width);
    }
    if (height != null) {
      ht = Float.parseFloat(height);
    }
     if(url != null){
      java.net.URL src = new URL(url);
      Image image = Image.getInstance(src);
      image.scaleAbsoluteWidth(wt);
      image.scaleAbsoluteHeight(ht);
      if(alt != null)
        image.setAlt(alt);
      // Zero offsets place the image on the text baseline without shifting it.
      chunk = new Chunk(image, 0, 0);
      }
    }catch(Exception e)
    {
      e.printStackTrace();
    }
    return chunk;
  }
    
     /**
      * Applies only to cells added after this call. Each of those cells has all four borders
      * turned off.
      */
     public void setSuppressGrid(boolean isSuppressGrid) throws Exception{
      try{
        this.isSuppressGrid = isSuppressGrid;
      }
      catch(Exception e){
        throw e;
      }
    }
  
}
