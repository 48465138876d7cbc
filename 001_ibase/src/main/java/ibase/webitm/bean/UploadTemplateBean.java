/*
 * A serializable holder for the state of one upload-template operation. It keeps the target
 * object's identity strings, the chosen and default templates, file locations, sharing and rights
 * flags, and a set of per-sheet maps keyed by an Integer index. Callers fill it through setters
 * and read it back through getters. Each accessor stores or returns the reference it is given, so
 * a map changed after being set or read is changed inside the bean as well. getMatrixColSpan is
 * the only accessor with logic: it falls back to 0 when no span map is set or the sheet is absent.
 */
package ibase.webitm.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

public class UploadTemplateBean implements Serializable
{
	/**
	 * A fixed version id keeps serialized instances readable only as long as this value stays 1L
	 * and the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;  
    private String objName;
    private String objDesc;
    private String fileType;
    private String filePath;
    private String selectedTemplate;
    private String defaultTemplate;
    private String tabName;
    private String uploadFilepath;
    private String caller;
    /**
     * These flag and rights values are kept as strings rather than booleans, so their accepted
     * values are whatever callers put in; the class does no checking.
     */
    private String isRetainPkValue,shareScope,scopeValue,tempRightsChar,isDefaultTemp,tempAddUser,rightChar,isAutoConfirm;
    /**
     * tabNo and noOfSheets are primitives, so they read as 0 until set, while every object field
     * reads as null.
     */
    private int tabNo;
    private int noOfSheets;
    
    /**
     * The HashMap fields below give no iteration order. Callers that need key order rely on the
     * TreeMap and LinkedHashMap fields instead.
     */
    private HashMap<String,String> objListMap;
    private HashMap<String,HashMap<String,String>> templateMap;
    private HashMap<Integer,String> excelSheetInfo;
    private HashMap<Integer,String> sheetInfo;
    /**
     * Being a TreeMap, formDetailInfo iterates its Integer keys in ascending order, for example 1,
     * 2, 10 rather than insertion order.
     */
    private TreeMap<Integer,String> formDetailInfo; 
    private HashMap<Integer,ArrayList<String>> excelColListMap;
    private HashMap<Integer,HashMap<String,Integer>> matrixRowMap;
    private HashMap<Integer,HashMap<String,HashMap<String,String>>> allFormDefineValueMap;
    /**
     * The inner LinkedHashMaps here and in the next four fields keep their String keys in
     * insertion order, so column lists come back in the order they were added.
     */
    private HashMap<Integer,LinkedHashMap<String,HashMap<String,String>>> defineMapDataMap; 
    private HashMap<Integer,LinkedHashMap<String,String>> actualColListMap;
    private HashMap<Integer, LinkedHashMap<String,String>> mapLogicValueMap;
    private HashMap<Integer, LinkedHashMap<String,String>> mapLogicDataMap;
    private HashMap<Integer, LinkedHashMap<String,String>> targetColAllMap;
    private HashMap<Integer, ArrayList<String>> allFormActualColListMap;
    /**
     * defineMapSet is declared as a plain Set, so the bean serializes only if the set instance
     * passed to setDefineMapSet is itself serializable.
     */
    private Set<String> defineMapSet;
    /**
     * fromHomePage defaults to false, so only callers that explicitly set it see true.
     */
    private boolean fromHomePage = false;
    /**
     * matrixColSpanMap stays null until setMatrixColSpanMap is called; getMatrixColSpan checks for
     * that instead of failing.
     */
    private HashMap<String,Integer> matrixColSpanMap= null;
    
    public UploadTemplateBean()
    {
    }
    public String getObjName()
    {
        return objName;
    }

    public void setObjName(String objName)
    {
        this.objName = objName;
    }



    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

	
	public String getSelectedTemplate()
	{
		return selectedTemplate;
	}

	public void setSelectedTemplate(String selectedTemplate)
	{
		this.selectedTemplate = selectedTemplate;
	}

	public int getTabNo()
	{
		return tabNo;
	}

	public void setTabNo(int tabNo)
	{
		this.tabNo = tabNo;
	}

