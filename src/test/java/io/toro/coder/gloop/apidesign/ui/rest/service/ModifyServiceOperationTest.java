/*
 * Checks that a ModifyServiceOperation runs its edit on the service its ServiceModifier supplies,
 * and that execute, undo and redo all show up in the service's marshalled content. AddCount is a
 * minimal subclass: execute delegates to redo, which adds an integer input, and undo removes the
 * first input property. The service under test is first round-tripped through marshall, so it is
 * in the same form as one read from a file. A second test checks that malformed or non-object text
 * fails to unmarshall.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class ModifyServiceOperationTest {

    /** Adds an integer "count" to the input of the service the modifier hands over. */
    static class AddCount extends ModifyServiceOperation {
        AddCount(ServiceModifier modifier) {
            // Passes the label, the service type gloop, and the location a.b.Svc to the base
            // operation.
            super("Add count", "gloop", "a.b.Svc", modifier);
        }

        @Override
        protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info, Object service) {
            // Execute delegates to redo, so the first run and every redo add the same property.
            return doRedo(monitor, info, service);
        }

        @Override
        protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info, Object service) {
            // The service arrives as Object and is cast to the observable form before it is
            // edited.
            AbstractGloopServiceObservable<?> observable = (AbstractGloopServiceObservable<?>) service;
            observable.getInputModel().getProperties().add(GloopObservableFactory.make(CoderGloopResolver.empty(), false,
                    observable.getInputModel(), new GloopInteger("count")));
            return Status.OK_STATUS;
        }

        @Override
        protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info, Object service) {
            ((AbstractGloopServiceObservable<?>) service).getInputModel().getProperties().remove(0);
            return Status.OK_STATUS;
        }
    }

    @Test
    void editsReachTheServiceFileContentAndUndo() throws GloopException {
        // Round-trips a new service through marshall and unmarshall.
        GloopService service = (GloopService) AbstractGloopService.unmarshall(new GloopService("Svc").marshall());
        GloopServiceObservable observable = GloopObservableFactory.make(CoderGloopResolver.empty(), service);
        DefaultUndoManager undoManager = new DefaultUndoManager();

        // Runs through the undo manager, so the edit is recorded for the undo and redo below.
        undoManager.execute(new AddCount(new TestServiceModifier(observable)));
        // Marshalling and re-parsing the observable's service checks the content that would be
        // written out.
        AbstractGloopService written = AbstractGloopService.unmarshall(observable.getGloopService().marshall());
        assertEquals("Svc", written.getName());
        assertEquals("count", written.getInput().getGloopProperties().get(0).getName());
        assertTrue(written.getInput().getGloopProperties().get(0) instanceof GloopInteger);

        undoManager.undo();
        // After undo, the re-parsed service has no inputs, which shows the removal reached the
        // underlying GloopService.
        assertTrue(AbstractGloopService.unmarshall(service.marshall()).getInput().getGloopProperties().isEmpty());
        undoManager.redo();
        // Redo restores exactly one input.
        assertEquals(1, service.getInput().getGloopProperties().size());
    }

    @Test
    void invalidServiceContentIsRejected() {
        // Both malformed JSON and a JSON array are rejected with GloopException.
        assertThrows(GloopException.class, () -> AbstractGloopService.unmarshall("{ not json"));
        assertThrows(GloopException.class, () -> AbstractGloopService.unmarshall("[]"));
    }
}
