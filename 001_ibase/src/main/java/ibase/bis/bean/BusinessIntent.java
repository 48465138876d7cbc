package ibase.bis.bean;

/**
 * The last intent answered to a user, kept while the assistant waits for the user's Yes / No to
 * its "did you mean" preview (BusinessIntentEJB.userwiseLastBusinessIntent).
 */
public class BusinessIntent
{
	/**
	 * Each field stays null until assigned, and a null preview value is not "Y", so then no answer
	 * is awaited.
	 */
	private String previewVal = null;
	private String positiveRespPhrase = null;
	private String negativeRespPhrase = null;

	/** "Y" while the intent's preview waits for an answer. */
	public String getPreviewVal()
	{
		return previewVal;
	}

	/** The phrases that confirm the preview. */
	public String getPositiveRespPhrase()
	{
		return positiveRespPhrase;
	}

	/** The phrases that refuse the preview. */
	public String getNegativeRespPhrase()
	{
		return negativeRespPhrase;
	}
}
