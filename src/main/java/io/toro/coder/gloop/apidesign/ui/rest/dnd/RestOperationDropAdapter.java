/*
 * Turns drops on the REST API tree into model edits. Dragged paths, operations, parameters,
 * responses, plain list properties, service files and service metadata each become add or set
 * operations, collected into one batch and run through the viewer's undo manager. validateDrop
 * checks every element of the local selection against the hovered target. performDrop sends each
 * element through doDrop to a type-specific method, which appends to the shared
 * BatchOperationBuilder and records what to select afterwards. A move queues a delete of the
 * source and then adds the same object at the target; a copy clones the element with the resolver
 * read from the viewer at drop time.
 */
package io.toro.coder.gloop.apidesign.ui.rest.dnd;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.ui.dnd.GloopDNDUtil;
import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.statushandlers.StatusManager;

public class RestOperationDropAdapter extends ViewerDropAdapter {

  /**
   * Set at the start of each performDrop; the clone and service-resolution helpers read it, so
   * they depend on performDrop having run first.
   */
  private GloopResolver resolver;
  private RestOperationViewer operationViewer;

  public RestOperationDropAdapter(Viewer viewer, RestOperationViewer operationViewer) {
    super(viewer);
    this.operationViewer = operationViewer;
  }

  @Override
  public boolean performDrop(Object data) {
    if (!(data instanceof IStructuredSelection)) {
      return false;
    }

    IStructuredSelection droppedElements = (IStructuredSelection) data;
    ApiPropertyObservable<?> targetObservable = (ApiPropertyObservable<?>) getCurrentTarget();

    // A drop on empty space has no target item, so it goes to the REST API root instead.
    if (targetObservable == null) {
      targetObservable = (ApiPropertyObservable<?>) operationViewer.getRestApi();
    }

    // This also rejects the drop when the root lookup returned null.
    if (!(targetObservable instanceof ApiPropertyObservable<?>)) {
      return false;
    }

    boolean copySuccess = false;
    int operation = this.getCurrentOperation();
    // the default drop operation is treated as a move
    boolean moveOperation = operation == DND.DROP_MOVE || operation == DND.DROP_DEFAULT;

    // All per-element operations go into this single batch, so one undo reverts the whole drop.
    BatchOperationBuilder opBuilder = new BatchOperationBuilder(
        moveOperation ? "Move Element" : "Copy Element");

    List<Object> copiedElements = new ArrayList<>();

    this.resolver = this.operationViewer.getGloopResolver();

    for (Object selected : droppedElements.toList()) {
      boolean copied = doDrop(selected, targetObservable, moveOperation, opBuilder, copiedElements);
      if (copied) {
        copySuccess = true;
      }
    }

    // If no element produced an add or set, the batch is discarded and nothing runs.
    if (copySuccess) {
      operationViewer.getUndoManager().execute(opBuilder.build());

      // The recorded elements are the moved originals or the new clones, so the user sees the
      // result of the drop selected.
      if (!copiedElements.isEmpty()) {
        operationViewer.getTreeViewer().reveal(new StructuredSelection(copiedElements));
        operationViewer.getTreeViewer().setSelection(new StructuredSelection(copiedElements));
      }
    }

    copiedElements.clear();

    return copySuccess;
  }

