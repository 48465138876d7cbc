package ibase.bi.ejb.session;

import ibase.bi.common.system.config.DBInfo;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This object is used to form the Options as per RowSecurity Used  by BI
 */
public class BIRowSecurity{
	
	/**
	 * Identity used to look up row security; set only by the four-argument constructor.
	 */
	int baID;
	String userID;
	String profileID;
	String baName;

	/**
	 * Tables taking part in the query. It grows during one call and is never cleared, so each
	 * instance should build a single query.
	 */
	private ArrayList selectedTables=new ArrayList();
	
    /**
     * Assigned on each getRowSecurityQuery call and read by the join and row-security helpers,
     * which must not run before it is set.
     */
    XMLExplorer xe=null;

	/**
	 *  Default constructor
	 */
	public BIRowSecurity(){
		
	BaseLogger.log("2",null, null,"BIRowSecurity Obj Created");
		
		
	}

	/**
	 * Constuctor for Ba,UserId,Profile,Connection Name
	 * @param baID
	 * @param userID
	 * @param profileID
	 * @param baName
	 * @throws Exception
	 */
	public BIRowSecurity(int baID,String userID,String profileID,String baName) throws Exception {
		
		  
		// Only field assignments happen here, so the catch can only rethrow after setting error
		// code 0.
		try {
			
			BaseLogger.log("1",null, null,"BIRowSecurity Obj Created");
			this.baID=baID;
			this.userID=userID;
			this.profileID=profileID;
			this.baName=baName;
	        
	    } catch (Exception e) {
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}
	}
   
	/**
	 *  <p>
	 *  Splits the query into its SELECT, FROM and WHERE parts and rebuilds it
	 *  with the row security conditions and join predicates of the selected tables.
	 *  <p>
	 *
	 *  @param query
	 *  @return String :SQL Query add Row Security 
	 *  @exception Exception
	 */
	public String getRowSecurityQuery(String query,XMLExplorer xe) throws Exception {
		
		try {

			//assign XE Explorer
			this.xe=xe;
		String tempQuery=query.toUpperCase();
		int fromIndex=tempQuery.indexOf(" FROM ");
		int whereIndex=tempQuery.indexOf(" WHERE ");
		int groupByIndex=tempQuery.indexOf(" GROUP BY ");
		int havingIndex=tempQuery.indexOf(" HAVING ");
		StringBuffer finalQuery=new StringBuffer();

		String selectPart=query.substring(0,fromIndex);
		
		BaseLogger.log("3",null, null,"SELECT Part :"+selectPart);
		
		String fromPart=null;
		String wherePart="";

		
		
		// Default when no WHERE, GROUP BY or HAVING follows: the FROM part runs to the end of the
		// query.
		if(fromIndex!=-1){
			fromPart=query.substring(fromIndex+" FROM ".length());
		}
		
		//process FROM and WHERE
		if(whereIndex!=-1){
			fromPart=query.substring(fromIndex+" FROM ".length(),whereIndex);
			BaseLogger.log("3",null, null,"FROM Part[with where] :"+fromPart);
			
			wherePart=query.substring(whereIndex);
			BaseLogger.log("3",null, null,"WHERE Part[with where] :"+wherePart);

		}else if(groupByIndex!=-1){
			fromPart=query.substring(fromIndex+" FROM ".length(),groupByIndex);
			BaseLogger.log("3",null, null,"FROM Part[without WHERE and with GROUP BY] :"+fromPart);
			
			wherePart=query.substring(groupByIndex);
			BaseLogger.log("3",null, null,"WHERE Part[without WHERE and with GROUP BY] :"+wherePart);

		}else if(havingIndex!=-1){
			fromPart=query.substring(fromIndex+" FROM ".length(),havingIndex);
			BaseLogger.log("3",null, null,"FROM Part[without WHERE and with HAVING] :"+fromPart);
			
			wherePart=query.substring(havingIndex);
			BaseLogger.log("3",null, null,"WHERE Part[without WHERE and with HAVING] :"+wherePart);

		}

		// The first buildFrom call records the query's tables in selectedTables. readJoinInfo then
		// adds via tables, which become eligible for row conditions, and readRowSecurity adds
		// forced tables; the second buildFrom call puts them in the FROM list.
		buildFrom(fromPart);
		String joinPredicates=readJoinInfo();

		//readRowSecurity
		String rowSecurityWhere=readRowSecurity();

		//process From and Build
		fromPart=buildFrom(fromPart);

		//process Where and Build
		wherePart=buildWhere(wherePart, rowSecurityWhere,joinPredicates);

		// Parts are joined with no separator; buildFrom starts with " FROM " and the WHERE part
		// keeps its leading space.
		finalQuery.append(selectPart);
		finalQuery.append(fromPart);
		finalQuery.append(wherePart);

		return finalQuery.toString();
	    
	} catch (Exception e) {
		BIException.setErrorCode(0);
		e.printStackTrace();
		throw e;
	}
	}
	
	
	/**
	 * Function readRowSecurity
	 * Read Row Security
	 * Parms:none
	 * @return Output
	 */
	
