/*
 * Produces the HTML for a free-form page: the caller sets the object name, contexts, edit flag,
 * request parameters and user, then calls getHTMLData. That method resolves an XSL file and
 * fetches the form XML from the free-form component. It transforms the XML with that XSL only when
 * the XML has a Detail1 element, and otherwise marks that no data was found. The XSL file comes
 * from the web editor path when a file with the expected name exists there; otherwise an XSL
 * builder component either returns XSL text, which is written to that file, or returns a file
 * name.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ITMFreeFormEJB;
import ibase.webitm.ejb.XSLBuilderEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 Bean class for ITMFreeForm
 */


public class ITMFreeFormBean implements Serializable {

    String objName;
    /**
     * These defaults stay in place when a setter receives null, the text "null" or an empty
     * string.
     */
    String pContext = "2";
    String objContext = "1";
    /**
     * "A" requests a blank add form and "V" a view form; any other flag leaves the XML null.
     */
    String editFlag = "A";
    String reqParamStr = "";
    /**
     * Starts true and is set false only by getHTMLData when the XML has no Detail1 element;
     * nothing resets it.
     */
    private boolean isDataFound=true;
    String userLang ="en";
    String userCountry ="US";

    UserInfoBean userInfo = null;

    /**
     * Editor name, used both in the XSL path lookup map and in the builder's editor detail string.
     */
    private String editor = "WebEditor";

    public String getEditor()
    {
    	return editor;
    }
    public void setEditor(String editor)
    {
    	this.editor=editor;
    }
    public void setObjName( String objName ) {
        this.objName = objName;
    }
    public String getObjName( ) {
        return objName;
    }

    public void setPContext( String pContext ){
        if( pContext != null && !"null".equalsIgnoreCase( pContext ) &&
            pContext.length( ) > 0 ){
        this.pContext = pContext;
        }
    }
    public String getPContext( ) {
        return pContext;
    }

    public void setObjContext( String objContext ){
        if( objContext != null && !"null".equalsIgnoreCase( objContext ) &&
            objContext.length( ) > 0 ){
        this.objContext = objContext;
        }//end if
    }
    public String getObjContext( ) {
        return objContext;
    }

    public void setEditFlag( String editFlag ){
        if( editFlag != null && !"null".equalsIgnoreCase( editFlag ) &&
            editFlag.length( ) > 0 ){
        this.editFlag = editFlag;
        }//end if
    }
    public String getEditFlag( ) {
        return editFlag;
    }

    public void setRequestParamStr( String reqParamStr ) {
        this.reqParamStr = reqParamStr;
    }

    public boolean isDataFound( ){
    	return isDataFound;
    }

    public void setUserInfo( UserInfoBean userInfo ) {
        this.userInfo = userInfo;
    }


    public String getHTMLData( ) throws ITMException {
        String xmlData="";
        String xslFileName="";
        Document dataDom=null;
        String retHTMLStr="";
        NodeList nodeList=null;
        try{
            E12GenericUtility genericUtility = new E12GenericUtility( );
            // The XSL name is resolved before the XML is fetched, so a null user already fails in
            // getXSLFileName.
            xslFileName = getXSLFileName( );
            xmlData = getXMLData( );

            // Null or empty XML returns an empty string and leaves isDataFound unchanged.
            if(xmlData!=null && xmlData.length()>0){
                dataDom=genericUtility.parseString( xmlData );
                nodeList=dataDom.getElementsByTagName( "Detail1" );
                if(nodeList.item( 0 ) != null){
                    // The transform writes its output under a temp folder of the application
                    // context.
                    String targetDir= CommonConstants.APPLICATION_CONTEXT+File.separator+"temp";
                    retHTMLStr = genericUtility.transformToString(xslFileName,xmlData,targetDir,"Output",".html");
                }else{
                    isDataFound=false;
                }
            }

        } //end of try
        //////////////// catch (in order of hierarchy) //////////////////
        catch( ITMException itme ){
            throw itme;
        } //end of catch
        catch( Exception e ){
            throw new ITMException( e );
        } //end of catch
        return retHTMLStr;
    }


