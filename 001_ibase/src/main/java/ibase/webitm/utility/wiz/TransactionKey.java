package ibase.webitm.utility.wiz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Primary key of a transaction: the key columns of its header in the order they are added, with
 * each one's value, SQL position and browse position.
 */
public class TransactionKey implements Serializable
{
	/**
	 * Keeps values in the order of the first setValue per column; setting a column again replaces
	 * its value in place.
	 */
	LinkedHashMap valueMap = new LinkedHashMap();
	HashMap sqlPosMap = new HashMap();
	HashMap browPosMap = new HashMap();
	/**
	 * Columns are appended on every call, duplicates included.
	 */
	ArrayList pkColList = new ArrayList();

	public void setValue(String colName, String value)
	{
		this.valueMap.put(colName, value);
	}

	public void setSqlPos(String colName, int sqlPos)
	{
		this.sqlPosMap.put(colName, new Integer(sqlPos));
	}

	public void setBrowPos(String colName, int browPos)
	{
		this.browPosMap.put(colName, new Integer(browPos));
	}

	public void addPKCol(Column colObj)
	{
		this.pkColList.add(colObj);
	}
}
