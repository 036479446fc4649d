// Small working replacement of the maker's library: constants of the gloop tooling.
package io.toro.coder.gloop.core;

import java.util.List;

public final class GloopCoreConstants {
    /** Media types offered for consumes and produces, most common first. */
    public static final List<String> MEDIA_TYPES = List.of("application/json", "application/xml", "text/plain",
            "application/x-www-form-urlencoded", "multipart/form-data", "application/yaml", "text/html",
            "text/xml", "application/octet-stream");

    private GloopCoreConstants() {
    }
}
