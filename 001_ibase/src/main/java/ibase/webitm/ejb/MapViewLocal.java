package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Local;

/**
 * Local view of MapViewEJB: the map data of a map view and its validation. It extends ValidatorLocal
 * because the bean is a validator component (looked up as one by name).
 */
@Local
public interface MapViewLocal extends ValidatorLocal
{
	/**
	 * The same contract as MapViewRemote, so local and remote callers get identical map methods.
	 */
	public String getMapData(String mapXmlData, String xtraParams) throws ITMException;

	public String valMapData(String mapXmlData, String xtraParams) throws ITMException;
}
