/*
 * Answers transaction-link requests with XML, after checking that the session holds a USER_INFO
 * bean. With ACTION GET_XML_HDR_DATA it walks the ~~-separated object names and key values, loads
 * each object's form rows into the shared objFormInfoMap, derives a header metadata name from that
 * map, and has DB2XMLGenerator build one XML fragment per object, all wrapped in a single root
 * element. Any other action returns the text TransactionLinksEJB builds from REFSER and REFID.
 * Errors are written back as an error string: XML, unless the session carries ERR_MSG, in which
 * case HTML.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.TransactionLinksEJB;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
        This servlet is used to fetch the data when creating the xml nodes for 
        transaction link nodes
      */
public class TransLinkDataServlet extends HttpServlet
{

  /**
   * GET requests are handled exactly as POST.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
                                                   throws IOException, ServletException
  {
    doPost( request, response );
  }

  public void doPost( HttpServletRequest request, HttpServletResponse response)
                                                 throws IOException, ServletException
  {
    BaseLogger.log("2", null, null, "****** TransLinkDataServlet Called******" );

    E12GenericUtility genericUtility = new E12GenericUtility();
    // checkNull turns absent, blank or literal "null" parameters into empty strings, so the length
    // checks below never see null.
    String refSer = checkNull( request.getParameter( "REFSER" ) );
    String refID = checkNull( request.getParameter( "REFID" ) );
    String objName = checkNull( request.getParameter( "OBJNAME" ) );
    String action = checkNull( request.getParameter( "ACTION" ) );

    UserInfoBean userInfo = (UserInfoBean)request.getSession().getAttribute("USER_INFO");

    BaseLogger.log("2", null, null, "RefSer ["+refSer+"] RefID["+refID+"] objName["+objName+"]" );
    try
    {
      // A missing USER_INFO drops the session and throws; the catch below then finds no ERR_MSG on
      // the new session that getSession() creates, so the reply is the XML error string.
      if (userInfo == null)
      {
        request.getSession().invalidate();
        throw new BaseException(new Exception("SESSION_EXPIRED"));
      }

      TransactionLinksEJB tle = new TransactionLinksEJB();
      // When REFSER is blank it is looked up from OBJNAME, and this happens before the action is
      // checked.
      if( refSer.length() == 0 )
      {
        BaseLogger.log("3", null, null, "refSer is blank getting from objName" );
        refSer = tle.getRefSerFromObjName( objName, userInfo );
      }
      
      if("GET_XML_HDR_DATA".equals(action))
      {
        String pkFieldValue = "";
        String responseStr = "";
        String tempRespStr = "";
        String objNameStr = checkNull( request.getParameter( "OBJNAME_STR" ) );
        String pkFieldValueStr = checkNull( request.getParameter( "PK_FLD_VALUE" ) );
        if( objNameStr.length() > 0)      
        {
          AppConnectParm appConnect = new AppConnectParm();
          new InitialContext(appConnect.getProperty());

          // The two lists are matched by position: the nth object name pairs with the nth key
          // value, and a missing key value becomes empty.
          String[] objNameArry = objNameStr.split( "~~" );
          String[] pkFieldValueArry = pkFieldValueStr.split( "~~" );

          for(int cnt = 0; cnt < objNameArry.length; cnt++)
          {
            objName = objNameArry[cnt];
            if( objName.length() > 0)
            {
              pkFieldValue = (cnt < pkFieldValueArry.length) ? pkFieldValueArry[cnt] : "";
              // Key values holding a comma or colon are reduced to one plain value; one holding
              // either but ending in neither is left unchanged.
              if( (pkFieldValue.indexOf(",") != -1 ) || (pkFieldValue.indexOf(":") != -1 ) )
              {
                if ( pkFieldValue.endsWith(",") )
                {
                  // Only the last piece survives the loop: for example A:1,B:2, splits into A:1
                  // and B:2 (split drops the trailing empty piece) and yields B2.
                  String[] pkFieldValArry = pkFieldValue.split( "," );
                  for(String eachPkFieldVal : pkFieldValArry)
                  {
                    pkFieldValue = (eachPkFieldVal.indexOf(":") != -1) ? eachPkFieldVal.replace(":", "") : eachPkFieldVal;
                  } 
                }
                else if ( pkFieldValue.endsWith(":") )
                {
                    // Every colon is removed, not just the last, so AB:C: becomes ABC.
                    pkFieldValue = (pkFieldValue.indexOf(":") != -1) ? pkFieldValue.replace(":", "") : pkFieldValue;
                }
              }

              DBAccessEJB dbAccess = new DBAccessEJB();
              ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo );
              String metaDataFileName;
              // objFormInfoMap is an instance field shared by all requests to this servlet, so
              // filling it and reading the form name from it happen under one lock, keeping
              // another request from swapping the map in between.
              synchronized(this)
              {
                setObjFormInfoMap(objFormsDetailList);
                BaseLogger.log("3", null, null, "\n\nTransLinkDataServlet : GET_XML_HDR_DATA : Request Parameters : ---------- \n OBJ_NAME : ["+objName+"] \n PK_FLD_VAL : ["+pkFieldValue+"]"+"\n\n------------ END ---------");

                // The header metadata name is the object name, then 2, then the name of form 1;
                // with no form name stored, getFormName falls back to 1, so object abc gives
                // abc21.
                metaDataFileName = objName+"2"+getFormName("1");//fetching header information here
              }
              DWFactory dws = new DWFactory(userInfo);
              //Try to get the DataObject corresponding to the metaDataFileName & userInfo
              DWObject dwObject = dws.getDataWindow(metaDataFileName);
              //Get the list of primary key log names and data types
              ArrayList primaryKeyLogNameList = dwObject.getPrimaryKeyLogNameList();
              ArrayList primaryKeyDataTypeList = dwObject.getPrimaryKeyDataTypeList();

              StringBuffer headerPKFieldNamesBuff = new StringBuffer();
              StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

              // Names and data types are read by the same index, so the type list must hold at
              // least as many entries as the name list, or get throws.
              for(int i = 0; i < primaryKeyLogNameList.size(); i++)
              {
                headerPKFieldNamesBuff.append((String)primaryKeyLogNameList.get(i)).append(":");
                headerPKFieldDataTypesBuff.append((String)primaryKeyDataTypeList.get(i)).append(":");
              }

              // Only the names lose their trailing colon; the types keep it, so types C and N are
              // passed on as C:N:.
              if(headerPKFieldNamesBuff.length() > 0)
              {
                headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length()-1);
              }

              String headerPKFieldDataTypes = headerPKFieldDataTypesBuff.toString();

              DB2XMLGenerator db2xmlgen = new DB2XMLGenerator(objName);
              db2xmlgen.setObjFormsDetailList(objFormsDetailList);
              // The generated map is keyed by key value, so this object's fragment is fetched with
              // the same pkFieldValue that was passed in.
              TreeMap headerXMLTreeMap = db2xmlgen.createDataMap( objName, "1", "2", pkFieldValue, headerPKFieldDataTypes, "", "Detail", userInfo.toString() );
              String tempStr = (String)headerXMLTreeMap.get(pkFieldValue);

              tempRespStr += tempStr;
              dbAccess = null;
            }
          }
        }
        // Even with no object names the root element is emitted, and that empty reply then fails
        // the Detail1 check below.
        responseStr += "<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?><root>"+tempRespStr+"</root>";
        BaseLogger.log("3", null, null, "\n\nTransLinkDataServlet : GET_XML_HDR_DATA : ResponseStr : --------\n\n "+responseStr+"\n\n------------ END ---------");
        // A reply with no Detail1 anywhere in it, such as an empty <root></root>, is replaced by
        // the plain text Failure while the content type stays text/xml.
        if( !responseStr.contains("Detail1") )
        {
          responseStr = "Failure";
        }
        BaseLogger.log("3", null, null, "responseStr for action [ "+action+" ] is [ "+responseStr+" ]" );

        response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
        response.getWriter().write( responseStr );
      }
      else
      {
        // All other actions return the links data built from the reference series and id.
        String transDataStr = tle.getTransactionLinksData( refSer, refID, userInfo );
        response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
        response.setHeader("Cache-Control", "no-cache");
        response.getWriter().write( transDataStr );
      }
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception occurs "+e.getMessage() );
      try
      {
        e.printStackTrace();
        PrintWriter writer = response.getWriter();
        String errMsg = "";
        // An ERR_MSG set on the session elsewhere switches the reply to an HTML message prefixed
        // ERR_MSG :.
        if( request.getSession().getAttribute("ERR_MSG") == null )
        {
          response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
          errMsg = genericUtility.createErrorString( e );
        }
        else
        {
          String sessMsg = (String)(request.getSession().getAttribute("ERR_MSG"));
          response.setContentType("text/html; charset="+CommonConstants.ENCODING);
          errMsg = "ERR_MSG :"+sessMsg;
        }
        response.setContentLength(errMsg.length());
        writer.println(errMsg);
        writer.flush();
        writer.close();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Returns an empty string for null, for "null" in any case, or for whitespace only; any other
   * value is returned untrimmed, so " a " keeps its spaces.
   */
  private String checkNull(String value)
  {
    if( value == null || "null".equalsIgnoreCase( value ) || value.trim().length() == 0)
    {
      value = "";
    }
    return value;
  }

