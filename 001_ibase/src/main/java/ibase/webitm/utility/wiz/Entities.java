package ibase.webitm.utility.wiz;

/**
 * Base of the wizard's metadata entities such as Column; the entities use no member of it.
 */
public class Entities
{
}
