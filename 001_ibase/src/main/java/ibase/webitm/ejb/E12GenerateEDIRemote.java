/*
 * Remote EJB view for generating EDI output, extending ActionHandlerRemote and redeclaring its two
 * actionHandler forms. Here nfCreateEdiMultiLogic takes a DOM with an access level and transaction
 * type, and generateEdi has a second overload that adds a source table.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface E12GenerateEDIRemote extends ActionHandlerRemote
{
	@Override
	public String actionHandler(String valueXmlString, String xmlString, String windowName) throws RemoteException, ITMException;
	@Override
	public String actionHandler(String ediId, String tranId, String actionType,String editFlag)throws RemoteException,ITMException;
    /**
     * In this remote view docNo comes before siteWiseIdStr, the reverse of the local view, so
     * arguments must follow the view being called.
     */
    public String generateEdi(String docNo, String siteWiseIdStr, String tranType,UserInfoBean userInfo, String xtraParams)throws Exception, ITMException;
    public String generateEdi(String docNo, String siteWiseIdStr, String tranType,UserInfoBean userInfo, String xtraParams,String sourceTable)throws Exception, ITMException;

    public String nfCreateEdiMultiLogic(Document headerDom,String accessLevel, String tranType) throws Exception, ITMException;	
}
