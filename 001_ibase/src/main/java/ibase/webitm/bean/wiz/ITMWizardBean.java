/*
 * Turns the wizard screens of one object into HTML for the web tier. A constructor looks up a
 * stateful wizard EJB through JNDI and loads the form metadata for objName, and that one remote
 * instance then carries the wizard's server-side state through callEventManager, getFormsHTMLData,
 * getFormData and getFormXmlData until remove() releases it. The rendering methods take an XML
 * string from the EJB, build an XSL name from objName, the form number, the user's language and
 * country and an A or V suffix, resolve it with getXSLFileName and transform the XML to HTML. The
 * item, team, activity-code and success-message helpers instead look up a short-lived EJB instance
 * on each call and remove it straight after use.
 */
package ibase.webitm.bean.wiz;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ITMWizardStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Web-tier wrapper around the stateful wizard EJB. Renders wizard forms to HTML
 * through the wizard XSL files.
 */
public class ITMWizardBean implements Serializable {

    /**
     * User details read from the session attribute USER_INFO by the constructors; used for login
     * code, language, country, theme and UX interface, and passed to the EJB and the logger.
     */
    private UserInfoBean userInfo = null;
    private HttpSession sessionCtx = null;
    /**
     * The one stateful EJB instance that holds this wizard's state between calls; it is created by
     * the argument-taking constructors, released and set to null by remove(), and is null after
     * the empty constructor.
     */
    ITMWizardStatefulRemote itmWizardRemote = null;
    private String objName = "";
    /**
     * Defaults that both argument-taking constructors overwrite from the user info; they become
     * part of every wizard XSL file name, for example "_wiz_en_US_".
     */
    private String user_lang = "en";
    private String user_country = "US";
    /**
     * Random number from Math.random(), so in [0, 1), written into the creation and removal log
     * lines so the two entries for one bean can be matched; it stays 0.0 when the three-argument
     * constructor is used.
     */
    private double classId = 0.0;
    private String hostName = "";
    private String hostIP = "";
    /**
     * create ITMWizardBean
     *
     * @param objName
     * @param sessionCtx
     * @exception ITMException
     */
    public ITMWizardBean(String objName, HttpSession sessionCtx) throws ITMException {
        // Any failure after the lookup removes the half-initialised EJB before rethrowing, so no
        // stateful instance is left open on the server.
        try {
            this.objName = objName;
            this.sessionCtx = sessionCtx;
            // USER_INFO must already be in the session; if it is absent the next line throws and
            // the failure surfaces as an ITMException.
            userInfo = (UserInfoBean) this.sessionCtx.getAttribute("USER_INFO");
            user_lang = userInfo.getUserLanguage();
            user_country = userInfo.getUserCountry();
            hostName = userInfo.getHostName();
            hostIP = userInfo.getHostIP();
            // The field starts as null on a new object, so this block runs on every construction.
            if (itmWizardRemote == null) {
                InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
                itmWizardRemote = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
                itmWizardRemote.setUserInfo(userInfo);
                // Loads the form metadata for this object, passing "1" and objName + "21" along
                // with the employee code and profile id; this must succeed before any event call
                // can be made on the EJB.
                itmWizardRemote.loadFormsMetaData(this.objName, "1", this.objName + "21", userInfo.getEmpCode() , userInfo.getProfileId());
                classId = Math.random();
                // Writes a creation record with user, object, time, classId and host to the
                // ITMWizardComp log so it can be paired with the record remove() writes.
                new E12GenericUtility().writeFile("ITMWizardComp"," \n ITMWizardBean has been created : UserId [," + userInfo.getLoginCode()+",] objName[,"+this.objName+",] Time [,"+new Date()+",] ClassId [,"+classId+",] hostName[,"+hostName+",] hostIP["+hostIP+"]");
                } // if create condition ends 
        } catch(ITMException itme){
            // The EJB may have been obtained before setUserInfo or loadFormsMetaData failed;
            // removing it here releases the server-side instance that would otherwise stay
            // allocated.
            if (itmWizardRemote != null) {
                itmWizardRemote.remove();
            }
            itmWizardRemote=null;
            throw itme;
        }catch(Exception e){
            if (itmWizardRemote != null) {
                itmWizardRemote.remove();
            }
            itmWizardRemote = null;
            throw new ITMException(e);
        }
    }
    /**
     * Empty Constructor to avoid exception 
     * @throws ITMException 
     */
    public ITMWizardBean() throws ITMException{
        
    }
    /**
     * get UserInfo
     * @return 
     */
    public UserInfoBean getUserInfo() {
        return userInfo;
    }
    /**
     * set userInfoBean 
     * @param userInfo
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
    /**
     * Overload of callEventManager without editFlag; passes an empty editFlag.
     * @param eventCode
     * @param objContext
     * @param domId
     * @param dataArrayList
     * @param action
     * @param formType
     * @param forceSave
     * @param tranID
     * @return 
     * @exception ITMException
     */
    public String callEventManager(String eventCode, String objContext, String domId,
    ArrayList dataArrayList, String action, String formType, String forceSave, String tranID)     throws ITMException {
        
       // Passing "" as editFlag makes the target method choose the "A" XSL, since only "V" selects
       // the view one.
       return   callEventManager(eventCode, objContext, domId,
            dataArrayList, action, formType, forceSave, tranID,"");
    }
        /**
         * call EventManager
         *
         * @param eventCode
         * @param objContext
         * @param domId
         * @param dataArrayList
         * @param action
         * @param formType
         * @param forceSave
         * @param tranID
         * @param editFlag "V" selects the view XSL, anything else the edit XSL
         * @return
         * @exception ITMException
         */
        public String callEventManager(String eventCode, String objContext, String domId,
                ArrayList dataArrayList, String action, String formType, String forceSave, String tranID,String editFlag)
                throws ITMException {
            // Stays empty and is returned as "" when the EJB sends back no XML.
            String retHTMLStr = "";
            try {
                // The EJB returns a list whose first element is the response XML string; other
                // elements are not read here.
                ArrayList xmlDataList = itmWizardRemote.callEventManager(userInfo.getLoginCode(), objName, eventCode, objContext, domId, dataArrayList, action, formType, forceSave, tranID);
                String xmlData = (String) xmlDataList.get(0);
                // Normalises the XML declaration of the response before it is searched and
                // transformed.
                xmlData=new E12GenericUtility().setXmlDec(xmlData);
                if (xmlData != null && xmlData.length() > 0) {
                    String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
                    // A response without "<error" is a normal step and decides which form to show
                    // next; one with an error is merged into the submitted form XML instead, and
                    // objContext is left unchanged so the same form is rendered again with its
                    // errors.
                    if (xmlData.indexOf("<error") == -1) { // Changes made to handle Multi Page Functionality
                        // objContext must be a decimal number, otherwise parseInt throws and the
                        // caller gets an ITMException.
                        int objCtxInt = Integer.parseInt(objContext);
                        if (eventCode.equals("pre_navigate") && "next".equalsIgnoreCase(action)) {
                            BaseLogger.log("3", userInfo,null," Calling next Click.............");
                            // For a multi-page form type, "next" jumps to the number after the
                            // last colon: formType "2:MP:5" gives form 5; without "MP:" the form
                            // number just goes up by one, so "3" becomes 4.
                            if (formType != null && formType.indexOf("MP:") != -1) {
                                objCtxInt = Integer.parseInt(formType.substring(formType.lastIndexOf(":") + 1));
                                BaseLogger.log("3", userInfo,null," Calling next Click............objCtxInt.["+objCtxInt+"]");
                            } else {
                                objCtxInt = objCtxInt + 1;
                            }
                        } else if (eventCode.equals("pre_navigate") && "previous".equalsIgnoreCase(action)) {
                            BaseLogger.log("3", userInfo,null," Calling Previous Click.............");
                            // For "previous", a form type containing ":MP" goes back to the number
                            // before the first colon: "2:MP:5" gives form 2; otherwise the form
                            // number goes down by one, so "3" becomes 2.
                            if (formType != null && formType.indexOf(":MP") != -1) {
                                objCtxInt = Integer.parseInt(formType.substring(0, formType.indexOf(":")));
                                BaseLogger.log("3", userInfo,null," Calling Previous Click.............objCtxInt["+objCtxInt+"]");
                            } else {
                                objCtxInt = objCtxInt - 1;
                            }
                        } else if (xmlData.indexOf("Detail1") != -1) {
                            objCtxInt = 1;
                        } //xmlData.indexOf("Detail1")!=-1 ends 
                        objContext = objCtxInt + "";
                        BaseLogger.log("3", userInfo,null," this.beanXmlDataMap.put objCtxInt ["+objCtxInt+"]");
                    } // for eh error node 
                    else {
                        BaseLogger.log("3", userInfo,null,"Getting data from  Appending Error Node ");
                        // The first entry of dataArrayList must be the XML that was submitted; its
                        // empty Errors element is filled with the errors from the response so the
                        // form is rendered again with the user's data and the messages.
                        xmlData = appendErrorNode((String) dataArrayList.get(0), xmlData);
                    }
                    if (retHTMLStr.length() == 0) {
                        // The declaration is set again because appendErrorNode may have replaced
                        // the XML with the submitted form's text.
                        xmlData =new E12GenericUtility().setXmlDec(xmlData);
                        String xslFileName = "";
                        // editFlag must not be null here; "V" in any case picks the view XSL,
                        // anything else the "A" XSL, for example objName "order", form 2, en, US
                        // gives "order2_wiz_en_US_A.xsl".
                        if(editFlag.equalsIgnoreCase("V")){
                            xslFileName = getXSLFileName(objName + objContext + "_wiz_" + user_lang + "_" + user_country + "_" + "V" + ".xsl");         
                            BaseLogger.log("3", userInfo,null," 02112022-227 VIEW::::: "+xslFileName);
                        }else{
                        xslFileName = getXSLFileName(objName + objContext + "_wiz_" + user_lang + "_" + user_country + "_" + "A" + ".xsl");
                        BaseLogger.log("3", userInfo,null," 02112022-233 ELSE::::: "+xslFileName);
                        }
                        // The XML is transformed through the resolved XSL with the temp folder
                        // under the application context as the target directory, and the resulting
                        // HTML string is returned to the caller.
                        retHTMLStr = new E12GenericUtility().transformToString(xslFileName, xmlData, targetDir, "Output", ".html");
                        BaseLogger.log("3", userInfo,null,"Getting data from  getXSLFileName ["+xslFileName+"] ");
                        BaseLogger.log("3", userInfo,null,"Getting data from  getXSLFileName ["+targetDir+"] ");                    } // if retHTMLStr length ends 
                }
                return retHTMLStr;
            } catch (ITMException itme) {
                // The stack trace is printed before rethrowing, so the failure is visible in the
                // server output as well as to the caller.
                itme.printStackTrace();
                throw itme;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ITMException(e);
            }
        }
    
