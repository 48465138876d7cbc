/*
 * Exposes the QueryBuilder methods, unchanged, as an EJB remote business interface.
 */
package ibase.bi.ejb.session;

import javax.ejb.Remote;

@Remote
public interface QueryBuilderRemote extends QueryBuilder
{

}
