/*
 * Local business view of TransSave, offering both saveChangeInTrans forms: one by process instance
 * id, one with object name, reference id and XML supplied.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import javax.ejb.Local;

@Local
public interface TransSaveLocal {
	public String saveChangeInTrans(String entityId, String prcInstId, String performerCode,
			String editFlag) throws BaseException;
	public String saveChangeInTrans(String objName, String refId, String entityId, String prcInstId,
			String transInfo, String performerCode, String editFlag) throws BaseException;
}
