/*
 * Stand-in for the Dropbox Core SDK (v1) class com.dropbox.client2.session.AppKeyPair: holds the
 * app's key and secret. The stand-in session accepts any pair, since sign-in is not rebuilt.
 */
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
