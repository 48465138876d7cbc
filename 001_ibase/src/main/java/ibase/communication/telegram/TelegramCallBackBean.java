/*
 * Wraps the JSON of a Telegram update that carries a callback_query, which Telegram sends when a
 * user presses an inline keyboard button. The JSON is parsed once in the constructor. Each getter
 * then walks down from the root to the object it needs. Getters hold no cached state, so they can
 * be called in any order. A missing key or a value of the wrong type makes the getter throw
 * JSONException rather than return a default.
 */
package ibase.communication.telegram;

import org.json.JSONArray;
import org.json.JSONObject;

//Class to parse Telegram message callback data
public class TelegramCallBackBean {
    /**
     * Parsed root of the update; the reference is set once and every getter reads through it.
     */
    private final JSONObject jsonObject;

    /**
     * Malformed JSON fails here with JSONException, before any getter can be called.
     */
    public TelegramCallBackBean(String jsonString) {
        jsonObject = new JSONObject(jsonString);
    }

    public int getUpdateId() {
        return jsonObject.getInt("update_id");
    }

    public String getCallbackQueryId() {
        JSONObject callbackQuery = jsonObject.getJSONObject("callback_query");
        return callbackQuery.getString("id");
    }

    /**
     * The from object is the user who pressed the button, not the bot that sent the message.
     */
    public int getFromId() {
        JSONObject from = jsonObject.getJSONObject("callback_query").getJSONObject("from");
        return from.getInt("id");
    }

    public boolean isFromBot() {
        JSONObject from = jsonObject.getJSONObject("callback_query").getJSONObject("from");
        return from.getBoolean("is_bot");
    }

    public String getFirstName() {
        JSONObject from = jsonObject.getJSONObject("callback_query").getJSONObject("from");
        return from.getString("first_name");
    }

    public String getLanguageCode() {
        JSONObject from = jsonObject.getJSONObject("callback_query").getJSONObject("from");
        return from.getString("language_code");
    }

    /**
     * The message here is the one that holds the pressed button; it is not a new message from the
     * user.
     */
    public int getMessageId() {
        JSONObject message = jsonObject.getJSONObject("callback_query").getJSONObject("message");
        return message.getInt("message_id");
    }

    public int getChatId() {
        JSONObject chat = jsonObject.getJSONObject("callback_query").getJSONObject("message").getJSONObject("chat");
        return chat.getInt("id");
    }

    public String getChatType() {
        JSONObject chat = jsonObject.getJSONObject("callback_query").getJSONObject("message").getJSONObject("chat");
        return chat.getString("type");
    }

    /**
     * Unix time in seconds at which that message was sent.
     */
    public int getDate() {
        JSONObject message = jsonObject.getJSONObject("callback_query").getJSONObject("message");
        return message.getInt("date");
    }

    

    /**
     * Throws if the message has no text field, for example when the button sits under a media
     * message.
     */
    public String getText() {
        JSONObject message = jsonObject.getJSONObject("callback_query").getJSONObject("message");
        return message.getString("text");
    }

    /**
     * Row and col are zero-based: the outer array lists button rows and each inner array lists
     * buttons, so (0, 1) is the second button of the first row. An index out of range throws
     * JSONException.
     */
    public String getInlineKeyboardText(int row, int col) {
        JSONObject message = jsonObject.getJSONObject("callback_query").getJSONObject("message");
        JSONArray inlineKeyboard = message.getJSONObject("reply_markup").getJSONArray("inline_keyboard");
        return inlineKeyboard.getJSONArray(row).getJSONObject(col).getString("text");
    }

    public String getInlineKeyboardCallbackData(int row, int col) {
        JSONObject message = jsonObject.getJSONObject("callback_query").getJSONObject("message");
        JSONArray inlineKeyboard = message.getJSONObject("reply_markup").getJSONArray("inline_keyboard");
        return inlineKeyboard.getJSONArray(row).getJSONObject(col).getString("callback_data");
    }

    /**
     * The callback_data of the button actually pressed, so it matches one value returned by
     * getInlineKeyboardCallbackData.
     */
    public String getData() {
        JSONObject callbackQuery = jsonObject.getJSONObject("callback_query");
        return callbackQuery.getString("data");
    }

    public String getChatInstance() {
        JSONObject callbackQuery = jsonObject.getJSONObject("callback_query");
        return callbackQuery.getString("chat_instance");
    }
}
