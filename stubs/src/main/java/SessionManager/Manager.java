/*
 * Stand-in for the SessionManager::Manager interface of the Sybase EAServer (Jaguar) CORBA
 * application server, which can't be had here (see com.sybase.CORBA.ORB). The server's session
 * manager: a client opens a session on it with a user name and password.
 */
package SessionManager;

public interface Manager extends org.omg.CORBA.Object
{
	Session createSession(String userName, String password);
}
