/*
 * Builds an XSL string for an object and context, choosing a generator from
 * CommonConstants.XSL_VERSION. With "2", DW2XSLGenerator is used; with any other value, I18NLabel
 * first loads locale labels and then renders the XSL with a parameter map from getObjParamMap. The
 * three buildXSLString overloads differ only in what that I18NLabel path passes to
 * setLocaleLabels. getObjParamMap reads object details through DBAccessEJB and uses getTokenList
 * to test whether the context appears in the comma-separated TAX_FORMS. Failures reach callers as
 * ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DW2XSLGenerator;
import ibase.webitm.utility.I18NLabel;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class XSLBuilderEJB implements XSLBuilderRemote, XSLBuilderLocal{

	@Resource
    private SessionContext cSessionContext;

	public XSLBuilderEJB() {}

    public void ejbCreate(){}

	public void ejbRemove(){}

	public void ejbActivate(){}

	public void ejbPassivate(){}

	/**
	 * This overload passes the caller's propEditorInfoMap to setLocaleLabels unchanged.
	 */
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws RemoteException, ITMException {
		BaseLogger.log("2",userInfo,null,"Building XSL Str......");
		String xslString = null;
		try{
			BaseLogger.log("3",userInfo,null,"CommonConstants.XSL_VERSION ["+CommonConstants.XSL_VERSION+"]");
			// Because the literal's equals is called, a null XSL_VERSION falls through to the
			// I18NLabel branch.
			if("2".equals(CommonConstants.XSL_VERSION)){
				
				// On this path user_lang, user_country, appCtxPath and the map are not consulted.
				DW2XSLGenerator xslGen = new DW2XSLGenerator(oName, oContext, pContext, editFlag, userInfo);
				xslString = xslGen.generateXSLString(userInfo);
				
			}else{
			
			I18NLabel localizer = new I18NLabel();
			localizer.setLocaleLabels(oName, oContext, user_lang, user_country, pContext, editFlag, propEditorInfoMap, userInfo);
			BaseLogger.log("3",userInfo,null,"APPLICATION_CONTEXT :"+appCtxPath+"]");
			// getObjParamMap runs a database lookup on every call in this branch.
			xslString = localizer.getXSL(editFlag, appCtxPath, getObjParamMap(oName, oContext,userInfo), userInfo);
			}
			StringBuffer xslStrinBuff = new StringBuffer(xslString);
			xslString = xslStrinBuff.toString();
		}catch(ITMException itme){
			BaseLogger.log("0",userInfo,null,"ITMException: XSLBuilderEJB: buildXSLString:==>"+itme); 
			throw itme;
		}catch(Exception e){
			BaseLogger.log("0",userInfo,null,"Exception: XSLBuilderEJB: buildXSLString:==>"+e);
			e.printStackTrace();
			throw new ITMException(e);
		}

		// The string is non-null here: a null result makes new StringBuffer throw
		// NullPointerException above, and that exception is rethrown as ITMException.
		BaseLogger.log("2",userInfo,null,"Returning XSL String Length :["+xslString.length()+"]bytes");
		return xslString;
	}
	
	
	/**
	 * Splits the string on a single-character delimiter, or collects the bracketed
	 * tokens when the delimiter is "[]", "{}" or "()".
	 * */
   private ArrayList getTokenList(String tokenString,String delimiter) throws Exception {     
       BaseLogger.log("2",null,null,"[XSLBuilderEJB]Getting arraylist from the string :"+tokenString+": delimiter :"+delimiter+":");
       ArrayList returnList = null;            
       // Null or empty input returns null rather than an empty list, and getObjParamMap checks for
       // that.
       if (tokenString == null || tokenString.length() <= 0 || tokenString == "") {                 
           return returnList;         
       }
       else {            
           returnList = new ArrayList();            
           int lastIndex = 0;            
           
           // For example, "A,B,,C" split on "," yields "A", "B", "" and "C", and the last piece is
           // always added, so "A," yields "A" and "".
           if( delimiter.length() == 1 ) {    
               while (tokenString.indexOf(delimiter) != -1) {
                   lastIndex=tokenString.indexOf(delimiter);
                   returnList.add(tokenString.substring(0,lastIndex));
                   tokenString=tokenString.substring(lastIndex+1,tokenString.length());
               }        
               returnList.add(tokenString.substring(0,tokenString.length()));   
               return returnList;        
           }
           else if( delimiter.length() == 2 ) {    
               // Each token must start with the opener at position 0, because the text kept is
               // from index 1 up to the first closer. For example, "[a][b]" with "[]" yields "a"
               // and then "b".
               if( delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()") ) {
                   while (tokenString.indexOf(delimiter.substring(0,1)) != -1) {
                       lastIndex=tokenString.indexOf(delimiter.substring(1));
                       returnList.add(tokenString.substring(1,lastIndex));
                       tokenString=tokenString.substring(lastIndex+1,tokenString.length());
                   }        
                   return returnList;   
               }
           }
           else {
               // A delimiter of zero characters or more than two gives an empty list.
               return returnList;             
           }    
       }    
       
       // This is reached by a two-character delimiter other than the three bracket pairs, which
       // also gives an empty list.
       return returnList; 
   }


    /**
     * In the I18NLabel branch, this overload gives setLocaleLabels the user's transaction database
     * instead of a property map.
     */
    public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, UserInfoBean userInfo) throws RemoteException, ITMException {
        BaseLogger.log("2",userInfo,null,"Building XSL Str2......");
   		String xslString = null;
   		try{
   			BaseLogger.log("3",userInfo,null,"CommonConstants.XSL_VERSION ["+CommonConstants.XSL_VERSION+"]");
   			if("2".equals(CommonConstants.XSL_VERSION)){
   				
   				DW2XSLGenerator xslGen = new DW2XSLGenerator(oName, oContext, pContext, editFlag, userInfo);
   				xslString = xslGen.generateXSLString(userInfo);
   				
   			}else{
   			
   			I18NLabel localizer = new I18NLabel();
   			localizer.setLocaleLabels(oName, oContext, user_lang, user_country, pContext, editFlag, userInfo.getTransDB());
   			BaseLogger.log("3",userInfo,null,"APPLICATION_CONTEXT :"+appCtxPath+"]");
   			xslString = localizer.getXSL(editFlag, appCtxPath, getObjParamMap(oName, oContext, userInfo), userInfo);
   			}
   			StringBuffer xslStrinBuff = new StringBuffer(xslString);
   			xslString = xslStrinBuff.toString();
   		}catch(ITMException itme){
   			BaseLogger.log("0",userInfo,null,"ITMException: XSLBuilderEJB: buildXSLString:==>"+itme); 
   			throw itme;
   		}catch(Exception e){
            BaseLogger.log("0",userInfo,null,"Exception: XSLBuilderEJB: buildXSLString:==>"+e);
   			e.printStackTrace();
   			throw new ITMException(e);
   		}

   		BaseLogger.log("2",userInfo,null,"Returning XSL String Length :["+xslString.length()+"]bytes");
   		return xslString;
   	}
	
	/**
	 * profileIdRes may carry an editor after a "~~SEP~~" separator, and the two are split apart
	 * before the property map is built.
	 */
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, String profileIdRes, UserInfoBean userInfo) throws RemoteException, ITMException {
        BaseLogger.log("2",userInfo,null,"Building XSL Str4......");
           String xslString = null;
           try{
               BaseLogger.log("3",userInfo,null,"CommonConstants.XSL_VERSION ["+CommonConstants.XSL_VERSION+"]");
               if("2".equals(CommonConstants.XSL_VERSION)){
                   
                   DW2XSLGenerator xslGen = new DW2XSLGenerator(oName, oContext, pContext, editFlag, userInfo);
                   xslString = xslGen.generateXSLString(userInfo);
                   
               }else{
               
               I18NLabel localizer = new I18NLabel();
               String editor = "";
               profileIdRes = E12GenericUtility.checkNull(profileIdRes);
               if(profileIdRes.length() > 0) {
                   // For example, "P01~~SEP~~ED1" gives profile "P01" and editor "ED1", and any
                   // parts after the second are ignored. Without the separator, the whole string
                   // stays the profile and editor stays "".
                   if(profileIdRes.indexOf("~~SEP~~") != -1) {
                       String[] profileIdResNEditor = profileIdRes.split("~~SEP~~");
                       for (int i = 0; i < profileIdResNEditor.length; i++) {
                           if(i==0) {
                               profileIdRes = E12GenericUtility.checkNull(profileIdResNEditor[i]);
                           } else if(i==1) {
                               editor = E12GenericUtility.checkNull(profileIdResNEditor[i]);
                           }
                       }
                   }
               }
               // The enterprise and login code come from userInfo, so only the profile and editor
               // depend on the caller's string.
               HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
               propEditorInfoMap.put("PROFILE_ID_RES", profileIdRes);
               propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
               propEditorInfoMap.put("EDITOR", editor);
               propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());
               localizer.setLocaleLabels(oName, oContext, user_lang, user_country, pContext, editFlag, propEditorInfoMap, userInfo);
    
               BaseLogger.log("3",userInfo,null,"APPLICATION_CONTEXT :"+appCtxPath+"]");
               xslString = localizer.getXSL(editFlag, appCtxPath, getObjParamMap(oName, oContext, userInfo), userInfo);
               }
               StringBuffer xslStrinBuff = new StringBuffer(xslString);
               xslString = xslStrinBuff.toString();
           }catch(ITMException itme){
               BaseLogger.log("0",userInfo,null,"ITMException: XSLBuilderEJB: buildXSLString:==>"+itme); 
               throw itme;
           }catch(Exception e){
               BaseLogger.log("0",userInfo,null,"Exception: XSLBuilderEJB: buildXSLString:==>"+e);
               e.printStackTrace();
               throw new ITMException(e);
           }

           BaseLogger.log("2",userInfo,null,"Returning XSL String Length :["+xslString.length()+"]bytes");
           return xslString;
       }

	/**
	 * Returns the parameters getXSL needs: KEY_FLAG (default "M"), IS_TAX_APPL as a Boolean, and
	 * EDIT_TMPLT as an Integer (default 0). If the object has no detail map, the result is an
	 * empty map.
	 */
	private HashMap getObjParamMap(String objName, String objContext, UserInfoBean userInfo) throws ITMException {
		DBAccessEJB dbAccess = null;
		HashMap objDetailMap = null;
		HashMap paramMap = null;
		ArrayList taxList = null;
		try {
		    BaseLogger.log("3",userInfo,null,"[XSLBuilderEJB]Object name set2...............");
			InitialContext context = new InitialContext(new AppConnectParm().getProperty());
			dbAccess = new DBAccessEJB();
			objDetailMap  = dbAccess.getObjDetailMap(objName, userInfo);
			paramMap = new HashMap();
			if( objDetailMap != null ) {
				paramMap.put("KEY_FLAG", objDetailMap.get("KEY_FLAG") != null ? (String) objDetailMap.get("KEY_FLAG") : "M");
				// Contexts are matched as whole tokens: TAX_FORMS "2,3" with context "3" is
				// taxable, but "12" would not match "2", and " 3" after a space would not match
				// "3".
				taxList = this.getTokenList((String)objDetailMap.get("TAX_FORMS"), ",");
				Boolean isTaxApplicable = new Boolean(false);
				if( taxList != null ) {
					if(taxList.contains(objContext)) {
						isTaxApplicable = new Boolean(true);
					}
				}
				paramMap.put("IS_TAX_APPL", isTaxApplicable);
				// A non-numeric EDIT_TMPLT throws NumberFormatException, which is rethrown below
				// as ITMException.
				paramMap.put("EDIT_TMPLT", objDetailMap.get("EDIT_TMPLT") != null ? new Integer((String)objDetailMap.get("EDIT_TMPLT")):new Integer("0"));
			}
			
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception :XSLBuilderEJB :setObjDetails :==>"+e);
			throw new ITMException(e);
		} finally {
			dbAccess = null;
		}
		BaseLogger.log("2",userInfo,null,"[XSLBuilderEJB]Obj name and other initializations done !!!!!!!!!!!!!");
		return paramMap;
	}

	
	
}
