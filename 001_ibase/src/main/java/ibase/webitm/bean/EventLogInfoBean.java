/*
 * Declares an empty bean with no fields or methods.
 */
package ibase.webitm.bean;

public class EventLogInfoBean 
{
}
