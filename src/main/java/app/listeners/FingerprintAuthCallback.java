/*
 * Logs each fingerprint authentication callback under the AOD activity's className tag, then
 * passes it on to the base callback. A rejected finger and a matching finger both exit the
 * activity, so any touch that the sensor reads closes it. Errors and help messages are only
 * logged.
 */
package app.listeners;

import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

import com.pelmetec.muvizedge.activity.AODActivity;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    public final AODActivity aodActivity;

    public FingerprintAuthCallback(AODActivity aodActivity) {
        this.aodActivity = aodActivity;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.d(aodActivity.className, "onAuthenticationError: " + errString);
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        Log.d(aodActivity.className, "onAuthenticationFailed");
        super.onAuthenticationFailed();
        // exitActivity runs after the base call, the same as in the success case.
        aodActivity.exitActivity();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Log.d(aodActivity.className, "onAuthenticationHelp: " + helpString);
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Log.d(aodActivity.className, "onAuthenticationSucceeded");
        super.onAuthenticationSucceeded(result);
        aodActivity.exitActivity();
    }
}
