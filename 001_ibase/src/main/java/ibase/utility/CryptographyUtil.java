/*
 * Issues and checks HS256-signed JWTs whose compact form is Base64-encoded once more before being
 * returned. createBase64EncodedJWT builds a token from an application bean and a user bean, and
 * reads the application's PERM_TOKEN flag from AUTH_APPS to choose its lifetime.
 * parseBase64EncodedJWTToken undoes the outer Base64, checks the signature and expiry, and
 * flattens the claims into a string map carrying a "status" entry. parseBase64EncodedJWT and
 * getShortLivedJWTToken both call that parser first, then either reduce the map to
 * "userId~sessionId" or re-sign the same claims with a ten-minute expiry. Every method catches its
 * own exceptions and reports failure through the return value instead of throwing.
 */
package ibase.utility;

import ibase.bean.ExtAuthApplicationBean;
import ibase.bean.ExtAuthRespBean;
import ibase.webitm.ejb.DBAccessEJB;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.Key;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class CryptographyUtil {
	/**
	 * Returns an empty string when both the application id and the shared key are blank, or when
	 * any step inside the try throws, so callers must treat "" as failure.
	 */
	public static String createBase64EncodedJWT(ExtAuthApplicationBean applicationBean, ExtAuthRespBean userBean, String sessionId) {
		String base64EncodedJWT = "";
		try {
			BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT");
			
			SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;	//We will sign our JWT with our ApiKey secret
			if ((E12GenericUtility.checkNull(applicationBean.getAppId()).length() > 0) || (E12GenericUtility.checkNull(applicationBean.getSharedKey()).length() > 0)) {
				
				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : Sign JWT with secret key");
				// The shared key is stored Base64-encoded; its decoded bytes are the HMAC secret,
				// and the same encoded form must be passed later as the parse key.
				byte[] apiKeySecretBytes = DatatypeConverter.parseBase64Binary(applicationBean.getSharedKey());
				Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : Creating JWT with secret key");
				
				// The JWT id carries the user id, and every user field goes through checkNull, so
				// absent values are written as claims too; the name claim joins first and last
				// name with a space.
				JwtBuilder builder = Jwts.builder().setId(userBean.getUserId()).signWith(signatureAlgorithm, signingKey)
						.claim("applicationId", E12GenericUtility.checkNull(applicationBean.getAppId()))
						.claim("region", E12GenericUtility.checkNull(userBean.getRegion()))
						.claim("designation", E12GenericUtility.checkNull(userBean.getDesignation()))
						.claim("reportToCode", E12GenericUtility.checkNull(userBean.getReportToCode()))
						.claim("name", E12GenericUtility.checkNull(userBean.getFirstName())+" "+E12GenericUtility.checkNull(userBean.getLastName()))
						.claim("division", E12GenericUtility.checkNull(userBean.getDivision()))
						.claim("email", E12GenericUtility.checkNull(userBean.getEmail()))
						.claim("hq", E12GenericUtility.checkNull(userBean.getHq()))
						.claim("entityType", E12GenericUtility.checkNull(userBean.getEntityType()))
						.claim("entityCode", E12GenericUtility.checkNull(userBean.getEntityCode()))
						.claim("enterprise", E12GenericUtility.checkNull(userBean.getEnterprise()))
						.claim("transDB", E12GenericUtility.checkNull(userBean.getTransDb()))
						.claim("loginSite", E12GenericUtility.checkNull(userBean.getLoginSite()))
						.claim("profileId", E12GenericUtility.checkNull(userBean.getProfileId()));
				// The sessionId claim is written only when a non-blank session id is given, so a
				// token may lack it.
				if(E12GenericUtility.checkNull(sessionId).length() > 0) {
					builder.claim("sessionId", sessionId);
				}
				String isPermToken=""; 	  
				
				// quotes are doubled so the application id cannot break out of the literal
				String appIdValue = applicationBean.getAppId() == null ? null : applicationBean.getAppId().replace("'", "''");
				DBAccessEJB dbAccess =new DBAccessEJB();			
				// If this lookup returns null, the equalsIgnoreCase call below throws inside the
				// try and the method returns "".
				isPermToken= dbAccess.getDBColumnValue("AUTH_APPS","PERM_TOKEN",
										"APP_ID  = "+ "'"+appIdValue+"'", "Driver");
				
				BaseLogger.log("3", null, null, "isPermToken :: createBase64EncodedJWT :"+isPermToken);
				
					
				
					// permanent tokens get a very long lifetime, others use the application's time to live
						long ttlMillis = 0;
						if(isPermToken.equalsIgnoreCase("Y"))
						{
							// 15,768,000,000,000 ms is 182,500 days, about 500 years.
							ttlMillis = 15768000000000L;
						}
						else
						{
							// The multiplier turns one TTL unit into ten days: a TTL of 1 gives 1
							// × 1000 × 86,400 × 10 = 864,000,000 ms.
							ttlMillis = applicationBean.getTtl() * 1000L * 24 * 60 * 60 * 10;
							BaseLogger.log("3", null, null, "applicationBean.getTtl():"+applicationBean.getTtl());
							BaseLogger.log("3", null, null, "ttlMillis:"+ttlMillis);
						}
					

					//if it has been specified, let's add the expiration
					if (ttlMillis >= 0) {
						long nowMillis = System.currentTimeMillis();
						long expMillis = nowMillis + ttlMillis;
						Date exp = new Date(expMillis);
						builder.setExpiration(exp);
						BaseLogger.log("3", null, null, "Token Expiry Date:" + exp);
					}
				
				
				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : Encode JWT with Base 64");
				
				// compact() already yields the dot-separated signed token, and this encodes its
				// text once more, so the parser must Base64-decode before verifying.
				base64EncodedJWT = DatatypeConverter.printBase64Binary(builder.compact().getBytes());
			} else {
				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : ApplicationID [ " + applicationBean.getAppId() + "]");
				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : Secret Key [ " + applicationBean.getSharedKey() + "]");
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in CryptographyUtil :: createBase64EncodedJWT: " + e.getMessage());
		}
		return base64EncodedJWT;
	}

	
	/**
	 * The parser always returns a map, so this gives either the failure status ("expired" or
	 * "invalid") or the user id and session id joined by "~"; a token without a sessionId claim
	 * yields for example "u1~null".
	 */
	public static String parseBase64EncodedJWT(String jwt, String key) {
		HashMap<String, String> jwtResult;
		String result = "";
		try {
			jwtResult = parseBase64EncodedJWTToken(jwt, key);
			BaseLogger.log("3", null, null, "jwtResult : ["+jwtResult+"]");
			if(jwtResult.containsKey("status") && !"success".equalsIgnoreCase(jwtResult.get("status"))){
				result = jwtResult.get("status");
			}else {
				String userId = jwtResult.get("id");
				String sessionId = jwtResult.get("sessionId");
				result = userId +"~"+ sessionId;
			}
		}catch (Exception e) {
			result = "invalid";
		}
		
		return result;
	}
	
	/**
	 * The returned map holds either the full claim set with status "success" or a single "status"
	 * entry.
	 */
	public static HashMap<String, String> parseBase64EncodedJWTToken(String jwt, String key) {
		HashMap<String, String> jwtResult = null;
		String status = "";
		try {
			BaseLogger.log("3", null, null, "jwt : ["+jwt+"]");
			if(E12GenericUtility.checkNull(jwt).length() <= 0 && E12GenericUtility.checkNull(key).length() <= 0) {
				status = "invalid";
			}
			// Removes the outer Base64 layer added at creation; the key is Base64-decoded the same
			// way, so it must be the encoded shared key.
			jwt = new String(DatatypeConverter.parseBase64Binary(jwt));
			//This line will throw an exception if it is not a signed JWS (as expected)
		    Claims claims = Jwts.parser()        
		       .setSigningKey(DatatypeConverter.parseBase64Binary(key))
		       .parseClaimsJws(jwt).getBody();
		    String userId = claims.getId();
		    String sessionId = (String) claims.get("sessionId");
		    BaseLogger.log("3", null, null, "sessionId : ["+sessionId+"]" + "userId : ["+userId+"]");
		    // Only when both the session id and the user id are blank is the token refused; if one
		    // is present, the map is built and the missing one is stored as null.
		    if(E12GenericUtility.checkNull(sessionId).length() <= 0 && E12GenericUtility.checkNull(userId).length() <= 0) {
		    	status = "invalid";
		    }else {
		    	jwtResult = new HashMap<String, String>();
		    	jwtResult.put("id", userId);
		    	jwtResult.put("sessionId", sessionId);
		    	jwtResult.put("applicationId", (String) claims.get("applicationId"));
		    	jwtResult.put("region", (String) claims.get("region"));
		    	jwtResult.put("designation", (String) claims.get("designation"));
		    	jwtResult.put("reportToCode", (String) claims.get("reportToCode"));
		    	jwtResult.put("name", (String) claims.get("name"));
		    	jwtResult.put("division", (String) claims.get("division"));
		    	jwtResult.put("email", (String) claims.get("email"));
		    	jwtResult.put("hq", (String) claims.get("hq"));
		    	// The user id is stored under both "id" and "userId", and callers in this class
		    	// read "id".
		    	jwtResult.put("userId", userId);
		    	jwtResult.put("entityType", (String) claims.get("entityType"));
		    	jwtResult.put("entityCode", (String) claims.get("entityCode"));
		    	jwtResult.put("enterprise", (String) claims.get("enterprise"));
		    	jwtResult.put("transDB", (String) claims.get("transDB"));
		    	jwtResult.put("loginSite", (String) claims.get("loginSite"));
		    	jwtResult.put("profileId", (String) claims.get("profileId"));
		    	jwtResult.put("status", "success");
		    }
		    BaseLogger.log("3", null, null, "jwtResult : ["+jwtResult+"]");
		    
		} catch (ExpiredJwtException e) {
			e.printStackTrace();
			status = "expired";
		} catch (Exception e) {
			e.printStackTrace();
			status = "invalid";
		}
		status = E12GenericUtility.checkNull(status);
		// On success status is still empty, so the claims map is returned unchanged; a status is
		// wrapped in a new map only when no claims map exists.
		if(status.length() > 0 && jwtResult == null) {
			jwtResult = new HashMap<String, String>();
			jwtResult.put("status", status);
		}
		return jwtResult;
	}
	
	/**
	 * Returns a new Base64-wrapped token, or the parser's status string when the incoming token is
	 * expired or invalid.
	 */
	public static String getShortLivedJWTToken(String jwt, String key) {
		HashMap<String, String> jwtResult;
		String result = "";
		try {
			jwtResult = parseBase64EncodedJWTToken(jwt, key);
			if(jwtResult.containsKey("status") && !"success".equalsIgnoreCase(jwtResult.get("status"))){
				result = jwtResult.get("status");
			}else {
				SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;	//We will sign our JWT with our ApiKey secret
				// The new token is signed with the same key that verified the old one, so both
				// validate against one shared secret.
				byte[] apiKeySecretBytes = DatatypeConverter.parseBase64Binary(key);
				Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

				BaseLogger.log("3", null, null, "CryptographyUtil :: createBase64EncodedJWT : Creating JWT with secret key");
				
				JwtBuilder builder =  Jwts.builder().setId(jwtResult.get("id")).signWith(signatureAlgorithm, signingKey)
						.claim("applicationId", E12GenericUtility.checkNull(jwtResult.get("applicationId")))
						.claim("region", E12GenericUtility.checkNull(jwtResult.get("region")))
						.claim("designation", E12GenericUtility.checkNull(jwtResult.get("designation")))
						.claim("reportToCode", E12GenericUtility.checkNull(jwtResult.get("reportToCode")))
						.claim("name", E12GenericUtility.checkNull(jwtResult.get("name")))
						.claim("division", E12GenericUtility.checkNull(jwtResult.get("division")))
						.claim("email", E12GenericUtility.checkNull(jwtResult.get("email")))
						.claim("hq", E12GenericUtility.checkNull(jwtResult.get("hq")))
						.claim("sessionId", E12GenericUtility.checkNull(jwtResult.get("sessionId")))
						.claim("entityType", E12GenericUtility.checkNull(jwtResult.get("entityType")))
						.claim("entityCode", E12GenericUtility.checkNull(jwtResult.get("entityCode")))
						.claim("enterprise", E12GenericUtility.checkNull(jwtResult.get("enterprise")))
						.claim("transDB", E12GenericUtility.checkNull(jwtResult.get("transDB")))
						.claim("loginSite", E12GenericUtility.checkNull(jwtResult.get("loginSite")))
						.claim("profileId", E12GenericUtility.checkNull(jwtResult.get("profileId")));
				// short-lived token: ten minutes
				long ttlMillis = 10 * 60 * 1000;
				//if it has been specified, let's add the expiration
				if (ttlMillis >= 0) {
					long nowMillis = System.currentTimeMillis();
					long expMillis = nowMillis + ttlMillis;
					Date exp = new Date(expMillis);
					builder.setExpiration(exp);
				}
				
				BaseLogger.log("3", null, null, "CryptographyUtil :: getShortLivedJWTToken : Encode JWT with Base 64");
				
				result = DatatypeConverter.printBase64Binary(builder.compact().getBytes());
			}
			
		} catch (ExpiredJwtException e) {
			e.printStackTrace();
			result = "expired";
		} catch (Exception e) {
			e.printStackTrace();
			result = "invalid";
		}
		return result;
	}
	
}
