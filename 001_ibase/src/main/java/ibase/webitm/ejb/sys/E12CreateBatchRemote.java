/*
 * Remote EJB view with the same createBatchLoad signature as the local view, taking XML, an edit
 * option, extra parameters and a JDBC connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

import javax.ejb.Remote;

@Remote
public interface E12CreateBatchRemote extends ValidatorRemote {
	public String  createBatchLoad(String xmlString, String editOpt, String xtraParams,Connection conn) throws Exception, ITMException;

}
