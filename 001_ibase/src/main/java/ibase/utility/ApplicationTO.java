/*
 * Keeps a host info string and a map of application-level user info in static fields, so all
 * callers in one class loader read and replace a single shared copy.
 */
package ibase.utility;

import java.util.HashMap;

public class ApplicationTO {
	
	
	public static HashMap applLevUserInfo = new HashMap();
	public static String hostInfo = "";

	public static String getHostInfo() {
		return hostInfo;
	}

	public static void setHostInfo(String hostInfo) {
		ApplicationTO.hostInfo = hostInfo;
	}
	

	public static HashMap getApplLevUserInfo() {
		return applLevUserInfo;
	}

	public static void setApplLevUserInfo(HashMap applLevUserInfo) {
		ApplicationTO.applLevUserInfo = applLevUserInfo;
	}
	
	
}
