/*
 * Reads one XML description file with SAX and fills in-memory tables about its columns and joins.
 * Each COLUMN element records how its logical name maps to a physical table.column name, a Java
 * type, display and database patterns, an expression type and a display name. TABLE elements build
 * a join order sorted by numeric ID, and JOIN elements build a TableInfoBean per table from the
 * primary and foreign keys nested inside them. Element text is collected through flags:
 * startElement sets a flag, characters appends text while the flag is on, and endElement stores
 * the text, resets the buffer and clears the flag.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.CommonConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLExplorer extends DefaultHandler
{

    /**
     * Maps a column's logical name to its physical name; physicalMapping holds the same pairs in
     * reverse.
     */
    HashMap nameMappings       = null;
    HashMap physicalMapping    = null;
    HashMap javaTypeMappings   = null;
    HashMap expressionTypeMappings = null;
    HashMap displayMappings        = null;
    HashMap disPatternMappings     = null;
    HashMap dbPatternMappings  = null;
    HashMap dbTableMappings    = null;
    /**
     * Kept as a TreeMap so table names come out in ascending order of their TABLE ID, not in
     * document order.
     */
    TreeMap joinOrder          = null;

    /**
     * These buffers start empty and grow by appending, because SAX may deliver one element's text
     * in several characters calls.
     */
    String dbName              = "";
    String joinOrderStr        = "";
    String pKeyStr             = "";
    String keyColumnStr        = "";
    String displayNameStr      = "";

    /**
     * Set by the latest COLUMN start and read again in endElement, so display text is filed under
     * the column that holds it.
     */
    String logicalName; 
    String dbTableName;
    String dataType;

    boolean readForJoinOrder = false;

    int index                = 0;


    /**
     * Maps each JOIN element's ID to the TableInfoBean built for it; a repeated ID replaces the
     * earlier bean.
     */
    HashMap joinInfo           = null;

    String tableName           = null;
    String viaTableName        = null;
    String refTable            = null;
    String isMainTable         = null;
    String pKeyId              = null;
    String fKeyId              = null;
    String joinType            = null;

    /**
     * Key strings gathered for the JOIN being read; endElement clears them after each JOIN.
     */
    ArrayList _pKeys           = null;
    ArrayList _fKeys           = null;

    boolean readForDBName      = false;
    boolean readForDriver      = false;
    boolean readForKeyColumn   = false;
    boolean readForPrimaryKey  = false;
    boolean readForDisplayName = false;

    String driverInfo          = "";

    /**
     * Creates the explorer with empty mapping tables.
     *
     * @exception  Exception  if initialisation fails
     */
    public XMLExplorer() throws Exception
    {
        try
        {
            nameMappings       = new HashMap();
            physicalMapping    = new HashMap();
            javaTypeMappings   = new HashMap();
            expressionTypeMappings = new HashMap();
            displayMappings        = new HashMap();
            disPatternMappings     = new HashMap();
            dbPatternMappings  = new HashMap();
            dbTableMappings    = new HashMap();
            joinOrder          = new TreeMap();

            joinInfo           = new HashMap();

            _pKeys             = new ArrayList();
            _fKeys             = new ArrayList();

        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds the path as BI_RESOURCE_PATH/common/xml/<baName>.xml and parses it, with this object
     * as the handler, so all results land in this object's fields.
     */
    public void parseXML(String baName, String userID) throws Exception
    {
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser  = spf.newSAXParser();

            String path = CommonConstants.BI_RESOURCE_PATH + File.separator + "common" + File.separator + "xml" +
                            File.separator + baName + ".xml";

            saxParser.parse(path,this);
        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Chooses an action by element name, ignoring case; any failure here, such as a missing
     * attribute or a bad number, is wrapped in a SAXException, which stops the parse.
     */
    public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException
    {
        try
        {
            if(qName.equalsIgnoreCase("DATABASE_NAME"))
            {
                readForDBName = true;
            }
            else if(qName.equalsIgnoreCase("DRIVER"))
            {
                readForDriver = true;
            }
            else if(qName.equalsIgnoreCase("COLUMN"))
            {
                logicalName = atts.getValue("NAME");
                // A missing DBTABLE is treated as empty, so the branch below builds the physical
                // name from DBNAME alone.
                dbTableName = atts.getValue("DBTABLE") == null ? "" : atts.getValue("DBTABLE");
                dataType    = atts.getValue("JAVATYPE");
                           
                // An empty or missing DBTABLE gives a physical name that is the DBNAME alone, with
                // no "." prefix; otherwise the physical name is "table.column", such as "EMP.SALARY".
                if(dbTableName != null && dbTableName.equals(""))
                {
                    nameMappings.put(logicalName,dbTableName+atts.getValue("DBNAME"));
                    physicalMapping.put(dbTableName+atts.getValue("DBNAME"),logicalName);
                    dbTableMappings.put(logicalName,dbTableName);
                }
                else
                {
                    nameMappings.put(logicalName,dbTableName+"."+atts.getValue("DBNAME"));
                    physicalMapping.put(dbTableName+"."+atts.getValue("DBNAME"),logicalName);
                    dbTableMappings.put(logicalName,dbTableName);
                }
                javaTypeMappings.put(logicalName,atts.getValue("JAVATYPE"));
                disPatternMappings.put(logicalName,atts.getValue("PATTERN"));

                // An explicit DISPLAYPATTERN wins; otherwise a default is chosen from the
                // upper-cased JAVATYPE, and a missing JAVATYPE throws at toUpperCase.
                if(atts.getValue("DISPLAYPATTERN") != null)
                    disPatternMappings.put(logicalName,atts.getValue("DISPLAYPATTERN"));
                else
                {
                    String displayPattern = null;
                    dataType = dataType.toUpperCase();

                    // Tests run in this order, so a type containing both DATE and TIMESTAMP gets
                    // the date pattern; for example "java.math.BigDecimal" becomes
                    // "JAVA.MATH.BIGDECIMAL", matches DECIMAL and gets the number pattern.
                    if(dataType.indexOf("DATE") != -1)
                        displayPattern = CommonConstants.DISPLAY_DATE_PATTERN;
                    else if(dataType.indexOf("TIMESTAMP") != -1)
                        displayPattern = CommonConstants.DISPLAY_TIMESTAMP_PATTERN;
                    else if(dataType.indexOf("NUMBER") != -1 || dataType.indexOf("INTEGER") != -1 || dataType.indexOf("FLOAT") != -1
                        || dataType.indexOf("DOUBLE") != -1 || dataType.indexOf("DECIMAL") != -1)
                        displayPattern = CommonConstants.DISPLAY_NUMBER_PATTERN;
                    else
                        displayPattern = CommonConstants.DISPLAY_ALPHANUM_PATTERN;

                    if(displayPattern != null)
                        disPatternMappings.put(logicalName,displayPattern);
                }
                // Same default choice as for the display pattern, using the DB_ constants instead.
                if(atts.getValue("DBPATTERN") != null)
                    dbPatternMappings.put(logicalName,atts.getValue("DBPATTERN"));
                else
                {
                    String dbPattern = null;
                    dataType = dataType.toUpperCase();
                    if(dataType.indexOf("DATE") != -1)
                        dbPattern = CommonConstants.DB_DATE_PATTERN;
                    else if(dataType.indexOf("TIMESTAMP") != -1)
                        dbPattern = CommonConstants.DB_TIMESTAMP_PATTERN;
                    else if(dataType.indexOf("NUMBER") != -1 || dataType.indexOf("INTEGER") != -1 || dataType.indexOf("FLOAT") != -1
                        || dataType.indexOf("DOUBLE") != -1 || dataType.indexOf("DECIMAL") != -1)
                        dbPattern = CommonConstants.DB_NUMBER_PATTERN;
                    else
                        dbPattern = CommonConstants.DB_ALPHANUM_PATTERN;

                    if(dbPattern != null)
                        dbPatternMappings.put(logicalName,dbPattern);
                }
               

                // Keyed by table + "." + DBNAME even when the table is empty, in which case the
                // key starts with "."; the value is the marker "C" or, failing that, the
                // DEFAULTFUNCTION attribute, which may be null.
                String expressionType = atts.getValue("EXPRESSIONTYPE");
                if(expressionType.equalsIgnoreCase("C"))
                    expressionTypeMappings.put(dbTableName+"."+atts.getValue("DBNAME"),"C");
                else
                    expressionTypeMappings.put(dbTableName+"."+atts.getValue("DBNAME"),atts.getValue("DEFAULTFUNCTION"));

                // From here until the COLUMN end, all text is gathered as this column's display
                // name.
                readForDisplayName = true;

            }
            else if(qName.equalsIgnoreCase("TABLE"))
            {
                 // A non-numeric or missing ID makes parseInt throw, and the catch turns that into
                 // a SAXException.
                 index = Integer.parseInt(atts.getValue("ID"));
                 readForJoinOrder = true;
            }
            else if(qName.equalsIgnoreCase("JOIN"))
            {
                 tableName          = atts.getValue("ID");
                 viaTableName       = atts.getValue("JOIN_VIA");
                 isMainTable        = atts.getValue("MAIN_TABLE");
                  
            }
            else if(qName.equalsIgnoreCase("PRIMARY_KEY"))
            {
                pKeyId             =  atts.getValue("ID");
                readForPrimaryKey  = true;
            }
            else if(qName.equalsIgnoreCase("FOREIGN_KEY"))
            {
                // refTable and joinType stay set until the next FOREIGN_KEY, so each KEY_COLUMN
                // inside one FOREIGN_KEY is tagged with that key's table and type.
                refTable        = atts.getValue("TABLE");
                joinType        = atts.getValue("KEY_TYPE");
            }
            else if(qName.equalsIgnoreCase("KEY_COLUMN"))
            {
                 fKeyId             = atts.getValue("ID");
                 readForKeyColumn   = true;
            }
        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw new SAXException(e);
        }
    }
    
    /**
     * Appends the text to every buffer whose flag is on; text outside any flagged element is
     * dropped.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        try
        {
            String tagContent = new String(ch,start,length);
            if(readForDBName)
                dbName += tagContent;
            if(readForDriver)
                driverInfo += tagContent;
            if(readForJoinOrder)
                joinOrderStr +=tagContent;
            if(readForPrimaryKey)
                pKeyStr += tagContent;
            if(readForKeyColumn)
                keyColumnStr += tagContent;
            if(readForDisplayName)
                displayNameStr += tagContent;
        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw new SAXException(e);
        }
    }
  
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        try
        {
            if(qName.equalsIgnoreCase("DATABASE_NAME"))
                readForDBName = false;
            else if(qName.equalsIgnoreCase("DRIVER"))
                readForDriver = false;
            else if(qName.equalsIgnoreCase("COLUMN"))
            {
                // The display name is stored untrimmed, unlike the key and join-order texts, so
                // surrounding whitespace stays in the value.
                displayMappings.put(logicalName,displayNameStr);
                displayNameStr = "";
                readForDisplayName = false;
            }
            else if(qName.equalsIgnoreCase("TABLE"))
            {
                // Stores the trimmed table name under its ID, then resets the buffer so the next
                // TABLE starts empty.
                fillJoinOrder(index,joinOrderStr.trim());
                joinOrderStr = "";
                readForJoinOrder = false;
            }
            else if(qName.equalsIgnoreCase("JOIN"))
            {
                // By the time a JOIN closes, its nested PRIMARY_KEY and KEY_COLUMN elements have
                // already closed and filled _pKeys and _fKeys.
                fillJoinInfo(tableName,_pKeys,_fKeys,viaTableName);
                _pKeys.clear();
                _fKeys.clear();
            }
            else if(qName.equalsIgnoreCase("PRIMARY_KEY"))
            {
                // Primary keys are stored as "ID#text"; for example ID 1 with text " EMP_ID "
                // gives "1#EMP_ID".
                _pKeys.add(pKeyId+"#"+pKeyStr.trim());
                pKeyStr = "";
                readForPrimaryKey = false;
            }
            else if(qName.equalsIgnoreCase("KEY_COLUMN"))
            {
                // Foreign keys are stored as "ID#table#column#type", with table and type taken
                // from the enclosing FOREIGN_KEY.
                _fKeys.add(fKeyId+"#"+refTable+"#"+keyColumnStr.trim()+"#"+joinType);
                keyColumnStr = "";
                readForKeyColumn = false;

            }
        }
        catch(Exception e)
        {
            BIException.setErrorCode(0);
            e.printStackTrace();
            throw new SAXException(e);
        }
    }
    /**
     * A repeated index replaces the earlier table name.
     */
    private void fillJoinOrder(int index, String tableName) throws Exception
    {
        try
        {
            joinOrder.put(new Integer(index),tableName);
        }
        catch(Exception e)
        {
            throw e;
        }

    }
    /**
     * Builds a TableInfoBean from the given table ID, key lists and via-table, and files it in
     * joinInfo under that ID.
     */
    private void fillJoinInfo(String tableName, ArrayList pKeys, ArrayList fKeys, String viaTableName) throws Exception
    {
        try
        {
            TableInfoBean tib = new TableInfoBean();
            tib.setTableName(tableName);
            tib.setPrimaryKeys(pKeys);
            tib.setForeignKeys(fKeys);
            tib.setViaTableName(viaTableName);
               
            joinInfo.put(tableName,tib);

            tib = null;

        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public void endDocument()
    {
    }
    /**
     * Drops the references to most of the mapping tables when the object is finalized.
     */
    protected void finalize()
    {
        nameMappings    = null;
        physicalMapping = null;
        javaTypeMappings = null;
        expressionTypeMappings = null;
        displayMappings = null;
        joinOrder       = null;
        joinInfo        = null; 

    }   

}
