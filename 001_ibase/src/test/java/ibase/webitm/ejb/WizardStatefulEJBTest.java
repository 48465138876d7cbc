package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * A wizard as ITMWizardBean drives it: the wizard bean, looked up by its name, loads the forms of
 * wizard h23_wiz (OBJ_FORMS of 160_wizard.sql), gives form 1, keeps the filled form 1 on "next"
 * and answers form 2; its look-ups answer from SALES_PERS/ITEM/EMPLOYEE and the finish message
 * arguments from GENCODES. The RIA wizard bean keeps its forms the same way and gives an
 * employee's reporting line.
 */
public class WizardStatefulEJBTest
{
	static InitialContext context;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		context = new InitialContext(props);
	}

	static UserInfoBean user()
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		return user;
	}

	static ArrayList form(String formNo, String fields)
	{
		ArrayList dataList = new ArrayList();
		dataList.add("<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>"
			+ "<Header0><Errors></Errors><description>Header0 members</description><Detail" + formNo + " domID=\"1\">" + fields + "</Detail" + formNo + ">"
			+ "</Header0></group0></DocumentRoot>");
		return dataList;
	}

	@Test
	void walksTheWizardAndAnswersItsLists() throws Exception
	{
		UserInfoBean user = user();
		ITMWizardStatefulRemote wizard = (ITMWizardStatefulRemote) context.lookup("ibase/ITMWizardStatefulEJB/remote");
		wizard.setUserInfo(user);
		String forms = wizard.loadFormsMetaData("h23_wiz", "1", "h23_wiz21", "EMP0001", "");
		assertTrue(forms.contains("form_no=\"2\" form_name=\"h23_wiz22\""), forms);

		ArrayList first = wizard.callEventManager("USER1", "h23_wiz", "default_data_wiz", "1", "", null, null, "", "", "");
		assertTrue(((String) first.get(0)).contains("<Detail1"), (String) first.get(0));

		ArrayList next = wizard.callEventManager("USER1", "h23_wiz", "pre_navigate", "1", "", form("1", "<sales_pers><![CDATA[EMP0001]]></sales_pers>"), "next", "", "", "", user);
		String second = (String) next.get(0);
		assertTrue(second.contains("<Detail2") && second.indexOf("<error") == -1, second);
		assertTrue(wizard.getFormData("1").contains("EMP0001"), wizard.getFormData("1"));

		ArrayList back = wizard.callEventManager("USER1", "h23_wiz", "pre_navigate", "2", "", form("2", "<item_code><![CDATA[H23_IT2]]></item_code>"), "previous", "", "", "", user);
		assertTrue(((String) back.get(0)).contains("EMP0001"), (String) back.get(0));
		assertTrue(wizard.getFormData("2").contains("H23_IT2"));
		wizard.remove();

		ITMWizardStatefulRemote lists = (ITMWizardStatefulRemote) context.lookup("ibase/ITMWizardStatefulEJB/remote");
		lists.setUserInfo(user);
		String items = lists.getSalesPersItemList("EMP0001", "SC1", "H23_IT2", user);
		assertTrue(items.contains("<item_code><![CDATA[H23_IT1]]></item_code><descr><![CDATA[H23 item one]]></descr><selected>N</selected>"), items);
		assertTrue(items.contains("<item_code><![CDATA[H23_IT2]]></item_code><descr><![CDATA[H23 item two]]></descr><selected>Y</selected>"), items);
		assertFalse(items.contains("H23_IT3"), items);
		String team = lists.getSalesPersTeamList("EMP0001", "SC1", "", user);
		assertTrue(team.contains("<sales_pers><![CDATA[EMP0002]]></sales_pers>") && !team.contains("[EMP0001]"), team);
		String msg = lists.getSuccessMsgDetailList("h23_wiz", user);
		assertTrue(msg.contains("<fld_value><![CDATA[Detail1.sales_pers,Detail2.item_code]]></fld_value>"), msg);
		lists.remove();

		RIAWizardStatefulRemote ria = (RIAWizardStatefulRemote) context.lookup("ibase/RIAWizardStatefulEJB/remote");
		ria.setUserInfo(user);
		ria.loadFormsMetaData("h23_wiz", "1", "h23_wiz21", "EMP0001", "");
		ria.callEventManager("USER1", "h23_wiz", "pre_navigate", "1", "", form("1", "<sales_pers><![CDATA[EMP0002]]></sales_pers>"), "next", "");
		assertTrue(ria.getFormData("1").contains("EMP0002"), ria.getFormData("1"));
		assertEquals("", ria.getSelectedFormXML("3", ria.getFormData("1")));
		ria.remove();

		String reporting = new RIAWizardStatefulEJB().getReportingTo("USER2", "", "Driver", user, "19.07,72.87");
		assertTrue(reporting.contains("<report_to><![CDATA[EMP0001]]></report_to>"), reporting);
	}
}
