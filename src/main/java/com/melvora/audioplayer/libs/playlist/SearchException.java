/*
 * Checked exception that carries only a message text.
 */
package com.melvora.audioplayer.libs.playlist;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
