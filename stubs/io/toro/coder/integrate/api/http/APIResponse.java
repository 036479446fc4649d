// Small working replacement of the maker's library: the JSON answer of the coder API,
// {"result": "OK|WARNING|ERROR", "message": "...", "logMessages": [{"type": "INFO|WARNING|ERROR", "message": "..."}]}.
package io.toro.coder.integrate.api.http;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIResponse {

    public enum Type {
        INFO(IStatus.INFO), WARNING(IStatus.WARNING), ERROR(IStatus.ERROR), OK(IStatus.OK);

        private final int severity;

        Type(int severity) {
            this.severity = severity;
        }

        public int getSeverity() {
            return severity;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogMessage {
        private Type type;
        private String message;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private Type result;
    private String message;
    private List<LogMessage> logMessages = new ArrayList<>();

    public Type getResult() {
        return result;
    }

    public void setResult(Type result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LogMessage> getLogMessages() {
        return logMessages;
    }

    public void setLogMessages(List<LogMessage> logMessages) {
        this.logMessages = logMessages;
    }

    @JsonIgnore
    public boolean isOk() {
        return result == Type.OK;
    }

    public IStatus toStatus() {
        return new Status(result == null ? IStatus.ERROR : result.getSeverity(), "io.toro.coder.integrate.api", message);
    }
}
