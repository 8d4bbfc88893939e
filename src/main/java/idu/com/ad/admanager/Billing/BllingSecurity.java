/*
 * verifyPurchase turns empty input into false before any crypto work, then gets the key from
 * generatePublicKey outside its own try block. Key faults thus surface as IOException, while a
 * malformed or mismatched signature only yields false, so callers must handle both outcomes.
 */
package idu.com.ad.admanager.Billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data: SHA1withRSA under the app's X.509 public key,
 * both Base64 encoded.
 */
public class BllingSecurity
{
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False when a value is empty or the signature doesn't verify; an unreadable key throws an
     * IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
    {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;

        // Not inside the try below, so an IOException from a bad key reaches the caller instead of
        // becoming false.
        PublicKey key = generatePublicKey(base64PublicKey);
        try
        {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // getBytes by charset name declares UnsupportedEncodingException, an IOException,
            // which the method's throws clause also covers.
            verifier.update(signedData.getBytes("UTF-8"));
            // A signature that isn't valid Base64 makes decode throw IllegalArgumentException,
            // caught below.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e)
        {
            return false;
        }
    }

    private static PublicKey generatePublicKey(String base64PublicKey) throws IOException
    {
        try
        {
            // Invalid Base64 throws IllegalArgumentException; decoded bytes that aren't an X.509
            // key make generatePublic throw InvalidKeySpecException.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            throw new IOException("Invalid public key", e);
        }
    }
}