  /**
   * Queues the operations for one dragged element and returns true only if an add or set was
   * queued for it.
   */
  private boolean doDrop(Object selected, ApiPropertyObservable<?> target, boolean moveOperation, BatchOperationBuilder opBuilder,
      List<Object> copiedElements) {
    if (moveOperation) {
      // The delete is queued before the add, so inside the batch a moved element is removed and
      // then inserted at its new place. A null result from the factory queues nothing.
      IUndoableOperation deleteOp = RestApiOperationFactory.createDelete(selected);
      if (deleteOp != null) {
        opBuilder.addOperation(deleteOp);
      }
    }

    if (selected instanceof PathObservable) {
      return performDropPath((PathObservable) selected, target, moveOperation, opBuilder, copiedElements);
    }
    if (selected instanceof OperationObservable) {
      return performDropOperation((OperationObservable) selected, target, moveOperation, opBuilder, copiedElements);
    }
    if (selected instanceof OperationParameterObservable) {
      return performDropParameter((OperationParameterObservable) selected, target, moveOperation, opBuilder, copiedElements);
    }
    if (selected instanceof OperationResponseObservable) {
      return performDropResponse((OperationResponseObservable) selected, target, moveOperation, opBuilder, copiedElements);
    }
    // An exact class match is used, so subclasses never take this branch; they are handled by the
    // branches above.
    if (selected.getClass() == ApiPropertyObservable.class) {
      ApiPropertyObservable<?> property = (ApiPropertyObservable<?>) selected;
      ApiCollectionPropertyObservable<ApiPropertyObservable<?>, ?> collection = null;

      if (target instanceof OperationTagListObservable
          || target instanceof OperationConsumeListObservable
          || target instanceof OperationProduceListObservable) {

        collection = (ApiCollectionPropertyObservable<ApiPropertyObservable<?>, ?>) target;
      }

      // When the target is an item inside a tag, consume or produce list, this second check wins
      // and its parent list is used. validateDrop admits plain properties only under these same
      // conditions, so collection is set for a validated drop.
      if (target.getParent() instanceof OperationTagListObservable
          || target.getParent() instanceof OperationConsumeListObservable
          || target.getParent() instanceof OperationProduceListObservable) {

        collection = (ApiCollectionPropertyObservable<ApiPropertyObservable<?>, ?>) target.getParent();
      }

      return performDropProperty(property, collection, target, opBuilder, copiedElements);
    }
    // A service file is only used when the target belongs to some operation; otherwise control
    // falls through and doDrop ends with false.
    if (selected instanceof IFile) {
      IFile file = (IFile) selected;
      OperationObservable operation = RestApiUtil.getRestOperation(target);

      if (GloopUtil.isGloopServiceFile(file)
          && operation != null) {
        return performDropFileService(file, operation, opBuilder, copiedElements);
      }
    }
    if (selected != null
        && selected.getClass() == GloopServiceMetadata.class) {

      OperationObservable operation = RestApiUtil.getRestOperation(target);

      if (operation != null) {
        return performDropGloopServiceMetadata((GloopServiceMetadata) selected, operation, opBuilder, copiedElements);
      }
    }
    return false;
  }

