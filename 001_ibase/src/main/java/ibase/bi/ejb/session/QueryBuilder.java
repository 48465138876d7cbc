/*
 * Declares the business methods shared by the local and remote query-builder views: createSQL,
 * plus getters for a where statement and a where-condition map.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;
import java.util.HashMap;

public interface QueryBuilder
{
	public String createSQL(int relType, String Type,String fieldName, String fieldValue,HashMap primaryKeyGroup, HashMap foriegnKeyGroup, HashMap DwSQLCol,String stmt) throws RemoteException, Exception;
	public String getWhereStmt() throws RemoteException, Exception;
	public HashMap getWhereCondition() throws RemoteException, Exception;
}
