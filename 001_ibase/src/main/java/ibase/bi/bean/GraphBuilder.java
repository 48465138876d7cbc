/*
 * Renders one chart image from two inputs through JFreeChart: XMLParam is an inline XML document
 * giving chart type, size, legend, colours, title and the X/Y element names, while data is passed
 * to the DOM parser as a URI naming the document whose elements hold the values. draw reads the
 * settings and passes the same XMLParam and data location to one of three builders chosen by the
 * type: a category dataset, an XY series collection or a ready single-value plot. It then sets up
 * axes, drill-down URLs and the background, and saves a JPEG under the application's graph folder.
 * The area map collected while saving is returned with the file name, so a page can show the image
 * with clickable regions. Every parse goes through newParserFactory. The class declares no fields,
 * so calls share no state.
 */
package ibase.bi.bean;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.TableOrder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Functional Area: Builder for dynamic graph drawing and image temp file storing.<br>
 * It is as JFeeChart wrapper <br>
 * input: data XML, XMLParam String, query count.<br>
 * output: chart image written to the graph folder, its name and image map.<br>
 */
public class GraphBuilder implements Serializable {

	/**
	 * Creates a parser factory that does not resolve external entities or DTDs.
	 */
	private static DocumentBuilderFactory newParserFactory() throws Exception {
		// setFeature throws ParserConfigurationException when the underlying parser does not know
		// a feature name, so on such a parser every method here fails at its first parse.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references that are not expanded stay in the tree as reference nodes instead of
		// being replaced by their text.
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * Functional Area: Gaph drawing is done from the passed XML.
	 * input: data XML, XMLParam String, query count used for drill down.
	 * @throws Exception 
	 * output: image file name and image map, separated by ':'.
	 */
	public String draw(String data, String XMLParam, String qCount)
			throws Exception {
		// Parsing, charting and file writing all happen inside this block, so any failure is
		// passed to the caller unchanged after the handler at the end runs.
		try {
			//	Image variables
			double width = 750.0;
			// The base image is 750 by 480 pixels, and SIZE scales both sides as a percentage when
			// the image is saved.
			double height = 480.0;
			String imageFile = null;
			String imageMap = "";
			// The name is the current time in milliseconds plus .jpeg, so it holds no colon and a
			// caller can split the returned string at the first colon even when the map text
			// contains more.
			String imgName = System.currentTimeMillis() + ".jpeg";
			JFreeChart chart = null;
		
			String type = null;
			String title = "CHART";
			String[] xDim = null;
			String[] xDimDisplay = null;
			String[] yDim = null;
			String sizeact = null;
			String bgtype = null;
			String bgcolorck = null, bgcolorstr = null;
			String label = "on";
			String span1 = "", span2 = "", defaultcolor = "#FFFFFF";
			Color color1 = null, color2 = null;
			int bgcolor = 0;
			int size = 0;
			String legendstr = "on";
			boolean legend = true;
			DefaultCategoryDataset dataSet = null;
			//This string holds the X-axis logical name which is used for drillDown 
			String xAxisLogicalName="";

			//Parse the XML
			DocumentBuilderFactory parserFactory = newParserFactory();
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			// XMLParam is turned into bytes with the platform default charset. TYPE, SIZE, LEGEND,
			// SPAN1, SPAN2, BGTYPE, LABEL and TITLE are each read as the first text of the first
			// matching element, so each must be present and non-empty, or item(0) or getFirstChild
			// yields null and a NullPointerException follows.
			Document doc = parser.parse(new ByteArrayInputStream(XMLParam.getBytes()));
			//Get the Type of chart to display
			type = doc.getElementsByTagName("TYPE").item(0).getFirstChild().getNodeValue();
			// SIZE is trimmed and parsed as an integer percentage, e.g. 80 for four fifths of the
			// base size.
			size = Integer.parseInt(doc.getElementsByTagName("SIZE").item(0).getFirstChild().getNodeValue().trim());
			legendstr = doc.getElementsByTagName("LEGEND").item(0).getFirstChild().getNodeValue().trim();
			// Only the exact text on turns the legend on; any other value, including ON, hides it.
			if (legendstr.equals("on"))
				legend = true;
			else
				legend = false;
			span1 = doc.getElementsByTagName("SPAN1").item(0).getFirstChild().getNodeValue().trim();
			span2 = doc.getElementsByTagName("SPAN2").item(0).getFirstChild().getNodeValue().trim();
			// Color.decode accepts forms such as #FF0000 or 0xFF0000 and throws
			// NumberFormatException otherwise. SPAN1 is the plain background or the gradient
			// start, and SPAN2 is the gradient end.
			color1 = java.awt.Color.decode(span1);
			color2 = java.awt.Color.decode(span2);
			bgtype = doc.getElementsByTagName("BGTYPE").item(0).getFirstChild().getNodeValue().trim();
			label = doc.getElementsByTagName("LABEL").item(0).getFirstChild().getNodeValue().trim();
			title = doc.getElementsByTagName("TITLE").item(0).getFirstChild().getNodeValue();
			// A title made of one space means no title; TITLE is not trimmed, so any other
			// whitespace is kept as given.
			if (title.equals(" ")) {
				title = "";
			}
			NodeList xList = doc.getElementsByTagName("X-AXIS");
			//Get the Dimension of X-Axis
			xDim = new String[xList.getLength()];
			// Two views of the X axis are kept: the text of the first X-AXIS element is the
			// logical name used in drill-down URLs, while each displayname attribute goes into
			// xDim for the axis label.
			for (int i = 0; i < xList.getLength(); i++) {
				if (i==0)
					xAxisLogicalName=xList.item(i).getFirstChild().getNodeValue();
				xDim[i] = new String(xList.item(i).getAttributes().getNamedItem("displayname").getNodeValue());
			}
			NodeList yList = doc.getElementsByTagName("Y-AXIS");
			//Get the Dimension of Y-Axis
			yDim = new String[yList.getLength()];
			for (int i = 0; i < yList.getLength(); i++) {
				yDim[i] = new String();
				yDim[i] = yList.item(i).getFirstChild().getNodeValue();
			}
			String catLabel;
			boolean xLabel;
			// With LABEL on, the first X display name becomes the domain axis label and tick
			// labels are shown; otherwise both are suppressed. Reading xDim[0] needs at least one
			// X-AXIS element.
			if (label.equals("on")) {
				catLabel = xDim[0];
				xLabel = true;
			} else {
				catLabel = null;
				xLabel = false;
			}
			// verticalbar and horizontalbar are matched ignoring case, every other type only by
			// exact text. Category types build a DefaultCategoryDataset, the xy types an
			// XYSeriesCollection, and meterdail and thermometer a ready Plot.
			if (type.equalsIgnoreCase("verticalbar")) {
				// data is not XML text: buildDataSet passes it to DocumentBuilder.parse(String),
				// which loads the document from that URI.
				dataSet = buildDataSet(data, XMLParam);

				//Create a bar chart with vertical orientation
				chart = ChartFactory.createBarChart(title, catLabel, null, dataSet, 
													PlotOrientation.VERTICAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        // Category labels are drawn rotated 45 degrees upward so long names take less
		        // horizontal room.
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				axis.setTickLabelsVisible(xLabel);
				
				//Add Drill down options
				BarRenderer renderer = new BarRenderer(); 
				// StandardCategoryURLGenerator joins the prefix, the series parameter name with
				// the URL-encoded series key, and the category parameter name with the encoded
				// category key. With qCount 5 and logical name REGION, a bar links to
				// GraphDrillDown.jsp?qCount=5&NotUsed=<series>&DrillFrom=REGION&REGION=<category>,
				// so the query count and drill source travel inside the parameter names.
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				// Replacing the factory's renderer leaves only this URL generator on the plot;
				// other settings the factory put on its own renderer are not carried over.
				plot.setRenderer(renderer);

			} else if (type.equalsIgnoreCase("horizontalbar")) {
				// Same setup as the vertical bar chart, but bars grow left to right and the
				// category axis runs down the side.
				dataSet = buildDataSet(data, XMLParam);

				//Create a bar chart with horizontal orientation
				chart = ChartFactory.createBarChart(title, catLabel, null, dataSet, 
													PlotOrientation.HORIZONTAL, legend, true, true);

				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				axis.setTickLabelsVisible(xLabel);

				//Add Drill down options
				BarRenderer renderer = new BarRenderer(); 
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setRenderer(renderer);
			} else if (type.equals("verticalbar3d")) {
				// Only the exact lower-case text matches from here on, unlike the two bar types
				// above.
				dataSet = buildDataSet(data, XMLParam);

				//Create a 3D bar chart with vertical orientation
				chart = ChartFactory.createBarChart3D(title, catLabel, "", dataSet,
													  PlotOrientation.VERTICAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				axis.setTickLabelsVisible(xLabel);

				//Add Drill down options
				BarRenderer3D renderer = new BarRenderer3D(); 
				// BarRenderer3D keeps the 3D look of the factory chart while carrying the
				// drill-down URL generator.
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setRenderer(renderer);
			} else if (type.equals("verticalbarstacked")) {
				// Series are stacked into one bar per category, so each bar's full height is the
				// category total across series.
				dataSet = buildDataSet(data, XMLParam);

				//Create a stacked bar chart with vertical orientation
				chart = ChartFactory.createStackedBarChart(title, catLabel, "", dataSet, 
														   PlotOrientation.VERTICAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
   	            axis.setTickLabelsVisible(xLabel);

				//Add Drill down options
				StackedBarRenderer renderer = new StackedBarRenderer(); 
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setRenderer(renderer);

			} else if (type.equals("horizontalbarstacked")) {
				// Horizontal form of the stacked chart, with the same drill-down URL scheme.
				dataSet = buildDataSet(data, XMLParam);

				//Create a stacked bar chart with horizontal orientation
				chart = ChartFactory.createStackedBarChart(title, catLabel, "", dataSet,
						   								   PlotOrientation.HORIZONTAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
   	            axis.setTickLabelsVisible(xLabel);
				
				//Add Drill down options
				StackedBarRenderer renderer = new StackedBarRenderer(); 
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setRenderer(renderer);
			} else if (type.equals("areachart")) {
				dataSet = buildDataSet(data, XMLParam);

				//Create a area chart
				chart = ChartFactory.createAreaChart(title, catLabel, "", dataSet,
						 							 PlotOrientation.VERTICAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				CategoryAxis axis = plot.getDomainAxis();
		        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
	  	            axis.setTickLabelsVisible(xLabel);
				// Foreground alpha 0.75 lets areas of later series show the ones drawn behind
				// them.
				plot.setForegroundAlpha(0.75f);
				
				//Add Drill down options
				AreaRenderer renderer = new AreaRenderer(); 
				renderer.setItemURLGenerator(new StandardCategoryURLGenerator("GraphDrillDown.jsp", "qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setRenderer(renderer);
			} else if (type.equals("pienormal")) {
				dataSet = buildDataSet(data, XMLParam);

				//Create a pie chart from the first row of the data set
				PieDataset pieData= DatasetUtilities.createPieDatasetForRow(dataSet, 0);
				chart = ChartFactory.createPieChart(title, pieData, legend, true, true);
				PiePlot plot=(PiePlot)chart.getPlot();

				// Here the prefix already carries ?qCount=..., and the pie generator appends the
				// DrillFrom parameter with the section key, giving one link per section.
				plot.setURLGenerator(new StandardPieURLGenerator("GraphDrillDown.jsp?qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));				    
				// The factory's label generator is replaced by a StandardPieItemLabelGenerator
				// with its default format.
				plot.setLabelGenerator(new StandardPieItemLabelGenerator());
			} else if (type.equals("pie3d")) {
				dataSet = buildDataSet(data, XMLParam);

				//Create a 3D pie chart from the first row of the data set
				PieDataset pieData= DatasetUtilities.createPieDatasetForRow(dataSet, 0);
				chart = ChartFactory.createPieChart3D(title, pieData, legend, true, true);
				PiePlot plot=(PiePlot)chart.getPlot();
				plot.setForegroundAlpha(0.75f);
				plot.setURLGenerator(new StandardPieURLGenerator("GraphDrillDown.jsp?qCount="+qCount+"&NotUsed", "DrillFrom="+xAxisLogicalName+"&"+xAxisLogicalName));
				plot.setLabelGenerator(new StandardPieItemLabelGenerator());
			} else if (type.equals("multiple")) {
				dataSet = buildDataSet(data, XMLParam);

				//Create a Multiple Pie chart.
				chart = ChartFactory.createMultiplePieChart(title, dataSet, 
						 									TableOrder.BY_ROW, legend, true, true);
				MultiplePiePlot plot=(MultiplePiePlot)chart.getPlot();
				plot.setForegroundAlpha(0.75f);
			} else if (type.equals("linechart")) {
				dataSet = buildDataSet(data, XMLParam);

				//Create a Line chart
				chart = ChartFactory.createLineChart(title,catLabel, "y-axis", dataSet,
													 PlotOrientation.VERTICAL, legend, true, true);
				CategoryPlot plot = chart.getCategoryPlot();
				plot.setForegroundAlpha(0.75f);
				CategoryAxis axis = plot.getDomainAxis();
                axis.setTickLabelsVisible(xLabel);
			} else if (type.equals("xyplot")) {
				// XY types take numeric or date X values from buildXYDataSet; in this branch both
				// the domain and range tick labels follow the LABEL flag.
				XYSeriesCollection xyDataSet = buildXYDataSet(data, XMLParam);

				//Create a XY chart
				chart = ChartFactory.createXYLineChart(title, catLabel, "", xyDataSet,
													   PlotOrientation.VERTICAL, legend, true, true);
				XYPlot plot =  chart.getXYPlot();
				plot.setForegroundAlpha(0.75f);
				ValueAxis axis = plot.getDomainAxis();
				axis.setTickLabelsVisible(xLabel);
				axis =  plot.getRangeAxis();
				axis.setTickLabelsVisible(xLabel);
			} else if (type.equals("xyarea")) {
				XYSeriesCollection xyDataSet = buildXYDataSet(data, XMLParam);

				//Create a XY Area chart
				chart = ChartFactory.createXYAreaChart(title, catLabel, "", xyDataSet,
							  						   PlotOrientation.VERTICAL, legend, true, true);
				chart.getPlot().setForegroundAlpha(0.75f);
			} else if (type.equals("timeseries")) {
				XYSeriesCollection xyDataSet = buildXYDataSet(data, XMLParam);

				//Create a Time series chart
				chart = ChartFactory.createTimeSeriesChart(title, catLabel, "", xyDataSet,
														   legend, true, true);
				chart.getPlot().setForegroundAlpha(0.75f);
			} else if (type.equals("meterdail")) {
				// buildValueDataSet picks meter or thermometer from the same TYPE text tested
				// here, so the cast matches this branch.
				MeterPlot meterPlot = (MeterPlot) buildValueDataSet(data, XMLParam);

				//Create a Meter chart
				chart = new JFreeChart(title,  new Font("Arial",Font.BOLD, 15), 
									   meterPlot, legend);				
			} else if (type.equals("thermometer")) {
				ThermometerPlot thermoPlot = (ThermometerPlot) buildValueDataSet(data, XMLParam);

				//Create a Thermometer chart
				chart = new JFreeChart(title,  new Font("Arial",Font.BOLD,15), 
									   thermoPlot, legend);				
			} else if (type.equals("scatter")) {
				XYSeriesCollection xyDataSet = buildXYDataSet(data, XMLParam);

				//Create a Scatter plot
				chart = ChartFactory.createScatterPlot(title, catLabel, "", xyDataSet,
													   PlotOrientation.VERTICAL, legend, true, true);
				chart.getPlot().setForegroundAlpha(0.75f);
			}

			// With BGTYPE gradient the background blends from color1 at x=0 to color2 at x=1000.
			// At SIZE 100 the image is 750 pixels wide, so its right edge shows the colour three
			// quarters of the way along. Any other BGTYPE fills with color1 alone.
			if(bgtype.equals("gradient"))
				chart.setBackgroundPaint(new GradientPaint(0, 0, color1, 1000, 0, color2) );
			else 
				chart.setBackgroundPaint(color1);
			//Generate the image for the chart

			// Graph images are stored in a folder under the application context
			String graphDirPath=CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+"common"+
			File.separator+"graph"+File.separator;
			// The path lies under the application context and uses the platform separator; the
			// folder is created on first use and reused afterwards.
			File dir = new File(graphDirPath);
			BaseLogger.log("3", null,null,"graph folder exists  :"+dir.exists());
			if(!dir.exists()){
				dir.mkdirs();
				 BaseLogger.log("3", null,null,"graph folder created..."+dir.getAbsolutePath());
			}
			imageFile=graphDirPath+imgName;
            
			BaseLogger.log("3", null,null,"ImageFile"+ imageFile);
			File img = new File(imageFile);			
			// ChartRenderingInfo with an entity collection records the area and URL of each drawn
			// item while the chart is saved. The image map below is built from it, so saving has
			// to come first.
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			// (int)width is cast before the multiply and the division is integer: at SIZE 80 the
			// image is 750*80/100 = 600 by 480*80/100 = 384 pixels.
			ChartUtilities.saveChartAsJPEG(img, chart,(int)width*size/100, (int)height*size/100,info);

			ByteArrayOutputStream baos=new ByteArrayOutputStream();
		    // The writer encodes with the platform default charset and baos.toString() decodes
		    // with the same default, so the map text comes back intact; flush is needed because
		    // OutputStreamWriter buffers.
		    PrintWriter pw = new PrintWriter(new OutputStreamWriter(baos));
		    // writeImageMap writes an HTML map named insightmap with one area for each recorded
		    // entity that has a URL or tooltip.
		    ChartUtilities.writeImageMap( pw, "insightmap", info );
		    pw.flush();
		    imageMap = baos.toString();
              
		    // The result is the file name, a colon, then the HTML map text.
		    return imgName+':'+imageMap;

		} catch (Exception ex) {
			// The error code is set to 0 on BIException and the stack trace is printed before the
			// same exception is rethrown.
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Functional Area: Data set is built from input XMLstring
	 * input: XML String, XMMParam String .
	 * @throws Exception 
	 * output: DefaultCategoryDataset
	 */
	private DefaultCategoryDataset buildDataSet(String XML, String XMLParam)
			throws Exception {
		// Builds the category dataset. XMLParam names the element tags to look for, the document
		// at the URI in XML holds them, and each Y value becomes a cell keyed by its series and by
		// the X value at the same position.
		try {
			String type = "";
			String[] xDim = null;
			String[] yDim = null;
			String[] yDisplay = null;
			String[] yyDisplay = null;
			Object[] xdata = null;

			Number[][] ydata = null;
			DefaultCategoryDataset dataSet = null;

			BaseLogger.log("3", null,null,"XML FILE name buildDataSet = " + XML);

			DocumentBuilderFactory parserFactory = newParserFactory();
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			// XMLParam is parsed again here on its own; only TYPE and the axis texts and
			// attributes are read from it.
			Document doc = parser.parse(new ByteArrayInputStream(XMLParam.getBytes()));
			type = doc.getElementsByTagName("TYPE").item(0).getFirstChild().getNodeValue();
			BaseLogger.log("3", null,null,type);

			NodeList xList = doc.getElementsByTagName("X-AXIS");
			xDim = new String[xList.getLength()];
			String title = "";
			for (int i = 0; i < xList.getLength(); i++) {
				xDim[i] = new String();
				// Here xDim holds the X-AXIS text, which is the element name looked up in the data
				// document, not the display name used by draw.
				xDim[i] = xList.item(i).getFirstChild().getNodeValue();
				title = title + xDim[i];
			}

			title = title + "V/S";
			NodeList yyList = doc.getElementsByTagName("YY-AXIS");
			NodeList yList = doc.getElementsByTagName("Y-AXIS");
			// YY mode: when YY-AXIS elements exist, only the first Y-AXIS is used, and each
			// YY-AXIS gives one data element name of the form yy__y. For example, YY-AXIS REGION
			// with Y-AXIS SALES looks for REGION__SALES elements. Series keys then come from each
			// element's value attribute.
			if(yyList!=null && yyList.getLength()>0) {
				yDim = new String[yyList.getLength()];
				yDisplay = new String[yyList.getLength()];
				String yString = yList.item(0).getFirstChild().getNodeValue();
				String yDStr = new String(yList.item(0).getAttributes().getNamedItem("displayname").getNodeValue());

				for (int i = 0; i < yyList.getLength(); i++) {
					yDim[i] = new String();
					yDim[i] = yyList.item(i).getFirstChild().getNodeValue()+"__"+yString;
					BaseLogger.log("3", null,null,"yDim :"+yDim[i]);

					// In YY mode yDisplay only sets how many element names the final loop reads;
					// the series keys come from the data.
					yDisplay[i] = new String(yDStr+"  of   "+yyList.item(i).getAttributes().getNamedItem("displayname").getNodeValue());

					BaseLogger.log("3", null,null,"yDisplay :"+yDisplay[i]);
				}

			}
			else {
				// Normal mode: each Y-AXIS text is a data element name, and its displayname
				// becomes the series key.
				yDim = new String[yList.getLength()];
				yDisplay = new String[yList.getLength()];
				yyDisplay = new String[yyList.getLength()];

				for (int i = 0; i < yList.getLength(); i++) {
					yDim[i] = new String();
					yDim[i] = yList.item(i).getFirstChild().getNodeValue();
					yDisplay[i] = new String(yList.item(i).getAttributes().getNamedItem("displayname").getNodeValue());
				}

			}

			DocumentBuilderFactory dataParserFactory = newParserFactory();
			DocumentBuilder dataParser = dataParserFactory.newDocumentBuilder();
			// parse(String) loads the data document from the URI held in XML.
			Document dataDoc = dataParser.parse(XML);
			// X values come from the value attribute of each element named by the first X-AXIS;
			// further X-AXIS entries are not used here.
			NodeList xlist = dataDoc.getElementsByTagName(xDim[0]);
			int size = xlist.getLength();

			ArrayList arr=new ArrayList();
			// In YY mode the X list is expanded so its positions line up with the Y elements. Each
			// X value is added once, then again for each whole step below its occurence: occurence
			// 3 gives three entries, 2.5 also gives three, and 0 or 1 gives one.
			if(yyList!=null && yyList.getLength()>0) {
				BaseLogger.log("3", null,null,"YY list is not null size is "+size);
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						String value ;
						double occ;
						NamedNodeMap atts = xlist.item(i).getAttributes();
						value = atts.getNamedItem("value").getNodeValue().trim();
						String occurence = atts.getNamedItem("occurence").getNodeValue();
						
						// occurence has to parse as a number, otherwise NumberFormatException
						// leaves the method.
						occ=Double.parseDouble(occurence);
						
						// Values longer than 10 characters are cut to their first 9, e.g.
						// Northeastern (12 characters) becomes Northeast; an empty value becomes
						// Not Available.
						if (value.length() > 10) {
							value = value.substring(0, 9);
						}else if("".equals(value) || value==null ){
							value = "Not Available";
						}
						// Each X value is repeated once per occurrence, at least once
						arr.add(value);
						for(int k=1;k<occ;k++) {
							arr.add(value);
						}
					}
				
				}
				xdata = new Object[arr.size()];
				xdata=arr.toArray();
			}
			else {
				// Normal mode keeps one X entry per element without truncation, and an empty value
				// or the text 0 is shown as Not Available.
				xdata = new Object[size];
					if (size > 0) {
						for (int i = 0; i < size; i++) {
								String value ;
								NamedNodeMap atts = xlist.item(i).getAttributes();
								value = atts.getNamedItem("value").getNodeValue().trim();
								
								if(value==null || "".equals(value) || "0".equals(value)){
									value = "Not Available";
								}
								xdata[i] = new String(value);
								
						}
			
					}
				}

			// ydata and sdata are jagged: row j has one cell per element found for yDim[j], and
			// sdata keeps the series key of each cell in YY mode while staying null in normal
			// mode.
			ydata = new Number[yDim.length][];
			String [][] sdata=null;
				sdata = new String[yDim.length][];
			
			for (int j = 0; j < yDim.length; j++) {
				NodeList list = dataDoc.getElementsByTagName(yDim[j]);
				size = list.getLength();
				BaseLogger.log("3", null,null,"size:"+ size);
				
				ydata[j] = new Double[size];
				sdata[j] = new String[size];
				if (size > 0) {
					int in=0;
					for (int i = 0; i < size; i++) {
						String value = list.item(i).getFirstChild().getNodeValue();
						String series=null;
						if(yyList!=null && yyList.getLength()>0)
							series = list.item(i).getAttributes().getNamedItem("value").getNodeValue();
						BaseLogger.log("3", null,null,"value :"+value+", series: "+series);
						double d;
						try {
							// A value that is not a number is logged and stored as 0.0 with no
							// series key, and continue skips the normal assignment below.
							d = Double.parseDouble(value);
						} catch (NumberFormatException ne) {
							ydata[j][i] = new Double(0.0);							
							sdata[j][i] = null;							
							BaseLogger.log("0", null,null, ne);
							continue;
						}
						ydata[j][i] = new Double(d);
						sdata[j][i] = series;
					}

				}
			}
				BaseLogger.log("3", null,null,"X data "+ xdata);
				BaseLogger.log("3", null,null,"Y data "+ ydata);
				BaseLogger.log("3", null,null,"Y display "+ yDisplay);
				dataSet = new DefaultCategoryDataset();
				BaseLogger.log("3", null,null,"yDisplay length :"+yDisplay.length);
				// Cell j pairs ydata[i][j] with xdata[j], so each Y list has to be no longer than
				// the X list. addValue replaces any cell with the same row and column key. In
				// normal mode, repeated X values therefore keep only the last Y value. In YY mode,
				// repeated X values under different series keys stay separate cells.
				for (int i = 0; i < yDisplay.length; i++) {
					
					for(int j=0;j<ydata[i].length;j++) {
						if(yyList!=null && yyList.getLength()>0) {
							dataSet.addValue(ydata[i][j].doubleValue(), sdata[i][j], new String(xdata[j].toString()));
						}
						else
							dataSet.addValue(ydata[i][j].doubleValue(), new String(yDisplay[i]), new String(xdata[j].toString()));
					}
				}
			return dataSet;
		} catch (Exception ex) {
			BaseLogger.log("0", null,null,"Exception :GraphBuilder :buildDataSet :==>");
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Functional Area: Data set for XY charts is built here.
	 * input: XML String, XMLParam string
	 * @throws Exception 
	 * output: XYSeriesCollection
	 */
	private XYSeriesCollection buildXYDataSet(String XML, String XMLParam)
			throws Exception {
		// Builds one XYSeries per Y-AXIS, pairing the i-th X element with the i-th element of each
		// Y dimension.
		try {
			String type = "";
			String[] xDim = null;
			String[] yDim = null;
			String[] yDisplay = null;
			String[] xDisplay = null;

			DocumentBuilderFactory parserFactory = newParserFactory();
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			Document doc = parser.parse(new ByteArrayInputStream(XMLParam.getBytes()));
			type = doc.getElementsByTagName("TYPE").item(0).getFirstChild().getNodeValue();

			NodeList xList = doc.getElementsByTagName("X-AXIS");
			xDim = new String[xList.getLength()];
			xDisplay = new String[xList.getLength()];
			String title = "";
			for (int i = 0; i < xList.getLength(); i++) {
				xDim[i] = new String();
				xDim[i] = xList.item(i).getFirstChild().getNodeValue();
				title = title + xDim[i];
				xDisplay[i] = new String(xList.item(i).getAttributes().getNamedItem("displayname").getNodeValue());
			}
			NodeList yList = doc.getElementsByTagName("Y-AXIS");
			yDim = new String[yList.getLength()];
			yDisplay = new String[yList.getLength()];
			for (int i = 0; i < yList.getLength(); i++) {
				yDim[i] = new String();
				yDim[i] = yList.item(i).getFirstChild().getNodeValue();
				title = title + yDim[i] + " ,";
				yDisplay[i] = new String(yList.item(i).getAttributes().getNamedItem("displayname").getNodeValue());
			}

			DocumentBuilderFactory dataParserFactory = newParserFactory();
			DocumentBuilder dataParser = dataParserFactory.newDocumentBuilder();
			Document dataDoc = dataParser.parse(XML);
			// X values are the value attributes of elements named by the first X-AXIS text.
			NodeList xlist = dataDoc.getElementsByTagName(xDim[0]);
			int size = xlist.getLength();
			int ysize = 0;
			BaseLogger.log("3", null,null,"xsize :"+size);
			Double xAxisValue[] = null;
			Double yAxisValue[][] = null;
			Object data[][][] = null;
			xAxisValue = new Double[size];
			yAxisValue = new Double[yDim.length][size];
			data = new Object[yDim.length][size][2];
			for (int i = 0; i < size; i++) {
				NamedNodeMap atts = xlist.item(i).getAttributes();
				String seriesdata = atts.getNamedItem("value").getNodeValue();
				BaseLogger.log("3", null,null,"xyvalue :"+seriesdata);

				try{
					// An empty X value counts as 0.
					if (seriesdata == null || "".equals(seriesdata)||seriesdata.length()<0) {
						seriesdata = "0";
					}
					
					// A numeric X is used as it stands for every series.
					xAxisValue[i] = new Double(seriesdata);
					for(int p = 0; p<yDim.length; p++){
						data[p][i][0] =  new Double(seriesdata);
					}					
				}catch (NumberFormatException ne) {
					// Values that are not numbers are taken as dates
					for(int p = 0; p<yDim.length; p++){
						// A non-numeric X goes through the Date(String) constructor and is kept as
						// its millisecond value. If Date cannot parse it either, the
						// IllegalArgumentException leaves the method.
						Date temp = new Date(seriesdata);
						data[p][i][0] = temp;
					}					
					xAxisValue[i] = new Double(new Date(seriesdata).getTime());
				}
			}
			// Y texts that are not numbers are logged and read as 0, and Y elements are read only
			// while at least one X element exists.
			for (int j = 0; j < yDim.length; j++) {
				NodeList list = dataDoc.getElementsByTagName(yDim[j]);
				ysize = list.getLength();
				BaseLogger.log("3", null,null,"ysize="+ysize);
				if (size > 0) {
					for (int k = 0; k < ysize; k++) {
						String value =  list.item(k).getFirstChild().getNodeValue();
						BaseLogger.log("3", null,null,"yvalue="+value);
						double d = 0;
						try {
							d = Double.parseDouble(value);
						} catch (NumberFormatException ne) {
							d = 0;
							BaseLogger.log("0", null,null, ne);}
						
						data[j][k][1] = new Double(d);
						yAxisValue[j][k] = new Double(d);
					}
				}
				BaseLogger.log("3", null,null,"YDATA :"+ysize);
			}

			XYSeriesCollection defaultXYDataset=null;
			BaseLogger.log("3", null,null,"\n\n\n yDisplay :"+yDisplay.length);
			BaseLogger.log("3", null,null,"xList : "+xList.getLength());
			defaultXYDataset=new XYSeriesCollection();
			// The inner loop runs to ysize, the element count of the last Y dimension, for every
			// series. All Y dimensions are therefore expected to have the same count, and no more
			// elements than X. An XYSeries built this way sorts points by x and allows repeated x,
			// so each series follows x order rather than document order.
			for (int j = 0; j < yDisplay.length; j++){
				XYSeries series = new XYSeries(yDisplay[j]);
				for (int i = 0; i < ysize; i++) {
					series.add(xAxisValue[i],yAxisValue[j][i]);
				}
				defaultXYDataset.addSeries(series);
			}

			return defaultXYDataset;
		} catch (Exception ex) {
			BaseLogger.log("0", null,null,"Exception :GraphBuilder :buildXYDataSet :==>");
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Functional Area:Individual meanures data set is built here.
	 * input: XML String, XMLParam String
	 * @throws Exception 
	 * output:MeterPlot,ThermometerPlot
	 */
	private Plot buildValueDataSet(String XML, String XMLParam) throws Exception {
		// Reduces the data to one number for a meter or thermometer and builds that plot with its
		// coloured bands.
		try {
			String type = "";
			String[] xDim = null;
			String[] yDim = null;
			String[] yDisplay = null;
			String[] xDisplay = null;
			String seriesdata = null;
			String seriesoccurence = null;

			Double minnormal =  null;
			Double maxnormal =  null;

			Double mincritical =  null;
			Double maxcritical =  null;

			Double minwarning =  null;
			Double maxwarning =  null;

			Double minrange =  null;
			Double maxrange =  null;

			Double result =  null;

			Double minnormalm =  null;
			Double maxnormalm =  null;

			Double mincriticalm =  null;
			Double maxcriticalm =  null;

			Double minwarningm =  null;
			Double maxwarningm =  null;

			Double minrangem =  null;
			Double maxrangem =  null;

			MeterPlot meterPlot = null;
			ThermometerPlot thermoPlot = null;

			Plot plot = null;

			DocumentBuilderFactory parserFactory = newParserFactory();
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			Document doc = parser.parse(new ByteArrayInputStream(XMLParam.getBytes()));
			type = doc.getElementsByTagName("TYPE").item(0).getFirstChild().getNodeValue();

			// There are two threshold sets: plain names feed the thermometer and names ending in M
			// feed the meter. If MINNORMAL exists only the plain set is read; otherwise the M set
			// is read when MINNORMALM exists. Once a set's first element is found, all eight of
			// its elements have to be present.
			if(doc.getElementsByTagName("MINNORMAL").item(0)!=null) {
				minnormal = new Double(doc.getElementsByTagName("MINNORMAL").item(0).getFirstChild().getNodeValue().trim());
				maxnormal = new Double(doc.getElementsByTagName("MAXNORMAL").item(0).getFirstChild().getNodeValue().trim());

				mincritical = new Double(doc.getElementsByTagName("MINCRITICAL").item(0).getFirstChild().getNodeValue().trim());
				maxcritical = new Double(doc.getElementsByTagName("MAXCRITICAL").item(0).getFirstChild().getNodeValue().trim());

				minwarning = new Double(doc.getElementsByTagName("MINWARNING").item(0).getFirstChild().getNodeValue().trim());
				maxwarning = new Double(doc.getElementsByTagName("MAXWARNING").item(0).getFirstChild().getNodeValue().trim());

				minrange = new Double(doc.getElementsByTagName("MINRANGE").item(0).getFirstChild().getNodeValue().trim());
				maxrange = new Double(doc.getElementsByTagName("MAXRANGE").item(0).getFirstChild().getNodeValue().trim());
			}
			else if(doc.getElementsByTagName("MINNORMALM").item(0)!=null){
				minnormalm = new Double(doc.getElementsByTagName("MINNORMALM").item(0).getFirstChild().getNodeValue().trim());
				maxnormalm = new Double(doc.getElementsByTagName("MAXNORMALM").item(0).getFirstChild().getNodeValue().trim());

				mincriticalm = new Double(doc.getElementsByTagName("MINCRITICALM").item(0).getFirstChild().getNodeValue().trim());
				maxcriticalm = new Double(doc.getElementsByTagName("MAXCRITICALM").item(0).getFirstChild().getNodeValue().trim());

				minwarningm = new Double(doc.getElementsByTagName("MINWARNINGM").item(0).getFirstChild().getNodeValue().trim());
				maxwarningm = new Double(doc.getElementsByTagName("MAXWARNINGM").item(0).getFirstChild().getNodeValue().trim());

				minrangem = new Double(doc.getElementsByTagName("MINRANGEM").item(0).getFirstChild().getNodeValue().trim());
				maxrangem = new Double(doc.getElementsByTagName("MAXRANGEM").item(0).getFirstChild().getNodeValue().trim());
			}


			// Only the X element names are needed here; display names are not read.
			NodeList xList = doc.getElementsByTagName("X-AXIS");
			xDim = new String[xList.getLength()];
			xDisplay = new String[xList.getLength()];
			String title = "";
			for (int i = 0; i < xList.getLength(); i++) {
				xDim[i] = new String();
				xDim[i] = xList.item(i).getFirstChild().getNodeValue();
			}
			NodeList yList = doc.getElementsByTagName("Y-AXIS");

			DocumentBuilderFactory dataParserFactory = newParserFactory();
			DocumentBuilder dataParser = dataParserFactory.newDocumentBuilder();
			Document dataDoc = dataParser.parse(XML);
			NodeList xlist = dataDoc.getElementsByTagName(xDim[0]);
			int size = xlist.getLength();
			BaseLogger.log("3", null,null,"xsize :"+size);
			double sumofseriesdata = 0;

			// The X side becomes a weighted sum of value times occurence: values 10 and 20 with
			// occurences 3 and 2 give 10*3 + 20*2 = 70. An empty value or occurence counts as 0.
			for (int i = 0; i < size; i++) {
				NamedNodeMap atts = xlist.item(i).getAttributes();
				seriesdata = atts.getNamedItem("value").getNodeValue();
				seriesoccurence = atts.getNamedItem("occurence").getNodeValue();
				BaseLogger.log("3", null,null,"xyvalue :"+seriesdata);
				BaseLogger.log("3", null,null,"xyvalue occurence :"+seriesoccurence);

				if (seriesdata == null || "".equals(seriesdata)||seriesdata.length()<0) {
					seriesdata = "0";
				}

				if (seriesoccurence == null || "".equals(seriesoccurence) || seriesoccurence.length() < 0) {
					seriesoccurence = "0";
				}
				sumofseriesdata = sumofseriesdata + (Double.parseDouble(seriesdata) * Double.parseDouble(seriesoccurence));
				BaseLogger.log("3", null,null,"ADD"+sumofseriesdata);
			}
			double target = 0;
			// With Y-AXIS elements, the text of each Y element across all Y dimensions is added
			// into target, with empty text counting as 0; Y values are read only when the X list
			// is non-empty.
			if(yList!=null && yList.getLength()>0) {
				yDim = new String[yList.getLength()];
				yDisplay = new String[yList.getLength()];
				for (int i = 0; i < yList.getLength(); i++) {
					yDim[i] = new String();
					yDim[i] = yList.item(i).getFirstChild().getNodeValue();
				}


				for (int j = 0; j < yDim.length; j++) {
					NodeList list = dataDoc.getElementsByTagName(yDim[j]);
					int ysize = list.getLength();
					BaseLogger.log("3", null,null,"ysize="+ysize);
					if (size > 0) {
						for (int k = 0; k < ysize; k++) {
							String value = list.item(k).getFirstChild().getNodeValue();
							BaseLogger.log("3", null,null,"yvalue :"+value);

							if (value == null || "".equals(value)||value.length()<0) {
								value = "0";
							}
							target = target + Double.parseDouble(value);
							BaseLogger.log("3", null,null,"yvalue Target :"+target);
						}
					}
				}
				// Target expressed as a percentage of the weighted series sum
				result =	new Double ((target/sumofseriesdata)*100);
				BaseLogger.log("3", null,null,"RESULT ==>yList not null :"+result+"%");
			}
			else {
				// Without Y-AXIS the weighted sum itself is shown, e.g. 70.
				result =	new Double (sumofseriesdata);
				BaseLogger.log("3", null,null,"RESULT ==>yList null :"+result);
			}

			// thermometer uses the plain threshold set; any other TYPE builds a meter from the M
			// set.
			if (type.equals("thermometer")) {
				DefaultValueDataset valueDataSet = new DefaultValueDataset(result);


				thermoPlot = new ThermometerPlot(valueDataSet);

				// The Double bounds are unboxed for setRange and setSubrange, so the plain
				// threshold elements must have been read.
				thermoPlot.setRange(minrange,maxrange);

				// Subrange indexes follow ThermometerPlot: 0 is normal, 1 warning and 2 critical.
				thermoPlot.setSubrange(0, minnormal, maxnormal);
				thermoPlot.setSubrange(2, mincritical, maxcritical);
				thermoPlot.setSubrange(1, minwarning, maxwarning);

				// getColor(7) gives orange mercury and getColor(6) a gray thermometer outline.
				thermoPlot.setMercuryPaint(getColor(7));
				thermoPlot.setThermometerPaint(getColor(6));
				plot =  thermoPlot;
			} else {

				DefaultValueDataset valueDataSet = new DefaultValueDataset(result);
				meterPlot = new MeterPlot(valueDataSet);

				// Range takes primitive bounds, so the M threshold set must have been read, and
				// Range rejects a lower bound above its upper bound.
				meterPlot.setCriticalRange(new Range(mincriticalm,maxcriticalm));
				meterPlot.setWarningRange(new Range(minwarningm,maxwarningm));
				meterPlot.setNormalRange(new Range(minnormalm,maxnormalm));
				meterPlot.setRange(new Range(minrangem,maxrangem));

				// Empty units show the value with no unit text.
				meterPlot.setUnits(new String(""));
				meterPlot.setDrawBorder(false);
				plot = meterPlot;
			}

			return plot;
		} catch (NumberFormatException ex) {
			// Only NumberFormatException gets this log line; other failures leave the method
			// without it.
			BaseLogger.log("0", null,null,"Exception :GraphBuilder :buildValueDataSet :==>");
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Collects the value attribute of each element named dimension in the document at the URI in
	 * XML, cutting values longer than 10 characters to their first 9; with no matching elements it
	 * returns an empty array.
	 */
	private Object[] toArray(String XML, String dimension) throws Exception {
		try {
			Object[] data = null;
			//Parse the XML
			DocumentBuilderFactory parserFactory = newParserFactory();
			DocumentBuilder parser = parserFactory.newDocumentBuilder();
			Document doc = parser.parse(XML);
			NodeList list = doc.getElementsByTagName(dimension);
			int size = list.getLength();
			data = new Object[size];
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String value;
					NamedNodeMap atts = list.item(i).getAttributes();
					value = atts.getNamedItem("value").getNodeValue();
					if (value.length() > 10) {
						value = value.substring(0, 9);
					}
					data[i] = new String(value);
				}

				return data;
			} else {
				return data;
			}
		} catch (Exception ex) {
			BaseLogger.log("0", null,null,"Exception :GraphBuilder :toArray :==>");
			ex.printStackTrace();
			throw ex;
		}
		 
	}

	/**
	 * Maps an index to one of 11 fixed colours by taking it modulo 11, so 13 gives 2 (blue). A
	 * negative index leaves a negative remainder and falls to the default, white.
	 */
	protected Color getColor(int color) throws Exception {
		try {
			color = color % 11;
			switch (color) {
			case 0:
				return Color.white;
			case 1:
				return Color.black;
			case 2:
				return Color.blue;
			case 3:
				return Color.green;
			case 4:
				return Color.red;
			case 5:
				return Color.yellow;
			case 6:
				return Color.gray;
			case 7:
				return Color.orange;
			case 8:
				return Color.cyan;
			case 9:
				return Color.magenta;
			case 10:
				return Color.pink;
			default:
				return Color.white;
			}
		} catch (Exception ex) {
			BIException.setErrorCode(0);
			ex.printStackTrace();
			throw ex;
		}
	}

}
