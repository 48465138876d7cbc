/*
 * Local EJB view for generating EDI output, extending ActionHandlerLocal and redeclaring its two
 * actionHandler forms. nfCreateEdiMultiLogic works from a parsed DOM plus a trigger column name
 * and value, and generateEdi has a second overload that adds a source table.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface E12GenerateEDILocal extends ActionHandlerLocal
{
	@Override
	public String actionHandler(String valueXmlString, String xmlString, String windowName) throws RemoteException, ITMException;
	@Override
	public String actionHandler(String ediId, String tranId, String actionType,String editFlag)throws RemoteException,ITMException;
	public String nfCreateEdiMultiLogic(Document domCode, String triggerColVal,	String triggerColName) throws Exception,ITMException;
    /**
     * In this local view siteWiseIdStr comes before docNo, while the remote view lists docNo
     * first, so arguments must follow the view being called.
     */
    public String generateEdi(String siteWiseIdStr, String docNo, String tranType,UserInfoBean userInfo, String xtraParams) throws Exception,ITMException;
    public String generateEdi(String siteWiseIdStr, String docNo, String tranType,UserInfoBean userInfo, String xtraParams,String sourceTable)throws Exception, ITMException;
}
