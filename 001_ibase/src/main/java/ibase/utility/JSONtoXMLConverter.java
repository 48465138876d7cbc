/*
 * Turns a JSON text into an XML string by walking the parsed tree recursively. Object keys become
 * element names, strings become CDATA content, each array item repeats its key as an element, and
 * an "attrib" object supplies XML attributes. When a key map is given, the public converter first
 * reshapes the JSON with updateJSONKeysAsDetail into a root array of header-plus-detail objects,
 * converts it, then merges adjacent root elements. The remaining public methods read form-shaped
 * JSON: getJSONArrayJSONObject walks down single-key nested objects to the level that holds the
 * data, keeping the levels it passes in multiLevleJson, and the two map builders number the detail
 * keys and column names found at that level.
 */
package ibase.utility;

import ibase.webitm.utility.ITMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;

/**
 * JSONtoXMLConverter class provides utility functions to convert JSON String (JSONString) to XML String .
 */

public class JSONtoXMLConverter {

	/**
	 * Levels passed through by getJSONArrayJSONObject while it descends, so a scalar hit can fall
	 * back to the enclosing level; every return from that method clears it, so it holds nothing
	 * between calls.
	 */
	private ArrayList<JSONObject> multiLevleJson = new ArrayList<JSONObject>();
	
	/**
	 * The jsonToXMLString converts JSONString to XMLString. This is wrapper function of
	 * jsonToXMLString(String jsonString, HashMap<String, String> keyDetailMap)
	 * @param jsonString	the JSONString string
	 * @return	the converted XML string
	 * @throws	ITMException	thrown during JSON parsing of jsonString
	 */
	public String jsonToXMLString(String jsonString) throws ITMException {
		// The cast selects the map overload over the private (Object, String) one, which a bare
		// null would make ambiguous; with no map no reshaping or root merging happens.
		return jsonToXMLString(jsonString, (HashMap)null);
	}
	
	/**
	 * The jsonToXMLString converts JSONString string to XMLString.
	 * @param jsonString	the JSONString string
	 * @param keyDetailMap	the key value pair for Root and Detail node tag name e.g. will be key:parentKey, value:Details
	 * @return					the converted XML string
	 * @throws	ITMException
	 * @see org.codehaus.jettison.json.JSONObject
	 * @see java.util.Iterator
	 */
	public String jsonToXMLString(String jsonString, HashMap<String, String> keyDetailMap) throws ITMException {
		String xmlString = "";
		try {
		    E12GenericUtility genericUtility = new E12GenericUtility();
            // Invalid text is rejected before parsing, and the JSONException is wrapped into
            // ITMException by the catch below.
            if(!genericUtility.isJSONValid(jsonString)) {
                throw new JSONException("Invalid JSONString");
            }
            
			JSONObject jsonObject = new JSONObject(jsonString);
			if(keyDetailMap != null) {
				// updateJSONKeysAsDetail logs and swallows its own errors, so a partly built
				// object can reach the converter.
				jsonObject = updateJSONKeysAsDetail(jsonObject, keyDetailMap);
			}
			// A null tag makes each top-level key its own element; no enclosing element is added
			// around the whole output.
			xmlString = jsonToXMLString(jsonObject, null);
			BaseLogger.log("3", null, null, "xmlString : [" + xmlString + "]");
			if(keyDetailMap != null) {
				String rootKey = "Root";
				if(keyDetailMap.containsKey("rootKey") && keyDetailMap.get("rootKey") != null)
					rootKey = keyDetailMap.get("rootKey");
				// Each array item under the root key becomes its own element, so two rows give
				// "<Root>A</Root><Root>B</Root>"; removing every "</Root><Root>" boundary yields
				// "<Root>AB</Root>".
				if(xmlString.indexOf("</" + rootKey + "><" + rootKey + ">") != -1) {
					xmlString = xmlString.replace("</" + rootKey + "><" + rootKey + ">", "");
				}
			}
		} catch (JSONException e) {			
			throw new ITMException(e);
		}
		return xmlString;
	}
	
