/*
 * Checks that SoapOperationReferenceAdapter turns a SoapOperation into a "gloop" Reference whose
 * location is the operation's namespace. It gives null for an operation with an unnamed step and
 * for objects that are not operations.
 */
package io.toro.coder.gloop.apidesign.ui.soap.reference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.integrate.ui.search.reference.Reference;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class SoapOperationReferenceAdapterTest {

    private final SoapOperationReferenceAdapter adapter = new SoapOperationReferenceAdapter();

    @Test
    void anOperationRefersToTheServiceItInvokes() {
        InvokeGloopStep step = new InvokeGloopStep();
        // Both the step name and the operation name are "acme.Greet", so either could supply the
        // location.
        step.setName("acme.Greet");
        SoapOperation operation = new SoapOperation("acme.Greet", step);

        // A structured selection holding the operation is accepted here; the other case passes the
        // operation itself.
        Reference reference = adapter.getReference(new StructuredSelection(operation));
        assertEquals("acme.Greet", reference.getLocation());
        assertEquals("gloop", reference.getType());
        assertTrue(adapter.isReference(operation));
    }

    @Test
    void anUnnamedStepOrAnotherObjectIsNoReference() {
        SoapOperation unnamed = new SoapOperation("", new InvokeGloopStep());

        assertNull(adapter.getReference(unnamed));
        assertFalse(adapter.isReference(unnamed));
        // A plain String gives null rather than an exception.
        assertNull(adapter.getReference("acme.Greet"));
    }
}