	private String readRowSecurity()throws Exception{
		
		try {
			
		    	StringBuffer securityBuffer=new StringBuffer();
		    	
		    	//call function getBIRowSecurity
		    	HashMap rowSecurityInfo=getBIRowSecurity();
		    	String isForced=null;
		    	String temp=null;
		    	String tableName=null;
		    	if(rowSecurityInfo!=null){
		    		  Iterator iter=rowSecurityInfo.keySet().iterator();
		    		  while(iter.hasNext()){
		    			  temp=(String)iter.next();
		    			  // Keys look like "F.TABLE": the text before the first dot is the force
		    			  // flag. A key with no dot makes substring(0,-1) throw.
		    			  int index=temp.indexOf('.');
		    			  isForced=temp.substring(0,index);
		    			  tableName=temp.substring(index+1);
		    			  
		    			  // A condition for a selected table is always applied. A forced ("F")
		    			  // condition is applied anyway, and its table is added to selectedTables.
		    			  if(selectedTables.contains(tableName)){
		    				  securityBuffer.append((String)rowSecurityInfo.get(temp)+" AND ");
		    			  }else if(isForced!=null && isForced.equalsIgnoreCase("F")){
		    				  
		    				  securityBuffer.append((String)rowSecurityInfo.get(temp)+" AND ");
		    				  // The forced table is added to selectedTables so that the
		    				  // following buildFrom call puts it in the FROM list.
		    				  selectedTables.add(tableName);
		    			  }
		    		  }
		    	}
		    	
		    	//create the Row Security String here..
		    	if(securityBuffer!=null && securityBuffer.length()>0){
		    		//remove last 'AND'
		    		int index=securityBuffer.toString().lastIndexOf(" AND ");
		    	    if(index!=-1){
		    	    	securityBuffer.replace(index, index+" AND ".length()," ");
		    	    }
		    		return securityBuffer.toString().trim();
		    	}
		    	return null;
	        
	    } catch (Exception e) {
		
		throw e;
	}
	}
	
	
	
