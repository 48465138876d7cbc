/*
 * Stand-in for the SessionManager::Session interface of the Sybase EAServer (Jaguar) CORBA
 * application server, which can't be had here (see com.sybase.CORBA.ORB). A signed-in session:
 * it looks up the factory of a component installed on the server by its "package/component" name.
 */
package SessionManager;

public interface Session extends org.omg.CORBA.Object
{
	org.omg.CORBA.Object lookup(String componentName);
}
