package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Local;

/**
 * Local view of the smart filter service. It declares the same four operations as
 * SmartFilterRemote, so both must be kept in step when a signature changes. Every operation takes
 * the filter code, a reset flag and the user id and returns a String. None of them declare
 * RemoteException, unlike the search history interfaces.
 */
@Local
public interface SmartFilterLocal {

    /**
     * Returns Quick Filter details
     *
     * @param fltrCode QuickFilter code
     * @param resetFlag
     * @param userId
     * @return String containing quick filter details
     * @throws ITMException
     */
    public String getQuickFltrDtl(String fltrCode, String resetFlag, String userId) throws ITMException;

    /**
     *
     * @param fltrCode SmartFilter code
     * @param resetFlag
     * @param fltrDtlCode SmartFilter detail Code
     * @param fltrDtlName SmartFilter detail Name
     * @param optCode Option Code
     * @param optVal Option Value
     * @param optDesc Option Decsription
     * @param userId
     * @param siteCde SIte Code value
     * @param confVal ConfVal Value
     * @return String
     * @throws ITMException
     */
    public String addQuickFltrDtl(String fltrCode, String resetFlag,
            String fltrDtlCode, String fltrDtlName,
            String optCode, String optVal,
            String optDesc, String userId,
            String siteCde, String confVal) throws ITMException;
    
    /**
     *
     * @param fltrCode SmartFilter code
     * @param resetFlag
     * @param fltrDtlCode SmartFilter detail Code
     * @param optCode Option Code
     * @param userId
     * @return String
     * @throws ITMException
     */
    public String removeQuickFltrDtl(String fltrCode, String resetFlag,
            String fltrDtlCode, String optCode,
            String userId) throws ITMException;
    
    /**
     *
     * @param fltrCode SmartFilter code
     * @param resetFlag
     * @param fltrDtlCode SmartFilter detail Code
     * @param optCode Option Code
     * @param optVal Option Value
     * @param userId
     * @return String
     * @throws ITMException
     */
    public String updQuickFltrOptVals(String fltrCode, String resetFlag,
            String fltrDtlCode, String optCode,
            String optVal, String userId) throws ITMException;
    
}
