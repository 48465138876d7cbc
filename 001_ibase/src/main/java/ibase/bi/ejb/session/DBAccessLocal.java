/*
 * Exposes every DBAccess operation through an EJB local view and adds nothing.
 */
package ibase.bi.ejb.session;

import javax.ejb.Local;

@Local
public interface DBAccessLocal extends DBAccess {

}
