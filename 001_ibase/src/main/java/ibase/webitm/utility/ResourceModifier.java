/*
 * Loads key=value property files that override attributes of a parsed data-window metadata tree
 * (SybaseEDataWindow) and writes the values into that tree in place. Resource directories come
 * from database rows linked to a profile or an enterprise. For each directory, modifyResource
 * builds a file name from the object name, page context and form name (or object context), reads
 * that file plus a per-user "_table.properties" sibling, and hands the combined "key=value"
 * strings to updateResourcePack. updateResourcePack routes each entry by its first key segment to
 * helpers that set fields on the matching table columns, column, text or group-box objects. The
 * path helpers rebuild the same file names for callers that only need a path or an existence
 * check.
 */
package ibase.webitm.utility;

import ibase.dw.metadata.BackgroundType;
import ibase.dw.metadata.ColorType;
import ibase.dw.metadata.ColumnObject;
import ibase.dw.metadata.EditStyleType;
import ibase.dw.metadata.FontType;
import ibase.dw.metadata.GroupBox;
import ibase.dw.metadata.HtmlType;
import ibase.dw.metadata.ObjectFactory;
import ibase.dw.metadata.ProtectType;
import ibase.dw.metadata.SybaseEDataWindow;
import ibase.dw.metadata.TableColumnType;
import ibase.dw.metadata.TableDefinitionType;
import ibase.dw.metadata.TextObject;
import ibase.dw.metadata.VisibleType;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBException;

/*
 * Applies resource property values to metadata processed during application runtime.
 */
public class ResourceModifier
{

