package ibase.bi.utility;

/**
 * Spreadsheet writer for the "Excel" output type (BIContentManager). It writes the workbook as the
 * "ExcelFitWidth" writer beside it does: that writer sets no fit-to-page scaling either, so the
 * two write alike.
 */
class BISpreadSheetWriter extends BISpreadSheetWriterFitWidth
{
	public BISpreadSheetWriter(String docFile) throws Exception
	{
		// All writing is inherited; this constructor only passes the document file on.
		super(docFile);
	}
}