	public String getTabName()
	{
		return tabName;
	}

	public void setTabName(String tabName)
	{
		this.tabName = tabName;
	}

	public String getUploadFilepath()
	{
		return uploadFilepath;
	}

	public void setUploadFilepath(String uploadFilepath)
	{
		this.uploadFilepath = uploadFilepath;
	}

	public String getCaller()
	{
		return caller;
	}

	public void setCaller(String caller)
	{
		this.caller = caller;
	}

	/**
	 * Like every getter here, this returns the live map, not a copy.
	 */
	public HashMap<String, String> getObjListMap()
	{
		return objListMap;
	}

	public void setObjListMap(HashMap<String, String> objListMap)
	{
		this.objListMap = objListMap;
	}

	public HashMap<Integer, String> getExcelSheetInfo()
	{
		return excelSheetInfo;
	}

	public void setExcelSheetInfo(HashMap<Integer, String> excelSheetInfo)
	{
		this.excelSheetInfo = excelSheetInfo;
	}

	public HashMap<Integer, String> getSheetInfo()
	{
		return sheetInfo;
	}

	public void setSheetInfo(HashMap<Integer, String> sheetInfo)
	{
		this.sheetInfo = sheetInfo;
	}

	public TreeMap<Integer, String> getFormDetailInfo()
	{
		return formDetailInfo;
	}

	public void setFormDetailInfo(TreeMap<Integer, String> formDetailInfo)
	{
		this.formDetailInfo = formDetailInfo;
	}

	public HashMap<Integer, ArrayList<String>> getExcelColListMap()
	{
		return excelColListMap;
	}

	public void setExcelColListMap(HashMap<Integer, ArrayList<String>> excelColListMap)
	{
		this.excelColListMap = excelColListMap;
	}

	public HashMap<Integer, HashMap<String, Integer>> getMatrixRowMap()
	{
		return matrixRowMap;
	}

	public void setMatrixRowMap(HashMap<Integer, HashMap<String, Integer>> matrixRowMap)
	{
		this.matrixRowMap = matrixRowMap;
	}

	public HashMap<Integer,LinkedHashMap<String, HashMap<String, String>>> getDefineMapDataMap()
	{
		return defineMapDataMap;
	}

	public void setDefineMapDataMap(HashMap<Integer,LinkedHashMap<String, HashMap<String, String>>> defineMapDataMap)
	{
		this.defineMapDataMap = defineMapDataMap;
	}

	public HashMap<Integer,LinkedHashMap<String, String>> getActualColListMap()
	{
		return actualColListMap;
	}

	public void setActualColListMap(HashMap<Integer,LinkedHashMap<String, String>> actualColListMap)
	{
		this.actualColListMap = actualColListMap;
	}

	public HashMap<Integer,LinkedHashMap<String, String>> getMapLogicValueMap()
	{
		return mapLogicValueMap;
	}

	public void setMapLogicValueMap(HashMap<Integer,LinkedHashMap<String, String>> mapLogicValueMap)
	{
		this.mapLogicValueMap = mapLogicValueMap;
	}

	public HashMap<Integer,LinkedHashMap<String, String>> getMapLogicDataMap()
	{
		return mapLogicDataMap;
	}

	public void setMapLogicDataMap(HashMap<Integer,LinkedHashMap<String, String>> mapLogicDataMap)
	{
		this.mapLogicDataMap = mapLogicDataMap;
	}

	public HashMap<Integer,LinkedHashMap<String, String>> getTargetColAllMap()
	{
		return targetColAllMap;
	}

	public void setTargetColAllMap(HashMap<Integer,LinkedHashMap<String, String>> targetColAllMap)
	{
		this.targetColAllMap = targetColAllMap;
	}
	public String getIsRetainPkValue()
	{
		return isRetainPkValue;
	}
	public void setIsRetainPkValue(String isRetainPkValue)
	{
		this.isRetainPkValue = isRetainPkValue;
	}
	public String getObjDesc()
	{
		return objDesc;
	}
	public void setObjDesc(String objDesc)
	{
		this.objDesc = objDesc;
	}

