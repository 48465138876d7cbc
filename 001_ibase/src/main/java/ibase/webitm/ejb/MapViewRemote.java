package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

/**
 * Remote view of MapViewEJB: the map data of a map view and its validation. It extends ValidatorRemote
 * because the bean is a validator component (looked up as one by name).
 */
@Remote
public interface MapViewRemote extends ValidatorRemote
{
	/**
	 * The same contract as MapViewLocal, so remote and local callers get identical map methods.
	 */
	public String getMapData(String mapXmlData, String xtraParams) throws ITMException;

	public String valMapData(String mapXmlData, String xtraParams) throws ITMException;
}
