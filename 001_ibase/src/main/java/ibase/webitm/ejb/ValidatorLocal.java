/*
 * Declares the local business contract of a validator: overloaded itemChanged, wfValData and
 * pageValidate calls, pre- and post-save hooks in plain, Form and Rec variants, and helpers for
 * errors, column values, dates and posting checks. Form data comes in either as three Strings or
 * as parsed DOM Documents for header, detail and tab. Overloads append rowNo, editFlag, a JDBC
 * Connection or a UserInfoBean. Every method except setUserInfo declares RemoteException, and
 * every one except accPosted and setUserInfo also declares ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public abstract interface ValidatorLocal
{
    /**
     * The no-argument forms of itemChanged, wfValData and pageValidate take no form data at all,
     * so any input comes from outside the call.
     */
    public abstract String itemChanged()
            throws RemoteException, ITMException;

    /**
     * The String form without rowNo but with editFlag; the next overload inserts rowNo as a String
     * between columnValue and editFlag.
     */
    public abstract String itemChanged(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String editFlag)
            throws RemoteException, ITMException;

    public abstract String itemChanged(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String rowNo, String editFlag)
            throws RemoteException, ITMException;

    /**
     * Document forms take already parsed data; this one includes tab data as a Document, while the
     * next omits the tab argument and keeps only header and detail.
     */
    public abstract String itemChanged(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo, String editFlag)
            throws RemoteException, ITMException;

    public abstract String itemChanged(Document headerData, Document detailData,
            String columnName, String columnValue, String rowNo, String editFlag)
            throws RemoteException, ITMException;

    /**
     * No wfValData overload takes editFlag. The String and Document forms otherwise follow
     * itemChanged, with rowNo present or absent and one Document form that drops tab data.
     */
    public abstract String wfValData()
            throws RemoteException, ITMException;

    public abstract String wfValData(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    public abstract String wfValData(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    /**
     * String form without rowNo, so the call names only the column and its value.
     */
    public abstract String wfValData(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    public abstract String wfValData(Document headerData, Document detailData,
            String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    /**
     * pageValidate mirrors the wfValData overloads parameter for parameter, including the
     * rowNo-free String form and the Document form without tab data.
     */
    public abstract String pageValidate()
            throws RemoteException, ITMException;

    public abstract String pageValidate(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    public abstract String pageValidate(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    public abstract String pageValidate(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    public abstract String pageValidate(Document headerData, Document detailData,
            String columnName, String columnValue, String rowNo)
            throws RemoteException, ITMException;

    /**
     * The plain preSave and postSave take only the three data Strings, while the Form and Rec
     * variants add columnName and columnValue.
     */
    public abstract String preSave(String headerData, String detailData,
            String tabData)
            throws RemoteException, ITMException;

    public abstract String preSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    public abstract String preSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    public abstract String postSave(String headerData, String detailData,
            String tabData)
            throws RemoteException, ITMException;

    public abstract String postSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    public abstract String postSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue)
            throws RemoteException, ITMException;

    /**
     * These six repeat the save hooks with a caller-supplied Connection as the last argument.
     */
    public abstract String preSave(String headerData, String detailData,
            String tabData, Connection conn)
            throws RemoteException, ITMException;

    public abstract String preSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn)
            throws RemoteException, ITMException;

    public abstract String preSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn)
            throws RemoteException, ITMException;

    public abstract String postSave(String headerData, String detailData,
            String tabData, Connection conn)
            throws RemoteException, ITMException;

    public abstract String postSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn)
            throws RemoteException, ITMException;

    public abstract String postSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn)
            throws RemoteException, ITMException;

    /**
     * Returns a boolean verdict on a single String; a second overload further down adds a
     * UserInfoBean.
     */
    public abstract boolean isError(String xmlData)
            throws RemoteException, ITMException;

    /**
     * The only method that mixes a parsed Document for the detail with Strings for rowNo and
     * tabData.
     */
    public abstract String getColumnValue(String columnName, Document detailData,
            String rowNo, String tabData)
            throws RemoteException, ITMException;

    /**
     * Takes the same single-String input as isError but returns a String.
     */
    public abstract String buildErrorString(String xmlData)
            throws RemoteException, ITMException;

    /**
     * Returns a boolean for a transaction code, id and year using the given Connection, and
     * declares only RemoteException, unlike its neighbours.
     */
    public abstract boolean accPosted(String tranCode, String tranId,
            String tranYear, Connection conn)
            throws RemoteException;

    public abstract String validateDateString(String dateString)
            throws RemoteException, ITMException;

    /**
     * From here on each overload repeats an earlier one with a UserInfoBean as its final
     * parameter; among the form-data calls, only the itemChanged, wfValData and pageValidate forms
     * that carry both rowNo and tab data get one.
     */
    public abstract boolean isError(String xmlData, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String itemChanged(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String rowNo,
            String editFlag, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String itemChanged(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo,
            String editFlag, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String wfValData(String headerData, String detailData, String tabData,
            String columnName, String columnValue, String rowNo,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String wfValData(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String pageValidate(String headerData, String detailData,
            String tabData, String columnName, String columnValue, String rowNo,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String pageValidate(Document headerData, Document detailData,
            Document tabData, String columnName, String columnValue, String rowNo,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    /**
     * The six save hooks take a UserInfoBean here without a Connection; the six that follow take
     * both, with the Connection placed before the UserInfoBean.
     */
    public abstract String preSave(String headerData, String detailData,
            String tabData, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String preSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String preSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSave(String headerData, String detailData,
            String tabData, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String preSave(String headerData, String detailData,
            String tabData, Connection conn,
            UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String preSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String preSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSave(String headerData, String detailData,
            String tabData, Connection conn, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSaveForm(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    public abstract String postSaveRec(String headerData, String detailData,
            String tabData, String columnName, String columnValue,
            Connection conn, UserInfoBean userInfo)
            throws RemoteException, ITMException;

    /**
     * Takes a UserInfoBean outside any other call and declares no exceptions; it is the only void
     * method in the interface.
     */
    public abstract void setUserInfo(UserInfoBean userInfo);
}
