/*
 * Stand-in for the business-object component (NVO) webitm4/nvo_business_object_win_methods that
 * runs on the Sybase EAServer (Jaguar) application server, which can't be had here. It takes the
 * place of the component's client stub class, on which EventManagerEJB, ServiceHandlerServlet2
 * and TransConfirm invoke the component's methods by reflection. The component's own business
 * logic runs on that server and is not here: gbf_post answers the post of a transaction from its
 * input, as result XML in the error format the callers parse (Root/Errors/error with the
 * attributes id, type and column_name, and message, description, type, source and trace):
 * type S naming the transaction, the business object and the user of xtraParams, or type E when
 * no business object or no transaction is given.
 */
package webitm4;

import java.text.SimpleDateFormat;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * This class sets no delegate, so inherited ObjectImpl calls such as _is_a or _request throw
 * BAD_OPERATION here, unlike a generated stub, which forwards them to the server through its
 * delegate.
 */
public class _st_nvo_business_object_win_methods extends ObjectImpl implements nvo_business_object_win_methods
{
	public String[] _ids()
	{
		return new String[] { "IDL:webitm4/nvo_business_object_win_methods:1.0" };
	}

	/** The component holds no client resources here, so there is nothing to release. */
	public void _release()
	{
	}

	/**
	 * Posts transaction tranId of the business object componentName. xtraParams holds
	 * name=value pairs separated by "~~" (loginCode: the user); forcedFlag "Y" posts in spite
	 * of warnings.
	 */
	public String gbf_post(String componentName, String tranId, String xtraParams, String forcedFlag)
	{
		String component = checkNull(componentName);
		String tran = checkNull(tranId);
		String user = getXtraParam(xtraParams, "loginCode");
		if (component.length() == 0)
		{
			return result("gbf_post", "E", "No business object given", "Transaction [" + tran + "] was not posted: no business object was named");
		}
		if (tran.length() == 0)
		{
			return result(component, "E", "No transaction given", "Business object [" + component + "] posted nothing: no transaction id was given");
		}
		String descr = "Business object [" + component + "] posted transaction [" + tran + "] for user [" + user + "]"
				+ ("Y".equalsIgnoreCase(checkNull(forcedFlag)) ? ", warnings overridden" : "");
		return result(component, "S", "Transaction " + tran + " posted", descr);
	}

	private String result(String id, String type, String message, String description)
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");
		xml.append("<error id=\"").append(escapeAttr(id)).append("\" type=\"").append(type).append("\" column_name=\"\">\r\n");
		xml.append("<message>").append(cdata(message)).append("</message>");
		xml.append("<description>").append(cdata(description)).append("</description>");
		xml.append("<type>").append(cdata(type)).append("</type>");
		xml.append("<time>").append(cdata(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date()))).append("</time>");
		xml.append("<source>").append(cdata(id)).append("</source>");
		xml.append("<trace>").append(cdata("")).append("</trace>");
		xml.append("</error>\r\n</Errors></Root>");
		return xml.toString();
	}

	/** Value of name in "name1=value1~~name2=value2", or "" when it is not there. */
	private String getXtraParam(String xtraParams, String name)
	{
		String[] pairs = checkNull(xtraParams).split("~~");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq > 0 && pairs[i].substring(0, eq).trim().equals(name))
			{
				return pairs[i].substring(eq + 1).trim();
			}
		}
		return "";
	}

	private static String cdata(String text)
	{
		return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	private static String escapeAttr(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String checkNull(String text)
	{
		return text == null ? "" : text.trim();
	}
}
