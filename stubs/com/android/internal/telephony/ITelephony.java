package com.android.internal.telephony;

/**
 * Compile-only stand-in for the platform's hidden ITelephony interface (not in the public SDK),
 * with the one member the reject paths call. At run time the host's own class is loaded in its
 * place (under Robolectric android-all comes first), and on SDK 35 that class has no endCall.
 */
public interface ITelephony {

	boolean endCall();
}
