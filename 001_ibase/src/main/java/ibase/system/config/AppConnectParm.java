/*
 * Builds the JNDI Properties (initial context factory, provider URL, URL package prefixes) for a
 * module, either from values already held in CommonConstants or by SAX-parsing the appserver.xml
 * settings file. getProperty chooses the source, and parse drives startElement, characters and
 * endElement to fill prop. Each value read is also written back into the static CommonConstants
 * fields, so later instances can take the setProperty path without reading the file again. The
 * module name picks which config section of the file is read along with DEFAULT_CONFIG.
 */
package ibase.system.config;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppConnectParm extends DefaultHandler {
	String moduleName = null;
	/**
	 * Starts true, so value elements that appear before any config section are also read; it is
	 * turned on at the start of a matching section and off at the end of any section.
	 */
	boolean readNow = true;
	StringBuffer sbf = new StringBuffer();
	/**
	 * Filled by setProperty or by the SAX callbacks, and returned by getProperty.
	 */
	Properties prop = new Properties();

	public AppConnectParm() {
	}

	public AppConnectParm(String moduleName) {
		this.moduleName = moduleName;
	}

	public Properties getProperty() throws Exception {
		try {
			String initialContextFactory = CommonConstants.INITIAL_CONTEXT_FACTORY;
			String providerURL = CommonConstants.PROVIDER_URL;
			String urlPKGPrefixes = CommonConstants.URL_PKG_PREFIXES;
			String provider_url_dms = CommonConstants.PROVIDER_URL_DMS;
			// For DMS, a blank PROVIDER_URL_DMS forces a file read even when the other three
			// constants are set, because setProperty would otherwise put a blank provider URL.
			if("DMS".equalsIgnoreCase(this.moduleName) && 
			(provider_url_dms == null || provider_url_dms.trim().length() == 0 ))
			{
				parse();
			}
			else if (initialContextFactory != null && initialContextFactory.trim().length() != 0 && providerURL != null
					&& providerURL.trim().length() != 0 && urlPKGPrefixes != null && urlPKGPrefixes.trim().length() != 0) {
				setProperty();
			} else {
				parse();
			}
		} catch (Exception e) {		
			throw e;
		}
		return prop;
	}

	public void parse() throws Exception {
		try {
			String filePath = "";
			if (CommonConstants.APPLICATION_CONTEXT != null) {
				// Without an application context, the path is built from JBOSSHOME under the
				// default server deploy directory.
				filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "appserver.xml";
			} else {
				filePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator
						+ "ibase.ear" + File.separator + "ibase.war" + File.separator + "setting" + File.separator + "appserver.xml";
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities while reading the settings file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(filePath, this);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: AppConnectParm: parse: ==>\n" + e);
			throw e;
		}
	}

	public void startElement(String namespaceURI, String localName, String tagName, Attributes atts) throws SAXException {
		sbf.setLength(0);
		try {
			// Tag names match case-sensitively but the module name does not; e.g. module "BI"
			// reads both DEFAULT_CONFIG and BI_CONFIG, and a value in BI_CONFIG replaces the same
			// key from an earlier DEFAULT_CONFIG because Properties.put overwrites.
			if (tagName.equals("DEFAULT_CONFIG")) {
				readNow = true;
			} else if (moduleName != null) {
				if (moduleName.equalsIgnoreCase("bi") && tagName.equals("BI_CONFIG")) {
					readNow = true;
				} else if (moduleName.equalsIgnoreCase("webitm") && tagName.equals("WEBITM_CONFIG")) {
					readNow = true;
				} else if (moduleName.equalsIgnoreCase("edi") && tagName.equals("EDI_CONFIG")) {
					readNow = true;
				} else if (moduleName.equalsIgnoreCase("etl") && tagName.equals("ETL_CONFIG")) {
					readNow = true;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: AppConnectParm: startElement: ==>\n" + e);
			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (readNow) {
			// Each recognized value is stored both in prop and in CommonConstants.
			if (qName.equals("INITIAL_CONTEXT_FACTORY")) {
				prop.put("java.naming.factory.initial", sbf.toString());
				CommonConstants.INITIAL_CONTEXT_FACTORY = sbf.toString();
			} else if (qName.equals("PROVIDER_URL")) {
				// For DMS, a provider URL already taken from PROVIDER_URL_DMS is kept
				if("DMS".equalsIgnoreCase(this.moduleName) && prop.get("java.naming.provider.url") != null )
				{
					;
				}
				else
				{
					prop.put("java.naming.provider.url", sbf.toString());
					CommonConstants.PROVIDER_URL = sbf.toString();
				}
			} else if (qName.equals("URL_PKG_PREFIXES")) {
				prop.put("java.naming.factory.url.pkgs", sbf.toString());
				CommonConstants.URL_PKG_PREFIXES = sbf.toString();
			}
			else if (qName.equals("PROVIDER_URL_DMS") && ("DMS".equalsIgnoreCase(this.moduleName)) ) {				
				prop.put("java.naming.provider.url", sbf.toString());
				CommonConstants.PROVIDER_URL_DMS = sbf.toString();
			}
		}
		// Closing any section tag stops reading until the next matching section opens.
		if (qName.equals("DEFAULT_CONFIG") || qName.equals("BI_CONFIG") || qName.equals("WEBITM_CONFIG") || qName.equals("EDI_CONFIG")
				|| qName.equals("ETL_CONFIG")) {
			readNow = false;
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		// Each text chunk is appended to the buffer, which startElement clears, so endElement sees
		// every chunk the parser delivered for an element.
		sbf.append(ch, start, length);
	}

	public void endDocument() throws SAXException {

	}

	/**
	 * Copies the cached constants without touching the file; for DMS the provider URL comes from
	 * PROVIDER_URL_DMS.
	 */
	private void setProperty() {
		prop.put("java.naming.factory.initial", CommonConstants.INITIAL_CONTEXT_FACTORY);
		if("DMS".equalsIgnoreCase(this.moduleName))
			prop.put("java.naming.provider.url", CommonConstants.PROVIDER_URL_DMS);
		else
			prop.put("java.naming.provider.url", CommonConstants.PROVIDER_URL);
		prop.put("java.naming.factory.url.pkgs", CommonConstants.URL_PKG_PREFIXES);
	}
}