	/**
	 * Looks up the ordered resource paths only when profileResId is non-null, then delegates to
	 * the list overload. Any exception escaping that work is printed and rethrown wrapped in an
	 * ITMException.
	 */
	public SybaseEDataWindow modifyResource(SybaseEDataWindow processPkg,String profileResId,String objName,String objContext,String pageContext,
			String profileId, String editor, String formName, String transDB, String userId) throws ITMException
	{
		try
		{
			ArrayList resourceList = null;
			// With a null id the list stays null, and the list overload then returns the package
			// without reading any file.
			if(profileResId != null && profileResId != "")
			{
				resourceList = getResourcePath(profileResId, transDB);
			}

			processPkg = modifyResource(processPkg, resourceList, objName, objContext, pageContext, profileId, editor, formName, transDB, userId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		return processPkg;
	}

	/**
	 * Mutates processPkg in place and also returns it. Resource paths are applied in list order,
	 * so a later directory's value for the same key overwrites an earlier one. Only when the list
	 * is empty is the per-profile, per-user table file read instead. Exceptions are printed, and
	 * the package is returned with whatever updates had already been applied.
	 */
	public SybaseEDataWindow modifyResource(SybaseEDataWindow processPkg,ArrayList resourceList, String objName, String objContext, String pageContext,
			String profileId, String editor, String formName, String transDB, String userId)
	{
		String resourcePath = "";
		File resfile = null;
		String popertiesFileName = "";
		int totResourceCount = 0;
		try
		{
			BaseLogger.log("3", null, null, "modifyResource >> editor =["+editor+"], formName=["+formName+"]");

			// A null list skips every file, including the per-profile table file further down.
			if(resourceList == null)
			{
				BaseLogger.log("3", null, null, "resourceList is null");
				return processPkg;
			}
			else
			{
				BaseLogger.log("3", null, null, "resourceList.size() =["+resourceList.size()+"]");

				totResourceCount = resourceList.size();

				ArrayList resourceMapList = resourceList;
				BaseLogger.log("3", null, null, "ResourceModifier : 65: resourceMapList ["+resourceMapList+"]");

				if(totResourceCount > 0)
				{
					for(int ctr=0; ctr<totResourceCount; ctr++)
					{
						 resourcePath = (String)resourceMapList.get(ctr);
						 BaseLogger.log("3", null, null, "resourcePath ["+resourcePath+"]");

						 // A null or empty database path falls back to the default profile
						 // resource directory.
						 if(resourcePath == null || "".equals(resourcePath))
						{
					 	resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
						}

						 if(resourcePath != null && !"".equals(resourcePath))
						{
							resourcePath = resourcePath.trim();
						resfile = new File(resourcePath);
							// A file name is built only for a directory. For a plain file path,
							// resfile stays that path and the file itself is read as the
							// properties file; popertiesFileName then keeps its previous value and
							// is used only in logging.
							if(resfile.isDirectory())
							{
								// Example: directory "/res", objName "emp", pageContext "2",
								// formName "F1" gives "/res/emp_2F1.properties". A formName that
								// is blank or the literal text "null" makes objContext take its
								// place.
								if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
								{
									popertiesFileName = resourcePath + File.separator + objName + "_" + pageContext + formName + ".properties";
								}
								else
								{
									popertiesFileName = resourcePath + File.separator + objName + "_" + pageContext + objContext + ".properties";
								}

								resfile = new File(popertiesFileName);

								// For the RCP editor, when the computed file is missing and a file
								// exists at oldPopertiesFilePath, that file is renamed onto the
								// computed name. The rename result is only logged.
								if("RCPEditor".equalsIgnoreCase(editor))
								{
									if (resfile != null && !resfile.exists())
									{
										String oldPopertiesFilePath = "";
										if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
										{
											oldPopertiesFilePath = resourcePath + File.separator + objName + "_" + pageContext + formName + ".properties";
										}
										else
										{
											oldPopertiesFilePath = resourcePath + File.separator + objName + "_" + pageContext + objContext + ".properties";
										}
										File oldResfile = new File(oldPopertiesFilePath);
										if (oldResfile != null && oldResfile.exists())
										{
											if(oldResfile.renameTo(resfile))
											{
												BaseLogger.log("3", null, null, "file moved from ["+oldPopertiesFilePath+"] to ["+popertiesFileName+"]");
											}
										}
								}
								}
							}

							BaseLogger.log("3", null, null, "popertiesFileName [" + popertiesFileName + "]");
						}

						BaseLogger.log("3", null, null, "popertiesFileName [" + popertiesFileName + "]" + " resfile.exists() [" + resfile.exists() + "]");

						// Becomes true only when the main file or the table file yields at least
						// one entry, so empty or unreadable files leave the package untouched.
						boolean resFileAvailable = false;
						ArrayList<String> resourcePropList = null;

						// Reading Resource properties
						if(resfile != null)
						{
							if( resfile.exists() )
							{
							try
							{
							resourcePropList = readResourceProperties(resfile);
							if( resourcePropList != null && resourcePropList.size() > 0 )
							{
							resFileAvailable = true;
							}
							}
							catch( Exception e )
							{
								e.printStackTrace();
								BaseLogger.log("3", null, null, "Exception :: getResProperties : ["+e.getMessage()+"]");
							}
							}
						}

						// Example: "/res/emp_2F1.properties" with userId "U1" gives
						// "/res/U1/emp_2F1_table.properties". A file name without a dot makes
						// substring throw; the catch logs it, and the main entries are still
						// applied.
						try
						{
							// Reading Table properties
							String tableResPath = resfile.getAbsolutePath();
							String propertiesFileName = tableResPath.substring(tableResPath.lastIndexOf(File.separator)+1);
							propertiesFileName = propertiesFileName.substring(0, propertiesFileName.lastIndexOf("."));

							tableResPath = tableResPath.substring(0, tableResPath.lastIndexOf(File.separator));
							tableResPath = tableResPath + File.separator + userId + File.separator + propertiesFileName + "_table.properties";

							resfile = new File(tableResPath);
							if( resfile != null && resfile.exists() )
							{
								ArrayList<String> resourceTablePropList = readResourceProperties(resfile);
								if( resourceTablePropList != null && resourceTablePropList.size() > 0 )
								{
								resFileAvailable = true;
								if( resourcePropList == null )
								{
									resourcePropList = new ArrayList<String>();
								}

								// Table entries are appended after the main entries, so
								// updateResourcePack applies them later and they win for the same
								// key.
								resourcePropList.addAll(resourceTablePropList);
								}
							}
						}
						catch( Exception e )
						{
							e.printStackTrace();
							BaseLogger.log("3", null, null, "Exception :: getTableResProperties : ["+e.getMessage()+"]");
						}

						BaseLogger.log("3", null, null, "resFileAvailable ["+resFileAvailable+"]" + " resourcePropList ["+resourcePropList+"]");

						if( resFileAvailable )
						{
							// Applied once per resource directory, so several directories can each
							// modify the same package in turn.
							updateResourcePack(processPkg, resourcePropList);
						}
					}

					// With a non-empty list the method returns here, and the per-profile table
					// file below is never read.
					return processPkg;
				}

				// Reached only for an empty list. Example: profileId "P1", userId "U1", objName
				// "emp", pageContext "2", formName "F1" gives RESOURCE_PROFILE_PATH +
				// "/P1/U1/emp_2F1_table.properties".
				resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
				if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				{
					popertiesFileName = resourcePath + File.separator + profileId + File.separator + userId + File.separator + objName + "_" + pageContext + formName + "_table.properties";
				}
				else
				{
					popertiesFileName = resourcePath + File.separator + profileId + File.separator + userId + File.separator + objName + "_" + pageContext + objContext + "_table.properties";
				}

				BaseLogger.log("3", null, null, "table popertiesFileName [" + popertiesFileName + "]");

				resfile = new File(popertiesFileName);
				if( resfile != null && resfile.exists() )
				{
					ArrayList<String> resourceTablePropList = readResourceProperties(resfile);
					BaseLogger.log("3", null, null, "resourceTablePropList ["+resourceTablePropList+"]");
					if( resourceTablePropList != null && resourceTablePropList.size() > 0 )
					{
					updateResourcePack(processPkg, resourceTablePropList);
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return processPkg;
	}

	/**
	 * Passes an empty formName, so file names always use objContext. Exceptions are printed, and
	 * the package is returned as far as it was modified.
	 */
	public SybaseEDataWindow modifyResource(SybaseEDataWindow processPkg,String profileResId, String objName, String objContext, String pageContext,
			String profileId, String editor, String transDB, String userId)
	{
		String resourcePath = "";
		String returnMetadataStr = "";
		File resfile = null;
		String popertiesFileName = "";
		ArrayList resourceList = null;
		String formName = "";

		try
		{
			processPkg = modifyResource(processPkg, profileResId, objName, objContext, pageContext, profileId, editor, formName, transDB, userId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return processPkg;
	}

	/**
	 * Each entry is "key=value"; the first key segment chooses the target kind. Entries without a
	 * dot are skipped. Any exception that reaches the outer catch stops the remaining entries, but
	 * keeps changes already made.
	 */
	private void updateResourcePack(SybaseEDataWindow processPkg,ArrayList resPropList)
	{
		int totSize = resPropList.size();
		StringBuffer metadataString = new StringBuffer();
		boolean isUpdate = false;
		ObjectFactory factory = new ObjectFactory();
		try
		{
			BaseLogger.log("3", null, null, "updateResourcePack is called....... totSize =[" + totSize + "]");
			for(int i=0;i<totSize;i++)
			{
				String resPropStr = (String)resPropList.get(i);
				StringTokenizer fieldTokenizer = null;
				String fieldName = "";

				// The value is everything after the first '='. An entry with no '=' yields the
				// whole string as its value.
				String fieldValue = resPropStr.substring(resPropStr.indexOf("=")+1);

				BaseLogger.log("3", null, null, "resPropStr ::" + resPropStr);
				if(resPropStr.indexOf(".") != -1)
				{
				fieldName = resPropStr.substring(0,resPropStr.indexOf("."));
				fieldName = fieldName.trim();
				// Because fieldName is reassigned inside this branch, the ColumnObject, TextObject
				// and GroupBox checks below compare against the attribute name, not
				// "TableDefinition".
				if(fieldName.equalsIgnoreCase("TableDefinition"))
				{
					TableDefinitionType tableDefinationType = processPkg.getTableDefinition();

					String nodeString =	resPropStr.substring(resPropStr.indexOf(".")+1);
					// keyString is the part between the first dot and the first '='; for the
					// example below it is "table_column.emp_code.initial".
					String keyString = nodeString.indexOf("=") != -1 ? nodeString.substring(0,nodeString.indexOf("=")) : nodeString;

					if(keyString.indexOf(".") != -1)
					{
						// Example: "TableDefinition.table_column.emp_code.initial=0" gives
						// fieldName "initial"; the target column is then found by the name
						// between the first and last dot of the key.
						fieldName = keyString.substring(keyString.lastIndexOf(".")+1);
						fieldName = fieldName.trim();
						// Keeps only the segment before the first dot, such as "table_column".
						// This is the only node kind acted on.
						nodeString = nodeString.substring(0,nodeString.indexOf("."));
						if(nodeString.equalsIgnoreCase("table_column"))
						{
							String tblName = "";
							// With only one dot in keyString (for example "table_column.initial"),
							// entryColName is empty and no column matches.
							String entryColName = keyString.indexOf(".") < keyString.lastIndexOf(".") ? keyString.substring(keyString.indexOf(".")+1, keyString.lastIndexOf(".")).trim() : "";
							List tableColumnList = tableDefinationType.getTableColumn();

							int tableColumnCount = tableColumnList.size();

							for(int colCtr=0; colCtr<tableColumnCount; colCtr++)
							{
								TableColumnType tableColmn = (TableColumnType)tableColumnList.get(colCtr);
								tblName = tableColmn.getName();
								BaseLogger.log("3", null, null, "Table Column Name["+tblName+"]");
								// Only the column named in the entry is updated.
								if(entryColName.equals(tblName))
								{
									BaseLogger.log("3", null, null, "Inside Update["+resPropStr+"]");

									// Only initial, validation and validationmsg are applied to
									// the matching column; other attribute names are ignored.
									if("initial".equalsIgnoreCase(fieldName) && fieldValue !="")
									{
										BaseLogger.log("3", null, null, "Inside Initial Update["+fieldValue+"]");
										tableColmn.setInitial(fieldValue);
									}
									else if("validation".equalsIgnoreCase(fieldName) && fieldValue !="")
									{
										tableColmn.setValidation(fieldValue);
									}
									else if("Validationmsg".equalsIgnoreCase(fieldName) && fieldValue !="")
									{
										tableColmn.setValidationmsg(fieldValue);
									}
									else if("Validationmsg".equalsIgnoreCase(fieldName) && fieldValue !="")
									{
										tableColmn.setValidationmsg(fieldValue);
									}
								}
							}
						}
					}
					else
					{
						// A single-segment key such as "TableDefinition.retrieve=..." sets a
						// table-level attribute. Only retrieve, update, updatewhere and
						// updatekeyinplace are recognised.
						fieldName = nodeString.substring(0,nodeString.indexOf("="));
						fieldName = fieldName.trim();
						if(fieldName.equalsIgnoreCase("retrieve"))
						{
							tableDefinationType.setRetrieve(fieldValue);
						}
						else if(fieldName.equalsIgnoreCase("update"))
						{
							tableDefinationType.setUpdate(fieldValue);
						}
						else if(fieldName.equalsIgnoreCase("updatewhere"))
						{
							tableDefinationType.setUpdatewhere(fieldValue);
						}
						else if(fieldName.equalsIgnoreCase("updatekeyinplace"))
						{
							tableDefinationType.setUpdatekeyinplace(fieldValue);
						}
					}
				}

				//for ColumnObject
				if(fieldName.equalsIgnoreCase("ColumnObject"))
				{
					String columnName = "";
					// Columns, texts and group boxes share one mixed list, so each loop filters by
					// instanceof.
					List columnObjectList = processPkg.getGroupBoxOrTextObjectOrLineObject();
					int colObjectCount = columnObjectList.size();
					ColumnObject colObject = null;

					for(int colCtr=0; colCtr<colObjectCount; colCtr++)
					{
						if(columnObjectList.get(colCtr) instanceof ColumnObject)
						{
							colObject = (ColumnObject)columnObjectList.get(colCtr);
							columnName = colObject.getName();
							String colName = "";
							if( resPropStr != null && resPropStr.length() > 0 && resPropStr.indexOf(".") != -1 )
							{
								// the column name is the second dot-separated token
								String[] resArray = resPropStr.split("\\.");
								if(resArray.length > 1)
								{
									colName = resArray[1];
								}
								else
								{
									colName = resPropStr.substring(resPropStr.indexOf(".")+1,resPropStr.lastIndexOf("."));
								}
							}

							// Example: "ColumnObject.emp_code.font.face=Arial" matches the column
							// "emp_code", and setStr becomes "font.face=Arial", the text after the
							// name and its dot.
							if(columnName.equals(colName) && resPropStr.indexOf(columnName) != -1)
							{
								isUpdate = true;

								String setStr = resPropStr.substring(resPropStr.lastIndexOf(columnName) + (columnName.length()+1));
								updateColumnObject(fieldName,  fieldValue,  setStr,  colObject,  factory);
							}
						}
					}

						// An empty name segment, as in "ColumnObject..visible=0", applies the
						// entry to every column. The full entry is passed, so the tokenizer skips
						// "ColumnObject" and sets visible from "visible=0".
						String forAllUpdate = resPropStr.substring(resPropStr.indexOf(".")+1);
						if(forAllUpdate.indexOf(".") == 0)
						{
							for(int colCtr=0; colCtr<colObjectCount; colCtr++)
							{
								if(columnObjectList.get(colCtr) instanceof ColumnObject)
								{
									colObject = (ColumnObject)columnObjectList.get(colCtr);
									updateColumnObject(fieldName,  fieldValue,  resPropStr,  colObject,  factory);
								}
							}
						}
						isUpdate = false;
				}

				//for update TextObject
				if(fieldName.equalsIgnoreCase("TextObject"))
				{
					String textObjName = "";
					// Same scheme as for columns: a targeted match on the name between the first
					// and last dot, then an all-objects pass for an empty name segment.
					List textObjectList = processPkg.getGroupBoxOrTextObjectOrLineObject();
					int txtObjectCount = textObjectList.size();
					TextObject txtObject = null;

					for(int colCtr=0; colCtr<txtObjectCount; colCtr++)
					{
						if(textObjectList.get(colCtr) instanceof TextObject)
						{
							txtObject = (TextObject)textObjectList.get(colCtr);
							textObjName = txtObject.getName();
							String txtName = "";
							if( resPropStr != null && resPropStr.length() > 0 && resPropStr.indexOf(".") != -1 )
							{
								// The name lies between the first and last dot of the key; with
								// only one dot in the key it stays empty.
								String txtKey = resPropStr.indexOf("=") != -1 ? resPropStr.substring(0, resPropStr.indexOf("=")) : resPropStr;
								if(txtKey.indexOf(".") < txtKey.lastIndexOf("."))
								{
									txtName = txtKey.substring(txtKey.indexOf(".")+1,txtKey.lastIndexOf("."));
								}
							}

							if(textObjName.equals(txtName))
							{
								isUpdate = true;

								// Example: "TextObject.t_title.text=Name" matches "t_title", and
								// setStr becomes "text=Name".
								String setStr = resPropStr.substring(resPropStr.lastIndexOf(textObjName) + (textObjName.length()+1));
								updateTextObject(fieldName,  fieldValue,  setStr,  txtObject,  factory);
							}
						}
					}


						// "TextObject..visible=0" updates every text object. The whole entry goes
						// to updateTextObject, whose tokenizer finds "visible=0".
						String forAllUpdate = resPropStr.substring(resPropStr.indexOf(".")+1);
						if(forAllUpdate.indexOf(".") == 0)
						{
							for(int colCtr=0; colCtr<txtObjectCount; colCtr++)
							{
								if(textObjectList.get(colCtr) instanceof TextObject)
								{
									txtObject = (TextObject)textObjectList.get(colCtr);
									updateTextObject(fieldName,  fieldValue,  resPropStr,  txtObject,  factory);
								}
							}
						}
						isUpdate = false;

				}

					//for GroupBox
					if(fieldName.equalsIgnoreCase("GroupBox"))
					{
						// A group box matches when its name appears anywhere in the entry, so one
						// entry can update several boxes. An empty box name matches every entry.
						BaseLogger.log("3", null, null, "INSIDE GroupBox ");
						String groupObjName = "";
						List groupObjectList = processPkg.getGroupBoxOrTextObjectOrLineObject();
						int grpObjectCount = groupObjectList.size();
						GroupBox GroupBox1 = null;

						for(int colCtr=0; colCtr<grpObjectCount; colCtr++)
						{
							if(groupObjectList.get(colCtr) instanceof GroupBox)
							{
								GroupBox1 = (GroupBox)groupObjectList.get(colCtr);
								groupObjName = GroupBox1.getName();
								if(resPropStr.indexOf(groupObjName) != -1)
								{
									isUpdate = true;

									// Example: "GroupBox.gb1.text=Details" gives setStr
									// "text=Details".
									String setStr = resPropStr.substring(resPropStr.lastIndexOf(groupObjName) + (groupObjName.length()+1));
									updateGroupBox(fieldName,  fieldValue,  setStr,  GroupBox1,  factory);
								}
							}
						}
				}
			}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * resPropStr is the remainder after the box name. The key before '=' must be exactly visible,
	 * name or text; nested keys are ignored. A missing '=' or a non-numeric visible value throws
	 * to updateResourcePack, whose catch stops the remaining entries.
	 */
	public void updateGroupBox(String fieldName, String fieldValue, String resPropStr,GroupBox GroupBox1, ObjectFactory factory)
	{
		if(resPropStr != null)
		{
			resPropStr = resPropStr.substring(0,resPropStr.indexOf("="));
			if(resPropStr.equalsIgnoreCase("visible"))
			{
				// A Visible holder is created from the factory when absent, so the value can be
				// set on a box that had none.
				if(GroupBox1.getVisible() == null)
				{
					try
					{
					VisibleType visibleTypeObj1 = factory.createVisible();
					GroupBox1.setVisible(visibleTypeObj1);
					}
					catch (JAXBException e)
					{
						e.printStackTrace();
					}
				}
				VisibleType visibleTypeObj = GroupBox1.getVisible();
				visibleTypeObj.setValue(Integer.parseInt(fieldValue));
			}
			else if(resPropStr.equalsIgnoreCase("name"))
			{
				GroupBox1.setName(fieldValue);
			}
			else if(resPropStr.equalsIgnoreCase("text"))
			{
				GroupBox1.setText(fieldValue);
			}
		}
	}

	/**
	 * Walks the dot-separated tokens. A token holding '=' or equal to fieldName is a direct
	 * attribute. The first other token names a nested group (EditStyle, html, font, background),
	 * whose attribute is the last key segment, and processing then ends. Numeric attributes use
	 * Integer.parseInt; a bad number is caught here, so only this entry is lost.
	 */
	public void updateColumnObject(String fieldName, String fieldValue, String resPropStr, ColumnObject colObject, ObjectFactory factory)
	{
		try
		{
			StringTokenizer fieldTokenizer = new StringTokenizer(resPropStr,".");
		  String fieldToken = "";
		 	while(fieldTokenizer.hasMoreTokens())
			{
				fieldToken = fieldTokenizer.nextToken();
				// Example: for "x=10" the single token holds '=' and sets x to 10. For
				// "font.face=Arial" the first token "font" goes to the else branch.
				if(fieldToken.indexOf("=") != -1 || fieldToken.equalsIgnoreCase(fieldName))
				{
					if(fieldToken.indexOf("=") != -1)
					{
						fieldToken = fieldToken.substring(0, fieldToken.indexOf("="));
						fieldToken = fieldToken.trim();
					}

					if(fieldToken.equalsIgnoreCase("band"))
					{
						colObject.setBand(fieldValue);
					}
					else if(fieldToken.equalsIgnoreCase("id"))
					{
						colObject.setId(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("alignment"))
					{
						colObject.setAlignment(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("tabsequence"))
					{
						colObject.setTabsequence(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("border"))
					{
						colObject.setBorder(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("color"))
					{
						// Color, visible and protect holders are created from the factory when
						// missing; the nested groups in the else branch are not.
						if(colObject.getColor() == null)
						{
							ColorType ClrType = factory.createColor();
							colObject.setColor(ClrType);
						}
						ColorType clrType = colObject.getColor();
						clrType.setValue(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("x"))
					{
						colObject.setX(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("y"))
					{
						colObject.setY(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("height"))
					{
						colObject.setHeight(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("width"))
					{
						colObject.setWidth(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("name"))
					{
						colObject.setName(fieldValue);
					}
					else if(fieldToken.equalsIgnoreCase("visible"))
					{
						if(colObject.getVisible() == null)
						{
							VisibleType visibleTypeObj1 = factory.createVisible();
							colObject.setVisible(visibleTypeObj1);
						}
						VisibleType visibleTypeObj = colObject.getVisible();
						visibleTypeObj.setValue(Integer.parseInt(fieldValue));
					}
					else if(fieldToken.equalsIgnoreCase("protect"))
					{
						if(colObject.getProtect() == null)
						{
							ProtectType protectTypeObj1 = factory.createProtect();
							colObject.setProtect(protectTypeObj1);
						}

						ProtectType protectTypeObj = colObject.getProtect();

						protectTypeObj.setExpression(fieldValue);
						// The raw text is stored as the expression before parsing, so a
						// non-numeric value leaves the expression set and then throws on the
						// integer value.
						protectTypeObj.setValue(Integer.parseInt(fieldValue));
					}
				}
				else
				{
					// lastToken is the text between the last dot before '=' and the '='. Example:
					// "EditStyle.limit=10" gives "limit". An entry without '=' throws here.
					String lastToken  = resPropStr.substring(resPropStr.substring(0,resPropStr.indexOf("=")).lastIndexOf(".")+1,resPropStr.indexOf("="));
					lastToken = lastToken.trim();

					if(fieldToken.equalsIgnoreCase("EditStyle"))
					{
						// A null EditStyle, Html, Font or Background object raises a
						// NullPointerException, which the catch below prints.
						EditStyleType editStyleObj = colObject.getEditStyle();
						if(lastToken.equalsIgnoreCase("limit"))
						{
							editStyleObj.setLimit(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("case"))
						{
							editStyleObj.setCase(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("focusrectangle"))
						{
							editStyleObj.setFocusrectangle(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("autoselect"))
						{
							editStyleObj.setAutoselect(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("imemode"))
						{
							editStyleObj.setImemode(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("mask"))
						{
							editStyleObj.setMask(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("format"))
						{
							editStyleObj.setFormat(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("required"))
						{
							BaseLogger.log("3", null, null, "In Resource modifier");
							editStyleObj.setRequired(fieldValue);
						}
					}
					else if(fieldToken.equalsIgnoreCase("html"))
					{
						HtmlType htmlTypeObj = colObject.getHtml();

						if(lastToken.equalsIgnoreCase("valueishtml"))
						{
							htmlTypeObj.setValueishtml(Integer.parseInt(fieldValue));
						}
					}
					else if(fieldToken.equalsIgnoreCase("font"))
					{
						FontType fontTypeObj = colObject.getFont();
						if(lastToken.equalsIgnoreCase("face"))
						{
							fontTypeObj.setFace(fieldValue);
						}
						else if(lastToken.equalsIgnoreCase("height"))
						{
							fontTypeObj.setHeight(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("weight"))
						{
							fontTypeObj.setWeight(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("family"))
						{
							fontTypeObj.setFamily(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("pitch"))
						{
							fontTypeObj.setPitch(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("charset"))
						{
							fontTypeObj.setCharset(Integer.parseInt(fieldValue));
						}
					}
					else if(fieldToken.equalsIgnoreCase("background"))
					{
						BackgroundType backGroundTypObj = colObject.getBackground();
						if(lastToken.equalsIgnoreCase("mode"))
						{
							backGroundTypObj.setMode(Integer.parseInt(fieldValue));
						}
						else if(lastToken.equalsIgnoreCase("color"))
						{
							ColorType clrType = backGroundTypObj.getColor();
							if(fieldValue != null && fieldValue != "")
							{
								clrType.setValue(Integer.parseInt(fieldValue));
							}
							backGroundTypObj.setColor(clrType);
						}
					}
					// a nested property ends the processing
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same token scheme as updateColumnObject but does not stop after a nested group. For
	 * "font.face=Arial", the later token "face=Arial" matches no direct attribute and changes
	 * nothing more. band is checked apart from the else-if chain.
	 */
	public void updateTextObject(String fieldName, String fieldValue, String resPropStr, TextObject txtObject, ObjectFactory factory)
	{
		try
		{
			StringTokenizer fieldTokenizer = new StringTokenizer(resPropStr, ".");
			String fieldToken = "";

		  while(fieldTokenizer.hasMoreTokens())
		  {
			fieldToken = fieldTokenizer.nextToken();
			if(fieldToken.indexOf("=") != -1 || fieldToken.equalsIgnoreCase(fieldName))
			{
				if(fieldToken.indexOf("=") != -1)
				{
					fieldToken = fieldToken.substring(0, fieldToken.indexOf("="));
					fieldToken = fieldToken.trim();
				}

				if(fieldToken.equalsIgnoreCase("band"))
				{
					txtObject.setBand(fieldValue);
				}
				if(fieldToken.equalsIgnoreCase("text"))
				{
					txtObject.setText(fieldValue);
				}
				else if(fieldToken.equalsIgnoreCase("alignment"))
				{
					txtObject.setAlignment(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("border"))
				{
					txtObject.setBorder(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("color"))
				{
					if(txtObject.getColor() == null)
					{
						ColorType ClrType = factory.createColor();
						txtObject.setColor(ClrType);
					}
					ColorType clrType = txtObject.getColor();
					clrType.setValue(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("x"))
				{
					txtObject.setX(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("y"))
				{
					txtObject.setY(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("height"))
				{
					txtObject.setHeight(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("width"))
				{
					txtObject.setWidth(Integer.parseInt(fieldValue));
				}
				else if(fieldToken.equalsIgnoreCase("name"))
				{
					BaseLogger.log("3", null, null, txtObject.getName());
					BaseLogger.log("3", null, null, fieldValue);
					txtObject.setName(fieldValue);
				}
				else if(fieldToken.equalsIgnoreCase("visible"))
				{
					if(txtObject.getVisible() == null)
					{
						VisibleType visibleTypeObj1 = factory.createVisible();
						txtObject.setVisible(visibleTypeObj1);
					}
					VisibleType visibleTypeObj = txtObject.getVisible();
					visibleTypeObj.setValue(Integer.parseInt(fieldValue));
				}
			}
			else
			{
				// Same extraction as for columns. Example: "font.height=-9" gives lastToken
				// "height" and value -9.
				String lastToken  = resPropStr.substring(resPropStr.substring(0,resPropStr.indexOf("=")).lastIndexOf(".")+1,resPropStr.indexOf("="));
				lastToken = lastToken.trim();

				if(fieldToken.equalsIgnoreCase("html"))
				{
					HtmlType htmlTypeObj = txtObject.getHtml();

					if(lastToken.equalsIgnoreCase("valueishtml"))
					{
						htmlTypeObj.setValueishtml(Integer.parseInt(fieldValue));
					}
				}
				else if(fieldToken.equalsIgnoreCase("font"))
				{
					FontType fontTypeObj = txtObject.getFont();
					if(lastToken.equalsIgnoreCase("face"))
					{
						fontTypeObj.setFace(fieldValue);
					}
					else if(lastToken.equalsIgnoreCase("height"))
					{
						fontTypeObj.setHeight(Integer.parseInt(fieldValue));
					}
					else if(lastToken.equalsIgnoreCase("weight"))
					{
						fontTypeObj.setWeight(Integer.parseInt(fieldValue));
					}
					else if(lastToken.equalsIgnoreCase("family"))
					{
						fontTypeObj.setFamily(Integer.parseInt(fieldValue));
					}
					else if(lastToken.equalsIgnoreCase("pitch"))
					{
						fontTypeObj.setPitch(Integer.parseInt(fieldValue));
					}
					else if(lastToken.equalsIgnoreCase("charset"))
					{
						fontTypeObj.setCharset(Integer.parseInt(fieldValue));
					}
				}
				else if(fieldToken.equalsIgnoreCase("background"))
				{
					BackgroundType backGroundTypObj = txtObject.getBackground();
					if(lastToken.equalsIgnoreCase("mode"))
					{
						backGroundTypObj.setMode(Integer.parseInt(fieldValue));
					}
					else if(lastToken.equalsIgnoreCase("color"))
					{
						ColorType clrType = backGroundTypObj.getColor();
						if(fieldValue != null && fieldValue != "")
						{
							clrType.setValue(Integer.parseInt(fieldValue));
						}
						backGroundTypObj.setColor(clrType);
					}
				}
			}
		  }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the RES_PATH values for the profile, ordered by PROFILE_RESOURCE.LINE_NO, with null
	 * paths kept as entries. The returned list is never null: on a failure it holds the rows read
	 * so far. The connection is closed in the finally block.
	 */
	public ArrayList<String> getResourcePath(String profilIdResource, String transDB)
	{
		 PreparedStatement stmt = null;
		 ResultSet rs = null;
		 String sSQL = "";
		 String resourcePath = "";
		 String resId = "";
		 ArrayList<String> resourceList = null;
		 Connection conn = null;

		 try
		{
			resourceList = new ArrayList();

			 ConnDriver connDriver = new ConnDriver();
			 conn = connDriver.getConnectDB(transDB);

			 sSQL = "SELECT RES.RES_ID AS RES_ID,RES.RES_PATH AS RESPATH FROM RESOURCES RES,PROFILE_RESOURCE PRF WHERE RES.RES_ID = PRF.RES_ID AND PRF.PROFILE_ID=? ORDER BY PRF.LINE_NO";
			 BaseLogger.log("3", null, null, "sSQL["+sSQL+"]");
        stmt = conn.prepareStatement(sSQL);
			 stmt.setString(1, profilIdResource);
	        rs = stmt.executeQuery();
			 while (rs.next())
			 {
				 if ((resId = rs.getString("RES_ID")) != null)
				 {
				 }
				// Null paths are kept because modifyResource and getPropertiesFilePath map them to
				// the default directory.
				resourceList.add(rs.getString("RESPATH"));
			 }
			 if (rs != null){rs.close();rs = null;}
			 if (stmt != null){stmt.close();stmt = null;}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : ResourceModifier : getResourcePath() : \n "+e);
			e.printStackTrace();
		}
		finally
		 {
			try
			{
				if (conn != null){conn.close();conn = null;}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception : ResourceModifier : finally() : \n "+e);
				e.printStackTrace();
			}
		 }
		return resourceList;
	}

	/**
	 * Reads a properties file into a map, using the configured encoding or ISO-8859-8 when none is
	 * set. Exceptions propagate to the caller.
	 */
	private HashMap<String, String> readResourceProperties2(File resfile) throws Exception
	{
		HashMap<String,String>resProperties = new HashMap<String, String>();
		String encoding = "";
		Properties pro = new Properties();
		BaseLogger.log("2", null, null, "Reading resource from [" + resfile.getPath() + "]");
		if (CommonConstants.ENCODING != null && CommonConstants.ENCODING.length() != 0)
		{
			encoding = CommonConstants.ENCODING;
		}
		else
		{
			encoding = "ISO-8859-8";
		}
		BaseLogger.log("2", null, null, "ResourceModifier readResourceProperties2 encoding ["+encoding+"]");
		pro.load(new InputStreamReader(new FileInputStream(resfile), encoding));
		Set keySet = pro.keySet();
		Iterator i = keySet.iterator();
		String key = null;
		while (i.hasNext())
		{
			key = i.next().toString();
			BaseLogger.log("3", null, null, "is this working : key ["+key+"] pro.getProperty(key) ["+pro.getProperty(key)+"]");
			resProperties.put(key, pro.getProperty(key));
		}
		return resProperties;
	}

	/**
	 * Returns each property as a "key=value" string, using the configured encoding or ISO-8859-8.
	 * Properties is a Hashtable, so entries come out in hash order, not file order. On a missing
	 * or unreadable file the stack trace is printed and an empty list is returned, never null.
	 */
	private ArrayList<String> readResourceProperties(File file)
	{
		ArrayList<String> resListProp = null;
		String encoding = "";
		try
		{
			resListProp = new ArrayList<String>();

			Properties pro = new Properties();
			BaseLogger.log("3", null, null, "Reading resource from [" + file.getPath() + "]");
			if (CommonConstants.ENCODING != null && CommonConstants.ENCODING.length() != 0)
			{
				encoding = CommonConstants.ENCODING;
			}
			else
			{
				encoding = "ISO-8859-8";
			}
			BaseLogger.log("3", null, null, "ResourceModifier readResourceProperties encoding ["+encoding+"]");
			// The stream is closed once loaded.
			FileInputStream proStream = new FileInputStream(file);
			try
			{
				pro.load(new InputStreamReader(proStream, encoding));
			}
			finally
			{
				proStream.close();
			}
			Set keySet = pro.keySet();
			Iterator i = keySet.iterator();
			String key = null,toAdd = null;

			while (i.hasNext())
			{
				key = i.next().toString();
				BaseLogger.log("3", null, null, "pro.getProperty(key) [" + pro.getProperty(key) + "] CommonConstants.ENCODING [" + CommonConstants.ENCODING + "]");
				// updateResourcePack splits again on the first '=', so a value that itself
				// contains '=' survives intact.
				toAdd = key + "=" + pro.getProperty(key);
				resListProp.add(toAdd);

			}
		}
		catch (FileNotFoundException s)
		{
			s.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}
		BaseLogger.log("0", null, null, "resListProp ::" + resListProp);
		return resListProp;
	}

	/**
	 * Same as getResourcePath, but reads paths linked to an enterprise code through
	 * ENTERPRISE_RES_PACK, ordered by LINE_NO. The resourceId argument is bound to ER.ENTERPRISE.
	 */
	public ArrayList<String> getEnterpriseResPath(String resourceId, String transDB)
	{
		 ResultSet rs = null;
		 String sSQL = "";
		 PreparedStatement pstmt = null;
		 ArrayList<String> resourceList = null;
		 Connection conn = null;

		 try
		{
			resourceList = new ArrayList();

			 ConnDriver connDriver = new ConnDriver();
			 conn = connDriver.getConnectDB(transDB);

			sSQL = "SELECT RES.RES_ID AS RES_ID,RES.RES_PATH AS RESPATH FROM RESOURCES RES,ENTERPRISE_RES_PACK ER WHERE RES.RES_ID = ER.RES_ID AND ER.ENTERPRISE = ? ORDER BY ER.LINE_NO";
			pstmt = conn.prepareStatement(sSQL);
			pstmt.setString(1, resourceId);
	        rs = pstmt.executeQuery();
			 while (rs.next())
			 {
				 if (rs.getString("RES_ID") != null)
				 {
				 }
				resourceList.add(rs.getString("RESPATH"));
			 }
			 if (pstmt != null){pstmt.close();pstmt = null;}
			 if (rs != null){rs.close();rs = null;}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception : ResourceModifier : getResourcePath() : \n "+e);
			e.printStackTrace();
		}
		finally
		 {
			try
			{
				if (conn != null){conn.close();conn = null;}
				if (pstmt != null){pstmt.close();pstmt = null;}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception : ResourceModifier : finally() : \n "+e);
				e.printStackTrace();
			}
		 }
		return resourceList;
	}

	/**
	 * True only when the existence-checking path search finds a file in one of the resource
	 * directories.
	 */
	public boolean isPropertiesFileExist(ArrayList<String> resourceList, String objName, String objContext, String pageContext, String editor, String formName)
	{
		String popertiesFilePath = getPropertiesFilePath(resourceList, objName, objContext, pageContext, editor, formName);
		if(popertiesFilePath != null && popertiesFilePath.length() > 0)
		{
			return true;
		}
		return false;
	}

	public String getPropertiesFilePath(ArrayList<String> resourceList, String objName, String objContext, String pageContext, String editor, String formName)
	{
		return getPropertiesFilePath(resourceList, objName, objContext, pageContext, editor, formName, true);
	}

	/**
	 * Builds the same main file name as modifyResource for each resource path, without a directory
	 * check, and returns the first one that exists. With isFileExistCheck false, the first entry's
	 * candidate path is returned without touching the disk. A null or empty list, no match, or any
	 * exception gives "".
	 */
	public String getPropertiesFilePath(ArrayList<String> resourceList, String objName, String objContext, String pageContext, String editor, String formName, boolean isFileExistCheck)
	{
		int totResourceCount = 0;
		String resourcePath = "";
		String popertiesFilePath = "";
		File resfile = null;
		String newObjContext = "";
		try
		{
			if(resourceList != null)
			{
				totResourceCount = resourceList.size();
			}

			BaseLogger.log("3", null, null, "ResourceModifier : isPropertiesFileExist : resourceMapList ["+resourceList+"]");
			for(int ctr=0; ctr<totResourceCount; ctr++)
			{
				resourcePath = resourceList.get(ctr);
				popertiesFilePath = "";
				resfile = null;
				BaseLogger.log("3", null, null, "resourcePath ["+resourcePath+"]");

				if(resourcePath == null || "".equals(resourcePath))
				{
					resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
				}

				if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				{
					newObjContext = formName;
				}
				else
				{
					newObjContext = objContext;
				}

				// Example: "/res", objName "emp", pageContext "2", objContext "E" and no form name
				// give "/res/emp_2E.properties".
				popertiesFilePath = resourcePath + File.separator + objName + "_" + pageContext + newObjContext + ".properties";

				if(isFileExistCheck==false)
				{
					return popertiesFilePath;
				}

				resfile = new File(popertiesFilePath);
				if(resfile != null && resfile.exists())
				{
					return popertiesFilePath;
				}

				resfile = new File(popertiesFilePath);
				if("RCPEditor".equalsIgnoreCase(editor))
				{
					if (resfile != null && !resfile.exists())
					{
						String oldPopertiesFilePath = resourcePath + File.separator + objName + "_" + pageContext + newObjContext + ".properties";
						File oldResfile = new File(oldPopertiesFilePath);
						if (oldResfile != null && oldResfile.exists())
						{
							if(oldResfile.renameTo(resfile))
							{
								BaseLogger.log("3", null, null, "file moved from ["+oldPopertiesFilePath+"] to ["+popertiesFilePath+"]");
							}
							return oldPopertiesFilePath;
						}
					}
				}
			}
		}catch(Exception e)
		{
			return "";
		}

		return "";
	}

	/**
	 * Builds the per-profile, per-user table file path used by modifyResource when the resource
	 * list is empty. When isFileExistCheck is true, "" is returned if the file does not exist;
	 * exceptions are printed and also give "".
	 */
	public String getTablePropertiesFilePath(String objName, String objContext, String pageContext, String editor, String formName, String userId, boolean isFileExistCheck, String profileId)
	{
		try
		{
			String resourcePath = CommonConstants.RESOURCE_PROFILE_PATH;
			String popertiesFilePath = "";
			File resfile = null;
			String newObjContext = "";

			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
			{
				newObjContext = formName;
			}
			else
			{
				newObjContext = objContext;
			}

			popertiesFilePath = resourcePath + File.separator + profileId + File.separator + userId + File.separator + objName + "_" + pageContext + newObjContext + "_table.properties";

			if(isFileExistCheck==false)
			{
				return popertiesFilePath;
			}

			resfile = new File(popertiesFilePath);
			if(resfile != null && resfile.exists())
			{
				return popertiesFilePath;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * True when the per-profile, per-user table properties file exists on disk.
	 */
	public boolean isTablePropertiesFileExist(String objName, String objContext, String pageContext, String editor, String formName, String userId, String profileId)
	{
		String popertiesFilePath = getTablePropertiesFilePath(objName, objContext, pageContext, editor, formName, userId, true, profileId);
		if(popertiesFilePath != null && popertiesFilePath.length() > 0)
		{
			return true;
		}

		return false;
	}
}
