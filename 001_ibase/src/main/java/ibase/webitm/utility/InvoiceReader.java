/*
 * Sends an invoice file to a configured data-extractor HTTP service and turns its JSON reply into
 * extracted invoice data, then runs further steps chosen by the doc type's process method string,
 * a list of codes joined by hyphens. readInvoice builds request parameters from the doc-type
 * configuration and posts the file. Depending on the codes, it may post again with the OCR text,
 * convert CSV layout data to JSON, call pineConeVLookup, run an item-code lookup or ask an AI
 * engine for item codes. Side results are kept in instance fields (OCR text, a per-step process
 * trail, an overview of the doc-type settings and a status letter), which callers read through the
 * getters after readInvoice returns.
 */
package ibase.webitm.utility;

import ibase.ai.entityid.DocumentProcessTrail;
import ibase.ai.entityid.ItemLookUp;
import ibase.ai.entityid.RasaAIEngine;
import ibase.ai.entityid.WitAIEngine;
import ibase.bis.utility.BISDictionary;
import ibase.hibernate.dao.DocTypeProcDAO;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceReader {

	/**
	 * Built by the File constructor as BI
	 * home/server/default/deploy/ibase.ear/ibase.war/webitm/InvoiceTemplate; stays null with the
	 * no-arg constructor.
	 */
	String templatePath;

	/**
	 * The file posted to the extractor service; readInvoice reads it, so it must be set through
	 * the File constructor first.
	 */
	File invoiceFile;

	/**
	 * JSON text of the per-step process trail, written at the end of readInvoice; the early
	 * returns for a missing file, a restart with another process method and itemCodeRequired false
	 * leave it unchanged.
	 */
	String docProcTrailData = "";
	public String getDocProcTrailData() {
		return docProcTrailData;
	}

	public void setDocProcTrailData(String docProcTrailData) {
		this.docProcTrailData = docProcTrailData;
	}

	/**
	 * Starts as "I"; readInvoice sets "C" after the mandatory-data path finishes, "E" on a service
	 * error status or an exception, and otherwise leaves it as it was.
	 */
	private String procStatus = "I";

	public String getProcStatus() {
		return procStatus;
	}

	public void setProcStatus(String procStatus) {
		this.procStatus = procStatus;
	}
	/**
	 * Set only when the first service reply carries an OCR_DATA key.
	 */
	private String ocrData = "";
	public String getOcrData() {
		return ocrData;
	}

	public void setOcrData(String ocrData) {
		this.ocrData = ocrData;
	}
	/**
	 * Backs getOverViewData/setOverViewData; readInvoice fills it with doc-type, entity and
	 * process settings as JSON.
	 */
	String viewData = "";

	public String getOverViewData() {
		return viewData;
	}

	public void setOverViewData(String viewData) {
		this.viewData = viewData;
	}
	

	public InvoiceReader() {

	}

	/**
	 * Example: with BI home /opt/bi on a Unix system the template path becomes
	 * /opt/bi/server/default/deploy/ibase.ear/ibase.war/webitm/InvoiceTemplate.
	 */
	public InvoiceReader(File invoiceFile) {
		this.invoiceFile = invoiceFile;
		String fileSeperator = File.separator;
		templatePath = CommonConstants.getBIHOME() + fileSeperator + "server" + fileSeperator + "default"
				+ fileSeperator + "deploy" + fileSeperator + "ibase.ear" + fileSeperator + "ibase.war" + fileSeperator
				+ "webitm" + fileSeperator + "InvoiceTemplate";

	}

	/**
	 * Defaults itemCodeRequired to true, so the AI item-code steps may run.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl) throws ITMException {
		return readInvoice(userInfo, extractTempl, true);
	}

	public String readInvoice(UserInfoBean userInfo, String extractTempl, boolean itemCodeRequired) throws ITMException {
		// Empty doc type and entity values make the doc-type lookup and the DOC_TYPE query run
		// with blank keys.
		return readInvoice(userInfo, extractTempl, itemCodeRequired, "", "", "", "");
	}

	/**
	 * Returns the extracted data as JSON text with ent_code and ent_name added, the service's
	 * error text when its status is not 1, or "" when the file is missing or the result can't be
	 * assembled; trail, overview and status are left in the instance fields.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl, boolean itemCodeRequired, String docType, String entType, String entCode, String objName) throws ITMException {
		BaseLogger.log("3", null, null, "InvoiceReader readInvoice() extractTempl[" + extractTempl + "],itemCodeRequired["
				+ itemCodeRequired + "]");

		String extData = "";
		String procApiKey = "";
		String procApiScope = "";
		String procApiName = "";
		String errMessage = "";
		JSONObject docTypeProcObj = new JSONObject();
		ArrayList<String> apiKeyParams = new ArrayList<String>();
		JSONObject procTrailObj = new JSONObject();
		String currentProcessMtd = "";
		String currentReqParamTrail = "";
		DocumentProcessTrail docProcTrail = new DocumentProcessTrail();
		E12GenericUtility genericUtility = new E12GenericUtility();
		JSONObject extractedData = new JSONObject();
		JSONObject overviewData = new JSONObject();
		String viewData = "";
		DBAccessEJB dbAccess = new DBAccessEJB();
		try {
			if (!invoiceFile.exists()) {
				BaseLogger.log("3", null, null, "InvoiceReader readInvoice() file not exist");
				return "";
			}
			String fileName = invoiceFile.getName();
			// Text after the last dot, e.g. "inv.2024.pdf" gives "pdf", used uppercased as "PDF";
			// a name with no dot yields the whole name because lastIndexOf returns -1.
			String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
			APIUtility apiUtility = new APIUtility();
			DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
			docTypeProcObj = docTypeProcDAO.getDocTypeProcParams(userInfo, docType, entType, entCode, fileType.toUpperCase()); //get doc type and proc method
			// The API key list depends on the configured proc_mtd; element 0 is sent as
			// proc_api_key and element 1, when present, is the scope written to the API call log.
			apiKeyParams = apiUtility.getAPIKey(userInfo, docTypeProcObj.optString("proc_mtd"));
			docTypeProcObj.put("extract_templ", extractTempl);
			docTypeProcObj.put("objName", objName);
			docTypeProcObj.put("userId", userInfo.getLoginCode());
			docTypeProcObj.put("enterprise", userInfo.getEnterprise());
			if (!apiKeyParams.isEmpty() && apiKeyParams.size() > 0) {
				docTypeProcObj.put("proc_api_key", apiKeyParams.get(0));
			}
			// Starts as "false"; the second post after template detection sends "true" along with
			// the OCR text.
			docTypeProcObj.put("IS_OCR_EXIST", "false");

			if (!apiKeyParams.isEmpty() && apiKeyParams.size() > 1) {
				procApiScope = apiKeyParams.get(1);
			}
			procApiName = docTypeProcObj.optString("proc_mtd");
			// For example "X-AI-IL-UC" gives four codes: index 1 contains "AI", index 2 is "IL"
			// and the last is "UC"; an empty proc_mtd still gives one empty code, so
			// procMethods[0] always exists.
			String[] procMethods = procApiName.split("-");
			procTrailObj = docProcTrail.createDocTrailJSON(procMethods, procApiName);
			docTypeProcObj.put("file_type", fileType.toUpperCase());
			// image enhancement parameters configured for the doc type
			String condition = "DOC_TYPE = '" + docType.trim().replace("'", "''") + "'";
			String encParam = dbAccess.getDBColumnValue("DOC_TYPE", "IMG_ENC_PARAMS", condition, userInfo.getTransDB());
			if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(encParam))) {
				docTypeProcObj.put("enhancement_parameters", encParam);
			}

			String dataExtractorService = getDataExtractorServiceURL();
			// apiUrl keeps the bare service URL for logging and the API call log, while
			// dataExtractorService may gain the query string.
			String apiUrl = dataExtractorService;
			String reqParamsStr = docTypeProcObj.toString();
			reqParamsStr = URLEncoder.encode(reqParamsStr, "UTF-8");
			// For example an extractTempl of "Y" (length 1) posts the file to the bare URL with no
			// jsonData parameters.
			if (extractTempl.length() > 1) { // request parameters are only sent when an extract template is given
				dataExtractorService += "?jsonData=" + reqParamsStr;
			}
			BaseLogger.log("3", null, null, "InvoiceReader readInvoice() final dataExtractorService::" + apiUrl);
			// These two values name the step in progress so the catch block can record its failure
			// in the trail.
			currentProcessMtd = procMethods[0];
			currentReqParamTrail = "jsonData=" + reqParamsStr;
			BaseLogger.log("3", null, null, "171 makeMultipartRequest START [" + System.currentTimeMillis() + "]");
			byte[] response = E12GenericUtility.makeMultipartRequest(dataExtractorService, invoiceFile);
			BaseLogger.log("3", null, null, "173 makeMultipartRequest END [" + System.currentTimeMillis() + "]");
			// Decoded with the platform default charset.
			String result = new String(response);

			JSONObject jsonObject = new JSONObject(result);
			BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "jsonObject[" + jsonObject + "]");
			// A reply with no integer status throws here, and the catch block marks the run "E".
			int status = jsonObject.getInt("status");
			apiUtility.writeApiCallLog(userInfo, result, status + "", "", "", reqParamsStr, procApiName, apiUrl, procApiScope, "A", "", "");
			if (status == 1) {
				extractedData = jsonObject.optJSONObject("result");
				// Only the string "true" takes the full extraction path; any other value falls to
				// the else branch, which returns only entity fields.
				String isMandatoryExtracted = extractedData.optString("isMandatoryExtracted");// Extracted data by invoice layout template

				String ocrData = "";
				if (extractedData.has("OCR_DATA")) {
					ocrData = extractedData.optString("OCR_DATA");
					setOcrData(ocrData.toString());
				}
				// The first step's trail entry records the OCR text as its output.
				procTrailObj.put(procMethods[0], docProcTrail.setProcTrailJSON(procApiName, ocrData, currentReqParamTrail, ""));
				if ("true".equalsIgnoreCase(isMandatoryExtracted)) {
					String queryParamStr = "";
					// Only when the second code contains "AI" is the layout CSV used; otherwise
					// the service's result object is returned as it is.
					if (procMethods.length > 1 && procMethods[1].contains("AI")) {
						String csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
						if (extractedData.has("EXTRACT_TEMPLATE_DATA")) {
							String templateData = extractedData.optString("EXTRACT_TEMPLATE_DATA");
							// Template data arrives as JSON text; "false" or an empty string means
							// no template matched.
							if (!"false".equalsIgnoreCase(templateData) && !"".equalsIgnoreCase(templateData)) {
								JSONObject templateObj = new JSONObject(templateData);
								String isTempExtracted = templateObj.optString("isTemplateExtracted");
								if ("true".equalsIgnoreCase(isTempExtracted)) {
									String exEntCode = templateObj.optString("ent_code");
									String exEntType = templateObj.optString("ent_type");
									String exEntName = templateObj.optString("ent_name");
									// Configuration is read again for the entity the template
									// detected, and its process settings replace those in the
									// request parameters.
									JSONObject exdocTypeProcObj = docTypeProcDAO.getDocTypeProcParams(userInfo, docType, exEntType, exEntCode, fileType.toUpperCase());
									docTypeProcObj.put("ent_type", exEntType);
									docTypeProcObj.put("ent_code", exEntCode);
									docTypeProcObj.put("ent_name", exEntName);
									docTypeProcObj.put("proc_mtd", exdocTypeProcObj.optString("proc_mtd"));
									docTypeProcObj.put("ai_proc_templ", exdocTypeProcObj.optString("ai_proc_templ"));
									if (!"".equals(E12GenericUtility.checkNull(exdocTypeProcObj.optString("ai_proc_variables")))) {
										String aiProcVariables = exdocTypeProcObj.optString("ai_proc_variables");
										JSONObject aiProcVariablesObj = new JSONObject(aiProcVariables);
										JSONArray aiProcVariableArr = aiProcVariablesObj.optJSONArray("Details");
										// fill default values of the AI variables from the template data
										for (int i = 0;i < aiProcVariableArr.length();i++) {
											JSONObject aiProcVariableObj = aiProcVariableArr.optJSONObject(i);
											if (templateObj.has(aiProcVariableObj.optString("name"))) {
												String value = templateObj.optString(aiProcVariableObj.optString("name"));
												aiProcVariableObj.put("defaultValue", value);
											}
										}
										docTypeProcObj.put("ai_proc_variables", aiProcVariablesObj);
									}
									docTypeProcObj.put("IS_OCR_EXIST", "true");
									// the detected entity uses another process method, so start over with it
									if (!procApiName.equalsIgnoreCase(exdocTypeProcObj.optString("proc_mtd"))) {

										// The nested call's result is returned directly, so that
										// call, not this one, writes the trail, overview and
										// status fields.
										return readInvoice(userInfo, extractTempl, itemCodeRequired, docType, exEntType, exEntCode, objName);
									}
									currentProcessMtd = procMethods[1];
									// The trail copy is taken before OCR_DATA is added, so the
									// trail entry leaves out the OCR text sent in the second post.
									currentReqParamTrail = docTypeProcObj.toString();
									docTypeProcObj.put("OCR_DATA", ocrData);
									queryParamStr = docTypeProcObj.toString();
									queryParamStr = URLEncoder.encode(queryParamStr, "UTF-8");
									// Second post to the same service, now with IS_OCR_EXIST
									// "true" and the OCR text from the first reply; its layout CSV
									// replaces the first one.
									String dataExtractorServiceURL = getDataExtractorServiceURL() + "?jsonData=" + queryParamStr;
									BaseLogger.log("3", null, null, "215 makeMultipartRequest START [" + System.currentTimeMillis() + "]");
									byte[] byteResp = E12GenericUtility.makeMultipartRequest(dataExtractorServiceURL, invoiceFile);
									BaseLogger.log("3", null, null, "217 makeMultipartRequest END [" + System.currentTimeMillis() + "]");
									String pyResponse = new String(byteResp);
									BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() pyResponse [" + pyResponse + "]");

									new E12GenericUtility();
									JSONObject exJSONObject = new JSONObject(pyResponse);
									extractedData = exJSONObject.optJSONObject("result");
									csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
								}
							}
						}
						procTrailObj.put(procMethods[1], docProcTrail.setProcTrailJSON(procApiName, csvData, currentReqParamTrail, ""));
						// The CSV layout data becomes JSON whose "lines" array the later lookup
						// steps read.
						extractedData = genericUtility.convertCSVToJSON(csvData, userInfo);
						// "VIL" or "AIL" as third code runs the vector lookup, which writes
						// vector_item_code and vector_descr into the same line objects held by
						// extractedData.
						if (procMethods.length > 2 && (E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("VIL") || E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("AIL"))) {
							currentProcessMtd = procMethods[2];
							JSONArray extJsonArray = extractedData.optJSONArray("lines");
							String queryString = pineConeVLookup(extJsonArray, currentProcessMtd, apiKeyParams.get(0), encParam, userInfo);
							procTrailObj.put(currentProcessMtd, docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), queryString, ""));
						}
						// "IL" or "AIL" runs the item-code lookup; with "AIL" both steps run,
						// vector lookup first, so the item lookup sees the vector fields.
						if (procMethods.length > 2 && (E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("IL") || E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("AIL"))) {
							currentProcessMtd = procMethods[2];
							ItemLookUp itemLookup = new ItemLookUp();
							extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo);
							procTrailObj.put(currentProcessMtd, docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));

						}
						// A trailing "UC" code only records the current data in the trail under
						// "UC".
						if ("UC".equalsIgnoreCase(procMethods[procMethods.length - 1])) {
							procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));
						}
					} else {
						extractedData = jsonObject.getJSONObject("result");
					}
					BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() extractedData[" + extractedData + "]");
					String dataJsonStr = extractedData.toString();
					// Returning here skips the AI engine steps and leaves status, trail and
					// overview fields as they were.
					if (!itemCodeRequired) {
						BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() hanse itemcode not required returning dataJsonStr:: " + dataJsonStr + "]");
						return dataJsonStr;
					}

					String AIEngineStr = CommonConstants.AI_ENGINE;
					BaseLogger.log("3", null, null, "postdata dataJsonStr[" + dataJsonStr + "]" + "AIEngineStr[" + AIEngineStr + "]");
					// With "ADW" as third code the item codes are taken from result.itemCodeList
					// in the engine's reply; a fourth code of "IL" then runs the item lookup on
					// top.
					if (procMethods.length > 2 && "ADW".equalsIgnoreCase(procMethods[2])) {
						WitAIEngine aiEngine = new WitAIEngine();
						currentProcessMtd = "ADW";
						result = aiEngine.getItemCodeList(dataJsonStr, userInfo);
						currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
						procTrailObj.put("ADW", aiEngine.getProcTrailObj());
						BaseLogger.log("3", null, null, "readInvoice GET_ITEM_CODE_LIST WitAIEngine result[" + result + "]");

						JSONObject jsonItemCodes = new JSONObject(result);
						jsonItemCodes = jsonItemCodes.getJSONObject("result");
						jsonItemCodes = jsonItemCodes.getJSONObject("itemCodeList");
						BaseLogger.log("3", null, null, "result jsonItemCodes[" + jsonItemCodes + "]");
						extractedData.put("itemCodeList", jsonItemCodes);

						if (procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {

							ItemLookUp itemLookup = new ItemLookUp();
							extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo);
							procTrailObj.put("IL", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));
							if ("UC".equalsIgnoreCase(procMethods[procMethods.length - 1])) {
								procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));
							}
						}
					} else if (procMethods.length > 2 && "ADR".equalsIgnoreCase(procMethods[2])) {
						RasaAIEngine aiEngine = new RasaAIEngine();
						currentProcessMtd = "ADR";
						result = aiEngine.getItemCodeList(dataJsonStr, userInfo);
						currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
						JSONObject jsonItemCodes = new JSONObject(result);
						procTrailObj.put("ADR", aiEngine.getProcTrailObj());

						BaseLogger.log("3", null, null, " rasa result jsonItemCodes[" + jsonItemCodes + "]");
						extractedData.put("itemCodeList", jsonItemCodes);

						if (procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {

							ItemLookUp itemLookup = new ItemLookUp();
							extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo);
							procTrailObj.put("IL", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));
							if ("UC".equalsIgnoreCase(procMethods[procMethods.length - 1])) {

								procTrailObj.put("UC", docProcTrail.setProcTrailJSON(procApiName, extractedData.toString(), currentReqParamTrail, ""));
							}
						}
					}
					// "C" is set only on this mandatory-data path.
					setProcStatus("C");
				} else {
					// Without mandatory data, only entity fields from a detected template are
					// copied into the request parameters so they appear in the output and
					// overview.
					if (extractedData.has("EXTRACT_TEMPLATE_DATA")) {
						String templateData = extractedData.optString("EXTRACT_TEMPLATE_DATA");
						if (!"false".equalsIgnoreCase(templateData) && !"".equalsIgnoreCase(templateData)) {
							JSONObject templateObj = new JSONObject(templateData);
							String isTempExtracted = templateObj.optString("isTemplateExtracted");
							if ("true".equalsIgnoreCase(isTempExtracted)) {
								String exEntCode = templateObj.optString("ent_code");
								String exEntType = templateObj.optString("ent_type");
								String exEntName = templateObj.optString("ent_name");
								docTypeProcDAO.getDocTypeProcParams(userInfo, docType, exEntType, exEntCode, fileType.toUpperCase());
								docTypeProcObj.put("ent_type", exEntType);
								docTypeProcObj.put("ent_code", exEntCode);
								docTypeProcObj.put("ent_name", exEntName);
							}
						}
					}
					// Nulled so the final assembly returns just ent_code and ent_name in a fresh
					// object.
					extractedData = null;
				}
			} else {
				// The service's error text becomes the return value; a failed status with no
				// "error" key leaves errMessage empty, so the empty result plus entity fields is
				// returned instead.
				errMessage = jsonObject.optString("error");
				procTrailObj.put(procMethods[0], docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail, result));
				setProcStatus("E");
				BaseLogger.log("3", null,"InvoiceReader.readInvoice()","Error occurred while extracting data [" + jsonObject.get("error") + "]");
			}
		} catch (Exception ex) {
			try {
				// Records the failure under the step in progress; a failure while recording is
				// ignored so the status is still set to "E".
				procTrailObj.put(currentProcessMtd, docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail, genericUtility.writePrintStacktrace(ex)));
			} catch (Exception e) {}
			setProcStatus("E");
			BaseLogger.log("0", null, "InvoiceReader.readInvoice()" , "Exception in readInvoice : " + ex);
		}
		try {
			// An empty errMessage means the data path: the result gains entity fields; otherwise
			// the error text is returned.
			if ("".equalsIgnoreCase(E12GenericUtility.checkNull(errMessage))) {
				if (docTypeProcObj != null) {
					if (extractedData == null) {
						extractedData = new JSONObject();
					}
					extractedData.put("ent_code", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")));
					extractedData.put("ent_name", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_name")));
					
					// Overview values come from the request parameters, which by now may hold the
					// detected entity and its process settings.
					overviewData = new JSONObject();
					overviewData.put("doc_type", E12GenericUtility.checkNull(docTypeProcObj.optString("doc_type")));
					overviewData.put("ent_type", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_type")));
					overviewData.put("ent_code", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")));
					overviewData.put("ent_name", E12GenericUtility.checkNull(docTypeProcObj.optString("ent_name")));
					overviewData.put("file_type", E12GenericUtility.checkNull(docTypeProcObj.optString("file_type")));
					overviewData.put("proc_mtd", E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd")));
					overviewData.put("ai_proc_templ", E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_templ")));
					overviewData.put("ai_proc_variables", E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_variables")));
				}
				extData = String.valueOf(extractedData);
			} else {
				extData = errMessage;
			}
		} catch (Exception e) {
			extData = "";
			BaseLogger.log("0", null, "InvoiceReader.readInvoice()", "catch block : [" + e.getMessage() + "]");
		}
		// These fields are written on every path that reaches here, including after an exception.
		setDocProcTrailData(procTrailObj.toString());
        BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "Extracted data : [" + extData + "]");
		setOverViewData(overviewData.toString());
		return extData;
	}


	public String getDataExtractorServiceURL() {
		String dataExtractorServiceURL = null;
		Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
		BaseLogger.log("3", null, null, "InvoiceReader readInvoice() getDataExtractorServiceURL pythonServicesMap::" + pythonServicesMap);
		if (pythonServicesMap != null) {
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = proteusSenseServiceDetails.get("ENDPOINT");
			dataExtractorServiceURL = String.format("%s://%s%s/%s", protocol, host, port, path);
		}

		return dataExtractorServiceURL;
	}
	
	// verifies the extracted item lines against the vector lookup service
	public String pineConeVLookup(JSONArray extJsonArray, String currentProcessMtd, String openAIAPIKey, String encParam, UserInfoBean userInfo) {
		String queryString = "";
		ItemLookUp itemlookup = new ItemLookUp();
		try {
			JSONObject prodIdentificationObj = new JSONObject();
			BISDictionary bis = new BISDictionary();
			prodIdentificationObj = bis.getProductIdentificationAlias(userInfo);
			APIUtility apiUtility = new APIUtility();
			JSONObject descrObj = new JSONObject();
			// Line numbers start at 1 and are stored on each line, so reply keys "1", "2" and so
			// on can be matched back to lines later.
			int j =1;
			for (int i = 0; i < extJsonArray.length(); i++) {
				JSONObject lineObj = extJsonArray.optJSONObject(i);
				lineObj.put("line_no", j);
				String descr = "";
				String phyAttr2 = "";
				String phyAttr3 = "";
				String phyAttr4 = "";
				if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(lineObj.optString("extract_descr")))) {
					descr = E12GenericUtility.checkNull(lineObj.optString("extract_descr"));
				}
				// The alias lookup uses phy_attrib_1 as context; an empty alias result falls back
				// to the raw extracted value.
				phyAttr2 = itemlookup.getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_2"), "phy_attrib_2", lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr2)) {
					phyAttr2 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_2"));
				}
				phyAttr3 = itemlookup.getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_3"), "phy_attrib_3", lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr3)) {
					phyAttr3 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_3"));
				}
				phyAttr4 = itemlookup.getValueForAlias(prodIdentificationObj, lineObj.optString("extract_phy_attrib_4"), "phy_attrib_4", lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr4)) {
					phyAttr4 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_4"));
				}
				String descrConcat = "";
				// empty or placeholder values are left out of the search text
				if (!"".equalsIgnoreCase(descr) && !"-".equalsIgnoreCase(descr) && !"N/A".equalsIgnoreCase(descr) && !"NA".equalsIgnoreCase(descr) ) {
					descrConcat = descr + ", ";
				}
				if (!"".equalsIgnoreCase(phyAttr2) && !"-".equalsIgnoreCase(phyAttr2) && !"N/A".equalsIgnoreCase(phyAttr2) && !"NA".equalsIgnoreCase(phyAttr2)) {
					descrConcat = descrConcat + phyAttr2 + ", ";
				}
				if (!"".equalsIgnoreCase(phyAttr3) && !"-".equalsIgnoreCase(phyAttr3) && !"N/A".equalsIgnoreCase(phyAttr3) && !"NA".equalsIgnoreCase(phyAttr3)) {
					descrConcat = descrConcat + phyAttr3 + ", ";
				}
				if (!"".equalsIgnoreCase(phyAttr4) && !"-".equalsIgnoreCase(phyAttr4) && !"N/A".equalsIgnoreCase(phyAttr4) && !"NA".equalsIgnoreCase(phyAttr4)) {
					descrConcat = descrConcat + phyAttr4;
				}
				if (descrConcat.trim().endsWith(",")) {
					descrConcat = descrConcat.trim().substring(0, descrConcat.trim().length() - 1);
				}
				descrObj.put(Integer.toString(j), descrConcat);
				j++;

			}
			String pineConeVectorURL = "";
			// Uses the data extractor's protocol, host and port with a fixed lookUpData path.
			Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
			if (pythonServicesMap != null) {
				Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
				String protocol = proteusSenseServiceDetails.get("PROTOCOL");
				String host = proteusSenseServiceDetails.get("HOST");
				String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
				String path = "/proteusservices/OpenAI_PineConeVector/lookUpData";
				pineConeVectorURL = String.format("%s://%s%s/%s", protocol, host, port, path);
			}

			// Read API params
			ArrayList<String> pineConeAPIParams = apiUtility.getAPIKey(userInfo, "PineCone");
			JSONObject configData = new JSONObject();
			configData.put("index_name", "item");
			configData.put("openAI_apiKey",openAIAPIKey);
			configData.put("pineCone_apiKey",pineConeAPIParams.get(0));
			configData.put("queryJson", descrObj);
			configData.put("enterprise", userInfo != null ? userInfo.getEnterprise() : "");
			if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(encParam))) {
					configData.put("enhancement_parameters", encParam);
			}
			String pineConeConfig = configData.toString();
			InputStream postDataInputStream = null;
			StringBuffer queryParam = new StringBuffer();
			// The body is "jsonData=" followed by the unencoded JSON, sent with an
			// application/json content type.
			queryParam.append("jsonData=").append(pineConeConfig);
			queryString = queryParam.toString();
			if (queryString != null) {
				postDataInputStream = new ByteArrayInputStream(queryString.getBytes(StandardCharsets.UTF_8));
			}
			BaseLogger.log("3", null, null, "369 makeRequest START [" + System.currentTimeMillis() + "]");
			byte[] responseData = E12GenericUtility.makeRequest(pineConeVectorURL, postDataInputStream, 0, null, "application/json");
			String vLookUpresult = new String(responseData);
			BaseLogger.log("3", null, null, "InvoiceReader.readInvoice() vLookUpresult [" + vLookUpresult  + "]");
			JSONObject respObj = new JSONObject(vLookUpresult);
			for (int i = 0; i < extJsonArray.length(); i++) {
				JSONObject tempObject = extJsonArray.optJSONObject(i);
				tempObject.optString("extract_descr");
				String lineNo = tempObject.optString("line_no");
				// Lines with no matching key in the reply keep no vector fields.
				if (respObj.has(lineNo)) {
					JSONObject lookUpDataObj = respObj.optJSONObject(lineNo);
					// the item code is the part of the id before "__"
					String extrId = E12GenericUtility.checkNull(lookUpDataObj.optString("id"));
					// Example: an id "ITM001__3" gives item code "ITM001"; an id with no "__" is
					// used whole.
					int index = extrId.indexOf("__");
					if (index != -1) {
					    String exrtItemCode = extrId.substring(0, index);
					    tempObject.put("vector_item_code", exrtItemCode);
					} else {
					  tempObject.put("vector_item_code", E12GenericUtility.checkNull(lookUpDataObj.optString("id")));
					}
					tempObject.put("vector_descr", E12GenericUtility.checkNull(lookUpDataObj.optString("material_description")));
				}
			}

			BaseLogger.log("3", null, null, "372 makeRequest END [" + System.currentTimeMillis() + "]");
			BaseLogger.log("3", null, null, "InvoiceReader.pineConeVLookup() extJsonArray [" + extJsonArray + "]");
			// The returned request body is stored as the request parameter of this step's trail
			// entry.
			return queryString;
		} catch (Exception e) {
			// Exceptions are only logged, so some lines may already carry vector fields while
			// others don't.
			BaseLogger.log("3", null, null, "InvoiceReader.pineConeVLookup() Exception [" + e.getMessage() + "]");
		}
		return queryString;

	}
}
