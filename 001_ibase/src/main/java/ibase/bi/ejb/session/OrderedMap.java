/*
 * Keeps keys and values in two parallel lists where index i of values belongs to index i of keys,
 * and put, remove and clear change both lists together to hold that. Lookups compare keys with
 * equals() by linear scan, and putting an existing key replaces its value in place without moving
 * it.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;

import java.util.ArrayList;

/**
 * A simple map backed by two lists, keeping its entries in insertion order.
 */
public class OrderedMap
{
	ArrayList keys,values;

	public OrderedMap() throws Exception
	{
		try
		{
			keys	= new ArrayList();
			values	= new ArrayList();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	public OrderedMap(OrderedMap oMap) throws Exception
	{
		try
		{
			// The copy gets new lists, so later puts on either map do not affect the other, though
			// the elements themselves are shared.
			keys	= new ArrayList(oMap.keySet());
			values	= new ArrayList(oMap.valueSet());
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	public void put(Object key,Object value) throws Exception
	{
		try
		{
			if(keys.contains(key) == false)
			{
				keys.add(key);
				values.add(value);
			}
			else
			{
				int vIndex = keys.indexOf(key);
				values.set(vIndex,value);
			}
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	private void remove(Object key) throws Exception
	{
		try
		{
			if(keys.contains(key))
			{
				int vIndex = keys.indexOf(key);
				// remove(Object) drops the first equal key, which is the one at vIndex, so both
				// lists stay aligned.
				keys.remove(key);
				values.remove(vIndex);
			}
		}
		catch(Exception e){throw e;}
	}

	private boolean containsKey(Object key) throws Exception
	{
		try
		{
			return keys.contains(key);
		}
		catch(Exception e) {throw e;}
	}

	public Object get(Object key) throws Exception
	{
		try
		{
			if(keys.contains(key) == false)
				return null;
			int vIndex = keys.indexOf(key);
			return values.get(vIndex);
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	public ArrayList keySet() throws Exception
	{
		try
		{
			// Returns the live list, so changing it alters the keys without touching values.
			return keys;
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	private ArrayList valueSet() throws Exception
	{
		try
		{
			return values;
		}
		catch(Exception e){throw e;}
	}

	private int size() throws Exception
	{
		try
		{
			return keys.size();
		}
		catch(Exception e){throw e;}
	}

	public void clear() throws Exception
	{
		try
		{
			keys.clear();
			values.clear();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
            e.printStackTrace();
			throw e;
		}
	}

	public String toString()
	{
		try
		{
			StringBuffer tempBuffer = new StringBuffer("\nKEYS:\t  VALUES:\n");
			// Keys and values are cast to String; any other type throws ClassCastException, which
			// is caught, and null is returned.
			for(int ctr=0;ctr<keys.size();ctr++)
				tempBuffer.append((String)keys.get(ctr)).append("\t").append((String)values.get(ctr)).append("\n");
			return tempBuffer.toString();
		}
		catch(Exception e)
		{
			BIException.setErrorCode(0);
			e.printStackTrace();
			return null;
		}
	}
}
