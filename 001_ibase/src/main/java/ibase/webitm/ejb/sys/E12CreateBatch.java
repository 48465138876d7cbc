/*
 * Stateless validator bean that hands a parsed XML request to
 * E12CreateBatchLoadEjb.createBatchLoad, deriving the window name from the objName attribute of
 * the first Detail1 element. It commits the given connection when the load reports SUCCESS and
 * closes that connection in every case. It then returns an empty string.
 */
package ibase.webitm.ejb.sys;

import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.E12CreateBatchLoadEjb;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class E12CreateBatch extends ValidatorEJB implements E12CreateBatchLocal,E12CreateBatchRemote{

	public String postSaveRec() throws RemoteException,ITMException{
		return "";
	}
	@Override
	public String  createBatchLoad(String xmlString, String editOpt, String xtraParams,Connection conn) throws Exception, ITMException 
	{
		Document dom = null;
		String winName="";
		String retString="";
		NodeList parentNodeList = null;
		Node parentNode = null;
		System.out.println("AdjIssPosEJB called");
		try 
		{
			// Null or blank XML skips the load entirely, but the finally block still closes conn.
			if(xmlString != null && xmlString.trim().length() > 0)
			{
				E12GenericUtility genericUtility = new E12GenericUtility();
				dom = genericUtility.parseString(xmlString);
				parentNodeList = dom.getElementsByTagName("Detail1");
				parentNode = parentNodeList.item(0);
				winName= getObjName(parentNode);
				E12CreateBatchLoadEjb e12CreateBatchLoad  = new E12CreateBatchLoadEjb();
				retString = e12CreateBatchLoad.createBatchLoad(dom, winName, editOpt, xtraParams,conn);

				e12CreateBatchLoad = null;
				// The comparison is exact and case-sensitive, so any other result, including null,
				// skips the commit.
				if(retString!=null && "SUCCESS".equals(retString))
				{
					System.out.println("retString from batchload = ["+retString+"]");
					// the batch load leaves a given connection to its caller, and it is closed below
					if(conn != null && !conn.getAutoCommit())
					{
						conn.commit();
					}
				}
			}
		}
		catch (Exception e) 
		{
			System.out.println("Exception :AdjIssPosEJB ::"+e.getMessage()+":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// Close errors are swallowed so they cannot replace an exception that is already being
			// thrown.
			try
			{
				if(conn!= null){
					conn.close();
					conn= null;
				}
			}
			catch(Exception e)
			{}
		}
		return "";
	}
	/**
	 * Requires an objName attribute on the node; for example, objName sorder gives w_sorder. A
	 * missing attribute or a missing Detail1 node throws, ending in ITMException.
	 */
	private String getObjName(Node node) throws Exception 
	{
		String objName = null;
		NodeList nodeList = null;
		Node detaulNode = null;
		Node detailNode = null;
		nodeList = node.getChildNodes();
		NamedNodeMap attrMap = node.getAttributes();

		objName =  attrMap.getNamedItem("objName").getNodeValue();
		return "w_"+objName;
	}
}
