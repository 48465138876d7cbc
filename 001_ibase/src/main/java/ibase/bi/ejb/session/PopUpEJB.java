/*
 * Loads popup definitions per database from an XML string fetched through PopUpDataAccessEJB,
 * caches them in a static map, and answers two kinds of request from that cache. createPopUpList
 * parses every POPUP element into a PopUpProperties keyed by its ID and stores the resulting map
 * under the database parameter; it must run for a database before the lookup methods can find
 * anything for it. getCurrentPopUpInfo reports, as an XML fragment, which of the given fields have
 * a popup and whether that popup takes SQL input. getPopUpValues resolves one field's popup and
 * then runs its query, reads a cached XML file, or returns null, depending on DIST_OPT.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bean is stateless, but allPopUpList is static, so the cache is shared by every instance of
 * this class in the same class loader and outlives any one bean instance.
 */
@Stateless(name = "BIPopUpEJB")
public class PopUpEJB implements PopUpRemote,PopUpLocal {
    /**
     * Maps databaseParam to a HashMap of popup ID to PopUpProperties. The value is null when that
     * database returned no popup text. The map itself is created lazily inside the class lock in
     * createPopUpList.
     */
    static HashMap allPopUpList;   
    

    /**
     * Container lifecycle hooks; both only write a log line.
     */
    @PostConstruct
    public void postConstructCallback(){
        BaseLogger.log("2",null,null,"PopUpEJB PostConstruct -  "); 
    }
    
    @PreDestroy
    public void preDestroyCallback(){
      
        BaseLogger.log("2",null,null,"PopUpEJB  PreDestory -   "); 
    }

