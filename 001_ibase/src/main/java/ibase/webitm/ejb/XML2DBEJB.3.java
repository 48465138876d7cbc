package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

    String objName = null;
    String tableToUpdate = null;
    String database = "oracle";
    String sqlFlag = null;
    String loginCode = null;
    Document dataDom = null;
    int headerFormNo = 1;
    String currPKNames = null;
    Hashtable dbValues = null;
    Hashtable dbTypes = null;
    LinkedList colToRemove = null;
    NodeList taxChildList = null;
    Connection con = null;
    String xtraParams = null;
    ArrayList taxList = null;
    boolean isTaxChanged = false;
    boolean isTaxEnvNull = false;

    private boolean isDataUpload = false;
    private boolean isRetainPkValue = false;

    private void collectValues(NodeList currDetChildList, int formCtr, boolean isTaxNode, UserInfoBean userInfo) throws RemoteException, ITMException
    {
        BaseLogger.log( "2", null, null, "Calling.......collectValues for formNo :" + formCtr + ": \n  colToRemove[" + colToRemove + "]");
        try {
            boolean dbOperReqd = isTaxNode;
            boolean isExists = true; // false once the record is marked as new
            boolean isChanged = true; // false when an edited record is marked as unchanged
            dbValues = new Hashtable();
            String currNodeName = null;
            String updateStatus = null;
            Node curDetChild = null;
            Node changeNode = null;
            int currDetChildListLen = currDetChildList.getLength();

            /* Loop starts for updation and addition of field values collection  */
            for (int detChildCtr = 0; detChildCtr < currDetChildListLen; detChildCtr++) {
                curDetChild = (Node)currDetChildList.item(detChildCtr);
                currNodeName = curDetChild.getNodeName();

                if (currNodeName.equalsIgnoreCase("attribute") && curDetChild.getAttributes().getNamedItem("status").getNodeValue() != null ) {
                    String recordStatus = curDetChild.getAttributes().getNamedItem("status").getNodeValue();
                    if(recordStatus.equalsIgnoreCase("N")) {
                        sqlFlag = "insert";
                        dbOperReqd = true;
                        isExists = false;
                    }
                    if(isExists){
                        updateStatus = curDetChild.getAttributes().getNamedItem("updateFlag").getNodeValue();
                        if(updateStatus.equalsIgnoreCase("E")){
                            sqlFlag = "update";
                            dbOperReqd = true;
                            changeNode = curDetChild.getAttributes().getNamedItem("IS_CHANGE");
                            if(changeNode != null){
                                BaseLogger.log( "3", null, null, "\nXML2DB : IS_CHANGE Attribute :[" + changeNode.getNodeValue() + "]");
                                if("N".equalsIgnoreCase(changeNode.getNodeValue())){
                                    BaseLogger.log( "3", null, null, "In isExist condition..2067 changeNode[" + changeNode.getNodeValue() + "]");
                                    isChanged = false;
                                    sqlFlag = null;
                                }
                            }
                        } else if( updateStatus.equalsIgnoreCase("D") ){
                            sqlFlag = "delete";
                            dbOperReqd = true;
                        }
                    }
                }

                if(dbOperReqd && isChanged) {
                    if(!currNodeName.equals("#text")) {
                        if(!currNodeName.equalsIgnoreCase("Taxes") && (!colToRemove.contains(currNodeName) )) {
                            String colValue = "";
                            String fieldName = currNodeName;
                            String dataType = (String)dbTypes.get(currNodeName);

                            BaseLogger.log( "3", null, null, "fieldName:" + fieldName + "dataType:" + dataType );

                            if(!fieldName.equalsIgnoreCase("CHG_TERM") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_TERM"))) {
                                if(!fieldName.equalsIgnoreCase("CHG_USER") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_USER"))) {
                                    if(!fieldName.equalsIgnoreCase("CHG_GEOPOS") && (!"insert".equalsIgnoreCase( sqlFlag ) || !fieldName.equalsIgnoreCase("ADD_GEOPOS"))) {
                                        if(fieldName.equalsIgnoreCase("GEO_POS_NAME")) {
                                            if(curDetChild.getFirstChild() != null) {
                                                colValue = curDetChild.getFirstChild().getNodeValue();
                                                if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                    colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPosName" );
                                                }
                                            } else {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPosName" );
                                            }
                                            BaseLogger.log( "3", null, null, "\nXML2DB : GEO_POS_NAME :" + colValue );
                                        } else if(fieldName.equalsIgnoreCase("GEOPOS_ACCURACY")) {
                                            if(curDetChild.getFirstChild() != null) {
                                                colValue = curDetChild.getFirstChild().getNodeValue();
                                                if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                    colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "geoPosAccuracy" );
                                                }
                                            } else {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "geoPosAccuracy" );
                                            }
                                            BaseLogger.log( "3", null, null, "\nXML2DB : GEOPOS_ACCURACY :" + colValue );
                                        } else if("XMLType".equalsIgnoreCase(dataType)) {
                                            // XML columns take the serialized element content of the node
                                            E12GenericUtility genericUtility = new E12GenericUtility();
                                            if(curDetChild.getFirstChild() != null ) {
                                                NodeList detChildNode = curDetChild.getChildNodes();
                                                for(int i=0;i<detChildNode.getLength() ;i++){

                                                    Node node = detChildNode.item(i);

                                                    if(node.getNodeType() == Node.ELEMENT_NODE){

                                                        BaseLogger.log( "3", null, null, "Observparam subchild node name:"+node.getNodeName());
                                                        BaseLogger.log( "3", null, null, "observParam subchild:"+genericUtility.serializeDom(node));

                                                        colValue = genericUtility.serializeDom(node);
                                                    }

                                                }
                                                BaseLogger.log( "3", null, null, "colValue in If of Nodelist ["+colValue+"]");
                                            } else {
                                                colValue = "<observations></observations>";
                                            }

                                        } else if(curDetChild.getFirstChild() != null) {
                                            colValue = curDetChild.getFirstChild().getNodeValue();
                                        }
                                    } else {
                                        if(curDetChild.getFirstChild() != null) {
                                            colValue = curDetChild.getFirstChild().getNodeValue();
                                            if(colValue == null || "null".equalsIgnoreCase(colValue) || colValue.length() == 0 || colValue.equalsIgnoreCase("")) {
                                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPos" );
                                            }
                                        } else {
                                            colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "currentGeoPos" );
                                        }
                                        BaseLogger.log( "3", null, null, "\nXML2DB : CHG_GEOPOS :" + colValue );
                                    }
                                } else {
                                    colValue = (loginCode != null) ? loginCode : "SYSTEM";
                                }
                            } else {
                                colValue = (new E12GenericUtility()).getValueFromXTRA_PARAMS( xtraParams, "chgTerm" );
                                if( colValue == null || (colValue.equalsIgnoreCase("null") && colValue.length() > 0 ) || colValue.equalsIgnoreCase("")) {
                                    if(curDetChild.getFirstChild() != null) {
                                        colValue = curDetChild.getFirstChild().getNodeValue();
                                    }
                                    BaseLogger.log( "3", null, null, "\nXML2DB : CHG_TERM :" + colValue );
                                }
                                CommonDBAccessEJB commonDBAEJB = new CommonDBAccessEJB();
                                String sqlStr = " SELECT "+fieldName.toUpperCase()+" FROM "+tableToUpdate.toUpperCase()+" WHERE 1 <> 1";
                                int currentcolLen = commonDBAEJB.getSQLColumnSize( sqlStr,  userInfo.getTransDB());
                                BaseLogger.log( "3", null, null, "Inside XML2DBEjb.......................currentcolLen["+currentcolLen+"]" );
                                String termId = E12GenericUtility.checkNull( userInfo.getTermId() );
                                if(currentcolLen >= 15 && termId.length() > 0){
                                    colValue = termId;
                                }
                                BaseLogger.log( "3", null, null, "Inside chg term colValue ["+colValue+"]" );
                            }

                            if(colValue != null) {
                                dbValues.put(fieldName,colValue);
                            }
                        }
                    }
                }
            }
            BaseLogger.log( "3", null, null, "\nXML2DBEJB : collectValues :" + dbValues );
        } catch( Exception e ) {
            BaseLogger.log( "0", null, null, "Exception:XML2DBEJB: collectValues :"+ e );
            e.printStackTrace();
            throw new ITMException( e );
        }
        BaseLogger.log( "23", null, null, "collectValues for formNo :" + formCtr + ": completed .....\n" );
    }

    private void saveTaxInfo(int formCtr, Node parentDetNode, int detCtr, UserInfoBean userInfo) throws ITMException {
        BaseLogger.log( "2", userInfo, null, "Calling.......saveTaxInfo for formNo :"+formCtr+":");
        try{
            BaseLogger.log( "3", userInfo, null, "XML2DBEJB : Inside saveTaxInfo ....");
            String lineNo = getLineNoOfTaxDetail(parentDetNode);
            deleteIfExist(formCtr+"", lineNo);
            if(!"delete".equalsIgnoreCase( sqlFlag ) && !this.isTaxEnvNull){
                setFormMetaInfo("Taxtran", formCtr, userInfo);

                if(taxChildList!=null) {
                    int taxLength = taxChildList.getLength();
                    for(int taxChildCtr=0;taxChildCtr<taxLength;taxChildCtr++) {
                        Node taxNode = taxChildList.item(taxChildCtr);
                        if(taxNode!=null && taxNode.getNodeType() == Node.ELEMENT_NODE) {
                            NodeList taxNodeChildList = taxNode.getChildNodes();

                            this.collectValues(taxNodeChildList, formCtr, true, userInfo);
                            this.insert(formCtr, detCtr, userInfo);
                        }
                    }
                }
            }
        }catch(ITMException itme ){
            BaseLogger.log( "0", userInfo, null, "Exception :XML2DBEJB :saveTaxInfo :==>\n" + itme );
            throw itme;
        }catch(Exception e){
            System.err.println("Exception: XML2DBEJB: saveTaxInfo \n"+e);
            String oriExpStr = e.getMessage();
            if(oriExpStr.indexOf("\n" ) != -1 ){
                oriExpStr = oriExpStr.substring( 0, oriExpStr.indexOf("\n" ) );
            }
            throw new ITMException(new Exception("Error msg :["+ oriExpStr +"] occured on insertion of Tax record at form no. :["+ formCtr +"] record no. :["+ detCtr +"] "));
        }
        BaseLogger.log( "2", userInfo, null, "saveTaxInfo for formNo :"+formCtr+": completed .........\n");
    }

    private boolean isTaxApp(NodeList currRecChildList, int formCtr) throws Exception {
        BaseLogger.log( "2", null, null, "Checking for Tax Applicability.........");
        boolean taxApp = false;
        Node curRecChild = null;
        String currNodeName = null;
        this.isTaxEnvNull = false;
        this.taxChildList = null;
        int currRecChildListLen = currRecChildList.getLength();
        if(this.taxList != null && this.taxList.contains(String.valueOf(formCtr))){
            for(int recChildCtr=0 ; recChildCtr < currRecChildListLen ; recChildCtr++) {
                curRecChild = (Node)currRecChildList.item(recChildCtr);
                if(curRecChild.getNodeType() == Node.ELEMENT_NODE) {
                    currNodeName = curRecChild.getNodeName();

                    if(currNodeName != null) {
                        if(currNodeName.equalsIgnoreCase("tax_env") && (curRecChild.getFirstChild() == null || (curRecChild.getFirstChild() != null && curRecChild.getFirstChild().getNodeValue() == null))) {
                            taxApp = true;
                            isTaxEnvNull = true;
                            break;
                        } else if(currNodeName.equalsIgnoreCase("TAXES")) {
                            String status = curRecChild.getAttributes().getNamedItem("status").getNodeValue();
                            if(status.equalsIgnoreCase("N")) {
                                taxApp = true;
                                isTaxChanged = true;
                            }
                            if(curRecChild.getChildNodes().item(0) != null && curRecChild.getChildNodes().item(0).getNodeType() == Node.ELEMENT_NODE){
                                this.taxChildList = curRecChild.getChildNodes();
                                int taxChildListLen = taxChildList.getLength();
                                if(taxChildListLen > 0){
                                    for (int taxCtr = 0; taxCtr < taxChildListLen; taxCtr++) {
                                        Node currTaxNode = taxChildList.item(taxCtr);
                                        if (currTaxNode != null && currTaxNode.getNodeType() == Node.ELEMENT_NODE ) {
                                            NodeList currTaxChildList = currTaxNode.getChildNodes();
                                            int noOfTaxChildren = currTaxChildList.getLength();
                                            for (int taxChildCtr = 0; taxChildCtr < noOfTaxChildren; taxChildCtr++) {
                                                Node currTaxChildNode = currTaxChildList.item(taxChildCtr);
                                                // any tax record whose status is not "O" counts as a change
                                                if(currTaxChildNode != null && currTaxChildNode.getNodeType() == Node.ELEMENT_NODE && "attribute".equals( currTaxChildNode.getNodeName()) && !"O".equalsIgnoreCase( currTaxChildNode.getAttributes().getNamedItem("status").getNodeValue() )){
                                                    this.isTaxChanged = true;
                                                    taxApp = true;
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
            }
        }
        BaseLogger.log( "2", null, null, "::::::::Tax Applicability :"+taxApp+":");
        return taxApp;
    }

    private String getUniqueKey(String transDB) throws ITMException {
        String uniqueKey = null;
        ResultSet rSet = null;
        PreparedStatement stmt = null;
        NodeList keyColNodeList = null;
        String targetCustomer = null;
        try {
            targetCustomer = getProperties("TARGET_CUSTOMER",transDB);
            BaseLogger.log( "3", null, null, "Generating Primary Key ...........");

            String tranSer = null;
            String keyString = null;
            String keyCol = null;
            String keyStringQuery =
                "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";

            stmt = con.prepareStatement(keyStringQuery);
            stmt.setString(1, "w_" + this.objName);
            rSet = stmt.executeQuery();
            if (rSet.next()) {
                keyString = rSet.getString("KEY_STRING");
                keyCol    = rSet.getString("TRAN_ID_COL");
                tranSer   = rSet.getString("REF_SER");
            }
            rSet.close();
            stmt.close();
            stmt = null;
            rSet = null;

           BaseLogger.log( "3", null, null, "isDataUpload in getUniqueKey ["+isDataUpload+"]");
            if( (targetCustomer == null || !"NOVARTIS".equalsIgnoreCase( targetCustomer.trim() )) && !isDataUpload ) {
                E12GenericUtility genericUtility = new E12GenericUtility();

                // reuse the key column value from the first detail when it is present
                boolean isKeyExist = false;
                 keyColNodeList = dataDom.getElementsByTagName("Detail1").item(0).getChildNodes();
                int nodeListLen = keyColNodeList.getLength();
                for(int ctrPrnt=0 ; ctrPrnt < nodeListLen ; ctrPrnt++) {
                    Node pkValueNode = keyColNodeList.item(ctrPrnt);
                    if(pkValueNode!=null  && pkValueNode.getFirstChild() != null && keyCol != null) {
                            BaseLogger.log("3", null, null, " keyCol.toLowerCase() [" + keyCol.toLowerCase() + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                        if(keyCol.toLowerCase().equalsIgnoreCase(pkValueNode.getNodeName())) {
                            uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                            if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                isKeyExist = true;
                            }
                            break;
                        }
                    }
                }
                if (!isKeyExist) {
                    TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                    uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                }
            } else {
                if(this.isRetainPkValue()){
                    E12GenericUtility genericUtility = new E12GenericUtility();
                    BaseLogger.log( "3", null, null, "this.dataDom:: ["+genericUtility.serializeDom(this.dataDom)+"]" );
                    boolean isKeyExist = false;
                    keyColNodeList = dataDom.getElementsByTagName("Detail1").item(0).getChildNodes();
                    int nodeListLen = keyColNodeList.getLength();
                    for(int ctrPrnt=0 ; ctrPrnt < nodeListLen ; ctrPrnt++) {
                        Node pkValueNode = keyColNodeList.item(ctrPrnt);
                        if(pkValueNode!=null  && pkValueNode.getFirstChild() != null) {
                                BaseLogger.log("3", null, null, " this.currPKNames [" + this.currPKNames + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                                BaseLogger.log("3", null, null, " keyCol [" + keyCol + "]\n pkValueNode.getNodeName() [" + pkValueNode.getNodeName() + "]");
                                if(keyCol != null){
                                    if(keyCol.toLowerCase().equalsIgnoreCase(pkValueNode.getNodeName())) {
                                        uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                                        if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                            isKeyExist = true;
                                        }
                                        break;
                                    }
                                }else{
                                    if(this.currPKNames != null && this.currPKNames.equalsIgnoreCase(pkValueNode.getNodeName())) {
                                        uniqueKey = pkValueNode.getFirstChild().getNodeValue();
                                        if(uniqueKey != null && !"null".equalsIgnoreCase( uniqueKey) && uniqueKey.trim().length() > 0) {
                                            isKeyExist = true;
                                        }
                                        break;
                                    }
                                }
                        }
                    }
                    BaseLogger.log("3",null,null,"XML2DBEJB:getUniqueKey:isKeyExist["+isKeyExist+"]");
                    BaseLogger.log("3",null,null,"XML2DBEJB:getUniqueKey:uniqueKey["+uniqueKey+"]");
                    if (!isKeyExist) {
                        TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                        uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                    }
                }else{
                    TransIDGenerator tg = new TransIDGenerator(this.dataDom, this.loginCode, this.database);
                    uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con,this.headerFormNo);
                }
            }
        }catch(ITMException itme){
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey :==>\n"+itme);
            throw itme;
        }
        catch(Exception e){
            BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey 2907 :==>\n"+e);
            uniqueKey = null;
            throw new ITMException(e);
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                    stmt = null;
                }
            }catch(Exception e){
                BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getUniqueKey :finally==>");
                throw new ITMException(e);
            }
        }
        BaseLogger.log( "2", null, null, "Generated Primary Key :" + uniqueKey );
        return uniqueKey;
    }
}
