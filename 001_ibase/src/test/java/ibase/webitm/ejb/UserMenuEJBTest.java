package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * A user's menu (the tree script UserMenuBean writes to tree.js) from the deployed UserMenuEJB,
 * looked up by the code's JNDI name: only the entries the profile has rights on (seeded in
 * 090_user_menu.sql) and the folders above them.
 */
public class UserMenuEJBTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void menuOfProfile() throws Exception
	{
		// the naming factory of setting/appserver.xml (the container's local one)
		Properties naming = new Properties();
		naming.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		UserMenuRemote menu = (UserMenuRemote) new InitialContext(naming).lookup("ibase/UserMenuEJB/remote");
		String adm = menu.makeXMLRetJS("USER1", "ADM", "");
		assertTrue(adm.contains("new WebFXTreeItem('Vouchers','javascript:openObj(\\'voucher\\',\\'FIN\\')')"), adm);
		assertTrue(adm.contains("m_FIN_1.add(m_FIN_1_1);") && adm.contains("menuTree.add(m_FIN_1);"), adm);
		assertTrue(adm.contains("'Sales Orders'"), adm);
		assertFalse(adm.contains("Payments") || adm.contains("'Users'") || adm.contains("Administration"), adm);

		String mgr = menu.makeXMLRetJS("USER1", "MGR", "");
		assertTrue(mgr.contains("'Payments'") && mgr.contains("'Users'") && !mgr.contains("Vouchers"), mgr);

		// the sub-menu of Finance for USER1, whose own profile (USERS.PROFILE_ID) is ADM
		String finance = menu.getJSstr("FIN.1", "USER1");
		assertTrue(finance.startsWith("var subMenuTree = new WebFXTree('Finance');") && finance.contains("'Vouchers'") && !finance.contains("Payments"), finance);
		menu.remove();
	}
}
