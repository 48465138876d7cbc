/*
 * Declares an empty class with no members or behavior.
 */
package ibase.webitm.ejb;

public class TranScopeEJB {

}
