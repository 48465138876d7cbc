/*
 * Links the business-intent module to an external NLP service reached over HTTP, whose addresses
 * and default token come from the service map stored under the agent key WIT. trainIntent creates
 * an app for the enterprise when no token is cached, has uploadEntities send argument values as
 * entities, then turns each stored invocation phrase into a labelled sample, posts the samples and
 * marks the trained intents. processIntent sends one sentence and reshapes the reply into intent,
 * entities and ranking. Every HTTP call goes through buildRequest, which replaces the shared
 * nlpDetailJson that makeRequest then fills with timings and reply text, so the field holds only
 * the latest request's details.
 */
package ibase.bis.ejb;

import ibase.bis.utility.BISUtility;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WitAiAPI extends BISIntentNEntityRecognitionProcess {

    private BISUtility bisUtility = new BISUtility();
    private BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();

    private final String NLP_AGENT = "WIT";
    /**
     * Looked up once per instance; if PYTHON_SERVICES has no WIT entry, urlMap is null and the URL
     * fields below throw a NullPointerException during construction.
     */
    private Map<String, String> urlMap = CommonConstants.PYTHON_SERVICES.get(NLP_AGENT);
    private final String ENTITY_URL = String.format("%s://%s/%s", urlMap.get("PROTOCOL"), urlMap.get("HOST"), urlMap.get("uploadEntity"));
    private final String INTENT_URL = String.format("%s://%s/%s", urlMap.get("PROTOCOL"), urlMap.get("HOST"), urlMap.get("train"));
    private final String PROCESS_URL = String.format("%s://%s/%s", urlMap.get("PROTOCOL"), urlMap.get("HOST"), urlMap.get("process"));
    private final String APP_URL = String.format("%s://%s/%s", urlMap.get("PROTOCOL"), urlMap.get("HOST"), urlMap.get("apps"));
    /**
     * Default bearer token from configuration. makeRequest overwrites it with the enterprise's
     * cached token whenever one exists, and the new value stays in this field for later calls on
     * the same instance.
     */
    private String ACCESS_TOKEN = urlMap.get("ACCESS_TOKEN");
    /**
     * Detail record of the latest request. buildRequest recreates it, makeRequest adds the timings
     * and reply, the training log receives it for uploads, training and app creation, and
     * processIntent returns it as nlp_details.
     */
    JSONObject nlpDetailJson = null;

    /**
     * Filled by uploadEntities with upper-case argument names whose data type is number or date,
     * mapped to that type text. trainIntent reads it to label such placeholders with the generic
     * number or datetime sample. Entries are only added, never removed, so they carry over between
     * training runs on one instance.
     */
    private HashMap<String, String> dataTypeValueMap = new HashMap<String, String>();

    /**
     * Returns JSON with intent (the first intent object of the reply, or an empty string),
     * entities (the first match under each entity key), intent_ranking (the whole intents array)
     * and nlp_details. For example, a reply with intents [A,B] and entities {k:[m1,m2]} gives
     * intent A, entities [m1] with m1's name field moved to entity, and ranking [A,B].
     */
    @Override
    public String processIntent(final String inputString) throws ITMException {
        BaseLogger.log("3", getUserInfo(), null, "In processIntent :: inputString : [" + inputString + "]");
        String responseStr = "";
        try {
            final JSONObject response = new JSONObject();
            // The sentence is URL-encoded here because buildRequest places it in the query string
            // as it is.
            final String witResponse = buildRequest("processIntent", URLEncoder.encode(inputString, CommonConstants.ENCODING));
            BaseLogger.log("3", getUserInfo(), null, "witResponse : [" + witResponse + "]");
            JSONArray intentArr = new JSONArray();
            final JSONArray entitiesArr = new JSONArray();

            // An empty reply yields an empty intent and no entities instead of a parse error.
            if (E12GenericUtility.checkNull(witResponse).length() > 0) {
                final JSONObject processResponseJson = new JSONObject(witResponse);
                BaseLogger.log("3", getUserInfo(), null, "processResponseJson : [" + processResponseJson + "]");

                // The casts expect intents to be an array and entities an object; if the reply
                // lacks either key, get throws and the caller receives an ITMException.
                intentArr = (JSONArray) processResponseJson.get("intents");
                JSONObject jsonObjectEntity = (JSONObject) processResponseJson.get("entities");
                Iterator<String> keys = jsonObjectEntity.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Entity values that are not arrays are skipped, as are empty arrays.
                    if (jsonObjectEntity.get(key) instanceof JSONArray) {
                        JSONArray entityArr = (JSONArray) jsonObjectEntity.get(key);
                        if (entityArr.length() > 0) {
                            // Only the first match per entity is used; its "name" is exposed as "entity"
                            JSONObject entity = (JSONObject) entityArr.get(0);
                            entity.put("entity", entity.remove("name"));
                            entitiesArr.put(entity);
                        }
                    }
                }
            }

            if (intentArr.length() > 0) {
                response.put("intent", intentArr.get(0));
            } else {
                response.put("intent", "");
            }
            response.put("entities", entitiesArr);
            response.put("intent_ranking", intentArr);
            // This is the record buildRequest made for this processIntent request; unlike the
            // other actions, it is not written to the training log.
            response.put("nlp_details", nlpDetailJson);

            responseStr = response.toString();
            BaseLogger.log("3", getUserInfo(), null, "responseStr : [" + responseStr + "]");
        } catch (Exception e) {
            e.printStackTrace();
            BaseLogger.log("3", getUserInfo(), null, "Exception in processIntent [" + e.getMessage() + "]");
            throw new ITMException(e);
        }
        return responseStr;
    }

    /**
     * Runs a full training pass on the transaction database: makes sure the enterprise has an app
     * token, uploads entities (which also fills dataTypeValueMap), builds one sample per
     * invocation row, posts the samples, then marks status A intents as D. A trainOption of All
     * Data, in any case, selects intents with status A or D; any other value selects intents whose
     * status is not D.
     */
    public void trainIntent(final String trainOption) throws ITMException {
        Connection mConnection = null;
        Statement mStatement = null;
        ResultSet mResultSet = null;
        final JSONArray finalIntentJsonArr = new JSONArray();
        try {
            ConnDriver mConnDriver = new ConnDriver();
            // This connection is shared with uploadEntities and closed only in the finally block
            // of this method.
            mConnection = mConnDriver.getConnectDB(getUserInfo().getTransDB());
            mConnDriver = null;

            // The in-memory enterprise token cache decides whether an app must be created. Once
            // one is created, its token is cached and saved, so later runs skip this step.
            Boolean isEnterpriseExist = CommonConstants.ENTERPRISE_NLP_TOKENS.containsKey(getUserInfo().getEnterprise());
            if (!isEnterpriseExist) {
                final JSONObject createApp = new JSONObject();
                createApp.put("name", getUserInfo().getEnterprise());
                createApp.put("lang", "en");
                createApp.put("private", "false");

                // Goes through buildRequest's createApp branch, which POSTs the name, language and
                // private flag to APP_URL and writes the training log.
                final JSONObject createAppResponse = new JSONObject(buildRequest("createApp", createApp.toString())); //Create Enterprise in WIT AI
                // getString throws if the reply has no "access_token", for example when the service
                // refused the create request and returned an error body.
                CommonConstants.ENTERPRISE_NLP_TOKENS.put(getUserInfo().getEnterprise(), createAppResponse.getString("access_token"));
                updateEnterpriseNLPToken(); //Store the new token for the enterprise
            }

            // Must run before the invocation query, because the sample loop needs both the
            // returned sample values and the dataTypeValueMap entries recorded during the upload.
            final HashMap<String, String> entityValueMap = uploadEntities(trainOption, mConnection);

            mStatement = mConnection.createStatement();
            StringBuilder argNameSql = new StringBuilder();
            argNameSql.append(" SELECT BIS_INVOC.BIS_INTENT_ID, BIS_INVOC.INVOC_STRING, BIS_INVOC.INVOC_ORDER, BIS_INVOC.DESCR ");
            argNameSql.append(" FROM BIS_INTENT_INVOC BIS_INVOC ");
            argNameSql.append(" LEFT OUTER JOIN BIS_INTENT BIS_INTENT on BIS_INTENT.BIS_INTENT_ID= BIS_INVOC.BIS_INTENT_ID ");

            // All Data here still filters on status A or D, while uploadEntities drops its status
            // filter entirely for the same option.
            if ("All Data".equalsIgnoreCase(trainOption)) {
                argNameSql.append(" WHERE BIS_INTENT.INT_STAT IN ( 'A', 'D' ) ");
            } else {
                argNameSql.append(" WHERE BIS_INTENT.INT_STAT <> 'D' ");
            }

            mResultSet = mStatement.executeQuery(argNameSql.toString());
            while (mResultSet.next()) {
                JSONObject sampleJson = new JSONObject();
                JSONArray intentJsonArr = new JSONArray();
                String entityName = "";
                String entityNameVal = "";
                String invocString = mResultSet.getString("INVOC_STRING");
                String bisIntentId = mResultSet.getString("BIS_INTENT_ID");
                String invocDescr = mResultSet.getString("DESCR");
                BaseLogger.log("3", getUserInfo(), null, "invocString[" + invocString + "]" + "bisIntentId[" + bisIntentId + "]" + "invocDescr [" + invocDescr + "]");
                // When INVOC_STRING is null, DESCR is used with a trailing space added. A
                // null DESCR would then throw at the indexOf call.
                if (invocString == null) { //Reset with defalult description
                    invocString = invocDescr == null ? null : invocDescr + " ";
                } else {
                    // The trailing space lets a placeholder at the very end of the phrase still be
                    // ended by the indexOf(" ") call below.
                    invocString += " ";
                }

                JSONArray entityArray = new JSONArray();
                // A placeholder starts with ':' and runs up to the next space. For example, in
                // ":cust.name show " the token ":cust.name" gives the key NAME. The check uses >=
                // 0, so a ':' at position 0 is detected too.
                if (invocString.indexOf(":") >= 0) {
                    String invocStr = invocString;
                    // The loop runs as many times as bisUtility.charaterOccurance reports for the
                    // phrase. Each pass consumes one placeholder from the working copy invocStr,
                    // while substitutions are made on invocString.
                    int occurance = bisUtility.charaterOccurance(invocString);
                    for (int i = 0; i < occurance; i++) {
                        invocStr = invocStr.substring(invocStr.indexOf(":"));
                        entityName = invocStr.substring(0, invocStr.indexOf(" "));
                        if (entityName.contains(".")) {
                            // Like the SQL in uploadEntities, the key is the part after the first
                            // dot, upper-cased, so both sides agree: :cust.name and :name both
                            // give NAME.
                            entityNameVal = entityName.substring(entityName.indexOf(".") + 1).toUpperCase();
                        } else {
                            entityNameVal = entityName.substring(1).toUpperCase();
                        }
                        //Replacement For entityNameVal
                        if (entityNameVal.indexOf(",") > 0) {
                            // A comma after the name is cut from the key, so :qty, gives QTY.
                            // entityName keeps the comma, so the substitution below replaces the
                            // comma together with the placeholder.
                            entityNameVal = entityNameVal.substring(0, entityNameVal.indexOf(","));
                        }
                        BaseLogger.log("3", getUserInfo(), null, "entityNameVal [" + entityNameVal + "]");
                        // Moves invocStr to the space after this placeholder so the next pass
                        // finds the next ':'.
                        invocStr = invocStr.substring(invocStr.indexOf(" "));
                        if (entityValueMap.containsKey(entityNameVal)) {
                            // String.replace swaps every occurrence of the placeholder text. Start
                            // and end are computed on the text after substitution, so they match
                            // what is sent. Example: show :cust.name orders with NAME mapped to
                            // alpha becomes show alpha orders, with an entity NAME whose value is
                            // alpha.
                            invocString = invocString.replace(entityName, entityValueMap.get(entityNameVal));
                            JSONObject entity = new JSONObject();
                            entity.put("entity", entityNameVal);
                            entity.put("value", entityValueMap.get(entityNameVal));
                            //Add start, end
                            ArrayList<Integer> startEndPointsArray = bisUtility.getStartEndPosition(invocString, entityValueMap.get(entityNameVal));
                            entity.put("start", startEndPointsArray.get(0));
                            entity.put("end", startEndPointsArray.get(1));
                            entityArray.put(entity);
                        } else if (dataTypeValueMap.containsKey(entityNameVal)) {
                            if (dataTypeValueMap.get(entityNameVal).equalsIgnoreCase("date")) {
                                invocString = invocString.replace(entityName, entityValueMap.get("datetime"));
                                JSONObject entity = new JSONObject();
                                entity.put("entity", "datetime");
                                entity.put("value", entityValueMap.get("datetime"));
                                //Add start, end
                                ArrayList<Integer> startEndPointsArray = bisUtility.getStartEndPosition(invocString, entityValueMap.get("datetime"));
                                entity.put("start", startEndPointsArray.get(0));
                                entity.put("end", startEndPointsArray.get(1));
                                entityArray.put(entity);
                            } else if (dataTypeValueMap.get(entityNameVal).equalsIgnoreCase("number")) {
                                invocString = invocString.replace(entityName, entityValueMap.get("number"));
                                JSONObject entity = new JSONObject();
                                entity.put("entity", "number");
                                entity.put("value", entityValueMap.get("number"));
                                //Add start, end
                                ArrayList<Integer> startEndPointsArray = bisUtility.getStartEndPosition(invocString, entityValueMap.get("number"));
                                entity.put("start", startEndPointsArray.get(0));
                                entity.put("end", startEndPointsArray.get(1));
                                entityArray.put(entity);
                            }

                        }
                    }

                }
                // The sample text is the phrase with its placeholders substituted, including the
                // trailing space added above.
                sampleJson.put("text", invocString);

                // The intent itself is sent as one more entity named intent, whose value is the
                // BIS_INTENT_ID.
                JSONObject intent = new JSONObject();
                intent.put("entity", "intent");
                intent.put("value", bisIntentId);
                entityArray.put(intent);
                sampleJson.put("entities", entityArray);
                // Each sample is wrapped in its own one-element array because buildRequest posts
                // each element of the outer array as a separate request.
                intentJsonArr.put(sampleJson);
                finalIntentJsonArr.put(intentJsonArr);
            }

            // Statement and result set are closed before the posts; the connection stays open for
            // the status update.
            mStatement.close();
            mStatement = null;
            mResultSet.close();
            mResultSet = null;

            // Failures raised in buildRequest are rethrown, so the status update below is then
            // skipped.
            buildRequest("trainIntent", finalIntentJsonArr.toString());

            argNameSql = new StringBuilder();
            // Runs only after all posts return. Intents with status A become D, so later runs
            // without All Data leave them out, while runs with All Data still include them.
            argNameSql.append(" UPDATE BIS_INTENT SET INT_STAT = 'D' WHERE INT_STAT = 'A' ");
            mStatement = mConnection.createStatement();
            int countUpdated = mStatement.executeUpdate(argNameSql.toString());
            BaseLogger.log("3", getUserInfo(), null, "[" + countUpdated + "] records affected.");

            mStatement.close();
            mStatement = null;

        } catch (Exception e) {
            e.printStackTrace();
            BaseLogger.log("3", getUserInfo(), null, "Exception in trainIntent [" + e.getMessage() + "]");
            throw new ITMException(e);
        } finally {
            try {
                if (mStatement != null) {
                    mStatement.close();
                    mStatement = null;
                }
                if (mResultSet != null) {
                    mResultSet.close();
                    mResultSet = null;
                }
                if (mConnection != null) {
                    mConnection.close();
                    mConnection = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the action name. Every exception is logged and rethrown. For batch actions only
     * the last reply is returned.
     */
    private String buildRequest(final String action, final String inputString) throws Exception {
        BaseLogger.log("3", getUserInfo(), null, "buildRequest :: action : [" + action + "]");
        String data = "";
        try {
            // Each element of the array is one entity definition, posted to ENTITY_URL on its own
            // and logged afterwards with its reply and timings. An action that matches no branch
            // sends nothing and returns an empty string.
            if ("uploadEntities".equalsIgnoreCase(action)) {
                final JSONArray jsonArray = new JSONArray(inputString);
                final int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // A fresh record for each request keeps one log entry per POST.
                    nlpDetailJson = new JSONObject();
                    nlpDetailJson.put("NLP_AGENT", NLP_AGENT);
                    nlpDetailJson.put("NLP_TYPE", action);
                    nlpDetailJson.put("NLP_REQ", ENTITY_URL);
                    data = makeRequest(ENTITY_URL, jsonArray.getJSONObject(i).toString());
                    businessIntentEJB.createNlpTraningLog(getUserInfo(), nlpDetailJson);
                }
            } else if ("trainIntent".equalsIgnoreCase(action)) {
                // The outer array holds arrays, as trainIntent builds it, so getJSONArray is
                // required here; an element that is a plain object would throw.
                final JSONArray jsonArray = new JSONArray(inputString);
                final int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    nlpDetailJson = new JSONObject();
                    nlpDetailJson.put("NLP_AGENT", NLP_AGENT);
                    nlpDetailJson.put("NLP_TYPE", action);
                    nlpDetailJson.put("NLP_REQ", INTENT_URL);
                    data = makeRequest(INTENT_URL, jsonArray.getJSONArray(i).toString());
                    businessIntentEJB.createNlpTraningLog(getUserInfo(), nlpDetailJson);
                }
            } else if ("processIntent".equalsIgnoreCase(action)) {
                // Produces q=<text>&n=3, which is appended to PROCESS_URL after '&' rather than
                // '?'; the caller must already have URL-encoded the text.
                final String query = String.format("q=%s&n=%s", inputString, 3);
                final String urlString = PROCESS_URL + "&" + query;
                nlpDetailJson = new JSONObject();
                nlpDetailJson.put("NLP_AGENT", NLP_AGENT);
                nlpDetailJson.put("NLP_TYPE", action);
                nlpDetailJson.put("NLP_REQ", urlString);
                // A null body makes makeRequest send a GET.
                data = makeRequest(urlString, null);
            } else if ("createApp".equalsIgnoreCase(action)) {
                final String urlString = APP_URL;
                nlpDetailJson = new JSONObject();
                nlpDetailJson.put("NLP_AGENT", NLP_AGENT);
                nlpDetailJson.put("NLP_TYPE", action);
                nlpDetailJson.put("NLP_REQ", urlString);
                data = makeRequest(urlString, inputString);
                businessIntentEJB.createNlpTraningLog(getUserInfo(), nlpDetailJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseLogger.log("3", getUserInfo(), null, "Exception in buildRequest [" + e.getMessage() + "]");
            throw e;
        }
        return data;
    }

    /**
     * Builds one entity definition per argument whose source is not U, adds the fixed datetime and
     * number entities, uploads them all, and returns a map from entity key to one sample value
     * that trainIntent uses to fill placeholders. Keys are upper-case argument names, or datetime
     * and number. Uses the caller's connection and does not close it.
     */
    private HashMap<String, String> uploadEntities(final String trainOption, final Connection mConnection) throws ITMException {
        Statement mStatement = null;
        ResultSet mResultSet = null;
        ArrayList<String> arrayList = null;
        final JSONArray finalEntityJson = new JSONArray();
        // A value that contains any of these characters anywhere is left out of the upload; for
        // example A-1 or 5.0 would be skipped. The class also matches a backslash.
        final Pattern regex = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*%!-]");
        HashMap<String, String> entityValueMap = new HashMap<String, String>();
        try {
            mStatement = mConnection.createStatement();
            StringBuilder argNameSql = new StringBuilder();
            // INSTR returns 0 when the name has no dot, so SUBSTR starts at 1 and keeps the whole
            // name; either way the result matches the key trainIntent derives from a placeholder.
            // DISTINCT covers all four columns, so one argument name can come back on several
            // rows, and a later row overwrites the earlier sample.
            argNameSql.append(" SELECT DISTINCT UPPER(SUBSTR(INTENT_ARGS.ARG_NAME,INSTR(INTENT_ARGS.ARG_NAME, '.')+1)) ARG_NAME,  ");
            argNameSql.append(" INTENT_ARGS.DATA_TYPE, INTENT_ARGS.TRANING_DATA, ENTITY.DATA_MODEL ");
            argNameSql.append(" FROM BIS_INTENT_ARGS INTENT_ARGS ");
            argNameSql.append(" LEFT OUTER JOIN BIS_INTENT INTENT ON INTENT_ARGS.BIS_INTENT_ID = INTENT .BIS_INTENT_ID ");
            argNameSql.append(" LEFT OUTER JOIN BIS_ENTITY ENTITY ON INTENT_ARGS.BIS_ENTITY_ID = ENTITY.BIS_ENTITY_ID ");
            argNameSql.append(" LEFT OUTER JOIN DATA_MODEL DATA_MODEL ON ENTITY.DATA_MODEL = DATA_MODEL.DATA_MODEL ");
            argNameSql.append(" WHERE INTENT_ARGS.ARG_SOURCE <> 'U' ");

            // With All Data there is no status filter here, which is wider than the A or D filter
            // trainIntent uses.
            if (!"All Data".equalsIgnoreCase(trainOption)) {
                argNameSql.append(" AND INTENT.INT_STAT <> 'D' ");
            }

            mResultSet = mStatement.executeQuery(argNameSql.toString());
            while (mResultSet.next()) {
                final String dataModel = mResultSet.getString("DATA_MODEL");
                final String argName = mResultSet.getString("ARG_NAME");
                final String dataType = E12GenericUtility.checkNull(mResultSet.getString("DATA_TYPE"));
                arrayList = null;

                // Number and date arguments get no entity of their own; they are only recorded so
                // trainIntent can map them to the generic entities.
                if (dataType.equalsIgnoreCase("number") || dataType.equalsIgnoreCase("date")) {
                    dataTypeValueMap.put(argName, dataType);
                } else {
                    BaseLogger.log("3", getUserInfo(), null, "DATAMODEL [" + dataModel + "] argName [" + argName + "]");
                    BaseLogger.log("3", getUserInfo(), null, "dataType [" + dataType + "]");
                    // Values come from the data model file. When the row has no data model but has
                    // TRANING_DATA, the comma-separated training data replaces that list, so
                    // red,blue,green gives three values.
                    arrayList = bisUtility.getDataModelDataList(dataModel + ".json", getUserInfo().getLoginCode());
                    if (dataModel == null && mResultSet.getString("TRANING_DATA") != null) {
                        arrayList = new ArrayList<String>();
                        arrayList.addAll(new ArrayList<String>(Arrays.asList(mResultSet.getString("TRANING_DATA").split(","))));
                    }
                    JSONObject json = new JSONObject();
                    json.put("name", argName);
                    // The entity's single role has the same text as its name.
                    json.put("roles", new JSONArray().put(argName));
                    json.put("lookups", new JSONArray().put("free-text").put("keywords"));
                    String dataModelVal = "";
                    String firstVal = "";

                    //Add entities
                    JSONObject entityValues;
                    JSONArray keyWordFinalArray = new JSONArray();
                    if (arrayList != null && arrayList.size() > 0) {
                        for (int datModelVal = 0; datModelVal < arrayList.size(); datModelVal++) {
                            Matcher mat = regex.matcher(arrayList.get(datModelVal));
                            //Do not insert Special characters in the Entities
                            if (mat.find()) {
                                BaseLogger.log("3", getUserInfo(), null, "SPECIAL FOUND>>>>>>>>>>>>>>");
                            } else {
                                BaseLogger.log("3", getUserInfo(), null, "arrayList VAL [" + arrayList.get(datModelVal) + "]");
                                // Text from the first '(' on is dropped when '(' is not the first
                                // character, so Blue Widget (BW) becomes Blue Widget.
                                if (arrayList.get(datModelVal).indexOf("(") > 0) {
                                    dataModelVal = arrayList.get(datModelVal).substring(0, arrayList.get(datModelVal).indexOf("(")).trim();
                                } else {
                                    dataModelVal = arrayList.get(datModelVal).trim();
                                }
                                //Add default value for temporary usage in case of absence of traningData
                                if (arrayList.get(0).indexOf("(") > 0) {
                                    firstVal = arrayList.get(0).substring(0, arrayList.get(0).indexOf("(")).trim();
                                } else {
                                    firstVal = arrayList.get(0).trim();
                                }
                                // The map gets the first list entry, cut the same way, not the
                                // current value, even if the pattern rejected that first entry. It
                                // is written only when some value passes the filter, so for an
                                // argument whose values are all rejected, trainIntent leaves the
                                // placeholder unreplaced.
                                entityValueMap.put(mResultSet.getString("ARG_NAME"), firstVal);
                                BaseLogger.log("3", getUserInfo(), null, "dataModelVal[" + dataModelVal + "]");
                                entityValues = new JSONObject();
                                entityValues.put("keyword", dataModelVal);
                                /*Add Synonyms for dataModel -- start*/
                                entityValues.put("synonyms", new JSONArray().put(dataModelVal));
                                /*Add Synonyms for dataModel -- end*/
                                keyWordFinalArray.put(entityValues);
                            }
                        }
                    }
                    // An argument with no usable values is still uploaded, with an empty keywords
                    // array.
                    json.put("keywords", keyWordFinalArray);
                    finalEntityJson.put(json);
                }
            }

            //Add dateTime argument as part of implementation
            JSONObject dateTimeJson = new JSONObject();
            // The keys datetime and number are lower case, while argument keys come upper-cased
            // from the SQL, so these keys cannot overwrite an argument's sample.
            dateTimeJson.put("name", "datetime");
            dateTimeJson.put("roles", new JSONArray().put("datetime"));
            dateTimeJson.put("lookups", new JSONArray().put("free-text").put("keywords"));
            JSONObject entityValues;
            // bisUtility.getDefaultValueList supplies the datetime samples. Its first entry,
            // trimmed, becomes the datetime placeholder value, because the put below runs before
            // the pattern check.
            ArrayList<String> traningDateData = bisUtility.getDefaultValueList();

            JSONArray keyWordFinalArray = new JSONArray();
            if (traningDateData != null && traningDateData.size() > 0) {
                for (int datModelVal = 0; datModelVal < traningDateData.size(); datModelVal++) {
                    entityValueMap.put("datetime", traningDateData.get(0).trim());
                    //Do not insert Special characters in the Entities
                    Matcher mat = regex.matcher(traningDateData.get(datModelVal));
                    if (mat.find()) {
                        BaseLogger.log("3", getUserInfo(), null, "SPECIAL FOUND>>>>>>>>>>>>>>");
                    } else {
                        entityValues = new JSONObject();
                        entityValues.put("keyword", traningDateData.get(datModelVal).trim());
                        /*Add Synonyms for dataModel -- start*/
                        entityValues.put("synonyms", new JSONArray().put(traningDateData.get(datModelVal).trim()));
                        /*Add Synonyms for dataModel -- end*/
                        keyWordFinalArray.put(entityValues);
                    }
                }

            }
            dateTimeJson.put("keywords", keyWordFinalArray);
            finalEntityJson.put(dateTimeJson);

            //Add number argument as part of implementation
            JSONObject numberJson = new JSONObject();
            numberJson.put("name", "number");
            numberJson.put("roles", new JSONArray().put("number"));
            numberJson.put("lookups", new JSONArray().put("free-text").put("keywords"));
            // Fixed number samples. All are digits only, so the pattern rejects none, all nine are
            // uploaded, and 1 becomes the number placeholder value.
            ArrayList<String> numbers = new ArrayList<String>(Arrays.asList(new String[]{"1", "22", "322", "44", "54", "60", "778", "841", "41"}));

            JSONArray keyWordFinalArrayNumber = new JSONArray();
            if (numbers != null && numbers.size() > 0) {
                for (int datModelVal = 0; datModelVal < numbers.size(); datModelVal++) {
                    entityValueMap.put("number", numbers.get(0));
                    //Do not insert Special characters in the Entities
                    Matcher mat = regex.matcher(numbers.get(datModelVal));
                    if (mat.find()) {
                        BaseLogger.log("3", getUserInfo(), null, "SPECIAL FOUND>>>>>>>>>>>>>>");
                    } else {
                        entityValues = new JSONObject();
                        entityValues.put("keyword", numbers.get(datModelVal).trim());
                        /*Add Synonyms for dataModel -- start*/
                        entityValues.put("synonyms", new JSONArray().put(numbers.get(datModelVal).trim()));
                        /*Add Synonyms for dataModel -- end*/
                        keyWordFinalArrayNumber.put(entityValues);
                    }
                }
            }
            numberJson.put("keywords", keyWordFinalArrayNumber);
            finalEntityJson.put(numberJson);

            BaseLogger.log("3", getUserInfo(), null, "Final Array to write [" + finalEntityJson.toString() + "]");
            // The upload is sent as one request per entity. Failures raised in buildRequest are
            // rethrown.
            buildRequest("uploadEntities", finalEntityJson.toString());
            return entityValueMap;
        } catch (Exception e) {
            e.printStackTrace();
            BaseLogger.log("3", getUserInfo(), null, "Exception in updateEntities [" + e.getMessage() + "]");
            throw new ITMException(e);
        } finally {
            try {
                if (mStatement != null) {
                    mStatement.close();
                    mStatement = null;
                }
                if (mResultSet != null) {
                    mResultSet.close();
                    mResultSet = null;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one HTTP call. A non-null uploadData switches the method from GET to POST. Any
     * exception is logged and rethrown to the caller. nlpDetailJson must be set before the call,
     * because the timing fields are written into it.
     */
    private String makeRequest(final String urlStr, final String uploadData) throws Exception {
        final StringBuilder sb = new StringBuilder();
        try {
            if (CommonConstants.ENTERPRISE_NLP_TOKENS != null && CommonConstants.ENTERPRISE_NLP_TOKENS.containsKey(getUserInfo().getEnterprise())) {
                ACCESS_TOKEN = CommonConstants.ENTERPRISE_NLP_TOKENS.get(getUserInfo().getEnterprise());
            }
            BaseLogger.log("3", getUserInfo(), null, "uploadData : [" + uploadData + "] urlStr[" + urlStr + "]");
            final URL url = new URL(urlStr);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + ACCESS_TOKEN);
            if (uploadData != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                final OutputStream os = conn.getOutputStream();
                // The body is encoded with the platform default charset, because getBytes is
                // called without one.
                os.write(uploadData.getBytes());
                os.flush();
                os.close();
            }
            // startTime is taken after any body has been handed to the connection, and
            // NLP_RESP_TIME is taken as soon as getResponseCode returns, before the body is read.
            long startTime = System.currentTimeMillis();
            BaseLogger.log("2", null, null, "startTime [" + startTime + "]");
            nlpDetailJson.put("NLP_REQ_TIME", startTime);
            String output = "";
            BufferedReader br = null;
            // A status other than 200 does not throw. The error body is read and returned like a
            // normal reply, so callers parse it as they would a success; this is how the createApp
            // reply can lack access_token.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                nlpDetailJson.put("NLP_RESP_TIME", System.currentTimeMillis());
                br = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
            } else {
                nlpDetailJson.put("NLP_RESP_TIME", System.currentTimeMillis());
                br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            }
            BaseLogger.log("2", null, null, "Output from Server .... \n");
            while ((output = br.readLine()) != null) {
                // Each line gets a trailing newline, so non-empty text returned from here ends
                // with one.
                sb.append(output + "\n");
            }
            conn.disconnect();
            nlpDetailJson.put("NLP_RESPONSE", sb.toString());
        } catch (Exception e) {
            BaseLogger.log("3", getUserInfo(), null, "Exception makeRequest[" + e.getMessage() + "]");
            throw e;
        }
        return sb.toString();
    }

    /**
     * Saves the enterprise's cached token in the ENTERPRISE table through the DriverITM connection
     * rather than the transaction database, and sets NLP_APP to WIT. The change is committed only
     * when a row was updated; with no matching enterprise row nothing is stored, though the token
     * stays in the in-memory cache.
     */
    private void updateEnterpriseNLPToken() throws ITMException {
        BaseLogger.log("2", null, null, "In updateBisAccessTable");
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            BaseLogger.log("2", null, null, "ENTERPRISE_NLP_TOKENS : [" + getUserInfo().getEnterprise() + "]");
            ConnDriver mConnDriver = new ConnDriver();
            conn = mConnDriver.getConnectDB("DriverITM");
            mConnDriver = null;
            // Auto-commit is off so that the explicit commit below decides whether the update is
            // kept.
            conn.setAutoCommit(false);
            String updateNlpTokenSql = "UPDATE ENTERPRISE SET NLP_APP = ?, NLP_APP_TOKEN = ? WHERE ENTERPRISE = ?";
            pStmt = conn.prepareStatement(updateNlpTokenSql);
            pStmt.setString(1, NLP_AGENT);//NLP_APP
            // Reads the token trainIntent has just put into the cache, so this method must run
            // after that put.
            pStmt.setString(2, CommonConstants.ENTERPRISE_NLP_TOKENS.get(getUserInfo().getEnterprise()));//NLP_TOKEN
            pStmt.setString(3, getUserInfo().getEnterprise());//Enterprise
            int updateCount = pStmt.executeUpdate();
            BaseLogger.log("2", null, null, "updateCount [" + updateCount + "]");
            if (updateCount > 0) {
                conn.commit();
            }
            if (pStmt != null) {
                pStmt.close();
                pStmt = null;
            }
        } catch (Exception e) {
            BaseLogger.log("2", null, null, "Exception :: updateEnterpriseNLPToken : [" + e.getMessage() + "]");
            throw new ITMException(e);
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                    pStmt = null;
                }
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
