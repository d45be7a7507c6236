/*
 * Wraps a Context to read the package's signing certificates from the PackageManager and turns
 * each one into a short hash string. hash is static and depends only on its two inputs.
 */
package im.vtt.gamerz.Config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app hash that the SMS retriever expects at the end of a verification message: the
 * first 11 base64 characters of the first 9 bytes of SHA-256("<package> <signature>").
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = "AppSignatureHelper";
    /**
     * 9 bytes are 72 bits, which base64 encodes to exactly 12 characters with no padding.
     * NUM_BASE64_CHAR keeps 11 of them.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash per signing certificate. A package with no signatures (as under a test runner)
     * gets one hash of its name with an empty signature, so the list is never empty.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        String packageName = getPackageName();
        Signature[] signatures = null;
        try {
            signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged. signatures stays null, so the empty-signature
            // branch below runs.
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        if (signatures == null || signatures.length == 0) {
            appCodes.add(hash(packageName, ""));
        } else {
            for (Signature signature : signatures) {
                appCodes.add(hash(packageName, signature.toCharsString()));
            }
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // The single space between name and signature is part of the hashed input, so changing it
        // changes every hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            // NO_WRAP keeps line breaks out of the text and NO_PADDING drops any trailing '='.
            // With 9 input bytes no padding would arise anyway.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a standard algorithm on Java platforms, so its absence is treated as
            // unrecoverable rather than returned as an error.
            throw new IllegalStateException(e);
        }
    }
}
