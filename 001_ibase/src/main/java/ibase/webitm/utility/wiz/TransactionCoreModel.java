package ibase.webitm.utility.wiz;

import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model of a transaction's forms as the editor works on them: per form number the form, its
 * columns and group boxes by logical name, and its data rows with their tax details.
 * A row is a list of the transaction info (domID, status, update flag) followed by one value per
 * column at the column's SQL position, the same layout as the tax rows.
 */
public abstract class TransactionCoreModel implements Serializable
{
	/** Slots of transaction info at the start of each row: domID, status, update flag. */
	private static final int TRANS_INFO_SIZE = 3;

	/**
	 * All maps are keyed by form number. formColPosMap holds logical name to int[]{x, y}.
	 * formColGroupMap holds column name to group box name. formDataMap holds the list of rows.
	 * formTaxDetailMap holds Integer domID to tax rows.
	 */
	HashMap formMap = new HashMap();
	HashMap formColMap = new HashMap();
	HashMap formColPosMap = new HashMap();
	HashMap formColGroupMap = new HashMap();
	HashMap formDataMap = new HashMap();
	HashMap formTaxDetailMap = new HashMap();
	HashMap objDetailMap = new HashMap();
	boolean gridStructure = false;

	public abstract void loadMetaData(String transName, String transXmlStr, String objType) throws ITMException;

	public abstract String loadXMLData(String xmlDataFileName) throws ITMException;

	/**
	 * Adds the form unless a form of that number is there already; true when it was added.
	 */
	public boolean addNewForm(String formNo, Form frmObj)
	{
		// A form already there is kept, and the new one is dropped.
		if (this.formMap.containsKey(formNo))
		{
			return false;
		}
		this.formMap.put(formNo, frmObj);
		return true;
	}

	public void setObjDetailMapValue(String name, String value)
	{
		this.objDetailMap.put(name, value);
	}

	public void setGridStructure(boolean gridStructure)
	{
		this.gridStructure = gridStructure;
	}

	public int getTransInfoSize()
	{
		return TRANS_INFO_SIZE;
	}

	public void addColumn(String formNo, String logicalName, Column colObj)
	{
		getColLogicalNameMap(formNo).put(logicalName, colObj);
	}

	public void addGroupBox(String formNo, GroupBox groupBoxObj)
	{
		getColLogicalNameMap(formNo).put(groupBoxObj.getName(), groupBoxObj);
	}

	/**
	 * The columns (Column) and group boxes (GroupBox) of the form by logical name, in the order
	 * they were added; an empty map for a form not loaded.
	 */
	public HashMap getColLogicalNameMap(String formNo)
	{
		// Even a lookup registers an empty map for the form. LinkedHashMap keeps the order of
		// addition, which newRow and identifyGroups walk in.
		HashMap colNameObjMap = (HashMap) this.formColMap.get(formNo);
		if (colNameObjMap == null)
		{
			colNameObjMap = new LinkedHashMap();
			this.formColMap.put(formNo, colNameObjMap);
		}
		return colNameObjMap;
	}

	/**
	 * The column of that logical name in the form; null when the form has no such column.
	 */
	public Column getColumn(String formNo, String logicalName)
	{
		Object obj = getColLogicalNameMap(formNo).get(logicalName);
		// Group boxes share this map, so a group box under that name also gives null.
		return (obj instanceof Column) ? (Column) obj : null;
	}

	/**
	 * Records where the column stands on the form's layout, for identifyGroups.
	 */
	public void setColumnLayoutPos(String formNo, String logicalName, int x, int y)
	{
		HashMap colPosMap = (HashMap) this.formColPosMap.get(formNo);
		if (colPosMap == null)
		{
			colPosMap = new HashMap();
			this.formColPosMap.put(formNo, colPosMap);
		}
		colPosMap.put(logicalName, new int[] { x, y });
	}

