/*
 * Builds a transaction ID by joining parts named in a comma-separated list of key tokens. A token
 * is either read from the form XML (the "Detail" element of the header form) or is a directive.
 * The directives take a site or period document prefix from SITE or PERIOD, the user's USER_IID, a
 * counter from REFSEQ, a database sequence or identity table, a database function result, or a
 * substring, or they rewrite the token through an _if test. Construct the object with an XML
 * string or a parsed DOM, then call generateTranSeqID with an open connection. On failure the
 * result is "ERROR GENERATING KEY" or an error string, and the rollback flag is set.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;

import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransIDGenerator
{
  /**
   * Database name used by the _pp branch. It starts as the constructor's value, but
   * generateSeqFrmTable and generateSeq overwrite it with the name reported by ConnDriver for the
   * current connection, so a later _pp token in the same call sees that name.
   */
  String database;
  String userID;
  /**
   * Written into CHG_TERM by the REFSEQ insert and the _idn identity-table insert.
   */
  String termID = "<basenvl>";
  /**
   * Form data that every lookup reads. When it is null, getItemString and getItemValue return the
   * key text unchanged, and getKeyType returns null.
   */
  Document dom = null;
  /**
   * Set only for the length of one generateTranSeqID call and cleared in its finally block. All
   * the private helpers use it, so they work only while that call is running.
   */
  Connection con = null;
  /**
   * Set to true on every failure path in the helpers and in generateTranSeqID, so it records that
   * the ID could not be built.
   */
  boolean rollback = false;
  /**
   * Database-specific SQL expression for the current time. It is spliced as literal text into the
   * CHG_DATE value of the INSERT statements; it is not bound as a parameter.
   */
  String sysdateStr = "";
  /**
   * Parses the XML text into dom and keeps the database name argument. Any exception, including a
   * parse failure, is logged and rethrown as ITMException.
   */
  public TransIDGenerator( String xmlString, String loginUser, String database ) throws ITMException
  {
    try
    {
      // CommonConstants is initialised here when TOMCAT_HOME is still blank, so that DB_NAME below
      // holds a value.
      if( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 )
            {
        CommonConstants.setIBASEHOME();
      }

      // Chooses the current-time expression by CommonConstants.DB_NAME: db2, mssql and mysql each
      // get their own form, and any other value falls back to the Oracle-style sysdate.
      if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME)){
        this.sysdateStr = " current timestamp ";
      } else if ("mssql".equalsIgnoreCase(CommonConstants.DB_NAME)){
        this.sysdateStr = " getdate() ";
      } else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
        this.sysdateStr = " DATE(CURRENT_TIMESTAMP) ";
      } else {
        this.sysdateStr = " sysdate ";
      }
      BaseLogger.log("1", null, null, "New TransIDGenerator Created...........");
      dom = parseString( xmlString );
      userID = loginUser;
      this.database = database;
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :TransIDGenerator :TransIDGenerator :==>"+e.getMessage());
      throw new ITMException( e );
    }
  }

  /**
   * Same set-up as the string constructor, but it takes an already parsed DOM.
   */
  public TransIDGenerator( Document dom, String loginUser, String database )throws ITMException
  {
    try
    {
      if( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 )
      {
        CommonConstants.setIBASEHOME();
      }

      if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME)){
        this.sysdateStr = " current timestamp ";
      } else if ("mssql".equalsIgnoreCase(CommonConstants.DB_NAME)){
        this.sysdateStr = " getdate() ";
      } else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME))
      {
        this.sysdateStr ="DATE(CURRENT_TIMESTAMP)";
      } else {
        this.sysdateStr = " sysdate ";
      }
      BaseLogger.log("3", null, null, "New TransIDGenerator Created...........");
      this.dom = dom;
      userID = loginUser;

      // The database name comes from CommonConstants.DB_NAME, not from the database argument.
      this.database = CommonConstants.DB_NAME;
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :TransIDGenerator :TransIDGenerator :==>"+e.getMessage());
      throw new ITMException( e );
    }
  }

  /**
   * Uses header form 1, so values are read from the element named "Detail1".
   */
  public String generateTranSeqID(String transer, String keycol, String keycont, Connection con) throws ITMException, Exception
  {
    return generateTranSeqID(transer, keycol, keycont, con, 1 );
  }

  /**
   * Runs through the comma-separated tokens in keycont in order and appends the trimmed result of
   * each one to the ID. A token that starts a sequence (seq) uses everything built so far as its
   * REFSEQ prefix, so prefix tokens must come before it. Any exception inside the loop is caught
   * below and turned into an error string rather than thrown.
   */
  public String generateTranSeqID(String transer, String keycol, String keycont, Connection con, int headerFormNo) throws ITMException, Exception
  {
    BaseLogger.log("2",null,null,"[TransIDGenerator]"+"Generating tran id for following params.... " + "\nTranSer :" + transer + ":\n"+ "KeyCol :" + keycol + ":\n" + "KeyCont :" + keycont + ":\n" + "con :"+ con + ":\n" +"headerFormNo :"+ headerFormNo + ":");
    StringBuffer retStrBuff = new StringBuffer();

    try
    {
      // The helpers read the connection from the field, so it must be set before the loop starts.
      this.con = con;
      String kval = "";
      int SeqLen = 0;

      // StringTokenizer drops empty tokens, so for example "a,,b" gives two keys.
      String[] ary_key = string2StringArray( keycont, "," );

      for( int i = 0 ; i < ary_key.length ; i++ )
      {
        String key = ary_key[ i ];
        BaseLogger.log("3",null,null,"[TransIDGenerator]"+"Building primary key string for key ==>" + key + "<==");

        // an _if expression replaces key and the evaluation starts over with it
        while( true )
        {
          // The type is always looked up with the original token ary_key[i], even after an _if has
          // replaced key. So a rewritten key is read from the form only when the original token is
          // a char-typed column.
          String colType = getKeyType( ary_key[ i ] );
          // A char-typed column holds the directive or the value itself, so its form value is
          // used. Any other token, for example a literal "seq05" with no matching column, is
          // handled as written.
          if (colType != null && colType.startsWith("char"))
          {
            kval = getItemString( key, headerFormNo ).trim();
          }
          else
          {
             kval = key;
          }

          if( kval.toLowerCase().startsWith( "seq" ) ) //seqAndChar
          {
            // Characters 3 and 4 give the width, for example "seq05" gives 5. This throws if the
            // token is shorter than five characters.
            SeqLen = Integer.parseInt( kval.substring( 3, 5 ) );
            // The ID built so far is the REFSEQ prefix, so each distinct prefix keeps its own
            // counter. A returned "ERROR" is appended and then caught by the ERROR check after the
            // loop.
            kval = generateSeqFrmTable( transer, retStrBuff.toString(), SeqLen );
            break;
          }
          else if( kval.toLowerCase().startsWith( "_seq" ) ) //for global batch seq number
          {
            kval = generateSeq( transer, kval );
            break;
          }
          else if( kval.toLowerCase().startsWith( "_sp" ) ) //for site doc prefix
          {
            PreparedStatement st = null;
            String qry1 = "";
            ResultSet rs2;

            // The text after "_sp" names the form column that holds the site code.
            String ls_site_code = kval.substring( 3 );
            String ls_site_val = getItemString( ls_site_code, headerFormNo );
            qry1 = "SELECT DOC_PREFIX FROM SITE WHERE SITE_CODE=?";
            BaseLogger.log("3",null,null,"[TransIDGenerator]"+"Query for getting DOC_PREFIX from SITE :\n" + qry1);
            st = this.con.prepareStatement( qry1 );
            st.setString( 1, ls_site_val );
            rs2 = st.executeQuery();
            // When several rows match, the last one wins. When none match, kval keeps the
            // directive text, and that text is appended.
            while( rs2.next() )
            {
              kval = rs2.getString( 1 );
            }
            st.close();
            break;
          }
          else if( kval.toLowerCase().startsWith( "_u" ) ) //for user doc prefix
          {
            PreparedStatement st = null;
            String qry3 = "";
            ResultSet rs2;
            // Cleared first, so an unknown login user adds an empty part to the ID instead of the
            // directive text.
            kval = "";
            qry3 = "SELECT USER_IID FROM USERS WHERE CODE =   ?";
            st = this.con.prepareStatement( qry3 );
            st.setString( 1, userID.trim() );
            rs2 = st.executeQuery();
            while( rs2.next() )
            {
              kval = rs2.getString( 1 );
            }
            st.close();
            break;
          }
          else if( kval.toLowerCase().startsWith( "_ss" ) ) //for site
          {
            String qry1 = "";

            ResultSet rs2;

            // Format is "_ss<sitecol>;<from>;<to>". Both positions are 1-based and inclusive.
            String[] ls_ary = string2StringArray( kval, ";" );

            String ls_comp_col = kval.substring( 3 );

            String ls_site_code = ls_ary[ 0 ].substring( 3 );
            int li_pos1 = Integer.parseInt( ls_ary[ 1 ] );
            int li_pos2 = Integer.parseInt( ls_ary[ 2 ] );

            String ls_site_val = "";
            ls_site_val = getItemString( ls_site_code, headerFormNo );
            qry1 = "SELECT DOC_PREFIX FROM SITE WHERE SITE_CODE= ?";

            PreparedStatement pst1 = this.con.prepareStatement( qry1 );
            pst1.setString( 1, ls_site_val.trim() );
            rs2 = pst1.executeQuery();
            while( rs2.next() )
            {
              kval = rs2.getString( 1 );
            }

            // With the prefix "ABCDE" and positions 2;4, substring(1,4) gives "BCD". When no SITE
            // row matches, the directive text itself is what gets cut.
            kval = kval.substring( li_pos1 - 1, li_pos2 );
            pst1.close();
            break;
          }
          else if( kval.toLowerCase().startsWith( "_pp" ) ) //for period doc prefix
          {
            ResultSet rs4;
            String qry4 = "";

            // Format is "_pp<datecol>". The period whose FR_DATE..TO_DATE range contains that date
            // supplies the prefix.
            String ls_date_col = kval.substring( 3 );

            String ld_date_val = getItemString( ls_date_col, headerFormNo );// Get value from Dom
            BaseLogger.log("3",null,null,"[777777777777777TransIDGenerator]ld_date_val :" + ld_date_val);
            // The form date arrives in the application format. It is rewritten as yyyy-MM-dd
            // because both java.sql.Date.valueOf and Timestamp.valueOf below require that layout.
            ld_date_val = getValidDateString( ld_date_val, getApplDateFormat(), "yyyy-MM-dd" ); //Converting Date in yyyy-MM-dd format
            BaseLogger.log("3",null,null,"Valid DateString :[" + ld_date_val + "]");
            qry4 = "SELECT DOC_PREFIX FROM PERIOD WHERE ? BETWEEN FR_DATE AND TO_DATE";
            BaseLogger.log("3",null,null,"[TransIDGenerator]"+"Query for getting DOC_PREFIX from PERIOD for site code :\n" + qry4);

            PreparedStatement pst4 = this.con.prepareStatement( qry4 );

            // Oracle binds a DATE. Other databases bind a TIMESTAMP at midnight of the same day.
            if( database.equalsIgnoreCase("oracle"))
            {
              BaseLogger.log("3",null,null,"88888888888888");
              pst4.setDate(1,java.sql.Date.valueOf(ld_date_val));
            }

            else
              {
                pst4.setTimestamp(1,java.sql.Timestamp.valueOf(ld_date_val+" 00:00:00"));
              }



            rs4 = pst4.executeQuery();

            while( rs4.next() )
            {
              kval = rs4.getString( 1 );
            }

            pst4.close();
            break;
          }
          else if( kval.toLowerCase().startsWith( "_ps" ) ) // for period doc prefix -script two
          {
            ResultSet rs4;
            java.util.Date utilDate;
            String qry4 = "";

            // Format is "_ps<datefield>;<from>;<to>". The date is parsed in the application format
            // and reformatted in the configured DB format so that the database TO_DATE can read
            // it. The resulting prefix is then cut with 1-based inclusive positions.
            String[] ls_ary = string2StringArray( kval, ";" );

            String ls_comp_col = kval.substring( 3 );

            String ls_date_col = ls_ary[ 0 ].substring( 3 );
            int li_pos1 = Integer.parseInt( ls_ary[ 1 ] );
            int li_pos2 = Integer.parseInt( ls_ary[ 2 ] );

            String ld_date_val = getItemString( ls_date_col, headerFormNo );

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getApplDateFormat());
            utilDate = simpleDateFormat.parse(ld_date_val);
            ld_date_val = new SimpleDateFormat(getDBDateFormat()).format(utilDate);

            // The DB date format is placed inside the SQL text, so the string bound below must be
            // formatted with that same pattern for TO_DATE to read it.
            qry4 = "SELECT DOC_PREFIX FROM PERIOD WHERE TO_DATE(?, '" + getDBDateFormat() + "') BETWEEN FR_DATE AND TO_DATE ";

            BaseLogger.log("3",null,null,"[TransIDGenerator]"+"Query for getting DOC_PREFIX from PERIOD for site code :\n" + qry4);
            PreparedStatement pst4 = this.con.prepareStatement( qry4 );

            pst4.setString(1, ld_date_val);
            rs4 = pst4.executeQuery();

            while( rs4.next() )
            {
              kval = rs4.getString( 1 );
            }
            pst4.close();
            // Cuts with 1-based inclusive positions, the same as _ss. When no PERIOD row matches,
            // the directive text is cut instead.
            kval = kval.substring( li_pos1 - 1, li_pos2 );
            pst4.close();
            break;
          }
          else if(kval.toLowerCase().startsWith("_substr"))
          {
            // Format is "_substr<col>;<start>;<length>". Unlike _ss and _ps, the second number is
            // a length, not an end position.
            String[] ls_ary = string2StringArray(kval,";");

            String ls_comp_col = ls_ary[0].substring(7);

            int li_pos1 = Integer.parseInt(ls_ary[1]);
            int li_pos2 = Integer.parseInt(ls_ary[2]);

            kval = getItemString(ls_comp_col, headerFormNo);
            // For the value "MUMBAI" with 2;3, substring(1,4) gives "UMB". A start or length that
            // reaches past the value throws, and the outer catch handles it.
            kval = kval.substring(li_pos1 - 1, li_pos1 - 1 + li_pos2);
            break;
          }
          else if(kval.toLowerCase().startsWith("_if"))
          {
            // Format is "_if<col>;<op>;<value>;<trueExpr>[;<falseExpr>]". A true or false
            // expression may itself be an _substr that carries its two numbers, or a nested _if.
            // The branch only chooses a new key string and then restarts the evaluation loop with
            // it.
            String[] ls_ary = string2StringArray(kval,";");

            String ind0 = ls_ary[0].substring(3);
            String ind1 = ls_ary[1].trim();
            String ind2 = ls_ary[2].trim();
            String ind3 = ls_ary[3].trim();//true statement
            String ind4 = "";
            String temp = "";
            if(ls_ary.length > 4)
            {
              ind4 = ls_ary[4].trim();//false statement
            }
            ind0 = getItemString(ind0,headerFormNo);
            // A missing column value is compared as an empty string.
            ind0 = checkNull(ind0);

            // A value that starts with ":" names a form column, whose value is compared instead of
            // the literal.
            if(ind2.startsWith(":"))
            {
              ind2 = ind2.substring(1);
              ind2 = getItemString(ind2,headerFormNo);
            }
            // "=" compares the trimmed strings exactly.
            if(ind1.equals("="))
            {
              if(ind0.trim().equals(ind2.trim()))
              {
                key = ind3;
                if(ind3.startsWith("_substr"))
                {
                  // A true _substr takes its start and length from the next two tokens, indexes 4
                  // and 5.
                  key = ind3 + ";" + ls_ary[4] + ";" + ls_ary[5];
                }
                if(ind3.startsWith("_if"))
                {
                  temp = ind3;
                  // A nested true _if takes all the remaining tokens, from index 4 on, as its own
                  // expression.
                  for(int i1 = 4 ; i1 < ls_ary.length ;i1++)
                  {
                    temp = temp + ";" + ls_ary[i1];
                  }
                  key = temp;           
                }
              }
              else
              {
                // The true _substr and its two numbers fill indexes 3 to 5, so the false
                // expression is rebuilt from index 6 on.
                if(ind3.startsWith("_substr"))
                {
                  for(int i1 = 6 ; i1 < ls_ary.length ; i1++)
                  {
                    if(temp.equals(""))
                    {
                      temp = ls_ary[i1];
                    }
                    else
                    {
                      temp = temp + ";" + ls_ary[i1];
                    }
                  } 
                  key = temp;
                }
                else if(ind3.startsWith("_if"))
                {
                  // Starts past the true _if's own head and adds 2 for every later _substr token,
                  // then skips two more tokens to reach the false expression. Nesting beyond this
                  // pattern is not tracked.
                  int addL = 6;
                  for(int ik = addL ; ik< ls_ary.length ; ik++)
                  {
                    if((ls_ary[ik].trim()).startsWith("_substr"))
                    {
                      addL += 2;
                    }
                  }
                  temp = "";
                 for(int ik = addL+2 ; ik< ls_ary.length ; ik++)
                 {
                  if(temp.equals(""))
                  {
                    temp = ls_ary[ik];
                  }
                  else
                  {
                    temp = temp + ";" + ls_ary[ik];
                  }
                 }
                 key = temp;
                }
                else
                {
                  // In the "=" case a plain false expression is used as a literal key. The
                  // restarted loop then resolves it as a column or a directive.
                  key = ind4;
                  if(ind4.startsWith("_substr"))
                  {
                    key = ind4 + ";" + ls_ary[5] + ";" + ls_ary[6];
                  }
                  if(ind4.startsWith("_if"))
                  {
                    temp = ind4;
                    for(int i2 = 5; i2 < ls_ary.length ; i2++)
                    {
                      temp = temp + ";" + ls_ary[i2];
                    } 
                    key = temp;
                  }
                }
              }
            }
            else if(ind1.equals("in"))
            {
              // "in" tests substring containment, so for example "B" matches "A,B,C". An empty
              // column value matches any list, because indexOf("") returns 0.
              if(ind2.indexOf(ind0) > -1)
              {
                key = ind3;
                if(ind3.startsWith("_substr"))
                {
                  key = ind3 + ";" + ls_ary[4] + ";" + ls_ary[5];
                }
                if(ind3.startsWith("_if"))
                {
                  temp = ind3;
                  for(int i1 = 4 ; i1 < ls_ary.length ;i1++)
                  {
                    temp = temp + ";" + ls_ary[i1];
                  }
                  key = temp;           
                }
              }
              else
              {
                if(ind3.startsWith("_substr"))
                {
                  for(int i1 = 6 ; i1 < ls_ary.length ; i1++)
                  {
                    if(temp.equals(""))
                    {
                      temp = ls_ary[i1];
                    }
                    else
                    {
                      temp = temp + ";" + ls_ary[i1];
                    }
                  } 
                  key = temp;
                }
                else if(ind3.startsWith("_if"))
                {
                  int addL = 6;
                  for(int ik = addL ; ik< ls_ary.length ; ik++)
                  {
                    if((ls_ary[ik].trim()).startsWith("_substr"))
                    {
                      addL += 2;
                    }
                  }
                  temp = "";
                 for(int ik = addL+2 ; ik< ls_ary.length ; ik++)
                 {
                  if(temp.equals(""))
                  {
                    temp = ls_ary[ik];
                  }
                  else
                  {
                    temp = temp + ";" + ls_ary[ik];
                  }
                 }
                 key = temp;
                }
                else
                {
                  // Unlike the "=" case, a plain false expression here is first looked up as a
                  // form column. The result, or the name itself when no column matches, becomes
                  // the new key.
                  key = getItemString(ind4,headerFormNo);
                  if(ind4.startsWith("_substr"))
                  {
                    key = ind4 + ";" + ls_ary[5] + ";" + ls_ary[6];
                  }
                  if(ind4.startsWith("_if"))
                  {
                    temp = ind4;
                    for(int ik = 5 ; ik < ls_ary.length ;ik++)
                    {
                      temp = temp + ";" + ls_ary[ik];
                    }
                    key = temp;           
                  }
                }
              }
            }
            else
            {
              // Any operator other than "=" or "in" ends the whole call at once. The rollback flag
              // is not set on this path.
              retStrBuff = new StringBuffer("ERROR GENERATING KEY");
              return retStrBuff.toString();
            }
            // Re-runs the type check and the directive dispatch with the rewritten key, so chained
            // _if, _substr and other directives resolve in turn.
            continue;
          }

          else if( kval.toLowerCase().startsWith( "_dbf" ) )  // using db function in key gen
          {
            
            BaseLogger.log("3",null,null,"Using data base func in key gen :[" + kval + "]");
            String lastSeq = "";

            String nameOfFunc = "";
            String argString = "";
            String finalArg = ""; //generalized for other fields
            String[] funArgValues = new String[ 0 ];
            // Format is "_dbf<func>[;<col>;...]". For example "_dbfmkcode;site_code" becomes
            // "SELECT mkcode(?) FROM DUAL" with the site_code value bound. Without a ';' the
            // function is called with no arguments.
            int fstIdexSep = kval.indexOf( ';' );
            if( fstIdexSep > 0 )
            {
              nameOfFunc = kval.substring( 4, fstIdexSep );
              argString = kval.substring( fstIdexSep + 1 );
              String[] ary_key_fun = string2StringArray( argString, ";" );
              funArgValues = new String[ ary_key_fun.length ];
              for( int j = 0 ; j < ary_key_fun.length ; j++ )
              {
                // Arguments are read with getItemValue, which searches the whole DOM and is not
                // limited to the header form.
                funArgValues[ j ] = String.valueOf( getItemValue( ary_key_fun[ j ] ) );
                finalArg += "?,";
              }
              finalArg = "(" + finalArg.substring( 0, finalArg.length() - 1 ) + ")";
              BaseLogger.log("3",null,null,"functions arg string :[" + finalArg + "]");
              nameOfFunc += finalArg;
            }
            else
            {
              nameOfFunc = kval.substring( 4 ) + "()";
            }
            String qry = "SELECT " + nameOfFunc + " FROM DUAL ";
            BaseLogger.log("3",null,null,"Executing function query :[" + qry + "]");

            try
            {
              PreparedStatement st = this.con.prepareStatement( qry );
              for( int j = 0 ; j < funArgValues.length ; j++ )
              {
                st.setString( j + 1, funArgValues[ j ] );
              }
              ResultSet rs = st.executeQuery();
              ResultSetMetaData rsmd = rs.getMetaData();
              String coltypename = rsmd.getColumnTypeName( 1 );
              while( rs.next() )
              {
                // The last row wins. A null function result throws a NullPointerException here,
                // which the outer catch turns into the error string.
                kval = rs.getString( 1 ).trim();
              }
              BaseLogger.log("3",null,null,"Returned value from function :[" + kval + "]");
              st.close();
              st = null;

            }
            catch( SQLException e )
            {
              e.printStackTrace();
              throw new ITMException( e );
            }

          }
          else if(kval.toLowerCase().startsWith("_idn"))  // for identity column generator  gen
          {

            // Format is "_idn<width>". Everything after the prefix is parsed as the zero-padded
            // width of the result.
            SeqLen = Integer.parseInt(kval.substring(4));
            String qry = "";
            BaseLogger.log("3",null,null,"Arlen :: last substring(3, 2) added substring( 4 ) " );

            // identity column value handling
            qry = "select nvl(seq_name,'') as seq_name from refser where ref_ser = ?";
            BaseLogger.log("3",null,null,"Executing function query :[" + qry + "]");

            String seqName = "";
            PreparedStatement st = null;
            ResultSet rs = null;
            try{
              st = this.con.prepareStatement(qry);
              st.setString(1, transer);
              rs = st.executeQuery();
              while(rs.next()){
                seqName = rs.getString("seq_name");            
              }
              BaseLogger.log("3",null,null,"Returned seqName :[" + seqName + "]");
              st.close();
              st = null;
            } catch (SQLException e) {
              e.printStackTrace();        
              throw new ITMException(e);
            } finally {
              try{
                if (st != null) {
                  st.close();
                  st = null;
                }
                if (rs != null) {
                  rs.close();
                  rs = null;
                }
              } catch (Exception e) {
                throw new ITMException(e);
              }
            }
            // Only when REFSER names a table for this series is an ID drawn. Otherwise kval keeps
            // the directive text, and that text is appended.
            if (seqName != null && seqName.trim().length() > 0) {
              PreparedStatement pst = null;
              try {
                // Inserting a row makes the database assign the identity value in the named table.
                // Only the audit columns are supplied.
                String qry_i =
                  "INSERT INTO " + seqName + " ( " + "CHG_DATE, " + "CHG_USER, " + "CHG_TERM ) VALUES( " +
                  this.sysdateStr + " ," + "?," + "?" + " )";
                BaseLogger.log("3",null,null,"qry_i :" + qry_i + ":");
                pst = this.con.prepareStatement(qry_i);
                pst.setString(1, userID);
                pst.setString(2, termID);
                pst.executeUpdate();
                pst.close();
              } catch (Exception e) {
                rollback = true;
                BaseLogger.log("0", null, null, "Exception :TranIDGenerator : _idn :==>"+e.getMessage());
                throw new ITMException(e);
              } finally {
                try {
                  if (pst != null) {
                    pst.close();
                    pst = null;
                  }
                } catch (Exception e) {
                  throw new ITMException(e);
                }
              }
              // identity_val_local() is the DB2 function that returns the identity value last
              // assigned on this connection, so it must run right after the insert and on the same
              // connection.
              String qryInner= "select identity_val_local() from dual";
              BaseLogger.log("3",null,null,"Executing qryInner :[" + qryInner + "]");
              try{
                st = this.con.prepareStatement(qryInner);
                rs = st.executeQuery();
                while(rs.next()){
                  kval = rs.getString(1);
                }
                BaseLogger.log("3",null,null,"Returned value from qryInner :[" + kval + "]");
                st.close();
                st = null;
              } catch (SQLException e) {
                e.printStackTrace();            
                throw new ITMException(e);
              } finally {
                try{
                  if (st != null) {
                    st.close(); 
                    st = null;
                  }
                  if (rs != null) {
                    rs.close(); 
                    rs = null;
                  }
                } catch (Exception e) {

                  throw new ITMException(e);
                }
              }

              try {
                // The row was needed only to obtain a number, so it is removed again by its
                // next_val.
                String qry_2 = "delete from "+ seqName.trim() + " where next_val = ?";
                BaseLogger.log("3",null,null,"qry_i :" + qry_2 + ":");
                pst = this.con.prepareStatement(qry_2);
                pst.setString(1, kval);
                pst.executeUpdate();
                pst.close();
              } catch (Exception e) {
                rollback = true;
                BaseLogger.log("0", null, null, "Exception :TranIDGenerator : _idn :==>"+e.getMessage());
                throw new ITMException(e);
              } finally {
                try {
                  if (pst != null) {
                    pst.close();
                    pst = null;
                  }
                } catch (Exception e) {
                  throw new ITMException(e);
                }
              }
              // Pads with up to 24 zeros and keeps the last width characters. For example "123"
              // with width 6 gives "000123". A longer value keeps only its rightmost digits.
              String tmp1="000000000000000000000000"+kval;
              int tm_len=tmp1.length()-SeqLen;
              kval=tmp1.substring(tm_len);

            }
          }
          else
          {
            // A token that is not a directive is looked up as a header-form column. If no element
            // has that name, the token text itself is appended, so literals such as "-" pass
            // through.
            kval = getItemString( kval.trim(), headerFormNo );
          }

          // Only the _dbf, _idn and plain-column paths reach this check; every other directive
          // leaves the loop with break before it.
          if( kval == null || kval.equals( "ERROR GENERATING KEY" ) )
          {
            retStrBuff = new StringBuffer( "ERROR GENERATING KEY" );
            return retStrBuff.toString();
          }
          break;
        }
        // Each part is trimmed before it is appended, so padding from database values never enters
        // the ID.
        retStrBuff.append( kval.trim() );
        BaseLogger.log("3",null,null,"[TransIDGenerator]"+"Appended primary key string :" + retStrBuff.toString() + ":");
      }
      // The seq path can append "ERROR". Any occurrence of "ERROR" anywhere in the built ID,
      // including inside a legitimate value, replaces the whole result.
      if( retStrBuff.toString().indexOf( "ERROR" ) > -1 )
      {
        retStrBuff = new StringBuffer( "ERROR GENERATING KEY" );
        rollback = true;
      }

    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :TransIDGenerator :generateTranSeqID :==>"+e.getMessage());
      rollback = true;
      ITMDBAccessEJB itmDbAccess= new ITMDBAccessEJB();
      // Callers receive an error string built for the code VTTRANIDGN instead of an exception, so
      // they must check the returned text.
      return itmDbAccess.getErrorString("","VTTRANIDGN","");

    }
    finally
    {

      // Runs on every exit, including the early error returns, so the object keeps no connection
      // between calls.
      this.con = null;
    }
    BaseLogger.log("2",null,null,"[TransIDGenerator]"+"Returning primary key value :" + retStrBuff.toString() + ":");
    return retStrBuff.toString();
  }

  /** 
   * 
   * @param key 
   * @return colVal of key from header form
   * @throws ITMException 
   */
  private String getItemValue( String key ) throws ITMException
  {
    // Used only for _dbf arguments. When dom is null the key is returned as it is; otherwise
    // E12GenericUtility decides the value.
    String colValue = key;
    BaseLogger.log("2",null,null,"Item Value["+key);
    BaseLogger.log("2",null,null,"Item Value Printed["+dom);
    E12GenericUtility genericUtility = new E12GenericUtility();
    try
    {
      if( dom != null )
      {
        colValue = genericUtility.getColumnValue( key, dom );
   
      }
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :TranIDGenerator :getItemString :==>"+e.getMessage());
      rollback = true;
      throw new ITMException( e );
    }
    return colValue;
  }

  /**
   * Reads and locks the REFSEQ row for the series and prefix, works out the next value of width
   * seqlen, and then inserts or updates that row. When the numeric part overflows, it moves to
   * letters. It returns "ERROR" when no next value can be formed.
   */
  private String generateSeqFrmTable( String transer, String retstr, int seqlen ) throws ITMException
  {
    Statement st;
    ResultSet rs;
    String lastSeq = "0";
    String errorCode = "";
    String lastDigit = "";
    String keystr = retstr;
    int lsCount = 0;
    long lastNumber = 0;
    String nextCharacter = "";
    boolean recrdPresentForRefr = false;
    // An empty prefix is stored and matched as a single space, so a first-part sequence has a
    // REF_PREFIX row of its own.
    if( keystr == null || keystr.trim().length() == 0 )
    {
      keystr = " ";
    }
    String qry = "";

    ConnDriver cd = new ConnDriver();
    // Overwrites the shared database field, which changes how a later _pp token binds its date.
    database = cd.getDBName(con);
    BaseLogger.log("3",null,null,"database :[" + database + "]");

    // The select takes a row lock (DB2 FOR UPDATE WITH RS, MSSQL UPDLOCK, MySQL FOR UPDATE,
    // otherwise FOR UPDATE NOWAIT), held until the caller's transaction ends.
    if( database.equalsIgnoreCase( "db2" ) )
    {
      qry = "SELECT SEQ_NO FROM REFSEQ WHERE REF_SER=? AND REF_PREFIX=?" +
          " FOR UPDATE WITH RS";
    }
    else if( database.equalsIgnoreCase( "mssql" ) )
    {
      qry = "SELECT SEQ_NO FROM REFSEQ (UPDLOCK) WHERE REF_SER=? AND REF_PREFIX=?";
    }
    else if( database.equalsIgnoreCase( "mysql" ) )
	    {
	      qry = "SELECT SEQ_NO FROM REFSEQ  WHERE REF_SER=? AND REF_PREFIX=? FOR UPDATE";
	    }
    else
    {
      qry = "SELECT SEQ_NO FROM REFSEQ WHERE REF_SER=? AND REF_PREFIX=?" +
          " FOR UPDATE NOWAIT";
    }
    BaseLogger.log("3",null,null,"qry :" + qry + ":");
    try
    {
      PreparedStatement pstSel = this.con.prepareStatement( qry );
      pstSel.setString( 1, transer.trim() );
      pstSel.setString( 2, keystr );
      st = pstSel;
      rs = pstSel.executeQuery();
      // With no row, lastSeq stays "0", so the first value is 1. For width 5 that is "00001".
      while( rs.next() )
      {
        lastSeq = rs.getString( 1 ).trim();
        recrdPresentForRefr = true;
      }
      BaseLogger.log("3",null,null,"lastSeq :[" + lastSeq + "]");
      rs.close();
      st.close();
    }
    catch( SQLException e )
    {
      errorCode = "DS000" + e.getErrorCode();
      e.printStackTrace();
      rollback = true;
      throw new ITMException( e );
    }

    // Finds the first character that sorts at or below '9', which for normal data is the first
    // digit. The letters before it are kept as a prefix; for example "A0012" gives lsCount 1 and a
    // number of 12.
    for( lsCount = 0 ; lsCount < seqlen ; lsCount++ )
    {
      lastDigit = "" + lastSeq.charAt( lsCount );
      if( lastDigit.compareTo( "9" ) <= 0 )
      {
        break;
      }
    }
    if( lsCount < 0 )
    {
      errorCode = "VTMAXNO";
      lastNumber = Long.parseLong( "" + lastSeq.substring( lsCount ) );
    }
    else
    {
      lastNumber = Long.parseLong( "" + lastSeq.substring( lsCount ) );
    }

    // Overflow happens when the incremented number no longer fits in the digit positions. For
    // example "99999" with width 5 gives 100000, which has six digits.
    if( ( "" + ( lastNumber + 1 ) ).length() > ( seqlen - lsCount ) )
    {
      // Looks for the first '9' within the first seqlen-2 positions. For "99999" it is found at
      // index 0, so nextCharacter becomes "A" and the result is "A0001". For "A9999" it is found
      // at index 1, which gives "AA001".
      for( lsCount = 0 ; lsCount < seqlen - 2 ; lsCount++ )
      {
        lastDigit = "" + lastSeq.charAt( lsCount );
        if( lastDigit.compareTo( "9" ) == 0 ) // possible condition A-Z
        {
          nextCharacter = "A";
          break;
        }
      }
      // When no '9' was found, lastDigit is the last character checked. A letter from A to Y there
      // is increased by one; for example "ABC99" with width 5 becomes "ABD01".
      if( lastDigit.compareTo( "A" ) >= 0 && lastDigit.compareTo( "Z" ) < 0 )
      {
        lsCount = lsCount - 1;
        nextCharacter = "" + (char) ( lastSeq.charAt( lsCount ) + 1 );
      }
      else if( lastDigit.compareTo( "Z" ) == 0 ) // limit of Cha's are over
      {

        // A trailing "Z" moves the increase to the character just before the first Z.
        lsCount = lastSeq.indexOf( "Z" ) - 1;
        nextCharacter = "" + (char) ( lastSeq.charAt( lsCount ) + 1 );
      }

      // No replacement character could be found, so the series is used up and the method returns
      // "ERROR".
      if( nextCharacter.equals( "" ) && nextCharacter.length() <= 0 )
      {
        errorCode = "VTMAXNO";
      }
      else
      {
        String temp = "0000000000000000000000001";

        lastSeq =
            lastSeq.substring( 0, lsCount ) + nextCharacter +
            temp.substring( temp.length() - ( seqlen - lsCount - 1 ) );
      }
    }
    else
    {
      // Normal case: the letter prefix is kept and the number is incremented and zero-padded. For
      // example "A0012" with width 5 becomes "A0013".
      String temp = "0000000000000000000000000" + ( lastNumber + 1 );

      lastSeq = lastSeq.substring( 0, lsCount ) + temp.substring( temp.length() - ( seqlen - lsCount ) );
    }

    BaseLogger.log("3",null,null,"lastSeq[" + lastSeq + "]");
    if( errorCode.length() == 0 )
    {
      java.util.Date today = new java.util.Date();

      BaseLogger.log("3",null,null,"recrdPresentForRefr :[" + recrdPresentForRefr + "]");

      // A missing row means this prefix is used for the first time, so the row is inserted.
      // Otherwise the row locked by the SELECT is updated.
      if( !recrdPresentForRefr )
      {
        try
        {
          String qry_i =
            "INSERT INTO REFSEQ( " + "REF_SER, " + "REF_PREFIX, " + "SEQ_NO, " + "CHG_DATE, " + "CHG_USER, " +
            "CHG_TERM ) VALUES( " + "?," + "?,?, " + this.sysdateStr + " ," +
            "?,? )";
          BaseLogger.log("3",null,null,"qry_i :" + qry_i + ":");
          PreparedStatement pst = con.prepareStatement( qry_i );
          pst.setString( 1, transer );
          pst.setString( 2, keystr );
          pst.setString( 3, lastSeq );
          pst.setString( 4, userID );
          pst.setString( 5, termID );
          pst.executeUpdate();
          pst.close();
        }
        catch( Exception e )
        {
          errorCode = "VSSEQINSI";
          rollback = true;
          BaseLogger.log("0", null, null, "Exception :TranIDGenerator : generateSeqFrmTable :==>"+e.getMessage());
          throw new ITMException( e );
        }
      }
      else
      {
        try
        {
          String qry_u =
            "UPDATE REFSEQ SET SEQ_NO=? WHERE REF_SER=?" +
            " AND  REF_PREFIX=?";
          BaseLogger.log("3",null,null,"qry_u :" + qry_u + ":");
          PreparedStatement pstUpd = con.prepareStatement( qry_u );
          pstUpd.setString( 1, lastSeq.trim() );
          pstUpd.setString( 2, transer.trim() );
          pstUpd.setString( 3, keystr );
          st = pstUpd;
          int n = pstUpd.executeUpdate();
          st.close();
          BaseLogger.log("3",null,null,"No of Record Updated :" + n + ":");
        }
        catch( Exception e )
        {
          errorCode = "VSSEQUPDI";
          BaseLogger.log("0", null, null, "Exception :TranIDGenerator : generateSeqFrmTable :==>"+e.getMessage());
          rollback = true;
          throw new ITMException( e );
        }
      }
    }
    if( errorCode.length() != 0 )
    {
      // The caller appends this text, and generateTranSeqID turns any ID that contains "ERROR"
      // into its error result.
      return "ERROR";
    }
    return lastSeq;
  }

  /**
   * Splits on any of the delimiter characters, drops empty tokens, and prints each token to
   * standard output.
   */
  private String[] string2StringArray( String str1, String delimeter )
  {
    StringTokenizer st = new StringTokenizer( str1, delimeter );
    int count = st.countTokens();
    String[] arry1 = new String[ count ];
    int i = 0;
    while( st.hasMoreTokens() )
    {
      arry1[ i ] = st.nextToken();
      System.out.print( "Token " + i + " :[" + arry1[ i ] + "]" );
      i++;
    }
    BaseLogger.log("2",null,null,"");
    return arry1;
  }

  /**
   * 
   * @param key 
   * @return colType of key from header form
   * @throws ITMException 
   */
  private String getKeyType( String key ) throws ITMException
  {
    String colKeyType = null;
    try
    {
      if( dom != null )
      {
        // Uses the first element anywhere in the document with this tag name. A missing element or
        // Coltype attribute yields null, which the caller treats as a non-char column.
        NodeList columnsNodeList = dom.getElementsByTagName( key.trim() );
        if ( columnsNodeList.getLength() > 0 )
        {
          Node columnNode = columnsNodeList.item( 0 );
          NamedNodeMap map = columnNode.getAttributes();
          if( map.getNamedItem( "Coltype" ) != null )
          {
            colKeyType = map.getNamedItem( "Coltype" ).getNodeValue();
          }
        }
      }
    }
    catch( Exception e )
    {
      colKeyType = null;
      rollback = true;
      BaseLogger.log("0", null, null, "Exception :TransIDGenerator :getKeyType :==>"+e.getMessage());

      throw new ITMException( e );
    }
    return colKeyType;
  }

  /**
   *
   * @param key
   * @return colValue of key from header form
   * @throws ITMException
   */
  private String getItemString( String key, int headerFormNo ) throws ITMException
  {
    // Searches only the direct children of the first "Detail<headerFormNo>" element. It returns
    // the trimmed text of the first child whose name matches. When nothing matches, or the match
    // has no text, the key itself is returned.
    String colValue = key;
    BaseLogger.log("2",null,null,"Key ["+key+"]");
    try
    {
      if( dom != null )
      {
        // Detail1 Node Handling begins
        NodeList detail1NodeList = dom.getElementsByTagName( "Detail" + headerFormNo );
        // If the document has no such Detail element this is null. The NullPointerException that
        // follows is logged, sets rollback and is rethrown as ITMException.
        Node detail1Node = detail1NodeList.item( 0 );
        int currNodeItr = 0;
        String detail1ChildNodeName = "";
        Node detail1ChildNode = null;
        NodeList deatil1ChildsList = detail1Node.getChildNodes(); //detail1ChildsList=rows + gridrows
        int detail1ChildsListLen = deatil1ChildsList.getLength();
        BaseLogger.log("3",null,null,"detail1ChildsListLen ["+detail1ChildsListLen+"]");
        for( currNodeItr = 0 ; currNodeItr < detail1ChildsListLen; currNodeItr++)
        {
          detail1ChildNode = deatil1ChildsList.item( currNodeItr );
          detail1ChildNodeName = detail1ChildNode.getNodeName();
          BaseLogger.log("3",null,null,"detail1ChildNodeName ["+detail1ChildNodeName+"] key ["+key+"]");
          if( detail1ChildNodeName != null )
          {
            detail1ChildNodeName = detail1ChildNodeName.trim();
          }
          // Element names are compared without regard to case, so "SITE_CODE" matches site_code.
          if( detail1ChildNodeName.equalsIgnoreCase( key.trim() ) )
          {
            if( ( detail1ChildNode != null ) && ( detail1ChildNode.getFirstChild() != null ) &&
                ( detail1ChildNode.getFirstChild().getNodeValue() != null ) )
            {
              colValue = checkNull( detail1ChildNode.getFirstChild().getNodeValue().trim() );
            }
            BaseLogger.log("3",null,null,"Key matched vlaue is [" + colValue + "]");
            return colValue;
          }
        }
      }
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :TranIDGenerator :getItemString :==>"+e.getMessage());
      rollback = true;
      throw new ITMException( e );
    }
    return colValue;
  }

  /**
   * Handles "_seq<NN>": it takes the next value of the sequence named in REFSER for the series, or
   * BATCHSEQ when none is named, and zero-pads it to NN digits. On MySQL the sequence is emulated
   * with the SEQUENCES table.
   */
  private String generateSeq( String transer, String kval ) throws ITMException
  {
    String retstr = "";

    try
    {
      long lastSeq = 0;

      // Characters 4 and 5 give the width, for example "_seq06" gives 6.
      int SeqLen = Integer.parseInt( kval.substring( 4, 6 ) );

      String ls_seq_name = "";
      String qry1 = "SELECT CASE WHEN SEQ_NAME IS NULL THEN '' ELSE SEQ_NAME END FROM REFSER WHERE REF_SER = ?  ";
      PreparedStatement pst = this.con.prepareStatement( qry1 );
      pst.setString( 1, transer );
      ResultSet rs = pst.executeQuery();
      while( rs.next() )
      {
        ls_seq_name = rs.getString( 1 );
      }
      if( rs != null )
      {
        rs.close();
        rs = null;
      }

      if( pst != null )
      {
        pst.close();
        pst = null;
      }
      ConnDriver cd = new ConnDriver();
      database = cd.getDBName(con);
      BaseLogger.log("3",null,null,"ls_seq_name =" + ls_seq_name);
      if(!"mysql".equalsIgnoreCase(database))
      {
       if( ls_seq_name != null && ls_seq_name.trim().length() > 0 )
       {
         // DB2 uses the "NEXTVAL FOR name" syntax; the other databases use "name.NEXTVAL".
         if( "db2".equalsIgnoreCase(database)){
            qry1 = "SELECT NEXTVAL FOR " + ls_seq_name.trim() + " FROM DUAL";
         }else{
           qry1 = "SELECT " + ls_seq_name.trim() + ".NEXTVAL FROM DUAL";
         }
       }
        else
        {
          if( "db2".equalsIgnoreCase(database))
          {
           qry1 = "SELECT NEXTVAL FOR BATCHSEQ FROM DUAL";
          }
           else
          {
           qry1 = "SELECT BATCHSEQ.NEXTVAL FROM DUAL";
          }
        }
      
        Statement stmt = this.con.createStatement();
        rs = stmt.executeQuery( qry1 );
      
        while( rs.next() )
        {
          lastSeq = rs.getLong( 1 );
        }
        if( rs != null )
        {
          rs.close();
          rs = null;
        }
        stmt.close();
      }
      else
      {
        // MySQL emulation: the highest MAX_VALUE for the name is read. When it is 0 the value 1 is
        // inserted; otherwise the next value is stored. This read and write takes no row lock in
        // the shown statements.
        String maxValueStr = "";
        String getMaxValue = "";
        Statement st=null;
        ResultSet rst=null;
        PreparedStatement pstm=null;
        if( ls_seq_name != null && ls_seq_name.trim().length() > 0 )
        {
          getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = ? ";
          PreparedStatement pstMax = this.con.prepareStatement( getMaxValue );
          pstMax.setString( 1, ls_seq_name.trim() );
          st = pstMax;
          rst = pstMax.executeQuery();
          // MAX over no rows returns SQL NULL, which getInt reads as 0, so a new name starts with
          // an inserted row holding 1.
          if(rst.next())
          {
           lastSeq = rst.getInt(1);
           if(lastSeq !=0)
           {
            lastSeq = lastSeq + 1;
            maxValueStr="UPDATE SEQUENCES SET  MAX_VALUE = ? WHERE SEQ_NAME = ?";
            pstm =this.con.prepareStatement(maxValueStr);
            pstm.setLong(1,lastSeq);
            pstm.setString(2,ls_seq_name.trim());
           }
          else
          {
           lastSeq = 1;
           maxValueStr ="INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
           pstm =this.con.prepareStatement(maxValueStr);
           pstm.setLong(1,lastSeq );
           pstm.setString(2,ls_seq_name.trim());
          }
        pstm.executeUpdate();
        }
        }
        else
        {
          getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'BATCH_SEQ' ";
          st = this.con.createStatement();
       
          rst = st.executeQuery( getMaxValue );
          if(rst.next())
          {
           lastSeq = rst.getInt(1);
           if(lastSeq !=0)
           {
           lastSeq = lastSeq + 1;
           maxValueStr="UPDATE SEQUENCES SET  MAX_VALUE = ? WHERE SEQ_NAME = 'BATCH_SEQ' ";
           pstm =this.con.prepareStatement(maxValueStr);
           pstm.setLong(1,lastSeq);
           }
          else
          {
          lastSeq = 1;
          maxValueStr ="INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
          pstm =this.con.prepareStatement(maxValueStr);
          pstm.setLong(1,lastSeq );
          pstm.setString(2,"BATCH_SEQ");
          }
          }
          pstm.executeUpdate();
        }
         if( rst != null )
      {
        rst.close();
        rst = null;
      }
      st.close();
      pstm.close();
       
      }
      // The same 24-zero left padding as _idn. For example 42 with width 5 gives "00042".
      String tmp1="000000000000000000000000"+lastSeq;

      int tm_len = tmp1.length()-SeqLen;

      retstr = tmp1.substring(tm_len);
    }
    catch( Exception e )
    {
      rollback = true;
      throw new ITMException( e );
    }

    return retstr;
  }

  /**
   * Reformats a date string from one SimpleDateFormat pattern to another. When the two patterns
   * are equal, ignoring case, the input is returned without being parsed.
   */
  private String getValidDateString( String dateStr, String sourceDateFormat, String targetDateFormat ) throws
      ITMException
  {
    BaseLogger.log("2",null,null,"[MasterStatefulEJB]"+ "Converting dateStr :["+ dateStr+"] "+ "From format :["+ sourceDateFormat+"] "+ "To Format :["+ targetDateFormat+ "]");
    java.util.Date date = null;
    String retDateStr = "";
    try
    {
      if( !sourceDateFormat.equalsIgnoreCase( targetDateFormat ) )
      {
        if( sourceDateFormat.indexOf( "/" ) != -1 )
        {
          dateStr.replace( '/', '-' );
        }
        else if( sourceDateFormat.indexOf( "." ) != -1 )
        {
          dateStr.replace( '.', '-' );
        }
        date = ( new SimpleDateFormat( sourceDateFormat ) ).parse( dateStr );
        SimpleDateFormat sdfOutput = new SimpleDateFormat( targetDateFormat );
        retDateStr = sdfOutput.format( date );
      }
      else
      {
        retDateStr = dateStr;
      }
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :MasterStatefulEJB :getValidDateString :==>"+e.getMessage());
      throw new ITMException( e );
    }
    BaseLogger.log("2",null,null,"[MasterStatefulEJB]"+ "Converted Datestr :["+ retDateStr+ "]");
    return retDateStr;
  }

  /**
   * Like getValidDateString, but it parses the date at midnight, by appending " 00:00:00" to the
   * pattern "hh:mm:ss", and outputs it with the time included.
   */
  private String getValidDateTimeString( String dateTimeStr, String sourceDateTimeFormat,
                                         String targetDateTimeFormat ) throws ITMException
  {

    BaseLogger.log("2",null,null,"Getting the valid datetime string for dateTimeStr :" + dateTimeStr + ": which is in format :" +
                      sourceDateTimeFormat);
    java.util.Date date = null;
    String retDateStr = "";
    try
    {
      if( !sourceDateTimeFormat.equalsIgnoreCase( targetDateTimeFormat ) )
      {
        if( sourceDateTimeFormat.indexOf( "/" ) != -1 )
        {
          dateTimeStr.replace( '/', '-' );
        }
        else if( sourceDateTimeFormat.indexOf( "." ) != -1 )
        {
          dateTimeStr.replace( '.', '-' );
        }
        date = ( new SimpleDateFormat( sourceDateTimeFormat + " hh:mm:ss" ) ).parse( dateTimeStr + " 00:00:00" );
        SimpleDateFormat sdfOutput = new SimpleDateFormat( targetDateTimeFormat + " hh:mm:ss" );
        retDateStr = sdfOutput.format( date );
      }
      else
      {
        retDateStr = dateTimeStr;
      }
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :DB2XMLGenerator :getValidDateString :==>"+e.getMessage());
      throw new ITMException( e );
    }
    BaseLogger.log("2",null,null,"retDateStr :" + retDateStr);
    return retDateStr;
  }

  /**
   * Returns the application's input date pattern through E12GenericUtility; _pp and _ps parse form
   * dates with it.
   */
  private String getApplDateFormat() throws ITMException,Exception
  {
    String dateFormatStr = null;
    try
    {
      E12GenericUtility genericUtility = new E12GenericUtility();
      dateFormatStr = genericUtility.getApplDateFormat();
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :XML2DBEJB :getApplDateFormat :==>\n"+e);
      throw new ITMException( e );
    }
    return dateFormatStr;
  }

  /**
   * Returns the database date pattern; _ps uses it both to format the bound value and inside the
   * TO_DATE call.
   */
  private String getDBDateFormat() throws ITMException,Exception
  {
    String dateFormatStr = null;
    try
    {
      E12GenericUtility genericUtility = new E12GenericUtility();
      dateFormatStr = genericUtility.getDBDateFormat();
    }
    catch( Exception e )
    {
      BaseLogger.log("0", null, null, "Exception :XML2DBEJB :getDBDateFormat :==>\n"+e);
      throw new ITMException( e );
    }
    return dateFormatStr;
  }

  /**
   * Parses with namespace awareness and with comments ignored. External general entities,
   * parameter entities and external DTD loading are turned off, so no outside resources are read.
   */
  private Document parseString( String xmlString ) throws ITMException
  {
    Document dom = null;
    DocumentBuilderFactory dbf;
    DocumentBuilder db;
    OutputStreamWriter err;
    try
    {

      // Step 1: create a DocumentBuilderFactory
      dbf = DocumentBuilderFactory.newInstance();

      // Optional: set various configuration options
      dbf.setNamespaceAware( true );
      dbf.setIgnoringComments( true );
      // no external entities or DTDs are loaded
      dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
      // Step 2: create a DocumentBuilder
      db = dbf.newDocumentBuilder();
      err = new OutputStreamWriter( System.err, CommonConstants.ENCODING );

      // getBytes() without a charset uses the platform default encoding.
      ByteArrayInputStream baos = new ByteArrayInputStream( xmlString.getBytes() );
      dom = db.parse( baos );
    }
    catch( Exception e )
    {
      dom = null;
      BaseLogger.log("0", null, null, "Exception :TransIDGenerator :parseString :==>\n"+e);
      throw new ITMException( e );
    }
    return dom;
  }

  /**
   * checks null string is returned empty for SQL coditions i.e when value is null :=" ";
   * @param value
   * @return trimmed value, empty when null
   */
  private String checkNull( String value )
  {
    if( value == null )
    {
      value = "";
    }
    return value.trim();
  }


}