    public String getXMLData( ) throws ITMException {
        String retXMLStr = null;
        try{
            if( userInfo != null ){
                new InitialContext(
                new AppConnectParm( ).getProperty( ) );
                ITMFreeFormEJB itmFreeForm = new ITMFreeFormEJB( );

                // Both calls pass objName + pContext + objContext as the form key; with the
                // default contexts and object X this is "X21".
                if( "A".equalsIgnoreCase( editFlag ) ){
                    retXMLStr = itmFreeForm.getBlankAddForm( objName, objContext,
                        objName + pContext + objContext, reqParamStr, userInfo );
                } else if( "V".equalsIgnoreCase( editFlag ) ) {
                    retXMLStr = itmFreeForm.getViewFreeForm( objName, objContext,
                        objName + pContext + objContext, reqParamStr, userInfo );
                }
            } else {
                // Without a user, a message string is returned in place of form XML.
                retXMLStr = Messages.getString( "ITMFreeFormBean_userInfoNotInSession" );
            }//end if
        }//end of try
        /////////////// catch (in order of hierarchy) ///////////////////
        catch( ITMException itme ){
            throw itme;
        }//end of catch
        catch( Exception e ) {
            throw new ITMException( e );
        }//end of catch
        return retXMLStr;
    }//end getXMLData

    private String getXSLFileName( ) throws ITMException {
        String retFileName = null;
        try{

            // Example: object SO, contexts 2 and 1, flag A gives "SO21_en_US_A.xsl".
            String fileName = objName + pContext + objContext + "_" +
                userLang + "_" + userCountry + "_" + editFlag + ".xsl";
            HashMap<String,String> propEditorInfoMap = new HashMap<>();
            if(userInfo != null){
            	propEditorInfoMap.put("PROFILE_ID_RES",userInfo.getProfileIdRes());
            	propEditorInfoMap.put("ENTERPRISE_ID_RES",userInfo.getEnterprise());
            	propEditorInfoMap.put("USER_ID",userInfo.getLoginCode());
            }
            propEditorInfoMap.put("EDITOR", getEditor());
            
            String defaultPath = null;
            defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap, userInfo.getTransDB());
            File xslFile = new File( defaultPath,fileName );
            File xslBaseDir = new File( defaultPath, "." ).getCanonicalFile( );
            // Rejects a name that resolves outside the XSL base directory, such as one that climbs
            // out through ".." in objName.
            if( !xslFile.getCanonicalFile( ).toPath( ).startsWith( xslBaseDir.toPath( ) ) ){
                throw new IllegalArgumentException( "Invalid XSL file name [" + fileName + "]" );
            }
            // An existing file is reused, so this method does not rebuild an XSL that is already
            // cached on disk.
            if( xslFile.exists( ) ){
                retFileName = xslFile.getAbsolutePath( );
            }else{


            AppConnectParm appConnect = new AppConnectParm();
            Properties p = appConnect.getProperty();
            new InitialContext(p);
            XSLBuilderEJB xslBuilderEJB = new XSLBuilderEJB( );
            String xslString = "";

            String transDB = "";
            String profileIdRes = "";
            String profileId = "";

            if( userInfo != null ){
                transDB = userInfo.getTransDB( );
                profileIdRes = userInfo.getProfileIdRes( );
                profileId = userInfo.getProfileId( );
            }//end if

            // The editor detail is the resource profile id and the editor name joined by
            // "~~SEP~~".
            String propertyEditorDtl = profileIdRes + "~~SEP~~" + getEditor( );

            // With a transaction database set, the builder gets the joined editor detail and the
            // user; otherwise it gets the lookup map and no user.
            if( transDB != null && !"null".equalsIgnoreCase( transDB.trim( ) ) &&
                transDB.trim( ).length( ) > 0 ){
                xslString = xslBuilderEJB.buildXSLString( objName, objContext,
                    userLang,userCountry, pContext, editFlag,
                    CommonConstants.APPLICATION_CONTEXT,
                    propertyEditorDtl, userInfo );
            } else {
                xslString = xslBuilderEJB.buildXSLString( objName, objContext,
                    userLang,userCountry, pContext, editFlag,
                    CommonConstants.APPLICATION_CONTEXT,
                    propEditorInfoMap, null );
            }
                // a result not ending in ".xsl" is the XSL content itself, otherwise it is a file name
                if( !xslString.endsWith( ".xsl") ){
                // The XSL text is encoded with the platform default charset.
                byte buffer[] = xslString.getBytes( );
                int bytes = buffer.length;
                FileOutputStream fos = new FileOutputStream( xslFile );
                fos.write( buffer, 0, bytes );
                fos.flush( );
                fos.close( );
                fos = null;
                retFileName = xslFile.getAbsolutePath( );
            } else {
                // The builder's result is returned as the XSL file path itself.
                retFileName = xslString;
            }//end if
            xslBuilderEJB = null;
            }
        }//end of try
        ////////////// catch (in order of hierarchy) /////////////////
        catch( Exception e ){
            throw new ITMException( e );
        } //end of catch
        return retFileName;
    }//end getXSLFileName



} //end of class
