/*
 * Checks how GloopSoapApiHelpContextProvider picks a context. An operation row maps to the
 * operation context, and any other element, here the whole API observable, falls back to the
 * editor context.
 */
package io.toro.coder.gloop.apidesign.ui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.gloop.api.soap.SoapApi;

import org.junit.jupiter.api.Test;

/** F1 on the SOAP editor's Operations page: the help context of the selected table row. */
class GloopSoapApiHelpContextProviderTest {

    @Test
    void anOperationRowGetsTheOperationContextAndAnythingElseTheEditorContext() {
        SoapApiObservable api = SoapApiObservableFactory.make(null, new SoapApi());
        // A null constructor argument is enough for the getContextId calls below.
        GloopSoapApiHelpContextProvider provider = new GloopSoapApiHelpContextProvider(null);
        assertEquals(GloopApiHelpContexts.SOAP_API_OPERATION, provider.getContextId(new SoapApiObservable.SoapOperation("acme.First", null), null));
        assertEquals(GloopApiHelpContexts.SOAP_API_EDITOR, provider.getContextId(api, null));
    }
}
