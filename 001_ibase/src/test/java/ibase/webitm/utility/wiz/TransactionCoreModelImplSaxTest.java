/*
 * Reads a transaction's form metadata into a TransactionCoreModelImplSax, checks the columns it
 * built, then fills form 1 with rows from an XML data document and from tab-separated text. The
 * same Column objects fetched after loadMetaData are checked again after loadXMLData, so loading
 * data updates those objects in place.
 */
package ibase.webitm.utility.wiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * A transaction's form read from its transaction XML and its detail metadata file (page context 2)
 * by the SAX transformer into the model, then a data document loaded into the form's rows.
 */
public class TransactionCoreModelImplSaxTest
{
	/**
	 * Only cust_code is declared on form 1 here, so status, order_id and the gb_cust group box
	 * asserted below come from the detail metadata file.
	 */
	private static final String TRANS_XML = "<Transactions><Transaction id=\"h9_order\"><TRANSETUP><EDIT_TYPE>E</EDIT_TYPE></TRANSETUP>"
		+ "<Form no=\"1\"><Title>Order</Title><Column id=\"cust_code\" popUpExists=\"true\" popUpSource=\"M\" popUpObjName=\"customer\" popUpParam=\"null\"/>"
		+ "</Form></Transaction></Transactions>";

	@Test
	void formMetadataAndDataReadIntoModel() throws Exception
	{
		IbaseServer.start();

		TransactionCoreModelImplSax model = new TransactionCoreModelImplSax();
		model.loadMetaData("h9_order", TRANS_XML, null);

		Column status = model.getColumn("1", "status");
		assertEquals(2, status.getSQLPos());
		assertEquals('C', status.getCompType());
		assertEquals("C", status.getValuesMap().get("Closed"));
		assertEquals(1, model.getColumn("1", "order_id").getProtectedType());
		Column custCode = model.getColumn("1", "cust_code");
		assertEquals(0, custCode.getProtectedType());
		assertTrue(custCode.getPopUpExists());
		assertEquals("customer", custCode.getPopUpObjName());
		assertEquals("Customer code", custCode.getDisplayName());
		assertEquals('U', custCode.getEditCase());
		assertTrue(model.getColLogicalNameMap("1").get("gb_cust") instanceof GroupBox);

		// The first row carries an unknown element and the second a status with protect="1"; the
		// load still answers null.
		String msg = model.loadXMLData("E", "<Root><Header0>"
			+ "<Detail1 domID=\"1\"><attribute status=\"O\" updateFlag=\"N\"/><order_id>O1</order_id><cust_code>C1</cust_code><unknown>x</unknown></Detail1>"
			+ "<Detail1 domID=\"2\"><attribute status=\"O\" updateFlag=\"N\"/><order_id>O2</order_id><status protect=\"1\">O</status></Detail1>"
			+ "</Header0></Root>");
		assertNull(msg);
		assertEquals(2, model.getNoOfRows("1"));
		assertTrue(custCode.isChanged());
		assertEquals(1, status.getProtectedType());

		// Three CRLF-separated rows leave three rows, not two plus three, so this parse replaces
		// the rows loaded from XML.
		model.parseTabSeparatedData("O3\tC3\tO\r\nO4\t\tC\r\nO5\tC5\t", "1");
		assertEquals(3, model.getNoOfRows("1"));
		model.deleteAllRows("1");
		assertEquals(0, model.getNoOfRows("1"));
		// A Root holding only a Message answers its text rather than null.
		assertEquals("No data found.", model.loadXMLData("E", "<Root><Message>No data found.</Message></Root>"));
	}
}
