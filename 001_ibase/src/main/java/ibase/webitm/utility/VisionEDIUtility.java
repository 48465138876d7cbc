package ibase.webitm.utility;

/**
 * Settings of the EDI service shared by the upload: serviceConfigGlobal names how uploaded EDI data
 * is applied ("setDataAndConfirm" saves and confirms, run mode "B"); blank saves only.
 */
public class VisionEDIUtility
{
	/**
	 * Static and shared by every caller in the JVM, so setting it changes how all later EDI
	 * uploads are applied.
	 */
	public static String serviceConfigGlobal = "";
}
