/*
 * Renders a tabular report into an HTML file through iText's HtmlWriter, which the constructor
 * binds to one Document and one output stream. Setters configure page size, margins, header and
 * footer on that document, or write raw CSS straight through the writer. createTable builds the
 * Table that every addDataCell call appends to, so it must come before addDataCell,
 * setTableWidthPercentage and setHeaderCount. setReportHeader cleans and wraps the header text
 * into the shared list, and writeDocument turns that list into HTML blocks before adding the
 * table. writeDocument opens the document on its first call, and closeDocument finishes the file.
 */
package ibase.bi.utility;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.html.HtmlWriter;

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

class BIHtmlWriter implements BIContentWriter {
	Document document = null;

	Table datatable = null;

	String grpInfo = null;

	/**
	 * Holds the processed report header, rebuilt from scratch by each getFormattedHeader call;
	 * writeDocument reads its entries as strings.
	 */
	ArrayList list = null;

	/**
	 * Compared case-insensitively with "true" in writeDocument to choose the header layout that
	 * has an extra empty excelTD cell.
	 */
	String isExcel = "true";

	/**
	 * Largest running total of cell widths seen by addDataCell; it starts at 100 and only grows.
	 */
	float tblWidth = 100f;

	/**
	 * Running width total and cell counter for the current pass over the columns; addDataCell
	 * resets the two together.
	 */
	float tWidth = 0;

	float cntColumnNo = 0;

	boolean fitToWidth = false;

	String timeStampInfo = null;

	HtmlWriter writer = null;

	/**
	 * Folder under the application context that image cell values are resolved against and kept
	 * inside.
	 */
	String imgPath = CommonConstants.APPLICATION_CONTEXT + File.separator
			+ "bi" + File.separator + "resource" + File.separator + "common"
			+ File.separator + "images";

	/**
	 * When true, each writeDocument call after the one that opens the document starts a new page
	 * first.
	 */
	boolean isNewPageForGroup = false;