  @Override
  public boolean validateDrop(Object target, int operation, TransferData transferType) {
    if (!CoderDNDUtil.isLocalTransfer(transferType)) {
      return false;
    }

    // The same fallback to the API root as in performDrop, so hover and drop judge the same
    // target.
    target = target == null ? operationViewer.getRestApi() : target;

    ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();

    if (!(selection instanceof IStructuredSelection)
        || !(target instanceof ApiPropertyObservable<?>)) {
      return false;
    }

    StructuredSelection structuredSelection = (StructuredSelection) selection;
    for (Object selected : structuredSelection.toList()) {
      if (!isValidDrop(selected, (ApiPropertyObservable<?>) target)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Pairs each element type with the targets it may land on. Plain properties go on a tag, consume
   * or produce list or an item in one. Parameters, responses and operations go on a sibling or
   * their list. Paths go on the API root or another path. Service files and metadata go on
   * anything inside an operation.
   */
  private boolean isValidDrop(Object selected, ApiPropertyObservable<?> target) {
    if (selected == null || target == null) {
      return false;
    }

    if (selected.getClass() == ApiPropertyObservable.class) {
      if (!(target instanceof OperationTagListObservable)
          && !(target instanceof OperationConsumeListObservable)
          && !(target instanceof OperationProduceListObservable)
          && !(target.getParent() instanceof OperationTagListObservable)
          && !(target.getParent() instanceof OperationConsumeListObservable)
          && !(target.getParent() instanceof OperationProduceListObservable)) {
        return false;
      } else {
        return true;
      }
    }

    if (selected instanceof OperationParameterObservable) {
      if (!(target instanceof OperationParameterObservable)
          && !(target instanceof OperationParameterListObservable)) {
        return false;
      } else {
        return true;
      }
    }
    if (selected instanceof OperationResponseObservable) {
      if (!(target instanceof OperationResponseObservable)
          && !(target instanceof OperationResponseListObservable)) {
        return false;
      } else {
        return true;
      }
    }
    if (selected instanceof OperationObservable) {
      if (!(target instanceof OperationObservable)
          && !(target instanceof OperationListObservable)) {
        return false;
      } else {
        return true;
      }
    }
    if (selected instanceof PathObservable) {
      if (!(target instanceof RestApiObservable)
          && !(target instanceof PathObservable)) {
        return false;
      } else {
        return true;
      }
    }

    if (selected instanceof IFile) {
      if (GloopUtil.isGloopServiceFile((IFile) selected)
          && RestApiUtil.getRestOperation(target) != null) {
        return true;
      } else {
        return false;
      }
    }
    if (selected.getClass() == GloopServiceMetadata.class) {
      if (RestApiUtil.getRestOperation(target) != null) {
        return true;
      } else {
        return false;
      }
    }

    return false;
  }

  /**
   * A path target inserts at that path's index in the API's path list. A root target gives -1,
   * since the API is not in its own path list, and createAddPath receives that -1.
   */
  private boolean performDropPath(PathObservable path, ApiPropertyObservable<?> target, boolean moveOperation, BatchOperationBuilder opBuilder,
      List<Object> copiedElements) {
    RestApiObservable restApi = null;
    if (target instanceof PathObservable) {
      restApi = ((PathObservable) target).getRestApi();
    } else if (target instanceof RestApiObservable) {
      restApi = (RestApiObservable) target;
    } else {
      return false;
    }

    // A copy clones the path and attaches the clone to the target API. A move reuses the original,
    // whose delete is already queued.
    if (!moveOperation) {
      PathObservable clonedPath = (PathObservable) RestApiObservableFactory.clone(path, this.resolver);
      clonedPath.setParent(restApi);

      path = clonedPath;
    }

    int targetIndex = computeTargetIndex(restApi.getPathsObservable(), target);

    opBuilder.addOperation(RestApiOperationFactory.createAddPath(path, restApi.getPathsObservable(), targetIndex));
    copiedElements.add(path);
    return true;
  }

  /**
   * A target operation resolves to its path's operation list. The add is rebuilt from method,
   * model and service rather than inserting the object at an index.
   */
  private boolean performDropOperation(OperationObservable operation, ApiPropertyObservable<?> target, boolean moveOperation,
      BatchOperationBuilder opBuilder, List<Object> copiedElements) {
    OperationListObservable operationList = null;

    if (target instanceof OperationObservable) {
      operationList = ((OperationObservable) target).getPathObservable().getOperationList();
    } else if (target instanceof OperationListObservable) {
      operationList = (OperationListObservable) target;
    } else {
      return false;
    }

    if (!moveOperation) {
      OperationObservable clonedOperation = (OperationObservable) RestApiObservableFactory.clone(operation, this.resolver);
      clonedOperation.setParent(operationList);
      // The clone is bound to the path that owns the destination list, not to its source path.
      clonedOperation.setPathObservable(operationList.getSource());

      operation = clonedOperation;
    }

    opBuilder.addOperation(RestApiOperationFactory.createAddOperation(operation.getMethod(),
        operation.getModel(), operation.getService(), operationList));
    copiedElements.add(operation);
    return true;
  }

  private boolean performDropParameter(OperationParameterObservable operationParameter, ApiPropertyObservable<?> target,
      boolean moveOperation, BatchOperationBuilder opBuilder, List<Object> copiedElements) {
    OperationParameterListObservable parameterList = null;
    // A target parameter resolves to its operation's parameter list, and the drop is inserted at
    // that parameter's position.
    if (target instanceof OperationParameterObservable) {
      OperationObservable operation = ((OperationParameterObservable) target).getOperation();
      parameterList = (OperationParameterListObservable) operation.getParameterList();
    } else if (target instanceof OperationParameterListObservable) {
      parameterList = (OperationParameterListObservable) target;
    } else {
      return false;
    }

    if (!moveOperation) {
      OperationParameterObservable clonedParameter = (OperationParameterObservable) RestApiObservableFactory.clone(operationParameter,
          this.resolver);

      // The clone is reattached to the destination operation, and its gloop object is cleared
      // before resolveParameter, so resolution starts from the destination operation rather than
      // the source.
      clonedParameter.setParent(parameterList);
      clonedParameter.setOperation(parameterList.getSource());
      clonedParameter.setGloopObject(null);

      RestApiObservableFactory.resolveParameter(clonedParameter, clonedParameter.getOperation());

      operationParameter = clonedParameter;
    }

    // This gives the target parameter's index, or -1 when the target is the list itself.
    int targetIndex = computeTargetIndex(parameterList.getCollection(), target);
    opBuilder.addOperation(RestApiOperationFactory.createAddOperationParameter(operationParameter, parameterList, targetIndex));
    copiedElements.add(operationParameter);
    return true;
  }

  private boolean performDropResponse(OperationResponseObservable operationResponse, ApiPropertyObservable<?> target,
      boolean moveOperation,
      BatchOperationBuilder opBuilder, List<Object> copiedElements) {
    OperationResponseListObservable responseList = null;
    if (target instanceof OperationResponseObservable) {
      OperationObservable operation = ((OperationResponseObservable) target).getOperation();
      responseList = (OperationResponseListObservable) operation.getResponseList();
    } else if (target instanceof OperationResponseListObservable) {
      responseList = (OperationResponseListObservable) target;
    } else {
      return false;
    }

    if (!moveOperation) {
      OperationResponseObservable clonedResponse = (OperationResponseObservable) RestApiObservableFactory.clone(operationResponse,
          this.resolver);

      // Like parameters, a copied response is reattached and its body object is cleared before
      // being resolved against the destination operation.
      clonedResponse.setParent(responseList);
      clonedResponse.setOperation(responseList.getSource());
      clonedResponse.setBodyObject(null);

      RestApiObservableFactory.resolveResponseBody(clonedResponse, clonedResponse.getOperation());

      operationResponse = clonedResponse;
    }

    int targetIndex = computeTargetIndex(responseList.getCollection(), target);
    opBuilder.addOperation(RestApiOperationFactory.createAddOperationResponse(operationResponse, responseList, targetIndex));
    copiedElements.add(operationResponse);
    return true;
  }

  /**
   * Validates the file with the resolver, resolves the service metadata at the file's namespace as
   * type "gloop", and sets it on the target operation's service. The element selected afterwards
   * is that operation service node.
   */
  private boolean performDropFileService(IFile file, OperationObservable operation, BatchOperationBuilder opBuilder, List<Object> copiedElements) {
    if (!GloopDNDUtil.validateFile(this.resolver, file)) {
      return false;
    }

    String namespace = CoderResourceUtil.getNamespace(file);
    GloopServiceMetadata serviceMetadata = null;

    try {
      serviceMetadata = RestApiObservableFactory.resolveService(this.resolver,
          namespace, "gloop");
    } catch (GloopException e) {
      // A resolution failure is logged and shown rather than thrown; serviceMetadata stays null,
      // so this element yields false.
      StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(
          String.format("Failed to resolve service with location '%s' and type '%s'.", namespace, "gloop"), e),
          StatusManager.LOG | StatusManager.SHOW);
    }

    if (serviceMetadata != null) {
      opBuilder.addOperation(RestApiOperationFactory.createSetService(serviceMetadata,
          operation.getOperationService()));
      copiedElements.add(operation.getOperationService());
      return true;
    }

    return false;
  }

  /**
   * Metadata dropped directly needs no resolution and always queues a set-service on the target
   * operation.
   */
  private boolean performDropGloopServiceMetadata(GloopServiceMetadata serviceMetadata, OperationObservable operation, BatchOperationBuilder opBuilder,
      List<Object> copiedElements) {

    opBuilder.addOperation(RestApiOperationFactory.createSetService(serviceMetadata,
        operation.getOperationService()));
    copiedElements.add(operation.getOperationService());
    return true;

  }

  private boolean performDropProperty(
      ApiPropertyObservable<?> property,
      ApiCollectionPropertyObservable<ApiPropertyObservable<?>, ?> collection,
      ApiPropertyObservable<?> target,
      BatchOperationBuilder opBuilder,
      List<Object> copiedElements) {

    // A clone is used even for a move; the original is removed by the delete that doDrop already
    // queued.
    ApiPropertyObservable<?> clonedProperty = RestApiObservableFactory.clone(property, this.resolver);
    clonedProperty.setParent(collection);

    // The clone is inserted at the target item's position, or at -1 when the target is the list
    // itself.
    int targetIndex = computeTargetIndex(collection.getCollection(), target);
    opBuilder.addOperation(new ModifyListOperation(
        "Move Element", collection.getCollection(), clonedProperty, targetIndex));
    copiedElements.add(clonedProperty);
    return true;
  }

  /**
   * indexOf compares with equals and returns -1 when the target is not an element of the list. For
   * example, a target that is the third item gives 2.
   */
  private int computeTargetIndex(List<?> list, Object target) {
    return list.indexOf(target);
  }
}
