/*
 * Picks the editor for each value cell of a REST operation tree, gives it a starting value, and
 * turns the committed result into an undoable change. Most editors are built once in
 * setupCellEditor and shared by every row. Table combos for the response code, body parameter,
 * response body and response headers are built fresh on each request. getCellEditor sets
 * validators, titles and mock objects on the shared editors just before they open, so that call
 * must come first. getValue converts the model into the form the chosen editor expects. setValue
 * maps the result back into operations run through the viewer's undo manager, and most branches
 * then refresh the row. Nested classes add a service-picker dialog editor and a duplicate check
 * that ignores case.
 */
package io.toro.coder.gloop.apidesign.ui.rest.celleditor;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.gloop.apidesign.core.ApiCollectionPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiFieldPropertyObservable;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.HeadersMockDataObservable;
import io.toro.coder.gloop.apidesign.core.MockDataObservable;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationConsumeListObservable;
import io.toro.coder.gloop.apidesign.core.OperationListObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.OperationTagListObservable;
import io.toro.coder.gloop.apidesign.core.ResponseBodyMockDataObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.MockDataDialogCellEditor;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectContentProvider;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.gloop.ui.property.celleditor.BooleanCellEditor;
import io.toro.coder.gloop.ui.property.celleditor.CellEditorListener;
import io.toro.coder.gloop.ui.property.celleditor.TableComboCellEditor;
import io.toro.coder.gloop.ui.util.FileSelectionDialog;
import io.toro.coder.gloop.ui.wizard.NewGloopServiceWizard;
import io.toro.coder.ui.control.celleditor.TextAreaDialogCellEditor;
import io.toro.coder.ui.markdown.MarkdownCellEditor;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.api.rest.MockData;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.statushandlers.StatusManager;

public class RestOperationValueEditingSupport extends EditingSupport {

  /**
   * Owner of the undo manager, project, gloop resolver, service modifier and tree; every edit is
   * executed through its undo manager.
   */
  private final RestOperationViewer restOperationViewer;

  /**
   * Shared editors, created in setupCellEditor on the viewer's control and reused for every row;
   * getCellEditor reconfigures them per element.
   */
  private OperationServiceDialogCellEditor serviceCellEditor;
  private ComboBoxCellEditor comboBoxCellEditor;
  private TextCellEditor textCellEditor;
  private ComboBoxViewerCellEditor comboBoxViewerCellEditor;
  private MarkdownCellEditor markdownCellEditor;
  private TextAreaDialogCellEditor textAreaCellEditor;
  private TextCellEditor textWithProposalCellEditor;
  private BooleanCellEditor booleanCellEditor;
  private MockDataDialogCellEditor mockDataDialogCellEditor;
  /**
   * Kept so that table combos created later, one per edit, use the same parent as the shared
   * editors.
   */
  private Composite viewerComposite;

  public RestOperationValueEditingSupport(
      RestOperationViewer restOperationViewer, ColumnViewer viewer) {
    super(viewer);
    this.restOperationViewer = restOperationViewer;
    // Both casts assume the viewer's control is a Composite.
    this.viewerComposite = (Composite) viewer.getControl();
    // Must run before the auto-complete field is attached, because textWithProposalCellEditor is
    // null until setupCellEditor creates it.
    setupCellEditor((Composite) viewer.getControl());
    // The consumes/produces editor suggests entries from GloopCoreConstants.MEDIA_TYPES as the
    // user types; the field binds itself to the control, so no reference is kept.
    new AutoCompleteField(
        textWithProposalCellEditor.getControl(),
        new TextContentAdapter(),
        GloopCoreConstants.MEDIA_TYPES.toArray(
            new String[GloopCoreConstants.MEDIA_TYPES.size()]));
  }

