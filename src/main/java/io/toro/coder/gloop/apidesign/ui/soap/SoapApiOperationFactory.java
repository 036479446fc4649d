/*
 * Builds undoable edits of a SOAP API's operation list. Each edit is a ModifyListOperation on the
 * given list, and the plural methods wrap theirs in one BatchOperation so a single undo reverses
 * them together.
 */
package io.toro.coder.gloop.apidesign.ui.soap;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable.SoapOperation;
import io.toro.coder.gloop.core.operation.ModifyListOperation;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;

public class SoapApiOperationFactory {
  public static IUndoableOperation createAddSoapOperation(int index,
      SoapOperation operation, List<SoapOperation> operations) {
    return new ModifyListOperation<SoapOperation>("Add Operation", operations, operation, index);
  }

  public static IUndoableOperation createAddSoapOperations(int index,
      List<SoapOperation> newOperations, List<SoapOperation> operations) {
    BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Add Operations");

    for (SoapOperation operation : newOperations) {
      // The index is incremented after each add so the new operations keep their order, e.g. index
      // 3 with two operations inserts them at 3 and 4.
      opBuilder.addOperation(
          createAddSoapOperation(index++, operation, operations)
      );
    }
    return opBuilder.build();
  }

  public static IUndoableOperation createDeleteOperations(List<SoapOperation> operationsToDelete, List<SoapOperation> operations) {
    BatchOperation.BatchOperationBuilder opBuilder = new BatchOperation.BatchOperationBuilder("Delete Operations");

    for (SoapOperation operation : operationsToDelete) {
      opBuilder.addOperation(
          new ModifyListOperation<SoapOperation>("Delete Operation", operations, operation, false)
      );
    }
    return opBuilder.build();
  }
}
