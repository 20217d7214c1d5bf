/*
 * Unchecked exception thrown when insert is called before any values were added.
 */
package com.mellavex.tools.DataBase;

public class NoRecordAddedException extends RuntimeException {
    public NoRecordAddedException(String message) {
        super(message);
    }

    public NoRecordAddedException(String message, Throwable cause) {
        super(message, cause);
    }
}
