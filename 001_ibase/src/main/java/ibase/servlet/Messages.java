package ibase.servlet;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the ibase.servlet package, from the resource bundle ibase.servlet.messages
 * (ibase/servlet/messages.properties, with optional messages_<lang>_<country>.properties).
 * A key that is not in the bundle comes back as '!' + key + '!'.
 */
public class Messages
{
	/**
	 * Base name of the bundle: ibase/servlet/messages.properties and its
	 * messages_<lang>_<country>.properties variants.
	 */
	private static final String BUNDLE_NAME = "ibase.servlet.messages";

	/**
	 * Loaded once, for the JVM's default locale, when the class is first used; a missing base
	 * bundle makes that first use fail instead of giving '!' texts.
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
			return '!' + key + '!';
		}
	}

	/**
	 * The text in the user's language.
	 * @param langAndCountry the user's language at index 0 and country at index 1 (USERS.USER_LANG,
	 * USERS.USER_COUNTRY); an empty or null list gives the default texts
	 */
	public static String getString(String key, ArrayList<String> langAndCountry)
	{
		// A blank or missing language uses the default texts rather than a Locale with an empty
		// language.
		if (langAndCountry == null || langAndCountry.size() == 0 || langAndCountry.get(0) == null || langAndCountry.get(0).trim().length() == 0)
		{
			return getString(key);
		}
		try
		{
			String language = langAndCountry.get(0).trim();
			String country = "";
			if (langAndCountry.size() > 1 && langAndCountry.get(1) != null)
			{
				country = langAndCountry.get(1).trim();
			}
			// A file missing for that language or country falls back to a less specific one, down
			// to the base bundle. ResourceBundle caches bundles, so this lookup is not a file read
			// each time.
			return ResourceBundle.getBundle(BUNDLE_NAME, new Locale(language, country)).getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
