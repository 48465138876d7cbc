/*
 * Reads fields from a Telegram update whose message carries a document (a file sent as an
 * attachment). The JSON is parsed once, and each getter walks from the root through message to
 * from, chat or document. Ids and sizes are read as long. A missing field throws JSONException
 * rather than yielding a default.
 */
package ibase.communication.telegram;

import org.json.JSONObject;

public class TelegramDocumentParser {
    /**
     * Parsed root of the update; every getter reads from it and nothing is cached.
     */
    private final JSONObject jsonObject;

    public TelegramDocumentParser(String jsonString) {
        jsonObject = new JSONObject(jsonString);
    }

    public int getUpdateId() {
        return jsonObject.getInt("update_id");
    }

    public int getMessageId() {
        JSONObject message = jsonObject.getJSONObject("message");
        return message.getInt("message_id");
    }

    /**
     * Unix time in seconds.
     */
    public long getDate() {
        JSONObject message = jsonObject.getJSONObject("message");
        return message.getLong("date");
    }

    public long getFromId() {
        JSONObject from = jsonObject.getJSONObject("message").getJSONObject("from");
        return from.getLong("id");
    }

    public boolean isFromBot() {
        JSONObject from = jsonObject.getJSONObject("message").getJSONObject("from");
        return from.getBoolean("is_bot");
    }

    /**
     * Throws if first_name is absent.
     */
    public String getFirstName() {
        JSONObject from = jsonObject.getJSONObject("message").getJSONObject("from");
        return from.getString("first_name");
    }

    public String getLanguageCode() {
        JSONObject from = jsonObject.getJSONObject("message").getJSONObject("from");
        return from.getString("language_code");
    }

    /**
     * Read as long: chat ids (of groups and channels, -100 followed by ten digits) exceed the int range.
     */
    public long getChatId() {
        JSONObject chat = jsonObject.getJSONObject("message").getJSONObject("chat");
        return chat.getLong("id");
    }

    public String getChatType() {
        JSONObject chat = jsonObject.getJSONObject("message").getJSONObject("chat");
        return chat.getString("type");
    }

    /**
     * The file_id is what the Telegram getFile call takes to fetch the file; it can differ between
     * bots for the same file.
     */
    public String getDocumentFileId() {
        JSONObject document = jsonObject.getJSONObject("message").getJSONObject("document");
        return document.getString("file_id");
    }

    /**
     * Stays the same for one file across bots, but cannot be used to download it.
     */
    public String getDocumentFileUniqueId() {
        JSONObject document = jsonObject.getJSONObject("message").getJSONObject("document");
        return document.getString("file_unique_id");
    }

    /**
     * file_name and mime_type are optional in a Telegram document, so these two getters throw
     * JSONException when the sender's client omits them.
     */
    public String getDocumentFileName() {
        JSONObject document = jsonObject.getJSONObject("message").getJSONObject("document");
        return document.getString("file_name");
    }

    public String getDocumentMimeType() {
        JSONObject document = jsonObject.getJSONObject("message").getJSONObject("document");
        return document.getString("mime_type");
    }

    /**
     * Read as long: file_size can exceed the int range for large files.
     */
    public long getDocumentFileSize() {
        JSONObject document = jsonObject.getJSONObject("message").getJSONObject("document");
        return document.getLong("file_size");
    }
}
