package ibase.webitm.utility.wiz;

import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Header (browse) part of a transaction: its columns by logical name in the order they are added,
 * and the transaction setup values.
 */
public class TransactionHeaderModel implements Serializable
{
	LinkedHashMap colNameObjMap = new LinkedHashMap();
	HashMap objDetailMap = new HashMap();

	public void addColumn(String logicalName, Column colObj)
	{
		this.colNameObjMap.put(logicalName, colObj);
	}

	public void setObjDetailMapValue(String name, String value)
	{
		this.objDetailMap.put(name, value);
	}

	/**
	 * The columns shown on the browse screen, that is those with a browse position; in the order
	 * they were added, or by browse position (x, left to right) when sortByPos is true.
	 */
	public ArrayList getBrowColumnList(boolean sortByPos) throws ITMException
	{
		ArrayList browColList = new ArrayList();
		try
		{
			Iterator iter = this.colNameObjMap.values().iterator();
			while (iter.hasNext())
			{
				// Every value must be a Column; anything else throws and ends as an ITMException.
				Column colObj = (Column) iter.next();
				if (colObj.getBrowPos() != -1)
				{
					browColList.add(colObj);
				}
			}
			if (sortByPos)
			{
				Collections.sort(browColList, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						try
						{
							// Ascending by browse position. Collections.sort is stable, so equal
							// positions keep their added order.
							return ((Column) o1).getBrowPos() - ((Column) o2).getBrowPos();
						}
						catch (Exception e)
						{
							// compare cannot throw checked exceptions; the outer catch turns this
							// into an ITMException.
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :" + "TransactionHeaderModel :getBrowColumnList :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
		return browColList;
	}
}
