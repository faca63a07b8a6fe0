/*
 * Checked exception, so callers must catch or declare it; message optional.
 */
package com.jallalio.unleashed.exceptions;

public class ReadOnlyException extends Exception{
    public ReadOnlyException() {
    }

    public ReadOnlyException(String message) {
        super(message);
    }
}
