/*
 * Stand-in for the Dropbox Core SDK (v1) type com.dropbox.client2.session.Session: a signed-in
 * session, and the kind of access it asks for.
 */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType {
        /** The whole account, which here is the folder named by the system property dropbox.dir. */
        DROPBOX
    }

    /** True once the session holds an access token. */
    boolean isLinked();
}
