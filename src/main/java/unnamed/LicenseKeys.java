/*
 * Holds license key strings and padding strings in public, mutable fields, each set to a fixed
 * literal by the constructor. The class has no methods, so all use of these values happens in
 * callers.
 */
package unnamed;

public final class LicenseKeys {

	public String publicKey;
	public String publicKeyDecoy;
	public String noise;
	public String extraNoise;
	public String keySuffix;
	
	private byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };
	public LicenseKeys()
	{
		publicKey = "YOUR_LICENSE_PUBLIC_KEY";
		publicKeyDecoy = "YOUR_LICENSE_PUBLIC_KEY_DECOY";
		noise = "IIJJGGA;;MNBGGGAHVhvhvsdmmnmmanvsdfjashdgfkjhagsdkfjabsdkfjtasduyfgakjsdf";
		extraNoise = "777876665823lkjhkjhkjasdkfhkhfklashdfkla986709238659pyhfdhflkjsadhfi734982777774k34hk2h5989860345h2h345klwjhkljhlkjhfliauer";
		keySuffix = "AB";
	}
}
