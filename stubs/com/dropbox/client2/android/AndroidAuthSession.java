/*
 * Stand-in for the Dropbox Core SDK (v1) class com.dropbox.client2.android.AndroidAuthSession.
 * Sign-in is not rebuilt: startOAuth2Authentication succeeds at once, without opening a screen,
 * and leaves a fresh token for finishAuthentication to set, as the app's onResume expects after
 * coming back from the sign-in screen. The account it opens is the local folder of the system
 * property dropbox.dir (see DropboxAPI).
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private String accessToken;
    /** Token granted by the last sign-in and not yet taken up by finishAuthentication. */
    private String pendingToken;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void startOAuth2Authentication(Context context) {
        pendingToken = "local-" + UUID.randomUUID();
    }

    /** True after a sign-in whose token finishAuthentication has not taken up yet. */
    public boolean authenticationSuccessful() {
        return pendingToken != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (pendingToken == null) {
            throw new IllegalStateException("No successful authentication to finish");
        }
        accessToken = pendingToken;
        pendingToken = null;
    }

    @Override
    public boolean isLinked() {
        return accessToken != null;
    }
}
