/*
 * Checks submitted form data for a window and reports what it finds as one XML error document. The
 * detail XML is parsed, four login values are copied from the extra-parameters string into a map,
 * and GenVal returns a list of maps whose keys are either error codes or dotted trace fields. For
 * each map, getErrorString renders the error code, its trace block is replaced with one built by
 * getTraceErrStr from the same map, and the pieces are joined under a single Root and Errors
 * element. The seven-argument entry points pass a null connection, so the eight-argument ones open
 * and close their own.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
public class GenValidate extends ValidatorEJB implements GenValidateLocal,
		GenValidateRemote {

	/**
	 * The container's context is not kept, and no method here reads one.
	 */
	public void setSessionContext(SessionContext arg0) {
	}

	/**
	 * Always delegates with a null connection, so the overload below opens and closes its own; any
	 * failure, including an ITMException from that overload, is wrapped once more in a new
	 * ITMException.
	 */
	@Override
	public String wfValData(String xmlGridString, String formString,
			String detString, String objContext, String winName,
			String xtraParams, String action) throws RemoteException,
			ibase.webitm.utility.ITMException {
		String errString = "";
		Connection conn = null;
		boolean isConn = false;
		try {
			errString = wfValData(xmlGridString, formString, detString,
					objContext, winName, xtraParams, conn, action);
			System.out.println("errString:::::" + errString);
			return errString;
		} catch (Exception e) {
			System.out.println("Exception in [GenValidate] confirm "
					+ e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * A caller-supplied connection is used as is and left open, while a null one is replaced by
	 * getConnection and closed in the finally block; the result is either an empty string or a
	 * complete XML document.
	 */
	@Override
	public String wfValData(String xmlGridString, String formString,
			String detString, String objContext, String winName,
			String xtraParams, Connection conn, String action)
			throws RemoteException, ITMException {
		String finalStr = "";
		String errFldName = "";
		Document dom = null;
		String userId = "";
		String errCode = "";
		String resultString = "";
		String errString = "";
		String errorType = "";
		ArrayList<HashMap<String, String>> errList = new ArrayList<HashMap<String, String>>();
		// This header is shared by all errors, and the matching close tags are appended only after
		// every map has been handled.
		StringBuffer errStringXml = new StringBuffer(
				"<?xml version = \"1.0\"?> \r\n <Root> <Errors>");
		boolean isLocalConn = false;
		HashMap<String, String> xtraparamsValMap = new HashMap<String, String>();
		String loginEmpCode = "";
		String loginSiteCode = "";
		String profileId = "";
		try {
			if (conn == null) {
				System.out.println(" create isLocalConn for wfValData ");
				conn = getConnection();
				isLocalConn = true;
			}

			System.out.println("Calling wfValData**********************************");
			dom = parseString(detString);
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			String focusedRow = null;
			// The focusRow value from the extra parameters selects the row GenVal checks;
			// wfValData1 uses objContext for this instead.
			focusedRow = getValueFromXTRA_PARAMS(xtraParams, "focusRow");
			System.out.println("winName :: " + winName);
			System.out.println("objContext :: " + objContext);
			System.out.println("focusedRow :: " + focusedRow);

			loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			loginSiteCode = getValueFromXTRA_PARAMS(xtraParams,
					"loginSiteCode");
			profileId = getValueFromXTRA_PARAMS(xtraParams, "profileId");
			// GenVal receives only these four login values, each read from xtraParams; a key that
			// is absent is stored with whatever getValueFromXTRA_PARAMS returns for it.
			xtraparamsValMap.put("loginCode", userId);
			xtraparamsValMap.put("loginEmpCode", loginEmpCode);
			xtraparamsValMap.put("loginSiteCode", loginSiteCode);
			xtraparamsValMap.put("profileId", profileId);
			System.out.println("xtraparamsVal1 123: [" + xtraparamsValMap + "]");

			// GenVal gets the window name, context, parsed detail DOM and focused row, and returns
			// one map per reported error.
			GenVal genVal = new GenVal(xtraparamsValMap);
			errList = genVal.genVal(winName,objContext, dom, focusedRow,
					conn, action,getUserInfo());
			genVal = null;
			System.out.println(">>>>>>>>Return errList in GenValidate:" + errList);
			if (errList.size() > 0) {
				for (HashMap<String, String> eachErrorMap : errList) {
					String traceStr = "";
					// The trace map is created fresh for each error map, so trace fields from one
					// error never reach another.
					HashMap<String, String> traceStrMap = new HashMap<String, String>();
					Iterator iterator = eachErrorMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry mapEntry = (Map.Entry) iterator.next();
						errCode = (String) mapEntry.getKey();
						errFldName = (String) mapEntry.getValue();
						System.out
								.println(">>>>>>>>errFldName:" + errFldName);
						System.out.println(">>>>>>>>errCode:" + errCode);

						// keys without a '.' are error codes, the others are trace details
						if (errCode.indexOf(".") == -1 && errCode != null
								&& errCode.trim().length() > 0) {
							// Each call replaces errString, so if one map holds several error
							// keys, only the last one iterated reaches the output.
							errString = getErrorString(errFldName, errCode,
									userId);
						} else {
							traceStrMap.put(errCode, errFldName);
						}
					}
					// The trace text is built even for a map with no error key; it is then dropped
					// because errString is still empty.
					traceStr = getTraceErrStr(traceStrMap);
					if (errString.length() > 0) {
						// The number 8 is the length of both <Errors> and </trace>, so each slice
						// starts just after its tag. For an errString of
						// <Root><Errors><error>E1<trace>x</trace></error></Errors></Root> and a
						// traceStr T, the appended text is
						// <error>E1<trace><![CDATA[T]]></trace></error>. All four tags must be
						// present, or indexOf returns -1 and substring throws, which reaches the
						// caller as an ITMException.
						String bifurErrString = errString.substring(
								errString.indexOf("<Errors>") + 8,
								errString.indexOf("<trace>"));
						bifurErrString = bifurErrString + "<trace><![CDATA["
								+ traceStr + "]]></trace>";
						bifurErrString = bifurErrString
								+ errString.substring(
										errString.indexOf("</trace>") + 8,
										errString.indexOf("</Errors>"));
						errStringXml.append(bifurErrString);
						// Reset so that a later map without an error key appends nothing.
						errString = "";
					}
				}
				errStringXml.append("</Errors> </Root> \r\n");
			} else {
				// When there are no errors the result is an empty string, not an empty Errors
				// element.
				errStringXml = new StringBuffer("");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			throw new ITMException(e);
		} catch (ITMException e) {
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Only a connection opened here is closed; a failure to close is printed and the built
			// result is still returned.
			if (isLocalConn) {
				if (conn != null) {
					try {
						System.out
								.println("closing local connection>>>"+isLocalConn);
						conn.close();
						conn = null;

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		errString = errStringXml.toString();

		return errString;
	}
	
	/**
	 * Unlike wfValData, this catches every exception, prints it and rethrows it as a
	 * RemoteException; an empty result therefore means no errors.
	 */
	@Override
	public String wfValData1(String xmlGridString, String formString,
			String detString, String objContext, String winName,
			String xtraParams, String action) throws RemoteException {
		String errString = "";
		Connection conn = null;
		boolean isConn = false;
		try {
			// The null connection makes the overload below obtain its own connection and close it
			// when done.
			errString = wfValData1(xmlGridString, formString, detString,
					objContext, winName, xtraParams, conn, action);
			System.out.println("errString:::::" + errString);

		} catch (Exception e) {
			System.out.println("Exception in [GenValidate] confirm "
					+ e.getMessage());
			try {
				throw new ITMException(e);
			} catch (ITMException e1) {
				e1.printStackTrace();
				throw new RemoteException(e1.getMessage(), e1);
			}
		}
		return errString;
	}
	
	/**
	 * Follows the same flow and output format as the eight-argument wfValData, except that
	 * objContext doubles as the focused row and GenVal is called with an extra true argument.
	 */
	@Override
	public String wfValData1(String xmlGridString, String formString,
			String detString, String objContext, String winName,
			String xtraParams, Connection conn, String action)
			throws RemoteException, ITMException {
		String finalStr = "";
		String errFldName = "";
		Document dom = null;
		String userId = "";
		String errCode = "";
		String resultString = "";
		String errString = "";
		String errorType = "";
		ArrayList<HashMap<String, String>> errList = new ArrayList<HashMap<String, String>>();
		StringBuffer errStringXml = new StringBuffer(
				"<?xml version = \"1.0\"?> \r\n <Root> <Errors>");
		boolean isLocalConn = false;
		HashMap<String, String> xtraparamsValMap = new HashMap<String, String>();
		String loginEmpCode = "";
		String loginSiteCode = "";
		String profileId = "";
		try {
			if (conn == null) {
				System.out.println(" create isLocalConn for wfValData1 ");
				conn = getConnection();
				isLocalConn = true;
			}

			System.out
					.println("Calling wfValData**********************************");
			dom = parseString(detString);
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			String focusedRow = null;
			focusedRow = objContext;
			System.out.println("winName 1:: " + winName);
			System.out.println("objContext :: " + objContext);
			System.out.println("focusedRow :: " + focusedRow);

			loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			loginSiteCode = getValueFromXTRA_PARAMS(xtraParams,
					"loginSiteCode");
			profileId = getValueFromXTRA_PARAMS(xtraParams, "profileId");
			xtraparamsValMap.put("loginCode", userId);
			xtraparamsValMap.put("loginEmpCode", loginEmpCode);
			xtraparamsValMap.put("loginSiteCode", loginSiteCode);
			xtraparamsValMap.put("profileId", profileId);
			System.out.println("xtraparamsVal1 123: [" + xtraparamsValMap + "]");
			GenVal genVal = new GenVal(xtraparamsValMap);
			errList = genVal.genVal(winName, objContext,dom, focusedRow,true,
					conn, action,getUserInfo());
			genVal = null;
			System.out.println(">>>>>>>>Return errList in GenValidate:" + errList);
			if (errList.size() > 0) {
				for (HashMap<String, String> eachErrorMap : errList) {
					String traceStr = "";
					HashMap<String, String> traceStrMap = new HashMap<String, String>();
					Iterator iterator = eachErrorMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry mapEntry = (Map.Entry) iterator.next();
						errCode = (String) mapEntry.getKey();
						errFldName = (String) mapEntry.getValue();
						System.out
								.println(">>>>>>>>errFldName:" + errFldName);
						System.out.println(">>>>>>>>errCode:" + errCode);

						// keys without a '.' are error codes, the others are trace details
						if (errCode.indexOf(".") == -1 && errCode != null
								&& errCode.trim().length() > 0) {
							errString = getErrorString(errFldName, errCode,
									userId);
						} else {
							traceStrMap.put(errCode, errFldName);
						}
					}
					traceStr = getTraceErrStr(traceStrMap);
					if (errString.length() > 0) {
						String bifurErrString = errString.substring(
								errString.indexOf("<Errors>") + 8,
								errString.indexOf("<trace>"));
						bifurErrString = bifurErrString + "<trace><![CDATA["
								+ traceStr + "]]></trace>";
						bifurErrString = bifurErrString
								+ errString.substring(
										errString.indexOf("</trace>") + 8,
										errString.indexOf("</Errors>"));
						errStringXml.append(bifurErrString);
						errString = "";
					}
				}
				errStringXml.append("</Errors> </Root> \r\n");
			} else {
				errStringXml = new StringBuffer("");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			throw new ITMException(e);
		} catch (ITMException e) {
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// isLocalConn is set only after getConnection returns, so conn is non-null whenever
			// close runs here.
			if (isLocalConn) {
				try {
					conn.close();
					conn = null;

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		errString = errStringXml.toString();
		return errString;
	}

	/**
	 * Wraps groupXml and the Detail sections of detailXml and headerXml in a DocumentRoot, group0
	 * and Header0 skeleton. From each of the two inputs it takes the slice from the first <Detail
	 * up to </Header0>, so both inputs must contain those markers. Otherwise substring throws, the
	 * exception is printed, and the partly built text is returned.
	 */
	private String mergeXml(String groupXml, String detailXml, String headerXml) {
		StringBuffer data = new StringBuffer();
		StringBuffer compData = new StringBuffer();
		String temp = "";
		try {
			compData
					.append("<DocumentRoot><description>Datawindow Root</description>");
			compData.append("<group0><description>Group0 description</description>");
			compData.append("<Header0><description>Header0 members</description>");
			compData.append(groupXml);
			data.append(detailXml);
			temp = data.substring(data.indexOf("<Detail"), data
					.indexOf("</Header0>"));
			compData.append(temp);
			// The buffer is reused: its contents are swapped for headerXml before the second slice
			// is taken.
			data.replace(0, data.length(), headerXml);
			temp = data.substring(data.indexOf("<Detail"), data
					.indexOf("</Header0>"));
			compData.append(temp);
			compData.append("</Header0></group0></DocumentRoot>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compData.toString();
	}

	/**
	 * Formats up to four numbered trace fields in slot order. A key's label is the text after its
	 * first '.', with underscores turned to spaces and the first letter capitalised, so the key
	 * 1.tran_id with value T01 fills slot 0 with "Tran id : T01".
	 */
	private String getTraceErrStr(HashMap<String, String> traceDataMap)
			throws Exception {
		String retStr = "";
		String traceLbl = "";
		String[] traceDataArry = new String[4];
		try {
			Set<String> traceKeys = traceDataMap.keySet();
			for (String eachKey : traceKeys) {
				traceLbl = eachKey.substring(eachKey.indexOf(".") + 1);
				traceLbl = traceLbl.replaceAll("_", " ");
				// A key ending in '.' leaves an empty label, so substring(0, 1) throws; the catch
				// then rethrows a plain Exception with no message or cause.
				traceLbl = traceLbl.substring(0, 1).toUpperCase()
						+ traceLbl.substring(1);
				// The markers are tested from 1. to 4., so a key goes to the first slot whose
				// marker it contains, and a later key for the same slot replaces an earlier one.
				if (eachKey.indexOf("1.") != -1) {
					traceDataArry[0] = traceLbl + " : "
							+ traceDataMap.get(eachKey);
				} else if (eachKey.indexOf("2.") != -1) {
					traceDataArry[1] = traceLbl + " : "
							+ traceDataMap.get(eachKey);
				} else if (eachKey.indexOf("3.") != -1) {
					traceDataArry[2] = traceLbl + " : "
							+ traceDataMap.get(eachKey);
				} else if (eachKey.indexOf("4.") != -1) {
					traceDataArry[3] = traceLbl + " : "
							+ traceDataMap.get(eachKey);
				}
			}
			// Slots are joined with a comma and a space in fixed order 1 to 4, whatever order the
			// map iterated in.
			for (int i = 0; i < traceDataArry.length; i++) {
				retStr += traceDataArry[i];
				if (i < (traceDataArry.length - 1)) {
					retStr += ", ";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
		return retStr;
	}
}
