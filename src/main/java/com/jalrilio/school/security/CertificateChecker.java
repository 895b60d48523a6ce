/*
 * Decides whether the installed app is signed by one expected certificate by taking the SHA-1 of
 * signing certificates, writing it as uppercase hex and comparing with a fixed string. Debuggable
 * builds pass without a check. Any exception during lookup or hashing goes to
 * AnalyticsLogger.logCertificationException and the result is false.
 */
package com.jalrilio.school.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import com.jalrilio.school.analytics.AnalyticsLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CertificateChecker {
    private Context context;
    /**
     * Uppercase hex of a certificate's SHA-1 digest; the comparison is exact, so lowercase hex
     * would not match.
     */
    private String expectedHash = "F738D6BD6300D1558D28F4AC21D61016223D3F18";

    public CertificateChecker(Context context) {
        this.context = context;
    }

    /**
     * Each byte becomes two digits, high half first; masking with 0xFF keeps negative bytes in
     * 0..255, so byte 0xA7 (-89) gives "A7" and not a negative index.
     */
    private String toHex(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private String sha1Hex(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(data);
        byte[] hashBytes = sha1.digest();
        return toHex(hashBytes);
    }

    @SuppressLint({"PackageManagerGetSignatures"})
    public boolean isGenuine() {
        try {
            boolean betatest = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (betatest)
                return true;

            // From API 28 the signing info lists the current APK signers, and one matching signer
            // is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo;
                Signature[] signatures = signInfo.getApkContentsSigners();
                for (Signature s : signatures) {
                    String hash = sha1Hex(s.toByteArray());
                    if (hash.equals(expectedHash)) return true;
                }
                return false;
            } else {
                // Below API 28 only the first listed signature is hashed; an empty array throws
                // and ends in the catch, returning false.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                byte[] cert = signatures[0].toByteArray();
                String hash = sha1Hex(cert);
                Log.d("certificate", "checking");
                return hash.equals(expectedHash);
            }
        } catch (Exception e) {
            Log.d("certificate", "exception");
            AnalyticsLogger.logCertificationException(context, e);
        }
        return false;
    }
}
