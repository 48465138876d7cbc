/*
 * Local EJB view exposing createBatchLoad, which takes an XML string, an edit option, extra
 * parameters and a caller-supplied JDBC connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface E12CreateBatchLocal extends ValidatorLocal {

	public String  createBatchLoad(String xmlString, String editOpt, String xtraParams,Connection conn) throws Exception, ITMException;

}
