/*
 * Checks whether the system may keep running from the days elapsed since a standard date decoded
 * from a constant and a status flag in PURCCTRL. The constructor runs setStd, setCrd and setDays
 * in turn, so e_days and status are set before CheckCredential. A failing check rewrites PURCCTRL,
 * commits, closes the connection and throws.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ITMDBAccessEJB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/** System validity check against an encoded standard date */
public class GenValBean
{
	/** constructor */
	public GenValBean () throws Exception
	{
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		ConnDriver conndriver = new ConnDriver();
		// The connection stays in conn with auto-commit off and is closed only when
		// CheckCredential fails.
		conn = conndriver.getConnectDB("DriverITM");
		conn.setAutoCommit(false);
		itmDBAccessEJB = null;
		conndriver = null;
		setStd();
    }

	// for checking whether checking credential or not 
	public void CheckCredential() throws Exception
	{
		System.out.println("Check status ["+status+"]");
		// A missing PURCCTRL row leaves status null, which passes; 361 elapsed days fail the
		// check, while 360 still pass.
		if((status != null && "".equalsIgnoreCase(status)) || e_days > 360 ) 
		{
			setStatus();
			conn.close();
			conn = null;
			throw new Exception("340 Invalid system, cannot proceed");
		}
	}

	/**
	 * Turns each byte, in the platform's default encoding, into two characters. The byte is XORed
	 * with ENCODE_XORMASK plus its index, its low four bits go on ENCODE_CHAR_OFFSET1 and its high
	 * four bits on ENCODE_CHAR_OFFSET2. Null gives an empty string.
	 */
	private static String encodeString(String stringVal)
	{
		StringBuffer buf = new StringBuffer() ;
		if (stringVal != null)
		{
			byte bytes[] = stringVal.getBytes();
			for(int n=0; n<bytes.length; n++)
			{
				int b =  (bytes[n]) ^ (ENCODE_XORMASK +n) ;
				buf.append((char)(ENCODE_CHAR_OFFSET1 + (b & 0xF)));
				buf.append((char)(ENCODE_CHAR_OFFSET2 + ((b>>4) & 0xF)));
			}
		}
		return buf.toString();
	}

	/**
	 * Reverses encodeString two characters at a time, ignoring a trailing odd character; null or
	 * empty input returns null.
	 */
	private static String decodeString(String stringVal)
	{
		String code_str = null;
		if (stringVal != null && stringVal.length() > 0)
		{
			char chars[] = stringVal.toCharArray() ;
			byte bytes[] = new byte[ chars.length / 2] ;
			int m=0;
			for(int n=0; n< bytes.length; n++)
			{
				int b = ((chars[m++]) - ENCODE_CHAR_OFFSET1) ;
				b |= ( (chars[m++] - ENCODE_CHAR_OFFSET2) <<4);
				bytes[n] = (byte) (   (b) ^ (ENCODE_XORMASK +n)  );
			}
			code_str = new String(bytes);
		}
		return code_str;
	}

	/** get standard date from encoded packet */
	private void setStd() throws Exception
	{
		std = sdf.parse(decodeString(CHK_STRING1));
		
		setCrd();												// populate current date
	}

	/** update current date */
	private void setCrd() throws Exception
	{
		crd = new Date ();
		crd.setTime(System.currentTimeMillis());
		crd = sdf.parse(sdf.format(crd)) ;  					// strip the time part
		setDays();
	}

	/** calculate number of days elapsed from standard date */
	private void setDays() throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		// Days are counted from std to crd by UtilMethods.DaysAfter.
		e_days = um.DaysAfter(Timestamp.valueOf(sdf.format(std) + ""),Timestamp.valueOf(sdf.format(crd) +"")); 
			
		stmt = conn.createStatement();
		rs = stmt.executeQuery("SELECT STATUS FROM PURCCTRL");
		// Only the first row's STATUS is read.
		if(rs.next())
			status = rs.getString("STATUS");
		else
			status = null;
		
		rs.close() ;
		rs = null;
		stmt.close() ;
		stmt = null;
	}
	
	/** updates current status in database */
	private void setStatus() throws Exception
	{
		Statement stmt = null ;
		stmt = conn.createStatement();
		stmt.executeUpdate("DELETE FROM PURCCTRL");
		stmt.executeUpdate("INSERT INTO PURCCTRL() VALUES ()"	);
		stmt.close() ;
		stmt = null ;
		// auto commit is off, so commit explicitly
		conn.commit();
	}

	private UtilMethods um = UtilMethods.getInstance();

	private static final int ENCODE_XORMASK = 90;
	private static final char ENCODE_DELIMETER = 2 ;
	private static final char ENCODE_CHAR_OFFSET1 = 65 ;
	private static final char ENCODE_CHAR_OFFSET2 = 104 ;

	/** encoded packet holding the standard date */
	private static final String CHK_STRING1 = "";
	private static final String CHK_STRING2 = "";
	private final int  maxNum = Integer.parseInt(decodeString(""));
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private long e_days = 0;
	private Date std = null ;
	private Date crd = null ;
	private String status=null;
	private Connection conn = null;

}
