/*
 * Loads lists of display format patterns for dates, timestamps, numbers and strings from
 * Patterns.xml under the application context's setting folder, and writes a default file first if
 * none exists. Both constructors end in setPatterns(Document), which finds each group element by
 * tag and hands its children to populatePatternList to append their text to the matching list.
 * Lists are created only when null, so a later setPatterns call appends to what is already there.
 * Errors at every level are printed and swallowed, so bad input can leave lists partly filled.
 */
package ibase.bi.bean;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Patterns {
	ArrayList datePatterns = null;
	ArrayList timestampPatterns = null;
	ArrayList numberPatterns = null;
	ArrayList stringPatterns = null;

	public Patterns() {
		try {
			
			// The path is APPLICATION_CONTEXT, then "setting", then "Patterns.xml", joined with
			// the platform file separator.
			String patternsFileName = CommonConstants.APPLICATION_CONTEXT+File.separator+"setting"+File.separator+"Patterns.xml";	
			File patternsFile = new File(patternsFileName);
			// When the file is missing, the defaults are written to disk and then parsed from the
			// same in-memory string.
			if(!patternsFile.exists()) {
				FileOutputStream fos = new FileOutputStream(patternsFile);
				StringBuffer sb = new StringBuffer();
				// The declared encoding is the same one getBytes uses below, so the written bytes
				// agree with the XML declaration.
				sb.append("<?xml version=\"1.0\" encoding=\""+CommonConstants.ENCODING+"\"?>");
				sb.append("\n<Patterns>");
				sb.append("\n	<DisplayPatterns>");
				sb.append("\n		<DatePatterns>");
				sb.append("\n			<pattern><![CDATA[dd/MM/yy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[dd/MM/yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MM/dd/yy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MM/dd/yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[M/d/yy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[yy-MM-dd]]></pattern>");
				sb.append("\n			<pattern><![CDATA[yyyy-MM-dd]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MMM d, yy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MMM d, yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[dd. MMM. yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MMMMM d, yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[d. MMMMM yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[EEE, MMM d, yy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[EEEEE, MMMMM dd, yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[EEEEE, MMMMM d, yyyy]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MM-dd]]></pattern>");
				sb.append("\n		</DatePatterns>");
				sb.append("\n		<TimestampPatterns>");
				sb.append("\n			<pattern><![CDATA[dd/MM/yy hh:mm a]]></pattern>");
				sb.append("\n			<pattern><![CDATA[dd/MM/yyyy HH:mm:ss]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MM/dd/yy hh:mm a]]></pattern>");
				sb.append("\n			<pattern><![CDATA[MM/dd/yyyy HH:mm:ss]]></pattern>");
				sb.append("\n		</TimestampPatterns>");
				sb.append("\n		<NumberPatterns>");
				sb.append("\n			<pattern><![CDATA[0]]></pattern>");
				sb.append("\n			<pattern><![CDATA[0.00]]></pattern>");
				sb.append("\n			<pattern><![CDATA[#,##0]]></pattern>");
				sb.append("\n			<pattern><![CDATA[#,##0.00]]></pattern>");
				sb.append("\n			<pattern><![CDATA[#,###.00]]></pattern>");
				sb.append("\n			<pattern><![CDATA[0%]]></pattern>");
				sb.append("\n			<pattern><![CDATA[0.00%]]></pattern>");
				sb.append("\n		</NumberPatterns>");
				sb.append("\n		<StringPatterns>");
				sb.append("\n			<pattern><![CDATA[Default]]></pattern>");
				sb.append("\n			<pattern><![CDATA[UPPERCASE]]></pattern>");
				sb.append("\n			<pattern><![CDATA[Lowercase]]></pattern>");
				sb.append("\n		</StringPatterns>");
				sb.append("\n	</DisplayPatterns>");
				sb.append("\n</Patterns>");
					
					
				fos.write(sb.toString().getBytes(CommonConstants.ENCODING));
				fos.flush();
				fos.close();
				// Parses the string just written instead of reading the new file back from disk.
				setPatterns(sb.toString());
			}else {
				setPatterns(new E12GenericUtility().parseFile(patternsFileName));				
			}						
		} catch(Exception e) { e.printStackTrace();}
	}
	
	/**
	 * Builds the lists from XML text without touching the file system.
	 */
	public Patterns(String patternXmlString){
		setPatterns(patternXmlString);
	}
	public void setPatterns(String patternXmlString) {
		try {
			setPatterns(new E12GenericUtility().parseString(patternXmlString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setPatterns(Document patternDom) {		
		try {
			// A list is only created if null, so existing entries, including lists passed to the
			// setters, are kept and new patterns are appended after them.
			if(datePatterns == null) {
				datePatterns  = new ArrayList();
			}
			if(timestampPatterns == null) {
				timestampPatterns  = new ArrayList();
			}
			if(numberPatterns == null) {
				numberPatterns  = new ArrayList();
			}
			if(stringPatterns == null) {
				stringPatterns  = new ArrayList();
			}
			// If a group tag is absent, item(0) is null and getChildNodes throws; the catch below
			// then skips every later group. For example, a document with no TimestampPatterns
			// fills dates but leaves timestamps, numbers and strings unchanged.
			populatePatternList(patternDom.getElementsByTagName("DatePatterns").item(0).getChildNodes(),datePatterns);
			populatePatternList(patternDom.getElementsByTagName("TimestampPatterns").item(0).getChildNodes(),timestampPatterns);
			populatePatternList(patternDom.getElementsByTagName("NumberPatterns").item(0).getChildNodes(),numberPatterns);
			populatePatternList(patternDom.getElementsByTagName("StringPatterns").item(0).getChildNodes(),stringPatterns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the text of each child element's first child; null nodes, nodes without children and
	 * null values add nothing.
	 */
	private void populatePatternList(NodeList patternNodes, ArrayList patternList) {	
		try {
			if(patternNodes != null) {
				for(int i = 0; i < patternNodes.getLength(); i++) {
					Node patternNode = patternNodes.item(i);
					// Whitespace text nodes between the pattern elements have no children, so this
					// check skips them.
					if(patternNode != null && patternNode.getFirstChild() != null) {
						// For a pattern element, the first child is the text or CDATA node that
						// holds the pattern string.
						String pattern =  patternNode.getFirstChild().getNodeValue();
						if(pattern != null) {
							patternList.add(pattern);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list held by this object, so changes by the caller show up here.
	 */
	public ArrayList getDatePatterns() {
		return datePatterns;
	}

	public void setDatePatterns(ArrayList datePatterns) {
		this.datePatterns = datePatterns;
	}

	public ArrayList getNumberPatterns() {
		return numberPatterns;
	}

	public void setNumberPatterns(ArrayList numberPatterns) {
		this.numberPatterns = numberPatterns;
	}

	public ArrayList getStringPatterns() {
		return stringPatterns;
	}

	public void setStringPatterns(ArrayList stringPatterns) {
		this.stringPatterns = stringPatterns;
	}

	public ArrayList getTimestampPatterns() {
		return timestampPatterns;
	}

	public void setTimestampPatterns(ArrayList timestampPatterns) {
		this.timestampPatterns = timestampPatterns;
	}	
}
