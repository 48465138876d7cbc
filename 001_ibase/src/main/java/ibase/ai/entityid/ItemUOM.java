package ibase.ai.entityid;

import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Converts a quantity read in some unit into the item's own unit (ITEM.UNIT) through UOMCONV. */
public class ItemUOM
{
	/**
	 * The quantity in the item's unit: the quantity itself when the unit is the item's unit or no
	 * factor is defined, else quantity times the factor (one for the item wins over the general one).
	 * The connection stays open for the caller.
	 */
	public int getStandardQuantity(int quantity, String itemCode, String unit, Connection conn) throws ITMException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int standardQty = quantity;
		try
		{
			// Only a factor into the item's own unit (ITEM.UNIT) counts. The ORDER BY puts the
			// item's own factor before the general one, and only the first row is read.
			String sql = "SELECT U.FACT FROM UOMCONV U, ITEM I WHERE I.ITEM_CODE = ? AND U.UNIT__FR = ? AND U.UNIT__TO = I.UNIT"
					+ " AND (U.ITEM_CODE = I.ITEM_CODE OR U.ITEM_CODE IS NULL) ORDER BY CASE WHEN U.ITEM_CODE IS NULL THEN 1 ELSE 0 END";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, itemCode);
			pstmt.setString(2, unit);
			rs = pstmt.executeQuery();
			// With no matching row the quantity is returned unchanged. This covers a unit with no
			// factor, an unknown item and a unit that already is the item's unit.
			if (rs.next())
			{
				// Rounded to the nearest whole number. For example, 3 boxes at factor 12 give 36,
				// and 5 at 0.333 give 1.665, rounded to 2.
				standardQty = (int) Math.round(quantity * rs.getDouble("FACT"));
			}
			BaseLogger.log("3", null, null, "ItemUOM getStandardQuantity item[" + itemCode + "] unit[" + unit + "] quantity[" + quantity + "] standardQty[" + standardQty + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in ItemUOM getStandardQuantity [" + e.getMessage() + "]");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception in ItemUOM getStandardQuantity closing [" + e.getMessage() + "]");
			}
		}
		return standardQty;
	}
}
