package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I18NLabel implements Serializable
{
		
	Document doc	= null;
	static String nodeName = null;

	public String editFlag = "";
    public static String pageContext="1"	;
	
	String keyFlag = null;
	HashMap primarykeyMap;
	HashMap dataTypeMap;
	HashMap optionMap;
	String serverAddress = null;
	public HashMap<String, String> columnPrecisionMAP = new HashMap<String, String>();
	
	private String dataFieldDisplayAddForFirefoxBug(String tempColName){
		StringBuffer dataFieldDisplayAfterString = new StringBuffer();
		
		dataFieldDisplayAfterString.append("<SCRIPT type='text/javascript'><![CDATA[");
		dataFieldDisplayAfterString.append("if (navigator.userAgent.indexOf('Firefox') != -1) {");
		dataFieldDisplayAfterString.append("var textAreaField = document.getElementById('");
		
		dataFieldDisplayAfterString.append(tempColName);
		dataFieldDisplayAfterString.append("]]>");
		dataFieldDisplayAfterString.append("<xsl:value-of select='@domID' />");
		dataFieldDisplayAfterString.append("<![CDATA[');");
		dataFieldDisplayAfterString.append("var rows = parseInt(textAreaField.rows);");
		dataFieldDisplayAfterString.append("textAreaField.rows = rows - 1;");
		dataFieldDisplayAfterString.append("}");
		dataFieldDisplayAfterString.append("]]>");
		dataFieldDisplayAfterString.append("</SCRIPT>");
		
		return dataFieldDisplayAfterString.toString();
	}

	//*****Method Added for Converting  Unit Conversion -START ************//
	 
		private String callWebservice(String units,String value)
		{
		String ret="";

		  try{
		    // The address is read from TomcatAddress.xml once per instance and then reused. Only
		    // the text of the first TOMCAT_SERVER element is taken.
		    if(serverAddress==null)//UNIT CONVERSION
		    {

		 	   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			   DocumentBuilder db = dbf.newDocumentBuilder();
			   Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "TomcatAddress.xml");
			   NodeList serApp = doc.getElementsByTagName("TOMCAT_SERVER");
			   serverAddress =serApp.item(0).getFirstChild().getNodeValue().trim();
		     }
		      String endpoint =serverAddress+"/axis/services/PixelConverterService" ;
	          String methodName = "unitsToPixels" ;
		      Service service = new Service();
		      Call call = (Call) service.createCall();
		      call.setTargetEndpointAddress(new java.net.URL( endpoint));
		      call.setOperationName(
		                new javax.xml.namespace.QName("http://NvoServiceurl.org", methodName));
		      call.setUseSOAPAction( true );
		      call.setSOAPActionURI("http://NvoServiceurl.org/"+methodName);
		      Object[] objArr=new Object[2];
		      objArr[0] =(Object)units;
		      call.addParameter(new javax.xml.namespace.QName("http://NvoServiceurl.org", "units"),
		              XMLType.XSD_STRING, ParameterMode.IN);
		      objArr[1] =(Object)value;
		      call.addParameter(new javax.xml.namespace.QName("http://NvoServiceurl.org", "value"),
		              XMLType.XSD_STRING, ParameterMode.IN);
		      call.setReturnType( XMLType.XSD_STRING ); // The type of return is string
		       ret = (String) call.invoke(objArr); // invoke the call with argument as parameter
		       // A reply of "-1" is turned into null. If the call throws, the method returns ""
		       // instead, so callers can tell the two cases apart.
		       if(ret.equals("-1"))
		    	   ret = null;
		  }catch(Exception e)
		  {    	  
			   BaseLogger.log("0", null, null, " Exception :I18NLabel :callWebservice :==>" + e);
			   e.printStackTrace();
		  }
		  catch(Error e)
		  {    	 
			   BaseLogger.log("0", null, null, "Error :I18NLabel :callWebservice :==> " + e);
			   e.printStackTrace();
		  }
		  return ret;
		}
		
    //***********Converting  Unit Conversion -END *******************//
 private void setProperties() throws ITMException
 {
	// The three maps are rebuilt on every call, while columnPrecisionMAP is not cleared and keeps
	// earlier entries.
	primarykeyMap = new HashMap();
	dataTypeMap = new HashMap();
	optionMap= new HashMap();	
  try
  {
	  
	NodeList table_column = doc.getElementsByTagName("table_column");
	for (int i = 0; i < table_column.getLength(); i++)
	{
		Node eachColumn = table_column.item(i);
		NodeList eachColumnDetail = eachColumn.getChildNodes();

		String keyFlag = "false";
		String pkValue = "";
		String columntype = "";
		String optString="";
		for (int j=0;j < eachColumnDetail.getLength(); j++)
		{
			// Text nodes and empty elements are skipped. A key element therefore counts only if it
			// has a child node.
			if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("#text") == false && eachColumnDetail.item(j).getFirstChild() != null)
			{
				if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("type"))
				{
					columntype = eachColumnDetail.item(j).getFirstChild().getNodeValue();
					
					// char and String map to "String", datetime is kept, and every other type
					// becomes "number".
					if(columntype.equalsIgnoreCase("char") || columntype.equalsIgnoreCase("String"))
					{
						columntype = "String";
					}
					else if(columntype.equalsIgnoreCase("datetime"))
					{
						columntype = "datetime";
					}
					else
					{
						columntype = "number";
					}
				}
				else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("key"))
				{
					keyFlag = "true";
					
				}
				else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
				{
					pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
				}
				
			}
		}
				// Entries are keyed by column name. A column without a name is stored under "",
				// and a repeated name overwrites the earlier entry.
				primarykeyMap.put(new String(pkValue), new String(keyFlag)); 
				dataTypeMap.put(new String(pkValue), new String(columntype));
		
		//************* Added for column precision - START     ****************//				
		new E12GenericUtility();
		
		String fieldName = "";
		String precision = "";
		
		for (int k=0;k < eachColumnDetail.getLength(); k++)
		{
			Node currentChildNode = eachColumnDetail.item(k);
			
			if(currentChildNode != null
					&& (currentChildNode.getNodeType() == Node.ELEMENT_NODE))
			{ // Element Node 1
                String nodeName = currentChildNode.getNodeName();
                String nodeValue = "";
                if(currentChildNode.getFirstChild() != null)
                {
                    nodeValue = currentChildNode.getFirstChild().getNodeValue();
                }
                
                // Precision comes from the precision attribute of the type element, not from its
                // text.
                if("type".equalsIgnoreCase(nodeName )
                        && currentChildNode.getAttributes().getNamedItem("precision") != null)
                {
                	precision = currentChildNode.getAttributes().getNamedItem("precision").getNodeValue();   
                }
                else if("name".equalsIgnoreCase( nodeName )
                        && currentChildNode.getFirstChild() != null)
                {
                	fieldName = currentChildNode.getFirstChild().getNodeValue();   
                }
                
			}	
		}
		
		// A precision is recorded only when both the name and the precision are non-empty.
		if(!"".equals(fieldName) && !"".equals(precision))
		{
			columnPrecisionMAP.put(fieldName, precision);
		}
		
		//************* Added for column precision - END   **********************//	
	}    
   }
  catch(Exception e)
  {
      e.printStackTrace();        
	  BaseLogger.log("0", null, null," Error in I18NLabel:setProperties()" + e);	    
  }  
}
 /**
  * Fills optionMap with an XSL fragment per column name. Columns without a values element map to
  * "".
  */
 private void getOptionString(boolean isPrimaryKey, int tabIndex) throws ITMException 
{	
		try
        {    			 
			int ctr1,ctr2,ctr3; 
			NodeList tableColumn= doc.getElementsByTagName("table_column");
	       	
	       	for (int i = 0; i < tableColumn.getLength(); i++)
    		{
	       		Node eachColumn = tableColumn.item(i);
	       		NodeList eachColumnDetail = eachColumn.getChildNodes();
	       		String keyFlag1 = "false";
	       		String pkValue = "";//primaryKey
	       		String columntype = "";
	       		String optString="";
	       		for (int j=0;j < eachColumnDetail.getLength(); j++)
        		{	       			
	       			if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
	       			{	       				
	       				pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();
	       			} 
	       			else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("values"))
	       			{
	       				Node opt = (Node)eachColumnDetail.item(j);
	       				NodeList values = opt.getChildNodes();
	       				boolean isBlankOptionExist=false;
	       				// The column's name must come before its values element among the
	       				// children, because pkValue is used here to name the XSL variable. If
	       				// values comes first, the variable name is empty.
	       				optString=optString +"<xsl:variable name=\""+pkValue+"\" select=\""+pkValue+"\"/>";
	       				boolean flag = true;
	       				for(ctr1=0; ctr1< values.getLength();ctr1++)
        				{
        					if(values.item(ctr1).getNodeName().equals("item"))
        					{
        						NamedNodeMap nMap1 =values.item(ctr1).getAttributes();
	        					String data1 =(String)nMap1.getNamedItem("data").getNodeValue();
	        					if(data1.equalsIgnoreCase(""))
	        					{
	        						isBlankOptionExist=true;

	        					}
       					    	// One xsl:if per item, so only the block whose data equals the
       					    	// column's current value is rendered. For items a, b, c with value
       					    	// b, only the b block shows.
       					    	optString = optString +"<xsl:if test=\"$"+pkValue+"='"+data1+"'\">";
        					
        						// In add or edit mode this check wins over pageContext. The full
        						// list is emitted with the item whose index matches the outer one
        						// (ctr1 == ctr2) marked selected.
        						if(editFlag.equalsIgnoreCase("A") || editFlag.equalsIgnoreCase("E"))
    				       			{
				       				for(ctr2=0; ctr2< values.getLength();ctr2++)
					        		{
					        					
				        				if(values.item(ctr2).getNodeName().equals("item"))
				        					{
				        				
					       					   NamedNodeMap nMap =values.item(ctr2).getAttributes();		            						
					        				   String data =(String)nMap.getNamedItem("data").getNodeValue();
					        							
					        				   if(ctr1 ==ctr2)
				        					   {
					        						optString =optString +"\n<OPTION selected=\"Yes\" value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>"; 
					        							
				        					   }
					        				   else
				        					   {
					        						optString =optString +"\n<OPTION value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>"; 
					        				   }
				        						
    				        			}	        				
					        		}				        								        						        			
				        		} 
        						else if(pageContext.equalsIgnoreCase("1") || editFlag.equalsIgnoreCase("V")||tabIndex==32766||isPrimaryKey)
        					
        						{							        							
	       							optString = optString +"<OPTION><![CDATA["+nMap1.getNamedItem("display").getNodeValue()+"]]></OPTION>";

        						}
	       						optString = optString +"\n</xsl:if>";
        					
	       					}
	       				}
        				// When the field is editable and no item has empty data, an extra block
        				// covers an empty current value. It renders a blank option followed by
        				// every item, so an unset field still gets a usable list.
        				if((pageContext.equalsIgnoreCase("1") || editFlag.equalsIgnoreCase("V")||tabIndex==32766)==false&&isBlankOptionExist==false)
						{
        						optString = optString +"\n<xsl:if test=\"$"+pkValue+"=''\">";
        			        	optString = optString + "\n<OPTION value=\"\"></OPTION>";
        				       	for(ctr3=0; ctr3< values.getLength();ctr3++)
        		        		{
        		        			if(values.item(ctr3).getNodeName().equals("item"))
        		        			{
        		        					NamedNodeMap nMap =values.item(ctr3).getAttributes();
        		        					String data =(String)nMap.getNamedItem("data").getNodeValue();
        		        					optString =optString +"\n<OPTION value=\""+data+"\"><![CDATA["+nMap.getNamedItem("display").getNodeValue()+"]]></OPTION>";
        		        					  
        		       				}
        		        	   }						
        				       	optString = optString +"</xsl:if>";
			       				
			        	}        				        					
	       			}
	        	}
	       		// Every table_column produces an entry here, even one with no options.
	       		optionMap.put(new String(pkValue), new String(optString)); 
	      	}
       }	
       catch(Exception e)
       {	    	  
    	   BaseLogger.log("0", null, null,"Error In 18NLabel.getOptionString()");
    	   throw new ITMException(e);   
       }
  }
	public ArrayList getElemItemChangeList(String objName,String formNo, UserInfoBean userInfo)throws ITMException {
	    ArrayList itemChangeList = new ArrayList();
	    try {    	
		        
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
	        // The context is built from the connection properties and then discarded. Only its
	        // creation is needed before the EJB access below.
	        new InitialContext(p);
			DBAccessEJB dbAccess = new DBAccessEJB();		
	        itemChangeList =  dbAccess.getItemChangeElementList(objName,formNo, userInfo);	                       
	        dbAccess = null;
	    }
	    catch (Exception e) {
	    	BaseLogger.log("0", userInfo, null,"Error In 18NLabel.getElemItemChangeList()");
	    	throw new ITMException(e);
		    
	    }    
	    return itemChangeList;
	}
	/**
	 * Cached per instance after the first successful load.
	 */
	private ArrayList<Object> objFormList = null;
	public ArrayList getObjFormsDetailList(String objName,UserInfoBean userInfo)throws ITMException {
	    try {
	    	// The list is loaded only on the first call. Later calls return the cached list even
	    	// when objName or userInfo differ, and setObjFormInfoMap runs only once.
	    	if (objFormList == null){
			    AppConnectParm appConnect = new AppConnectParm();
			    Properties p = appConnect.getProperty();
			    new InitialContext(p); 			  
				 DBAccessEJB dbAccess = new DBAccessEJB();		 
			       objFormList =  dbAccess.getObjFormsDetailList(objName, userInfo);
			       setObjFormInfoMap(objFormList);
			        dbAccess = null;
            }	         
	    }
	    catch (Exception e) {
	    	// If the load fails, objFormList stays null, so the next call tries again.
	    	BaseLogger.log("0", userInfo, null,"Error In 18NLabel.getObjFormsDetailList()"); 	                   
	    	 throw new ITMException(e);
	    }		
	    return objFormList;
	}
 }
