package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.ejb.Stateless;
import oracle.sql.CLOB;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal  {

	/***********************************
	 Global Variables
	 ***********************************/
	String objName 						= null;
	String hdrEdiFlag					= null;
	String tableToUpdate 				= null;
	String database 					= "oracle";
	Document dataDom					= null;
	int noOfForms 						= 0;
	int headerFormNo					= 1;
	boolean genKey						= false;
	String headerPKFieldValues			= null;
	String parentPKNames 				= null;
	String parentPKValues 				= null;
	String currPKNames 					= null;
	String currPKValues 				= null;
	Hashtable dbNames 					= null;
	Hashtable dbValues			 		= null;
	Hashtable dbTypes 					= null;
	Connection con 						= null;
	String prevTableName 				= null;
	String insertQuery 					= null;
	/***********************************
	 Global Variables Ends
	 ***********************************/

	private String getPKValues(int formNo,Node currRecNode, String transDB) throws ITMException{
		BaseLogger.log("2",null,null,"Getting Primary Key Values from dom for formNo :["+formNo+"] Primary Key Field Names :["+currPKNames+"] this.headerFormNo ["+headerFormNo+"] this.genKey["+genKey+"]");
		int ctr 			= 0;
		String retValue 	= "";
		try {
			// The order of these branches matters. A generated key takes precedence, then a stored
			// header key (unless hdrEdiFlag is "A"), and only then are the key values read from
			// the record node.
			if (formNo == headerFormNo && genKey) {
				String generatedKey = null;
				generatedKey = getUniqueKey(transDB);

				//Assign Generated Keys
				assignPKFieldValues(generatedKey);

				currPKValues = generatedKey;
				retValue = currPKValues;
			}else if(formNo == headerFormNo && !"A".equalsIgnoreCase(hdrEdiFlag) && headerPKFieldValues != null) {
				currPKValues = headerPKFieldValues;
				retValue = currPKValues;
			}else if (currPKNames != null) {
				if(currRecNode != null){
					StringTokenizer pkNameTokens 	= new StringTokenizer(currPKNames, ":");
					while(pkNameTokens.hasMoreTokens()) {
						String currPKName 			= pkNameTokens.nextToken();
						NodeList currRecChildList 	= currRecNode.getChildNodes();
						int noOfCols 	  			= currRecChildList.getLength();

						for(int colCtr = 0;colCtr < noOfCols; colCtr++) {
							String currNodeName 	= currRecChildList.item(colCtr).getNodeName();
							// Names are compared ignoring case, and every matching child adds its
							// value. A node with no text is logged and skipped, which can leave
							// fewer values than there are key names.
							if(currNodeName.equalsIgnoreCase(currPKName)) {
								if(currRecChildList.item(colCtr).getFirstChild() != null) {
									retValue = retValue + currRecChildList.item(colCtr).getFirstChild().getNodeValue() + ":";
								}
								else {
									BaseLogger.log("3",null,null,currNodeName+" is null ");
								}
							}
						}
					}
				}
			}
			// Key values are joined with ":", so a trailing separator is dropped. For example,
			// "T01:5:" becomes "T01:5".
			if (retValue.endsWith(":"))
				retValue = retValue.substring(0, retValue.length()-1);
			// parentPKValues is set from the header form, or from the first form that yields keys
			// when none is set yet. Detail forms after that leave it unchanged.
			if (formNo  == headerFormNo || parentPKValues == null || parentPKValues.trim().length() ==0) {
				parentPKValues = retValue;
				// When hdrEdiFlag is "A" and no key is generated, the header's own key values are
				// copied into every detail record so the children carry the parent key.
				if (formNo  == headerFormNo && "A".equalsIgnoreCase(hdrEdiFlag) && !genKey) {
					assignPKFieldValues(retValue);
				}
			}
		}catch(ITMException itme) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :getPKValues :==>\n"+itme );
			throw itme;
		}catch(Exception e) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :getPKValues :==>\n"+e );
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"Primary Key Values from dom :"+retValue);
		return retValue;
	}

	/**
	 * Rewrites every matching child of the Detail1..DetailN nodes with the given ":"-separated key
	 * values. Names and values are paired by position, so the value string needs at least as many
	 * tokens as parentPKNames, or nextToken throws.
	 */
	private void assignPKFieldValues(String parentPKFieldValues) throws ITMException, Exception {
		BaseLogger.log("2",null,null,"Assigning Primary Key Values To XML .......");
		BaseLogger.log("2",null,null,"Parent Primary Key Field Names :"+parentPKNames+":");
		BaseLogger.log("2",null,null,"Parent Primary Key FieldValues :"+parentPKFieldValues+":");
		int ctr 			= 0;
		try {
			if (parentPKNames != null) {
				for(int formCtr =1; formCtr<=noOfForms; formCtr++) {
					NodeList currFormDetailList 	= dataDom.getElementsByTagName("Detail"+formCtr);
					int noOfDetails					= currFormDetailList.getLength();
					for(int detailCtr = 0; detailCtr < noOfDetails; detailCtr++) {
						Node detailNode					= currFormDetailList.item(detailCtr);
						NodeList currDetailChildNodeList= detailNode.getChildNodes();
						int noOfDetailChildren			= currDetailChildNodeList.getLength();

						StringTokenizer pkNameTokens 	= new StringTokenizer(parentPKNames, ":");
						StringTokenizer pkValueTokens 	= new StringTokenizer(parentPKFieldValues, ":");
						while(pkNameTokens.hasMoreTokens()) {
							String currPKName 			= pkNameTokens.nextToken();
							// Pairs each key name with the value at the same position. For
							// example, names "tran_id:line_no" with "T01:5" pair tran_id with
							// "T01".
							String currPKValue 			= pkValueTokens.nextToken();
							for(int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
								Node detailChildNode	= currDetailChildNodeList.item(detailChildCtr);
								if(detailChildNode.getNodeName().equalsIgnoreCase(currPKName)) {
									// The matching child is replaced with a new element holding
									// the value as CDATA, so any attributes or other children of
									// the old node are dropped.
									Element element					= dataDom.createElement(currPKName);
									CDATASection cDataSection			= dataDom.createCDATASection(currPKValue);
									element.appendChild(cDataSection);
									detailNode.replaceChild(detailNode.getOwnerDocument().importNode(element,true), detailChildNode);
								}else if(detailChildNode.getNodeName().equalsIgnoreCase("TAXES")){
									NodeList currTaxesChildNodeList = detailChildNode.getChildNodes();
									int noOfTaxesChildren			= currTaxesChildNodeList.getLength();
									for(int taxesChildCtr = 0; taxesChildCtr < noOfTaxesChildren; taxesChildCtr++) {
										Node taxNode				= currTaxesChildNodeList.item(taxesChildCtr);
										NodeList taxChildNodeList	= taxNode.getChildNodes();
										int noOfTaxChildren			= taxChildNodeList.getLength();
										for(int taxChildCtr = 0; taxChildCtr < noOfTaxChildren; taxChildCtr++) {
											Node taxChildNode	= taxChildNodeList.item(taxChildCtr);
											if(taxChildNode.getNodeName().equalsIgnoreCase("tran_id")) {
												CDATASection cDataSection			= dataDom.createCDATASection(currPKValue);
												if(taxChildNode.getFirstChild() != null){
													taxChildNode.replaceChild(cDataSection, taxChildNode.getFirstChild());
												}else{
													taxChildNode.appendChild(cDataSection);
												}
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e) {
			BaseLogger.log( "0", null, null, "Exception :XML2DBEJB :assignPKFieldValues :==>\n"+e );
			throw new ITMException(e);
		}

	BaseLogger.log("2",null,null,"Primary Key Values Updated On XML");
   }

	/**
	 * Checks whether a row with the same transaction key already exists in tableToUpdate. The key
	 * columns come from TRANSETUP for window "w_" + objName. Returns false when no setup row
	 * exists or no table is set.
	 */
	public boolean isRecordExist(Node currDet) throws ITMException { 
		boolean isRecExist=false;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		StringBuffer sql=new StringBuffer("");
		String sqlTranSetup ="";
		String[] pkNameArr=null;
		ResultSet rs=null;
		ResultSet res=null;
		String tranIDCol=null;
		E12GenericUtility e12GenericUtility=new E12GenericUtility();
		
		try{
			sqlTranSetup = "SELECT TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW=? ";
			pstmt2 = con.prepareStatement(sqlTranSetup);
			pstmt2.setString(1, "w_" + this.objName);
			res = pstmt2.executeQuery();
			if(res.next()){
				tranIDCol=res.getString("TRAN_ID_COL");
			}
			if(tranIDCol==null || tableToUpdate==null)
			{
				return isRecExist;
			}
			else
			{
				// TRAN_ID_COL may list several comma-separated columns. They are lowercased so the
				// dbTypes lookup and the node lookup use the same key form.
				pkNameArr = tranIDCol.toLowerCase().split(",");
				BaseLogger.log("2",null,null,"print tranIDCol:: ["+tranIDCol+"]");
				sql.append("SELECT COUNT(1) FROM ").append(tableToUpdate).append(" WHERE ");
				for(int i=0;i<pkNameArr.length;i++)
				{
					// Builds one "col = ?" per key column joined with AND. For example,
					// "TRAN_ID,LINE_NO" gives "tran_id = ? AND line_no = ?".
					sql.append(pkNameArr[i]+" = ? ");
					if(i<(pkNameArr.length-1))
					{
						sql.append("AND ");
					}
				}
				
				BaseLogger.log("2",null,null,"print sql inside isRecordExist:: ["+sql+"]");
				pstmt = con.prepareStatement(sql.toString());
				for(int i=0;i<pkNameArr.length;i++)
				{
					String dataType = (String) dbTypes.get(pkNameArr[i].trim());
					String dataValue = e12GenericUtility.getColumnValueFromNode(pkNameArr[i].trim(),currDet);
					
					BaseLogger.log("2",null,null,"print dataType::: ["+dataType+"] of element:: ["+pkNameArr[i].trim()+"] dataValue:: ["+dataValue+"]");
					
					// DATETIME is tested before DATE because any type containing "DATETIME" also
					// contains "DATE".
					if(dataType.toUpperCase().indexOf("DATETIME") != -1){
						dataValue = e12GenericUtility.getValidDateTimeString(dataValue,e12GenericUtility.getApplDateTimeFormat(),e12GenericUtility.getDBDateTimeFormat());
						pstmt.setTimestamp((i+1),java.sql.Timestamp.valueOf(dataValue));
					}else if(dataType.toUpperCase().indexOf("DATE") != -1){
						dataValue = this.getValidDateString(dataValue,this.getApplDateFormat(),this.getDBDateFormat());
						pstmt.setDate((i+1), java.sql.Date.valueOf(dataValue));
					}else if(dataType.toUpperCase().indexOf("NUMBER") != -1){				
						// NUMBER key values are bound as int, so a decimal value or one out of int
						// range fails here and is rethrown as ITMException.
						int val	= Integer.parseInt(dataValue);
						pstmt.setInt((i+1), val);
					}else{
						pstmt.setString((i+1), String.valueOf(dataValue));
					}
				}
				rs=pstmt.executeQuery();
				if(rs.next()){
					BaseLogger.log("2",null,null,"record exists:: "+3356);
					int count=rs.getInt(1);
					BaseLogger.log("2",null,null,"record exists count:: ["+count+"]");
					if(count > 0)
					{
						isRecExist=true;
					}
				}
			}
			return isRecExist;
		}
		catch(Exception e)
		{
			BaseLogger.log("2",null,null,"Exception inside isRecordExist:: "+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
				if(pstmt2!=null)
				{
					pstmt2.close();
					pstmt2=null;
				}
				if(rs!=null)
				{
					rs.close();
					rs=null;
				}
				if(res!=null)
				{
					res.close();
					res=null;
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Function for inserting given record;
	 * @param1 current form's number.
	 * @param2 Current detal's number.
	 * @param3 Instance of userInfo Bean.
	 * @return result (number of rows inserted)
	 */
	private int insert(int formCtr,int detCtr,UserInfoBean userInfo) throws ITMException { 
		// Inserts one row built from dbNames, dbValues and dbTypes, and returns the executeUpdate
		// count.
		BaseLogger.log("2",userInfo,null,"Inserting record for : formNo :"+formCtr+"\n");
		Enumeration logicalNames	= null;
		StringBuffer fieldNamesBuff = new StringBuffer();
		StringBuffer questMarksBuff = new StringBuffer();
		int result					= 0; 
		PreparedStatement pstmt 	= null;
		try{
			// The INSERT text is cached in insertQuery and rebuilt only when the target table
			// changes. It relies on dbNames.keys() keeping the same order on later calls, because
			// the values below are bound in that key order.
			if( !tableToUpdate.equalsIgnoreCase(prevTableName) || insertQuery == null){
				prevTableName		= tableToUpdate;
				StringBuffer sqlBuff= new StringBuffer("INSERT INTO ");
				sqlBuff.append(tableToUpdate).append("(");
				logicalNames		= dbNames.keys();
			
				while(logicalNames.hasMoreElements()){	// Contruct Insert Query From dbNames Hashtable.
					String currElement 	= (String) logicalNames.nextElement();
					String dataType		= (String) dbTypes.get(currElement);
					String phyName 		= (String) dbNames.get(currElement);
					// On DB2 any qualifier before the first "." in the physical column name is
					// dropped.
					if(this.database.equalsIgnoreCase("DB2") && phyName.indexOf(".") !=-1) {	phyName = phyName.substring(phyName.indexOf(".")+1); }
					fieldNamesBuff.append(phyName+",");
					// Oracle XMLType columns get the placeholder wrapped in XMLType(?). A CLOB is
					// bound to it further down.
					if("XMLType".equalsIgnoreCase(dataType)){
						if("oracle".equalsIgnoreCase(this.database)){
							questMarksBuff.append("XMLType(?),");
						}else{
							//For DB2
							questMarksBuff.append("?,");
						}
					}else{
						questMarksBuff.append("?,");
					}
				}
				fieldNamesBuff.deleteCharAt(fieldNamesBuff.length()-1);
				questMarksBuff.deleteCharAt(questMarksBuff.length()-1);
				sqlBuff.append(fieldNamesBuff.toString()).append(") VALUES (").append(questMarksBuff.toString()).append(")");
				insertQuery			= sqlBuff.toString();
			}
			pstmt 					= con.prepareStatement(insertQuery);
			int prepCount 			= 0;
			// Parameters are bound by walking dbNames.keys() again, so prepCount must line up with
			// the column order used to build insertQuery. For example, the third key enumerated
			// here fills the third "?".
			logicalNames 			= dbNames.keys();
			while(logicalNames.hasMoreElements()){
				prepCount 			= prepCount + 1; 
				String currElement	= (String) logicalNames.nextElement();
				String val = null;
				if (dbValues.get(currElement)!=null)
				{
					val				= (String) dbValues.get(currElement);
				}
				
				String dataType		= (String) dbTypes.get(currElement);
				if(val != null && val.length()>0){
					if(dataType.toUpperCase().indexOf("STRING")!= -1 || dataType.toUpperCase().indexOf("CHAR")!= -1 || dataType.toUpperCase().indexOf("VARCHAR")!= -1){
						pstmt.setString(prepCount,String.valueOf(val));
					}else if(dataType.toUpperCase().indexOf("DECIMAL")!= -1 || dataType.toUpperCase().indexOf("DOUBLE")!= -1 || dataType.toUpperCase().indexOf("NUMBER")!= -1 || dataType.toUpperCase().indexOf("LONG")!= -1){
						pstmt.setDouble(prepCount, Double.valueOf(val));
					}else if(dataType.toUpperCase().indexOf("DATETIME")!= -1 || dataType.toUpperCase().indexOf("TIMESTAMP")!= -1){
						 String dbDateStr= val;
						// CHG_DATE, ADD_DATE and SYNC_DATE ignore the incoming value and always
						// receive the current time, whether the value is present or empty.
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							dbDateStr = new E12GenericUtility().getValidDateTimeString(val,new E12GenericUtility().getApplDateTimeFormat(),new E12GenericUtility().getDBDateTimeFormat());		
							pstmt.setTimestamp(prepCount,java.sql.Timestamp.valueOf(dbDateStr));
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("DATE")!= -1){
						String dbDateStr= val;
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							dbDateStr = this.getValidDateString(val,this.getApplDateFormat(),this.getDBDateFormat());
							pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("TIME")!= -1){
						Calendar dateCreated= Calendar.getInstance();
						DateFormat df 		= new SimpleDateFormat(this.getDBDateFormat());
						String strDate 		= df.format(dateCreated.getTime());
						// A TIME value is combined with today's date in the DB date format to form
						// a full timestamp. For example, "10:30:00" gives today's date followed by
						// " 10:30:00".
						pstmt.setTimestamp(prepCount,java.sql.Timestamp.valueOf(strDate+" "+String.valueOf(val)));
					}else if(dataType.toUpperCase().indexOf("XMLTYPE")!= -1){
						if("oracle".equalsIgnoreCase(this.database)){
							// The temporary CLOB is created on the underlying connection returned
							// by the metadata, since the Oracle CLOB needs that connection.
							CLOB xmlData				= CLOB.createTemporary(this.con.getMetaData().getConnection(),true,10);
							xmlData.putString(1,val);
							pstmt.setClob(prepCount,xmlData);
						}else{
//							For DB2
							try {
								pstmt.setString(prepCount,String.valueOf(val));
							}catch(Exception e) {
								BaseLogger.log("0",userInfo,null,"Exception @@@ Insert DB2 Case and Other DB["); e.printStackTrace();
							}
						}
					}	
				}else{		//to tackle null Pointers
					if(dataType.toUpperCase().indexOf("STRING")!= -1 || dataType.toUpperCase().indexOf("CHAR")!= -1 || dataType.toUpperCase().indexOf("VARCHAR")!= -1){
						pstmt.setNull(prepCount,Types.VARCHAR);
					}else if(dataType.toUpperCase().indexOf("DECIMAL")!= -1 || dataType.toUpperCase().indexOf("DOUBLE")!= -1 || dataType.toUpperCase().indexOf("NUMBER")!= -1 || dataType.toUpperCase().indexOf("LONG")!= -1){
						pstmt.setNull(prepCount,Types.DOUBLE);
					}else if(dataType.toUpperCase().indexOf("DATETIME")!= -1 || dataType.toUpperCase().indexOf("TIMESTAMP")!= -1){
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							pstmt.setNull(prepCount,Types.TIMESTAMP);
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("DATE")!= -1){
						
						if(!currElement.equalsIgnoreCase("CHG_DATE") && !currElement.equalsIgnoreCase("ADD_DATE") && !currElement.equalsIgnoreCase("SYNC_DATE")){
							pstmt.setNull(prepCount,Types.TIMESTAMP);
						}else{
							pstmt.setTimestamp(prepCount, new java.sql.Timestamp(System.currentTimeMillis()));
						}
					}else if(dataType.toUpperCase().indexOf("TIME")!= -1){
						pstmt.setNull(prepCount,Types.TIMESTAMP);
					}
				}
			}
			BaseLogger.log("3",userInfo,null,"<====EXECUTING INSERT QUERY ====>");
			result = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3",userInfo,null,"<====INSERT QUERY EXECUTED====>");
		}catch(ITMException itme) {
			BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :==>\n"+itme );
			throw itme;
		}catch ( Exception e ) {
			BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :==>\n"+e.getMessage() );
			String oriExpStr 		= e.getMessage();
			// Only the first line of the driver message is kept, and it is rethrown with the form,
			// record and key details so the failing row can be identified.
			if(oriExpStr.indexOf("\n") != -1) { oriExpStr = oriExpStr.substring(0,oriExpStr.indexOf("\n")); }
			throw new ITMException(new Exception("Error msg :["+oriExpStr+"] occured on insertion of record at form no. :["+formCtr+"] record no. :["+detCtr+"] having PKFields. :["+currPKNames+"] with PKValues. :["+currPKValues+"]"));
		}finally{
			try { 
				if(pstmt != null) { pstmt.close(); pstmt = null; }
			}catch(Exception e) { BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :insert :finally==>"); throw new ITMException(e);}
		}
	return result;
	}

}
