package ibase.webitm.ejb;

import javax.ejb.Local;

/**
 * Local pop-up help lookups for the lite UI; each method takes the field's current value, which row
 * is flagged selected, the dom id and the transaction database.
 */
@Local
public interface E12LitePophelpLocal extends ValidatorLocal
{
	 public String getListOfBusienss(String selectedBusiness,String domID,String transDB);
	 public String getListOfCountry(String selectedCountry,String domID,String transDB);
	 /**
	  * Returns states for the given selectedCountCode only.
	  */
	 public String getListOfState(String selectedState,String selectedCountCode,String domID,String transDB);
	 public String getListTimeZone(String selectedTimezone,String domID,String transDB);
	 public String getOrgTypeZone(String selectedOrgType,String domID,String transDB);
	 public String getListOfProfileId(String selectedProfileId,String domID,String transDB);
	 public String getListOfBankName(String selectedBank,String domID,String transDB);
	 /**
	  * Returns cities for the given selectedStateCode only.
	  */
	 public String getListOfCity(String selectedCity,String selectedStateCode,String domID,String transDB);
}
