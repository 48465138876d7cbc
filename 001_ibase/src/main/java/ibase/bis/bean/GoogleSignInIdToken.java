package ibase.bis.bean;

/**
 * A Google Sign-In ID token, of which the business assistant reads the e-mail address: the
 * signed-in user is found by it.
 */
public class GoogleSignInIdToken
{
	private String email;

	public GoogleSignInIdToken(String issuer, String subject, String audience, Long expiresAt, Long issuedAt, String email, String name)
	{
		// Only the e-mail is kept; the other token claims are accepted and dropped.
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}
}
