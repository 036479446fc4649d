// Small working replacement of the maker's library: URI validation.
package io.toro.coder.gloop.ui.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class ValidationUtil {

    private ValidationUtil() {
    }

    /** An absolute URI such as "https://example.com/docs"; relative or malformed text is not valid. */
    public static boolean isValidUri(String value) {
        try {
            return value != null && new URI(value).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
