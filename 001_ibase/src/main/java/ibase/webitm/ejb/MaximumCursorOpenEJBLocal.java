/*
 * In-process local view of the cursor and slow-SQL reporting bean, offering the same four
 * operations as its remote view.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

import org.json.simple.JSONObject;

@Local
public interface MaximumCursorOpenEJBLocal {
	
	
	public JSONObject highestOpenCursor() throws RemoteException,
	ITMException;

	public JSONObject openCursorInfo() throws RemoteException,
	ITMException;
	
	public JSONObject executionQueryInfo() throws RemoteException,
	ITMException;

	/**
	 * Declares only ITMException, unlike the three JSON methods.
	 */
	public HashMap<String, String> getPropertiesValues() throws ITMException;
}
