/*
 * Fixed lookup from status codes to reason phrases, used to list and label responses. It is filled
 * once in the static initializer. The LinkedHashMap keeps insertion order, so iteration gives -1
 * first, then the codes in ascending order. The map is then wrapped unmodifiable, so the shared
 * table cannot be changed by callers.
 */
package io.toro.coder.gloop.apidesign.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP status codes a response can have, in code order, with their reason phrases. The code
 * -1 stands for the default response, whatever the status.
 */
public class HttpStatus {

    /**
     * Public, but a put on it throws UnsupportedOperationException.
     */
    public static final Map<Integer, String> HTTP_STATUS;

    static {
        Map<Integer, String> status = new LinkedHashMap<>();
        // Inserted first so that any listing of the table shows the default response before the
        // real codes.
        status.put(-1, "Default");
        status.put(100, "Continue");
        status.put(101, "Switching Protocols");
        status.put(102, "Processing");
        status.put(103, "Early Hints");
        status.put(200, "OK");
        status.put(201, "Created");
        status.put(202, "Accepted");
        status.put(203, "Non-Authoritative Information");
        status.put(204, "No Content");
        status.put(205, "Reset Content");
        status.put(206, "Partial Content");
        status.put(207, "Multi-Status");
        status.put(208, "Already Reported");
        status.put(226, "IM Used");
        status.put(300, "Multiple Choices");
        status.put(301, "Moved Permanently");
        status.put(302, "Found");
        status.put(303, "See Other");
        status.put(304, "Not Modified");
        status.put(305, "Use Proxy");
        status.put(307, "Temporary Redirect");
        status.put(308, "Permanent Redirect");
        status.put(400, "Bad Request");
        status.put(401, "Unauthorized");
        status.put(402, "Payment Required");
        status.put(403, "Forbidden");
        status.put(404, "Not Found");
        status.put(405, "Method Not Allowed");
        status.put(406, "Not Acceptable");
        status.put(407, "Proxy Authentication Required");
        status.put(408, "Request Timeout");
        status.put(409, "Conflict");
        status.put(410, "Gone");
        status.put(411, "Length Required");
        status.put(412, "Precondition Failed");
        status.put(413, "Payload Too Large");
        status.put(414, "URI Too Long");
        status.put(415, "Unsupported Media Type");
        status.put(416, "Range Not Satisfiable");
        status.put(417, "Expectation Failed");
        status.put(421, "Misdirected Request");
        status.put(422, "Unprocessable Entity");
        status.put(423, "Locked");
        status.put(424, "Failed Dependency");
        status.put(425, "Too Early");
        status.put(426, "Upgrade Required");
        status.put(428, "Precondition Required");
        status.put(429, "Too Many Requests");
        status.put(431, "Request Header Fields Too Large");
        status.put(451, "Unavailable For Legal Reasons");
        status.put(500, "Internal Server Error");
        status.put(501, "Not Implemented");
        status.put(502, "Bad Gateway");
        status.put(503, "Service Unavailable");
        status.put(504, "Gateway Timeout");
        status.put(505, "HTTP Version Not Supported");
        status.put(506, "Variant Also Negotiates");
        status.put(507, "Insufficient Storage");
        status.put(508, "Loop Detected");
        status.put(510, "Not Extended");
        status.put(511, "Network Authentication Required");
        // Only the unmodifiable wrapper is kept, so no writable reference to the table is left
        // after initialisation.
        HTTP_STATUS = Collections.unmodifiableMap(status);
    }

    public static Map<Integer, String> get() {
        // Answers the same instance as HTTP_STATUS on every call.
        return HTTP_STATUS;
    }

    /** The reason phrase of the code, e.g. "Not Found" for 404. */
    public static String get(int code) {
        // The int is boxed to Integer for the lookup. Example: get(-1) gives "Default", and
        // get(418) gives "Unknown" because 418 is not in the table.
        return HTTP_STATUS.getOrDefault(code, "Unknown");
    }
}
