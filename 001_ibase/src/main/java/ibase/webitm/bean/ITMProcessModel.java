/*
 * Builds the blank add-mode data and the rendered HTML for a process object. After a session and
 * an object name are set, it loads the object's form titles; getHTMLData then pairs an XSL
 * stylesheet, reused from disk or generated, with XML from a blank DOM that the post_item_change
 * system event has filled in. Call order matters: setSessionContext must come before setObjName,
 * because only then is the user taken from the session attribute USER_INFO and the titles and form
 * count loaded. The data methods read the user set this way. The private userInfo and objName
 * fields hide the inherited ones, so inherited accessors not overridden here, such as getEditFlag,
 * act on the parent's fields.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.XMLBuilderEJB;
import ibase.webitm.utility.DW2XSLGenerator;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITMProcessModel extends ITMModel implements java.io.Serializable
{
    /**
     * Hides ITMModel.userInfo, and getUserInfo and setUserInfo here work on this copy. It must be
     * non-null before setTitleList(), getXMLData or getXSLFileName run.
     */
    private UserInfoBean userInfo = null;

    /**
     * Hides ITMModel.objName, which stays "" because the superclass no-argument constructor runs
     * first; getObjName returns this field.
     */
    private String objName = "";

    private HttpSession sessionCtx = null;

    /**
     * Stays -1 until setObjName loads titles with a session present, then holds the number of
     * title rows, for example 2 for two forms.
     */
    public int noOfForms = -1;

    private ArrayList contextTitlesList;

    public String editFlag = "V";

    /**
     * Filled by either setTitleList overload with the first column of each process-detail row; it
     * is null until one of them runs.
     */
    ArrayList titleList = null;
	
	PopUpHandler popUpHandler;

    // Used internally
    private String userLang = "en";

    private String userCountry = "US";

    /**
     * getHTMLDataMap returns this map itself, and nothing in this class puts entries into it.
     */
    public TreeMap htmlMap = new TreeMap();

    // Constructors
    public ITMProcessModel()
    {
        this(null, null);
    }

    public ITMProcessModel(String objName)
    {
        this(objName, null);
    }

    /**
     * pkNames is not stored, and the implicit super() call has already set the inherited fields by
     * the time this runs.
     */
    public ITMProcessModel(String objName, String pkNames)
    {
        this.objName = objName;
    }

    // Public methods

    public void setSessionContext(javax.servlet.http.HttpSession session)
        throws ITMException
    {
        try
        {
            // A null session is rejected as an ITMException wrapping "Invalid Session", and any
            // earlier session stays in place.
            if (session == null)
            {
                throw new Exception("Invalid Session");
            }

            this.sessionCtx = session;
        }
        catch (Exception e)
        {
           throw new ITMException(e);
        }
    }

    public void setObjName(String objName) throws ITMException
    {
        try
        {
            // The name is stored before any check, so it keeps the new value even if the user
            // check below throws.
            this.objName = objName;
            // Without a session only the name changes: titles are not loaded and noOfForms keeps
            // its previous value.
            if (this.sessionCtx != null)
            {
                UserInfoBean user = (UserInfoBean) this.sessionCtx
                        .getAttribute("USER_INFO");
                // If the USER_INFO attribute is missing, whichever user was set earlier is kept;
                // the call fails only when neither exists.
                if (user != null)
                {
                    this.setUserInfo(user);
                }
                if (this.userInfo == null)
                {
                    throw new Exception("Invalid Session");
                }
                // contextTitlesList holds the titles loaded for objName.
                setTitleList();
                // After this assignment, contextTitlesList and titleList refer to the same list.
                this.contextTitlesList = this.titleList;
                this.noOfForms = contextTitlesList.size();
            }

        }
        catch (ITMException itme)
        {
            throw itme;
        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }

    public void setTitleList() throws ITMException
    {
        try
        {
            new InitialContext(new AppConnectParm()
                    .getProperty());
            DBAccessEJB dbAccess = null;
            dbAccess = new DBAccessEJB();

            ArrayList objFormsDetailList = null;
            // Reads this.userInfo, so a model with no user fails here with a NullPointerException,
            // which is rethrown wrapped as an ITMException.
            String transDB            = this.userInfo.getTransDB();
            BaseLogger.log("3",this.userInfo,null,"setTitleList transDB :"+transDB);
            // The titles are loaded whether or not transDB holds a value.
            objFormsDetailList = dbAccess.getObjProcessDetailList(objName,
                 this.userInfo);
            BaseLogger.log("3",this.userInfo,null,"objFormsDetailList"+objFormsDetailList.size());
            //----------- getting array list with form titles---------------
            ArrayList tempList = new ArrayList();
            // Each row is itself an ArrayList whose element 0 is the form title; for example, rows
            // [["Header",...],["Lines",...]] give ["Header","Lines"].
            for (int cnt = 0; cnt < objFormsDetailList.size(); cnt++)
            {
                tempList.add(((ArrayList) objFormsDetailList.get(cnt)).get(0));
            }
            BaseLogger.log("3",this.userInfo,null,"tempList :"+tempList);
            titleList = tempList;
            //--------------------------------------------------------------
            dbAccess = null;
        }
        catch (ITMException itme)
        {
            throw itme;

        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }
    
	/* Loads the process titles using the given user info */
    public void setTitleList(UserInfoBean userInfo) throws ITMException
    {
        try
        {
            new InitialContext(new AppConnectParm()
                    .getProperty());
            DBAccessEJB dbAccess = null;
            dbAccess = new DBAccessEJB();

            ArrayList objFormsDetailList = null;
            {
               // Uses the argument instead of this.userInfo and, unlike setObjName, leaves
               // contextTitlesList and noOfForms untouched.
               objFormsDetailList = dbAccess.getObjProcessDetailList(objName,userInfo);

            }
            BaseLogger.log("3",userInfo,null,"objFormsDetailList"+objFormsDetailList.size());
            //----------- getting array list with form titles---------------
            ArrayList tempList = new ArrayList();
            for (int cnt = 0; cnt < objFormsDetailList.size(); cnt++)
            {
                tempList.add(((ArrayList) objFormsDetailList.get(cnt)).get(0));
            }
            BaseLogger.log("3",userInfo,null,"tempList :"+tempList);
            titleList = tempList;
            //--------------------------------------------------------------
            dbAccess = null;
        }
        catch (ITMException itme)
        {
            throw itme;

        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }

    public ArrayList getTitleList()
    {

        return this.titleList;
    }

    public String getObjName()
    {
        return this.objName;
    }

    public void setUserInfo(UserInfoBean userInfo) throws ITMException
    {
        try
        {

            // A null user is rejected as an ITMException wrapping "Invalid UserInfo", and the
            // earlier user is kept.
            if (userInfo == null)
            {
                throw new Exception("Invalid UserInfo");
            }
            this.userInfo = userInfo;
        }
        catch (ITMException itme)
        {
            throw itme;
        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }

    public UserInfoBean getUserInfo()
    {
        return this.userInfo;
    }

    public Map getHTMLDataMap()
    {
        return this.htmlMap;
    }

    public String getXMLData(String objContext, String editFlag,
            String pgContext) throws ITMException
    {
        // Returns the serialized blank DOM with the post_item_change event's values merged in, or
        // the event reply itself when that reply contains an <Errors> element; editFlag is only
        // logged.
        E12GenericUtility gu = new E12GenericUtility();
        String blankDomStr = "";
        String XTRA_PARAMS_SEPARATOR = "~~";
        BaseLogger.log("2",this.userInfo,null,"Getting XML Data ......");
        BaseLogger.log("2",this.userInfo,null,"Getting XML data string for objContext :[" + objContext
                + "] editFlag :[" + editFlag + "] pgContext :[" + pgContext
                + "]");

        String retXMLStr = null;
        try
        {
            String filePath = CommonConstants.JBOSSHOME+""+File.separator+"server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator+"metadata"+File.separator;

            // Names the stored layout by plain concatenation: objName "w_x", pgContext "2" and
            // objContext "1" give "w_x21.xml".
            String standardNameForXML = objName + pgContext + objContext
                    + ".xml";

            String chgTerm = userInfo.getRemoteHostName();
            // The change terminal is the remote host name cut to 15 characters, or the remote host
            // when the name is null or empty.
            if(chgTerm != null && chgTerm.length() > 15)
            	chgTerm = chgTerm.substring(0, 15);
            else if(chgTerm == null || chgTerm.length() == 0)
            	chgTerm = userInfo.getRemoteHost();
            	
            // Key=value pairs joined by "~~", such as
            // "loginCode=A~~loginEmpCode=E~~...~~chgTerm=HOST". The same string goes to both the
            // DOM builder and the event.
            String xtra_params = "loginCode=" + userInfo.getLoginCode()
                    + XTRA_PARAMS_SEPARATOR + "loginEmpCode="
                    + userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR
                    + "loginSiteCode=" + userInfo.getSiteCode()
                    + XTRA_PARAMS_SEPARATOR + "entityCode="
                    + userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR
                    + "profileId=" + userInfo.getProfileId()
                    + XTRA_PARAMS_SEPARATOR + "userType="
                    + userInfo.getUserType() + XTRA_PARAMS_SEPARATOR + "runMode"+"=I"
                    + XTRA_PARAMS_SEPARATOR + "user_lang=" + this.userLang
                    + XTRA_PARAMS_SEPARATOR + "user_country=" + this.userCountry + XTRA_PARAMS_SEPARATOR + "site_code="	+ userInfo.getSiteCode()
                    + XTRA_PARAMS_SEPARATOR + "termId=BASE"+ XTRA_PARAMS_SEPARATOR + "chgTerm="+ chgTerm;

            new InitialContext(new AppConnectParm()
                    .getProperty());
            XMLBuilderEJB xmlBuilderEJB = null;

            xmlBuilderEJB = new XMLBuilderEJB();
            String transDB            = this.userInfo.getTransDB();

            // Returns the blank add DOM as a string, which is parsed next so its first detail row
            // can be numbered.
            blankDomStr = xmlBuilderEJB.getDomForAdd(objName, objContext,
                standardNameForXML, xtra_params,userInfo);
            xmlBuilderEJB = null;
            //-----------For setting dom id = 1 of the row ----------
            Document detailDom = gu.parseString(blankDomStr);
            // Only the first Detail1 element gets domID "1". That element must already carry a
            // domID attribute, since getNamedItem would otherwise return null and the setNodeValue
            // call would fail.
            NodeList detailList = detailDom.getElementsByTagName("Detail1");
            if (detailList.getLength() > 0)
            {
                NamedNodeMap detAttr = detailList.item(0).getAttributes();
                detAttr.getNamedItem("domID").setNodeValue("1");
            }

            //-----------For setting data
            String changeString = "<?xml version='1.0' encoding='"
                + CommonConstants.ENCODING + "'?>"
                    + "<Root>"
                    + "<header>" + "<objContext>" + objContext
                    + "</objContext>"
                    + "<focusedColumn><![CDATA[itm_default]]></focusedColumn>"
                    + "<keyValue><![CDATA[1]]></keyValue>"
                    + "<saveLevel><![CDATA[1]]></saveLevel>"
                    + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>"
                    + "</Root>";

            EventManagerEJB eventManager = new EventManagerEJB();
            eventManager.setUserInfo(userInfo);

            // The DOM is serialized again so the event receives the copy with domID set.
            blankDomStr = gu.serializeDom(detailDom);
            String eventRetString = "";
            // The user is passed to the event only when transDB is non-blank and is not the text
            // "null" in any case; otherwise the overload without a user is called.
            if( transDB != null && ! "null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
            {
               eventRetString = eventManager
               .executeSystemEvent(objName, "post_item_change", "1", changeString,
                    blankDomStr, xtra_params, "1",userInfo);
            }
            else
            {
               eventRetString = eventManager
               .executeSystemEvent(objName, "post_item_change", "1", changeString,
                    blankDomStr, xtra_params, "1");            
            }
            // A reply containing "<Errors>" is returned unchanged and the blank DOM is dropped, so
            // callers must look for that element in the result.
            if (eventRetString.indexOf("<Errors>") ==  -1 )
            {
                applyEventRetString(eventRetString, detailDom);
                // Serialized again so the returned string reflects the values and attributes
                // merged by applyEventRetString.
                blankDomStr = gu.serializeDom(detailDom);
            }
            else
            {
                //----retString in the case of failure
                blankDomStr = eventRetString;
            }
            BaseLogger.log("3",this.userInfo,null,"blankDomStr"+blankDomStr);
            // The event manager is removed only when everything above succeeds; an exception
            // thrown earlier skips this call.
            eventManager.remove();
            eventManager=null;
        }
        catch (ITMException itme)
        {
            itme.printStackTrace();
            throw itme;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ITMException(e);
        }
        BaseLogger.log("9",this.userInfo,null,"Retrieved XML Data from MasterStateful :[" + retXMLStr + "]");
        return blankDomStr;
    }

    public String getHTMLData(String objContext, String editFlag,
            String pgContext) throws ITMException
    {
        BaseLogger.log("2",this.userInfo,null,"Getting HTML Data ...........");
        BaseLogger.log("2",this.userInfo,null,"Getting detail HTML string for objContext :["
                + objContext + "] editFlag :[" + editFlag + "] pgContext :["
                + pgContext + "]");

        // Stays "" when getXMLData returns null or an empty string.
        String retHTMLStr = "";

        //-----------------------
        String xslString = null;
        try
        {
            // The stylesheet is resolved, and written to disk if it is missing, before the XML is
            // built, so a failing XML step still leaves a generated file behind.
            String xslFileName = getXSLFileName(objContext, editFlag, pgContext);
            String targetDir = CommonConstants.APPLICATION_CONTEXT+""+File.separator+"temp";
            String xmlData = getXMLData(objContext, editFlag, pgContext);
            if (xmlData != null && xmlData.length() > 0)
            {
                retHTMLStr = new E12GenericUtility().transformToString(xslFileName,
                        xmlData, targetDir, "Output", ".html");
            }
        }
        catch (ITMException itme)
        {
            throw itme;
        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
        //------------------------
        return retHTMLStr;
    }

    private String getXSLFileName(String objContext, String editFlag,
            String pgContext) throws ITMException
    {
        BaseLogger.log("2",this.userInfo,null,"Getting XSLFileName........."+CommonConstants.APPLICATION_CONTEXT);
        BaseLogger.log("2",this.userInfo,null,"Getting detail XSLFileName string for objContext :["
                + objContext + "] editFlag :[" + editFlag + "] pgContext :["
                + pgContext + "]");
        String retFileName = null;
        try
        {
            //----------Logic of getting XSLFile
            String defaultPath = null;
            if (CommonConstants.APPLICATION_CONTEXT != null)
            {
                // The application context is joined directly to "webitm", so it is expected to end
                // with a separator already.
                defaultPath = CommonConstants.APPLICATION_CONTEXT+"" + "webitm" + File.separator;

            }
            else
            {
                // Without an application context, the path is relative to the working directory,
                // as ../webapps/ibase/webitm/.
                defaultPath = new StringBuilder("..").append(File.separator).append("webapps").append(File.separator).append("ibase").append(File.separator).append("webitm").append(File.separator).toString();
            }
            BaseLogger.log("3",this.userInfo,null,"Default Path :[" + defaultPath + "]+this.objName["
                    + objName + "]");
            // For example, objName "w_x", pgContext "2", objContext "1" and editFlag "V" give
            // "w_x21_en_US_V.xsl".
            String fileName = objName + pgContext + objContext + "_"
                    + this.userLang + "_" + this.userCountry + "_" + editFlag
                    + ".xsl";
            File xslFile = null;
            // mkdir creates only the last folder, so the xsl folder must already exist; the result
            // of mkdir is not checked.
            if(!new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME).exists())
            {
            	BaseLogger.log("3",this.userInfo,null,"ITMProcessModel :: creating  theme folder");
            	new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME).mkdir();
            }
            xslFile = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME,fileName);
			BaseLogger.log("9",this.userInfo,null,new StringBuilder(" ITMProcessModel::getXSLFileName::xslFile[").append(xslFile).append("]").toString());
            BaseLogger.log("9",this.userInfo,null,"FileName :[" + xslFile.getAbsolutePath() + "] exists :[" + xslFile.exists() + "]");
            // An existing file is reused as it is, so a changed layout is picked up only after the
            // cached file is removed.
            if (xslFile.exists())
            {

                retFileName = xslFile.getAbsolutePath();

            }
            else
            //---------------
            {
                new InitialContext(new AppConnectParm()
                        .getProperty());
                BaseLogger.log("3",this.userInfo,null,"Looking up for XSLBuilder...");
                DW2XSLGenerator xslGen = null;
                String transDB            = this.userInfo.getTransDB();
                BaseLogger.log("3",this.userInfo,null,"DW2XSLGenerator transDB :"+transDB);

                // Generation uses the same object, contexts, edit flag and user as the file name,
                // so the cached file matches what would be generated.
                xslGen = new DW2XSLGenerator(objName, objContext, pgContext,
                    editFlag,this.userInfo);
                String xslString = xslGen.generateXSLString(this.userInfo);

                // A result ending in ".xsl" is taken as a file name and returned unchanged;
                // anything else is treated as XSL text and cached in xslFile.
                if (!xslString.endsWith(".xsl"))
                {
                    // getBytes uses the platform default charset, so the written file's encoding
                    // follows the server's default.
                    byte[] buffer = xslString.getBytes();
                    int bytes = buffer.length;
                    BaseLogger.log("3",this.userInfo,null,"Writing XSL String to file :[" + xslFile.getAbsolutePath()
                            + "]");
                    FileOutputStream fos = new FileOutputStream(xslFile);
                    fos.write(buffer, 0, bytes);
                    fos.flush();
                    fos.close();
                    fos = null;
                    // The written file's absolute path is returned, the same value the cached
                    // branch returns on later calls.
                    retFileName = xslFile.getAbsolutePath();
                }
                else
                {
                    retFileName = xslString;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            throw new ITMException(e);
        }
        BaseLogger.log("2",this.userInfo,null,"Getting XSLFileName Data ...........retFileName:[" + retFileName + "]");
        return retFileName;
        //----------------------
    }

    private void applyEventRetString(String toApplyString, Document detailDom)
            throws ITMException
    {
        try
        {
            // An empty reply changes nothing, while a null reply fails on length() and is wrapped
            // as an ITMException.
            if (toApplyString.length() > 0)
            {
                E12GenericUtility gu = new E12GenericUtility();
                Document dom = gu.parseString(toApplyString);
                NodeList rootNodeList = dom.getElementsByTagName("Root");
                // Falls back to DocumentRoot, and unless exactly one root element is found, the
                // reply is ignored.
                if (rootNodeList.getLength() == 0)
                {
                    rootNodeList = dom.getElementsByTagName("DocumentRoot");
                }

                if (rootNodeList.getLength() == 1)
                {
                    NodeList domChildList = rootNodeList.item(0)
                            .getChildNodes();
                    int noOfDomChild = domChildList.getLength();
                    String nodeName = "";
                    String nodeValue = "";
                    int detailLength = "Detail".length();

                    for (int domChildCtr = 0; domChildCtr < noOfDomChild; domChildCtr++)
                    {
                        Node domChildNode = domChildList.item(domChildCtr);
                        if (domChildNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            nodeName = domChildNode.getNodeName();
                            if (nodeName.startsWith("Detail"))
                            {
                                // The suffix after "Detail" is the context number: "Detail2" gives
                                // "2", and a bare "Detail" gives "", which setValueOnDom maps to
                                // "1".
                                String ctxNo = nodeName.substring(nodeName
                                        .indexOf("Detail")
                                        + detailLength);
                                NodeList detailChildList = domChildNode
                                        .getChildNodes();
                                int noOfDetailChild = detailChildList
                                        .getLength();
                                for (int detChildCtr = 0; detChildCtr < noOfDetailChild; detChildCtr++)

                                {
                                    Node colNameNode = detailChildList
                                            .item(detChildCtr);
                                    if (colNameNode.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        nodeName = colNameNode.getNodeName();
                                        // Children named "attribute" are skipped; every other
                                        // element child is copied as one column.
                                        if (nodeName != null
                                                && !nodeName
                                                        .equals("attribute"))
                                        {
                                            setValueOnDom(ctxNo, colNameNode,
                                                    detailDom);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    gu = null;
                }
            }
        }
        catch (ITMException itme)
        {
            throw itme;
        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }

    private void setValueOnDom(String objContext, Node fromNode,
            Document detailDom) throws ITMException
    {
        try
        {
            BaseLogger.log("3",this.userInfo,null,"Setting value for obj context :[" + objContext + "]");
            // A null or empty context is treated as context "1".
            if (objContext == null
                    || (objContext != null && objContext.length() == 0))
            {
                objContext = "1";
            }
            NodeList detailList = detailDom.getElementsByTagName("Detail"
                    + objContext);
            int noOfDetails = detailList.getLength();
            // Every Detail<n> element of the target DOM is updated, not only the first.
            for (int detCtr = 0; detCtr < noOfDetails; detCtr++)
            {
                Node detailNode = detailList.item(detCtr);
                NodeList detailChildList = detailNode.getChildNodes();
                int noOfDetailChild = detailChildList.getLength();
                for (int detChildCtr = 0; detChildCtr < noOfDetailChild; detChildCtr++)
                {
                    Node toColNameNode = detailChildList.item(detChildCtr);
                    // Columns are matched by element name, and target columns with no matching
                    // source column keep their values.
                    if (toColNameNode.getNodeType() == Node.ELEMENT_NODE
                            && fromNode.getNodeName().equals(
                                    toColNameNode.getNodeName()))
                    {
                        Node toColValueNode = toColNameNode.getFirstChild();
                        Node fromColValueNode = fromNode.getFirstChild();
                        String nodeValue = "";
                        if (fromColValueNode != null)
                        {
                            // Only the first child of the source column is read; a null value or
                            // the text "null" in any case becomes "".
                            nodeValue = fromColValueNode.getNodeValue();
                            if (nodeValue == null
                                    || "null".equalsIgnoreCase(nodeValue))
                            {
                                nodeValue = "";
                            }
                        }

                        // An existing text or CDATA child is overwritten in place. An empty
                        // column, or one whose first child is an element, gets a new CDATA child
                        // appended instead.
                        if (toColValueNode != null
                                && toColValueNode.getNodeValue() != null)
                        {
                            toColValueNode.setNodeValue(nodeValue);
                        }
                        else
                        {
                            CDATASection cDataSection = detailDom
                                    .createCDATASection(nodeValue);
                            toColNameNode.appendChild(cDataSection);
                        }
                        //-------setting the attribute value
                        NamedNodeMap fromColAttrMap = fromNode.getAttributes();
                        NamedNodeMap toColAttrMap = toColNameNode
                                .getAttributes();
                        int fromColAttrMapLength = fromColAttrMap.getLength();
                        int toColAttrMapLength = toColAttrMap.getLength();
                        // Attributes are merged: names and values are trimmed, a target attribute
                        // with the same name is overwritten, and a missing one is added. Target
                        // attributes absent from the source remain.
                        for (int fromAttrCnt = 0; fromAttrCnt < fromColAttrMapLength; fromAttrCnt++)
                        {
                            Node eachAttribute = fromColAttrMap
                                    .item(fromAttrCnt);
                            String attributeName = eachAttribute.getNodeName()
                                    .trim();
                            String attributeValue = eachAttribute.getNodeValue()
                                    .trim();
                            boolean isAttrFound = false;
                            for (int toAttrCnt = 0; toAttrCnt < toColAttrMapLength; toAttrCnt++)
                            {
                                Node currDetAttr = toColAttrMap.item(toAttrCnt);
                                String currAttrName = currDetAttr.getNodeName()
                                        .trim();
                                if (attributeName.equals(currAttrName))
                                {
                                    isAttrFound = true;

                                    currDetAttr.setNodeValue(attributeValue);
                                }
                            }
                            if (!isAttrFound)
                            {
                                ((Element)toColNameNode).setAttribute(attributeName,
                                        attributeValue);
                            }

                        }// ---end of for for setting attribute value
                        // -----------end of setting the attribute value
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new ITMException(e);
        }
    }

    public String getTranComplMsg(String objName , UserInfoBean userInfo) throws ITMException
    {
        String winName = "" ;
        String tranComplMsg = "";
		try
		{
            
            // Adds "w_" unless the trimmed name already starts with it in any case: "sorder" gives
            // "w_sorder" and "W_Sorder" is kept. A null or blank name leaves winName "".
            if(objName != null && objName.trim().length()>0)
            {
             if(objName.trim().toLowerCase().startsWith("w_"))
                winName = objName.trim(); 
             else
                winName = "w_"+objName.trim(); 
            }
            
            // This log line reads this.userInfo, so the model's own user must be set even though
            // the lookup below uses the userInfo argument.
            BaseLogger.log("3",this.userInfo,null,"this.userInfo11 :"+this.userInfo.toString());
            	DBAccessEJB dbAccess = new DBAccessEJB();
                tranComplMsg = dbAccess.getTranComplMsg(winName ,userInfo);
                dbAccess = null;
                
	    	}
 		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
        return tranComplMsg ;
    }

}
