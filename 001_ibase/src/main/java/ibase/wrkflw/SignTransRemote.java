/*
 * Declares the remote business interface of the sign bean, with two insertSign and two
 * insertSignCtx overloads. Each returns a String and declares RemoteException and BaseException,
 * matching SignTransLocal method for method, so either view can serve the same callers.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Remote view of the sign bean (SignTrans): puts a workflow activity's transaction into
 * OBJ_SIGN_TRANS for signing, with or without a sign context.
 */
@Remote
public interface SignTransRemote {
	public String insertSign(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName) throws RemoteException, BaseException;
	/**
	 * Adds signFor and three context values after the five parameters of the short insertSign.
	 */
	public String insertSignCtx(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName, String signFor, String context1, String context2, String context3)
			throws RemoteException, BaseException;
	/**
	 * Here objName, refSer, refId and transInfo come from the caller instead of being left out.
	 */
	public String insertSign(String processInstanceId, String objName, String refSer, String refId, String roleCodeSign,
			String entityCode, String transInfo, String formatCode, String xslFileName)
			throws RemoteException, BaseException;
	/**
	 * Same as the nine-argument insertSignCtx, with signRightsChar added at the end.
	 */
	public String insertSignCtx(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName, String signFor, String context1, String context2, String context3, String signRightsChar)
			throws RemoteException, BaseException;
}
