/*
 * Holds a table's name, its primary- and foreign-key lists, an id and a via-table name, each
 * behind an accessor. Most accessors' catch blocks set the BIException error code to 0 and
 * rethrow.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;

import java.util.ArrayList;

public class TableInfoBean
{
	private ArrayList primaryKeys;
	private ArrayList foreignKeys;	
	private String id;
	/**
	 * Starts as an empty string rather than null, so getViaTableName returns "" until it is set.
	 */
	private String viaTableName = "";
	private String tableName;

	
	public void setTableName(String tableName) throws Exception
	{
		try{
		this.tableName = tableName;
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	private String getTableName() throws Exception
	{
		try{
		return tableName;
		}catch(Exception e)
		{
		
			throw e;
		}
	}
	public  ArrayList getPrimaryKeys() throws Exception 
	{
		try{
		return primaryKeys;
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public  void setPrimaryKeys(ArrayList pKeys) throws Exception{
		try{
		// Copies the given list, so later changes to the caller's list do not reach this bean,
		// while the getter hands out the stored copy itself. A null argument makes the ArrayList
		// constructor throw.
		this.primaryKeys = new ArrayList(pKeys);
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public  ArrayList getForeignKeys() throws Exception{
		try{
		return foreignKeys;
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setForeignKeys(ArrayList fKeys) throws Exception{
		try{
		this.foreignKeys = new ArrayList(fKeys);
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public String getViaTableName() throws Exception
	{
		try{return viaTableName;
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	public void setViaTableName(String viaTableName)throws Exception
	{
		try{
		this.viaTableName = viaTableName;
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Returns the part of key before the first '#', so "T1#COL" gives "T1". A key without '#'
	 * makes indexOf return -1, substring throw, and the exception is rethrown.
	 */
	public String getID(String key)throws Exception
	{
		try{
		return (key.substring(0,key.indexOf('#',0)));
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Joins both lists' string forms with nothing between them. A list that was never set prints
	 * as "null".
	 */
	public String toString()
	{
		try{
			return (primaryKeys + "" + foreignKeys);
		}catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
		}
		
		return null;
		
	}

}