    /**
     * Loads the popup map for databaseParam at most once, because the check and the load both sit
     * inside the class lock. If the fetch or the parse throws, nothing is put in the map, so the
     * next call tries again. A load that yields null is stored, and since containsKey is then
     * true, it is not retried.
     */
    public void createPopUpList(String databaseParam) throws RemoteException, Exception{
        BaseLogger.log("1",null,null,"createPopUpList databaseParam :"+databaseParam);   
        
        try{
            
            BaseLogger.log("1",null,null,"createPopUpList databaseParam allPopUpList:"+allPopUpList);   
            synchronized(PopUpEJB.class) {
            if(allPopUpList==null) {
                BaseLogger.log("1",null,null,"createPopUpList databaseParam allPopUpList if");           
                allPopUpList=new HashMap();            
            }
            if(!allPopUpList.containsKey(databaseParam)) {
                BaseLogger.log("1",null,null,"createPopUpList databaseParam !allPopUpList if"); 
                // Builds a naming context from the bi connection properties before the data access
                // object is created; the context object itself is not kept.
                AppConnectParm appConnect=new AppConnectParm("bi");
                Properties props=appConnect.getProperty();
                new InitialContext(props);
                PopUpDataAccessEJB popUpDataAccess=new PopUpDataAccessEJB();
                String popUpString=popUpDataAccess.getAllPopUpString(databaseParam);
                allPopUpList.put(databaseParam,getPopUpList(popUpString));
            }else {                
                BaseLogger.log("1",null,null,"createPopUpList databaseParam !allPopUpList else");   
            } 
            }
        }catch(Exception e){  
            BaseLogger.log("1",null,null,"createPopUpList databaseParam !exception "+e); 
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }
    

    /**
     * Maps each POPUP element, wherever it sits in the tree, to its properties under getID(). Null
     * or empty input returns null rather than an empty map. When two elements share an ID, the
     * later one in document order replaces the earlier one. Parse errors propagate to
     * createPopUpList.
     */
    private HashMap getPopUpList(String popUpString) throws Exception{

      String modName="BI";
      int pgContext=0;
      HashMap popUpList=new HashMap();
      try{
          if(popUpString!=null&&popUpString.length()>0){
              DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
              // no external entities or DTDs are resolved while parsing
              docFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
              docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
              docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
              docFactory.setExpandEntityReferences(false);
              DocumentBuilder docBuilder=docFactory.newDocumentBuilder();
              ByteArrayInputStream bais=new ByteArrayInputStream(popUpString.getBytes());
              Document doc=docBuilder.parse(bais);
              NodeList popUpTags=doc.getElementsByTagName("POPUP");
              for(int ctr=0;ctr<popUpTags.getLength();ctr++){
                  Node eachPopUp=popUpTags.item(ctr);
                  PopUpProperties popUpProperties=createPopUpProperties(eachPopUp);
                  popUpList.put(popUpProperties.getID(),popUpProperties);
              }
          }else{
              popUpList=null;
          }
        
      }catch(Exception e){
          popUpList=null;
          throw e;
      }
      return popUpList;
    }

    /**
     * Copies the attributes of one POPUP element into a new PopUpProperties. Names are trimmed and
     * compared case-insensitively, so ' sql_str ' sets SQL_STR; values are trimmed. Attributes not
     * listed are ignored, and properties whose attribute is absent keep whatever PopUpProperties
     * starts with.
     */
    private PopUpProperties createPopUpProperties(Node popUpTag) throws Exception{
        try{
         PopUpProperties popUpProperties=new PopUpProperties();
         NamedNodeMap attributeMap=popUpTag.getAttributes();
         for(int ctr=0;ctr<attributeMap.getLength();ctr++){
         Node eachAttribute=attributeMap.item(ctr);
         String attributeName=eachAttribute.getNodeName().trim();
         String attributeValue=eachAttribute.getNodeValue().trim();
         
         if(attributeName.equalsIgnoreCase("ID")){
         popUpProperties.setID(attributeValue);
         }else if(attributeName.equalsIgnoreCase("FIELD_NAME")){
         popUpProperties.setFIELD_NAME(attributeValue);
         }else if(attributeName.equalsIgnoreCase("MOD_NAME")){
         popUpProperties.setMOD_NAME(attributeValue);
         }else if(attributeName.equalsIgnoreCase("SQL_STR")){
         popUpProperties.setSQL_STR(attributeValue);
         }else if(attributeName.equalsIgnoreCase("DW_OBJECT")){
         popUpProperties.setDW_OBJECT(attributeValue);
         }else if(attributeName.equalsIgnoreCase("MSG_TITLE")){
         popUpProperties.setMSG_TITLE(attributeValue);
         }else if(attributeName.equalsIgnoreCase("WIDTH")){
         popUpProperties.setWIDTH(attributeValue);
         }else if(attributeName.equalsIgnoreCase("HEIGHT")){
         popUpProperties.setHEIGHT(attributeValue);
         }else if(attributeName.equalsIgnoreCase("CHG_DATE")){
         popUpProperties.setCHG_DATE(attributeValue);
         }else if(attributeName.equalsIgnoreCase("CHG_USER")){
         popUpProperties.setCHG_USER(attributeValue);
         }else if(attributeName.equalsIgnoreCase("CHG_TERM")){
         popUpProperties.setCHG_TERM(attributeValue);
         }else if(attributeName.equalsIgnoreCase("DIST_OPT")){
         popUpProperties.setDIST_OPT(attributeValue);
         }else if(attributeName.equalsIgnoreCase("FILTER_STRING")){
         popUpProperties.setFILTER_STRING(attributeValue);
         }else if(attributeName.equalsIgnoreCase("SQL_INPUT")){
         popUpProperties.setSQL_INPUT(attributeValue);
         }else if(attributeName.equalsIgnoreCase("DEFAULT_COL")){
         popUpProperties.setDEFAULT_COL(attributeValue);
         }else if(attributeName.equalsIgnoreCase("POP_ALIGN")){
         popUpProperties.setPOP_ALIGN(attributeValue);
         }else if(attributeName.equalsIgnoreCase("QUERY_MODE")){
         popUpProperties.setQUERY_MODE(attributeValue);
         }else if(attributeName.equalsIgnoreCase("MULTI_OPT")){
         popUpProperties.setMultiOptionPopUp(attributeValue);
         }
         }
          return popUpProperties;
        }catch(Exception e){
            throw e;
        }
    } 
    
    public void getHelpString(String[] fieldNames, String modName, int pgContext) throws RemoteException, Exception {
    }
    
    /**
     * Each name is trimmed and looked up as name~BI~0, then as name~X~0. Example: {' CUST '} with
     * only an entry CUST~X~0 whose SQL_INPUT is null yields <DOCUMENTROOT><POPUPINFO><CUST
     * dataSensitive='NO' width='w' height='h'/></POPUPINFO></DOCUMENTROOT>, with w and h taken
     * from that entry. The result is null when no field matches.
     */
    public String getCurrentPopUpInfo(String[] fieldNames,String databaseParam) throws RemoteException, Exception {
        try{
        String retString="";
        StringBuffer popUpInfoBuffer=new StringBuffer();
        String modName="BI";
        int pgContext=0;
        // Null here covers three cases: createPopUpList never ran, the database was never loaded,
        // or the database is mapped to null.
        HashMap popUpList=allPopUpList==null?null:(HashMap)allPopUpList.get(databaseParam);
        if(popUpList==null){
        return null;
        }
        // fieldNames and each of its elements must be non-null, since trim() is called on every
        // name.
        for(int ctr=0;ctr<fieldNames.length;ctr++){
        BaseLogger.log("3",null,null," fieldNames[ctr].trim() :"+fieldNames[ctr].trim());
        boolean isPresent=false;
        String key=fieldNames[ctr].trim()+"~"+modName+"~"+pgContext;
        if(popUpList.containsKey(key)){
        isPresent=true;
        }else{
        key=fieldNames[ctr].trim()+"~"+"X"+"~"+pgContext;
        if(popUpList.containsKey(key)){
        isPresent=true;
        }
        }
        BaseLogger.log("3",null,null,"isPresent :"+isPresent);
        BaseLogger.log("3",null,null,"key :"+key);
        if(isPresent){
        PopUpProperties popUpProperties=(PopUpProperties)popUpList.get(key);
        // The element name is the text before the first '~' of the matched key, which is the
        // trimmed field name unless the name itself contains '~'.
        String colName=key.substring(0, key.indexOf("~"));
        // A non-null SQL_INPUT marks the popup as data sensitive and becomes the element's text;
        // otherwise an empty element is written.
        if(popUpProperties.getSQL_INPUT()!=null){
        popUpInfoBuffer.append("<"+colName+" dataSensitive='YES'"+" width='"+popUpProperties.getWIDTH()+"' height='"+popUpProperties.getHEIGHT()+"'>");
        popUpInfoBuffer.append(popUpProperties.getSQL_INPUT());
        popUpInfoBuffer.append("</"+colName+">");
        }else{        
        popUpInfoBuffer.append("<"+colName+" dataSensitive='NO'"+" width='"+popUpProperties.getWIDTH()+"' height='"+popUpProperties.getHEIGHT()+"'/>");
        }        
        }
        
        }
        if(popUpInfoBuffer.length()>0){
        retString="<DOCUMENTROOT><POPUPINFO>"+popUpInfoBuffer.toString()+"</POPUPINFO>"+"</DOCUMENTROOT>";
        }else{
        retString=null;
        }
        return retString;
        }catch(Exception e){  
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * A null modName becomes BI. Each field is tried as name~modName~0, then name~BI~0, then
     * name~X~0, and the first match wins. The output format and the null cases match the
     * two-argument form.
     */
    public String getCurrentPopUpInfo(String[] fieldNames,String databaseParam,String modName) throws RemoteException, Exception {
        try{
        BaseLogger.log("3",null,null,"PopUPEHB getCurrentPopUpInfo ["+modName+"] "); 
        String retString="";
        StringBuffer popUpInfoBuffer=new StringBuffer();
        if(modName==null){
            modName="BI";
        }
        int pgContext=0;
        HashMap popUpList=allPopUpList==null?null:(HashMap)allPopUpList.get(databaseParam);
        if(popUpList==null){
        return null;
        }
        for(int ctr=0;ctr<fieldNames.length;ctr++){
        BaseLogger.log("3",null,null," fieldNames[ctr].trim() :"+fieldNames[ctr].trim());
        boolean isPresent=false;
        // Names containing '__' are trimmed in place, so the caller's array is changed; the key
        // uses the trimmed name either way.
        if(fieldNames[ctr].contains("__")){
            fieldNames[ctr]=fieldNames[ctr].trim();
        }
        BaseLogger.log("3",null,null,"fieldName ["+fieldNames[ctr]+"]");        
        String key=fieldNames[ctr].trim()+"~"+modName+"~"+pgContext;
        if(popUpList.containsKey(key)){
        isPresent=true;
        }else{
        key=fieldNames[ctr].trim()+"~"+"BI"+"~"+pgContext;
        if(popUpList.containsKey(key)){
            isPresent=true;
        }else{
            key=fieldNames[ctr].trim()+"~"+"X"+"~"+pgContext;
            if(popUpList.containsKey(key)){
                isPresent=true;
            }
        }
        }
        BaseLogger.log("3",null,null,"isPresent :"+isPresent);
        BaseLogger.log("3",null,null,"key :"+key);
        if(isPresent){
        PopUpProperties popUpProperties=(PopUpProperties)popUpList.get(key);
        String colName=key.substring(0, key.indexOf("~"));
        if(popUpProperties.getSQL_INPUT()!=null){
        popUpInfoBuffer.append("<"+colName+" dataSensitive='YES'"+" width='"+popUpProperties.getWIDTH()+"' height='"+popUpProperties.getHEIGHT()+"'>");
        popUpInfoBuffer.append(popUpProperties.getSQL_INPUT());
        popUpInfoBuffer.append("</"+colName+">");
        }else{        
        popUpInfoBuffer.append("<"+colName+" dataSensitive='NO'"+" width='"+popUpProperties.getWIDTH()+"' height='"+popUpProperties.getHEIGHT()+"'/>");
        }        
        }
        
        }
        if(popUpInfoBuffer.length()>0){
        retString="<DOCUMENTROOT><POPUPINFO>"+popUpInfoBuffer.toString()+"</POPUPINFO>"+"</DOCUMENTROOT>";
        }else{
        retString=null;
        }
        BaseLogger.log("3",null,null,"PopUpEJB getCurrentPopUpInfo  ["+retString+"]"); 
        return retString;
        }catch(Exception e){  
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Uses the entry under fieldName~BI~0, or else fieldName~X~0, and branches on the string value
     * of its DIST_OPT. '' runs SQL_STR, '1' or '2' return null, '3' uses the file cache, and any
     * other value, null included, returns the empty string. createPopUpList must already have
     * loaded databaseParam.
     */
    public String getPopUpValues(String fieldName, String fieldType, String[] parameters,String databaseParam,String userInfoStr) throws RemoteException, Exception {
        try{
        String retString="";
        String data="";
        String modName="BI";
        int pgContext=0;
        // Unlike getCurrentPopUpInfo, this method uses fieldName untrimmed in the key.
        String key=fieldName+"~"+modName+"~"+pgContext;
        HashMap popUpList=(HashMap) allPopUpList.get(databaseParam);
        if(!popUpList.containsKey(key)){
        key=fieldName+"~"+"X"+"~"+pgContext;
        }
        BaseLogger.log("3",null,null,"key :"+key);
        String dataQuery="";
        PopUpProperties popUpProperties=(PopUpProperties)popUpList.get(key);
        // Stores fieldType on the cached PopUpProperties object shared by all callers, so that
        // getMetaData can report it.
        popUpProperties.setFIELD_TYPE(fieldType);
        String distOption=popUpProperties.getDIST_OPT();
        String filterString=popUpProperties.getFILTER_STRING();
        if("".equals(distOption)){
        dataQuery=popUpProperties.getSQL_STR();
        data=getFilteredData(filterString,dataQuery,parameters,null,popUpProperties,databaseParam,userInfoStr);
        retString=data;
        }else if("1".equals(distOption)){
        retString=null;
        }else if("2".equals(distOption)){
        retString=null;
        }else if("3".equals(distOption)){
        // The cache file name is fieldName_BI_0, which getPopUpFile resolves under
        // BIHOME/popupxml. The first request runs the query and writes the file; later requests
        // read the file and skip the database.
        String fileName=fieldName+"_"+modName+"_"+pgContext;
        File file=getPopUpFile(fileName);
        if(file.exists()){
        data=getFilteredData(filterString,file);
        retString=data;
        }else{
        dataQuery=popUpProperties.getSQL_STR();
        data=getFilteredData(filterString,dataQuery,parameters,fileName,popUpProperties,databaseParam,userInfoStr);
        retString=data;
        }
        }
        return retString;
        }catch(Exception e){  
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Module-aware form of getPopUpValues. Here DIST_OPT is parsed as an int; an empty value is 0,
     * meaning "query" as in the other overload, and non-numeric text throws NumberFormatException.
     */
    public String getPopUpValues(String fieldName, String fieldType, String[] parameters,String databaseParam,String userInfoStr,String modName) throws RemoteException, Exception {
        try{
        BaseLogger.log("3",null,null,"PopupEJB   getPopUpValues  modName ["+modName+"]"); 
        String retString="";
        String data="";
        if(modName==null){
            modName="BI";
        }
        int pgContext=0;
        
        String key=fieldName+"~"+modName+"~"+pgContext;       
        HashMap popUpList=(HashMap) allPopUpList.get(databaseParam);
        // fall back to the BI module key, then to the generic "X" key
        if(!popUpList.containsKey(key)){
        key=fieldName+"~"+"BI"+"~"+pgContext;
        if(!popUpList.containsKey(key)){
            key=fieldName+"~"+"X"+"~"+pgContext;
        }
        }
        BaseLogger.log("3",null,null,"key :"+key);
        String dataQuery="";
        PopUpProperties popUpProperties=(PopUpProperties)popUpList.get(key);
        popUpProperties.setFIELD_TYPE(fieldType);
        // A null DIST_OPT is passed to Integer.parseInt and throws NumberFormatException. An
        // integer outside 0 to 3 falls through every branch and returns the empty string.
        int distOption="".equals(popUpProperties.getDIST_OPT())?0:Integer.parseInt(popUpProperties.getDIST_OPT());
        String filterString=popUpProperties.getFILTER_STRING();
        if(distOption==0){
        dataQuery=popUpProperties.getSQL_STR();
        data=getFilteredData(filterString,dataQuery,parameters,null,popUpProperties,databaseParam,userInfoStr);
        retString=data;
        }else if(distOption==1){
        retString=null;
        }else if(distOption==2){
        retString=null;
        }else if(distOption==3){
        // The file name uses the requested modName, not the module of the key that matched. For
        // example, modName FIN falling back to CODE~X~0 still caches as CODE_FIN_0.xml, so each
        // module keeps its own copy.
        String fileName=fieldName+"_"+modName+"_"+pgContext;
        
        File file=getPopUpFile(fileName);
        if(file.exists()){
        data=getFilteredData(filterString,file);
        retString=data;
        }else{
        dataQuery=popUpProperties.getSQL_STR();
        data=getFilteredData(filterString,dataQuery,parameters,fileName,popUpProperties,databaseParam,userInfoStr);
        retString=data;
        }
        }
        return retString;
        }catch(Exception e){  
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Returns the whole cached file. The file holds the complete DOCUMENTROOT document written by
     * savePopUp, so the file path and the query path return the same shape. Bytes are decoded with
     * the platform default charset.
     */
    private String getFilteredData(String filterString,File file) throws Exception{
        String retString="";
        try{
        RandomAccessFile raf=new RandomAccessFile(file,"r");
        byte[] xmlBytes=new byte[new Long(raf.length()).intValue()];
        raf.readFully(xmlBytes);
        String allData=new String(xmlBytes);
        raf.close();
        retString=applyFilter(filterString,allData);
        return retString;
        }catch(Exception e){
            retString=null;
            throw e;
        }
    }
    
    /**
     * Runs the popup query through PopUpDataAccessEJB with the entry's SQL_INPUT. It wraps the
     * returned rows in DOCUMENTROOT, then the METADATA block, then GROUP0 and HEADER0, each with
     * an empty DESCRIPTION. A null fileName, as on the DIST_OPT 0 path, skips saving.
     */
    private String getFilteredData(String filterString,String query,String[] parameters,String fileName,PopUpProperties popUpProperties,String databaseParam,String userInfoStr) throws Exception{
        String retString="";
        try{
        AppConnectParm appConnect=new AppConnectParm("bi");
        Properties props=appConnect.getProperty();
        new InitialContext(props);
        PopUpDataAccessEJB popUpDataAccess=new PopUpDataAccessEJB();
        String allData=popUpDataAccess.getPopUpData(query,parameters,databaseParam,userInfoStr,popUpProperties.getSQL_INPUT());
        String data="<DOCUMENTROOT><DESCRIPTION></DESCRIPTION>"+getMetaData(popUpProperties)+"<GROUP0><DESCRIPTION></DESCRIPTION>"+"<HEADER0><DESCRIPTION></DESCRIPTION>"+allData+"</HEADER0></GROUP0></DOCUMENTROOT>";
        retString=applyFilter(filterString,data);
        if(fileName!=null){
        // The file receives data, the document before applyFilter, so a later cached read passes
        // through applyFilter once, just as this query path does.
        savePopUp(fileName,data);
        }
        return retString;
        }catch(Exception e){
            retString=null;
            throw e;
        }
    }
    
    private String applyFilter(String filterString,String data) throws Exception{
        return data;
    }
    
    /**
     * Writes content to the popup file, replacing any earlier file of that name, encoded with the
     * platform default charset.
     */
    private void savePopUp(String fileName,String content) throws Exception{
        try{
        File file=getPopUpFile(fileName);
        FileOutputStream fos=new FileOutputStream(file);
        fos.write(content.getBytes());
        fos.close();
        }catch(Exception e){
            throw e;
        }
    }
    
    /**
     * Maps a name to BIHOME/popupxml/<name>.xml and throws if the canonical path falls outside
     * that directory. Example: field '../conf' with module BI gives '../conf_BI_0.xml', which
     * resolves to BIHOME/conf_BI_0.xml. That path does not start with the popupxml path plus a
     * separator, so an exception is thrown.
     */
    private File getPopUpFile(String fileName) throws Exception{
        File baseDir=new File(CommonConstants.BIHOME+File.separator+"popupxml");
        File file=new File(baseDir,fileName+".xml");
        String basePath=baseDir.getCanonicalPath()+File.separator;
        if(!file.getCanonicalPath().startsWith(basePath)){
            throw new Exception("Invalid popup file name ["+fileName+"]");
        }
        return file;
    }
    
    /**
     * Serialises each property of the entry into a METADATA element, one child per property in a
     * fixed order, with every value inside CDATA. A null value appends the text 'null', as
     * StringBuffer.append does for a null String.
     */
    private String getMetaData(PopUpProperties popUpProperties) throws Exception{
        try{
        StringBuffer metaDataBuffer=new StringBuffer();
        metaDataBuffer.append("<METADATA>");
        metaDataBuffer.append("<FIELD_NAME>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getFIELD_NAME());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</FIELD_NAME>");
        metaDataBuffer.append("<FIELD_TYPE>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getFIELD_TYPE());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</FIELD_TYPE>");
        metaDataBuffer.append("<MOD_NAME>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getMOD_NAME());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</MOD_NAME>");
        metaDataBuffer.append("<SQL_STR>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getSQL_STR());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</SQL_STR>");
        metaDataBuffer.append("<DW_OBJECT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getDW_OBJECT());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</DW_OBJECT>");
        metaDataBuffer.append("<MSG_TITLE>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getMSG_TITLE());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</MSG_TITLE>");
        metaDataBuffer.append("<WIDTH>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getWIDTH());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</WIDTH>");
        metaDataBuffer.append("<HEIGHT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getHEIGHT());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</HEIGHT>");
        metaDataBuffer.append("<CHG_DATE>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getCHG_DATE());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</CHG_DATE>");
        metaDataBuffer.append("<CHG_USER>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getCHG_USER());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</CHG_USER>");
        metaDataBuffer.append("<CHG_TERM>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getCHG_TERM());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</CHG_TERM>");
        metaDataBuffer.append("<DIST_OPT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getDIST_OPT());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</DIST_OPT>");
        metaDataBuffer.append("<FILTER_STRING>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getFILTER_STRING());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</FILTER_STRING>");
        metaDataBuffer.append("<SQL_INPUT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getSQL_INPUT());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</SQL_INPUT>");
        metaDataBuffer.append("<DEFAULT_COL>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getDEFAULT_COL());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</DEFAULT_COL>");
        metaDataBuffer.append("<POP_ALIGN>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getPOP_ALIGN());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</POP_ALIGN>");
        metaDataBuffer.append("<QUERY_MODE>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getQUERY_MODE());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</QUERY_MODE>");
        metaDataBuffer.append("<PAGE_CONTEXT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getPAGE_CONTEXT());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</PAGE_CONTEXT>");
        // The stored multiOptionPopUp value, read from the MULTI_OPT attribute, is emitted under
        // the name MULTIPLE_OPT.
        metaDataBuffer.append("<MULTIPLE_OPT>");
        metaDataBuffer.append("<![CDATA[");
        metaDataBuffer.append(popUpProperties.getMultiOptionPopUp());
        metaDataBuffer.append("]]>");
        metaDataBuffer.append("</MULTIPLE_OPT>");
        metaDataBuffer.append("</METADATA>");
        return metaDataBuffer.toString();
        }catch(Exception e){
            throw e;
        }
    }
        
    
}
