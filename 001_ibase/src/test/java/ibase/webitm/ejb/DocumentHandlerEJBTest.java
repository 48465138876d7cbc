package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * Attaching a document to a transaction through the deployed DocumentHandlerEJB (which hands the
 * work to DocumentHandlerWrapperEJB): order H17_O1 of series H17SO has two documents seeded in
 * 110_documents2.sql; a third is added, read back, listed, and removed again.
 */
public class DocumentHandlerEJBTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void attachReadAndRemove() throws Exception
	{
		Properties naming = new Properties();
		naming.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		DocumentHandlerRemote docHandler = (DocumentHandlerRemote) new InitialContext(naming).lookup("ibase/DocumentHandlerEJB/remote");
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setLoginCode("H17_U1");

		String before = docHandler.getDocumentInfoList("H17SO", "H17_O1", "", "");
		assertTrue(before.contains("<doc_count>2</doc_count>") && before.contains("h17_note.txt") && before.contains("h17_terms.txt"), before);

		String docData = "<DocumentRoot><group0><Header0><header><doc_name>h17_added.txt</doc_name><doc_type>TXT</doc_type>"
				+ "<ref_ser>H17SO</ref_ser><ref_id>H17_O1</ref_id></header></Header0></group0></DocumentRoot>";
		String added = docHandler.addDocument(docData, "H17 added content".getBytes(StandardCharsets.UTF_8), new byte[0], userInfo);
		Matcher m = Pattern.compile("<doc_id><!\\[CDATA\\[(.*?)\\]\\]></doc_id>").matcher(added);
		assertTrue(m.find(), added);
		String docId = m.group(1);

		assertEquals("H17 added content", new String(docHandler.getDocument(docId, userInfo), StandardCharsets.UTF_8));
		String after = docHandler.getDocumentInfoList("H17SO", "H17_O1", "", "");
		assertTrue(after.contains("<doc_count>3</doc_count>") && after.contains("h17_added.txt") && after.contains("<add_user><![CDATA[H17_U1]]>"), after);

		String removed = docHandler.removeAttach(docId, "H17SO", "H17_O1", "h17_order", "", userInfo);
		assertTrue(removed.contains("Success"), removed);
		assertTrue(docHandler.getDocumentInfoList("H17SO", "H17_O1", "", "").contains("<doc_count>2</doc_count>"));
		assertTrue(docHandler.removeAttach(docId, "H17SO", "H17_O1", "h17_order", "", userInfo).contains("Failure"));
	}

	/**
	 * The seeded scan H17_D3 has no transaction yet, so it is listed as unallocated under its type
	 * until it is linked to one.
	 */
	@Test
	void unallocatedDocuments() throws Exception
	{
		Properties naming = new Properties();
		naming.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		UnAllocatedDocEJBRemote unAlloc = (UnAllocatedDocEJBRemote) new InitialContext(naming).lookup("ibase/UnAllocatedDocEJB/remote");
		assertEquals("[H17_D3]", String.valueOf(unAlloc.addDocument().get("H17_ORD")));
		assertTrue(unAlloc.appendDocument("H17_D1", "TXT").isEmpty());
	}
}
