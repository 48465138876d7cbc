package ibase.utility;

import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Transforms XML data with an XSL stylesheet into a new file of the given output directory.
 * Unlike ibase.webitm.utility.ValidateXMLInput the stylesheet is given by its full path and the
 * output directory is given by the caller.
 */
public class ValidateXMLInput implements Serializable
{
	/**
	 * @param xslPath full path of the stylesheet file (stylesheet text is accepted too)
	 * @param xmlData the XML text, or the path of an .xml file
	 * @param outputDir directory where the transformed file is created (created when missing)
	 * @param fileNamePrefix prefix of the created file name
	 * @param fileNameSuffix suffix (extension) of the created file name
	 * @return the absolute path of the transformed file
	 */
	public String validate(String xslPath, String xmlData, String outputDir, String fileNamePrefix, String fileNameSuffix) throws ITMException
	{
		String transformedFileName = null;
		FileOutputStream fos = null;
		try
		{
			BaseLogger.log("3", null, null, "ValidateXMLInput.validate xslPath [" + xslPath + "] outputDir [" + outputDir + "]");
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer t = null;
			// A null path becomes "", which takes the file branch and fails with "XSL file not
			// found []".
			String xslTrim = xslPath == null ? "" : xslPath.trim();
			// Text starting with '<' is taken as the stylesheet itself; anything else is a file
			// path.
			if (xslTrim.startsWith("<"))
			{
				// stylesheet text is compiled without extension functions or external resource access
				tfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
				t = tfactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslTrim.getBytes(CommonConstants.ENCODING))));
			}
			else
			{
				File xslFile = new File(xslTrim);
				if (!xslFile.exists())
				{
					throw new ITMException(new Exception("XSL file not found [" + xslTrim + "]"));
				}
				// A stylesheet file is compiled with the factory's default settings; the settings
				// above apply only to stylesheet text.
				t = tfactory.newTransformer(new StreamSource(xslFile));
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// do not resolve external entities or DTDs from the supplied XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = null;
			// Only text ending in .xml and not starting with '<' is read as a file, e.g.
			// /data/in.xml; everything else is parsed as XML text.
			if (xmlData != null && xmlData.trim().endsWith(".xml") && !xmlData.trim().startsWith("<"))
			{
				dom = db.parse(new File(xmlData.trim()));
			}
			else
			{
				// Null data is parsed as empty text, which fails to parse and ends in an
				// ITMException.
				dom = db.parse(new ByteArrayInputStream((xmlData == null ? "" : xmlData).getBytes(CommonConstants.ENCODING)));
			}

			File tempDirectory = new File(outputDir);
			if (!tempDirectory.exists())
			{
				// The mkdirs result is not checked; a directory that still does not exist makes
				// createTempFile throw IOException.
				tempDirectory.mkdirs();
			}
			String prefix = fileNamePrefix;
			if (prefix == null || prefix.length() < 3)
			{
				// File.createTempFile needs a prefix of three characters at least
				prefix = (prefix == null ? "" : prefix) + "xfm";
			}
			// createTempFile picks a new unique name, so concurrent calls never write the same
			// file; a null suffix gives ".tmp".
			File tempFile = File.createTempFile(prefix, fileNameSuffix, tempDirectory);
			// A failed transform throws, so this path is returned only for a completed file; a
			// created file is not deleted on failure.
			transformedFileName = tempFile.getAbsolutePath();
			fos = new FileOutputStream(tempFile);
			t.transform(new DOMSource(dom), new StreamResult(fos));
			fos.flush();
			BaseLogger.log("3", null, null, "ValidateXMLInput.validate transformed file [" + transformedFileName + "]");
		}
		catch (ITMException e)
		{
			// Passed on as is so the "XSL file not found" error is not wrapped a second time.
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "ValidateXMLInput.validate : " + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "ValidateXMLInput.validate close : " + e.getMessage());
			}
		}
		return transformedFileName;
	}
}
