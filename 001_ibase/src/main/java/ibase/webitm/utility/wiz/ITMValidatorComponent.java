package ibase.webitm.utility.wiz;

import java.util.HashMap;

/**
 * The validation rules of the forms' columns (ValInfo of the transaction XML), one instance for
 * the application, kept by form number and column name; a rule added again for the same form and
 * column replaces the earlier one.
 */
public class ITMValidatorComponent
{
	private static ITMValidatorComponent instance = null;

	private HashMap formRulesMap = new HashMap();

	private ITMValidatorComponent()
	{
	}

	/**
	 * Lazy creation under the class lock, so concurrent first calls all get the same single
	 * instance.
	 */
	public static synchronized ITMValidatorComponent getInstance()
	{
		if (instance == null)
		{
			instance = new ITMValidatorComponent();
		}
		return instance;
	}

	/**
	 * Synchronized because the outer map and the per-form maps are plain HashMaps shared by every
	 * caller.
	 */
	public synchronized void addValidationRules(String formNo, String colName, ITMRule itmRuleObj)
	{
		HashMap colRuleMap = (HashMap) this.formRulesMap.get(formNo);
		if (colRuleMap == null)
		{
			colRuleMap = new HashMap();
			this.formRulesMap.put(formNo, colRuleMap);
		}
		colRuleMap.put(colName, itmRuleObj);
	}
}
