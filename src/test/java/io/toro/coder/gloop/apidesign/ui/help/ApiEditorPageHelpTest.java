/*
 * Checks that the help context an API editor reports follows its active page. The REST and SOAP
 * editors are subclassed so that the active page is whatever the test last set.
 */
package io.toro.coder.gloop.apidesign.ui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.gloop.apidesign.ui.ApiEditor;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;
import io.toro.coder.gloop.apidesign.ui.soap.SoapApiEditor;
import io.toro.coder.help.provider.StructuredSelectionContextProvider;

import org.eclipse.help.IContextProvider;
import org.junit.jupiter.api.Test;

/** F1 and Help > Show Contextual Help off the Operations page: the help of the page shown. */
class ApiEditorPageHelpTest {

    /**
     * Shared between contextOn and the anonymous editors' getActivePage overrides, so it must be
     * set before the context is asked for.
     */
    private int page;

    private String contextOn(ApiEditor<?> editor, int page) {
        this.page = page;
        // The editor's IContextProvider adapter is cast to StructuredSelectionContextProvider and
        // queried with null for both arguments, so the answer depends on the active page alone.
        return ((StructuredSelectionContextProvider) editor.getAdapter(IContextProvider.class)).getContextId(null, null);
    }

    @Test
    void eachPageButOperationsGivesItsOwnContext() {
        RestApiEditor rest = new RestApiEditor() {
            @Override
            public int getActivePage() {
                return page;
            }
        };
        assertEquals(GloopApiHelpContexts.REST_API_EDITOR, contextOn(rest, 0));
        assertEquals(GloopApiHelpContexts.REST_API_EDITOR_GENERAL_PAGE, contextOn(rest, 1));
        assertEquals(GloopApiHelpContexts.REST_API_EDITOR_TAGS_PAGE, contextOn(rest, 4));
        assertEquals(GloopApiHelpContexts.API_EDITOR_SECURITY_PAGE, contextOn(rest, 5));

        SoapApiEditor soap = new SoapApiEditor() {
            @Override
            public int getActivePage() {
                return page;
            }
        };
        // Page indices differ between the editors: page 1 of the SOAP editor gives the editor-wide
        // context, while page 1 of the REST editor gives its General page.
        assertEquals(GloopApiHelpContexts.SOAP_API_EDITOR, contextOn(soap, 1));
        assertEquals(GloopApiHelpContexts.SOAP_API_EDITOR_PREVIEW_PAGE, contextOn(soap, 4));
    }
}
