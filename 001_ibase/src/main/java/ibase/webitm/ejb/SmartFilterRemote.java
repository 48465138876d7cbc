package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

/**
 * Remote view of the smart filter service, mirroring SmartFilterLocal method for method. A change
 * to one interface needs the same change here, or a bean implementing both will no longer compile.
 * All methods return a String and declare only ITMException.
 */
@Remote
public interface SmartFilterRemote {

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
