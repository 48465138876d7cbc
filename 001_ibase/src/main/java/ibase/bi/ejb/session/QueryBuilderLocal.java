/*
 * Exposes the QueryBuilder methods, unchanged, as an EJB local business interface.
 */
package ibase.bi.ejb.session;

import javax.ejb.Local;

@Local
public interface QueryBuilderLocal extends QueryBuilder
{

}
