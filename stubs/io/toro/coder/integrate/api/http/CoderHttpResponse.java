// Small working replacement of the maker's library: the answer of an instance; status -1 means none came
// and getCause() says why.
package io.toro.coder.integrate.api.http;

public class CoderHttpResponse<T> {

    private final int status;
    private final T content;
    private final String statusMessage;
    private final Throwable cause;

    public CoderHttpResponse(int status, T content, String statusMessage, Throwable cause) {
        this.status = status;
        this.content = content;
        this.statusMessage = statusMessage;
        this.cause = cause;
    }

    public int getStatus() {
        return status;
    }

    /** The body as text, or bound with Jackson; null when empty or not bindable. */
    public T getContent() {
        return content;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Throwable getCause() {
        return cause;
    }
}