	/**
	 * Function getBIRowSecurity
	 * Parms:none
	 * @return Output
	 */
	private HashMap getBIRowSecurity()throws Exception{
	    try{
	      
		// The stored driver info chooses the database-specific row security, and the business area
		// name is the fallback.
		String driverInfo=xe.driverInfo;
		String driverUsed=null;
        
    	AppConnectParm appconnect2 = new AppConnectParm(
		"bi");

    	Properties p2 = appconnect2.getProperty();

         // The context is built and thrown away; only its construction runs.
         new InitialContext(p2);

		DBAccessEJB mDBAccessRemote =new DBAccessEJB();
			//get Row Security..from DB by passing BA ID,User ID, Profile ID 
	    	
	    	//this is needed to select appropriate Row Security for Proper database.
	    	if(driverInfo!=null){
	    		driverUsed=driverInfo;
	    	}else{
	    		driverUsed=baName;
	    	}
	    	
             String xml=	mDBAccessRemote.getRowSecurity(baID, userID, profileID,driverUsed );
	         if(!xml.equals("")){
	     		 
	    		 
	     		HashMap rowSecurityInfo=new HashMap();

	 	    	//parse XML
	 	        ByteArrayInputStream bais=new ByteArrayInputStream(xml.getBytes());	
	 	    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	 	    	// External entities are switched off so the returned XML cannot pull in outside
	 	    	// files or URLs while it is parsed.
	 	    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	 	    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	 	    	org.w3c.dom.Document doc = null;
	 	        DocumentBuilder db=factory.newDocumentBuilder();
	 	        doc=db.parse(new InputSource(bais));
	 	        NodeList nl=null;
	 	       
	 	        nl=doc.getElementsByTagName("TABLE");
	 	        for(int ctr=0;ctr<nl.getLength();ctr++){
	 	        	
	 	        	
	 	        	// The value is read and discarded, but a TABLE without LINE_NO still fails
	 	        	// here with NullPointerException.
	 	        	nl.item(ctr).getAttributes().getNamedItem(
	 			"LINE_NO").getNodeValue();
	 	        	
	 	        	String tableName=nl.item(ctr).getAttributes().getNamedItem(
	 			"NAME").getNodeValue();
	 	        	
	 	        	// Expects a text child; an empty TABLE element has no first child and throws.
	 	        	String condition=nl.item(ctr).getFirstChild().getNodeValue();
	 	        	
	 	        	//put with key as table Name 
	 	        	rowSecurityInfo.put(tableName, condition);
	 	        	
	 	        }
	 	        
	 	       return rowSecurityInfo;
	         }
	         
	         return null;
			
		}catch (Exception e) {
			BaseLogger.log("0",null, null,"Exception :BIRowSecurity :getBIRowSecurity()");
			throw e;
		}
	    
	    
	}
	
