/*
 * Rewrites a JSON object in which some keys carry transformation instructions, e.g.
 * "trim::pad#5,0@amount". processData parses the text and has getKeyAndFunctionListToBeProcess
 * pick the keys and build each function chain through getFunctionList. It then runs each chain
 * over that key's string value. updateExtratedData replaces each processed key with the plain
 * field name after '@'. On any exception the error is logged and "" is returned.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class InvoiceDataPreprocessor{
	
	public String processData(String extractedDataStr)
	{
		String processedData ="";
		try {
			
			JSONParser parser=new JSONParser();
			JSONObject extractedData = (JSONObject) parser.parse(extractedDataStr);
			
			Map<String, ArrayList<PreprocessorFunction>> keyListToBeProcess = getKeyAndFunctionListToBeProcess(extractedData);
			
			BaseLogger.log("3", null, null, "keyListToBeProcess : " +keyListToBeProcess);
			
			JSONObject processedJson = new JSONObject();
			ArrayList<PreprocessorFunction> functionList;
			
			/** Logic for processing the data and adding it to the JSON
			 * 
			 */
			for (Map.Entry<String, ArrayList<PreprocessorFunction>> functionDetails : keyListToBeProcess.entrySet()) {
				
				String key = functionDetails.getKey();
				// The value must be a JSON string or null; any other type throws
				// ClassCastException and the method returns "".
				String sourceValue = (String) extractedData.get(key);
				
				functionList = functionDetails.getValue();
				
				for (PreprocessorFunction function : functionList) {
					
					// Each function's output feeds the next, so "upper::trim" applies upper first,
					// then trim.
					sourceValue = function.invoke(sourceValue);
					
					// Rewritten after each function, so the last function's result wins; a key
					// with an empty function list is never stored and so is not renamed.
					processedJson.put(key, sourceValue);
				}
				
			}
			
			BaseLogger.log("3", null, null, "processedJson ["+processedJson+"]");
			updateExtratedData(extractedData,processedJson);
			processedData =extractedData.toString();
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in InvoiceDataPreprocessor :: processData "+e);
		}
		
		return processedData;
	}
	
	/** Collects the keys that contain '@' after the first character,
	 * in the form functions@field, with their function lists.
	 * 
	 */
	public Map<String, ArrayList<PreprocessorFunction>> getKeyAndFunctionListToBeProcess(JSONObject extractedData)
	{
		Map<String, ArrayList<PreprocessorFunction>> keyList  = new HashMap<String, ArrayList<PreprocessorFunction>>();
		Set<String> keys = extractedData.keySet();
		
		for (String key : keys) {
			// Requires '@' at index 2 or later, so "ab@x" qualifies but "a@x" and "@x" do not.
			if(key.indexOf("@")>1)
			{
				String sourceValue = (String) extractedData.get(key);
				ArrayList<PreprocessorFunction> details = getFunctionList(key);
				keyList.put(key, details);
			}
		}
		
		return keyList;
	}
	
	// Functions before '@' are separated by "::"; a function's parameters follow '#' separated by ','
	public ArrayList<PreprocessorFunction> getFunctionList(String key)
	{
		BaseLogger.log("3", null, null, "prosessKeys key : " +key);
		ArrayList<PreprocessorFunction> functionsList=new ArrayList<PreprocessorFunction>();
		
		PreprocessorFunction functionDetailObject;
		String keyField = key;
		
		if(key.length() >1)
		{
			keyField = keyField.substring(keyField.indexOf("@")+1);
			key = key.substring(0, key.indexOf("@"));
			
			String keys[] = key.split("::");
			
			for(String details : keys)
			{
				if(details.contains("#"))
				{
					// "pad#5,0" gives name "pad" and parameters ["5","0"]; an entry without '#'
					// gets an empty parameter array.
					String functionDetails[] = details.split("#");
					
					String funName = functionDetails[0];
					String funparamsArr[] = functionDetails[1].split(",");
					
					functionDetailObject = new PreprocessorFunction(funName, funparamsArr);
					functionsList.add(functionDetailObject);
				}
				else
				{
					PreprocessorFunction functionDetails = new PreprocessorFunction(details,new String[]{});
					functionsList.add(functionDetails);
				}
			}
			
			return functionsList;
		}
		else {
			return functionsList;
		}
		
	
	}
	
	/**
	 * Needed because JSONObject is a raw Map, so put() is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private void updateExtratedData(JSONObject extratedData,JSONObject updatedData)
	{
		Set<String> keys = updatedData.keySet();
		
		for(String key : keys)
		{
			// The original key is removed before the plain field is written, so only the renamed
			// entry remains.
			extratedData.remove(key);

			// "trim::pad#5,0@amount" becomes "amount"; an existing "amount" entry is overwritten.
			String newkey = key.substring(key.indexOf("@")+1);

			extratedData.put(newkey, updatedData.get(key));
			
		}
	}
	
	

}
