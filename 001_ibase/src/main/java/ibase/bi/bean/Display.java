package ibase.bi.bean;

/**
 * Display properties of a report template: title, column header and data fonts, colours and
 * alignments, row colours and borders. QueryParamBuilder.createTemplate writes them into the
 * template's CSS file. The defaults are those of the standard report template.
 */
public class Display
{
	/**
	 * These public fields are set directly by callers. The private ones below keep their defaults
	 * and have getters only.
	 */
	public String titleFGColor = "#0C6EB0";
	public String titleBGColor = "#3BB3C4";
	public String titleFont = "arial";
	/**
	 * Values are copied into the CSS as they stand. The title size has no unit, while the header
	 * and data sizes carry "px".
	 */
	public String titleFontsize = "9";
	public String titleAlignment = "left";

	public String headFGColor = "white";
	public String headBGColor = "#3BB3C4";
	public String headFont = "Arial";
	public String headFontsize = "12px";
	public String headAlignment = "left";

	public String dataFGColor = "black";
	public String dataBGColor = "#FFFFFF";
	public String dataFont = "Arial";
	public String dataFontsize = "12px";
	public String dataAlignment = "left";

	private String evenRowColor = "#FFFFFF";
	private String oddRowColor = "#E9F2F2";
	private String border = "1";
	private String borderColor = "#C0C0C0";
	private String cellBorder = "1";
	private String cellBorderColor = "#C0C0C0";
	private String numericalignment = "right";
	private String datealignment = "center";
	private String alphanumericalignment = "left";

	public String getEvenRowColor()
	{
		return evenRowColor;
	}

	public String getOddRowColor()
	{
		return oddRowColor;
	}

	public String getBorder()
	{
		return border;
	}

	public String getBorderColor()
	{
		return borderColor;
	}

	public String getCellBorder()
	{
		return cellBorder;
	}

	public String getCellBorderColor()
	{
		return cellBorderColor;
	}

	public String getNumericalignment()
	{
		return numericalignment;
	}

	public String getDatealignment()
	{
		return datealignment;
	}

	public String getAlphanumericalignment()
	{
		return alphanumericalignment;
	}
}
