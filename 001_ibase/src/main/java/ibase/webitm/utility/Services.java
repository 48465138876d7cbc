package ibase.webitm.utility;

import java.util.ArrayList;

/**
 * A system event service, as defined by a row of SYSTEM_EVENT_SERVICES: the service URI and method
 * to call and its arguments (SYSTEM_SERVICE_ARGS) in line order.
 */
public class Services
{
	private String serviceCode = "";
	private String serviceURI = "";
	private String methodName = "";
	/**
	 * Never null: the setter swaps null for an empty list. The getter returns this list itself, so
	 * changes through it change the service.
	 */
	private ArrayList<ServiceArg> serviceArgs = new ArrayList<ServiceArg>();

	public String getServiceCode()
	{
		return serviceCode;
	}

	public void setServiceCode(String serviceCode)
	{
		this.serviceCode = serviceCode == null ? "" : serviceCode;
	}

	public String getServiceURI()
	{
		return serviceURI;
	}

	public void setServiceURI(String serviceURI)
	{
		this.serviceURI = serviceURI == null ? "" : serviceURI;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName == null ? "" : methodName;
	}

	public ArrayList<ServiceArg> getServiceArgs()
	{
		return serviceArgs;
	}

	/**
	 * Null becomes an empty list, so callers can iterate without a null check.
	 */
	public void setServiceArgs(ArrayList<ServiceArg> serviceArgs)
	{
		this.serviceArgs = serviceArgs == null ? new ArrayList<ServiceArg>() : serviceArgs;
	}
}
