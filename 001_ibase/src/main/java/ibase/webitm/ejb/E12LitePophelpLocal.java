package ibase.webitm.ejb;

import javax.ejb.Local;

/**
 * Local pop-up help lookups for the lite UI; each list is built for a directory and user, and
 * extra settings come through xtraParams.
 */
@Local
public interface E12LitePophelpLocal extends ValidatorLocal
{
	 public String getListOfBusienss(String directoryName,String userName,String xtraParams);
	 public String getListOfCountry(String directoryName,String userName,String xtraParams);
	 /**
	  * Returns states for the given countryCode only.
	  */
	 public String getListOfState(String directoryName,String userName,String xtraParams,String countryCode);
	 public String getListTimeZone(String directoryName,String userName,String xtraParams);
	 public String getOrgTypeZone(String directoryName,String userName,String xtraParams);
	 public String getListOfProfileId(String directoryName,String userName,String xtraParams);
	 public String getListOfBankName(String directoryName,String userName,String xtraParams);
	 /**
	  * Returns cities for the given state only.
	  */
	 public String getListOfCity(String directoryName,String userName,String xtraParams,String state);
}
