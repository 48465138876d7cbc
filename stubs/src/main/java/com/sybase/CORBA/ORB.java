/*
 * Stand-in for com.sybase.CORBA.ORB, the client ORB of the Sybase EAServer (Jaguar) CORBA
 * application server, which EventManagerEJB, ServiceHandlerServlet2 and TransConfirm name as
 * org.omg.CORBA.ORBClass; neither the ORB nor the server can be had here. ORB.init creates this
 * ORB. string_to_object takes the server address from setting/jagserver.xml (PROVIDER_URL, e.g.
 * iiop://127.0.0.1:9000) and, when its host is this machine, answers the session manager of the
 * stand-in server SessionManager.LocalServer, which runs in the program's own process; any other
 * host can't be reached. The ORB offers nothing else: no initial services, and the dynamic
 * invocation, type code and stream operations that org.omg.CORBA.ORB declares and no caller uses
 * answer NO_IMPLEMENT.
 */
package com.sybase.CORBA;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.OutputStream;

import SessionManager.LocalServer;

public class ORB extends org.omg.CORBA.ORB
{
	/** The stand-in takes no ORB options. */
	protected void set_parameters(String[] args, Properties props)
	{
	}

	/** The stand-in takes no ORB options. */
	protected void set_parameters(java.applet.Applet app, Properties props)
	{
	}

	/**
	 * The session manager of the application server at address (iiop://host:port or
	 * iiops://host:port); the server stands in on this machine only.
	 */
	public org.omg.CORBA.Object string_to_object(String address)
	{
		URI uri;
		try
		{
			uri = new URI(address == null ? "" : address.trim());
		}
		catch (Exception e)
		{
			throw new BAD_PARAM("Not a server address: [" + address + "]");
		}
		String scheme = uri.getScheme();
		if (uri.getHost() == null || !("iiop".equalsIgnoreCase(scheme) || "iiops".equalsIgnoreCase(scheme)))
		{
			throw new BAD_PARAM("Not a server address (iiop://host:port): [" + address + "]");
		}
		if (!isThisMachine(uri.getHost()))
		{
			throw new COMM_FAILURE("No application server can be reached at [" + address + "]: it stands in on this machine only");
		}
		return LocalServer.managerAt(address.trim());
	}

	private static boolean isThisMachine(String host)
	{
		try
		{
			InetAddress inetAddress = InetAddress.getByName(host);
			return inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() || NetworkInterface.getByInetAddress(inetAddress) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String[] list_initial_services()
	{
		return new String[0];
	}

	public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName
	{
		throw new InvalidName("No initial service [" + name + "]");
	}

	public String object_to_string(org.omg.CORBA.Object obj)
	{
		throw notOffered("object_to_string");
	}

	public NVList create_list(int count)
	{
		throw notOffered("create_list");
	}

	public NamedValue create_named_value(String name, Any value, int flags)
	{
		throw notOffered("create_named_value");
	}

	public ExceptionList create_exception_list()
	{
		throw notOffered("create_exception_list");
	}

	public ContextList create_context_list()
	{
		throw notOffered("create_context_list");
	}

	public Context get_default_context()
	{
		throw notOffered("get_default_context");
	}

	public Environment create_environment()
	{
		throw notOffered("create_environment");
	}

	public OutputStream create_output_stream()
	{
		throw notOffered("create_output_stream");
	}

	public void send_multiple_requests_oneway(Request[] req)
	{
		throw notOffered("send_multiple_requests_oneway");
	}

	public void send_multiple_requests_deferred(Request[] req)
	{
		throw notOffered("send_multiple_requests_deferred");
	}

	public boolean poll_next_response()
	{
		throw notOffered("poll_next_response");
	}

	public Request get_next_response()
	{
		throw notOffered("get_next_response");
	}

	public TypeCode get_primitive_tc(TCKind tcKind)
	{
		throw notOffered("get_primitive_tc");
	}

	public TypeCode create_struct_tc(String id, String name, StructMember[] members)
	{
		throw notOffered("create_struct_tc");
	}

	public TypeCode create_union_tc(String id, String name, TypeCode discriminatorType, UnionMember[] members)
	{
		throw notOffered("create_union_tc");
	}

	public TypeCode create_enum_tc(String id, String name, String[] members)
	{
		throw notOffered("create_enum_tc");
	}

	public TypeCode create_alias_tc(String id, String name, TypeCode originalType)
	{
		throw notOffered("create_alias_tc");
	}

	public TypeCode create_exception_tc(String id, String name, StructMember[] members)
	{
		throw notOffered("create_exception_tc");
	}

	public TypeCode create_interface_tc(String id, String name)
	{
		throw notOffered("create_interface_tc");
	}

	public TypeCode create_string_tc(int bound)
	{
		throw notOffered("create_string_tc");
	}

	public TypeCode create_wstring_tc(int bound)
	{
		throw notOffered("create_wstring_tc");
	}

	public TypeCode create_sequence_tc(int bound, TypeCode elementType)
	{
		throw notOffered("create_sequence_tc");
	}

	public TypeCode create_recursive_sequence_tc(int bound, int offset)
	{
		throw notOffered("create_recursive_sequence_tc");
	}

	public TypeCode create_array_tc(int length, TypeCode elementType)
	{
		throw notOffered("create_array_tc");
	}

	public Any create_any()
	{
		throw notOffered("create_any");
	}

	/** The stand-in holds no threads or connections, so there is nothing to release. */
	public void destroy()
	{
	}

	private static NO_IMPLEMENT notOffered(String operation)
	{
		return new NO_IMPLEMENT(operation + " is not offered by the stand-in ORB");
	}
}
