package ibase.webitm.ejb;

/**
 * Interface defination
 */
public interface TranScopeLocal {

}
