package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Converts an ANSI X12 EDI file into XML. The separators are taken from the fixed-length ISA
 * segment (element separator at position 4, component separator at position 105, segment
 * terminator at position 106). The envelopes nest: ISA..IEA holds GS..GE, which holds ST..SE.
 * Every segment becomes an element named after its id holding one element per data element
 * (e.g. &lt;NM1&gt;&lt;NM101&gt;IL&lt;/NM101&gt;..), composite elements one sub-element per
 * component (&lt;SV101&gt;&lt;SV101_01&gt;HC&lt;/SV101_01&gt;..).
 * The conversion runs when the object is created; the XML is written to the output file.
 */
public class X12toXmlGenerator
{
	public X12toXmlGenerator(String x12FileName, String xmlFileName) throws ITMException
	{
		Writer writer = null;
		try
		{
			BaseLogger.log("3", null, null, "X12toXmlGenerator converting [" + x12FileName + "] to [" + xmlFileName + "]");
			String data = new String(Files.readAllBytes(new File(x12FileName).toPath()), CommonConstants.ENCODING);
			// Anything before the first "ISA" (for example a leading header) is dropped.
			int isaStart = data.indexOf("ISA");
			// The ISA segment is fixed length, so 106 characters from its start must exist to read
			// the separators.
			if (isaStart == -1 || data.length() < isaStart + 106)
			{
				throw new Exception("Not an X12 file: ISA segment not found in [" + x12FileName + "]");
			}
			data = data.substring(isaStart);
			// Zero-based indexes 3, 104 and 105 are the 4th, 105th and 106th characters of the ISA
			// segment.
			char elementSep = data.charAt(3);
			char componentSep = data.charAt(104);
			char segmentTerm = data.charAt(105);

			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"").append(CommonConstants.ENCODING).append("\"?>");
			xml.append("<X12>");
			boolean inInterchange = false, inGroup = false, inTranSet = false;
			// Trailing empty strings are dropped by split; empty pieces between terminators are
			// skipped below.
			String[] segments = data.split(java.util.regex.Pattern.quote(String.valueOf(segmentTerm)));
			for (String segment : segments)
			{
				// Line breaks often follow the terminator and are not part of the segment.
				segment = segment.replace("\r", "").replace("\n", "");
				if (segment.trim().length() == 0)
				{
					continue;
				}
				// Limit -1 keeps trailing empty elements, so numbering stays positional: "N4*A**"
				// gives N401 "A", N402 "", N403 "".
				String[] elements = segment.split(java.util.regex.Pattern.quote(String.valueOf(elementSep)), -1);
				String segId = elements[0].trim();
				// An id other than 2–3 letters or digits aborts the whole conversion; no partial
				// file is written.
				if (!segId.matches("[A-Za-z0-9]{2,3}"))
				{
					throw new Exception("Invalid X12 segment [" + segment + "]");
				}
				if ("ISA".equals(segId))
				{
					inInterchange = true;
					xml.append("<Interchange>");
				}
				else if ("GS".equals(segId))
				{
					inGroup = true;
					xml.append("<FunctionalGroup>");
				}
				else if ("ST".equals(segId))
				{
					inTranSet = true;
					xml.append("<TransactionSet>");
				}
				xml.append("<").append(segId).append(">");
				for (int i = 1; i < elements.length; i++)
				{
					// Element numbers are zero-padded to two digits: NM1 element 1 gives NM101,
					// element 10 gives NM110.
					String tag = segId + (i < 10 ? "0" : "") + i;
					String value = elements[i];
					xml.append("<").append(tag).append(">");
					// the ISA component separator element itself is data, not a composite
					if (!"ISA".equals(segId) && value.indexOf(componentSep) != -1)
					{
						String[] components = value.split(java.util.regex.Pattern.quote(String.valueOf(componentSep)), -1);
						for (int c = 0; c < components.length; c++)
						{
							// Components are numbered from 01: the first part of SV101 gives
							// SV101_01.
							String compTag = tag + "_" + (c < 9 ? "0" : "") + (c + 1);
							xml.append("<").append(compTag).append(">").append(escape(components[c])).append("</").append(compTag).append(">");
						}
					}
					else
					{
						// ISA fields are fixed width with padding, so their values are kept
						// untrimmed; other values are trimmed.
						xml.append(escape("ISA".equals(segId) ? value : value.trim()));
					}
					xml.append("</").append(tag).append(">");
				}
				xml.append("</").append(segId).append(">");
				// A closing segment only closes an envelope that is open; SE without a preceding
				// ST adds nothing.
				if ("SE".equals(segId) && inTranSet)
				{
					inTranSet = false;
					xml.append("</TransactionSet>");
				}
				else if ("GE".equals(segId) && inGroup)
				{
					inGroup = false;
					xml.append("</FunctionalGroup>");
				}
				else if ("IEA".equals(segId) && inInterchange)
				{
					inInterchange = false;
					xml.append("</Interchange>");
				}
			}
			// close envelopes a truncated file left open
			if (inTranSet)
			{
				xml.append("</TransactionSet>");
			}
			if (inGroup)
			{
				xml.append("</FunctionalGroup>");
			}
			if (inInterchange)
			{
				xml.append("</Interchange>");
			}
			xml.append("</X12>");

			// Written in the same encoding the file was read with and the declaration names.
			writer = new OutputStreamWriter(new FileOutputStream(xmlFileName), CommonConstants.ENCODING);
			writer.write(xml.toString());
			writer.flush();
			BaseLogger.log("3", null, null, "X12toXmlGenerator segments [" + segments.length + "] written to [" + xmlFileName + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "X12toXmlGenerator : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "X12toXmlGenerator close : " + e.getMessage());
			}
		}
	}

	private static String escape(String value)
	{
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch (ch)
			{
			case '<': buff.append("&lt;"); break;
			case '>': buff.append("&gt;"); break;
			case '&': buff.append("&amp;"); break;
			// Apostrophes are left as they are, since values are written only as element text.
			case '"': buff.append("&quot;"); break;
			default: buff.append(ch);
			}
		}
		return buff.toString();
	}
}
