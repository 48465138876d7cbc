/*
 * Wraps a caught exception, optionally with a reason or a response format, passing each argument
 * straight to BaseException.
 */
package ibase.webitm.utility;

import ibase.utility.BaseException;

public class ITMException extends BaseException
{
	public ITMException(Exception exp)
	{
		super(exp);
	}
	
	public ITMException(Exception exp, String reason)
	{
		super(exp, reason);
	}
	public ITMException(String respFormat, Exception exp)
	{
		super(respFormat, exp);
	}
}
