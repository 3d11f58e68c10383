/*
 * Stand-in for the Dropbox Core SDK (v1) class com.dropbox.client2.exception.DropboxException:
 * thrown when a call on the account cannot be served (not signed in, no such path, unreadable
 * file).
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
