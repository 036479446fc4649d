// Small working replacement of the maker's library: a failure reading or resolving gloop content.
package io.toro.gloop.exception;

public class GloopException extends Exception {
    private static final long serialVersionUID = 1L;

    public GloopException(String message) {
        super(message);
    }

    public GloopException(String message, Throwable cause) {
        super(message, cause);
    }
}
