/*
 * Pulls the file name, file id and MIME type of the media in a Telegram message update. It checks
 * audio, voice, video and photo in that order and keeps only the first one found. When no file
 * name is found, it builds one from the chat id. The three values come back in an immutable
 * FileInfo.
 */
package ibase.communication.telegram;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelegramUpdateParser {

    /**
     * Throws JSONException if the update has no message object, or if a matched media object lacks
     * file_id or mime_type.
     */
    public static FileInfo parseUpdate(String jsonString) {
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject message = jsonObject.getJSONObject("message");

        // If the message has none of the four media kinds, fileId and fileMimeType stay empty and
        // only the name is filled in below.
        String fileName = "";
        String fileId = "";
        String fileMimeType = "";

        // A message holding more than one kind is read only through the first matching branch.
        if (message.has("audio")) {
            JSONObject audio = message.getJSONObject("audio");
            // optString yields an empty string when file_name is absent, which sends this case to
            // the chat-id fallback below.
            fileName = audio.optString("file_name", "");
            fileId = audio.getString("file_id");
            fileMimeType = audio.getString("mime_type");
        } else if (message.has("voice")) {
            JSONObject voice = message.getJSONObject("voice");
            fileId = voice.getString("file_id");
            fileMimeType = voice.getString("mime_type");
            fileName = "voice.ogg"; // Voice file doesn't have a file name
        } else if (message.has("video")) {
            JSONObject video = message.getJSONObject("video");
            fileName = video.optString("file_name", "");
            fileId = video.getString("file_id");
            fileMimeType = video.getString("mime_type");
        } else if (message.has("photo")) {
            JSONArray photoArray = message.getJSONArray("photo");
            // Relies on Telegram listing photo sizes from smallest to largest; an empty array
            // would ask for index -1 and throw.
            JSONObject photo = photoArray.getJSONObject(photoArray.length() - 1); // Get the largest photo
            fileId = photo.getString("file_id");
            fileMimeType = "image/jpeg"; // Photos are typically jpg
            fileName = "photo.jpg"; // Assuming .jpg for photos
        }

        // If fileName is empty, use chat id followed by _file
        if (fileName.isEmpty()) {
            // For example, a video without file_name in chat 12345 is named "12345_file".
            long chatId = message.getJSONObject("chat").getLong("id");
            fileName = chatId + "_file";
        }

        return new FileInfo(fileName, fileId, fileMimeType);
    }

    /**
     * Value holder whose three fields are set only by the constructor and have only getters.
     */
    public static class FileInfo {
        private String fileName;
        private String fileId;
        private String fileMimeType;

        public FileInfo(String fileName, String fileId, String fileMimeType) {
            this.fileName = fileName;
            this.fileId = fileId;
            this.fileMimeType = fileMimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileId() {
            return fileId;
        }

        public String getFileMimeType() {
            return fileMimeType;
        }
    }
}
