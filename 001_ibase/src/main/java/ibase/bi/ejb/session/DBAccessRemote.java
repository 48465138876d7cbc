/*
 * Exposes every DBAccess operation through an EJB remote view and adds nothing.
 */
package ibase.bi.ejb.session;

import javax.ejb.Remote;

@Remote
public interface DBAccessRemote extends DBAccess {

}
