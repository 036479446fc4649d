// Small working replacement of the maker's UI library (io.toro.coder.ui), written from its callers.
package io.toro.coder.ui.util;

import io.toro.coder.messages.Messages;

import java.net.URI;
import java.net.URL;

public final class ValidationUtil {
    private ValidationUtil() {
    }

    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An absolute URL with a scheme and a host, such as http://example.com/docs. */
    public static boolean isValidURL(String text) {
        try {
            URI uri = new URL(text).toURI();
            return uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Returns the problem with the length of the value, or null when it fits; -1 means no bound. */
    public static String validateString(String value, int min, int max) {
        int length = value == null ? 0 : value.length();
        if (min >= 0 && length < min) {
            return String.format("Minimum length is %d", min);
        }
        if (max >= 0 && length > max) {
            return Messages.maximumLengthIs(max);
        }
        return null;
    }
}