	public HashMap<String,HashMap<String,String>> getTemplateMap()
	{
		return templateMap;
	}

	public void setTemplateMap(HashMap<String,HashMap<String,String>> templateMap)
	{
		this.templateMap = templateMap;
	}

	public String getDefaultTemplate()
	{
		return defaultTemplate;
	}

	public void setDefaultTemplate(String defaultTemplate)
	{
		this.defaultTemplate = defaultTemplate;
	}

	public HashMap<Integer,HashMap<String, HashMap<String, String>>> getAllFormDefineValueMap()
	{
		return allFormDefineValueMap;
	}

	public void setAllFormDefineValueMap(HashMap<Integer,HashMap<String, HashMap<String, String>>> allFormDefineValueMap)
	{
		this.allFormDefineValueMap = allFormDefineValueMap;
	}

	public HashMap<Integer, ArrayList<String>> getAllFormActualColListMap()
	{
		return allFormActualColListMap;
	}

	public void setAllFormActualColListMap(HashMap<Integer, ArrayList<String>> allFormActualColListMap)
	{
		this.allFormActualColListMap = allFormActualColListMap;
	}
	public String getShareScope()
	{
		return shareScope;
	}
	public void setShareScope(String shareScope)
	{
		this.shareScope = shareScope;
	}
	public String getScopeValue()
	{
		return scopeValue; 
	}
	public void setScopeValue(String scopeValue)
	{
		this.scopeValue = scopeValue;
	}
	public String getTempRightsChar()
	{
		return tempRightsChar;
	}
	public void setTempRightsChar(String tempRightsChar)
	{
		this.tempRightsChar = tempRightsChar;
	}
	public String getIsDefaultTemp()
	{
		return isDefaultTemp;
	}
	public void setIsDefaultTemp(String isDefaultTemp)
	{
		this.isDefaultTemp = isDefaultTemp;
	}

	/**
	 * The accessor pair for isAutoConfirm drops the "Is" prefix. JavaBeans-style property lookup
	 * therefore sees this property as autoConfirm.
	 */
	public String getAutoConfirm()
	{
		return isAutoConfirm;
	}
	public void setAutoConfirm(String isAutoConfirm)
	{
		this.isAutoConfirm = isAutoConfirm;
	}
	public String getTempAddUser()
	{
		return tempAddUser;
	}
	public void setTempAddUser(String tempAddUser)
	{
		this.tempAddUser= tempAddUser;
	}
	
	public int getNoOfSheets()
	{
		return noOfSheets;
	}

	public void setNoOfSheets(int noOfSheets)
	{
		this.noOfSheets = noOfSheets;
	}
	/**
	 * The set is returned as stored, so a null set stays null and no empty set is made in its
	 * place.
	 */
	public Set<String> getDefineMapSet()
	{
		return defineMapSet;
	}

	public void setDefineMapSet(Set<String> defineMapSet)
	{
		this.defineMapSet = defineMapSet;
	}
	
	public void setRightChar(String rightChar){
		this.rightChar = rightChar;
	}
	public String getRightChar(){
		return rightChar;
	}
	
	public boolean getFromHomePage()
	{
		return fromHomePage;
	}

	public void setFromHomePage(boolean fromHomePage)
	{
		this.fromHomePage = fromHomePage;
	}
	
	/**
	 * Looks up a sheet's matrix column span and returns 0 when the map is unset or has no entry
	 * for the name. For example, with the map {"Sheet1"=3}, "Sheet1" gives 3, while "Sheet2" gives
	 * 0, and so does any name when the map is null.
	 */
	public int getMatrixColSpan(String sheetName)
	{
		int matrixColSpan = 0;
		if(matrixColSpanMap != null && matrixColSpanMap.containsKey(sheetName))
			matrixColSpan = matrixColSpanMap.get(sheetName);

		return matrixColSpan;
	}

	/**
	 * The map passed in is kept by reference, so later changes to it change what getMatrixColSpan
	 * returns.
	 */
	public void setMatrixColSpanMap(HashMap<String,Integer> sheetColSpan)
	{
		this.matrixColSpanMap = sheetColSpan;
	}
}
