/*
 * Remote business view of TransSave with the same two saveChangeInTrans forms as the local view,
 * throwing BaseException on failure.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import javax.ejb.Remote;

@Remote
public interface TransSaveRemote {
	public String saveChangeInTrans(String entityId, String prcInstId, String performerCode,
			String editFlag) throws BaseException;
	public String saveChangeInTrans(String objName, String refId, String entityId, String prcInstId,
			String transInfo, String performerCode, String editFlag) throws BaseException;
}
