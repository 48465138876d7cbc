/*
 * Stand-in for the SessionManager::Factory interface of the Sybase EAServer (Jaguar) CORBA
 * application server, which can't be had here (see com.sybase.CORBA.ORB). The factory of one
 * component: each create gives a new instance of the component.
 */
package SessionManager;

public interface Factory extends org.omg.CORBA.Object
{
	org.omg.CORBA.Object create();
}
