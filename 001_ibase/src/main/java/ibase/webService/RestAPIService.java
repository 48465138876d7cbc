/*
 * Gatekeeping helpers for REST endpoints called by external applications. The client IP is
 * resolved from the connection or from forwarding headers and matched against the whitelist stored
 * for the calling app id. If that passes, the endpoint is checked as allowed for that app.
 * validateAppId chains these checks and reports "valid" or a reason as a string, while validateJWT
 * maps the token parser's verdict to similar messages. The other methods read the raw request
 * body, pull string fields from JSON, and turn decoded token claims into a UserInfoBean, with each
 * database check building its own CommonDBAccessEJB.
 */
package ibase.webService;

import ibase.bean.ExtAuthApplicationBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CryptographyUtil;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAPIService
{
	/**
	 * Returns true when any comma-separated address from getRequestedIP matches any whitelist
	 * entry of the app. An unknown app, an empty address or whitelist, or any exception all end in
	 * false.
	 */
	public boolean isWhiteListIP(HttpServletRequest request, String appId)
	{
		try
		{			
			String ipAddressRecvd = getRequestedIP(request);
			BaseLogger.log("3", null, null, "isWhiteListIP :: ipAddressRecvd : ["+ipAddressRecvd+"]");
			
			appId = E12GenericUtility.checkNull(appId);
			BaseLogger.log("3", null, null, "isWhiteListIP :: appId : ["+appId+"]");
			
			ExtAuthApplicationBean applicationBean = getCommonDBAccess().getExtAuthApplicationInfo(appId);
						
			if(applicationBean != null)
			{				
                final String whiteListIP = E12GenericUtility.checkNull(applicationBean.getWhiteListIP());
                
                // The marker value turns off the IP check for this app entirely, even when no
                // address could be resolved.
                if ("NO_IP_CONF_REQUIRED".equalsIgnoreCase(whiteListIP))
                {
                    BaseLogger.log("3", null, null, "Not validating ip address!");
                    return true;
                }

				if (ipAddressRecvd.length() > 0)
				{
					String[] ipAddressArr = ipAddressRecvd.split(",");
					
					for (int outer = 0; outer < ipAddressArr.length; outer++)
					{
						String ipAddress = ipAddressArr[outer];
						BaseLogger.log("3", null, null, "isWhiteListIP :: ipAddress : before : ["+ipAddress+"]");
						
						if (ipAddress != null)
						{                        
	                        ipAddress = ipAddress.trim();
	                        BaseLogger.log("3", null, null, "isWhiteListIP :: ipAddress : after trim : ["+ipAddress+"]");						
						}
						BaseLogger.log("3", null, null, "isWhiteListIP :: ipAddress : ["+ipAddress+"]");
												
						if(whiteListIP.length() > 0)
						{
							String[] whiteListIPArr = whiteListIP.split(",");
							
							// Entries are tried in order in three forms: an exact address, a
							// prefix ending in "*", or a last-octet range written as
							// a.b.c.start/end. The first match wins.
							for (int i = 0; i < whiteListIPArr.length; i++)
							{
								String IP = E12GenericUtility.checkNull(whiteListIPArr[i]);
								if(!"".equals(IP) && ipAddress.equals(IP))
								{
									return true;
								}							
								else if(!"".equals(IP) && IP.endsWith("*"))
								{
									IP = IP.substring(0,IP.length()-1);										
									if(ipAddress.startsWith(IP))	
									{
										return true;
									}								
								}
								else if(!"".equals(IP) && IP.contains("/"))
								{
									// The range form compares everything before the last dot
									// literally. An address without a dot makes substring throw,
									// which the outer catch turns into false.
									String ipAddressSubStr = ipAddress.substring(0, ipAddress.lastIndexOf("."));
							    	String ipSubStr = IP.substring(0, IP.lastIndexOf("."));
							    	BaseLogger.log("3", null, null, "ipAddressSubStr : ["+ipAddressSubStr+"] ipSubStr : ["+ipSubStr+"]");
							    	if(ipAddressSubStr.equals(ipSubStr))
							    	{										    			
						    			String ipEnd = IP.substring(IP.lastIndexOf(".")+1);
						    			String ipAddressEnd = ipAddress.substring(ipAddress.lastIndexOf(".")+1);
						    			BaseLogger.log("3", null, null, "ipEnd : ["+ipEnd+"], ipAddressEnd : ["+ipAddressEnd+"]");
						    			
						    			String[] ipRange = ipEnd.split("/");
						    			int start = Integer.parseInt(ipRange[0]);
						    			int end = Integer.parseInt(ipRange[1]);
						    			int userIP = Integer.parseInt(ipAddressEnd);
						    			
						    			BaseLogger.log("3", null, null, "Start : ["+start+"], End : ["+end+"], userIP : ["+userIP+"]");
						    			
						    			if(userIP >= start && userIP <= end)
						    			{
						    				return true;
						    			}
						    		}
								}
							}							
						}							
					}					
				}				
				BaseLogger.log("3", null, null, "isWhiteListIP :: whiteListIp : ["+whiteListIP+"]");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :: isWhiteListIP : ["+e.getMessage()+"]");	
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Returns "valid" only when the IP passes the whitelist and the endpoint is enabled for the
	 * app; the endpoint lookup runs only after the IP check succeeds. Failures come back as
	 * messages, and an exception returns its formatted error text instead of throwing, so callers
	 * must compare the string.
	 */
	public String validateAppId(HttpServletRequest request, String appId, String endpoint)
	{
		String result = "valid";
		
		try
		{
			appId = checkNull(appId);
			
			boolean isWhiteListIP = isWhiteListIP(request, appId);
			
			if(!isWhiteListIP)
			{
				result = "Requested IP not registered for AppID ("+appId+")";
			}
			else
			{
				boolean isExtAppEndpointAllowed = getCommonDBAccess().isExtAppEndpointAllowed(endpoint, appId);
				
				if(!isExtAppEndpointAllowed)
				{
					result = "This service not available for the AppID ("+appId+")";
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : validateRequest : "+e.getMessage());
			result = getStackTrace(e);
		}
		
		return result;
	}
	
	/**
	 * Relies on the parser's return string: "expired" and "invalid", in any case, become messages,
	 * and any other result counts as "valid". A thrown exception is reported as an invalid token.
	 */
	public String validateJWT(String jwt, String appId, String secretKey)
	{
		String result = "valid";
		
		try
		{
			String jwtResult = CryptographyUtil.parseBase64EncodedJWT(jwt, secretKey);

			if("expired".equalsIgnoreCase(jwtResult))
			{
				result = "Token has been expired";
			}
			else if("invalid".equalsIgnoreCase(jwtResult))
			{
				result = "Invalid Token";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = "Invalid Token";
		}
		
		return result;
	}
	
	/**
	 * Builds a fresh EJB instance on each call rather than looking one up, and wraps any
	 * construction failure in BaseException so callers see one exception type.
	 */
	public CommonDBAccessEJB getCommonDBAccess() throws BaseException
	{
		CommonDBAccessEJB ejbObj = null;
		try
		{
			ejbObj = new CommonDBAccessEJB();
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :: VisionEDIService : getCommonDBAccess : ["+ e.getMessage() +"]");
			throw new BaseException(e);
		}
		return ejbObj;
	}
	
	public String getStackTrace(Exception e)
	{
		return new E12GenericUtility().createErrorString(e);
	}
	
	public String getStackTrace(Exception e, String dataFormat)
	{
		return new E12GenericUtility().createErrorString(e, dataFormat);
	}
	
	public String checkNull(String input)
	{
		return E12GenericUtility.checkNull(input);
	}
	
	/**
	 * The connection's remote address wins, and the forwarding headers are read, in this order,
	 * only when it is empty, so behind a proxy the proxy's own address is returned. Failures are
	 * logged, and whatever was resolved so far, initially "", is returned.
	 */
	public String getRequestedIP(HttpServletRequest request)
	{
		String ipAddress ="";
		try
		{
			ipAddress = E12GenericUtility.checkNull(request.getRemoteAddr());
		
			if (ipAddress == null || ipAddress.equalsIgnoreCase("") || ipAddress.length() == 0) 
			{
				ipAddress = request.getHeader("X-FORWARDED-FOR");
			}
		
			if (ipAddress == null || ipAddress.equalsIgnoreCase("") || ipAddress.length() == 0)
			{
				ipAddress = request.getHeader("HTTP_X_FORWARDED_FOR");
			}	
			
			if (ipAddress == null || ipAddress.equalsIgnoreCase("") || ipAddress.length() == 0) {
	            ipAddress = request.getHeader("Remote_Addr");
	        }  
			
			// fall back to the mixed-case header, then to the connection's remote address
			if (ipAddress == null || ipAddress.equalsIgnoreCase("") || ipAddress.length() == 0) {
				ipAddress = request.getHeader("X-Forwarded-For");
				if(ipAddress == null)
				{
					ipAddress = request.getRemoteAddr();
				}
	        }
			
			ipAddress = E12GenericUtility.checkNull(ipAddress);
			
			BaseLogger.log("0", null, null, "getRequestedIP :: ipAddress : ["+ipAddress+"]");
			
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :: getRequestedIP : ["+e.getMessage()+"]");
			e.printStackTrace();
		}		
		
		
		return ipAddress;
	}
	
	/**
	 * Copies the claims entityType, entityCode, enterprise, transDB, loginSite, userId and
	 * profileId into the matching bean fields through checkNull. A null map yields null rather
	 * than an empty bean.
	 */
	public UserInfoBean createUserInfo(HashMap<String, String> jwtData)
	{
		UserInfoBean basicInfo = null;
		
		if(jwtData != null)
		{
			basicInfo = new UserInfoBean();
			
			basicInfo.setUserType(checkNull(jwtData.get("entityType")));
			basicInfo.setEntityCode(checkNull(jwtData.get("entityCode")));
			basicInfo.setEnterprise(checkNull(jwtData.get("enterprise")));
			basicInfo.setTransDB(checkNull(jwtData.get("transDB")));
			basicInfo.setSiteCode(checkNull(jwtData.get("loginSite")));
			basicInfo.setLoginCode(checkNull(jwtData.get("userId")));
			basicInfo.setProfileId(checkNull(jwtData.get("profileId")));			
		}
		
		return basicInfo;
	}
	
	/**
	 * Reads the whole body into a string in 128-character chunks, decoding with the platform
	 * default charset because none is given. Closing the reader also closes the request stream, so
	 * the body cannot be read again afterwards, and IO failures are rethrown to the caller.
	 */
	public String getPayloadRequestData(HttpServletRequest request) throws IOException
	{
		String bodyData = null;
		
		StringBuilder stringBuilder = new StringBuilder();
	    BufferedReader bufferedReader = null;

	    try {
	            InputStream inputStream = request.getInputStream();

	            if (inputStream != null) {
	                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	                char[] charBuffer = new char[128];
	                int bytesRead = -1;

	                while ((bytesRead = bufferedReader.read(charBuffer)) > 0) 
	                {
	                    stringBuilder.append(charBuffer, 0, bytesRead);
	                }
	            } 
	            else 
	            {
	                stringBuilder.append("");
	            }
	        } 
	        catch (IOException ex) 
	        {
	            throw ex;
	        } 
	        finally 
	        {
	                if (bufferedReader != null) 
	                {
	                    try {
	                            bufferedReader.close();
	                        } 
	                    catch (IOException ex) 
	                        {
	                            throw ex;
	                        }
	                }
	        }

	        bodyData = stringBuilder.toString();
	        
	        return bodyData;
	}
	 
	/**
	 * Returns "" when the object is null or lacks the key, so absent fields never come back as
	 * null; a present value goes through checkNull.
	 */
	public String getJsonStringValue(JSONObject inputArgJson, String key) throws JSONException
	{
		if(inputArgJson != null && inputArgJson.has(key))
		{
			return checkNull(inputArgJson.getString(key));
		}
		
		return "";
	}
	 
}
