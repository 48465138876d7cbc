package ibase.webitm.bean;

/**
 * The connection settings of a weighing scale: WeighUtil fills one from each <machine code="...">
 * entry of setting/machineConnection.xml (type, ip, protocol, port, dataformat).
 */
public class MachineConnection
{
	/**
	 * The strings start as "" and port as 0, so a connection never filled reads as empty, not
	 * null, unless a setter is given null.
	 */
	private String type = "";
	private String ip = "";
	private String protocol = "";
	private int port = 0;
	private String dataFormat = "";

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getDataFormat()
	{
		return dataFormat;
	}

	public void setDataFormat(String dataFormat)
	{
		this.dataFormat = dataFormat;
	}
}