  /**
   * Maps each form's context number to formType;parentKeyCol;scrType;formName; it is replaced on
   * each setObjFormInfoMap call and read by getObjPropValue.
   */
  private HashMap <String, String> objFormInfoMap = null;
  private String OBJ_INFO_SEPARATOR = ";";

  /**
   * Each entry of dbValues is a row list read by position: 14 is the form context used as key, and
   * 16, 18, 15 and 32 give the stored parts, with null turned into empty. A later row with the
   * same context overwrites an earlier one, and an exception part way through leaves only the rows
   * read so far in the new map.
   */
  private void setObjFormInfoMap(ArrayList dbValues)
  {
    String title;
    String objContext, formName, parentKeyCol;
    String scrType = "";
    String dbFormType = "";
    ArrayList currForm = null;
    try
    {
      objFormInfoMap = new HashMap<String, String>();
      for(int i = 0; i < dbValues.size(); i ++)
      {
        currForm = (ArrayList)dbValues.get(i);
        title = (String)currForm.get(0);
        objContext = (String)currForm.get(14);
        scrType = (String)(currForm.get(15) == null ? "" : currForm.get(15));
        dbFormType = (String)(currForm.get(16) == null ? "" : currForm.get(16));
        formName = (String)(currForm.get(32) == null ? "" : currForm.get(32));
        parentKeyCol = (String)(currForm.get(18) == null ? "" : currForm.get(18));

        BaseLogger.log("3", null, null, "objContext =[" + objContext + "], formName =[" + formName + "]");
        objFormInfoMap.put(objContext, dbFormType + OBJ_INFO_SEPARATOR + parentKeyCol + OBJ_INFO_SEPARATOR + scrType + OBJ_INFO_SEPARATOR + formName);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    BaseLogger.log("2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::" + objFormInfoMap);
  }

  /**
   * Splits the stored entry for formNo on ; and returns the part for the given property; an
   * unknown form or property yields empty. String.split drops trailing empty parts, so F;;S; gives
   * three parts and FORM_NAME comes back empty through the length check.
   */
  private String getObjPropValue(String formNo, String objPropName)
  {
    String value = "";
    try
    {
      String objFromInfo = "";
      String[] strArr;

      if(objFormInfoMap == null)
      {
        BaseLogger.log("3", null, null, objPropName + "= []");
        return "";
      }
      
      objFromInfo = objFormInfoMap.get(formNo);
      if(objFromInfo != null)
      {
        strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);
        if("FORM_TYPE".equalsIgnoreCase(objPropName))
        {
          value = (strArr != null && strArr.length >0) ? strArr[0] : "";
        }
        else if("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
        {
          value = (strArr != null && strArr.length >1) ? strArr[1] : "";
        }
        else if("SCR_FLAG".equalsIgnoreCase(objPropName))
        {
          value = (strArr != null && strArr.length >2) ? strArr[2] : "";
        }
        else if("FORM_NAME".equalsIgnoreCase(objPropName))
        {
          value = (strArr != null && strArr.length >3) ? strArr[3] : "";
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    BaseLogger.log("2", null, null, objPropName + "= [" + value + "]");
    return value;
  }

  /**
   * Falls back to the form number itself when no form name is stored, e.g. 1 stays 1.
   */
  private String getFormName(String formNo)
  {
    String formName = getObjPropValue(formNo, "FORM_NAME");
    if((formName == null) || (formName.length() == 0))
    {
      formName = formNo;
    }
    return formName;
  }

}
