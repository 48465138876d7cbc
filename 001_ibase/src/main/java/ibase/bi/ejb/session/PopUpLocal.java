/*
 * Local business view of the popup bean, adding nothing to PopUp.
 */
package ibase.bi.ejb.session;

import javax.ejb.Local;

@Local
public interface PopUpLocal extends PopUp{
}
