/*
 * Holds an XML description of column properties for one object and reads it back in pieces.
 * setXmlString fetches the XML through a ColumnProperty instance and keeps it in xmlString.
 * getNoOfForms and getDetail each parse that stored string again, so setXmlString has to run
 * first. getNoOfForms counts the child nodes of the first Details element. getDetail(i) turns the
 * children of each Detail<i> element into a TreeMap of nine-string lists keyed by position. The
 * tMap and childNodeListLength fields are overwritten on every call.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.AppConnectParm;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class ColumnPropertyBean
{
	String xmlString 			= "";
	String objName			 	= "";
	int childNodeListLength 	= 0;
	TreeMap tMap 				= null;

	E12GenericUtility genericUtility = null;
	
	public void setObjName(String objName)
	{
		this.objName = objName;
	}
	public String getObjName()
	{
		return this.objName; 
	}
	
	
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx 	= null;
		
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new javax.naming.InitialContext(appConnect.getProperty());
		}
		catch(ITMException itme ) 
		{
			throw itme;
		}
		catch(Exception e)
		{
			System.out.println("Exception :ColumnPropertyBean :getInitialContext :");
			throw new ITMException(e);
		}
		return ctx;
	}
		
	/**
	 * Creates a new ColumnProperty directly on each call, typed as ColumnPropertyRemote.
	 */
	private ColumnPropertyRemote getRemoteObject() throws ITMException 
	{
		ColumnPropertyRemote columnPropertyRemote = null;
		
		try
		{
			columnPropertyRemote =  new ColumnProperty();
			System.out.println("Lookup ColumnProperty Successfully");
			
		}
		catch(Exception e)
		{
			System.out.println("Exception :ColumnPropertyBean :getXmlString() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return columnPropertyRemote;
	}
	/**
	 * On failure the exception is wrapped in ITMException and the previous xmlString is kept,
	 * since the assignment never happens.
	 */
	public void setXmlString(String objectName,String tomcatPath)throws ITMException
	{
		try
		{
			System.out.println("objectName -> "+objectName);
			xmlString = getRemoteObject().getColumnProperty(objectName,tomcatPath);
		}
		catch(Exception e)
		{
			System.out.println("Exception :ColumnPropertyBean :getXmlString() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
	}
	public String getXmlString()
	{
		return this.xmlString; 
	}
	
	
	/**
	 * Throws ITMException when the XML has no Details element, because item(0) is then null.
	 * getChildNodes counts text nodes as well as elements, so the total depends on how parseString
	 * treats whitespace.
	 */
	public int getNoOfForms()throws ITMException
	{
		String retString 			= null;
		NodeList nodeList 			= null;
		NodeList childNodeList 		= null;
		
		try
		{
			genericUtility = new  E12GenericUtility();
			Document dom 	= genericUtility.parseString(xmlString);
			
			nodeList 		= dom.getElementsByTagName("Details");
			childNodeList 	= nodeList.item(0).getChildNodes();
			childNodeListLength 	= childNodeList.getLength();
		}
		catch(Exception e)
		{
			System.out.println("Exception :ColumnPropertyBean :getNoOfForms() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("this.childNodeListLength :: "+childNodeListLength);
		return this.childNodeListLength; 
	}
	
	/**
	 * For i = 2 the elements searched are those named Detail2. Each child becomes one entry under
	 * its position c. If several Detail2 elements exist, later entries at the same position
	 * replace earlier ones.
	 */
	public TreeMap getDetail(int i)throws ITMException
	{
		String retString 			= null;
		String dispName 			= "";
		String internalName 		= "";
		String tabSeq 				= "";
		String limit 				= "";
		String update 				= "";
		String dbName 				= "";
		String type 				= "";
		String dbSize 				= "";
		String columnDescr 			= "";
		String childNodeName 		= null;
		NodeList detailNodeList 	= null;
		NodeList detailChildNodeList= null;
		NodeList columnNodeList 	= null;
		NodeList columnChildNodeList= null;
		Node columnChildNode		= null;
		ArrayList arrList			= null;
		// A fresh map per call, so a map returned earlier is not changed by this call.
		tMap 						= new TreeMap();
		
		
		
		try
		{
			genericUtility = new  E12GenericUtility();
			Document dom 	= genericUtility.parseString(xmlString);
			
			detailNodeList = dom.getElementsByTagName("Detail"+i);
			
			for(int d = 0; d < detailNodeList.getLength(); d++)
			{
				detailChildNodeList = detailNodeList.item(d).getChildNodes();
				
				for(int c = 0; c < detailChildNodeList.getLength(); c++)
				{
					// Reset for each child so a value absent here does not carry over from the
					// previous child.
					dispName 			= "";
					internalName 		= "";
					columnDescr 		= "";
					tabSeq 				= "";
					limit 				= "";
					update 				= "";
					dbName 				= "";
					type 				= "";
					dbSize 				= "";
					arrList				= new ArrayList();
					
										
					columnChildNodeList 	= detailChildNodeList.item(c).getChildNodes();
					
					for(int cp = 0; cp < columnChildNodeList.getLength(); cp++)
					{
						columnChildNode = columnChildNodeList.item(cp);
						childNodeName = columnChildNode.getNodeName();
						// Only the first child's node value is read. An empty tag, or one whose
						// first child has no value, leaves the field empty, and unknown tag names
						// are ignored.
						if(columnChildNode.getFirstChild() != null)
						{
							if(columnChildNode.getFirstChild().getNodeValue() != null)
							{
								if(childNodeName.equals("display_name"))
									dispName = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("internal_name"))
									internalName = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("column_descr"))
									columnDescr = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("tabsequence"))
									tabSeq = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("limit"))
									limit = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("update"))
									update = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("db_name"))
									dbName = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("type"))
									type = columnChildNode.getFirstChild().getNodeValue();
								else if(childNodeName.equals("db_size"))
									dbSize = columnChildNode.getFirstChild().getNodeValue();
								
							}
						}
					}
					
					// Callers rely on this order: display_name, internal_name, column_descr,
					// tabsequence, limit, db_size, update, db_name, type. So db_size sits at index
					// 5, ahead of update.
					arrList.add(dispName);
					arrList.add(internalName);
					arrList.add(columnDescr);
					arrList.add(tabSeq);
					arrList.add(limit);
					arrList.add(dbSize);
					arrList.add(update);
					arrList.add(dbName);
					arrList.add(type);
					
					tMap.put(new Integer(c),arrList);
				}
			}
			
		}
		catch(Exception e)
		{
			System.out.println("Exception :ColumnPropertyBean :getNoOfForms() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		
		return this.tMap; 
	}
}
