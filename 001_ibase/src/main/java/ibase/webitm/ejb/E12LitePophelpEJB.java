/*
 * Builds lookup lists as XML for selection controls. Each public method opens a connection for the
 * given transDB and runs one query against a code table. It writes one Detail1 element per row
 * inside a Root element, with the code and description in CDATA sections. A row gets selected='Y'
 * when its trimmed code equals the caller's trimmed selection ignoring case, and 'N' otherwise.
 * The state and city lists are filtered by a bound parent code, so a caller passes a country code
 * to get states and a state code to get cities. Exceptions from the query are caught, logged and
 * turned into an error fragment inside Root, so callers receive a string instead of an exception.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

@Stateless
public class E12LitePophelpEJB extends ValidatorEJB implements E12LitePophelpLocal,E12LitePophelpRemote {

	/**
	 * Shared by all methods only to turn a caught exception into an error fragment appended to the
	 * XML; it holds no per-call data.
	 */
	private E12GenericUtility genericUtility = new E12GenericUtility();

		/**
		 * Lists GENCODES entries for field LINE_OF_BUSINESS in module W_REGISTRATION and flags the
		 * ones whose code matches selectedBusiness. The domID attribute written on each row is the
		 * row counter lineCount.
		 */
		public String getListOfBusienss(String selectedBusiness,String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			// The buffer starts with the opening Root tag so that rows and any error fragment land
			// inside it; the closing tag is appended after the finally block on both paths.
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			// Row counter written as the domID attribute: the first row gets 1, the second 2, and
			// so on, rising only when a row is written.
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				// Each call opens its own connection for the named transDB and closes it in the
				// finally block, so no connection is kept between calls.
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				// The query takes no parameters, so the same rows come back whatever selection is
				// passed; the selection only decides the selected flag.
				sqlQuery="SELECT FLD_VALUE AS BUSINESS_CODE, DESCR AS LINE_OF_BUSINESS FROM GENCODES WHERE FLD_NAME='LINE_OF_BUSINESS' AND MOD_NAME ='W_REGISTRATION'";
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String businessCode = "";
				String businessDescr = "";
				System.out.println("selectedBusiness = "+selectedBusiness);
				
				while (rs.next()) {
					// checkNull maps a NULL column to "" and trims padding, so a padded value such
					// as "AB  " is written and compared as "AB".
					businessCode = checkNull(rs.getString("BUSINESS_CODE"));
					businessDescr = checkNull(rs.getString("LINE_OF_BUSINESS"));
					
			    // The selection is normalised the same way on each row, so the match is trimmed
			    // and case-insensitive. Example: selectedBusiness " ab" and row code "AB" give
			    // selected='Y'. Several rows get 'Y' if their codes match equally. A null
			    // selection becomes "" and matches only rows whose code is null or blank.
			    if (businessCode.equalsIgnoreCase(checkNull(selectedBusiness))){    	
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
			    }else{
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
			    }	
			    
			    // Values sit inside CDATA so characters such as & and < in codes or descriptions
			    // need no escaping; each child element ends with CRLF, while the Detail1 tags do
			    // not.
			    valueXmlString.append("<BUSINESS_CODE><![CDATA[").append(businessCode).append("]]></BUSINESS_CODE>\r\n");
				valueXmlString.append("<LINE_OF_BUSINESS><![CDATA[").append(businessDescr).append("]]></LINE_OF_BUSINESS>\r\n");
				valueXmlString.append("</Detail1>");
				lineCount++;
			   }
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   // The closes run in one try in the order connection, result set, statement; an
                   // exception at any step ends the sequence and is only printed, so the method
                   // still goes on to return its XML.
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfBusienss(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			// Appended after finally so that both the normal and the error path produce a closed
			// Root element.
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			// Returns the whole document as one string, the same text printed to stdout just
			// above.
			return valueXmlString.toString();
		}
		
		/**
		 * Lists every row of COUNTRY as COUNT_CODE and COUNT_DESCR and marks the rows whose code
		 * matches selectedCountry; the codes returned here are the values getListOfState filters
		 * on as selectedCountCode.
		 */
		public String getListOfCountry(String selectedCountry, String domID,
				String transDB) {
			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				// No WHERE and no ORDER BY, so all countries come back in whatever order the
				// database returns them.
				sqlQuery="SELECT COUNT_CODE, DESCR AS COUNT_DESCR  FROM COUNTRY";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String countryCode = "";
				String countryDescr = "";
				System.out.println("selectedCountry = "+selectedCountry);
				while (rs.next()) {
					countryCode = checkNull(rs.getString("COUNT_CODE"));
					countryDescr = checkNull(rs.getString("COUNT_DESCR"));

				     // Same trimmed, case-insensitive match as the business list; an empty or null
				     // selectedCountry leaves every row at 'N' unless a row's code is itself
				     // blank.
				     if (countryCode.equalsIgnoreCase(checkNull(selectedCountry))){    	
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
				    }else{
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
				    }		
				    
				    valueXmlString.append("<COUNT_CODE><![CDATA[").append(countryCode).append("]]></COUNT_CODE>\r\n");
					valueXmlString.append("<COUNT_DESCR><![CDATA[").append(countryDescr).append("]]></COUNT_DESCR>\r\n");
				    valueXmlString.append("</Detail1>");
					lineCount++;
				  }				
				
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   // A caller can therefore receive some country rows followed by the error
                   // fragment when reading fails part-way through the result set.
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfBusienss(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();

		}

		
		/**
		 * Lists the states of one country: selectedCountCode filters the query, while
		 * selectedState only decides which rows are flagged 'Y'.
		 */
		@Override
		public String getListOfState(String selectedState, String selectedCountCode, String domID,
				String transDB) {
			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				sqlQuery="SELECT STATE_CODE, DESCR AS STATE_DESCR  FROM STATE  WHERE COUNT_CODE=?";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				// The country code is bound as given, without checkNull; a null binds SQL NULL,
				// which COUNT_CODE=? never matches, so Root comes back with no Detail1 rows.
				pstmt.setString(1, selectedCountCode);
				rs = pstmt.executeQuery();

				String stateCode = "";
				String stateDescr = "";
				System.out.println("selectedCountry = "+selectedState);
				while (rs.next()) {
					stateCode = checkNull(rs.getString("STATE_CODE"));
					stateDescr = checkNull(rs.getString("STATE_DESCR"));

				     // Only the selection is trimmed here; the filter value bound above is not, so
				     // surrounding spaces in selectedCountCode reach the database unchanged.
				     if (stateCode.equalsIgnoreCase(checkNull(selectedState))){    	
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
				    }else{
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
				    }				
				    valueXmlString.append("<STATE_CODE><![CDATA[").append(stateCode).append("]]></STATE_CODE>\r\n");
					valueXmlString.append("<STATE_DESCR><![CDATA[").append(stateDescr).append("]]></STATE_DESCR>\r\n");
				    valueXmlString.append("</Detail1>");
					lineCount++;
				  }				
				
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfState(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		/**
		 * Lists GENCODES entries for field TIME_ZONE; unlike the business and organisation type
		 * lists, it has no MOD_NAME condition.
		 */
		public String getListTimeZone(String selectedTimezone,String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				// Without a MOD_NAME filter, TIME_ZONE rows from every module are returned, so the
				// same code can appear more than once and each copy is matched against the
				// selection separately.
				sqlQuery="SELECT FLD_VALUE AS TIME_ZONE, DESCR AS TIME_ZONE_DESCR FROM GENCODES WHERE FLD_NAME='TIME_ZONE'";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String timeZone = "";
				String timeZoneDescr = "";
				System.out.println("selectedTimezone = "+selectedTimezone);
				
				while (rs.next()) {
					timeZone = checkNull(rs.getString("TIME_ZONE"));
					timeZoneDescr = checkNull(rs.getString("TIME_ZONE_DESCR"));
					
			    // Example: selectedTimezone null and row value "X" give checkNull("") versus "X",
			    // so the row is written with selected='N'.
			    if (timeZone.equalsIgnoreCase(checkNull(selectedTimezone))){    	
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
			    }else{
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
			    }
				
			    valueXmlString.append("<TIME_ZONE><![CDATA[").append(timeZone).append("]]></TIME_ZONE>\r\n");
				valueXmlString.append("<TIME_ZONE_DESCR><![CDATA[").append(timeZoneDescr).append("]]></TIME_ZONE_DESCR>\r\n");
				valueXmlString.append("</Detail1>");
				lineCount++;
			   }

			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListTimeZone(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		
		/**
		 * Lists organisation types from GENCODES for module W_REGISTRATION, using the same row
		 * layout and selection rule as the business list, with ORG_TYPE and ORG_TYPE_DESCR
		 * children.
		 */
		public String getOrgTypeZone(String selectedOrgType,String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				sqlQuery="SELECT FLD_VALUE AS ORG_TYPE, DESCR AS ORG_TYPE_DESCR FROM GENCODES WHERE FLD_NAME='ORG_TYPE' AND MOD_NAME ='W_REGISTRATION'";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String orgType = "";
				String orgTypeDescr = "";
				System.out.println("selectedOrgType = "+selectedOrgType);
				
				while (rs.next()) {
					orgType = checkNull(rs.getString("ORG_TYPE"));
					orgTypeDescr = checkNull(rs.getString("ORG_TYPE_DESCR"));
					
			    // Each row's flag depends only on its own code, so the list can contain zero, one
			    // or several 'Y' rows.
			    if (orgType.equalsIgnoreCase(checkNull(selectedOrgType))){    	
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
			    }else{
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
			    }
				    
			    valueXmlString.append("<ORG_TYPE><![CDATA[").append(orgType).append("]]></ORG_TYPE>\r\n");
				valueXmlString.append("<ORG_TYPE_DESCR><![CDATA[").append(orgTypeDescr).append("]]></ORG_TYPE_DESCR>\r\n");
				valueXmlString.append("</Detail1>");
				lineCount++;
			   }
			  
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getOrgTypeZone(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		/**
		 * Lists STATION rows for one state, exposing STAN_CODE as CITY_CODE; selectedStateCode
		 * filters the query and selectedCity sets the flags.
		 */
		public String getListOfCity(String selectedCity, String selectedStateCode, String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				// STATE_CODE is bound from selectedStateCode, so a state code taken from
				// getListOfState output narrows the cities, in the same way that a country code
				// narrows the states.
				sqlQuery="SELECT  STAN_CODE AS CITY_CODE, DESCR AS CITY_DESCR  FROM STATION WHERE STATE_CODE=?";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				pstmt.setString(1, selectedStateCode);
				rs = pstmt.executeQuery();

				String cityCode = "";
				String cityDescr = "";
				System.out.println("selectedStateCode = "+selectedStateCode);
				while (rs.next()) {
					cityCode = checkNull(rs.getString("CITY_CODE"));
					cityDescr = checkNull(rs.getString("CITY_DESCR"));

				     // The match is against the trimmed STAN_CODE, so selectedCity has to carry
				     // the station code, not its description.
				     if (cityCode.equalsIgnoreCase(checkNull(selectedCity))){    	
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
				    }else{
				    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
				    }				
				    valueXmlString.append("<CITY_CODE><![CDATA[").append(cityCode).append("]]></CITY_CODE>\r\n");
					valueXmlString.append("<CITY_DESCR><![CDATA[").append(cityDescr).append("]]></CITY_DESCR>\r\n");
				    valueXmlString.append("</Detail1>");
					lineCount++;
				  }				
				
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfCity(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		
		
		/**
		 * Lists bank names from GENCODES field BANK_NAME; only DESCR is read, under the alias
		 * BANK_CODE, so the description itself serves as the code.
		 */
		public String getListOfBankName(String selectedBank,String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				sqlQuery="SELECT DESCR AS BANK_CODE FROM GENCODES WHERE FLD_NAME='BANK_NAME'";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String bankCode = "";
				System.out.println("selectedBank = "+selectedBank);
				
				while (rs.next()) {
					bankCode = checkNull(rs.getString("BANK_CODE"));
					
			    // Because the description is the code, selectedBank must hold the bank's
			    // description text, compared trimmed and ignoring case, for a row to be flagged
			    // 'Y'.
			    if (bankCode.equalsIgnoreCase(checkNull(selectedBank))){   	
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
			    }else{
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
			    }
				    
			    // Each Detail1 here carries a single child, not the code and description pair
			    // written by the other lists.
			    valueXmlString.append("<BANK_CODE><![CDATA[").append(bankCode).append("]]></BANK_CODE>\r\n");
				valueXmlString.append("</Detail1>");
				lineCount++;
			   }
				
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :getListOfBankName"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfBankName(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		/**
		 * Lists every row of PROFILE as PROFILE_ID and PROFILE_DESCR and marks the rows whose ID
		 * matches selectedProfileId.
		 */
		public String getListOfProfileId(String selectedProfileId,String domID,String transDB) {

			String sqlQuery = "";
			Connection connectionObject = null;
			StringBuffer valueXmlString =new StringBuffer("<Root>\r\n");
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int lineCount = 1;

			try {
				ConnDriver connDriver = new ConnDriver();								
				connectionObject = connDriver.getConnectDB(transDB);
				connDriver = null;
				// Unfiltered, like the country list, so the whole table is returned on every call.
				sqlQuery="SELECT PROFILE_ID AS PROFILE_ID,DESCR AS PROFILE_DESCR FROM PROFILE";
				System.out.println( " selectteam sql [" + sqlQuery +"]");
				pstmt = connectionObject.prepareStatement(sqlQuery);
				rs = pstmt.executeQuery();

				String profileId = "";
				String profileDescr = "";
				System.out.println("selectedProfileId = "+selectedProfileId);
				
				while (rs.next()) {
					profileId = checkNull(rs.getString("PROFILE_ID"));
					profileDescr = checkNull(rs.getString("PROFILE_DESCR"));
					
			    // Same rule as the other lists: " p1" and "P1" match and give selected='Y'.
			    if (profileId.equalsIgnoreCase(checkNull(selectedProfileId))){    	
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='Y'>");
			    }else{
			    	valueXmlString.append("<Detail1 domID='").append(lineCount).append("' selected='N'>");
			    }				    
			    valueXmlString.append("<PROFILE_ID><![CDATA[").append(profileId).append("]]></PROFILE_ID>\r\n");
				valueXmlString.append("<PROFILE_DESCR><![CDATA[").append(profileDescr).append("]]></PROFILE_DESCR>\r\n");
				valueXmlString.append("</Detail1>");
				lineCount++;
			   }
				
			} catch (Exception e) {
                   e.printStackTrace();
                   System.out.println("Exception :E12LitePophelpEJB :getListOfProfileId"+ "(String):" + e.getMessage() + ":");
                   valueXmlString.append(genericUtility.createErrorString(e));
			} finally {
                   try {
                         connectionObject.close();
                         connectionObject = null;
                         rs.close();
                         rs = null;
                         pstmt.close();
                         pstmt = null;
                   } catch (Exception e) {
                         System.out.println("Exception :E12LitePophelpEJB :getListOfProfileId(String) :==>\n"+ e.getMessage());
                   }
			}//Finally
			valueXmlString.append("</Root>\r\n");
			System.out.println("\n****ValueXmlString :"+valueXmlString.toString()+":********");
			return valueXmlString.toString();
		}
		
		/**
		 * Normalises a nullable string: null gives "", anything else is trimmed, so "  X " becomes
		 * "X". Every method applies it to both the column values and the caller's selection, so
		 * both sides of the comparison follow the same rules.
		 */
		private String checkNull(String input) {
			if (input == null) 
				input = "";
			return input.trim();
		}
}
