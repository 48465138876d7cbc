/*
 * Remote EJB view with a single method that returns external service data as a String from six
 * string arguments.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

@Remote
public interface E12ExtServiceRemote
{
	public String getExtServiceData(String arg0, String arg1, String arg2,String arg3, String arg4, String arg5) throws ITMException;
}
