/*
 * Eclipse content-describer base class. It reads the whole stream as UTF-8 text, unmarshalls it as
 * an API and answers VALID only when the result is an instance of the subclass's API class. A
 * match also sets the subclass's key to TRUE on the description. Subclasses supply the key and the
 * class, and may override unreadable to change the verdict on content that fails to unmarshall.
 */
package io.toro.coder.gloop.apidesign.core.contenttype;

import io.toro.gloop.api.Api;
import io.toro.gloop.exception.GloopException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * Tells which kind of API a .api file holds, as {@link Api#unmarshall(String, String)} reads it,
 * and marks a match with Boolean.TRUE under the describer's key.
 */
abstract class ApiContentDescriber implements IContentDescriber {

    /**
     * Qualifier of the property keys the subclasses define.
     */
    static final String PLUGIN_ID = "io.toro.coder.gloop.apidesign.core";

    private final QualifiedName key;
    private final Class<? extends Api> type;

    ApiContentDescriber(QualifiedName key, Class<? extends Api> type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public int describe(InputStream contents, IContentDescription description) throws IOException {
        Api api;
        try {
            // The whole content is read into memory before unmarshalling.
            api = Api.unmarshall("", new String(contents.readAllBytes(), StandardCharsets.UTF_8));
        } catch (GloopException e) {
            return unreadable();
        }
        // A readable API of another kind is INVALID, e.g. a SOAP API given to the REST describer.
        if (!type.isInstance(api)) {
            return INVALID;
        }
        // The description may be null when only a verdict is requested, so the property is set
        // only when one is present.
        if (description != null) {
            description.setProperty(key, Boolean.TRUE);
        }
        return VALID;
    }

    /** What a file no API can be read from gets. */
    protected int unreadable() {
        return INVALID;
    }

    @Override
    public QualifiedName[] getSupportedOptions() {
        // The describer's own key is the only property it reports.
        return new QualifiedName[] { key };
    }
}
