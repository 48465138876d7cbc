/*
 * Remote view of the cursor and slow-SQL reporting bean; its JSON objects and string map reach the
 * client as serialized copies.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

import org.json.simple.JSONObject;

@Remote
public interface MaximumCursorOpenEJBRemote {
	public JSONObject highestOpenCursor() throws RemoteException,
	ITMException;
	public JSONObject openCursorInfo() throws RemoteException,
	ITMException;
	public JSONObject executionQueryInfo() throws RemoteException,
	ITMException;

	/**
	 * Returns the threshold settings map and declares only ITMException.
	 */
	public HashMap<String, String> getPropertiesValues() throws ITMException;
}