    // private method to get XSL file
    /**
     * get XSLFileName
     *
     * @param xslFileName
     * @return
     * @exception ITMException
     */
    private String getXSLFileName(String xslFileName) throws ITMException {
        // Returns the absolute path of an existing XSL file or throws; it never returns null to a
        // caller.
        String retFileName = null;
        File xslPath = null;
        String userTheme = "";
        String uxInterface = "";
        try {
            String defaultPath = null;
            // Without an application context the lookup falls back to a path relative to the
            // working directory, ../webapps/ibase/webitm/.
            if (CommonConstants.APPLICATION_CONTEXT != null) {
                defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
            } else {
                defaultPath = ".." + File.separator + "webapps" + File.separator + "ibase" + File.separator + "webitm" + File.separator;
            }
            if (userInfo != null) {
                uxInterface = userInfo.getUxInterface();
                // A null UX interface or theme becomes "" so the comparison below does not fail;
                // when userInfo is null both stay "".
                uxInterface = (uxInterface == null ? "" : uxInterface.trim()); 
                userTheme = userInfo.getUserTheme();
                userTheme = (userTheme == null ? "" : userTheme.trim());
            }
            BaseLogger.log("3", userInfo,null,"uxInterface =["+uxInterface+"], userTheme =["+userTheme+"]");    
            // Only the "galaxy" interface, in any case, gets its own subfolder under WIZARD, named
            // with the value as trimmed, not lower-cased; every other interface shares the WIZARD
            // folder.
            if (uxInterface != null && "galaxy".equalsIgnoreCase(uxInterface)) {
                xslPath = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME + File.separator + "WIZARD" + File.separator + uxInterface);
            } else {
                xslPath = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME + File.separator + "WIZARD");
            }
            // mkdir creates only the last folder of the path, so this succeeds only when the
            // parent folders already exist; the missing-file check below fails either way if the
            // XSL is absent.
            if (!xslPath.exists()) {
                xslPath.mkdir();
            }
            BaseLogger.log("3", userInfo,null," xslPath [" + xslPath + "] xslFileName [" + xslFileName + "]");
            File xslFile = new File(xslPath, xslFileName);
            // A missing XSL is reported with its file name so the message shows which language,
            // country, form and A or V variant was looked for.
            if (!xslFile.exists()) {
                throw new ITMException(new Exception(xslFileName + " Wizard XSL file Not Found"));
            }
            retFileName = xslFile.getAbsolutePath();  
        } catch (Exception e) {
            // Wraps every failure, including the not-found exception thrown above, in a further
            // ITMException.
            throw new ITMException(e);
        }
        return retFileName;
    }

    /**
     * get SalesPersItemList
     *
     * @param salesPers
     * @param strgCode
     * @param selectedItem
     * @return
     * @exception ITMException
     */
    public String getSalesPersItemList(String salesPers, String strgCode, String selectedItem) throws ITMException {
        // Returned only on success; any failure is rethrown as an ITMException.
        String itemData = "";
        // A separate EJB instance used for this single call, so the wizard state held by
        // itmWizardRemote is not touched.
        ITMWizardStatefulRemote itmWizardRemoteTemp = null;
        try {
            InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
            itmWizardRemoteTemp = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
            itemData = itmWizardRemoteTemp.getSalesPersItemList(salesPers, strgCode, selectedItem,userInfo);
            // The instance is removed and nulled as soon as the data is back, so the finally block
            // only removes it when the call or lookup failed before this point.
            itmWizardRemoteTemp.remove();
            itmWizardRemoteTemp = null;
            // This list XSL carries no form number and no A or V suffix, only language and
            // country, for example "strg_meet_item_wiz_en_US.xsl".
            String xslFileName = getXSLFileName("strg_meet_item_wiz_" + user_lang + "_" + user_country + ".xsl");
            itemData = new E12GenericUtility().transformToString(xslFileName, itemData, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp", "Output", ".html");
        } catch (Exception e) {
            throw new ITMException(e);
        } finally {
            if (itmWizardRemoteTemp != null) {
                itmWizardRemoteTemp.remove();
                itmWizardRemoteTemp = null;
            }
        }
        return itemData;
    }

    /**
     * get SalesPersTeamList
     *
     * @param salesPers
     * @param strgCode
     * @param selectedTeam
     * @return
     * @exception ITMException
     */
    public String getSalesPersTeamList(String salesPers, String strgCode, String selectedTeam) throws ITMException {
        String teamData = "";
        // Same pattern as the item list: a one-call EJB instance, removed right after use or in
        // finally on failure.
        ITMWizardStatefulRemote itmWizardRemoteTemp = null;
        try {
            InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
            itmWizardRemoteTemp = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
            teamData = itmWizardRemoteTemp.getSalesPersTeamList(salesPers, strgCode, selectedTeam,userInfo);
            itmWizardRemoteTemp.remove();
            itmWizardRemoteTemp = null;
            // Uses the team-list XSL for the user's language and country, for example
            // "strg_meet_team_wiz_en_US.xsl".
            String xslFileName = getXSLFileName("strg_meet_team_wiz_" + user_lang + "_" + user_country + ".xsl");
            teamData = new E12GenericUtility().transformToString(xslFileName, teamData, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp", "Output", ".html");
        } catch (Exception e) {
            throw new ITMException(e);
        } finally {
            if (itmWizardRemoteTemp != null) {
                itmWizardRemoteTemp.remove();
                itmWizardRemoteTemp = null;
            }
        }
        return teamData;
    }

    /**
     * append ErrorNode
     *
     * @param prevXMLData
     * @param currXmlData
     * @return
     * @exception ITMException
     */
    private String appendErrorNode(String prevXMLData, String currXmlData) throws ITMException {
        String retUpdXMLData = "";
        try {
            // Takes the response from its first "<Errors>" through its last "</Errors>", adding 9
            // for the length of the closing tag, and puts that block in place of every empty
            // "<Errors></Errors>" in the submitted XML. If the submitted XML has no empty Errors
            // element it comes back unchanged; if the response has no "<Errors>" the substring
            // call throws.
            retUpdXMLData = prevXMLData.replace("<Errors></Errors>", currXmlData.substring(currXmlData.indexOf("<Errors>"), currXmlData.lastIndexOf("</Errors>") + 9));
        } catch (Exception e) {
            throw new ITMException(e);
        }
        return retUpdXMLData;
    }

    /**
     * get ActivityCodeList
     *
     * @param salesPers
     * @param selectedActCode
     * @return activity code list
     **/
    public String getActivityCodeList(String salesPers, String selectedActCode) {
        // Failures do not propagate: the method prints the stack trace and returns whatever this
        // holds at that moment, "" if the lookup or EJB call failed, or the untransformed data if
        // the transform failed.
        String activityCodeData = "";
        ITMWizardStatefulRemote itmWizardRemoteTemp = null;
        try {
            InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
            itmWizardRemoteTemp = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
            // The database comes from the bean's user info; the three-argument overload takes it
            // from the caller instead.
            activityCodeData = itmWizardRemoteTemp.getActivityCodeList(salesPers, selectedActCode,userInfo.getTransDB());
            itmWizardRemoteTemp.remove();
            itmWizardRemoteTemp = null;
            String xslFileName = getXSLFileName("strg_meet_act_code_wiz_" + user_lang + "_" + user_country + ".xsl");
            activityCodeData = new E12GenericUtility().transformToString(xslFileName, activityCodeData, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp", "Output", ".html");
        } catch (Exception e) {
            e.printStackTrace();
            // The return in catch still runs the finally block, so the temporary EJB is removed on
            // this path too.
            return activityCodeData;
        } finally {
            if (itmWizardRemoteTemp != null) {
                itmWizardRemoteTemp.remove();
                itmWizardRemoteTemp = null;
            }
        }
        return activityCodeData;
    }

    /**
     * get FormsHTMLData
     *
     * @param objCtx
     * @param formType
     * @param dataTreeMap
     * @return
     * @exception ITMException
     */
    public String getFormsHTMLData(String objCtx, String formType, HashMap dataTreeMap)
    throws ITMException {
        // The data map must hold an EDIT_FLAG entry; without it the flag is null, the XSL choice
        // throws and the caller gets an ITMException.
        String retHTMLStr = "";
        try {
            // EDIT_FLAG stays in the map, so it is also written as an element of the request XML
            // built below.
            String editFlag=(String)dataTreeMap.get("EDIT_FLAG");
            BaseLogger.log("3", userInfo,null," 02112022 EDIT_FLAG::::: "+editFlag);
            String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
            // The request is a list holding one list with one XML string; only that inner list is
            // sent to the EJB.
            ArrayList currentDomReqArr = createCurrentDomReq(dataTreeMap, objCtx, objName);
            ArrayList currentDomArray = (ArrayList) currentDomReqArr.get(0);

            // Asks the EJB for the default data of form objCtx with an empty dom id and empty
            // action, form type and force-save values; unlike callEventManager in this bean, no
            // next-form number is computed and no error element is merged.
            ArrayList xmlDataList =
            itmWizardRemote.callEventManager(this.userInfo.getLoginCode(), objName, "default_data_wiz", objCtx, "", currentDomArray, "", "", "");
            String xmlData = (String) xmlDataList.get(0);
            String xslFileName = "";
                
            // "V" in any case selects the view XSL for form objCtx, anything else the "A" XSL.
            if(editFlag.equalsIgnoreCase("V")){
                xslFileName = getXSLFileName(objName + objCtx + "_wiz_" + user_lang + "_" + user_country + "_" + "V" + ".xsl");
                BaseLogger.log("3", userInfo,null," 02112022 VIEW::::: "+xslFileName);
            }else{
                xslFileName = getXSLFileName(objName + objCtx + "_wiz_" + user_lang + "_" + user_country + "_" + "A" + ".xsl");
                BaseLogger.log("3", userInfo,null," 02112022 ELSE::::: "+xslFileName);
            } 
                retHTMLStr = new E12GenericUtility().transformToString(xslFileName, xmlData, targetDir, "Output", ".html");
            
        } // End try
        catch (Exception e) {
            throw new ITMException(e);
        }
        return retHTMLStr;
    } // getForms Method ends
    
    // Builds the current DOM request: a list holding one list with the form XML string
    /**
     * create CurrentDomReq
     *
     * @param dataTreeMap
     * @param objContext
     * @param objName
     * @return
     */
    public ArrayList createCurrentDomReq(HashMap dataTreeMap, String objContext, String objName) {
        // Always returns a list with exactly one element, the inner list, which holds one XML
        // string when dataTreeMap is not null and is empty otherwise.
        ArrayList currentDomArrayReq = new ArrayList();
        try {
            
            
            ArrayList dataArrayList = new ArrayList();
            StringBuffer xmlStringBufHeader = new StringBuffer();
            // The header and footer wrap the detail element in DocumentRoot, group0 and Header0,
            // with the encoding taken from CommonConstants.
            xmlStringBufHeader.append("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
            xmlStringBufHeader.append("<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description>");
            StringBuffer xmlStringBufFooter = new StringBuffer();
            xmlStringBufFooter.append("</Header0>");
            xmlStringBufFooter.append("</group0>").append("</DocumentRoot>");
            
            // A null map skips the XML entirely, leaving the inner list empty.
            if (dataTreeMap != null) {
                // HashMap iteration order is unspecified, so the order of the field elements in
                // the XML is not fixed; consumers must look fields up by name.
                Iterator iterator = dataTreeMap.keySet().iterator();
                String prevFormNo = "";
                String prevDomID = "";
                String currDomID = "1";
                StringBuffer xmlStringBuf = new StringBuffer();
                String tagName;
                String tagValue;
                // All fields go into one Detail element named after the form number with domID
                // "1"; for form 2 the element is Detail2.
                xmlStringBuf.append("<Detail").append(objContext).append(" domID=\"").append(currDomID).append("\">");
                while (iterator.hasNext()) {
                    tagName = (String) iterator.next();
                    tagValue = (String) dataTreeMap.get(tagName);
                    // a "]]>" inside the value would end the CDATA section early
                    if (tagValue != null) {
                        // For example "a]]>b" becomes "a]]]]><![CDATA[>b", which closes one CDATA
                        // section after "]]" and opens another before ">", so the text reads back
                        // unchanged.
                        tagValue = tagValue.replace("]]>", "]]]]><![CDATA[>");
                    }
                    // Map keys are used as element names as they are, so each key must be a valid
                    // XML name; a null value is appended by StringBuffer as the text "null".
                    xmlStringBuf.append("<").append(tagName).append("><![CDATA[").append(tagValue).append("]]></").append(tagName).append(">");
                }
                xmlStringBuf.append("</Detail").append(objContext).append(">");
                // For map {qty: "5"} and form 2 this yields the header, then <Detail2
                // domID="1"><qty><![CDATA[5]]></qty></Detail2>, then the footer.
                String currStr = xmlStringBufHeader.toString() + xmlStringBuf.toString() + xmlStringBufFooter.toString();
                dataArrayList.add(currStr);
            }
            currentDomArrayReq.add(dataArrayList);
            
        }  catch (Exception e) {
            // Errors are logged and swallowed, so the caller still receives the outer list,
            // possibly with an empty inner list.
            e.printStackTrace();
            BaseLogger.log("0", userInfo,null,"Exception::ITMException-->:" + e.getMessage());
        }
        return currentDomArrayReq;
    } // Method Ends
    
    /**
     * get MessageDetailList
     *
     * @param objName
     * @return ArrayList
     * @exception ITMException
     */
    public ArrayList getMessageDetailList(String objName) throws ITMException {
        // The caller gets an empty list when the EJB returns nothing usable, and an ITMException
        // when any step fails.
        ArrayList msgColdataList = null;
        E12GenericUtility genericUtility = new E12GenericUtility();
        String fieldValue = "";
        String descr = "";
        // A one-call EJB instance, separate from the wizard's stateful one.
        ITMWizardStatefulRemote itmWizardRemoteTemp = null;
        try {
            msgColdataList = new ArrayList();
            InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
            itmWizardRemoteTemp = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
            String messageArgStr = itmWizardRemoteTemp.getSuccessMsgDetailList(objName,userInfo);
            itmWizardRemoteTemp.remove();
            itmWizardRemoteTemp = null;
            // The text test for "prefix" only decides whether to parse; if the parsed document
            // then has no prefix element, item(0) is null and the failure is rethrown as an
            // ITMException.
            if(messageArgStr != null && messageArgStr.length()>0 && messageArgStr.indexOf("prefix") != -1){
                Document dom = genericUtility.parseString(messageArgStr);
                // Only the child nodes of the first prefix element are read; later prefix elements
                // are ignored.
                NodeList prfixNodList = dom.getElementsByTagName("prefix").item(0).getChildNodes();
                int pFxNodListLen = prfixNodList.getLength();
                for (int pCtr = 0; pCtr < pFxNodListLen; pCtr++) {
                    Node pfxChildNode = prfixNodList.item(pCtr);
                    if (pfxChildNode != null && (pfxChildNode.getNodeType() == Node.ELEMENT_NODE) && (pfxChildNode.getNodeName()).equalsIgnoreCase("fld_value")) {
                        if(pfxChildNode.getFirstChild()!= null){
                            // Text of every fld_value child is appended without a separator, so
                            // values "a,b" and "c" merge into "a,bc" before splitting.
                            fieldValue += (pfxChildNode.getFirstChild().getNodeValue());
                            BaseLogger.log("3", userInfo,null," getting fieldValue from srv["+fieldValue+"]");
                        }
                    } else if (pfxChildNode != null && (pfxChildNode.getNodeType() == Node.ELEMENT_NODE) && (pfxChildNode.getNodeName()).equalsIgnoreCase("descr") && pfxChildNode.getFirstChild()!= null) {
                        // The descriptions are collected the same way but only logged; they are
                        // not part of the returned list.
                        descr += (pfxChildNode.getFirstChild().getNodeValue());
                        BaseLogger.log("3", userInfo,null," getting descr from srv["+descr+"]");    
                    }
                }
            }
            if(fieldValue != null && fieldValue.length()>0){
                // StringTokenizer drops empty tokens, so "a,,b" yields [a, b]; a value without a
                // comma is added as the single element.
                if(fieldValue.indexOf(",")!= -1){
                    StringTokenizer strTokenz = new StringTokenizer(fieldValue,",");
                    String strToken = "";
                    while(strTokenz.hasMoreElements()){
                        strToken = strTokenz.nextToken();
                        msgColdataList.add(strToken);
                    }
                }else{
                    msgColdataList.add(fieldValue);
                }
            }
            
        } catch (Exception e) {
            throw new ITMException(e);
        } finally {
            if (itmWizardRemoteTemp != null) {
                itmWizardRemoteTemp.remove();
                itmWizardRemoteTemp = null;
            }
        }
        return msgColdataList;
    }

    /**
     * Releases the wizard EJB and logs it; a second call does nothing because the reference is
     * nulled after the first.
     */
    public void remove() {
        try {
            if (itmWizardRemote != null) {
                // Writes the removal record with the same classId as the creation record, so both
                // entries for one bean can be paired in the ITMWizardComp log.
                new E12GenericUtility().writeFile("ITMWizardComp", " \n ITMWizardBean has been removed : UserId [," + userInfo.getLoginCode() + ",] objName[," + objName + ",] Time [," + new Date() + ",] ClassId [," + classId + ",] hostName[," + hostName + ",] hostIP[," + hostIP + ",]");
                BaseLogger.log("3", userInfo,null,"Remove ITMWizardStatefulEJB");
                itmWizardRemote.remove();
                itmWizardRemote = null;
            }
        } catch (Throwable e) {
            new E12GenericUtility().writeFile("ITMWizardCompException", " \n ITMWizardBean :: Exception has been coming while removing ejb component  :  [" + e.getMessage() + "],  UserId [," + userInfo.getLoginCode() + ",] objName[," + objName + ",] Time [," + new Date() + ",] ClassId [," + classId + ",] hostName[," + hostName + ",] hostIP[," + hostIP + ",]");
            BaseLogger.log("0", userInfo,null,"ITMWizardBean :: Exception has been coming while removing ejb component");
            e.printStackTrace();
        }
    }

    /**
     * get FormData
     *
     * @param formNo
     * @return fron data string
     * @exception ITMException
     */

    public String getFormData(String formNo)
    throws ITMException {
        String retHTMLStr = "";
        try {
            String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
            // Asks the stateful EJB for the stored XML of form formNo, so it reflects data entered
            // earlier in this wizard session.
            String xmlData = itmWizardRemote.getFormData(formNo);
            String xslFileName="";
            // Always uses the "A" XSL; there is no view-mode choice in this method.
            xslFileName = getXSLFileName(objName + formNo + "_wiz_" + user_lang + "_" + user_country + "_A" + ".xsl");
            retHTMLStr = new E12GenericUtility().transformToString(xslFileName, xmlData, targetDir, "Output", ".html");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ITMException(e);
        }
        return retHTMLStr;
    } // End of method getFormData

    /**
     * get FormXmlData
     *
     * @param formNo
     * @return xml form data string
     * @exception ITMException
     */
    public String getFormXmlData(String formNo) throws ITMException {
        String xmlData = "";
        try {
            String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
            // Returns the raw XML without any transform; the target directory computed above is
            // not passed anywhere.
            xmlData = itmWizardRemote.getFormData(formNo);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ITMException(e);
        }
        
        return xmlData;

    } // End of method getFormXmlData

    /**
     * Constructor to invoke New ITM ejb New Stateful call 
     * @param objName
     * @param sessionCtx
     * @param userInfo 
     * @throws ITMException
     */
    public ITMWizardBean(String objName, HttpSession sessionCtx, UserInfoBean userInfo) throws ITMException {
        try {
            this.objName = objName;
            this.sessionCtx = sessionCtx;
            // The user info is taken from the session attribute, not from the userInfo parameter,
            // which is only forwarded as the extra argument to loadFormsMetaData below.
            this.userInfo = (UserInfoBean) this.sessionCtx.getAttribute("USER_INFO");
            user_lang = this.userInfo.getUserLanguage();
            user_country = this.userInfo.getUserCountry();
            // Unlike the two-argument constructor, this path sets neither host name nor host IP,
            // leaves classId at 0.0 and writes no creation log record.
            if (itmWizardRemote == null) {
                InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
                itmWizardRemote = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
                itmWizardRemote.setUserInfo(this.userInfo);
                // Calls the loadFormsMetaData overload that takes the given UserInfoBean as a
                // sixth argument.
                itmWizardRemote.loadFormsMetaData(this.objName, "1", this.objName + "21", this.userInfo.getEmpCode() , this.userInfo.getProfileId(), userInfo);
            }
        }catch(ITMException itme){
            if (itmWizardRemote != null) {
                itmWizardRemote.remove();
            }
            itmWizardRemote = null;
            throw itme;
        } catch (Exception e) {
            if (itmWizardRemote != null) {
                itmWizardRemote.remove();
            }
            itmWizardRemote = null;
            throw new ITMException(e);
        }
    }
    /**
     * get ActivityCodeList
     * @param salesPers
     * @param selectedActCode
     * @param transDB
     * @return 
     * Uses the given transDB; the list is only fetched when transDB is not blank
     */
    public String getActivityCodeList(String salesPers, String selectedActCode, String transDB) {
        // Errors are swallowed as in the two-argument overload: the method returns whatever this
        // holds when the failure happens.
        String activityCodeData = "";
        ITMWizardStatefulRemote itmWizardRemoteTemp = null;
        try {
            BaseLogger.log("3", userInfo,null,"ITMWizardBean:getActivityCodeList:transDB=["+transDB+"]");
            InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
            itmWizardRemoteTemp = (ITMWizardStatefulRemote) ctx.lookup("ibase/ITMWizardStatefulEJB/remote");
            // With a null or blank transDB the EJB is not asked, and the empty string is still
            // sent through the activity-code XSL.
            if(transDB != null && transDB.trim().length() > 0){
                activityCodeData = itmWizardRemoteTemp.getActivityCodeList(salesPers, selectedActCode,transDB);
            }
            // The EJB lookup is done even when transDB is blank, so the instance is always removed
            // here or in finally.
            itmWizardRemoteTemp.remove();
            itmWizardRemoteTemp = null;
            String xslFileName = getXSLFileName("strg_meet_act_code_wiz_" + user_lang + "_" + user_country + ".xsl");
            activityCodeData = new E12GenericUtility().transformToString(xslFileName, activityCodeData, CommonConstants.APPLICATION_CONTEXT + File.separator + "temp", "Output", ".html");
        } catch (Exception e) {
            e.printStackTrace();
            return activityCodeData;
        } finally {
            if (itmWizardRemoteTemp != null) {
                itmWizardRemoteTemp.remove();
                itmWizardRemoteTemp = null;
            }
        }
        return activityCodeData;
    }
    
        /**
          * call EventManager
         *
         * @param eventCode
         * @param objContext
         * @param domId
         * @param dataArrayList
         * @param action
         * @param formType
         * @param forceSave
         * @param tranID
         * @param userInfo
         * @return
         * @throws ITMException
         */
        public String callEventManager(String eventCode, String objContext, String domId,
                ArrayList dataArrayList, String action, String formType, String forceSave, String tranID, UserInfoBean userInfo) throws ITMException {
                // Passes "" as editFlag, so the "A" XSL is used.
                return callEventManager(eventCode, objContext, domId,
                dataArrayList, action, formType, forceSave, tranID, userInfo,"");
    }
        
    /**
     * Overloaded callEventManager with UserInfoBean argument. Calls callEventManager
     * on the stateful wizard EJB, passing the given UserInfoBean.
     *
     * @param eventCode
     * @param objContext
     * @param domId
     * @param dataArrayList
     * @param action
     * @param formType
     * @param forceSave
     * @param tranID
     * @param userInfo
     * @param editFlag
     * @return
     * @throws ITMException
     */
    public String callEventManager(String eventCode, String objContext, String domId,
    ArrayList dataArrayList, String action, String formType, String forceSave, String tranID, UserInfoBean userInfo, String editFlag) throws ITMException {
        String retHTMLStr = "";
        try {
            ArrayList xmlDataList = itmWizardRemote.callEventManager(this.userInfo.getLoginCode(), objName, eventCode, objContext, domId,  // login code from the bean's own user info
            dataArrayList, action, formType, forceSave, tranID, userInfo);
            // As in the nine-argument version, only the first element of the returned list is used
            // as the response XML.
            String xmlData = (String) xmlDataList.get(0);
            xmlData = new E12GenericUtility().setXmlDec(xmlData);
            if (xmlData != null && xmlData.length() > 0) {
                String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
                if (xmlData.indexOf("<error") == -1) { // For eh error node
                    
                    // Changes made to handle Multi Page Functionality
                    int objCtxInt = Integer.parseInt(objContext);
                    // The next-form rules match the nine-argument version: "2:MP:5" on next gives
                    // 5, a plain "3" gives 4.
                    if (eventCode.equals("pre_navigate") && "next".equalsIgnoreCase(action)) {
                        BaseLogger.log("3", userInfo,null," Calling next Click.............");
                        if (formType != null && formType.indexOf("MP:") != -1) {
                            objCtxInt = Integer.parseInt(formType.substring(formType.lastIndexOf(":") + 1));
                            BaseLogger.log("3", userInfo,null," Calling next Click............objCtxInt.["+objCtxInt+"]");
                        } else {
                            objCtxInt = objCtxInt + 1;
                        }
                    } else if (eventCode.equals("pre_navigate") && "previous".equalsIgnoreCase(action)) {
                        // On previous, "2:MP:5" gives 2 and a plain "3" gives 2.
                        BaseLogger.log("3", userInfo,null," Calling Previous Click.............");
                        if (formType != null && formType.indexOf(":MP") != -1) {
                            objCtxInt = Integer.parseInt(formType.substring(0, formType.indexOf(":")));
                            BaseLogger.log("3", userInfo,null," Calling Previous Click.............objCtxInt["+objCtxInt+"]"); 
                        } else {
                            objCtxInt = objCtxInt - 1;
                        }
                    } else if (xmlData.indexOf("Detail1") != -1) {
                        objCtxInt = 1;
                    }
                    objContext = objCtxInt + "";
                    BaseLogger.log("3", userInfo,null," this.beanXmlDataMap.put objCtxInt ["+objCtxInt+"]");
                } // if eh error node
                else {
                    BaseLogger.log("3", userInfo,null,"Getting data from  Appending Error Node ");
                    // The first entry of dataArrayList must be the submitted form XML; its empty
                    // Errors element receives the response's errors and the form number stays
                    // unchanged.
                    xmlData = appendErrorNode((String) dataArrayList.get(0), xmlData);
                }
                
                if (retHTMLStr.length() == 0) {
                    xmlData = new E12GenericUtility().setXmlDec(xmlData);
                    String xslFileName = "";
                    // editFlag must not be null; "V" picks the view XSL, anything else the "A"
                    // XSL.
                    if(editFlag.equalsIgnoreCase("V")){
                        xslFileName = getXSLFileName(objName + objContext + "_wiz_" + user_lang + "_" + user_country + "_" + "V" + ".xsl");
                        BaseLogger.log("3", userInfo,null," 02112022-975 VIEW::::: "+xslFileName);
                    }else{
                        xslFileName = getXSLFileName(objName + objContext + "_wiz_" + user_lang + "_" + user_country + "_" + "A" + ".xsl");
                        BaseLogger.log("3", userInfo,null," 02112022-980 ELSE::::: "+xslFileName);
                    } 
                    
                    // The log calls in this method use the userInfo parameter, while the XSL path
                    // is still resolved from the bean's own user info inside getXSLFileName.
                    retHTMLStr = new E12GenericUtility().transformToString(xslFileName, xmlData, targetDir, "Output", ".html");
                    
                    BaseLogger.log("3", userInfo,null,"Getting data from  getXSLFileName ["+xslFileName+"] ");
                    BaseLogger.log("3", userInfo,null,"Getting data from  getXSLFileName ["+targetDir+"] ");
                } // if retHTMLStr length
            } //  xmlData != null
            return retHTMLStr;
        }  catch (ITMException itme) {
            itme.printStackTrace();
            throw itme;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ITMException(e);
        }
    }

    public double getClassId() {
        return classId;
    }

    public void setClassId(double classId) {
        this.classId = classId;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * Forwards the editor id to the stateful EJB only when one is held, so on a bean made by the
     * empty constructor or after remove() this does nothing.
     */
    public void setEditorId(String editorId) throws ITMException, RemoteException {
        try {
            if (itmWizardRemote != null) {
                itmWizardRemote.setEditorId(editorId);
            }
        } catch (RemoteException e) {
            // Both checked exception types reach the caller wrapped in a new ITMException.
            throw new ITMException(e);
        } catch (ITMException e) {
            throw new ITMException(e);
        }
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostIP() {
        return hostIP;
    }
}
