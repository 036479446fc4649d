/*
 * Editing support for one column of the REST operation tree. It picks a cell editor by element
 * type, supplies the current value and writes edits back as undoable operations through the
 * viewer's undo manager. One read-only combo and one text editor are created once in the
 * constructor and shared. The combo is reconfigured with a new label provider, input and filter
 * each time a response or operation is edited. Parameters get a new table combo and paths a new
 * source viewer editor on every edit.
 */
package io.toro.coder.gloop.apidesign.ui.rest.celleditor;

import io.toro.coder.gloop.apidesign.core.HttpStatus;
import io.toro.coder.gloop.apidesign.core.OperationBodyParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestApiOperationFactory;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectContentProvider;
import io.toro.coder.gloop.ui.modelviewer.GloopObjectLabelProvider;
import io.toro.coder.gloop.ui.property.celleditor.SourceViewerCellEditor;
import io.toro.coder.gloop.ui.property.celleditor.TableComboCellEditor;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.text.UrlSourceViewerConfiguration;
import io.toro.coder.ui.util.ValidationUtil;
import io.toro.gloop.object.property.GloopObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class RestOperationPathEditingSupport extends EditingSupport {

    /**
     * Supplies the undo manager, tree viewer, gloop resolver and service modifier used by the
     * editors and by setValue.
     */
    private final RestOperationViewer restOperationViewer;

    /**
     * Shared between status-code and HTTP-method editing, so its label provider and filter are
     * whatever the last getResponseCellEditor or getOperationCellEditor call installed.
     */
    private ComboBoxViewerCellEditor comboBoxViewerCellEditor;
    private TextCellEditor textCellEditor;
    /**
     * Parent for the table combo editors that getParameterCellEditor creates on each call.
     */
    private Composite viewerComposite;

    public RestOperationPathEditingSupport(RestOperationViewer restOperationViewer, ColumnViewer viewer) {
        super(viewer);

        this.restOperationViewer = restOperationViewer;
        this.viewerComposite = (Composite) viewer.getControl();

        // The shared editors must exist before the first getCellEditor call, which may return
        // either of them.
        setupCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // The type checks run in this order, so an element matching several types gets the editor
        // of the first match.
        if (element instanceof OperationParameterObservable) {
            return getParameterCellEditor((OperationParameterObservable) element);
        } else if (element instanceof OperationResponseObservable) {
            return getResponseCellEditor((OperationResponseObservable) element);
        } else if (element instanceof PathObservable) {
            return getPathCellEditor((Composite) getViewer().getControl(), ((PathObservable) element));
        } else if (element instanceof OperationObservable) {
            return getOperationCellEditor((OperationObservable) element);
        }

        // canEdit returns false for any element outside the four handled types, so this text
        // editor is only a fallback.
        return textCellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // An OperationBodyParameterObservable is rejected by both the parameter check and the
        // operation check.
        if (element instanceof OperationParameterObservable && !(element instanceof OperationBodyParameterObservable)) {
            return true;
        } else if ((element instanceof OperationObservable && !(element instanceof OperationBodyParameterObservable))
            || element instanceof PathObservable
            || element instanceof OperationResponseObservable) {
            return true;
        }
        return false;
    }

    @Override
    protected Object getValue(Object element) {
        // Each value matches its editor: the status code for the combo, the bound gloop object
        // (possibly null) for the table combo, and the key path string for the source viewer.
        // Operations fall through to "" because getOperationCellEditor already sets the combo's
        // value.
        if (element instanceof OperationResponseObservable) {
            return ((OperationResponseObservable) element).getPropertyValue("statusCode");
        } else if (element instanceof OperationParameterObservable) {
            OperationParameterObservable parameter = (OperationParameterObservable) element;
            return parameter.getGloopObject();
        } else if (element instanceof PathObservable) {
            return ((PathObservable) element).getKeyPath();
        }
        return "";
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (element instanceof OperationResponseObservable) {
            OperationResponseObservable responseObservable = (OperationResponseObservable) element;

            // Non-integer input is ignored without change. For example, "404" is parsed to 404 and
            // stored as statusCode through a SetPropertyOperation.
            if (ValidationUtil.isInteger(String.valueOf(value))) {
                int statusCode = Integer.parseInt(String.valueOf(value));
                restOperationViewer.getUndoManager().execute(new SetPropertyOperation(responseObservable, "statusCode", statusCode));
            }
        } else if (element instanceof OperationParameterObservable) {
            OperationParameterObservable param = (OperationParameterObservable) element;

            // We are renaming the gloop property which the parameter is matched to
            if (value instanceof String && !Objects.equals(param.getName(), value)) {
                // A String that differs from the parameter's name is text typed into the editable
                // combo. That is only possible when a gloop object is bound, because the combo is
                // otherwise read-only.
                setGloopPropertyName(param, (String) value);
            } else {
                // Here we are matching the gloop property with the parameter
                String name = null;
                // The table combo may hand back a GloopObject or a GloopObjectObservable. Any
                // other value, including a String equal to the current name, leaves name null, and
                // that null is passed to createSetOperationParameter.
                if (value instanceof GloopObject) {
                    name = ((GloopObject) value).getName();
                }
                if (value instanceof GloopObjectObservable) {
                    name = ((GloopObjectObservable) value).getName();
                }

                restOperationViewer.getUndoManager().execute(RestApiOperationFactory.createSetOperationParameter(name, param));

                restOperationViewer.getTreeViewer().getTree().setFocus();
            }
        } else if (element instanceof PathObservable) {
            PathObservable pathObservable = (PathObservable) element;
            // The typed path is passed through RestApiUtil.sanitizePath before being stored as
            // keyPath.
            restOperationViewer.getUndoManager().execute(new SetPropertyOperation(pathObservable,
                                                                                  "keyPath",
                                                                                  RestApiUtil.sanitizePath(String.valueOf(value))));
        } else if (element instanceof OperationObservable) {
            OperationObservable operation = (OperationObservable) element;
            // Starting from the current method means a blank string or an unhandled value type
            // leaves the method unchanged and returns early below.
            PathObservable.Method newMethod = operation.getMethod();

            if (value instanceof String && StringUtils.isNotBlank((String) value)) {
                // The text is upper-cased before the lookup, so "post" becomes POST. Text that
                // names no Method constant makes valueOf throw IllegalArgumentException.
                newMethod = PathObservable.Method.valueOf(((String) value).toUpperCase());
            }
            if (value instanceof PathObservable.Method) {
                newMethod = (PathObservable.Method) value;
            }

            // no need to change the same operation
            if (operation.getMethod() == newMethod) {
                // Returning here keeps a no-op conversion out of the undo history.
                return;
            }

            restOperationViewer.getUndoManager().execute(RestApiOperationFactory.createConvertToOperation(operation, newMethod));
            // After the conversion the same operation object is selected and revealed, so the user
            // stays on the edited row.
            restOperationViewer.getTreeViewer().setSelection(new StructuredSelection(operation));
            restOperationViewer.getTreeViewer().reveal(operation);
        }
    }

    private CellEditor getResponseCellEditor(OperationResponseObservable operationResponseObservable) {
        // The label provider is replaced on each call because the combo is shared with method
        // editing.
        comboBoxViewerCellEditor.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                if (element instanceof Integer) {
                    if ((Integer) element != -1) {
                        // For example, 404 is shown as "404 - " followed by HttpStatus.get(404),
                        // while -1 is shown as the HttpStatus text alone.
                        return element + " - " + HttpStatus.get((Integer) element);
                    }
                    return HttpStatus.get((Integer) element);
                } else {
                    return null;
                }
            }
        });

        comboBoxViewerCellEditor.setInput(HttpStatus.get().keySet());
        comboBoxViewerCellEditor.getViewer().setFilters(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {

                // Keys that are not integers are dropped here, so the Integer cast on the next
                // check cannot fail.
                if (!ValidationUtil.isInteger(String.valueOf(element))) {
                    return false;
                }

                return RestApiUtil.isValidResponseStatus((Integer) element, operationResponseObservable);
            }
        });

        return comboBoxViewerCellEditor;
    }

    private CellEditor getOperationCellEditor(OperationObservable operation) {
        PathObservable path = operation.getPathObservable();

        comboBoxViewerCellEditor.setLabelProvider(new LabelProvider() {

            @Override
            public Image getImage(Object element) {
                String iconName = null;
                switch (operation.getMethod()) {
                case GET:
                    iconName = Images.REST_METHOD_GET;
                    break;
                case POST:
                    iconName = Images.REST_METHOD_POST;
                    break;
                case PUT:
                    iconName = Images.REST_METHOD_PUT;
                    break;
                case PATCH:
                    iconName = Images.REST_METHOD_PATCH;
                    break;
                case DELETE:
                    iconName = Images.REST_METHOD_DELETE;
                    break;
                case HEAD:
                    iconName = Images.REST_METHOD_HEAD;
                    break;
                case OPTIONS:
                    iconName = Images.REST_METHOD_OPTIONS;
                    break;
                case TRACE:
                    iconName = Images.REST_METHOD_TRACE;
                    break;
                default:
                    break;
                }
                return CoderUIPlugin.getImage(iconName);
            }
        });

        comboBoxViewerCellEditor.setInput(PathObservable.Method.values());
        comboBoxViewerCellEditor.getViewer().setFilters(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Keeps the current method and any method that no operation on the same path uses
                // yet. For example, while editing GET on a path that has GET and POST, the list
                // shows every method except POST.
                if (operation.getMethod() != element) {
                    if (path.getOperationList().getList().stream().noneMatch(o -> o.getMethod() == element)) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
        // Preselects the current method, since getValue returns "" for operations.
        comboBoxViewerCellEditor.setValue(operation.getMethod());
        return comboBoxViewerCellEditor;
    }

    @SuppressWarnings("deprecation")
    private CellEditor getParameterCellEditor(OperationParameterObservable operationParameterObservable) {

        // With no bound gloop object the combo is READ_ONLY, so the user can only pick a property.
        // Renaming in setValue is reachable only when a property is already bound.
        int style = operationParameterObservable.getGloopObject() == null ? SWT.READ_ONLY : SWT.NONE;

        TableComboCellEditor tableComboCellEditor = new TableComboCellEditor(viewerComposite, style);
        tableComboCellEditor.getViewer().setContentProvider(new GloopObjectContentProvider(restOperationViewer.getGloopResolver()));

        GloopObjectLabelProvider gloopObjectLabelProvider = new GloopObjectLabelProvider();
        // Turns off the unresolved-reference decoration for properties listed in this combo.
        gloopObjectLabelProvider.setDecorateUnresolvedReference(false);
        tableComboCellEditor.getViewer().setLabelProvider(new DecoratingStyledCellLabelProvider(gloopObjectLabelProvider,
                                                                                                gloopObjectLabelProvider,
                                                                                                null));

        tableComboCellEditor.addListener(new ICellEditorListener() {
            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
            }

            // Both cancelling and applying reset the viewer input to null, so the input model set
            // below is held only while the editor is open.
            @Override
            public void cancelEditor() {
                // clear the viewer input
                tableComboCellEditor.getViewer().setInput(null);
            }

            @Override
            public void applyEditorValue() {
                // clear the viewer input
                tableComboCellEditor.getViewer().setInput(null);
            }
        });

        OperationObservable operationObservable = operationParameterObservable.getOperation();
        tableComboCellEditor.setViewerFilters(new ViewerFilter[] { new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Offers only properties that RestApiUtil judges unused by the operation's other
                // parameters and valid for this parameter. The cast assumes the content provider
                // yields GloopObjectObservable elements.
                if (RestApiUtil.notContainsParameter(operationParameterObservable.getName(), element, operationObservable.getParameters())
                    && RestApiUtil.isValidForParameter((GloopObjectObservable<?>) element, operationParameterObservable)) {
                    return true;
                }

                return false;
            }
        } });

        // Candidates come from the operation's input model, and the currently bound property is
        // preselected.
        tableComboCellEditor.setInput(operationObservable.getInputModel());
        tableComboCellEditor.select(operationParameterObservable.getGloopObject());
        return tableComboCellEditor;
    }

    private CellEditor getPathCellEditor(Composite composite, PathObservable path) {
        SourceViewerCellEditor sourceViewerCellEditor = new SourceViewerCellEditor(composite);

        // Gathers the properties of every operation's input model on this path, skipping
        // operations that have none. The hover presenter and the proposal provider share this one
        // list.
        List<GloopObjectObservable<?>> gloopObjects = new ArrayList<>();
        path.getOperationsObservable().stream().filter(operation -> operation.getInputModel() != null).forEach(operation -> {
            gloopObjects.addAll(operation.getInputModel().getProperties());
        });

        UrlSourceViewerConfiguration configuration = new UrlSourceViewerConfiguration();
        configuration.setHoverPathParamPresenter(new GloopPathParameterPresenter(gloopObjects));
        // The proposal provider ignores lastParam and adds every collected property name with its
        // type image. This makes any input property offerable as a path parameter.
        configuration.setPathParameterProposalProvider((lastParam,
                                                        proposals) -> gloopObjects.forEach(gloopObject -> proposals.put(gloopObject.getName(),
                                                                                                                        GloopUIPlugin.getObjectTypeImage(gloopObject.getTypeClass()))));
        sourceViewerCellEditor.setConfiguration(configuration);
        return sourceViewerCellEditor;
    }

    private void setupCellEditor(Composite composite) {
        // READ_ONLY restricts the shared combo to listed values. ArrayContentProvider accepts both
        // the HttpStatus key set and the Method array used as input.
        comboBoxViewerCellEditor = new ComboBoxViewerCellEditor(composite, SWT.READ_ONLY);
        comboBoxViewerCellEditor.setContentProvider(ArrayContentProvider.getInstance());
        textCellEditor = new TextCellEditor(composite);
    }

    private void setGloopPropertyName(OperationParameterObservable parameter, String newName) {
        // Renaming does nothing when no gloop object is bound. When one is bound, the rename runs
        // through the factory with the viewer's service modifier and focus returns to the tree.
        if (parameter.getGloopObject() != null) {
            restOperationViewer.getUndoManager().execute(RestApiOperationFactory.createRenameParameterProperty(parameter,
                                                                                                               newName,
                                                                                                               restOperationViewer.getServiceModifier()));

            restOperationViewer.getTreeViewer().getTree().setFocus();
        }
    }
}
