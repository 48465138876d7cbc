package ibase.webitm.ejb;

import javax.ejb.Remote;

/**
 * Remote view of the lookup-list bean; each method takes the field's current value, which row is
 * flagged selected, the dom id and the transaction database, and returns the list as a string.
 */
@Remote
public interface E12LitePophelpRemote extends ValidatorRemote
{

    String getListOfBusienss(String selectedBusiness, String domID, String transDB);

    String getListOfCountry(String selectedCountry, String domID, String transDB);

    /**
     * State list is filtered by the given country code; the city list below is filtered by the
     * given state code.
     */
    String getListOfState(String selectedState, String selectedCountCode, String domID, String transDB);

    String getListTimeZone(String selectedTimezone, String domID, String transDB);

    String getOrgTypeZone(String selectedOrgType, String domID, String transDB);

    String getListOfCity(String selectedCity, String selectedStateCode, String domID, String transDB);

    String getListOfBankName(String selectedBank, String domID, String transDB);
    
    String getListOfProfileId(String selectedProfileId, String domID, String transDB);

}
