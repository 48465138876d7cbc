/*
 * Reads, edits and writes schedule XML in which SCHEDULE elements carry an id attribute under a
 * SCHEDULES element. savedom parses the stored file and a new fragment, appends the fragment's
 * SCHEDULE elements to the file's first SCHEDULES element and rewrites the file. deleteNode
 * removes the SCHEDULE whose id matches and writes the file back. Both parsers turn off external
 * general and parameter entities. serailizeDom and serializeNode use a default Transformer with
 * the XML declaration omitted.
 */
package ibase.scheduler.bean;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class has methods for XML parsing, retriving node informations and many more */
public class XMLProcess
{
	/**
	 * Manual check that deletes the schedule with id base5 from ScheduleProperties.xml in the
	 * setting folder under the application context, rewriting that file.
	 */
	public static void main(String[] s)
	{
		BaseLogger.log("2",null,null,"Hello World!");
		try{
			String xmlString = "<SCHEDULE id=\"base5\"><SCHEDULE_NAME>base5</SCHEDULE_NAME><SCHEDULER_TYPE>ETL</SCHEDULER_TYPE><OBJECT_NAME>CUSTOMER</OBJECT_NAME><EXCEPTION_TYPE>0</EXCEPTION_TYPE></SCHEDULE>";
			XMLProcess xp = new XMLProcess();
			String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "ScheduleProperties.xml";
			xp.deleteNode("base5",filePath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public XMLProcess(){}
		
	/**
	 * The whole file is parsed into memory before FileWriter truncates it, so the merge starts
	 * from its old content; FileWriter writes with the platform default charset, and the result
	 * has no XML declaration.
	 */
	public void savedom(String xmlString,String filePath) throws Exception
	{
		File f = new File(filePath);
		Document parentdom = parseFile(f);
		Document childdom = parseString(xmlString);
		Document addDom = appendToDom(parentdom,childdom);
		FileWriter fw = new FileWriter(filePath);
		fw.write(serailizeDom(addDom));
		fw.close();
		BaseLogger.log("2",null,null,"New dom saved");
	}
	
	/**
	 * Returns the first SCHEDULE element in document order whose id attribute equals schName
	 * exactly, case included, or null when none matches. A SCHEDULE with no id attribute makes
	 * getNamedItem return null, so the lookup throws a NullPointerException, which is logged and
	 * rethrown.
	 */
	private Node searchNode(Document dom,String schName) throws Exception
	{
		Node tabNode = null;
		try{
			NodeList tabNodeList = dom.getElementsByTagName("SCHEDULE");
			Node currTabNode = null;
			for(int ctr = 0;ctr < tabNodeList.getLength();ctr++)
			{
				currTabNode = tabNodeList.item(ctr);
				if(currTabNode.getAttributes().getNamedItem("id").getNodeValue().equals(schName)){
					tabNode = currTabNode;
					break;
				}
			}
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :XMLProcess :searchNode(dom, tabID) :==>\n"+e.getMessage());
			throw e;
		}
		return tabNode;
	}
	
	/**
	 * Deep-copies every SCHEDULE element of the child document into the parent's first SCHEDULES
	 * element and returns the parent, changed in place. For example, a parent with 2 schedules and
	 * a child with 1 yields a parent with 3. importNode is needed because a node can only be
	 * appended within its owner document. A null parent returns the child unchanged.
	 */
	public Document appendToDom(Document tempParentDom,Document tempChildDom) throws Exception
	{
		Document retDom = null;
		try{
			if(tempParentDom != null)
			{
				NodeList oriHeaderList = tempParentDom.getElementsByTagName("SCHEDULES");
				oriHeaderList.item(oriHeaderList.getLength());
				NodeList newDetailList = tempChildDom.getElementsByTagName("SCHEDULE");
				int len = newDetailList.getLength();
					if(len > 0) 
					{
						for (int j = 0; j < len; j++) 
						{
							Node nDetail = newDetailList.item(j);
							Node importedNode = tempParentDom.importNode(nDetail, true);
							oriHeaderList.item(0).appendChild(importedNode);
						}
					}
					// The parent is returned even when the child held no SCHEDULE elements, in
					// which case it is unchanged.
					retDom = tempParentDom;
			}else{
				retDom = tempChildDom;
			}
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :XMLProcess :appendToDomForedit :\n"+e.getMessage());
			throw e;
		}
		return retDom;
	}

	/**
	 * Parses the file, removes the SCHEDULE whose id equals tabID and writes the document back to
	 * the same file. The default Transformer here keeps the XML declaration, unlike serailizeDom.
	 */
	public void deleteNode(String tabID,String fileName) throws Exception
	{
		try{
			File f1 = new File(fileName);
			DocumentBuilderFactory document_builder_factory = DocumentBuilderFactory.newInstance();
			document_builder_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			document_builder_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder documentBuilder = document_builder_factory.newDocumentBuilder();
			Document fileDom = documentBuilder.parse(f1);
			Node tabNode = searchNode(fileDom,tabID);
			// The node is removed from the first SCHEDULES element, so it must be a direct child
			// of that element for removeChild to succeed.
			fileDom.getElementsByTagName("SCHEDULES").item(0).removeChild(tabNode);
			DOMSource domSource = new DOMSource(fileDom);
			// Writing to the file that was just parsed works because the whole DOM is already in
			// memory.
			StreamResult streamResult = new StreamResult(f1);
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer tr = tfactory.newTransformer();
			tr.transform(domSource, streamResult);
			BaseLogger.log("3",null,null,"dom Removed");
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :XMLProcess :deleteNode :\n"+e.getMessage());
			throw e;
		}
	}

	/**
	 * This method is used to parse an xml string
	 * @param String xmlString
	 * @return Document dom
	 * @exception Exception
	 */
	public Document parseString(String xmlString) throws Exception
	{
		Document dom = null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			new OutputStreamWriter(System.err,CommonConstants.ENCODING);
			// The string is encoded with the platform default charset before the parser reads the
			// bytes.
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes());
			dom = db.parse(baos);
		}catch(Exception e){
			dom = null;
			BaseLogger.log("0",null,null,"Exception :XMLProcess :parseString :==>\n"+e.getMessage());
			throw e;
		}
		return dom;
	}

	/**
	 * This method is used for getting complete document model. It reads from a file path
	 * given as a String or from a File.
	 * @exception Exception
	 * @return Document Object
	 */
	public Document parseFile(Object sourceXMLFile) throws Exception
	{
		Document dom = null;
		try{
			File file = null;
			// The class-name test takes the String branch only for exactly java.lang.String. Any
			// other type is cast to File, and a non-File throws ClassCastException, which is
			// logged and rethrown. A null argument throws at getClass.
			if(sourceXMLFile.getClass().getName().equalsIgnoreCase("java.lang.String"))
				file = new File((String) sourceXMLFile);
			else
				file = (File) sourceXMLFile;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			dom = parser.parse(file);
		}catch(Exception e){
			dom = null;
			BaseLogger.log("0",null,null,"Exception :XMLProcess :parseFile :\n"+e.getMessage());
			throw e;
		}
		return dom;
	}
	
	

	/**
	 *	This method use to serialize a dom object.
	 */
	public String serailizeDom(Document dom) throws Exception
	{
		// Output is collected in memory, and out.toString() decodes it with the platform default
		// charset.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			Transformer serializer = null;
			serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(dom), new StreamResult(out));
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :XMLProcess :serailizeDom :\n"+e.getMessage());
			throw e;
		}
		return out.toString();
	}

	
	/**
	 * Produces the same output as serailizeDom but accepts any Node, so a single element such as
	 * one SCHEDULE can be turned into a string. Errors are logged and rethrown.
	 */
	public String serializeNode(Node dom) throws Exception
	{
		String retString = null;
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.transform(new DOMSource(dom), new StreamResult(out));
			retString = out.toString();
			out.flush();
			out.close();
			out = null;
		}catch(Exception e){
			retString = null;
			BaseLogger.log("0",null,null,"Exception :XMLProcess :serializeNode :==>\n"+e.getMessage());
			throw e;
		}
		return retString;
	}
	
}