	/**
	 * Builds XML from a JSON value. An object emits one element per key, recursing into nested
	 * objects and arrays. An array emits one element per item, named after tagName or "array". A
	 * scalar with a tag becomes a CDATA element, and a scalar without a tag becomes quoted text.
	 */
	@SuppressWarnings("unchecked")
	private static String jsonToXMLString(Object object, String tagName) throws JSONException {
		JSONObject jo;
		StringBuilder sb = new StringBuilder();
		String string="";

		if (object instanceof JSONObject) {
			jo = (JSONObject) object;
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jo.opt(key);
				if (value == null) {
					// A missing value counts as empty and is written as a self-closing element
					// further down.
					value = "";
				} else if (value.getClass().isArray()) {
					value = new JSONArray((JSONTokener) value);
				}
				if (value instanceof String) {
					string = (String) value;
				}else{
					string = null;
					
				}
				if (value instanceof JSONObject) {
					// An "attrib" child is not emitted as an element because appendXMLAttrib
					// already turned it into attributes of the enclosing element.
					if (! "attrib".equals(key)) {
					    sb.append('<');
						sb.append(key);							
						sb.append(appendXMLAttrib(value));
						sb.append('>');
						sb.append(jsonToXMLString(value, null));
						sb.append("</");
						sb.append(key);
						sb.append('>');
					}
				} else if (value instanceof JSONArray) {
					JSONArray ja = (JSONArray) value;
					for (int f=0; f<ja.length(); f++) {
						Object val = ja.get(f);
						// A nested array is wrapped in the key's element and its items get the tag
						// "array", e.g. {"a":[[1,2]]} gives
						// <a><array><![CDATA[1]]></array><array><![CDATA[2]]></array></a>.
						if (val instanceof JSONArray) {
							sb.append('<');
							sb.append(key);
							sb.append('>');
							sb.append(jsonToXMLString(val, null));
							sb.append("</");
							sb.append(key);
							sb.append('>');
						} else if (val instanceof JSONObject) {
							System.out.println("For Loop value instanceof JSONArray "+ key);
                                                        // Keys containing "detail" in any case are treated
                                                        // as detail rows. When appendXMLAttrib returns an
                                                        // empty string (first key not "attrib"), the row
                                                        // gets an empty dbID, a 1-based domID from its
                                                        // position (the third item gets domID='3') and a
                                                        // default attribute element. An empty object yields
                                                        // a single space instead, so it skips these
                                                        // defaults.
                                                        if(key.toLowerCase().indexOf("detail")!=-1){
							    System.out.println("For Loop value instanceof JSONObject "+ key);
							    sb.append('<');
							    sb.append(key);
							    System.out.println("appendXMLAttrib(val) ["+appendXMLAttrib(val)+"]");
							    String detAtt = appendXMLAttrib(val);
							    if(detAtt != null && detAtt.length() > 0) {
							        sb.append(detAtt);
								sb.append('>');
							    } else {
								sb.append(" dbID='' domID='"+(f+1)+"' ");
								sb.append('>');
                                                                sb.append("<attribute pkNames='' status='N' updateFlag='A' selected='N'/>\n");
							    }
							    sb.append(jsonToXMLString(val, null));
							    sb.append("</");
							    sb.append(key);
							    sb.append('>');
                                                        }
                                                        else{
                                                            sb.append('<');
                                                            sb.append(key);                                                            
                                                            sb.append(appendXMLAttrib(val));
                                                            sb.append('>');
                                                            sb.append(jsonToXMLString(val, null));
                                                            sb.append("</");
                                                            sb.append(key);
                                                            sb.append('>');
                                                        }
						} else {
						    System.out.println("Else JSONArray "+ key);
							// Each scalar item becomes its own element named after the key, so
							// "c":["x","y"] gives two <c> elements.
							sb.append(jsonToXMLString(val, key));
						}
					}
				} else if ("".equals(value)) {
					sb.append('<');
					sb.append(key);
					sb.append("/>");
				} else {
					sb.append(jsonToXMLString(value, key));
				}
			}
			return sb.toString();
		} else if (object != null) {
			if (object.getClass().isArray()) {
				object = new JSONArray((JSONTokener) object);
			}
			if (object instanceof JSONArray) {
				JSONArray ja = (JSONArray) object;
				for (int f=0; f<ja.length(); f++) {
					Object val = ja.get(f);
					// Items of an untagged array are named "array"; a tagged array repeats its tag
					// for every item.
					sb.append(jsonToXMLString(val, (tagName == null) ? "array" : tagName));
				}
				return sb.toString();
			}
		}
		