	/**
	 * This method forms the extra predicates required for join information
	 * @return joinWhere
	 * @throws Exception
	 */
	private String readJoinInfo()throws Exception{
		try {
			
			addViaTables();
			DBInfo.newInstance(xe.dbName);
			StringBuffer joinWhere=new StringBuffer();
			 
			 Iterator iter=xe.joinOrder.keySet().iterator();
			 while(iter.hasNext()){
				 String curTableName=((String)xe.joinOrder.get(iter.next())).trim();
				 //skip tables not selected or without join info
				 if(!(selectedTables.contains(curTableName))||!xe.joinInfo.containsKey(curTableName)) continue;
				 
				//get joinInfo from reportMetaInfo corresponding to current table
				 TableInfoBean currInfo=(TableInfoBean)xe.joinInfo.get(curTableName);
				 
				//get foreignKey
				 ArrayList forKey=currInfo.getForeignKeys();
					
				 //iterate foreignKey info
				 for(int ctr=0;ctr<forKey.size();ctr++){
					
				 //get forKeyId/refTable/foreignKey
					 StringTokenizer tokens=new StringTokenizer((String)forKey.get(ctr),"#");
					 String lhsKeyID=tokens.nextToken();
					 String refTableName=tokens.nextToken();
					 String forKeyName=tokens.nextToken();
					 String joinType=tokens.nextToken();
					 
					//check if reference table is already in selectedObjectInfo
					 if(!(selectedTables.contains(refTableName) || refTableName.equalsIgnoreCase(currInfo.getViaTableName()))) continue;
					 
					 //get primKey
					 TableInfoBean refInfo= (TableInfoBean)xe.joinInfo.get(refTableName);
					 ArrayList priKey=refInfo.getPrimaryKeys();
					 
					 BaseLogger.log("3",null, null,"priKey :"+priKey);
					 
					 for(int ctr1=0;ctr1<priKey.size();ctr1++){
					
						//get primId/primName/primType
						 String arrValue=(String)priKey.get(ctr1);
						 String pK=arrValue.substring(arrValue.lastIndexOf("#")+1);
						 
						 String rhsKeyID=refInfo.getID(arrValue);
						
						//rhsKeyID,lhsKeyID should match
						 BaseLogger.log("3",null, null,"rhsKeyID-lhsKeyID :"+rhsKeyID+":"+lhsKeyID);
						 // Only the primary key whose ID matches the foreign key ID forms a
						 // predicate.
						 if(!(rhsKeyID.equalsIgnoreCase(lhsKeyID))) continue;
						 
						 //get join Type
						 //add where clause to joinWhere
						 if(joinType.equalsIgnoreCase("I"))
							 joinWhere.append(curTableName+"."+forKeyName+" = "+refTableName+"."+pK + " AND ");
						 else if(joinType.equalsIgnoreCase("RO")){// R - Right , O - Outer
							 // Outer joins are written with the database's outer-join marker;
							 // without one the predicate is left out entirely.
							 if(DBInfo.OUTER_JOIN!=null)
								 joinWhere.append(curTableName+"."+forKeyName+" = "+refTableName+"."+pK+DBInfo.OUTER_JOIN + " AND ");
						 }else if(joinType.equalsIgnoreCase("LO")){//L - Left , O - Outer
							 if(DBInfo.OUTER_JOIN!=null)
								 joinWhere.append(curTableName+"."+forKeyName+DBInfo.OUTER_JOIN+" = "+refTableName+"."+pK + " AND ");
						 }
						 
					 }
					 refInfo=null;
				 }
				 currInfo=null;
			 }
			
			if(joinWhere!=null && joinWhere.length()>0){
				//remove last 'AND'
	    		int index=joinWhere.toString().lastIndexOf(" AND ");
	    	    if(index!=-1){
	    	    	joinWhere.replace(index, index+" AND ".length()," ");
	    	    }
	    		return "("+joinWhere.toString().trim()+")";
	    	}
			 return null;
		 
		} catch (Exception e) {
			BaseLogger.log("0",null, null,"Exception :BIRowSecurity :readJoinInfo :==>");
			throw e;
		}
	}
	
	
	/**
	 * This method adds via tables which are not added to @selectedTables
	 * @throws Exception
	 */
	private void addViaTables()throws Exception{
		try {
			 // The size is captured first, so via tables added in this loop are not examined
			 // themselves; only one level is added.
			 int size=selectedTables.size();
			 TableInfoBean tabInfoObj=null;
			 String viaTableName="";
			 for(int ctr=0;ctr<size;ctr++){
				 tabInfoObj=(TableInfoBean)xe.joinInfo.get(selectedTables.get(ctr));
				 if(tabInfoObj!=null){
					 viaTableName=tabInfoObj.getViaTableName();
					 if(viaTableName!=null && !(selectedTables.contains(viaTableName)) ){
						 selectedTables.add(viaTableName);
					 }
				 }
				 tabInfoObj=null;
			 }
		 
		} catch (Exception e) {
			BaseLogger.log("0",null, null,"Exception : BIRowSecurity :addViaTables :==>");
			throw e;
		}
		
	}
	
	
	/**
	 * Functiom buildFrom
	 * Parms:String 
	 * @return String
	 */
	private String buildFrom(String fromPart)throws Exception{
		StringBuffer fromBuffer=new StringBuffer();
		try {
			
			StringTokenizer st=new StringTokenizer(fromPart, ",");
			ArrayList existingTables=new ArrayList();
			
			while(st.hasMoreTokens()){
				// Tokens are compared as written, so an aliased entry like "EMP E" never matches
				// "EMP".
				existingTables.add(st.nextToken().trim());
			}
			
			
	    	for(int ctr=0;ctr<selectedTables.size();ctr++){
	    		if(!(existingTables.contains(selectedTables.get(ctr)))){
	    			fromBuffer.append(selectedTables.get(ctr)+",");
	    		}
	    		
	    	}
	    	
	    	//reset Selected Tables--added if Prim Key table selected directly
	    	for(int ctr=0;ctr<existingTables.size();ctr++){
	    		if(!(selectedTables.contains(existingTables.get(ctr)))){
	    			selectedTables.add(existingTables.get(ctr));
	    		}
	    		
	    	}
			
			//return after removin last ','
	    	if(fromBuffer!=null && fromBuffer.length()>0){
	    		//remove last ','
	    		int index=fromBuffer.toString().lastIndexOf(',');
	    	    if(index!=-1){
	    	    	// The last comma becomes a space, so "A,B," turns into "A,B ".
	    	    	fromBuffer.replace(index, index+",".length()," ");
	    	    }
	    		return " FROM "+fromPart+","+fromBuffer.toString();
	    	}
			return " FROM "+fromPart;
	        
	    } catch (Exception e) {
		
		throw e;
	}
	}

