package ibase.webitm.ejb;

/**
 * Has no members; the UserEventLogEJB interfaces are not implemented here.
 */
public class UserEventLogEJB {
	
}
