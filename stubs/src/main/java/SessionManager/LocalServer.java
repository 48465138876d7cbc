/*
 * Stand-in for the Sybase EAServer (Jaguar) CORBA application server that EventManagerEJB,
 * ServiceHandlerServlet2 and TransConfirm call (address: PROVIDER_URL of setting/jagserver.xml,
 * user: its LOGID); that server can't be had here. It runs inside the program's own process:
 * com.sybase.CORBA.ORB resolves the server's address on this machine to managerAt(address).
 * The server hosts one component, webitm4/nvo_business_object_win_methods, whose instances are
 * webitm4._st_nvo_business_object_win_methods.
 */
package SessionManager;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.ObjectImpl;

import webitm4._st_nvo_business_object_win_methods;

public class LocalServer
{
	/** Name under which the business-object component is installed on the server. */
	private static final String NVO_COMPONENT = "webitm4/nvo_business_object_win_methods";

	/** The session manager of the server at this address. */
	public static Manager managerAt(String address)
	{
		return new ManagerObject(address);
	}

	private static class ManagerObject extends ObjectImpl implements Manager
	{
		private final String address;

		ManagerObject(String address)
		{
			this.address = address;
		}

		public String[] _ids()
		{
			return new String[] { "IDL:SessionManager/Manager:1.0" };
		}

		/** A session for the user; the stand-in keeps no passwords, so any password is taken. */
		public Session createSession(String userName, String password)
		{
			if (userName == null || userName.trim().length() == 0)
			{
				throw new NO_PERMISSION("No user name given to sign in at " + address);
			}
			return new SessionObject(address, userName.trim());
		}
	}

	private static class SessionObject extends ObjectImpl implements Session
	{
		private final String address;
		private final String userName;

		SessionObject(String address, String userName)
		{
			this.address = address;
			this.userName = userName;
		}

		public String[] _ids()
		{
			return new String[] { "IDL:SessionManager/Session:1.0" };
		}

		/** The session holds no client resources here, so there is nothing to release. */
		public void _release()
		{
		}

		public org.omg.CORBA.Object lookup(String componentName)
		{
			if (!NVO_COMPONENT.equals(componentName))
			{
				throw new OBJECT_NOT_EXIST("No component [" + componentName + "] on " + address + " (session of " + userName + ")");
			}
			return new FactoryObject();
		}
	}

	private static class FactoryObject extends ObjectImpl implements Factory
	{
		public String[] _ids()
		{
			return new String[] { "IDL:SessionManager/Factory:1.0" };
		}

		public org.omg.CORBA.Object create()
		{
			return new _st_nvo_business_object_win_methods();
		}
	}
}