	/**
	 * Function buildWhere
	 * Parms:String 
	 * @return String
	 */
	private String buildWhere(String wherePart,String rowSecurityWhere,String joinPredicates)throws Exception{
		
		StringBuffer whereBuf=new StringBuffer();
		
		String groupPart=null;
		int whereIndex=-1;
		int groupIndex=-1;
		int havingIndex=-1;
		
		boolean isExist=true;
		try {
			String tmpWherePart=wherePart.toUpperCase();
			
			//check if Where exist
			whereIndex=tmpWherePart.indexOf(" WHERE ");
			
			//check if Group By exist
			groupIndex=tmpWherePart.indexOf(" GROUP BY ");
			
			//check if Having exist
			havingIndex=tmpWherePart.indexOf(" HAVING ");
			
			// isExist starts from the original WHERE and is set once a WHERE keyword is appended,
			// so only one WHERE keyword is written.
			if(whereIndex==-1){
				isExist=false;
				
			}
			
			if(groupIndex!=-1){
				whereBuf.append(wherePart.substring(0, groupIndex));
			}else if(havingIndex!=-1){
				whereBuf.append(wherePart.substring(0, havingIndex));
			}else{
				whereBuf.append(wherePart.substring(0));
			}
			

			BaseLogger.log("3",null, null,"????????????????????????? isExist :["+isExist+"]");
			BaseLogger.log("3",null, null,"[BEFORE ROW SECURITY WHERE] whereBuf :["+whereBuf+"]");

			// The security clause is left out if its exact text is already in the WHERE part, so
			// repeated runs do not add it twice.
			if(rowSecurityWhere!=null && whereBuf.toString().indexOf(rowSecurityWhere)==-1 ){
				if(!isExist){
					whereBuf.append(" WHERE ");
					isExist=true;
				}else{
					whereBuf.insert(whereIndex+" WHERE ".length(),"(");
					whereBuf.append(")");
					whereBuf.append(" AND ");
					whereIndex=-1;
				}
				
				whereBuf.append("("+rowSecurityWhere+")");
			}
		
			BaseLogger.log("3",null, null,"[BEFORE JOIN PREDICATES] whereBuf :["+whereBuf+"]");
	

			if(joinPredicates!=null ){
				if(!isExist)
					whereBuf.append(" WHERE ");
				else{
					// An original WHERE not yet bracketed is bracketed here, so that the join
					// predicates bind to all of its OR branches.
					if(whereIndex!=-1){
						whereBuf.insert(whereIndex+" WHERE ".length(),"(");
						whereBuf.append(")");
					}
					whereBuf.append(" AND ");
				}
				
				whereBuf.append(joinPredicates);
			}
			
			//append Group Part and Having Part
			if(groupIndex!=-1){
				whereBuf.append(wherePart.substring(groupIndex));
			}else if(havingIndex!=-1){
				whereBuf.append(wherePart.substring(havingIndex));
			}
			
			
			BaseLogger.log("2",null, null,"?????????????????????????whereBuf :"+whereBuf.toString());
			
	    	return whereBuf.toString();
	    	 
	    } catch (Exception e) {
		throw e;
	}
	}

}
