package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * An item change as the event manager runs it: the component is looked up by its name, gets the
 * form XML as text with the signed-in user, and ValidatorEJB parses it, connects for that user and
 * hands it to the component's own rule (the EDI file of a transaction identifier).
 */
public class ValidatorItemChangeTest
{
	static ValidatorRemote fileFilter;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		fileFilter = (ValidatorRemote) new InitialContext(props).lookup("ibase/FileFlt/remote");
	}

	@Test
	void itemChangeAnswersFromTheDatabase() throws Exception
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		String global = "<Root><Detail1><tran_id>SO</tran_id></Detail1></Root>";
		String answer = fileFilter.itemChanged(global, global, "", "1", "tran_id", "E", "", user);
		assertTrue(answer.contains("<file_path>/IBASEHOME/edi/sorder.csv</file_path>") && answer.contains("<window_name>w_sorder_edi</window_name>"), answer);
	}
}
