/*
 * SoapApiOperationFactory's add and delete operations edit the observable's operation list, and
 * the changes reach the SoapApi's own operation names. Each call is one undoable step, so undo and
 * redo move between whole adds and deletes.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.apidesign.core.SoapApiObservableFactory;
import io.toro.gloop.api.soap.SoapApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SoapApiOperationFactoryTest {

    @Test
    void addsInTheChosenOrderAndDeletesEachAsOneUndoableStepWrittenToTheApi() {
        SoapApi api = new SoapApi();
        api.setOperations(new ArrayList<>(List.of("a.First", "a.Last")));
        SoapApiObservable soapApi = SoapApiObservableFactory.make(null, api);
        // The observable's list, whose edits are checked on api.getOperations().
        List<SoapOperation> operations = soapApi.getOperations();
        DefaultUndoManager undo = new DefaultUndoManager();

        // Inserting at index 1 turns [First, Last] into [First, One, Two, Last], in the order
        // given.
        undo.execute(SoapApiOperationFactory.createAddSoapOperations(1,
                List.of(new SoapOperation("b.One", null), new SoapOperation("b.Two", null)), operations));
        assertEquals(List.of("a.First", "b.One", "b.Two", "a.Last"), api.getOperations());

        // After the add, index 0 is "a.First" and index 2 is "b.Two". Deleting these two
        // non-adjacent entries leaves [One, Last], and the whole delete is one undo step.
        undo.execute(SoapApiOperationFactory.createDeleteOperations(List.of(operations.get(0), operations.get(2)), operations));
        assertEquals(List.of("b.One", "a.Last"), api.getOperations());

        // The first undo restores both deleted names in their places, the second removes the add,
        // and redo puts the add back.
        undo.undo();
        assertEquals(List.of("a.First", "b.One", "b.Two", "a.Last"), api.getOperations());
        undo.undo();
        assertEquals(List.of("a.First", "a.Last"), api.getOperations());
        undo.redo();
        assertEquals(List.of("a.First", "b.One", "b.Two", "a.Last"), api.getOperations());
    }

    @Test
    void addingNothingOrDeletingAnAbsentOperationLeavesTheList() {
        // A plain list that no SoapApi backs.
        List<SoapOperation> operations = new ArrayList<>(List.of(new SoapOperation("a.First", null)));
        DefaultUndoManager undo = new DefaultUndoManager();

        undo.execute(SoapApiOperationFactory.createAddSoapOperations(0, List.of(), operations));
        // A new SoapOperation with the same name is not removed, so the delete does not treat it
        // as the listed entry.
        undo.execute(SoapApiOperationFactory.createDeleteOperations(List.of(new SoapOperation("a.First", null)), operations));
        assertEquals(List.of("a.First"), operations.stream().map(SoapOperation::getName).toList());
    }
}