  /** {@inheritDoc} */
  protected CellEditor getCellEditor(Object element) {
    // Checks run in order and the first match returns; anything not matched falls through to the
    // plain text editor at the end.
    if (element instanceof MockDataObservable) {
      MockDataObservable mockData = (MockDataObservable) element;
      // Only mock data under a response is configured here; otherwise the dialog editor keeps the
      // object and root name from its previous use.
      if (mockData.getParent() instanceof OperationResponseObservable) {
        OperationResponseObservable response =
            (OperationResponseObservable) mockData.getParent();
        if (mockData instanceof ResponseBodyMockDataObservable) {
          // With a body model, the editor gets that model's gloop object and uses its name as the
          // XML root; without one, only the root name is set, to "response".
          if (response.getBodyObject() != null) {
            mockDataDialogCellEditor.setMockGloopObject(response.getBodyObject().getGloopObject());
            mockDataDialogCellEditor.setDefaultXmlRootName(response.getBodyObject().getName());
          } else {
            mockDataDialogCellEditor.setDefaultXmlRootName("response");
          }
        } else if (mockData instanceof HeadersMockDataObservable) {
          if (response.getHeadersModel() != null) {
            mockDataDialogCellEditor.setMockGloopObject(response.getHeadersModel().getGloopObject());
            mockDataDialogCellEditor.setDefaultXmlRootName(response.getHeadersModel().getName());
          } else {
            mockDataDialogCellEditor.setDefaultXmlRootName("headers");
          }
        }
      }
      return mockDataDialogCellEditor;
    }
    if (element instanceof OperationBodyParameterObservable) {
      // Each body-parameter edit gets a new table combo listing the operation's input models.
      return getBodyParameterCellEditor(((OperationBodyParameterObservable) element).getOperation());
    }
    if (element instanceof OperationServiceObservable) {
      return this.serviceCellEditor;
    }
    if (element instanceof ApiPropertyObservable) {
      ApiPropertyObservable<?> valueProperty = (ApiPropertyObservable<?>) element;
      ApiPropertyObservable<?> parent = valueProperty.getParent();
      // textCellEditor is the shared fallback for many rows, so a tag validator left from an
      // earlier cell is removed before deciding.
      textCellEditor.setValidator(null);
      // Do not allow duplicate values
      if (parent instanceof ApiCollectionPropertyObservable<?, ?>) {
        // The collection's source is cast to OperationObservable; a non-null source of another
        // type would raise ClassCastException here.
        OperationObservable operation =
            (OperationObservable) ((ApiCollectionPropertyObservable<?, ?>) parent).getSource();
        if (operation != null) {
          if (parent instanceof OperationConsumeListObservable) {
            // Example: consumes ["application/json", "text/xml"] while editing "text/xml": keeping
            // "text/xml" passes, while "Application/JSON" is rejected because the check ignores
            // case.
            textWithProposalCellEditor.setValidator(
                new UniqueStringValidator(operation.getConsumes(), (String) valueProperty.getModel()));
            return textWithProposalCellEditor;
          } else if (parent instanceof OperationProduceListObservable) {
            textWithProposalCellEditor.setValidator(
                new UniqueStringValidator(operation.getProduces(), (String) valueProperty.getModel()));
            return textWithProposalCellEditor;
          } else if (parent instanceof OperationTagListObservable) {
            // Tags are copied into a new list for the validator; there is no return here, so
            // control falls through to the final textCellEditor, which now carries this validator.
            textCellEditor.setValidator(new UniqueStringValidator(new ArrayList<>(operation.getTags()),
                (String) valueProperty.getModel()));
          }
        }
      }
    }
    if (element instanceof ApiFieldPropertyObservable) {
      ApiFieldPropertyObservable<?> apiProperty = (ApiFieldPropertyObservable<?>) element;
      if (apiProperty.getProperty().equals("description")) {
        // The title is built from the property name, e.g. "description" gives "Enter Description".
        markdownCellEditor
            .setTitle("Enter " + StringUtils.capitalize(apiProperty.getProperty()));
        return markdownCellEditor;
      } else if (apiProperty.getProperty().equals("summary")) {
        textAreaCellEditor.setTitle("Enter " + StringUtils.capitalize(apiProperty.getProperty()));
        return textAreaCellEditor;
      } else if (apiProperty.getProperty().equals("deprecated")
          || "mock".equals(apiProperty.getProperty())) {
        // The deprecated and mock flags share one boolean editor.
        return booleanCellEditor;

      } else if ("responseCodeField".equals(apiProperty.getProperty())) {
        // The field's source is assumed to be the operation itself.
        return getResponseCodeCellEditor((OperationObservable) apiProperty.getSource());

      } else if (apiProperty.getParent() instanceof OperationParameterObservable
          && "type".equals(apiProperty.getProperty())) {
        // Only the "type" field of a parameter uses the enum combo; other parameter fields get
        // text.
        return getParameterCellEditor();

      } else if (apiProperty.getParent() instanceof OperationResponseObservable) {
        // Body and headers rows of a response get their own model combos; other response fields
        // fall through to text.
        if ("body".equals(apiProperty.getProperty())) {
          return getResponseBodyCellEditor((OperationResponseObservable) apiProperty.getParent());
        } else if ("headers".equals(apiProperty.getProperty())) {
          return getResponseHeadersCellEditor((OperationResponseObservable) apiProperty.getParent());
        }
      }
    }

    return this.textCellEditor;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean canEdit(Object element) {
    // Response and parameter nodes are rejected before the generic ApiPropertyObservable test, so
    // they stay read-only even if they also pass that test.
    if (element instanceof MockDataObservable
        || element instanceof ApiFieldPropertyObservable
        || element instanceof OperationBodyParameterObservable
        || element instanceof OperationServiceObservable) {
      return true;
    } else if (element instanceof OperationResponseObservable
        || element instanceof OperationParameterObservable) {
      return false;
    } else if (element instanceof ApiPropertyObservable) {
      // A plain property is editable only as an item of a collection, and not when that collection
      // is an OperationListObservable.
      return ((ApiPropertyObservable<?>) element).getParent() instanceof ApiCollectionPropertyObservable
          && !(((ApiPropertyObservable<?>) element).getParent() instanceof OperationListObservable);
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected Object getValue(Object element) {
    if (element instanceof MockDataObservable
        || element instanceof OperationBodyParameterObservable) {
      // Mock-data and body-parameter editors receive the element itself and read what they need
      // from it.
      return element;
    } else if (element instanceof OperationServiceObservable) {
      // The service editor receives the metadata object; its doSetValue displays the metadata's
      // name.
      return ((OperationServiceObservable) element).getService();
    } else if (element instanceof ApiFieldPropertyObservable) {
      final ApiFieldPropertyObservable<?> propertyDescriptor = (ApiFieldPropertyObservable<?>) element;
      Object value = propertyDescriptor.getValue();
      if (value instanceof OperationParameterType) {
        // An enum value becomes its position in values(), the index ComboBoxCellEditor expects;
        // getParameterCellEditor builds its items in the same order, so index 0 is the first
        // constant's capitalized name.
        return Arrays.asList(OperationParameterType.values()).indexOf(value);
      } else if ("body".equals(propertyDescriptor.getProperty())) {
        // These rows show a name but their combo selects the model object, so the value is
        // replaced by the source's bodyObject or headersModel.
        value = propertyDescriptor.getSource().getPropertyValue("bodyObject");
      }  else if ("headers".equals(propertyDescriptor.getProperty())) {
        value = propertyDescriptor.getSource().getPropertyValue("headersModel");
      }
      // Null becomes "" so that text editors never receive null.
      return value == null ? "" : value;
    } else if (element instanceof ApiPropertyObservable) {
      final ApiPropertyObservable<?> collectionValue = (ApiPropertyObservable<?>) element;
      // Only string items of a collection are handed to the editor; anything else is shown as "".
      if (collectionValue.getModel() instanceof String) {
        return ((ApiPropertyObservable<?>) element).getModel();
      }
    }

    return "";
  }

  /** {@inheritDoc} */
  @Override
  protected void setValue(Object element, Object value) {
    // Leaving a cell with the value it showed (also after a cancelled dialog) changes nothing.
    if (Objects.equals(value, getValue(element))) {
      return;
    }
    if (element instanceof MockDataObservable) {

      final MockDataObservable mockData = (MockDataObservable) element;
      // Only a MockData result is applied; any other value leaves the mock data as it is, though
      // the row is still refreshed.
      if (value instanceof MockData) {
        restOperationViewer.getUndoManager().execute(RestApiOperationFactory
            .createSetMockDataValue(mockData, ((MockData) value).getMockData(), ((MockData) value).getMockDataType()));
      }
    } else if (element instanceof OperationBodyParameterObservable) {
      OperationBodyParameterObservable bodyParam = (OperationBodyParameterObservable) element;
      // Typing in the editable combo yields a String and renames the bound body model; picking an
      // entry yields a model and binds the parameter by that model's name. Both paths return
      // without refreshing the row.
      if (bodyParam.getOperation() != null && value instanceof String) {
        renameBodyParameterProperty(bodyParam, bodyParam.getGloopObject(), (String) value);
      } else if (value instanceof GloopObjectObservable<?>) {
        // The parameter is set by model name, e.g. picking a model named "Pet" binds "Pet".
        restOperationViewer.getUndoManager().execute(
            RestApiOperationFactory.createSetOperationParameter(((GloopObjectObservable<?>) value).getName(), bodyParam));
      }
      return;
    } else if (element instanceof OperationServiceObservable) {
      // Any value that is not service metadata, such as null, clears the service.
      restOperationViewer.getUndoManager().execute(
          RestApiOperationFactory.createSetService(value instanceof GloopServiceMetadata ? (GloopServiceMetadata) value : null,
              (OperationServiceObservable) element));
    } else if (element instanceof ApiFieldPropertyObservable) {
      final ApiFieldPropertyObservable<?> apiField = (ApiFieldPropertyObservable<?>) element;
      String property = apiField.getProperty();
      if (apiField.getSource() instanceof OperationResponseObservable
          && ("body".equals(property) || "headers".equals(property))) {
        OperationResponseObservable response =
            (OperationResponseObservable) apiField.getSource();
        // The rename paths below need the owning operation; when it is missing, control falls
        // through to the generic property set.
        OperationObservable operation = RestApiUtil.getRestOperation(apiField);
        if ("body".equals(property) && value instanceof String && operation != null) {
          restOperationViewer.getUndoManager().execute(
              RestApiOperationFactory.createRenameResponseBodyProperty(response,
                  (String) value, restOperationViewer.getServiceModifier()));
          // Focus goes back to the tree after the rename, and the early return skips the row
          // update at the end.
          restOperationViewer.getTreeViewer().getTree().setFocus();

          return;
        } else if ("headers".equals(property) && value instanceof String && operation != null) {
          restOperationViewer.getUndoManager().execute(
              RestApiOperationFactory.createRenameResponseHeaderProperty(response,
                  (String) value, restOperationViewer.getServiceModifier()));
          restOperationViewer.getTreeViewer().getTree().setFocus();
          return;
        }
      } else if ("responseCodeField".equals(property) && value instanceof String) {
        OperationObservable operation = RestApiUtil.getRestOperation(element);
        // When the operation is missing or the name is unchanged, the generic property set below
        // runs instead of a rename.
        if (operation != null
            && !Objects.equals(operation.getResponseCodeField(), value)) {
          restOperationViewer.getUndoManager().execute(
              RestApiOperationFactory.createRenameResponseCodeProperty(operation,
                  (String) value, restOperationViewer.getServiceModifier()));
          restOperationViewer.getTreeViewer().getTree().setFocus();
          return;
        }
      }
      // A model picked from a combo is stored by its name, not as the object.
      if (value instanceof GloopObjectObservable<?>) {
        value = ((GloopObjectObservable<?>) value).getName();
      }
      // Every other field change is one SetPropertyOperation on the field, so it can be undone.
      this.restOperationViewer.getUndoManager().execute(new SetPropertyOperation((PropertyObservable) apiField, property, value));
    } else if (element instanceof ApiPropertyObservable) {
      // Setting an item to the value it already holds does nothing.
      if (((ApiPropertyObservable<?>) element).getModel() != null
          && ((ApiPropertyObservable<?>) element).getModel().equals(value)) {
        return; // no change
      }
      ApiPropertyObservable<Object> collectionValue = (ApiPropertyObservable<Object>) element;
      if (collectionValue.getParent() instanceof ApiCollectionPropertyObservable<?, ?>) {
        @SuppressWarnings("unchecked")
        ApiCollectionPropertyObservable<Object, ApiPropertyObservable<?>> parent =
            (ApiCollectionPropertyObservable<Object, ApiPropertyObservable<?>>) collectionValue
                .getParent();
        // The replacement item wraps the new value under the same parent, and
        // createSetCollectionValue swaps it for the old item in the parent's collection.
        ApiPropertyObservable<?> newValue = new ApiPropertyObservable(value);
        newValue.setParent(collectionValue.getParent());
        this.restOperationViewer.getUndoManager().execute(
            RestApiOperationFactory.createSetCollectionValue(parent.getCollection(),
                collectionValue, newValue));
      }
    }
    // Null property names ask the viewer to refresh the whole row.
    getViewer().update(element, null);
  }

  /**
   * Renames the body parameter's model through an undoable operation that also uses the viewer's
   * service modifier; when no model is bound, nothing happens.
   */
  private void renameBodyParameterProperty(OperationBodyParameterObservable bodyParam,
      GloopObjectObservable<?> gloopObject, String rename) {
    if (gloopObject != null) {
      restOperationViewer.getUndoManager().execute(
          RestApiOperationFactory.createRenameParameterProperty(bodyParam, rename,
              restOperationViewer.getServiceModifier()));
    }
  }

  /**
   * Create a {@link TableComboCellEditor} for response code
   */
  private CellEditor getResponseCodeCellEditor(OperationObservable operation) {
    // With no response code object, the combo is read-only and allows only a choice from the list;
    // with one, the text can be typed, which setValue treats as a rename.
    int style = (operation.getResponseCodeObject() == null) ? SWT.READ_ONLY : SWT.NONE;
    TableComboCellEditor tableComboCellEditor = makeTableCombo(viewerComposite, style);
    // The list holds the operation's output models, narrowed by the filter to those RestApiUtil
    // accepts as a response code.
    tableComboCellEditor.setInput(operation.getOutputModel());
    tableComboCellEditor.setViewerFilters(new ViewerFilter[] {new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
            return RestApiUtil.isValidResponseCode(element);
        }
    }
    });
    // The current value is preselected; the viewer's comparer lets a name string match the model
    // that carries that name.
    tableComboCellEditor.select(operation.getPropertyValue("responseCodeField"));
    return tableComboCellEditor;
  }

  /**
   * Create a {@link TableComboCellEditor} for operation body parameter values.
   * 
   * @param operationObservable
   * @return cell editor
   */
  private CellEditor getBodyParameterCellEditor(final OperationObservable operationObservable) {
    // Editable only when a model is already bound to the body parameter, so typed text means a
    // rename.
    int style = (operationObservable.getBodyParameterObservable().getGloopObject() == null) ? SWT.READ_ONLY : SWT.NONE;
    TableComboCellEditor tableComboCellEditor = makeTableCombo(viewerComposite, style);
    tableComboCellEditor.setInput(operationObservable.getInputModel());
    tableComboCellEditor.setViewerFilters(new ViewerFilter[] {new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The body parameter's name is read again on each filter call, so models already used by
        // other parameters are hidden while the body's own model stays listed.
        String bodyParameterName = null;
        if (operationObservable.getBodyParameterObservable() != null) {
          bodyParameterName = operationObservable.getBodyParameterObservable().getName();
        }
        return RestApiUtil.notContainsParameter(bodyParameterName, element, operationObservable.getParameters());
      }
    }
    });
    tableComboCellEditor.select(operationObservable.getBodyParameterObservable().getGloopObject());
    return tableComboCellEditor;
  }

  /**
   * Create a {@link TableComboCellEditor} for response headers
   */
  private CellEditor getResponseHeadersCellEditor(final OperationResponseObservable responseObservable) {
    OperationObservable operationObservable = responseObservable.getOperation();
    // Read-only when no headers model is bound; otherwise typed text renames the bound model.
    int style = (responseObservable.getHeadersModel() == null) ? SWT.READ_ONLY : SWT.NONE;
    TableComboCellEditor tableComboCellEditor = makeTableCombo(viewerComposite, style);
    tableComboCellEditor.setInput(operationObservable.getOutputModel());
    tableComboCellEditor.setViewerFilters(new ViewerFilter[] {new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Each element is cast to GloopObjectObservable; the current headers model stays listed
        // even if RestApiUtil would not accept it as a headers model.
        return RestApiUtil.isValidResponseHeadersModel(element) || Objects.equals(responseObservable.getHeaders(), ((GloopObjectObservable<?>) element).getName());
      }
    }
    });
    // The model held in headersModel is preselected.
    tableComboCellEditor.select(responseObservable.getPropertyValue("headersModel"));
    return tableComboCellEditor;
  }

  /**
   * Create a {@link TableComboCellEditor} for response body
   */
  private CellEditor getResponseBodyCellEditor(final OperationResponseObservable responseObservable) {
    OperationObservable operationObservable = responseObservable.getOperation();
    // Read-only when no body model is bound; otherwise typed text renames the bound model.
    int style = (responseObservable.getBodyObject() == null) ? SWT.READ_ONLY : SWT.NONE;
    TableComboCellEditor tableComboCellEditor = makeTableCombo(viewerComposite, style);
    tableComboCellEditor.setInput(operationObservable.getOutputModel());
    tableComboCellEditor.setViewerFilters(new ViewerFilter[] {new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The current body model stays listed even if RestApiUtil would not accept it as a
        // response body.
        return RestApiUtil.isValidResponseBodyObject(element) || Objects.equals(responseObservable.getBody(), ((GloopObjectObservable<?>) element).getName());
      }
    }
    });
    tableComboCellEditor.select(responseObservable.getBodyObject());
    return tableComboCellEditor;
  }

  /**
   * Create a {@link ComboBoxCellEditor} for parameter type.
   * 
   * @return cell editor
   */
  private CellEditor getParameterCellEditor() {
    // Items are rebuilt on each call from the enum constants, e.g. a constant named QUERY shows as
    // "Query"; the chosen index maps back through getValue's ordinal.
    comboBoxCellEditor.setItems(Arrays.asList(OperationParameterType.values()).stream()
        .map(type -> StringUtils.capitalize(type.name().toLowerCase()))
        .toArray(String[]::new));
    return comboBoxCellEditor;
  }

  /**
   * Builds every shared editor on the viewer's control; it runs once, from the constructor.
   */
  private void setupCellEditor(Composite composite) {
    booleanCellEditor = new BooleanCellEditor(composite);
    markdownCellEditor = new MarkdownCellEditor(composite, "Enter Description");
    textAreaCellEditor = new TextAreaDialogCellEditor(composite, "Enter Text");
    serviceCellEditor = new OperationServiceDialogCellEditor(composite, this.restOperationViewer.getProject());
    // Starts with no items; getParameterCellEditor fills it before each use.
    comboBoxCellEditor = new ComboBoxCellEditor(composite, new String[0], SWT.READ_ONLY);
    comboBoxViewerCellEditor = new ComboBoxViewerCellEditor(composite, SWT.READ_ONLY);
    comboBoxViewerCellEditor.setContentProvider(ArrayContentProvider.getInstance());
    textCellEditor = new TextCellEditor(composite);
    // Both text editors get the same CellEditorListener, each bound to its own editor.
    textCellEditor.addListener(new CellEditorListener(textCellEditor));
    textWithProposalCellEditor = new TextCellEditor(composite);
    textWithProposalCellEditor.addListener(new CellEditorListener(textWithProposalCellEditor));
    this.mockDataDialogCellEditor = new MockDataDialogCellEditor(composite);
  }

  /**
   * Builds a new table combo on each call, with the given style, listing gloop models resolved
   * through the viewer's gloop resolver.
   */
  private TableComboCellEditor makeTableCombo(Composite composite, int style) {
    TableComboCellEditor tableComboCellEditor = new TableComboCellEditor(composite, style);
    tableComboCellEditor.getViewer()
        .setContentProvider(new GloopObjectContentProvider(restOperationViewer.getGloopResolver()));
    GloopObjectLabelProvider labelProvider = new GloopObjectLabelProvider();
    tableComboCellEditor.getViewer().setLabelProvider(new DecoratingStyledCellLabelProvider(
        labelProvider, labelProvider, null));
    // The list input is cleared whenever editing ends, whether by cancel or apply.
    tableComboCellEditor.addListener(new ICellEditorListener() {

      @Override
      public void editorValueChanged(boolean oldValidState, boolean newValidState) {
      }

      @Override
      public void cancelEditor() {
        tableComboCellEditor.getViewer().setInput(null);
      }

      @Override
      public void applyEditorValue() {
        tableComboCellEditor.getViewer().setInput(null);
      }
    });
    // The comparer lets select be given a name: a String on the left matches a model on the right
    // with that name, e.g. "Pet" matches the model named "Pet". Any other pair uses
    // Objects.equals.
    tableComboCellEditor.getViewer().setComparer(new IElementComparer() {

      @Override
      public int hashCode(Object element) {
        return element.hashCode();
      }

      @Override
      public boolean equals(Object left, Object right) {
        if (left instanceof String && right instanceof GloopObjectObservable<?>) {
          return ((GloopObjectObservable<?>) right).getName().equals(left);
        }
        return Objects.equals(left, right);
      }
    });
    return tableComboCellEditor;
  }

  /**
   * Dialog editor for the operation's service: opens a picker limited to the project and returns
   * the chosen or newly created service as metadata.
   */
  private class OperationServiceDialogCellEditor extends DialogCellEditor {

    private IContainer project;
    private GloopResourceMetadataCache metadataCache;

    public OperationServiceDialogCellEditor(Composite parent, IContainer project) {
      super(parent);
      this.project = project;
      // The metadata cache turns a picked file into service metadata.
      this.metadataCache = CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
    }

    @Override
    protected Object openDialogBox(Control cellEditorWindow) {

      FileSelectionDialog servicePicker =
          new FileSelectionDialog(cellEditorWindow.getShell(), false, project, "**", "Select a service");

      // Only .gloop files are listed, and the picker shows its "new" button.
      servicePicker.setFileExtensions(new String[] {"gloop"});
      servicePicker.setShowNew(true);
      // The current service (its metadata is named by its namespace) is not offered again.
      if (getValue() instanceof GloopServiceMetadata) {
        servicePicker.setExcludedNamespaces(new String[] {((GloopServiceMetadata) getValue()).getName()});
      }
      int result = servicePicker.open();
      // YES_ID is returned when the dialog's "new" button was pressed
      if (result == IDialogConstants.YES_ID) {
        // Without an active workbench window, no wizard opens and null is returned.
        final Optional<IWorkbenchWindow> window = WorkbenchUtil.getActiveWindow();
        if (window.isPresent()) {
          IStructuredSelection selection = new StructuredSelection(project);
          NewGloopServiceWizard wizard = new NewGloopServiceWizard();
          // The wizard starts with the project selected and is told through setOpen(false) not to
          // open the created service.
          wizard.setOpen(false);
          wizard.init(window.get().getWorkbench(), selection);
          WizardDialog wizardDialog =
              new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
          if (wizardDialog.open() == Window.OK) {
            if (wizard.getGloopService() != null) {
              // The new service is wrapped in metadata named by its namespace, matching how a
              // picked service is named and displayed.
              GloopServiceMetadata serviceMetadata = new GloopServiceMetadata(wizard.getGloopService());
              serviceMetadata.setName(wizard.getGloopServiceNamespace());
              return serviceMetadata;
            } else {
              // A wizard that finishes without a service is reported as an error, shown and
              // logged, and null is returned.
              StatusManager.getManager()
                  .handle(new Status(IStatus.ERROR, "io.toro.coder.gloop.apidesign.ui",
                      "Failed to create service"), StatusManager.SHOW | StatusManager.LOG);
            }
          }
        }

      } else if (result == Window.OK) {
        // Only the first selection is used, and only if it is a file; the cache converts it to
        // metadata.
        Object service = servicePicker.getFirstResult();
        if (service instanceof IFile) {
          return metadataCache.getGloopServiceMetadata((IFile) service);
        }
      }
      // DialogCellEditor leaves its value unchanged when the dialog returns null, as it does after
      // a cancel or a failure.
      return null;
    }

    @Override
    protected void doSetValue(Object value) {
      // Metadata is stored and its name shown; any other value, null included, stores null without
      // updating the shown text.
      if (value instanceof GloopServiceMetadata) {
        super.doSetValue(value);
        updateContents(((GloopServiceMetadata) value).getName());
      } else {
        super.doSetValue(null);
      }
    }
  }

  /**
   * Rejects blank values and values that repeat a sibling, ignoring case; the value being edited
   * counts as valid against itself.
   */
  private class UniqueStringValidator implements ICellEditorValidator {

    private List<String> siblings;
    private String current;

    public UniqueStringValidator(List<String> siblings, String current) {
      this.siblings = siblings;
      this.current = current;
    }

    @Override
    public String isValid(Object value) {
      // The unchanged value passes even though it is in the sibling list, e.g. keeping "pets"
      // among ["pets", "users"].
      if (Objects.equals(current, value)) {
        return null;
      } else if (value == null || StringUtils.isBlank((CharSequence) value)) {
        return String.format("%s cannot be blank", "Value");
      } else if (siblings.stream()
          .anyMatch(sibling -> sibling.equalsIgnoreCase((String) value))) {
        return String.format("'%s' already exists", (String) value);
      }
      return null;
    }

  }

}
