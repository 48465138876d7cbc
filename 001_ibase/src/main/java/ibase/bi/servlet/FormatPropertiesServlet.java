/*
 * Remote-scripting entry points that change how a report in the session looks, each finding its
 * QueryParamBuilder by a query count given in the input string. Failures set BIException's error
 * code to 0, print the trace and rethrow.
 */
package ibase.bi.servlet;

import ibase.bi.bean.QueryParamBuilder;
import ibase.bi.ejb.session.GenaralProp;
import ibase.bi.utility.BIException;
import ibase.webitm.servlet.RemoteScriptingServlet;

import java.util.StringTokenizer;

public class FormatPropertiesServlet extends RemoteScriptingServlet {

	public static String setProperties(String input) throws Exception {
		try {
			// Input is the formatting text followed by the marker "QCOUNT" and the count;
			// "x=1QCOUNT3" gives key "QPARAM3" and properties "x=1", the +6 skipping the
			// six-character marker.
			QueryParamBuilder qParam = (QueryParamBuilder) session.getAttribute("QPARAM"
					+ input.substring(input.indexOf("QCOUNT") + 6));
			qParam.updateFormattingProperties(input.substring(0, input.indexOf("QCOUNT")));
			return "ASDF";
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public static String getThemeGroup(String input) throws Exception {
		try {
			// A fresh builder is used only to list the available stylesheets, not the session's
			// report.
			QueryParamBuilder qParam = new QueryParamBuilder();
			String[] css = qParam.getCSSs();
			String[] cssList = new String[css == null ? 0 : css.length];
			if (css != null) {
				for (int i = 0; i < css.length; i++) {
					// Each name is cut before its first ".css", so "blue.css" and "red.css" become
					// "blue~red~" below, with a trailing separator; a null list gives "".
					cssList[i] = css[i].substring(0, css[i].indexOf(".css"));
				}
			}
			StringBuffer cssBuffer = new StringBuffer();
			for (int i = 0; i < cssList.length; i++) {
				cssBuffer.append(cssList[i] + "~");
			}
			return cssBuffer.toString();

		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public static String getThemeFromGroup(String input) throws Exception {
		try {
			String cssFileName = "";
			String qCount = "";
			// Input is "themeName#qCount"; with several pairs the last one wins, and an odd token
			// count makes nextToken throw, which is rethrown.
			StringTokenizer st = new StringTokenizer(input, "#");
			while (st.hasMoreTokens()) {
				cssFileName = st.nextToken();
				qCount = st.nextToken();
			}

			QueryParamBuilder qParam = getQueryParam(qCount);
			GenaralProp gProp = qParam.getBIProperties();
			gProp.setDisplayOpt(cssFileName + ".css");
			qParam.setBIProperties(gProp);
			return "";
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

}
