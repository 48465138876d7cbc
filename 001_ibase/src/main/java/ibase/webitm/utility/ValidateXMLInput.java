/*
 * Runs an XSLT transform over an XML document and writes the result into a newly created file
 * under an application temp directory, returning that file's absolute path. Both validate
 * overloads follow the same path: build a Transformer from the stylesheet argument, parse the XML
 * argument into a DOM, create a uniquely named temp file, then stream the transform output into
 * it. They differ in where the base directory comes from, a shared constant or a caller-supplied
 * path. They also differ in how a stylesheet argument that is not a .xsl name is read: as inline
 * text in the first, as a system identifier in the second. Any failure reaches the caller wrapped
 * in ITMException.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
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
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidateXMLInput implements Serializable
	{

			public static void main(String[] args) throws Exception
			{
				new ValidateXMLInput();
			}
			/**
			 * xslType is either a file name ending in .xsl or the stylesheet text itself. xmlType
			 * is either a location ending in .xml or the XML text itself.
			 */
			public String validate(String xslType, String xmlType,String fileNamePrefix,String fileNameSuffix) throws ITMException
			{
					String retString = null;
				try
				{
					TransformerFactory tfactory = TransformerFactory.newInstance();
					Transformer t = null;
					DOMSource sourceDom = null;
					String transformedFileName = "";

					DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
					dfactory.setNamespaceAware(true);
					dfactory.setValidating(false);
					Handler handler = new Handler();
					if (xslType.endsWith(".xsl"))
					{
						// No separator is inserted after APPLICATION_CONTEXT, so it must already
						// end with one. With a '/' separator, "report.xsl" becomes
						// APPLICATION_CONTEXT + "webitm/xsl/report.xsl".
						xslType = CommonConstants.APPLICATION_CONTEXT + "webitm"+File.separator+"xsl"+File.separator+xslType;
						t = tfactory.newTransformer(new StreamSource(xslType));
					}
					else
					{
						// stylesheet text is compiled without extension functions or external resource access
						tfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
						tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
						tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
						// getBytes() here uses the platform default charset, whereas inline XML
						// below is encoded with CommonConstants.ENCODING.
						t = tfactory.newTransformer(new StreamSource(new ByteArrayInputStream(xslType.getBytes())));
					}

					Document dom = null;

					if (xmlType.endsWith(".xml"))
					{
						// parse(String) treats the value as a URI. This builder comes from a fresh
						// factory with default settings, so namespace awareness is off here.
						dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlType);
						sourceDom=new DOMSource(dom);

					}
					else
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						dbf.setNamespaceAware(true);
						dbf.setIgnoringComments(true);
						// do not resolve external entities or DTDs from the supplied XML text
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder db = dbf.newDocumentBuilder();

						OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
						// The text is turned into bytes with CommonConstants.ENCODING before
						// parsing, so the parser reads bytes rather than characters.
						ByteArrayInputStream bais = new ByteArrayInputStream(xmlType.getBytes(CommonConstants.ENCODING));
						dom = db.parse(bais);
						sourceDom=new DOMSource(dom);
					}
					// Appending Math.random() makes the prefix at least three characters long,
					// which createTempFile requires. For example, "inv" becomes "inv0.8123…", and
					// createTempFile then adds its own unique part and the suffix, or ".tmp" when
					// the suffix is null.
					String prefix=fileNamePrefix+Math.random();

					File tempDirectory = new File(CommonConstants.APPLICATION_CONTEXT+"temp");					 
					// The temp directory must already exist. Otherwise createTempFile throws an
					// IOException, which surfaces as ITMException.
					File tempFile = File.createTempFile(prefix,fileNameSuffix,tempDirectory);
					transformedFileName = tempFile.getAbsolutePath();
					retString = tempFile.getName();
					FileOutputStream fos = new FileOutputStream(transformedFileName);
					// The output encoding and method come from the stylesheet's output settings,
					// since the StreamResult wraps a raw byte stream.
					t.transform(sourceDom, new StreamResult(fos));
					fos.flush();
					fos.close();

					return transformedFileName;
				}
				catch(Exception e)
				{
					// Parse, transform and file errors, checked or not, all leave through this
					// single exception type.
					throw new ITMException(e);
				}
			}
			/**
			 * Same flow, but paths are built from the caller's applicatonContext. A stylesheet
			 * argument not ending in .xsl is passed to StreamSource(String), which reads it as a
			 * system identifier, not as inline text.
			 */
			public String validate(String xslType, String xmlType,String fileNamePrefix,String fileNameSuffix,String applicatonContext) throws ITMException
			{
				String retString = null;
				try
				{
					TransformerFactory tfactory = TransformerFactory.newInstance();
					Transformer t = null;
					DOMSource sourceDom = null;
					String transformedFileName = "";

					DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
					dfactory.setNamespaceAware(true);
					dfactory.setValidating(false);
					Handler handler = new Handler();
					if (xslType.endsWith(".xsl"))
					{
						xslType = applicatonContext + "webitm"+File.separator+"xsl"+File.separator+xslType;
						t = tfactory.newTransformer(new StreamSource(xslType));
					}
					else
					{
						t = tfactory.newTransformer(new StreamSource(xslType));
					}

					Document dom = null;

					if (xmlType.endsWith(".xml"))
					{
						dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlType);
						sourceDom=new DOMSource(dom);

					}
					else
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						dbf.setNamespaceAware(true);
						dbf.setIgnoringComments(true);
						// do not resolve external entities or DTDs from the supplied XML text
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder db = dbf.newDocumentBuilder();

						OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
						ByteArrayInputStream bais = new ByteArrayInputStream(xmlType.getBytes(CommonConstants.ENCODING));
						dom = db.parse(bais);
						sourceDom=new DOMSource(dom);
					}
					String prefix=fileNamePrefix+Math.random();

					 // As with the stylesheet path, no separator is added, so applicatonContext
					 // must end with one for the file to land inside its temp folder.
					 File tempDirectory = new File(applicatonContext+"temp");
					 File tempFile = File.createTempFile(prefix,fileNameSuffix,tempDirectory);
					transformedFileName = tempFile.getAbsolutePath();
					retString = tempFile.getName();
					FileOutputStream fos = new FileOutputStream(transformedFileName);
					t.transform(sourceDom, new StreamResult(fos));
					fos.flush();
					fos.close();

					return transformedFileName;
				}
				catch(Exception e)
				{
					throw new ITMException(e);
				}
			}
			// Use an inner class to handle SAX events
			class Handler extends DefaultHandler
			{
				// receive notification of a warning and log it
				@Override
				public void warning(SAXParseException spe) throws SAXException
				{
					// Nothing is rethrown, so a parser given this handler carries on after the
					// warning.
					BaseLogger.log("2", null, null,"SAXParseException warning: " + spe.getMessage());
				}
				// receive notification of a recoverable error and log it
				@Override
				public void error(SAXParseException spe) throws SAXException
				{
					BaseLogger.log("2", null, null,"SAXParseException error: " + spe.getMessage());
				}
			}
	}
