package unnamed;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's RSA public key.
 */
public final class Security
{
    private static final String TAG = "IABUtil/Security";

    /**
     * Builds the RSA public key from Base64 X.509 bytes; returns null when the text is not such a
     * key, and verify then fails.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey)
    {
        try
        {
            // Bad Base64 throws IllegalArgumentException, which is caught below and gives null
            // like the other failures.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "RSA not available.");
        }
        catch (InvalidKeySpecException e)
        {
            Log.e(TAG, "Invalid key specification.");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Base64 decoding failed.");
        }
        return null;
    }

    /**
     * True only when the Base64 signature is a SHA1withRSA signature of signedData under the key.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature)
    {
        // A null key from generatePublicKey counts as not verified instead of throwing.
        if (publicKey == null)
            return false;
        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            // The signature is decoded inside the try, so malformed Base64 is caught and returns
            // false.
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "NoSuchAlgorithmException.");
        }
        catch (InvalidKeyException e)
        {
            Log.e(TAG, "Invalid key specification.");
        }
        catch (SignatureException e)
        {
            Log.e(TAG, "Signature exception.");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // Every caught failure ends here as false, so callers get no exception from these cases.
        return false;
    }
}