	/**
	 * Puts each laid-out column of the form in the first group box whose frame holds the column's
	 * position; a column outside every group box belongs to none.
	 */
	public void identifyGroups(String formNo) throws ITMException
	{
		try
		{
			HashMap colGroupMap = new HashMap();
			HashMap colPosMap = (HashMap) this.formColPosMap.get(formNo);
			if (colPosMap != null)
			{
				Iterator colIter = colPosMap.entrySet().iterator();
				while (colIter.hasNext())
				{
					Map.Entry colEntry = (Map.Entry) colIter.next();
					int[] pos = (int[]) colEntry.getValue();
					// Group boxes are tried in the order they were added. The first frame holding
					// the position wins, which is why the loop breaks.
					Iterator objIter = getColLogicalNameMap(formNo).values().iterator();
					while (objIter.hasNext())
					{
						Object obj = objIter.next();
						if (obj instanceof GroupBox)
						{
							GroupBox groupBoxObj = (GroupBox) obj;
							// Left and top edges are inside, right and bottom are not. For
							// example, x 100 with width 50 holds x 100 to 149.
							if (pos[0] >= groupBoxObj.getX() && pos[0] < groupBoxObj.getX() + groupBoxObj.getWidth()
									&& pos[1] >= groupBoxObj.getY() && pos[1] < groupBoxObj.getY() + groupBoxObj.getHeight())
							{
								colGroupMap.put(colEntry.getKey(), groupBoxObj.getName());
								break;
							}
						}
					}
				}
			}
			// Replaces any earlier grouping of the form. A form without layout positions gets an
			// empty map.
			this.formColGroupMap.put(formNo, colGroupMap);
			BaseLogger.log("3", null, null, "TransactionCoreModel :identifyGroups : form [" + formNo + "] columns in groups [" + colGroupMap + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :" + "TransactionCoreModel :identifyGroups :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public int getNoOfRows(String formNo)
	{
		ArrayList rowList = (ArrayList) this.formDataMap.get(formNo);
		// An unknown form has 0 rows.
		return rowList == null ? 0 : rowList.size();
	}

	/**
	 * The form's rows are replaced by one blank row for each domID of the list, in its order.
	 */
	public void setDefaultRowToDataForm(String formNo, ArrayList domIdList) throws ITMException
	{
		ArrayList rowList = new ArrayList();
		for (int i = 0; i < domIdList.size(); i++)
		{
			// Entries must be Integers, or the cast throws. New rows get status 'N' and update
			// flag 'A'.
			rowList.add(newRow(formNo, ((Integer) domIdList.get(i)).intValue(), 'N', 'A'));
		}
		this.formDataMap.put(formNo, rowList);
		// The old rows are gone, so their tax details go too.
		this.formTaxDetailMap.remove(formNo);
	}

	/**
	 * Sets the status, update flag and the given column values of the form's row with that domID;
	 * the row is added when the form has none with it.
	 */
	public void setRow(String formNo, int domId, char status, char updateFlag, HashMap fieldValueMap) throws ITMException
	{
		ArrayList row = null;
		ArrayList rowList = (ArrayList) this.formDataMap.get(formNo);
		for (int i = 0; rowList != null && i < rowList.size(); i++)
		{
			// Slot 0 of every row is the Integer domID; only the first match is updated.
			if (((Integer) ((ArrayList) rowList.get(i)).get(0)).intValue() == domId)
			{
				row = (ArrayList) rowList.get(i);
				break;
			}
		}
		if (row == null)
		{
			insertRow(formNo, domId, status, updateFlag, fieldValueMap);
			return;
		}
		row.set(1, new Character(status));
		row.set(2, new Character(updateFlag));
		setRowValues(formNo, row, fieldValueMap);
	}

	/**
	 * Adds a row at the end of the form with the given column values.
	 */
	public void insertRow(String formNo, int domId, char status, char updateFlag, HashMap fieldValueMap) throws ITMException
	{
		ArrayList row = newRow(formNo, domId, status, updateFlag);
		setRowValues(formNo, row, fieldValueMap);
		ArrayList rowList = (ArrayList) this.formDataMap.get(formNo);
		if (rowList == null)
		{
			rowList = new ArrayList();
			this.formDataMap.put(formNo, rowList);
		}
		rowList.add(row);
	}

	/**
	 * Removes the form's row at that index together with its tax details.
	 */
	public void deleteRow(String formNo, int rowIndex)
	{
		ArrayList rowList = (ArrayList) this.formDataMap.get(formNo);
		if (rowList != null && rowIndex >= 0 && rowIndex < rowList.size())
		{
			ArrayList row = (ArrayList) rowList.remove(rowIndex);
			HashMap taxDetailMap = (HashMap) this.formTaxDetailMap.get(formNo);
			if (taxDetailMap != null)
			{
				// Slot 0 is the Integer domID, equal by value to the keys put by insertTaxDetail.
				taxDetailMap.remove(row.get(0));
			}
		}
	}

	/**
	 * Keeps the tax rows (see TransactionCoreModelImplSax.loadTaxData) of the form's row with
	 * that domID, in place of any it had.
	 */
	public void insertTaxDetail(String formNo, int domId, ArrayList allTaxDataList)
	{
		HashMap taxDetailMap = (HashMap) this.formTaxDetailMap.get(formNo);
		if (taxDetailMap == null)
		{
			taxDetailMap = new HashMap();
			this.formTaxDetailMap.put(formNo, taxDetailMap);
		}
		taxDetailMap.put(new Integer(domId), allTaxDataList);
	}

	private ArrayList newRow(String formNo, int domId, char status, char updateFlag)
	{
		ArrayList row = new ArrayList();
		row.add(new Integer(domId));
		row.add(new Character(status));
		row.add(new Character(updateFlag));
		// One null slot per Column, none for group boxes. setRowValues grows the row when an SQL
		// position lies beyond it.
		Iterator iter = getColLogicalNameMap(formNo).values().iterator();
		while (iter.hasNext())
		{
			if (iter.next() instanceof Column)
			{
				row.add(null);
			}
		}
		return row;
	}

	/**
	 * Each value goes to the slot of its column's SQL position after the transaction info; a
	 * name that is no column of the form, or a column without SQL position, is left out.
	 */
	private void setRowValues(String formNo, ArrayList row, HashMap fieldValueMap) throws ITMException
	{
		try
		{
			Iterator iter = fieldValueMap.keySet().iterator();
			while (iter.hasNext())
			{
				String colName = (String) iter.next();
				Column colObj = getColumn(formNo, colName);
				// An SQL position of -1 means the column has none.
				if (colObj != null && colObj.getSQLPos() != -1)
				{
					// For example, SQL position 2 goes to slot 5, after domID, status and update
					// flag.
					int slot = colObj.getSQLPos() + TRANS_INFO_SIZE;
					// Pads with nulls so set does not throw on a position past the current end.
					while (row.size() <= slot)
					{
						row.add(null);
					}
					row.set(slot, fieldValueMap.get(colName));
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :" + "TransactionCoreModel :setRowValues :" + "==>" + e.getMessage());
			throw new ITMException(e);
		}
	}
}
