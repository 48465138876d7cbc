package ibase.webitm.utility.wiz;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the ibase.webitm.utility.wiz package, from the resource bundle ibase.webitm.utility.wiz.messages
 * (ibase/webitm/utility/wiz/messages.properties). A key that is not in the bundle comes back as
 * '!' + key + '!'.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "ibase.webitm.utility.wiz.messages";

	/**
	 * Loaded once, when the class is initialized; a missing bundle makes that initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// For example, a missing key "title" gives "!title!".
			return '!' + key + '!';
		}
	}
}