	public BIHtmlWriter(String outputFile, String excel) {
		try {
			isExcel = excel;
			// The document must exist before the writer is bound to it; if the file cannot be
			// opened, the stack trace is printed, nothing is thrown, and writer stays null.
			document = new Document();
			writer = HtmlWriter.getInstance(document, new FileOutputStream(
					outputFile));
		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Writes a stylesheet link straight into the output, so it lands wherever the writer currently
	 * is; a null or blank name writes nothing, otherwise the href is the CSS folder under
	 * TOMCAT_HOME plus the name.
	 */
	public void setCSSFile(String cssFile) throws Exception {
		if (cssFile != null && cssFile.trim().length() > 0) {
			String cssFileName = CommonConstants.TOMCAT_HOME+"/ibase/bi/"
					 + "resource"+ "/"
					 + "common" + "/" + "css" + "/" + cssFile;
			writer
					.add("<link href='" + cssFileName
							+ "' rel='stylesheet' type='text/css'>");

		}

	}

	public void setReportHeader(String repHeader) throws Exception {
		try {
			// A null header becomes empty so that getFormattedHeader can call indexOf on it.
			repHeader = (repHeader == null) ? "" : repHeader;
			getFormattedHeader(repHeader);
		} catch (Exception e) {
			throw e;
		}
	}

	public void setGroupInfo(String grpInfo) throws Exception {
		try {
			this.grpInfo = grpInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	public void setPageSize(String pageSize, boolean isPotrate) throws Exception {
		try {
			// Only "A4" is recognised, as portrait or rotated to landscape; any other name leaves
			// the size unchanged, and a null name throws NullPointerException.
			if (pageSize.equalsIgnoreCase("A4")) {
				if (isPotrate){
					document.setPageSize(com.lowagie.text.PageSize.A4);
				}else{
					document.setPageSize(com.lowagie.text.PageSize.A4.rotate());
				}
			}			
		} catch (Exception e) {
			throw e;
		}
	}

	public void setPageSize(float pageWidth, float pageHeight) throws Exception {
		try {
			// Sizes arrive in inches and iText measures in points, 72 to the inch, so 8.5 by 11
			// becomes 612 by 792.
			document.setPageSize(new Rectangle(pageWidth * 72f,
					pageHeight * 72f));
			StringBuffer style = new StringBuffer("\n<style>");
			style.append("@page\n");
			style.append("{\n");
			style.append("\tsize: ").append(pageWidth).append("in ")
					.append(pageHeight).append("in;\n");
			style.append("}\n");
			style.append("</style>\n");
			style.append("<body bgcolor='#f7f8fa'/>\n");

		} catch (Exception e) {
			throw e;
		}
	}

	public void setPageMargin(float marginLeft, float marginRight,
			float marginTop, float marginBottom) throws Exception {
		try {
			// Each margin is scaled by 80 before it reaches iText, so 0.5 becomes 40.
			document
					.setMargins(marginLeft * 80f,
							marginRight * 80f,
							marginTop * 80f,
							marginBottom * 80f);
		} catch (Exception e) {
			throw e;
		}
	}

	public void setPageHeader(String pageHeader, int alignment,
			boolean showPageNo) throws Exception {
		try {
			Phrase p = new Phrase(pageHeader);
			HeaderFooter headerFooter = new HeaderFooter(p, showPageNo);
			headerFooter.setAlignment(getAlignment(alignment));
			// The header is installed only for non-null text; showPageNo asks iText to add the
			// page number.
			if (pageHeader != null) {
				document.setHeader(headerFooter);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private int getAlignment(int alignment) throws Exception {
		/*
		 * 0 = horizontal left 1 = horizontal center 2 = horizontal right
		 */
		int align = alignment;
		try {
			switch (alignment) {
			case 1:
				align = 0;
				break;
			case 3:
				align = 1;
				break;
			case 2:
				align = 2;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return align;
	}

	public void setPageFooter(String pageFooter, int alignment,
			boolean showPageNo) throws Exception {
		try {
			BaseLogger.log("3", null, null, "timeStampInfo1 :"+timeStampInfo);
			Phrase phrase = new Phrase();
			Font fontObj = new Font(Font.TIMES_ROMAN);
			fontObj.setSize(8);
			// A timestamp, if one is set, is bracketed ahead of the footer text, all in 8 point
			// Times Roman: timestamp "T" and footer "Page" give "[ T ] Page ". setTimeStampInfo
			// must be called first, because the timestamp is read here.
			if (timeStampInfo != null) {
				Paragraph paragraph = new Paragraph(timeStampInfo, fontObj);
				paragraph.setAlignment(0);
				phrase.add(new Chunk("[ "));
				phrase.add(paragraph);
				phrase.add(new Chunk(" ] "));
			}

			// From here pageFooter is never null, so the footer below is always installed, even
			// when it holds only a space.
			pageFooter = (pageFooter != null) ? pageFooter + " " : " ";
			Paragraph paragraph = new Paragraph(pageFooter, fontObj);
			phrase.add(paragraph);

			HeaderFooter headerFooter = new HeaderFooter(phrase, false);

			headerFooter.setAlignment(getAlignment(alignment));
			if (pageFooter != null) {
				document.setFooter(headerFooter);
			}
			// The borders are removed after setFooter; the document holds this same object, so the
			// change still applies.
			headerFooter.disableBorderSide(Rectangle.TOP);
			headerFooter.disableBorderSide(Rectangle.BOTTOM);
		} catch (Exception e) {
			throw e;
		}
	}

	public void setReportFooter(String repFooter) throws Exception {

	}

	public void setHeaderCount(int headerCount) throws Exception {
		try {
			if (datatable != null) {
				// iText numbers header rows from 0, so a headerCount of 2 marks rows 0 and 1 as
				// the header; before createTable this does nothing.
				datatable.setLastHeaderRow(headerCount - 1);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean createTable(float[] defaultColWidthArr, boolean fittowidth)
			throws Exception {
		boolean created = false;
		try {
			// There is one column per width entry, and widths are relative: {1,2,1} gives the
			// middle column half the table.
			datatable = new Table(defaultColWidthArr.length);
			datatable.setWidths(defaultColWidthArr);
			datatable.setAlignment(Table.ALIGN_LEFT);
			datatable.setBorderColor(Color.lightGray);
			datatable.setBackgroundColor(Color.white);
			created = true;
			return created;
		} catch (Exception e) {
			throw e;
		}
	}

	public void setTableWidthPercentage(float percentage) throws Exception {
		try {
			// While fitToWidth is false, writeDocument later sets the width back to 100 percent.
			datatable.setWidth(percentage);
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean addDataCell(String data, int colspan, Column formatingObj)
			throws Exception {
		boolean created = false;
		String cellWidth = "0";
		try {

			// Every "|" becomes a line break, so "Qty|Unit" is shown on two lines.
			StringBuffer sbData = new StringBuffer(data);
			int pipeIndex = data.indexOf("|");
			while (pipeIndex != -1) {
				sbData.replace(pipeIndex, pipeIndex + 1, "\n");
				data = sbData.toString();
				pipeIndex = data.indexOf("|");
			}
			Cell cellObj = null;
			// formatingObj must be non-null, because its data type is read before the null check
			// below.
			String dataType = formatingObj.getDataType();
			if (dataType.equalsIgnoreCase("IMAGE")) {
				Chunk chunk = null;
				Image image = null;
				URL src = null;
				File imgFile = new File(imgPath + File.separator + data);
				// A blank value resolves to the folder itself and yields an empty cell.
				if (imgFile.isDirectory()) {
					cellObj = new Cell();
				} else {
					// A path that escapes the folder, such as "../x.jpg", falls back to the
					// folder's default.jpg. A path inside the folder that does not exist falls
					// back to default.jpg in the same directory as the requested file, resolved
					// against its URL.
					if (!isInsideImageFolder(imgFile)) {
						src = new File(imgPath, "default.jpg").toURL();
					} else if (!imgFile.exists()) {
						src = new URL(imgFile.toURL(), "default.jpg");
					} else {
						src = imgFile.toURL();
					}
					image = Image.getInstance(src);
					// Scaled to the column's image width and height exactly, whatever the image's
					// own proportions.
					image.scaleAbsoluteWidth(formatingObj.getImageWidth());
					image.scaleAbsoluteHeight(formatingObj.getImageHeight());
					chunk = new Chunk(image, 0, 0);
					cellObj = new Cell(chunk);
				}

			} else {
				Font fnt = getFontForColumn(formatingObj);
				Phrase phrase = new Phrase(data,fnt);				
				cellObj = new Cell(phrase);
				fnt.getFamilyname().equalsIgnoreCase("unknown");
			}

			if (formatingObj != null) {
				// The alignment text must parse as an int, or NumberFormatException is rethrown.
				cellObj.setHorizontalAlignment(getAlignment(Integer
						.parseInt(formatingObj.getAlignment())));
				// Only colours of six or more characters after trimming are applied, because
				// getColor drops the first character.
				if (formatingObj.getBGColor() != null
						&& formatingObj.getBGColor().trim().length() >= 6) {
					cellObj
							.setBackgroundColor(getColor(formatingObj
									.getBGColor()));
				}
				cellWidth = formatingObj.getWidth();
			}

			// Each cell's width is added while the counter is at most the column count. Once the
			// counter passes that count, both are reset to 0 and that call's width is not added;
			// tblWidth keeps the highest total reached.
			if (fitToWidth == false) {
				if (cntColumnNo <= datatable.getColumns()) {
					cntColumnNo++;
					tWidth = tWidth + Float.parseFloat(cellWidth);
				} else if (cntColumnNo > datatable.getColumns()) {
					cntColumnNo = 0;
					tWidth = 0;
				}
				if (tWidth > tblWidth) {
					tblWidth = tWidth;

				}
			}

			// A colspan of 0 or less leaves iText's default span of one column.
			if (colspan > 0) {
				cellObj.setColspan(colspan);
			}
			datatable.addCell(cellObj);
			created = true;

			return created;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison, so a name like
	 * "a/../../x.jpg" is judged by where it really points.
	 */
	private boolean isInsideImageFolder(File file) throws IOException {
		String base = new File(imgPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended so that a sibling folder such as "images2" does not count as
		// inside "images".
		return target.equals(base)
				|| target.startsWith(base.endsWith(File.separator) ? base
						: base + File.separator);
	}

	/**
	 * Drops the first character, normally '#', and reads the rest as hex RGB: "#FF8000" gives
	 * 0xFF8000, an orange. Text that is not hex throws NumberFormatException, which is rethrown.
	 */
	private Color getColor(String htmlColor) throws Exception {
		try {
			htmlColor = htmlColor.trim();
			htmlColor = htmlColor.substring(1);
			int hexVal = Integer.parseInt(htmlColor, 16);
			Color color = new Color(hexVal);
			return color;
		} catch (Exception e) {
			throw e;
		}
	}

	private Font getFontForColumn(Column formatingObj) throws Exception {
		// Without a font name the font stays Times Roman. The four listed names map to iText's
		// base fonts, and any other name is looked up through FontFactory.
		Font fontObj = new Font(Font.TIMES_ROMAN);
		try {
			if (formatingObj != null) {				
				if (formatingObj.getFont() != null) {
					String fontStr = formatingObj.getFont();
					if (fontStr.equalsIgnoreCase("Times New Roman")) {
						fontObj = new Font(Font.TIMES_ROMAN);
					} else if (fontStr.equalsIgnoreCase("Courier")) {
						fontObj = new Font(Font.COURIER);
					} else if (fontStr.equalsIgnoreCase("Helvetica")) {
						fontObj = new Font(Font.HELVETICA);
					} else if (fontStr.equalsIgnoreCase("Symbol")) {
						fontObj = new Font(Font.SYMBOL);
					} else {						
							fontObj = FontFactory.getFont(fontStr);
					}
				}
				fontObj.setSize(formatingObj.getFontSize());
				// The flags are joined into one keyword string for a single setStyle call: bold
				// plus underline gives "normalboldunderline".
				String style = "normal";			
				if (formatingObj.getBold() == 1) {
					style += "bold";
				}
				if (formatingObj.getItalic() == 1) {
					style += "italic";
				}
				if (formatingObj.getUnderline() == 1) {
					style += "underline";
				}
				// Same rule as the background: six or more characters, first character dropped.
				if (formatingObj.getFGColor() != null
						&& formatingObj.getFGColor().trim().length() >= 6) {
					fontObj.setColor(getColor(formatingObj.getFGColor()));
				}
				fontObj.setStyle(style);
			}

			return fontObj;
		} catch (Exception e) {
			throw e;
		}

	}

	public void setNewPageForGroup(boolean isNewPageForGroup) throws Exception {
		try {
			this.isNewPageForGroup = isNewPageForGroup;
		} catch (Exception e) {
			throw e;
		}
	}

	public void setTimeStampInfo(String timeStampInfo) throws Exception {
		try {
			this.timeStampInfo = timeStampInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	public boolean writeDocument() throws Exception {
		boolean created = false;
		try {

			// iText needs the document open before anything is added, so the first call opens it;
			// later calls start a page only when isNewPageForGroup is set.
			if (!document.isOpen()) {				
				document.open();
			} else if (isNewPageForGroup) {
				document.newPage();
			}
			String path = "/ibase/bi/images/xls.gif";
			// This path is absolute from the filesystem root, and the File's string form becomes
			// the href below.
			String cssFileName = "/ibase/bi/"
				+ "resource"+ "/"
				+ "common" + "/" + "css" + "/" + "default.css";	
			File css = new File(cssFileName);

			String table = "";

			BaseLogger.log("3", null, null, "this.list[[[[[[[[[[[[[" + list);
			if (list != null) {
				// Header entries are wrapped in a small styled table: in Excel mode the header
				// sits in a row1 cell next to an empty excelTD cell, and otherwise it sits alone
				// in a row2 cell framed by line breaks.
				for (int i = 0; i < list.size(); i++) {
					String value = (String) list.get(0);
					BaseLogger.log("3", null, null,
							"value[[[[[[[[[" + value + "]]]]]]");
					if (isExcel.equalsIgnoreCase("true")) {

						table = table + "<HTML>";
						table = table + "<link href='" + css
								+ "' rel='stylesheet' type='text/css'> ";
						table = table + "<table class = 'setTable'>";
						table = table + "<tr><td class = 'row1'>";
						table = table + "\n<font class='fontcolor'>" + value
								+ "</font>";
						table = table + "</td>";
						table = table + "<td id='excelTD' class = 'row2'>";
						table = table + "</td></tr></table>";

						table = table + "</HTML>";
						writer.add(table);
					} else {

						table = table + "<br/><HTML>";
						table = table + "<link href='" + css
								+ "' rel='stylesheet' type='text/css'> ";
						table = table + "<table class = 'setTable'>";
						table = table + "<tr><td class = 'row2'>";
						table = table + "\n<font class='fontcolor'>" + value
								+ "</font>";
						table = table + "</td>";
						table = table + "</tr></table>";

						table = table + "</HTML><br/><br/>";
						writer.add(table);

					}
				}
			} else {

				table = table + "<HTML>";
				table = table + "<link href='" + css
						+ "' rel='stylesheet' type='text/css'> ";
				table = table + "<table class = 'setTable'>";
				table = table + "<tr>";
				table = table + "<td class = 'row1'>";;
				table = table + "<td id='excelTD' class = 'row2'>";
				table = table + "</td></tr></table>";

				table = table + "</HTML>";
			}

			

			document.add(new Phrase(""));
			if (datatable != null) {
				// When fitToWidth is false, this replaces any width given to
				// setTableWidthPercentage.
				if (fitToWidth == false) {
					float width = 100.0f;
					datatable.setWidth(width);
				}
				document.add(datatable);
			}
		} catch (Exception e) {
			throw e;
		}
		// created becomes true only when nothing above threw.
		created = true;
		return created;
	}

	public boolean closeDocument() throws Exception {
		boolean closed = false;
		try {
			// Closing writes out the remaining content, so it should be the last call on this
			// writer.
			if (document != null) {
				document.close();
			}
		} catch (Exception e) {
			throw e;
		}
		closed = true;
		return closed;
	}

	private void getFormattedHeader(String pageHeader) {
		list = new ArrayList();
		try {

			// to remove the &nbsp
			while (pageHeader.indexOf("&nbsp") != -1) {
				// Each "&nbsp" and the one character after it, normally ';', become a single
				// space: "a&nbsp;b" gives "a b".
				int index = pageHeader.indexOf("&nbsp");
				String beforeNbsp = pageHeader.substring(0, index);
				String afterNbsp = pageHeader.substring(index + 6, pageHeader
						.length());
				pageHeader = beforeNbsp + " " + afterNbsp;
			}

			// to remove the "~<img ... />" parts from the string
			while(pageHeader.indexOf("~<img")!=-1){
				// Removes everything from "~<img" through the next "/>", so "Sales~<img
				// src='x.gif'/>Q1" gives "SalesQ1". An unterminated one stops the loop and stays
				// in place, and the '~' left behind becomes a space below.
				int startIndex = pageHeader.indexOf("~<img");				
				int endIndex = pageHeader.indexOf("/>",startIndex);				
				if (endIndex == -1) {
					break;
				}
				String beforeImg = pageHeader.substring(0, startIndex);
				String afterImg = pageHeader.substring(endIndex + 2,pageHeader.length());
				pageHeader = beforeImg + afterImg;
			}
			
			if (pageHeader.indexOf("~") != -1) {
				pageHeader = pageHeader.replace('~', ' ');
			}

			StringBuffer strbuf = new StringBuffer();
			// Wrapping the text in one html root lets it parse as a single XML document, even when
			// it is plain text or holds several top-level tags.
			strbuf.append("<html>");
			strbuf.append("<font class='textType'>");

			strbuf.append(pageHeader);
			strbuf.append("</font>");
			strbuf.append("</html>");
			pageHeader = strbuf.toString();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// the header text is not trusted, so no DTDs or external entities
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			DocumentBuilder parser = factory.newDocumentBuilder();
			org.w3c.dom.Document dom = parser
					.parse(new ByteArrayInputStream(pageHeader.getBytes()));
			NodeList htmlNodeList = dom.getElementsByTagName("html");

			// The wrapped text always has an html root, so a successful parse adds the wrapped
			// string; the parsed DOM is not stored.
			if (htmlNodeList.getLength() != 0) {
				HashMap map = new HashMap();
				list.add(pageHeader);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// a header that is no well-formed XML (an unclosed <br>, a bare &) is still HTML: shown as it is
			list.add(pageHeader);
		}
	}

	/**
	 * Walks the DOM depth-first and adds a Paragraph for each node that yields one. Each child
	 * gets its own copy of the map after the parent's formatting is added, so a tag's formatting
	 * reaches its descendants but never its siblings: in "<b>x</b>y", "x" is bold and "y" is not.
	 */
	private void recursion(Node node, HashMap map) {
		Paragraph paragraph = nodeDetail(node, map);
		if (paragraph != null) {
			list.add(paragraph);
		}
		if (node.hasChildNodes()) {
			NodeList nodeClist = node.getChildNodes();
			for (int i = 0; i < nodeClist.getLength(); i++) {
				Node childnode = nodeClist.item(i);
				HashMap stMap = new HashMap(map);
				recursion(childnode, stMap);
			}

		}

	}

	/**
	 * Element nodes add their formatting to stMap; only img, p and div produce a paragraph
	 * themselves. Text nodes become styled paragraphs, and any other node type gives null.
	 */
	private Paragraph nodeDetail(Node nd, HashMap stMap) {
		Paragraph paragraph = null;
		if (nd.getNodeType() == Node.ELEMENT_NODE) {

			if (nd.hasAttributes()) {
				NamedNodeMap alignAttribMap = nd.getAttributes();
				// An align attribute is recorded for any element, not just for font.
				for (int i = 0; i < alignAttribMap.getLength(); i++) {
					Node alignAttribNode = alignAttribMap.item(i);
					if ("align".equalsIgnoreCase(alignAttribNode.getNodeName())) {
						String align = alignAttribNode.getNodeValue();
						stMap.put("ALIGN", align);
					}
				}
			}

			// get attributes information for font.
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
					
					if ("style".equalsIgnoreCase(attriBNode.getNodeName())) {
						String fontStyle = attriBNode.getNodeValue().toUpperCase();
						stMap.put("STYLE", fontStyle);
					}
				}

			} else if ("b".equalsIgnoreCase(nd.getNodeName())
					|| "strong".equalsIgnoreCase(nd.getNodeName())) {
				stMap.put("B", new Boolean("true"));
			} else if ("u".equalsIgnoreCase(nd.getNodeName())) {

				stMap.put("U", new Boolean("true"));
			} else if ("i".equalsIgnoreCase(nd.getNodeName())
					|| "em".equalsIgnoreCase(nd.getNodeName())) {
				stMap.put("I", new Boolean("true"));
			} else if ("strike".equalsIgnoreCase(nd.getNodeName())) {
				stMap.put("STRIKE", new Boolean("true"));
			} else if ("img".equalsIgnoreCase(nd.getNodeName())) {
				// Width and height default to 25 and 15 when the tag leaves them out; src and alt
				// are passed on only when present.
				String  width= "25",height="15",url = null;
				NamedNodeMap imgMap = nd.getAttributes();
				for (int k = 0; k < imgMap.getLength(); k++) {
					Node imgAttriBNode = imgMap.item(k);
					if ("src".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
						url = imgAttriBNode.getNodeValue();
						stMap.put("URL", url);
					} else if ("width".equalsIgnoreCase(imgAttriBNode
							.getNodeName())) {
						width = imgAttriBNode.getNodeValue();
					} else if ("height".equalsIgnoreCase(imgAttriBNode
							.getNodeName())) {
						height = imgAttriBNode.getNodeValue();
					}

					if ("alt".equalsIgnoreCase(imgAttriBNode.getNodeName())) {
						String alt = imgAttriBNode.getNodeValue();
						stMap.put("ALT", alt);
					}
				}
				stMap.put("WIDTH", width);
				stMap.put("HEIGHT", height);
				paragraph = new Paragraph(getImgChunk(stMap));
				
				return paragraph;
			} else if ("p".equalsIgnoreCase(nd.getNodeName())
					|| "div".equalsIgnoreCase(nd.getNodeName())) {
				// p and div contribute only a line break; their text comes from their child nodes.
				paragraph = new Paragraph(Chunk.NEWLINE);
			}
		} else if (nd.getNodeType() == Node.TEXT_NODE) {
			String text = nd.getNodeValue();
			if (text != null) {
				paragraph = getElement(text, stMap);
			}
		}
		return paragraph;
	}

	private Paragraph getElement(String value, HashMap stmap) {
		boolean isBold = false, isItalic = false, isUnderLined = false, isStrikeTh = false;
		int fontSize = 0;
		Paragraph paragraph = null;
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
			// SIZE must be an integer string, or NumberFormatException is thrown.
			fontSize = Integer.parseInt(stfontSize);
		}

		// get font face information from attributes
		String fontFace = (String) stmap.get("FACE");
		String style = (String) stmap.get("STYLE");
		String align = (String) stmap.get("ALIGN");

		String fontColor = (String) stmap.get("COLOR");

		String family = "Helvetica";
		Chunk chunk = null;
		Font f = new Font();
		Color clr = null;

		// color setting
		if (fontColor != null) {
			// A bad colour is printed and ignored, so the text keeps its default colour.
			try {
				clr = getColor(fontColor);
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}

		// Only these three faces are recognised; any other face, or none, leaves Helvetica.
		if ("Verdana".equalsIgnoreCase(fontFace)) {
			family = "Helvetica";
		}
		if ("Times New Roman".equalsIgnoreCase(fontFace)) {
			family = "Times New Roman";
		}
		if ("Courier New".equalsIgnoreCase(fontFace)) {
			family = "Courier";
		}

		// Each flag that is set makes its own setStyle call.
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
			// HTML font sizes are doubled into points, so size 3 gives 6 point text.
			f.setSize(fontSize * 2f);
		}

		f.setFamily(family);

		if (clr != null) {
			f.setColor(clr);
		}

		chunk = new Chunk(value);
		chunk.setFont(f);
		paragraph = new Paragraph(chunk);
		if (align != null) {
			// The align value is passed as an iText alignment name, such as "center".
			paragraph.setAlignment(align);
		}

		return paragraph;
	}

	private Chunk getImgChunk(HashMap map) {
		String url = null, width = null, height = null;
		float wt = 100f, ht = 15f;
		Chunk chunk = null;
		try {
			url = (String) map.get("URL");
			width = (String) map.get("WIDTH");
			height = (String) map.get("HEIGHT");
			String alt = (String) map.get("ALT");

			// The parsed attributes replace the defaults of 100 and 15; a value that is not a
			// number lands in the catch.
			if (width != null) {
				wt = Float.parseFloat(width);
			}
			if (height != null) {
				ht = Float.parseFloat(height);
			}
			// src must be an absolute URL. Any failure, including an unreadable image, is printed
			// and leaves the chunk null.
			if (url != null) {
				URL src = new URL(url);
				Image image = Image.getInstance(src);
				image.scaleAbsoluteWidth(wt);
				image.scaleAbsoluteHeight(ht);

				if (alt != null) {
					image.setAlt(alt);
				}

				chunk = new Chunk(image, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chunk;
	}
	
	public void setSuppressGrid(boolean isSuppressGrid) throws Exception {	
		try {
			// When set, writes a style block that makes every border side of rows, header cells,
			// data cells and spans white; it goes straight through the writer at its current
			// position, and false writes nothing.
			if (isSuppressGrid) {
				
				StringBuffer style = new StringBuffer("\n<style>");
				style.append("tr,th,td,span\n");
				style.append("{\n");
				style.append("\tborder-left: white;\n");
				style.append("\tborder-right: white;\n");
				style.append("\tborder-top: white;\n");
				style.append("\tborder-bottom: white;\n");
				style.append("}\n");
				style.append("</style>\n");
				
				writer.add(style.toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
