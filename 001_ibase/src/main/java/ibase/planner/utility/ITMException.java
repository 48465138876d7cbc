/*
 * Planner exception that passes a wrapped exception, and optionally a reason, to BaseException.
 */
package ibase.planner.utility;

import ibase.utility.BaseException;

public class ITMException extends BaseException {

	public ITMException(Exception exp) {
		super(exp);
	}

	public ITMException(Exception exp, String reason) {
		super(exp, reason);
	}

}
