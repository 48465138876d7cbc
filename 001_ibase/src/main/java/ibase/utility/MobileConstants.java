/*
 * Shared constants: single-character separators for headers, fields, rows, properties and
 * multi-values, paired text markers for header, UI and action sections, and numeric codes for item
 * kinds, visibility, editability, action modes, list modes, text-field constraints, date-field
 * modes and choice-group types. APPLN_ID is the only field that is not final.
 */
package ibase.utility;

public class MobileConstants {

 public static final String HEADER_SEPARATOR               = "^";
 public static final String FIELD_SEPARATOR                = "\t";
 public static final String ROW_SEPARATOR                  = "@";
 public static final String PROPERTY_SEPARATOR             = "#";
 public static final String MULTI_VALUE_SEPARATOR          = "~";

 /**
  * Each section marker comes as a start and end pair, such as "<HS>" and "</HS>", so header, UI
  * and action text can be bracketed and found separately.
  */
 public static final String HEADER_START_SEP               = "<HS>";
 public static final String HEADER_END_SEP                 = "</HS>";
 public static final String UI_START_SEP                   = "<UI>";
 public static final String UI_END_SEP                     = "</UI>";
 public static final String ACTION_START_SEP               = "<AI>";
 public static final String ACTION_END_SEP                 = "</AI>";


 /**
  * Mutable static shared by all users of this class; it starts as an empty string until something
  * assigns it.
  */
 public static       String APPLN_ID							     = "";

 /**
  * Item kinds use two ranges: 100 to 103 for containers and 1 to 7 for fields; ITEM_NONE is 0.
  */
 public static final int    ITEM_NONE                      = 0;
 public static final int    ITEM_SCREEN                    = 100;
 public static final int    ITEM_FORM                      = 101;
 public static final int    ITEM_LIST                      = 102;
 public static final int    ITEM_TEXTBOX                   = 103;
 public static final int    ITEM_LABEL                     = 1;
 public static final int    ITEM_TXT_FIELD                 = 2;
 public static final int    ITEM_TXT_FIELD_NO_LABEL        = 3;
 public static final int    ITEM_COMBO                     = 4;
 public static final int    ITEM_DATE                      = 5;
 public static final int    ITEM_TABLE                     = 6;
 public static final int    ITEM_CHECKBOX                  = 7;

 /**
  * The same number means different things across groups: 1 is ITEM_VISIBLE but ITEM_NONEDITABLE,
  * and 0 is ITEM_INVISIBLE and ITEM_EDITABLE, so only compare a value with constants from its own
  * group.
  */
 public static final int    ITEM_VISIBLE                   = 1 ;
 public static final int    ITEM_INVISIBLE                 = 0 ;
 public static final int    ITEM_EDITABLE                  = 0;
 public static final int    ITEM_NONEDITABLE               = 1;

 public static final int    MENU_ACTION                    = 1;

 public static final int    ACTION_SYNC                    = 0;
 public static final int    ACTION_ASYNC                   = 1;
 public static final int    ACTION_IMPLICIT                = 0;
 public static final int    ACTION_EXPLICIT                = 1;

 public static final String START_BRACKET                  = "(";
 public static final String END_BRACKET                    = ")";

 public static final int    SCREEN_LIST_IMPLICIT           = 3;
 public static final int    SCREEN_LIST_EXCLUSIVE          = 1;
 public static final int    SCREEN_LIST_MULTIPLE           = 2;


  public static final int    ITEM_TXT_FIELD_ANY            = 0;
  /**
   * 65536 is 1<<16 and 131072 is 1<<17, bits clear of the codes 0 to 5 in this group, so OR-ing
   * either onto one of those codes leaves it recoverable, e.g. NUMERIC (2) | PASSWORD gives 65538.
   */
  public static final int    ITEM_TXT_FIELD_PASSWORD       = 65536;
  public static final int    ITEM_TXT_FIELD_PHONENUMBER    = 3;
  public static final int    ITEM_TXT_FIELD_PLAIN          = 0;
  public static final int    ITEM_TXT_FIELD_EMAILADD       = 1;
  public static final int    ITEM_TXT_FIELD_URL            = 4;
  public static final int    ITEM_TXT_FIELD_DECIMAL        = 5;
  public static final int    ITEM_TXT_FIELD_NUMERIC        = 2;
  public static final int    ITEM_TXT_FIELD_UNEDITABLE     = 131072;

  /**
   * DATE is 1 and DATE_TIME is 3, so DATE_TIME has DATE's bit set as well.
   */
  public static final int    ITEM_DATEFIELD_DATE      = 1;
  public static final int    ITEM_DATEFIELD_DATE_TIME = 3;

  public static final int    ITEM_CHOICE_GROUP_POPUP       = 4;
  public static final int    ITEM_CHOICE_GROUP_MULTIPLE    = 2;
  public static final int    ITEM_CHOICE_GROUP_EXCLUSIVE   = 1;
  public static final int    ITEM_CHOICE_GROUP_IMPLICIT    = 3;

}
