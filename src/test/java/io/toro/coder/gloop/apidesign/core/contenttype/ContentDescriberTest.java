/*
 * Checks that the REST and SOAP API content describers each accept only their own kind of JSON and
 * mark a matching file with a Boolean property. Each case goes through describe(), which feeds the
 * text as UTF-8 bytes into a fresh in-memory Description and asserts the describer's verdict. The
 * test then inspects which properties the describer set on that description. The REST and SOAP
 * samples are crossed, so each describer sees its own file and the other's.
 */
package io.toro.coder.gloop.apidesign.core.contenttype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.junit.jupiter.api.Test;

class ContentDescriberTest {

    /**
     * The REST sample has a basePath and a paths array, while the SOAP sample has an operations
     * array instead; neither has a type field.
     */
    private static final String REST = "{\"name\":\"orders\",\"basePath\":\"/orders\",\"paths\":[]}";
    private static final String SOAP = "{\"name\":\"orders\",\"operations\":[\"shop.GetOrder\"]}";

    /** The properties a describer sets, as the content type manager keeps them. */
    private static class Description implements IContentDescription {
        /**
         * Holds whatever the describer sets, and a key never set reads back as null, which the
         * assertNull checks rely on.
         */
        private final Map<QualifiedName, Object> properties = new HashMap<>();

        @Override
        public boolean isRequested(QualifiedName key) {
            // Answering true for every key means no property is ever declined on the describer's
            // behalf, so a missing property shows the describer chose not to set it.
            return true;
        }

        @Override
        public String getCharset() {
            return null;
        }

        @Override
        public IContentType getContentType() {
            return null;
        }

        @Override
        public Object getProperty(QualifiedName key) {
            return properties.get(key);
        }

        @Override
        public void setProperty(QualifiedName key, Object value) {
            properties.put(key, value);
        }
    }

    @Test
    void restAndSoapFilesAreToldApart() throws IOException {
        GloopRestApiContentDescriber rest = new GloopRestApiContentDescriber();
        GloopSoapApiContentDescriber soap = new GloopSoapApiContentDescriber();

        // Every describe call builds its own Description, so a property set during one run cannot
        // show up in another run's assertions.
        Description restFile = describe(rest, REST, IContentDescriber.VALID);
        describe(soap, REST, IContentDescriber.INVALID);
        Description soapFile = describe(soap, SOAP, IContentDescriber.VALID);
        describe(rest, SOAP, IContentDescriber.INVALID);

        // assertSame requires the describer to store the Boolean.TRUE instance itself, not merely
        // an equal value.
        assertSame(Boolean.TRUE, restFile.getProperty(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE));
        assertNull(restFile.getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE));
        assertSame(Boolean.TRUE, soapFile.getProperty(GloopSoapApiContentDescriber.GLOOP_SOAP_API_CONTENT_TYPE));
        // an empty file reads as an empty REST API
        describe(rest, "", IContentDescriber.VALID);
        // The REST describer's first supported option is the same QualifiedName it writes as a
        // property.
        assertEquals(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE, rest.getSupportedOptions()[0]);
    }

    @Test
    void unreadableFileIsNoSoapApiAndNoCertainRestApi() throws IOException {
        // For text that is not JSON, the REST describer answers INDETERMINATE rather than INVALID,
        // the SOAP describer rejects it, and neither sets its property.
        Description restFile = describe(new GloopRestApiContentDescriber(), "not json", IContentDescriber.INDETERMINATE);
        describe(new GloopSoapApiContentDescriber(), "not json", IContentDescriber.INVALID);
        assertNull(restFile.getProperty(GloopRestApiContentDescriber.GLOOP_REST_API_CONTENT_TYPE));
    }

    /**
     * Encodes the content as UTF-8 bytes, asserts the describer's return value equals expected,
     * and returns the description so the caller can inspect properties.
     */
    private static Description describe(IContentDescriber describer, String content, int expected) throws IOException {
        Description description = new Description();
        assertEquals(expected, describer.describe(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), description));
        return description;
    }
}
