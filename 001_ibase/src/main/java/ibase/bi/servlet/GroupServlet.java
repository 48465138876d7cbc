/*
 * Remote-scripting calls for group filtering on a report in the session, finding its
 * QueryParamBuilder from a query count. filter parses "field#selectedItems#qCount" and answers
 * "NonInteractive" whenever the builder reports IsRemotePresent, "subGroup" for the
 * sub_Group_Field request, or the builder's filtered data otherwise. firstFilter returns the
 * builder's initial filter.
 */
package ibase.bi.servlet;

import ibase.bi.bean.QueryParamBuilder;
import ibase.bi.utility.BIException;
import ibase.webitm.servlet.RemoteScriptingServlet;
import ibase.utility.BaseLogger;

import java.rmi.NoSuchObjectException;
import java.util.StringTokenizer;

public class GroupServlet extends RemoteScriptingServlet {

	public static String filter(String input) throws Exception {
		try {

			String rtnString = "";
			BaseLogger.log("3", null, null, "filter called new changes " + input);

			StringTokenizer tok = new StringTokenizer(input, "#");
			input = tok.nextToken();
			String selectedItems = tok.nextToken();
			String qCount = tok.nextToken();

			QueryParamBuilder qParam = getQueryParam(qCount);
			boolean isremove = qParam.IsRemotePresent();

			if (input.equalsIgnoreCase("sub_Group_Field")) {
				if (isremove) {
					rtnString = "NonInteractive";
				} else {
					rtnString = "subGroup";
				}
			} else {
				if (isremove) {
					rtnString = "NonInteractive";
				} else {
					rtnString = qParam.getFilteredData(input, selectedItems);
				}
			}
			return rtnString;
		} catch (NoSuchObjectException nsoe) {
			BaseLogger.log("0", null, null,
					"GroupServlet:Filter Method :Handling NoSuchObjectException........ ");
			return "NonInteractive";
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public static String firstFilter(String qCount) throws Exception {
		try {
			BaseLogger.log("3", null, null, " in firstFilter: " + qCount);
			// The last character of the argument is dropped before lookup, so "12x" looks up count
			// "12"; an empty argument throws and is rethrown below.
			qCount = qCount.substring(0, qCount.length() - 1);
			QueryParamBuilder qParam = getQueryParam(qCount);
			BaseLogger.log("3", null, null, "34 on groupservlet");
			String rtnString = qParam.getFirstFilter();
			BaseLogger.log("3", null, null, "36 on groupservlet ");
			return rtnString;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

}
