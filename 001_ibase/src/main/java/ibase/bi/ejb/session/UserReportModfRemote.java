package ibase.bi.ejb.session;

import javax.ejb.Remote;

/**
 * Remote business view of UserReportModf for EJB clients.
 */
@Remote
public interface UserReportModfRemote extends UserReportModf
{

}
