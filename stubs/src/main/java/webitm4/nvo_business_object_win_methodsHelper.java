/*
 * Stand-in for the webitm4::nvo_business_object_win_methodsHelper of the client classes of the
 * business-object component installed on the Sybase EAServer (Jaguar) application server, which
 * can't be had here (see com.sybase.CORBA.ORB). narrow gives the object made by the component's
 * factory as the component.
 */
package webitm4;

import org.omg.CORBA.BAD_PARAM;

public abstract class nvo_business_object_win_methodsHelper
{
	public static nvo_business_object_win_methods narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		// Unlike a generated helper, which wraps any object whose _is_a accepts the repository id
		// in a new stub, this throws BAD_PARAM for every object not already of the interface.
		if (!(obj instanceof nvo_business_object_win_methods))
		{
			throw new BAD_PARAM("Not a webitm4::nvo_business_object_win_methods: " + obj.getClass().getName());
		}
		return (nvo_business_object_win_methods) obj;
	}
}
