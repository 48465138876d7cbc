/*
 * Stand-in for the SessionManager::ManagerHelper of the Sybase EAServer (Jaguar) CORBA client
 * classes, which can't be had here (see com.sybase.CORBA.ORB). narrow gives the object as a
 * Manager: the object resolved from the server's address by the stand-in ORB is one.
 */
package SessionManager;

import org.omg.CORBA.BAD_PARAM;

public abstract class ManagerHelper
{
	public static Manager narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		// A generated helper would ask _is_a and wrap a matching remote reference; this stub only
		// casts a local Manager.
		if (!(obj instanceof Manager))
		{
			throw new BAD_PARAM("Not a SessionManager::Manager: " + obj.getClass().getName());
		}
		return (Manager) obj;
	}
}
