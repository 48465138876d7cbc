package ibase.webitm.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the ibase.webitm.servlet package, from the resource bundle ibase.webitm.servlet.messages
 * (ibase/webitm/servlet/messages.properties). A key that is not in the bundle comes back as
 * '!' + key + '!'.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "ibase.webitm.servlet.messages";

	/**
	 * Loaded when the class initialises. A missing bundle makes the class fail to load.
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
			// The key is returned between '!' characters, for example "!X!", so a missing text
			// shows on the page.
			return '!' + key + '!';
		}
	}
}
