package ibase.webitm.ejb;

import javax.ejb.Remote;

/**
 * Remote view of the lookup-list bean; each method takes the property id and value of the field
 * being helped plus the caller's extra parameters and returns the list as a string.
 */
@Remote
public interface E12LitePophelpRemote extends ValidatorRemote
{

    String getListOfBusienss(String propId, String propVal, String xtraParams);

    String getListOfCountry(String propId, String propVal, String xtraParams);

    /**
     * State list is filtered by the given country code; the city list below is filtered by the
     * given state code.
     */
    String getListOfState(String countryCode, String propId, String propVal, String xtraParams);

    String getListTimeZone(String propId, String propVal, String xtraParams);

    String getOrgTypeZone(String propId, String propVal, String xtraParams);

    String getListOfCity(String stateCode, String propId, String propVal, String xtraParams);

    String getListOfBankName(String propId, String propVal, String xtraParams);
    
    String getListOfProfileId(String propId, String propVal, String xtraParams);

}
