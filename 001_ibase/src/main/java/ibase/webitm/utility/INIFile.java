package ibase.webitm.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A Windows style INI file ([section] headings, key=value lines, ';' comments) that keeps its
 * lines in order, so that a changed file differs from the read one only in the properties set.
 * RegistrationProcess copies the template itm2.ini and sets the database log-in of a new data
 * source in it.
 */
public class INIFile
{
	private String fileName = null;
	private List<String> lines = new ArrayList<String>();

	/**
	 * Reads the file; a file that does not exist yet starts empty and is written by save().
	 */
	public INIFile(String fileName) throws IOException
	{
		this.fileName = fileName;
		File file = new File(fileName);
		if (file.exists())
		{
			// ISO-8859-1 maps every byte to one char, so any file reads without a decoding error
			// and is written back byte for byte.
			lines = new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1));
		}
	}

	/**
	 * Sets key of section to value (section and key names in any case). A missing key is added at
	 * the end of its section, a missing section at the end of the file; a non-blank comment is
	 * written as a ';' line above an added key.
	 */
	public void setStringProperty(String section, String key, String value, String comment)
	{
		String newLine = key + "=" + (value == null ? "" : value);
		int sectionStart = -1;
		int sectionEnd = lines.size();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i).trim();
			if (line.startsWith("[") && line.endsWith("]"))
			{
				// The next heading after the matched one ends the section.
				if (sectionStart >= 0)
				{
					sectionEnd = i;
					break;
				}
				if (line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section))
				{
					sectionStart = i;
				}
			}
			else if (sectionStart >= 0 && !line.startsWith(";") && line.indexOf('=') > 0
					&& line.substring(0, line.indexOf('=')).trim().equalsIgnoreCase(key))
			{
				// Only the first matching key is changed, and the whole line is replaced.
				lines.set(i, newLine);
				return;
			}
		}
		if (sectionStart < 0)
		{
			lines.add("[" + section + "]");
			sectionEnd = lines.size();
		}
		// a new key goes after the last non-blank line of its section
		int insertAt = sectionEnd;
		// Blank lines before the next heading stay after the new key. The loop never moves above
		// the section heading.
		while (insertAt > 0 && insertAt - 1 > sectionStart && lines.get(insertAt - 1).trim().length() == 0)
		{
			insertAt--;
		}
		if (comment != null && comment.trim().length() > 0)
		{
			lines.add(insertAt++, ";" + comment.trim());
		}
		lines.add(insertAt, newLine);
	}

	/**
	 * Writes the lines back to the file read.
	 */
	public void save() throws IOException
	{
		Files.write(new File(fileName).toPath(), lines, StandardCharsets.ISO_8859_1);
	}
}
