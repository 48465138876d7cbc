/*
 * Builds per-user JavaScript tree scripts for WebFXTree under the application's bi/resource
 * folder, and lists BI report files found on disk. Business-area data comes from the
 * BusinessAreaEJB, BusinessDetailEJB and DBAccessEJB objects. getTree and loadSchemaTree first
 * check whether their target .js file exists, and only call an EJB and write the file when it does
 * not. getJSTree(String) parses the business-area tree XML and walks it with buildChildNodes,
 * which also fills baIdList and baUserLevList; getUsrLevForBAID reads those lists and asks the
 * database only for IDs they lack. baID and baName must be set before getTree, and baName before
 * getBAType, because they form the file name and the lookup key.
 */
package ibase.bi.bean;

import ibase.bi.ejb.session.BusinessAreaEJB;
import ibase.bi.ejb.session.BusinessDetailEJB;
import ibase.bi.ejb.session.DBAccessEJB;
import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class BusinessDetailJB extends DefaultHandler implements Serializable {
	
	
	/** Holds value of property baID. */
	public  int baID ;
	/** Holds value of property baName. */
	public  String baName ;
	/** Holds value of property baType. */
	public  String baType ;
	
	boolean table ;
	boolean tName;
	boolean cName;
	boolean root;
	StringBuffer sb;
	int tCount = 0,cCount = 0;
	String prevTable = "a"+tCount;
	String prevColumn = "b"+cCount;
	String hidden,xmlStr;
	/**
	 * Business area IDs in the order buildChildNodes met them; entry i pairs with entry i of
	 * baUserLevList. Both lists only grow, across every tree this instance builds.
	 */
	private ArrayList baIdList = new ArrayList();
	private ArrayList baUserLevList = new ArrayList();
	/**
	 * Level stored for a business area whose USR_ACC_LEV is empty or the text "null", and the
	 * starting result of getUsrLevForBAID.
	 */
	private int userLevel = -1;
	
	
	//GET METHOD OF REMOTE INTERFACE
	
	public String getBusinessAreas(String user) throws Exception
	{
		    BaseLogger.log("2",null,null,"[BusinessAreaJB][getBusinessAreas]");
		    BusinessAreaEJB businessAreaRemote=new BusinessAreaEJB();
		    String  retStr =null;
		try
		{
			AppConnectParm appConnect =new AppConnectParm("bi");
			Properties p = appConnect.getProperty();
	    	InitialContext ic = new InitialContext(p);
	    	
	    	//Getting remote object
			businessAreaRemote = new BusinessAreaEJB();
			// Returns the user's business-area tree XML; the session is stopped only after a
			// successful call, because a failure jumps to the catch block.
			retStr = businessAreaRemote.getBusinessAreaTreeXML(user);
			businessAreaRemote.stopSession();	
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception In--->BusinessAreaJB.getBusinessAreas()");
			retStr =null;
			// The exception is rethrown, so the null assigned above is never returned to the
			// caller.
			throw e;
			
		}
		return retStr;
	}
	/**
	 * Method Name:public void setBaID(int baID)throws Exception
	 * @param  :int
	 * @return :void
	 * @This method sets Business Area ID
	 */
	public void setBaID(int baID )throws Exception
	{
	  try
	  {
		  this.baID=baID;
	  }
	  catch(Exception e)
	  {
	      BIException.setErrorCode(0);	
	      e.printStackTrace();
		  throw e;
	  }
		  
	}
	
	/**
	 * Method Name:public void setBaName(String baName)throws Exception
	 * @param  :String
	 * @return :void
	 * @This method sets Name of the Business Area 
	 * @throws Exception 
	 */
	public void setBaName(String mBaName) throws Exception
	{
	  try
	  {	  
		  // Spaces become underscores because the name becomes part of a file name in getTree,
		  // e.g. "Sales Data" gives Sales_Datatree.js. A null argument throws
		  // NullPointerException, which sets error code 0 and is rethrown.
		  mBaName = mBaName.replace(' ','_');
		  this.baName = mBaName ;
	  }
	  catch(Exception e)
	  {
	      BIException.setErrorCode(0);	
	      e.printStackTrace();
		  throw e;
	      
	  }
	  
	}
	 

	
	/**
	 * Method Name:public int getBaID() throws Exception
	 * @param  :void
	 * @return :int
	 * @This method gets Id of the Business Area
	 */
	public int getBaID() throws Exception
	{
	  try
	  {
		  return this.baID;
	  }
	  catch(Exception e)
	  {
		  BIException.setErrorCode(0);	
	      e.printStackTrace();
		  throw e;
	      
	  }
	  
	}
	
	
	/**
	 * Method Name:public String getBaName()throws Exception
	 * @param  :void
	 * @return :String
	 * @This method gets Name of the Business Area
	 */
	public String getBaName()throws Exception
	{
		try
		  {
			  return this.baName;
		  }
		  catch(Exception e)
		  {
			  BIException.setErrorCode(0);	
		      e.printStackTrace();
			  throw e;
		      
		  }
	   }
	/**
	 * Method Name :getFunctionNames
	 * @param baName
	 * @param userId
	 * @return an ArrayList
	 * @throws Exception
	 * @This method calls the EJB to get Function name of all the groups present in a Business Area
	 */
	public ArrayList getFunctionNames(String baName,String userId) throws Exception
	{
		ArrayList dbArraylist=null;
		try{
			BusinessDetailEJB ejbObj = new BusinessDetailEJB();
			AppConnectParm appConnect =new AppConnectParm("bi");
			Properties p = appConnect.getProperty();
	    	InitialContext ic = new InitialContext(p);
	    	//Remote Object
			ejbObj = new BusinessDetailEJB();
			// The EJB returns the function names of the groups in the named business area for this
			// user; any failure sets error code 0 and propagates.
			dbArraylist = ejbObj.getFunctionNames(baName,userId);
			ejbObj.stopSession();
		}catch(Exception e){
			dbArraylist =null;
		    BIException.setErrorCode(0);
		    e.printStackTrace();
			throw e;
		}
		return dbArraylist;
	}
	/**
	 * @param userID
	 * @param profileID
	 * @return boolean
	 * @throws Exception
	 * This method calls getBusinessDetailTree method of EJB to get the detail of a perticular Business Area
	 */
	public boolean getTree(String userID,String profileID) throws Exception {
		BaseLogger.log("2",null,null,"\nBusinessDetailJB ==> Calling getTree..");		
				
		// Cached script path: APPLICATION_CONTEXT + bi/resource/<userID>/js/<baName>tree.js, so
		// baName must already be set.
		String fileStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+userID+
		File.separator+"js"+File.separator+baName+"tree.js";
		BaseLogger.log("3",null,null,"JS file :"+fileStr);
		// resourceFile throws if userID or baName move the path outside the resource folder, so
		// nothing is read or written in that case.
		File file = resourceFile(fileStr);
		// An existing file is returned as success at once, with no EJB call; its contents are only
		// refreshed when writeJSFiles runs for another request on the same business area.
		if(file.exists()) {
			BaseLogger.log("3",null,null,file.getName()+" Exists");
			return true;
		}
		BusinessDetailEJB ejbObj = new BusinessDetailEJB();
		
  	  	try {	
  	  		String dirStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+userID+
  	  		File.separator+"js"+File.separator;
  	  		File dir = resourceFile(dirStr);
  	  		if (!dir.exists()) {
  	  			// The user's js folder must exist before writeJSFiles can create the file inside
  	  			// it.
  	  			dir.mkdirs();
  	  		}
  	  		AppConnectParm appConnect =new AppConnectParm("bi");
  	  		Properties p=appConnect.getProperty();
  	  		InitialContext ic = new InitialContext(p);
  	  		//Remote Object
  	  		ejbObj = new BusinessDetailEJB();

  	  		// Uses the baID and baName fields set earlier on this bean.
  	  		String jsStr = ejbObj.getBusinessDetailTree(baID, baName,userID,profileID);
  	  		ejbObj.stopSession();
  	  		// A null script writes nothing and reports false.
  	  		if (jsStr == null) {
  	  			return false;
  	  		}
  	  		// The result reflects only the write for this user's own folder; other users' copies
  	  		// are refreshed as a side effect.
  	  		return writeJSFiles(jsStr, userID);
  	  	}
  	  	catch(Exception e){
  	  		BIException.setErrorCode(0);
  	  		e.printStackTrace();
  	  		throw e;

  	  	}
  	  }
	
	//Sets the Business Area Type
	public void setBaType(String mBaType) throws Exception
	{
		this.baType = mBaType ;
	}
	//GET Method To get the Business Area Type
		public String getBAType() throws Exception
		{
			//Getting server details.
			AppConnectParm appConnect =new AppConnectParm("bi");
			Properties props =appConnect.getProperty();
			InitialContext ic = new InitialContext(props); 
			
			//Remote Object of DBAccessEJB
			DBAccessEJB mDBAccessRemote = new DBAccessEJB();
			// Looks the type up by baName and stores it in baType, replacing any value set through
			// setBaType.
			baType = mDBAccessRemote.getBAType(baName);
			return baType;
		}
	/**
	 * Method Name :private boolean writeJSFiles(String jsStr, String userID) throws Exception
	 * @param  :String
	 * @return:boolean
	 * This method writes the tree js file for the given user and refreshes existing copies of other users
	 */
	private boolean writeJSFiles(String jsStr,String userID) throws Exception {

		boolean returnVal=false;
		try {
			// Scans every entry directly under the resource folder, treating each subdirectory as
			// one user's folder.
			File dir = new File(CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator);			
			File[] dirList = dir.listFiles();
			int dirListSize = dirList.length;
			File userDir = null;
			String jsFileStr = null;
			for (int i=0;i<dirListSize;i++) {				
				userDir = dirList[i];
				if (userDir.isDirectory()) {
					jsFileStr=userDir.getPath()+File.separator+"js"+File.separator+baName+"tree.js";					
					// Folder names match the user ID without regard to case, e.g. user "ABC"
					// matches folder "abc". returnVal is set only here, so if no folder matches,
					// the method returns false even when other copies were rewritten.
					if (userDir.getName().equalsIgnoreCase(userID)) {
						returnVal = writeDocument(jsStr,jsFileStr);
					} else {
						// The "common" and "temp" folders are skipped, and other users' folders
						// are rewritten only when they already hold this business area's tree
						// file, so no new files appear for them.
						if (!(userDir.getName().equalsIgnoreCase("common") || userDir.getName().equalsIgnoreCase("temp"))) {
							File file=new File(jsFileStr);
							if(file.exists())
								writeDocument(jsStr,jsFileStr);
						}
					}
				}
			}
			return returnVal;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :writeJSFiles :==>");
			throw e;
		}
	}




	/**
	 * Method Name : private boolean writeDocument(String str, String path)
	 * @param str,
	 * @param path
	 * @return boolean
	 * @throws Exception
	 * This method writes a file
	 */

	private boolean writeDocument(String str, String path) throws Exception {
		try {
		
			
			// The target is checked by resourceFile first, and an existing file is overwritten,
			// not appended to.
			File file = resourceFile(path);
			FileWriter fw = new FileWriter(file);
			fw.write(str);			
			fw.flush();
			fw.close();
			
			BaseLogger.log("3",null,null,file.getName()+" Created");
			// The result is always true when the method returns; a failure throws instead of
			// returning false.
			return true;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :writeDocument :==>");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Accepts a path only when it lies strictly inside bi/resource. Canonical paths resolve ".."
	 * and links, so ".../resource/../conf/x" becomes ".../conf/x" and is rejected.
	 */
	private static File resourceFile(String path) throws Exception {
		File base = new File(CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource");
		File file = new File(path);
		// Adding the separator rejects the resource folder itself and a sibling such as
		// "resource2". A trailing separator on the input is dropped by getCanonicalPath, so
		// ".../resource/u1/js/" still passes.
		if (!file.getCanonicalPath().startsWith(base.getCanonicalPath()+File.separator)) {
			throw new Exception("Path outside resource folder: "+path);
		}
		return file;
	}
	
	
	public void loadSchemaTree(String user) throws Exception {
		try {
		
			String fileStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+
			user+File.separator+"js"+File.separator+"Schematree.js";
		
			File file = new File(fileStr);
			//Check whether the file exists
			if(file.exists()) {
				BaseLogger.log("3",null,null,file.getName()+" Exists");
			}else{
				AppConnectParm appConnect = new AppConnectParm("bi");
				Properties p = appConnect.getProperty();		    
				InitialContext ic = new InitialContext(p);
				BusinessAreaEJB businessAreaRemote = new BusinessAreaEJB();
				String baInfoXML = businessAreaRemote.getBusinessAreaTreeXML(user);
				
				// Null XML leaves no file written, so the next call tries the EJB again.
				if (baInfoXML != null) {
					populateBaInfo(baInfoXML,user);	
				}	
			}
		} catch(Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	public void populateBaInfo(String baInfoXML, String userCode) throws Exception {
		try{
			BaseLogger.log("3",null,null,"In populateBaInfo");
			// The one-argument getJSTree builds the script and fills the ID and level lists before
			// fileWriter writes it.
			String jsStr = getJSTree(baInfoXML);
			fileWriter(jsStr, userCode);
		}catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}	
	}
	
	/**
	 * Builds the javascript schema tree from the business area tree XML.
	 * @param xmlStr
	 * @return String
	 */
	public String getJSTree(String xmlStr) throws Exception{
		StringBuffer menu = new StringBuffer();
		try{
			BaseLogger.log("3",null,null,"In getJSTree");
			// The tree is built inside an if block that runs only in browsers offering
			// document.getElementById; loadTree is defined outside that block.
			menu.append("var tr; \n if (document.getElementById) {\n");			
			menu.append("var tree = new WebFXTree('My Schemas');\n");

			// Null or empty XML still yields a valid script with an empty 'My Schemas' root.
			if (xmlStr != null && xmlStr.length() >0){

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are turned off, and entity references
				// are not expanded, so parsing reads only the given string.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder         db = dbf.newDocumentBuilder();
				// getBytes uses the platform default charset, so the parser sees the bytes in that
				// encoding.
				ByteArrayInputStream  baIn = new ByteArrayInputStream(xmlStr.getBytes());
				Document doc = db.parse(baIn);
	
				// Only the first SCHEMA_TREE element is used; a document without one leaves
				// rootNode null, and buildChildNodes then fails with a NullPointerException.
				NodeList ndList = doc.getElementsByTagName("SCHEMA_TREE");
				Node rootNode= ndList.item(0);
				menu.append(buildChildNodes(rootNode,"tree"));
			}
			menu.append("}\n");

			//Function that dynamically attaches the javascript / menu html.
			menu.append("function loadTree(id)\n {\n");
			// loadTree looks the element up by id through document.all and appends the tree's HTML
			// at its end.
			menu.append("tr = document.all[id];\n");
			menu.append("tr.insertAdjacentHTML(\"BeforeEnd\",tree);\n");
			menu.append("}\n");
		} catch (Exception e){
			BaseLogger.log("0",null,null,"Exception: BusinessAreaEJB: getJSTree: ==>\n"+e);
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}

		return menu.toString();
	}



	/**
	 * This method builds the tree items for the child nodes of a Node.
	 * @param node
	 * @param value name of the parent javascript tree variable
	 * @return StringBuffer
	 * @throws Exception
	 * @This method is called recursively for every hierarchy level.
	 */
	public StringBuffer buildChildNodes(Node node,String value) throws Exception{
		// Returns the script lines for the direct children of node, recursing into hierarchy
		// levels. value is the JavaScript variable that the new items are added to.
		StringBuffer newMenu = new StringBuffer();
		try{
			NodeList tempNodeList = node.getChildNodes();
			// Hierarchy levels and business areas have separate counters starting at 1, and each
			// name carries its parent's name. For example, the second level under the root is
			// tree_2, and the first business area inside it is tree_2_b1.
			int tempHierCnt = 1;
			int tempBaCnt = 1;
			//Iterating over each node of the 'hierarchy structure'.
			for (int i = 0; i < tempNodeList.getLength(); i++){
				// Text and whitespace children match neither prefix below and are skipped without
				// changing the counters.
				Node ndHier = tempNodeList.item(i);

				//If node name starts with 'HIERKEY_LEVEL_' then it is a hierarchy level
				if(ndHier.getNodeName().startsWith("HIERKEY_LEVEL_")){
					//Giving values to each attributes of the node.
					String itemName = ndHier.getAttributes().getNamedItem("TITLE").getNodeValue();
					String iconPath = ndHier.getAttributes().getNamedItem("ICON").getNodeValue();
					// The description is the value of the first child node, so a level element is
					// expected to start with text.
					String descr = ndHier.getFirstChild().getNodeValue();
					String tempVar =value+"_"+tempHierCnt;

					//Writing tree structure.
					if(iconPath.equalsIgnoreCase("null")){
						iconPath = "/ibase/bi/images/foldericon.png";
						newMenu.append("var "+tempVar+" = new WebFXTreeItem('" + itemName + "',"+tempVar+",'','','"+iconPath+"','','"+descr+"');\n");    
					}else{
						newMenu.append("var "+tempVar+" = new WebFXTreeItem('" + itemName + "',"+tempVar+",'','','"+iconPath+"','"+iconPath+"','"+descr+"');\n");
					}
					//Recursively iterating over the inner nodes.
					newMenu.append(buildChildNodes(ndHier,tempVar));

					// The item is added to its parent only after all of its descendants have been
					// emitted and added to it.
					newMenu.append(value+".add("+tempVar+");\n");

					//Incrementing counter.
					tempHierCnt++;
				}

				//If node name starts with 'BUSINESS_AREA_' then it is a business area
				if(ndHier.getNodeName().startsWith("BUSINESS_AREA_")){
					//Giving values to each attributes of the node under business.
                                        String schemaName = ndHier.getAttributes().getNamedItem("SCHEMA_NAME").getNodeValue();
					String itemName = ndHier.getAttributes().getNamedItem("BA_TITLE").getNodeValue(); 
					String iconPath = ndHier.getAttributes().getNamedItem("ICON").getNodeValue();
					String tempVar =value+"_b"+tempBaCnt;
					String lev = ndHier.getAttributes().getNamedItem("USR_ACC_LEV").getNodeValue();
					// BA_ID must be an integer string; anything else throws NumberFormatException,
					// which sets error code 0 and propagates.
					int baID = Integer.parseInt(ndHier.getAttributes().getNamedItem("BA_ID").getNodeValue());
                                        String descr = ndHier.getFirstChild().getNodeValue();
                                        
					// The ID is added on every visit, so a repeated ID appears twice and
					// getUsrLevForBAID finds only its first level.
					baIdList.add(new Integer(ndHier.getAttributes().getNamedItem("BA_ID").getNodeValue()));
					//for every Business Area Id user defined accesslevel is pushed into an arraylist
					if(lev.equalsIgnoreCase("null")||lev.length()<=0){
						baUserLevList.add(new Integer(userLevel));
					}
					else{
						int usrAccLev = Integer.parseInt(lev);
						baUserLevList.add(new Integer(usrAccLev));	
					}
					//Writing tree structure.
					if(iconPath.equalsIgnoreCase("null")){
						iconPath = "/ibase/bi/images/file.png";
						// The item's id is the BA_ID, and its link opens showtree.jsp for that ID
						// and schema name with edit=false.
						newMenu.append("var "+tempVar+" = new WebFXTreeItem('" + itemName + "','"+baID+"','showtree.jsp?baID="+baID+"&baName="+schemaName+"&edit=false','','"+iconPath+"','','"+descr+"');\n");    
					}else{
						newMenu.append("var "+tempVar+" = new WebFXTreeItem('" + itemName + "','"+baID+"','showtree.jsp?baID="+baID+"&baName="+schemaName+"&edit=false','','"+iconPath+"','"+iconPath+"','"+descr+"');\n");
					}
					newMenu.append(value+".add("+tempVar+");\n");
					//Incrementing counter
					tempBaCnt++;
				}
			}
		}	catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return newMenu;
	}
	
	
	
	/**
	 * This method writes the Schematree.js file of the user.
	 * @param xmlFile content to write
	 * @param userCode
	 */
	public void fileWriter(String xmlFile, String userCode) throws Exception{
		
		try{
			// Writes to APPLICATION_CONTEXT + bi/resource/<userCode>/js/Schematree.js;
			// resourceFile checks the folder path, and an existing file is overwritten.
			String dirStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+userCode+File.separator+"js"+File.separator;
			File dir = resourceFile(dirStr);
			if (!dir.exists()){
				dir.mkdirs();
			}
			FileWriter fw = new FileWriter(dirStr+"Schematree.js");
			fw.write(xmlFile);
			fw.flush();
			fw.close();
		} catch (Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	
	//get Methods
	public ArrayList getBAIDList()
	{
	  // Returns the live list, not a copy, so changes made by the caller affect later lookups.
	  return baIdList;
	}
	public ArrayList getBaUserLevList()
	{
	  return baUserLevList;
	}
	public int getUsrLevForBAID(int baId, String userID) throws Exception
	{
		int usrLev = userLevel;
		try{
			//For each ba id first look into the array list of baids if it doenot exists
			//call db routine to get the user defined level
			int index = baIdList.indexOf(new Integer(baId));
			if(index != -1){
				// The cached level may be -1 when the tree XML gave no level for this business
				// area.
				usrLev = ((Integer)baUserLevList.get(index)).intValue();
			}
			else{
				//Getting server details.
				AppConnectParm appConnect =new AppConnectParm("bi");
				Properties props =appConnect.getProperty();
				InitialContext ic = new InitialContext(props); 
				
				//Remote Object of DBAccessEJB
				DBAccessEJB mDBAccessRemote = new DBAccessEJB();
				// IDs not seen while building the tree are asked of the database on every call;
				// the result is not added to the lists.
				usrLev =(mDBAccessRemote.getUsrLevForBAID(baId,userID));
			}
		}
		catch(Exception e){
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		return usrLev;	
	}
	
	public ArrayList getUserReports(String user) throws Exception {
		ArrayList userReports=null;
		try {	
			userReports = new ArrayList();
			// Report folders live under BI_RESOURCE_PATH, not under the APPLICATION_CONTEXT folder
			// used for the scripts.
			String userBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+user+File.separator+"userbi";			
			File userBIDir = new File(userBIReportsPath);
			// A missing folder gives an empty list. Otherwise every entry name is returned,
			// including subfolders, with no filter.
			if (userBIDir.exists()) {
				String[] fileList = userBIDir.list();
				for (int i=0;i<fileList.length;i++) {
					userReports.add(fileList[i]);
				}				
			}
			return userReports;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :TabManagerBean :getUserReports :==>"+e.getMessage());
			throw e;
		}

	}
	
	
	/**
	 * Builds the report-folder tree script: the user's own subfolders when commonFlag is false, or
	 * the shared "common" folder when it is true.
	 */
	private String getJSTree(String user,boolean commonFlag) throws Exception  {
		StringBuffer jsBuff = null;
		try {
			jsBuff = new StringBuffer("var tr; \n if (document.getElementById) {\n");

			if(!commonFlag){
				// The user's name becomes the root title, and each subfolder becomes one item that
				// has a label but no link.
				jsBuff.append("var tree = new WebFXTree('"+user+"');\n");
				jsBuff.append("tree.setBehavior('Classic');\n");
				String userBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+user;
				File userBIDir = new File(userBIReportsPath);
				if (userBIDir.exists()) {
					File[] fileList = userBIDir.listFiles();
					for (int i=0;i<fileList.length;i++) {
						BaseLogger.log("3",null,null,"file/Directory :"+fileList[i].getName());
						if (fileList[i].isDirectory()){
							// The JavaScript variable a is declared again for each item; each one
							// is added to the tree before the next replaces it.
							jsBuff.append("var a = new WebFXTreeItem('"+fileList[i].getName()+"');\n");
							jsBuff.append("tree.add(a);\n");
						}
					}				
				}
			}else{
				jsBuff.append("var tree = new WebFXTree('Common');\n");
				jsBuff.append("tree.setBehavior('Classic');\n");
				String commonBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+"common";
				File commonBIDir = new File(commonBIReportsPath);
				if (commonBIDir.exists()) {
					File[] fileList = commonBIDir.listFiles();
					for (int i=0;i<fileList.length;i++) {
						BaseLogger.log("3",null,null,"file/Directory :"+fileList[i].getName());
						// Only a subfolder named exactly "userbi" is listed, so the common tree
						// has at most one item.
						if (fileList[i].isDirectory() && fileList[i].getName().equals("userbi")){
							jsBuff.append("var a = new WebFXTreeItem('"+fileList[i].getName()+"');\n");
							jsBuff.append("tree.add(a);\n");
						}
					}				
				}
			}
			jsBuff.append("}\n");
			jsBuff.append("function loadTree(){\n");
			// Unlike the schema tree's loadTree, this version takes no argument and always targets
			// the element with id TreeDiv.
			jsBuff.append("tr=document.all['TreeDiv'];\n");
			jsBuff.append("tr.insertAdjacentHTML(\"BeforeEnd\", tree);\n");
			jsBuff.append("}\n");
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getJSStr :==>\n"+e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return jsBuff.toString();
	}
	
	
	public boolean getCommonBIReportsTree(String user) throws Exception {
		String fileStr = null;
		try {
			boolean commonFlag=true;
			// The common tree file is shared by all users and rebuilt on every call; there is no
			// check for an existing file.
			fileStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+
			"common"+File.separator+"js"+File.separator+"BIReportsTree.js";
			String dirStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+
			"common"+File.separator+"js"+File.separator;
			File dir = new File(dirStr);
			if (!dir.exists()) {
				dir.mkdirs();
			}			
			
			// The user argument is only passed through; the common branch never reads it.
			String jsStr = getJSTree(user,commonFlag);
			if (jsStr == null) {
				return false;
			}
			// writeDocument still checks that the target lies inside the resource folder.
			return writeDocument(jsStr,fileStr);
		}
		catch (Exception e) {			
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getCommonBIReportsTree :==>\n"+e.getMessage());
			throw e;
		}

	}
	
	
	public ArrayList getCommonReports() throws Exception {
		ArrayList userReports=null;
		try {	
			userReports = new ArrayList();
			String commonBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+"common"+File.separator+"userbi";
			File commonBIDir = new File(commonBIReportsPath);
			if (commonBIDir.exists()) {
				String[] fileList = commonBIDir.list();
				for (int i=0;i<fileList.length;i++) {
					// The ".xml" test matches anywhere in the name, so "a.xml.bak" is also listed.
					if (fileList[i].indexOf(".xml")!=-1)
						userReports.add(fileList[i]);
				}				
			}
			return userReports;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getCommonReports :==>"+e.getMessage());
			throw e;
		}
	}
	
	public ArrayList getCommonReportsList() throws Exception {
		ArrayList userReports=null;
		try {	
			userReports = new ArrayList();
			String commonBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+"common";
			File commonBIDir = new File(commonBIReportsPath);
			if (commonBIDir.exists()) {
				File[] fileList = commonBIDir.listFiles();
				for (int i=0;i<fileList.length;i++) {
					BaseLogger.log("3",null,null,"file/Directory :"+fileList[i].getName());
					// Each result entry is an inner list whose first element is the folder name,
					// followed by its file names containing ".xml" but not "EMailBIReport", e.g.
					// ["userbi", "Sales.xml"].
					if (fileList[i].isDirectory() && fileList[i].getName().equals("userbi")) {
						ArrayList currUserReports = new ArrayList();
						currUserReports.add(fileList[i].getName());
						String[] files = fileList[i].list();
						for (int j=0;j<files.length;j++) {
							if ((files[j].indexOf(".xml")!=-1) && (files[j].indexOf("EMailBIReport") == -1))
								currUserReports.add(files[j]);
						}
						userReports.add(currUserReports);
					}
				}				
			}
			return userReports;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getCommonReportsList :==>"+e.getMessage());
			throw e;
		}

	}
	
	public ArrayList getUserReportsList(String user) throws Exception {
		ArrayList userReports=null;
		try {	
			userReports = new ArrayList();
			// One inner list per subfolder of the user's report folder, using the same name filter
			// as getCommonReportsList; plain files directly in the user's folder are ignored.
			String userBIReportsPath= CommonConstants.BI_RESOURCE_PATH+File.separator+user;			
			File userBIDir = new File(userBIReportsPath);
			if (userBIDir.exists()) {
				File[] fileList = userBIDir.listFiles();
				for (int i=0;i<fileList.length;i++) {
					if (fileList[i].isDirectory()){
						BaseLogger.log("3",null,null,"Directory :"+fileList[i].getName());						
						ArrayList currUserReports = new ArrayList();
						currUserReports.add(fileList[i].getName());
						String[] files = fileList[i].list();						
						for (int j=0;j<files.length;j++) {							
							if ((files[j].indexOf(".xml")!=-1) && (files[j].indexOf("EMailBIReport") == -1))							
								currUserReports.add(files[j]);
						}
						userReports.add(currUserReports);
					}
				}				
			}
			return userReports;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getUserReportsList :==>"+e.getMessage());
			throw e;
		}

	}
	
	public ArrayList getBusinessAreasList(String user) throws Exception {	
		ArrayList businessAreasList =null;														
		try {
			//Getting server details.									
			AppConnectParm appConnect = new AppConnectParm("bi");
			Properties p = appConnect.getProperty();		    
			InitialContext ic = new InitialContext(p);
			
			BaseLogger.log("3",null,null,"Looking Up for BusinessArea EJB with Properties==>\n"+p);
			
			BusinessAreaEJB businessArea = new BusinessAreaEJB();
			// The list comes straight from BusinessAreaEJB and is returned as received.
			businessAreasList= businessArea.getBusinessAreasList(user);			
			return businessAreasList;
		}
		catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getBusinessAreasList :==>\n"+e.getMessage());
			throw e;
		}		
	}	
	
	
	public boolean getUserBIReportsTree(String user,String profileID) throws Exception {
		String fileStr = null;
		try {
			boolean commonFlag=false;
			// Rebuilt and overwritten on every call, unlike getTree, which keeps an existing file.
			fileStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+
			user+File.separator+"js"+File.separator+"BIReportsTree.js";
			String dirStr = CommonConstants.APPLICATION_CONTEXT+"bi"+File.separator+"resource"+File.separator+
			user+File.separator+"js"+File.separator;
			// resourceFile rejects a user value that would move the folder outside the resource
			// folder, before any folder is created.
			File dir = resourceFile(dirStr);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			String jsStr = getJSTree(user,commonFlag);
			if (jsStr == null) {
				return false;
			}
			return writeDocument(jsStr,fileStr);
		}
		catch (Exception e) {			
			BaseLogger.log("0",null,null,"Exception :BusinessDetailJB :getUserBIReportsTree :==>\n"+e.getMessage());
			throw e;
		}

	}

	
}
