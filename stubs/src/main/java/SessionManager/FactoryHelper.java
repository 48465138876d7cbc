/*
 * Stand-in for the SessionManager::FactoryHelper of the Sybase EAServer (Jaguar) CORBA client
 * classes, which can't be had here (see com.sybase.CORBA.ORB). narrow gives the object as a
 * Factory: the objects Session.lookup answers are ones.
 */
package SessionManager;

import org.omg.CORBA.BAD_PARAM;

public abstract class FactoryHelper
{
	public static Factory narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		// A generated helper would ask _is_a and wrap a matching remote reference; this stub only
		// casts a local Factory.
		if (!(obj instanceof Factory))
		{
			throw new BAD_PARAM("Not a SessionManager::Factory: " + obj.getClass().getName());
		}
		return (Factory) obj;
	}
}
