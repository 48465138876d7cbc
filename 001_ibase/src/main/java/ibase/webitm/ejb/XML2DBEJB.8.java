package ibase.webitm.ejb;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal
{
    protected transient InitialContext initialContext = null;
    String currPKNames = null;
    
    /**
     * Any failure from the utility is logged and rethrown wrapped in ITMException.
     */
    private String getDBDateFormat() throws ITMException, Exception 
    {
        String dateFormatStr = null;
        try
        {
            E12GenericUtility genericUtility = new E12GenericUtility();
            dateFormatStr = genericUtility.getDBDateFormat();
        }
        catch (Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getDBDateFormat :==>\n"+e);
            throw new ITMException(e);
        }
        return dateFormatStr;
    }
    
    /**
     * Wraps a header fragment in the fixed DocumentRoot, group0 and Header0 envelope, keeping
     * description elements ahead of the node content. nodeString is inserted as is, without
     * escaping.
     */
    private String getNormalizeString(String nodeString) throws ITMException 
    {
        StringBuffer tempStringBuff = new StringBuffer();
        try
        {
            tempStringBuff.append("<DocumentRoot>");
            tempStringBuff.append("<description>Datawindow Root</description>");
            tempStringBuff.append("<group0>");
            tempStringBuff.append("<description>Group0 description</description>");
            tempStringBuff.append("<Header0>");
            tempStringBuff.append("<description>Header0 members</description>");
            tempStringBuff.append(nodeString);
            tempStringBuff.append("</Header0>");
            tempStringBuff.append("</group0>");
            tempStringBuff.append("</DocumentRoot>");
        }
        catch (Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getNormalizeString :==>\n"+e);
            throw new ITMException(e);
        }
        return tempStringBuff.toString();
    }
    
    private void debug(String value) 
    {
        BufferedWriter logFileWriter = null;
        String logFileName=null;
        try 
        {
            // Each call opens the log under the JBOSSHOME log folder in append mode, writes one
            // timestamped line and closes it again, so entries from earlier calls are kept.
            logFileName=CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+"PKFieldReplaceLog.log";
            logFileWriter = new BufferedWriter(new FileWriter(logFileName, true));
            logFileWriter.write("[" + new java.util.Date() + "] [" + value + "]");
            logFileWriter.newLine();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            try 
            {
                if (logFileWriter != null) 
                {
                    logFileWriter.flush();
                    logFileWriter.close();
                    logFileWriter = null;
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                logFileWriter = null;
            }
        }
    }
    
    private String getLineNoOfTaxDetail(Node taxDetailNode) throws ITMException
    {
        String lineNo = "";
        NodeList detailChildList = null;
        Node currChild = null;
        try
        {
            // Only element nodes whose name starts with "Detail" are searched; any other node
            // returns just the three-space padding.
            if(taxDetailNode!=null && taxDetailNode.getNodeType() == Node.ELEMENT_NODE && taxDetailNode.getNodeName().startsWith("Detail"))
            {
                detailChildList =taxDetailNode.getChildNodes();
                // If several LINE_NO children exist, the last one with a text value wins, since
                // the loop keeps overwriting lineNo.
                for(int dCtr=0;dCtr<detailChildList.getLength();dCtr++)
                {
                    currChild = detailChildList.item(dCtr);
                    if(currChild.getNodeName().equalsIgnoreCase("LINE_NO") && currChild.getFirstChild()!= null && currChild.getFirstChild().getNodeValue()!=null)
                    {
                        lineNo = currChild.getFirstChild().getNodeValue();
                    }
                }
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getLineNoOfTaxDetail :==>\n"+e);
            throw new ITMException(e);
        }
        BaseLogger.log("2",null,null,"lineNo:[   "+lineNo+"]");
        
        // Pads the value with three leading spaces, so an empty LINE_NO still yields a three-space
        // string and never an empty one.
        return "   "+lineNo;
    }
    
    /**
     * Builds the JNDI context from AppConnectParm properties and stores it in the transient
     * initialContext field.
     */
    private void setInitialContext() throws ITMException 
    {
        try 
        {
            AppConnectParm appConnect = new AppConnectParm();
            initialContext = new InitialContext(appConnect.getProperty());
        } 
        catch (Exception e) 
        {
            BaseLogger.log("0",null,null,"Exception :MasterStatefulBean :setInitialContext :");
            throw new ITMException(e);
        }
    }
    /**
     * Depends on currPKNames having been set on this instance beforehand; the field is not passed
     * in.
     */
    private boolean isPKField(String currElement)
    {
        boolean isPresent = false;
        try
        {
            // currPKNames is a colon-separated list, for example "TRAN_ID:LINE_NO"; matching is
            // case-insensitive. If it is null the tokenizer throws, the exception is logged and
            // the method returns false.
            StringTokenizer st = new StringTokenizer(currPKNames,":");
            while(st.hasMoreTokens())
            {
                String compareString = st.nextToken();
                if(compareString.equalsIgnoreCase(currElement))
                isPresent = true;
            }
        }
        catch(Exception e)
        {
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB:isPKField Method:"+e);
        }
        return isPresent;
    }
    /**
     * Returns an empty string when no PROPERTIES row matches or when the query fails, because
     * query errors are logged and swallowed here. Only a failure while closing resources is
     * rethrown as ITMException.
     */
    private String getProperties(String propName,String transDB) throws ITMException
    {
    	StringBuffer sqlStringBuff=new StringBuffer();
    	String propValue = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
        ConnDriver connDriver = null;
        try
        {
        	connDriver = new ConnDriver();
        	conn = connDriver.getConnectDB(transDB);
	        sqlStringBuff.append("SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = ?");
	        pstmt = conn.prepareStatement(sqlStringBuff.toString());
	        pstmt.setString(1,propName);
	        rs = pstmt.executeQuery();
	        if(rs.next()) 
	        {
	        	propValue = rs.getString("PROP_VALUE");
	        }
	        // The result set and statement are closed early and set to null, so the finally block
	        // closes only what is still open, which always includes the connection.
	        if(rs != null)
	        {
	        	rs.close();
                rs = null;
			}
	        if(pstmt != null)
	        {
				pstmt.close();
	        	pstmt = null;
	        }
        }
        catch(Exception exp)
        {
        	BaseLogger.log("0",null,null,"Excepton in getProperties -- >"+exp.getMessage());
        	exp.printStackTrace();
        }
        finally
        {
        	try
            {
				if(rs != null)
				{
					rs.close();
	        	rs = null;
				}
				if(pstmt != null)
				{
					pstmt.close();
	        	pstmt = null;
				}
                if(conn!=null)
                {
                    conn.close();
                    conn = null;
                }
			}
			catch (SQLException se)
            {
				se.printStackTrace();
				throw new ITMException(se);
			}
        }
        return propValue;
    }
    
    /**
     * Falls back to 1 when the object detail map is null or has no HEADER_FORM_NO entry. Any
     * lookup or parse failure is printed and also yields 1.
     */
    private int getHeaderFormNo(String objName,String userId){
    	int headerFormNoLocal = 1;
    	AppConnectParm appConnect = new AppConnectParm();
        DBAccessEJB dbAccess = null;
        UserInfoBean userInfo = null;
        HashMap objDetailMap = null;
        try {
			new InitialContext (appConnect.getProperty ());
			dbAccess = new DBAccessEJB();
			userInfo = dbAccess.createUserInfo(userId);
			objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
			if (objDetailMap != null ){
				// The map value is cast to String, so a value of another type throws
				// ClassCastException, which the generic catch turns into the default of 1.
				String hdrFormNo = objDetailMap.get("HEADER_FORM_NO") != null ? (String) objDetailMap.get("HEADER_FORM_NO") : "1" ;
				headerFormNoLocal = Integer.parseInt(hdrFormNo);
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return headerFormNoLocal;
    }
}
