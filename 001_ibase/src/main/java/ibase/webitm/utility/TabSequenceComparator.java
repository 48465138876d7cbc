package ibase.webitm.utility;

import java.util.Comparator;

/**
 * Orders metadata columns by their tab sequence, lowest first. Columns with the same tab
 * sequence keep their order, because Collections.sort is stable.
 */
public class TabSequenceComparator implements Comparator<Column>
{
	public int compare(Column firstColumn, Column secondColumn)
	{
		// Integer.compare instead of subtraction, so large or negative sequences cannot overflow
		// the sign.
		return Integer.compare(firstColumn.getTabSequence(), secondColumn.getTabSequence());
	}
}