		// Scalars land here, and a null object is written as the text "null".
		string = (object == null) ? "null" : object.toString();
		String output;
		if (tagName == null) {
			// Without a tag name the value is returned in double quotes with no element around it.
			output = "\"" + string + "\"";
		} else if (string.length() == 0) {
			// Empty text gives a self-closing element rather than an empty CDATA section.
			output = "<" + tagName + "/>";
		} else {
			// a "]]>" inside the value would end the CDATA section early, so it is split across two sections
			output = "<" + tagName + "><![CDATA[" + string.replace("]]>", "]]]]><![CDATA[>") + "]]></" + tagName + ">";
		}
		return output;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String appendXMLAttrib(Object object) {
		JSONObject jo;
		StringBuilder sb = new StringBuilder(" ");
		try {
			if (object instanceof JSONObject) 
			{
				jo = (JSONObject) object;
				Iterator<String> keys = jo.keys();
				if(keys.hasNext())	{
					String key=keys.next();
					Object value = jo.opt(key);
					if (value == null) {
						value = "";
					} else if (value.getClass().isArray()) {
						value = new JSONArray((JSONTokener) value);
					}

					// only an "attrib" object as first key yields attributes; its "@"-prefixed keys become name='value' pairs
					if ("attrib".equals(key))
					{
						jo=(JSONObject) value;
						Iterator<String> keys1 = jo.keys();
						while (keys1.hasNext()) {
							String key1 = keys1.next();
							Object value1 = jo.opt(key1);
							if (value1 == null) {
								value1 = "";
							} else if (value1.getClass().isArray()) {
								value1 = new JSONArray((JSONTokener) value1);
							}
							if(key1.startsWith("@"))
							{
								key1=key1.substring(1);
								sb.append(key1);
								sb.append('=');
								// Values are escaped because they are written inside single
								// quotes; a nested value is written as its JSON text.
								sb.append("'" + escapeXMLAttribute(value1.toString()) + "'");
								sb.append(" ");
							}
						}
						return sb.toString();
					}
					return "";
				}
			}
		} 
		catch(JSONException e) {			
		    e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the five XML special characters with entity references, e.g. "a'b&c" becomes
	 * "a&apos;b&amp;c"; other characters are copied unchanged.
	 */
	private static String escapeXMLAttribute(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '\'': out.append("&apos;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Reshapes the input so each top-level object, and each object item of a top-level array,
	 * becomes a wrapper {parentKey: {its string fields}, mappedArrayKey: array, ...}. All wrappers
	 * are collected under one rootKey array. For example, {"h":{"a":"1","lines":[...]}} with lines
	 * mapped to "Detail2" becomes {"Root":[{"Detail1":{"a":"1"},"Detail2":[...]}]}. Numbers,
	 * booleans and nested objects are dropped. Null input returns null, and on an exception the
	 * partly built result is returned after logging.
	 */
	public JSONObject updateJSONKeysAsDetail(JSONObject jsonObject, HashMap<String, String> keyDetailMap) {		
		JSONObject rootJson = new JSONObject();				
		try {		
			Iterator<String> keys;
			Object value;
			String key;
			
			JSONObject jsonObj;
			JSONObject mainJsonObj;
			JSONObject detail1JsonObj;
			JSONArray detailJsonArr; 			
			String string = "";			

			BaseLogger.log("3", null, null, "keyDetailMap : ["+keyDetailMap+"]");
			BaseLogger.log("3", null, null, "jsonObject : ["+jsonObject+"]");
			if(jsonObject == null) {
				return null;
			}
			// One array is shared across all top-level keys, so wrappers from every key end up
			// under the same root key.
			detailJsonArr = new JSONArray();
			jsonObj = jsonObject;
			Iterator<String> rootKeys = jsonObject.keys();
			while (rootKeys.hasNext()) {
				key = rootKeys.next();
				value = jsonObject.opt(key);
				if(value instanceof  JSONObject) {
					jsonObj = (JSONObject)value;
					keys = jsonObj.keys();
					
					detail1JsonObj = new JSONObject();
				    mainJsonObj = new JSONObject();
				    String parentKey = "Detail1";
				    if(keyDetailMap != null && keyDetailMap.containsKey("parentKey") && keyDetailMap.get("parentKey") != null)
				    	parentKey = keyDetailMap.get("parentKey");
					// The header object is stored before it is filled; the same instance is kept,
					// so string fields added below still appear under parentKey.
					mainJsonObj.put(parentKey, detail1JsonObj);
					while (keys.hasNext()) {
						key = keys.next();
						value = jsonObj.opt(key);
						if (value instanceof String) {
							string = (String) value;
						} else {
							string = null;
						}
						// This is true only when the value was a String, so only string fields are
						// copied into the header.
						if (string instanceof String) {
							detail1JsonObj.put(key, value);
						}
						if (value instanceof  JSONArray) {
							JSONArray jsonArray = (JSONArray)value;
						
							String newKey = key;
							// Array keys are renamed through the map; keys the map lacks are kept
							// as they are.
							if(keyDetailMap != null && keyDetailMap.containsKey(key) && keyDetailMap.get(key) != null)
								newKey = keyDetailMap.get(key);
							mainJsonObj.put(newKey, jsonArray);
						}					
					}
					detailJsonArr.put(mainJsonObj);
					
					String rootKey = "Root";
					if(keyDetailMap != null && keyDetailMap.containsKey("rootKey") && keyDetailMap.get("rootKey") != null)
						rootKey = keyDetailMap.get("rootKey");
					// Put again on each pass with the same array and key, so rootJson ends with a
					// single root entry holding every wrapper.
					rootJson.put(rootKey, detailJsonArr);
				} else if(value instanceof  JSONArray){
					JSONArray valueJsonArr = (JSONArray)value;
					for (int jsonArrItr = 0; jsonArrItr < valueJsonArr.length(); jsonArrItr++) {						
						value = valueJsonArr.get(jsonArrItr);
						// An array directly inside a top-level array adds no wrapper.
						if(value instanceof  JSONArray) {
							;
						} else if(value instanceof  JSONObject) {
							jsonObj = (JSONObject)value;
							keys = jsonObj.keys();
							
							detail1JsonObj = new JSONObject();
						    mainJsonObj = new JSONObject();
						    String parentKey = "Detail1";
						    if(keyDetailMap != null && keyDetailMap.containsKey("parentKey") && keyDetailMap.get("parentKey") != null)
						    	parentKey = keyDetailMap.get("parentKey");
							mainJsonObj.put(parentKey, detail1JsonObj);
							while (keys.hasNext()) {
								key = keys.next();
								value = jsonObj.opt(key);
								if (value instanceof String) {
									string = (String) value;
								} else {
									string = null;
								}
								if (string instanceof String) {
									detail1JsonObj.put(key, value);
								}
								if (value instanceof  JSONArray) {
									JSONArray jsonArray = (JSONArray)value;
								
									String newKey = key;
									if(keyDetailMap != null && keyDetailMap.containsKey(key) && keyDetailMap.get(key) != null)
										newKey = keyDetailMap.get(key);
									mainJsonObj.put(newKey, jsonArray);
								}					
							}
							detailJsonArr.put(mainJsonObj);
						}
					}	
					String rootKey = "Root";
					if(keyDetailMap != null && keyDetailMap.containsKey("rootKey") && keyDetailMap.get("rootKey") != null)
						rootKey = keyDetailMap.get("rootKey");
					rootJson.put(rootKey, detailJsonArr);
				}
			}
		} catch(JSONException jex) {			
			jex.printStackTrace();
			BaseLogger.log("0", null, null, "JSONException in updateJSONKeysAsDetail : ["+jex.getMessage()+"]");
		} catch(Exception jex) {			
			jex.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in updateJSONKeysAsDetail : ["+jex.getMessage()+"]");
		}
		BaseLogger.log("3", null, null, "rootJson : ["+rootJson+"]");
		return rootJson;		
	}
	
	/**
	 * Looks only at the first key the iterator yields at each level. An array value returns the
	 * current object. A scalar value returns the last stored level, or the current object at the
	 * top. An object value stores the current object and descends. For
	 * {"a":{"b":{"x":"1","y":[...]}}}, x is scalar at the third level, so {"b":{...}} is returned.
	 * An empty object returns itself.
	 */
	public Object getJSONArrayJSONObject(JSONObject json)  throws JSONException {
		Iterator<String> keys = json.keys();
		String key = "";
		Object value = "";
		while (keys.hasNext()) {
			key = keys.next();
			value = json.get(key);
			if (value instanceof JSONArray) {
				multiLevleJson.clear();
				return json;
			} else if (!(value instanceof JSONObject)) {
				if (multiLevleJson.size() > 0) {
					json = multiLevleJson.get(multiLevleJson.size() - 1);
				}
				multiLevleJson.clear();
				return json;
			}
			multiLevleJson.add(json);
			
			return getJSONArrayJSONObject((JSONObject) value);
		}
		multiLevleJson.clear();
		return json;
	}
	
	
	/**
	 * Numbers detail keys from 1. It takes the level found by getJSONArrayJSONObject and records
	 * its keys. At the first array value, it adds every array-valued key inside that array's
	 * object items, numbered after the current map size, then stops. For example,
	 * {"Detail1":[{"a":"x","Detail2":[...]}]} gives {1:"Detail1",2:"Detail2"}.
	 */
	public HashMap<Integer, String> getJSONFormDetailsMap(String jsonString) throws ITMException{
	    JSONObject jsonObject;
	    Iterator<String> keys;
            Object value;
            String key;
            int ctr = 1;
            
            HashMap<Integer, String> jsonDetailKeyMap = new HashMap<Integer, String>();
            BaseLogger.log("2", null, null, "In getJsonFormDetailsMap :: jsonString : ["+jsonString+"]");
            try {
                jsonString = E12GenericUtility.checkNull(jsonString);

                jsonObject = new JSONObject(jsonString);
                // getJSONArrayJSONObject always returns a JSONObject here, so the cast holds.
                jsonObject = (JSONObject) getJSONArrayJSONObject(jsonObject);
                keys = jsonObject.keys();
                
                while (keys.hasNext()) {
                    key = keys.next();
                    value = jsonObject.opt(key);
                    // ctr stays 1, so every key visited is stored under 1 and the last one visited
                    // before the loop stops remains.
                    jsonDetailKeyMap.put(ctr, key);
            
                    if (value instanceof JSONObject) {                            
                    } else if (value instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) value;
                            for (int itrJsonArray = 0; itrJsonArray < jsonArray.length(); itrJsonArray++) {
                                    value = jsonArray.get(itrJsonArray);

                                    if (value instanceof JSONArray) {
                                            ;
                                    } else if (value instanceof JSONObject) {
                                            jsonObject = (JSONObject) value;
                                            keys = jsonObject.keys();

                                            while (keys.hasNext()) {
                                                    key = keys.next();
                                                    value = jsonObject.opt(key);

                                                    if (value instanceof JSONArray) {
                                                        // The same key found in several items is added once
                                                        // per item, e.g. two rows each holding Detail2 fill
                                                        // slots 2 and 3.
                                                        jsonDetailKeyMap.put(jsonDetailKeyMap.size()+1, key);
                                                    }
                                            }
                                    }
                            }
                            // only the first array found is processed
                            break;
                    }
                }
            } catch (JSONException e) {
                BaseLogger.log("3", null, null, "JSONException :: In getJSONFormDetailsMap : [" + e.getMessage() + "]");
                e.printStackTrace();
                throw new ITMException(e);
            } catch (Exception e) {
                BaseLogger.log("3", null, null, "Exception :: In getJSONFormDetailsMap : [" + e.getMessage() + "]");
                e.printStackTrace();
                throw new ITMException(e);
            }
	    return jsonDetailKeyMap;
	}
	
	/**
	 * Maps form numbers to column names at the level found by getJSONArrayJSONObject. Slot 1 holds
	 * the string-valued keys of the array's objects, and each nested array adds a new slot with
	 * the keys of its first object. For example, [{"a":"1","Detail2":[{"p":"x","q":"y"}]}] gives
	 * {1:[a], 2:[p,q]}. Slot 1 is rewritten whenever a string key is seen, so a detail list placed
	 * there first is replaced.
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
    public HashMap<Integer, ArrayList<String>> getFormColNameInfoMap(String dataStr) throws ITMException {
	    ArrayList<String> colName;
	    JSONArray jsonArr=null;
	    JSONObject jsonObj=null;
	    JSONObject objects = null;
	    String key="";
	    Object value;
	    HashMap<Integer, ArrayList<String>> formWiseColMap = new HashMap<Integer, ArrayList<String>>();
	    try {
                colName = null;
                dataStr = E12GenericUtility.checkNull(dataStr);
                 jsonObj = new JSONObject(dataStr);
                jsonObj = (JSONObject) getJSONArrayJSONObject(jsonObj);

                Iterator<String> keys = jsonObj.keys();
                while(keys.hasNext())
                {
                        // A fresh list is started for every top-level key, so slot 1 reflects only
                        // the last array processed.
                        colName = new ArrayList<String>();
                        key=keys.next();
                        value = jsonObj.opt(key);
                        if(value instanceof JSONObject)
                        {
                        	// no statements to write here
                        }
                        else if(value instanceof JSONArray)
                        {
                                jsonArr = (JSONArray)value;
                                for(int i = 0; i<jsonArr.length(); i++)
                                {
                                	// Each item must be an object; any other item raises
                                	// JSONException, which is rethrown as ITMException.
                                	objects = jsonArr.getJSONObject(i);
                                  
                                    Iterator key2 = objects.keys();
                                    while(key2.hasNext())
                                    {
                                        key=(String)key2.next();
                                        value=objects.opt(key);
                                        if(value instanceof String)
                                        {
					    colName.add(key);
                                            formWiseColMap.put(1, colName);
                                        }
                                        else if(value instanceof JSONArray)
                                        {
                                            JSONArray jsonArray = (JSONArray)value;
                                            // Only the first row supplies detail column names; an
                                            // empty array raises JSONException, which ends in
                                            // ITMException.
                                            JSONObject detailJsonObj = jsonArray.getJSONObject(0);
                                            Iterator<String> detailKeys = detailJsonObj.keys();
                                            ArrayList<String> detailColName = new ArrayList<String>();
                                            while(detailKeys.hasNext())
                                            {
                                                key=detailKeys.next();
                                                value = detailJsonObj.opt(key);
                                                detailColName.add(key);
                                            }
                                            // Numbered after the current size, so repeated detail
                                            // arrays across rows each add a new slot.
                                            formWiseColMap.put(formWiseColMap.size()+1, detailColName);
                                        }
                                    }
                                }
                        }
                }
            } catch (JSONException e) {
                BaseLogger.log("3", null, null, "JSONException :: In getFormColNameInfoMap : [" + e.getMessage() + "]");
                e.printStackTrace();
                throw new ITMException(e);
            } catch (Exception e) {
                BaseLogger.log("3", null, null, "Exception :: In getFormColNameInfoMap : [" + e.getMessage() + "]");
                e.printStackTrace();
                throw new ITMException(e);
            }
	    BaseLogger.log("3", null, null, "formWiseColMap : ["+formWiseColMap+"]");
	    return formWiseColMap; 
	}
}
