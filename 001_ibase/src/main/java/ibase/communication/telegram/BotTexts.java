/*
 * Holds fixed English reply strings as public static final constants, grouped into greetings, a
 * prompt about attaching a proof image to a task, an attachment upload flow (master, reference ID,
 * document type, file) and error fallbacks. These are compile-time constants, so Java copies their
 * values into any class that reads them, and changing one means recompiling those classes too.
 */
package ibase.communication.telegram;

public class BotTexts {

	public static final String GREETING_MESSAGE = "Hello! How can I assist you today?";
	public static final String GOODBYE_MESSAGE = "Goodbye! Have a great day.";
	public static final String FLEX_INSTALL = "Flex Installation Started";
	public static final String CAPITAL_SELECT_OPTION = "Would you like to attach proof (image) to the Task?";
	public static final String CAPITAL_ATTACH_IMAGE="Attach an Image by Clicking Attach icon";
	public static final String CAPITAL_OP_CANC="Operation Cancelled";

	public static final String SELECT_MASTER_PROMPT = "Please select Master against which you want to upload the attachment:";
	public static final String UPLOAD_DOCUMENT_PROMPT = "Please upload the attachment:";
	public static final String SELECT_DOCUMENT_TYPE_PROMPT = "Please select a document type:";
	public static final String SELECT_DOCUMENT_REF_ID = "Please enter Ref ID against which you want to upload attachment:";
	/**
	 * Tells the user that a Document Type list is offered only after a file has been attached.
	 */
	public static final String NO_DOC_FOUND="No Attachment found. Kindly attach and you will be provided with a Document Type list.";

	/**
	 * Same wording as SELECT_MASTER_PROMPT plus a hint to choose Content Library when the upload
	 * is meant for CLM.
	 */
	public static final String SELECT_MASTER_PROMPT_WITH_CLM = "Please select Master against which you want to upload the attachment (Select Content Library if you want to upload to CLM):";
	

	public static final String INVALID_INPUT_MESSAGE = "Sorry, I didn't understand that.";
	public static final String ERROR_MESSAGE = "Oops! Something went wrong. Please try again later.";

	private BotTexts() {
		// Utility class, do not instantiate
	}
}
