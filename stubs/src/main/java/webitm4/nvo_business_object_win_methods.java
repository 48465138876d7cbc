/*
 * Stand-in for the webitm4::nvo_business_object_win_methods interface: the business-object
 * component (NVO) installed on the Sybase EAServer (Jaguar) application server, which can't be
 * had here (see com.sybase.CORBA.ORB). Its callers invoke gbf_post by reflection on
 * _st_nvo_business_object_win_methods, which answers it here.
 */
package webitm4;

public interface nvo_business_object_win_methods extends org.omg.CORBA.Object
{
	String gbf_post(String componentName, String tranId, String xtraParams, String forcedFlag);
}
