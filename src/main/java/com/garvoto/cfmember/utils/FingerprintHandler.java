/*
 * Bridges the platform fingerprint API to an activity. startAuth begins a scan, and the system
 * then calls one of the four overrides, each of which passes a message text and a success flag to
 * update. update sorts the outcome by that text and reports it through iFingerPrintHandleCallbacks
 * on the context. It chooses the user-authentication or the touch-enable handler by the flag given
 * at construction. A miss counter kept across callbacks turns the third plain failure into a final
 * one, and stopAuth cancels the scan through the shared CancellationSignal.
 */
package com.garvoto.cfmember.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
	private CancellationSignal cancellationSignal;
	private Context context;
	private int attemp_count;
	private String username, password;
	String autheticateFlag;

	public FingerprintHandler(Context context, String userName,
			String password, String authFlag) {
		this.context = context;
		username = userName;
		this.password = password;
		autheticateFlag = authFlag;
		this.attemp_count = 0;
	}

	public void startAuth(FingerprintManager manager,
			FingerprintManager.CryptoObject cryptoObject) {
		// The signal is created before the permission check, so stopAuth always has a signal to
		// test. Without the permission the method returns without starting a scan, and no callback
		// follows.
		cancellationSignal = new CancellationSignal();
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	public void stopAuth() {
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
		}
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		update("Fingerprint Authentication error\n" + errString, false);
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		update("Fingerprint Authentication help\n" + helpString, false);
	}

	@Override
	public void onAuthenticationFailed() {
		update("Fingerprint Authentication failed.", false);
	}

	@Override
	public void onAuthenticationSucceeded(
			FingerprintManager.AuthenticationResult result) {
		update("Fingerprint Authentication succeeded.", true);
	}

	/**
	 * Error, help and cancel texts land in the first branch by their prefixes and count as no
	 * miss. The only outcome reported from that branch is the system's lockout text, which is
	 * reported as a final failure.
	 */
	public void update(String e, Boolean success) {
		if (e.contains("operation canceled")
				|| e.contains("Authentication error")
				|| e.contains("Authentication help")) { // help (finger moved too fast, …) is no miss
			if (e.contains("Too many attempts.")) { // Lockout enforced
				if (autheticateFlag.equalsIgnoreCase("authUser"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateAutheticateUser(false, username, true);
				else if (autheticateFlag.equalsIgnoreCase("checkTouchEnable"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateFingerprintScanStatus(false, username,
									password, true);
			}
		} else {
			if (success) {
				if (autheticateFlag.equalsIgnoreCase("authUser"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateAutheticateUser(true, username, true);
				else if (autheticateFlag.equalsIgnoreCase("checkTouchEnable"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateFingerprintScanStatus(true, username,
									password, true);

			} else {
				// The last argument to each handler marks the result as final. Example: the first
				// two failures each report false, false; the third reports false, true, and so
				// does every later failure, because the counter is never reset.
				attemp_count += 1;
				if (attemp_count >= 3) {
					if (autheticateFlag.equalsIgnoreCase("authUser"))
						((iFingerPrintHandleCallbacks) context)
								.handleUpdateAutheticateUser(false, username,
										true);
					else if (autheticateFlag
							.equalsIgnoreCase("checkTouchEnable"))
						((iFingerPrintHandleCallbacks) context)
								.handleUpdateFingerprintScanStatus(false,
										username, password, true);
				} else if (autheticateFlag.equalsIgnoreCase("authUser"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateAutheticateUser(false, username, false);
				else if (autheticateFlag.equalsIgnoreCase("checkTouchEnable"))
					((iFingerPrintHandleCallbacks) context)
							.handleUpdateFingerprintScanStatus(false,
									username, password, false);
			}
		}
	}
}
