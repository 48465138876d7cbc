package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaxCalculation
{
	Connection conn = null;
	Node dataNode = null;
	HashMap instVarMap = null;
	String objName = null;
	String refSerStr = null;
	String selDataObjCtx = ""; 
	String selDataDomId = ""; 
	String tranDateColumnName = null;

	Document detailDom = null;
	
	String transRateCol = null;
	String transQtyCol = null;



	
	
	/**
	 * Splits a string on a one-character delimiter, or extracts bracketed pieces when given "[]",
	 * "{}" or "()". Returns null, not an empty list, for null or blank input. Any other
	 * two-character delimiter, or a longer one, yields an empty list.
	 */
	private ArrayList getTokenList(String tokenString,String delimiter) throws Exception
	{
BaseLogger.log("2",null,null,"Getting arraylist from the string :"+ tokenString + ": delimiter :"+delimiter+":");
		ArrayList returnList=null;
		
		if(tokenString==null || "".equals(tokenString.trim()))
			return returnList;
		else returnList = new ArrayList();
		
		if(delimiter.length()==1)
		{
			int endIndex = 0;
			while(tokenString.indexOf(delimiter)!=-1)
			{
				endIndex = tokenString.indexOf(delimiter);
				returnList.add(tokenString.substring(0,endIndex));
				tokenString = tokenString.substring(endIndex+1,tokenString.length());
			}
			// The remainder after the last delimiter is always added. For example, "A,B," with ","
			// gives ["A","B",""], and a string with no delimiter gives a one-element list.
			returnList.add(tokenString.substring(0,tokenString.length()));
		
		}
		else if(delimiter.length()==2)
		{
			if(delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()"))
			{
				int endIndex = 0;
				// Bracket pairs extract the text between each opening and the next closing
				// character. For example, "[a][bc]" with "[]" yields "a" then "bc". Any text
				// before an opening character is skipped, because substring starts at 1.
				while(tokenString.indexOf(delimiter.substring(0,1)) !=-1)
				{
					endIndex = tokenString.indexOf(delimiter.substring(1));
					returnList.add(tokenString.substring(1,endIndex));
					tokenString = tokenString.substring(endIndex+1,tokenString.length());
				}
			}
		}
		
		
		return returnList;
	
	}
	

	/**
	 * Returns the "Detail<objContext>" element whose domID attribute matches nodeID, ignoring
	 * case, or null when none does. An empty context or id falls back to "1". An element without a
	 * domID attribute throws, and the failure is wrapped in ITMException.
	 */
	private Node searchNode( Document dom, String objContext,  String nodeID ) throws ITMException 
	{
		Node detailNode = null;
		try 
		{
			objContext = ( objContext == null || objContext.length() == 0 ) ? "1" : objContext;
			nodeID = ( nodeID  == null || nodeID.length() == 0 ) ? "1" : nodeID;
		
			// get Detail list
			NodeList detailList = dom.getElementsByTagName( "Detail" + objContext ); 
	
			int detListLength = detailList.getLength();
			
			// get  parent node with  attribute domId = nodeId
			for ( int ctr = 0; ctr< detListLength; ctr++ )
			{
				Node curDetail = detailList.item(ctr);
			
				if ( curDetail.getAttributes().getNamedItem( "domID" ).getNodeValue().equalsIgnoreCase( nodeID ) ) 
				{
BaseLogger.log("3",null,null,"Found node...");
					detailNode = curDetail;
					break;
				}
			} // end of for ctr
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+ e );
			throw new ITMException(e); 
		}
		return detailNode;
	}
	
	
	
	/**
	 * Only a null context falls back to "1". An empty string searches for the tag "Detail" itself.
	 */
	private NodeList searchNodes( Document dom, String objContext ) throws ITMException 
	{
		NodeList detailList = null;
		try 
		{
			objContext = ( objContext == null ) ? "1" : objContext;
			
			// get Detail list
			detailList = dom.getElementsByTagName( "Detail" + objContext ); 
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNodes :"+ e );
			throw new ITMException(e); 
		}
		return detailList;
	}
	
	/**
	 * Looks up the taxes detail whose tax_code equals taxCode, then reads elementName from that
	 * detail.
	 */
	private String getElementValueFromTaxesNode( String elementName,String taxCode) throws ITMException
	 {
BaseLogger.log("2",null,null,"getElementValueFromTaxesNode start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		String elementVal = "";
		try// get the node holding the given tax code
		{

			
BaseLogger.log("9",null,null,"this.detailDom::::::::"+this.detailDom);
BaseLogger.log("3",null,null,"Searching for node with Tax code :[" + taxCode +"]");		
			Node taxNode = this.getParentNode(0,"tax_code",taxCode);

	        elementVal = getElementValueFromNode(elementName,taxNode);
			
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : searchNode :"+ e );
			throw new ITMException(e); 
		}
BaseLogger.log("2",null,null,"getElementValueFromTaxesNode end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return elementVal;
	}

	/**
	 * Returns the text of the first child element whose name matches, ignoring case, and which has
	 * content. Elements that are empty are skipped, so a later element with the same name can
	 * supply the value. Returns "" when no element matches.
	 */
	private String getElementValueFromNode( String elementName,Node curNode)throws  ITMException
	{
BaseLogger.log("2",null,null,"getElementValueFromNode start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
BaseLogger.log("2",null,null,"********* getElementValueFromNode elementName ["+ elementName+"]");
		String elementVal = "";
		try
		{
			
			NodeList  curNodeList	= curNode.getChildNodes();
			int curNodeListLength	= curNodeList.getLength();
			
			Node curChildNode		= null;
			
			for ( int ctr = 0; ctr < curNodeListLength; ctr++ )
			{
				curChildNode =  curNodeList.item( ctr );
				
				if ( curChildNode.getNodeName().equalsIgnoreCase( elementName ) )
				{
				//	Takes care of Blank values ,Null Values
					if ( curChildNode.getFirstChild() != null )
					{
						elementVal = curChildNode.getFirstChild().getNodeValue();
BaseLogger.log("3",null,null,"********* getElementValueFromNode elementVal ["+ elementVal+"]");
						break;
					}
				}
			} // end of for ctr
			
		} //	end of try
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception : TaxCalculation : getElementValueFromNode :"+ e  );
			throw new ITMException( e ); 
		}
BaseLogger.log("2",null,null,"getElementValueFromNode end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));

		return elementVal;
	
	}	
	
		
//Checks whether the tax percentage is editable for the reference series and edit option
	private boolean isTaxPercEditable( ) throws ITMException
	{
BaseLogger.log("2",null,null,"isTaxPercEditable start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		boolean isEditable = false;
		try
		{
			String editOption = (String)instVarMap.get("editOption");

			String seriesEdit = (String) instVarMap.get("seriesEdit");

			ArrayList seriesEditList = getTokenList(seriesEdit,",");
			
			// The list entries are not trimmed, so a value such as "S1, S2" holds " S2", and that
			// entry will not match a trimmed series.
			String refSer = (refSerStr != null) ? refSerStr.trim() : refSerStr ;
			
			if (seriesEdit != null && seriesEdit.trim().length() > 0)
			{
				// With a series list, "A" makes the percentage editable only for the listed
				// reference series, and "R" makes it editable only for series not in the list.
				// With no list, "A" is editable and "R" is not. Any other option is never
				// editable.
				if( "A".equalsIgnoreCase(editOption) && seriesEdit != null && ((seriesEditList.contains(refSer)))  )
				{
					isEditable = true;
				}
				else if("R".equalsIgnoreCase(editOption) && seriesEdit != null && ((seriesEditList.contains(refSer)) == false) )
				{
					isEditable = true;
				}
			}
			else
			{
				if( "A".equalsIgnoreCase(editOption)  )
				{
					isEditable = true;
				}
				else if("R".equalsIgnoreCase(editOption)  )
				{
					isEditable = false;
				}
			}

		
		} catch(Exception e)
		{
			throw new ITMException(e); 
		}
		
		
BaseLogger.log("2",null,null,"Returning isTaxPercEditable :[" + isEditable + "]");
BaseLogger.log("2",null,null,"isTaxPercEditable end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return isEditable;
	}


	
	
		/**Gets the Dom Id of the nearest previous detail (by line number)
	to set the tax code from the ancestor
	 */
	private String getPrevMaxDomId(  ) throws ITMException
	{
BaseLogger.log("2",null,null,"getPrevMaxDomId start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
BaseLogger.log("2",null,null,"Getting previous max dom id with tax for setting from ancestor");
		String maxDomId = "-1";
		try
		{
			//get all detail nodes from the data dom
			NodeList detailList =  searchNodes(  dataNode.getOwnerDocument() ,this.selDataObjCtx);

			int detailListLength = detailList.getLength();
			Node currDetailNode = null;
			NodeList currDetailChildNodeList = null;
			int maxLineNo = 0;
			int currLineNo = -1;
			
BaseLogger.log("3",null,null,"detailListLength [" + detailListLength+"]");
			for(int detailCtr = 0; detailCtr < detailListLength; detailCtr++)
			{
				currDetailNode = detailList.item( detailCtr );

				currDetailChildNodeList = currDetailNode.getChildNodes();

				int noOfDetailChildren = currDetailChildNodeList.getLength();

				for(int detailChildCtr =0; detailChildCtr < noOfDetailChildren; detailChildCtr++)
				{
					 Node detailChildNode = currDetailChildNodeList.item( detailChildCtr );
					
					if (detailChildNode.getNodeName().equalsIgnoreCase("LINE_NO") &&  detailChildNode.getFirstChild() != null)
					{
						String currLineNoStr = detailChildNode.getFirstChild().getNodeValue();

						// currLineNo keeps its value from the previous detail when this text is
						// null, so that earlier value is compared again.
						if (currLineNoStr != null)
							currLineNo = Integer.parseInt(currLineNoStr.trim());
						
						// A detail qualifies only if its line number is below the selected dom id,
						// which is parsed as an integer. Among those, the largest line number
						// wins. The break only leaves the child loop of the current detail, so
						// later details are still compared. If none qualifies, "-1" is returned.
						if ( currLineNo < Integer.parseInt(this.selDataDomId) &&(currLineNo > maxLineNo) )
						{
							maxLineNo = currLineNo;
							maxDomId = currDetailNode.getAttributes().getNamedItem("domID").getNodeValue() ;
							break;
						}
					}
				} //	end of for detailChldCntr
			}  // end of for ctr of detail nodes
BaseLogger.log("3",null,null,"Rerturning maxDomId :["+ maxDomId +"] maxLineNo :[" + maxLineNo +"]");
		} //end of starting try
		catch(Exception e)
		{
			throw new ITMException(e);
		}
BaseLogger.log("2",null,null,"getPrevMaxDomId end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		return maxDomId;
	}
	
	
	/**Sets the tran date column name from the Trans Setup
	setTranDateColumnName()
	**/
	private void setTranDateColumnName(Connection connPassed,UserInfoBean userInfo) throws ITMException 
	{

BaseLogger.log("2",userInfo,null,"setTranDateColumnName start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		boolean isFuncLocalConn = false;
		try
		{
			if(connPassed == null)
			{
				connPassed = this.getDBConnection(userInfo.getTransDB());
				isFuncLocalConn = true;
			}
			
			if(objName != null)
			{
				// The "w_" prefix is added only when it is missing, so both "x" and "w_x" look up
				// window "w_x".
				String winName = objName.startsWith("w_") ? objName : "w_"+objName;
				sql = "SELECT TRAN_DATE_COL " 
					+ "FROM TRANSETUP WHERE TRAN_WINDOW = ?";

				stmt = connPassed.prepareStatement(sql);
				stmt.setString(1, winName);

				rs = stmt.executeQuery();
				if( rs.next())
				{
					this.tranDateColumnName = rs.getString("TRAN_DATE_COL");
BaseLogger.log("2",null,null,"TaxCalculation.setTranDateColumnName() tranDateColumnName:[" + this.tranDateColumnName+"]");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if( rs != null)
				{
					rs.close();
					rs = null;
				}
				if( stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				
				if(isFuncLocalConn && connPassed != null)
				{
					connPassed.close();
					connPassed =null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
BaseLogger.log("2",userInfo,null,"setTranDateColumnName end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));

	}
	

	/**
	 * Reads the rate and quantity column names for this form from OBJ_FORMS. Blank values never
	 * overwrite earlier ones, and with several rows the last non-blank value wins. The window name
	 * here always gets the "w_" prefix.
	 */
	private void setRateNQtyCol(String formNo) throws Exception 
	{
		
BaseLogger.log("2",null,null,"setRateNQtyCol start "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
		PreparedStatement stmtLocal = null;
		ResultSet rsLocal = null;
		try
		{
			String varRateColName = "";
			String varQtyColName = "";
			
			String qryStr = "SELECT RATE_COL, QTY_COL FROM OBJ_FORMS WHERE "
							+"WIN_NAME = ? AND FORM_NO = ? ";
			
			stmtLocal = conn.prepareStatement(qryStr);
			stmtLocal.setString(1, "w_"+objName);
			stmtLocal.setString(2, formNo);
BaseLogger.log("3",null,null,"qryStr ["+qryStr+"]");
			rsLocal = stmtLocal.executeQuery();
			
			while(rsLocal.next())
			{
				varRateColName = rsLocal.getString("RATE_COL");
				varQtyColName = rsLocal.getString("QTY_COL");
				
				if(varRateColName != null && varRateColName.trim().length() > 0)
				{
					transRateCol = varRateColName;
				}
				if(varQtyColName != null && varQtyColName.trim().length() > 0)
				{
					transQtyCol = varQtyColName;
				}
BaseLogger.log("3",null,null,"Setting RATE_COL QTY_COL FROM OBJ_FORMS for "+ this.objName );
			}
			rsLocal.close();
			rsLocal = null;
			
			
			stmtLocal.close();
			stmtLocal = null;
		}
		catch(Exception e)
		{
BaseLogger.log("0",null,null,"Exception :TaxCalculation: taxCalc :==>\n"+e);
			throw e;
		}
		finally 
		{
			try 
			{
				if (stmtLocal != null) 
				{
					stmtLocal.close();
					stmtLocal = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}

		
		}
BaseLogger.log("2",null,null,"setRateNQtyCol end "+ Calendar.getInstance().get(Calendar.MINUTE)
		+ ":" + Calendar.getInstance().get(Calendar.SECOND));
			
	}




	/**
	 * Computes val1 modulo val2 in the database, using MOD for most databases and the % operator
	 * on MSSQL. Each call opens and closes its own connection, and this local conn hides the
	 * field. The result stays -1 when the query returns no row.
	 */
	private double getMod(double val1,double val2,String transDB) throws Exception 
	{

		Statement stmtLocal = null;
		ResultSet rsLocal = null;
		Connection conn = null;
		double modVal = -1;

		try
		{
			String qryStr = "SELECT MOD("+ val1 + ", " + val2 + ") FROM DUAL";
			
			if("MSSQL".equalsIgnoreCase(CommonConstants.DB_NAME))
			{
				qryStr = "SELECT "+val1 + "%" + val2 + " "; 
			}
			
				
			conn = this.getDBConnection(transDB);

			stmtLocal = conn.createStatement();
BaseLogger.log("3",null,null,"qryStr ["+qryStr+"]");
			rsLocal = stmtLocal.executeQuery(qryStr);
			
			while(rsLocal.next())
			{
				modVal = rsLocal.getDouble(1);
			}
			rsLocal.close();
			rsLocal = null;
			
			stmtLocal.close();
			stmtLocal = null;
		}
		catch(Exception e)
		{
BaseLogger.log("0",null,null,"Exception :TaxCalculation: getMod :==>\n"+e);
			e.printStackTrace();
			throw e;
		}
		finally 
		{
			try 
			{
				if (stmtLocal != null) 
				{
					stmtLocal.close();
					stmtLocal = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}

		
		}
		return modVal;
	}
}
