/*
 * Shows and edits the authentication settings of one API. It has three check boxes for None, Basic
 * and OAuth 2.0, a permission viewer holding the API's user and group tables, and a warning label.
 * The constructor builds these widgets once, and setApiObservable then binds them to an API: the
 * tables show its user and group lists, and the check boxes mirror its auth-type list. Clicking a
 * check box changes that list only through operations run on the undo manager. The API's "changed"
 * events trigger updateButtons and validate, which reset the boxes, enable or disable the tables
 * and choose the warning.
 */
package io.toro.coder.gloop.apidesign.ui;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.gloop.apidesign.core.ApiObservable;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.ui.usermanager.PermissionViewer;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.ISelectionListener;
import io.toro.gloop.api.ApiAuthType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ApiSecurityViewer extends Composite {

    /**
     * Shown when None is checked while the API still lists at least one user or group.
     */
    private static final String NONE_WARNING_LABEL = "This API does not require authorisation but there are users and/or groups configured.\n"
            + "This API will currently ignore the users and groups";
    /**
     * Shown when Basic or OAuth 2.0 is checked but the API lists no users and no groups.
     */
    private static final String AUTH_WARNING_LABEL = "This API will require authorisation but there are no users or groups selected.\n"
            + "This API will currently be available to any authenticated user";
    private IntegrateInstance integrateInstance;
    private UndoManager undoManager;
    /**
     * API currently bound, or null before setApiObservable is given one; handlers that touch it
     * check for null or compare against it first.
     */
    private ApiObservable<?> api;
    /**
     * Kept in a field so the same listener instance can be removed from the previous API when
     * another is bound.
     */
    private ModelPropertyChangeListener modelListener;
    private PermissionViewer userGroupTables;
    private TableViewer userTableViewer;
    private TableViewer groupTableViewer;
    private Button noneBtn;
    private Button basicBtn;
    private Button oAuth2Btn;
    /**
     * Auth types the check boxes mirror: a private empty list until an API is bound, then the
     * API's own auth-type observable, so remove operations built on this field change the API
     * directly.
     */
    private List<ApiAuthType> authTypes;
    private CLabel warningLabel;
    private IntegrateInstanceManager instanceManager;

    /**
     * Throws NullPointerException when instanceManager is null, and IllegalArgumentException when
     * no Integrate instance is registered for the full path of the API file's project.
     */
    public ApiSecurityViewer(Composite parent, IFile apiFile,
            IntegrateInstanceManager instanceManager) {
        super(parent, SWT.NONE);
        this.instanceManager = Objects.requireNonNull(instanceManager,
                "null instanceManager");
        Optional<IntegrateInstance> integrateInstance = instanceManager
                .getIntegrateInstanceStore()
                .getInstanceByLocation(
                        apiFile.getProject().getFullPath().toString());
        Preconditions.checkArgument(integrateInstance.isPresent(),
                "Could not retrieve Integrate instance");
        this.integrateInstance = integrateInstance.get();
        setLayout(
                GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).create());
        setLayoutData(
                GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Starts as an empty list so updateButtons and the Basic and OAuth remove paths have a
        // list to work on before any API is bound.
        this.authTypes = new WritableList<>();

        // The one-column grid stacks children in creation order, so this order sets the layout:
        // check boxes on top, then tables, then the warning.
        createAuthButtons();
        createUserGroupTables();
        createWarningLabel();

        this.modelListener = this::handleModelChanged;
    }

    @Override
    public boolean setFocus() {
        // Acts only when no user is selected and the API has users: it focuses the user table,
        // selects the first user and scrolls to it, e.g. users [u1, u2] selects u1.
        if (userTableViewer.getSelection().isEmpty() && api != null
                && !api.getUsersObservable().isEmpty()) {
            String user = api.getUsersObservable().get(0);
            userTableViewer.getTable().setFocus();
            userTableViewer.setSelection(new StructuredSelection(user));
            userTableViewer.reveal(user);
        }
        // Returns false whether or not focus was moved above.
        return false;
    }

    public void setApiObservable(ApiObservable<?> api) {
        // Detach from the old API first so its later events no longer reach this viewer.
        if (this.api != null) {
            this.api.removePropertyChangeListener(modelListener);
        }

        this.api = api;

        if (this.api != null) {
            this.api.addPropertyChangeListener("changed",
                    modelListener);
            groupTableViewer.setInput(api.getGroupsObservable());
            userTableViewer.setInput(api.getUsersObservable());
            // Shares the API's list instead of copying it, so the buttons and the API work on one
            // list.
            this.authTypes = api.getAuthTypesObservable();
        }
        else {
            groupTableViewer.setInput(null);
            userTableViewer.setInput(null);
            this.authTypes = new WritableList<>();
        }

        // Runs the same refresh as a model change so the boxes, table state and warning match the
        // newly bound API at once.
        updateButtons();
        validate();
    }

    /**
     * Must be set before Basic or OAuth 2.0 is clicked, or None is checked, because those
     * listeners run their changes through this manager; it is also handed to the permission
     * viewer.
     */
    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = undoManager;
        userGroupTables.setUndoManager(undoManager);
    }

    private void createAuthButtons() {
        Composite authTypeComposite = (Composite) CompositeBuilder.newComposite(this).layout(
                GridLayoutFactory
                        .swtDefaults()
                        .numColumns(2)
                        .create())
                .layoutData(
                        GridDataFactory
                                .swtDefaults()
                                .align(SWT.FILL, SWT.CENTER)
                                .grab(true, false)
                                .create())
                .build();

        LabelBuilder.newLabel(authTypeComposite, "Authentication Type:").build();

        Composite authTypeButtonsComposite = (Composite) CompositeBuilder.newComposite(authTypeComposite).layout(
                GridLayoutFactory
                        .swtDefaults()
                        .numColumns(3)
                        .create())
                .layoutData(
                        GridDataFactory
                                .swtDefaults()
                                .align(SWT.FILL, SWT.CENTER)
                                .grab(true, false)
                                .create())
                .build();

        noneBtn = (Button) ButtonBuilder.newButton(authTypeButtonsComposite, SWT.CHECK)
                .text("None")
                .selectionListener((ISelectionListener) e -> {
                    // Checking None with an API bound clears all auth types as one undoable step.
                    // Any other click, including unchecking None, sets the check again, so None
                    // cannot be switched off directly.
                    if (noneBtn.getSelection() && api != null) {
                        undoManager.execute(new EditAuthTypeOperation(
                                api.getAuthTypesObservable(), null));
                    }
                    else {
                        noneBtn.setSelection(true);
                    }
                })
                .build();

        basicBtn = (Button) ButtonBuilder.newButton(authTypeButtonsComposite, SWT.CHECK)
                .text("Basic")
                .selectionListener((ISelectionListener) e -> {
                    // Checking adds BASIC to the API's list. Unchecking removes it from authTypes
                    // with an undoable list operation named "Remove" plus the enum text,
                    // lowercased with its first letter capitalised.
                    if (basicBtn.getSelection() && api != null) {
                        undoManager.execute(new EditAuthTypeOperation(
                                api.getAuthTypesObservable(), ApiAuthType.BASIC));
                    }
                    else {
                        undoManager
                                .execute(new ModifyListOperation(
                                        "Remove " + StringUtils.capitalize(
                                                ApiAuthType.BASIC
                                                        .toString()
                                                        .toLowerCase()),
                                        authTypes,
                                        ApiAuthType.BASIC, false));
                    }
                })
                .build();

        oAuth2Btn = (Button) ButtonBuilder.newButton(authTypeButtonsComposite, SWT.CHECK)
                .text("OAuth 2.0")
                .selectionListener((ISelectionListener) e -> {
                    // Same as Basic, for OAUTH2.
                    if (oAuth2Btn.getSelection() && api != null) {
                        undoManager.execute(new EditAuthTypeOperation(
                                api.getAuthTypesObservable(), ApiAuthType.OAUTH2));
                    }
                    else {
                        undoManager
                                .execute(new ModifyListOperation(
                                        "Remove " + StringUtils.capitalize(
                                                ApiAuthType.OAUTH2
                                                        .toString()
                                                        .toLowerCase()),
                                        authTypes,
                                        ApiAuthType.OAUTH2, false));
                    }
                })
                .build();
    }

    private void createUserGroupTables() {
        userGroupTables = new PermissionViewer(this, 22, integrateInstance,
                instanceManager);
        userGroupTables.getControl()
                .setLayoutData(
                        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true,
                                true).create());
        userGroupTables.setEnabledUserTableMenu(true);
        // Kept so setApiObservable can rebind the tables' input and setPermissionViewerEnabled can
        // toggle them.
        userTableViewer = userGroupTables.getUsersTable();
        groupTableViewer = userGroupTables.getGroupsTable();
    }

    private void createWarningLabel() {
        warningLabel = new CLabel(this, SWT.NONE);
        warningLabel.setLayoutData(
                GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
                        .create());
    }

    private void updateButtons() {
        // An empty list means None: only the None box is checked, and the user and group controls
        // are disabled because the API then ignores users and groups.
        if (authTypes.isEmpty()) {
            setAuthSelection(null);
            setPermissionViewerEnabled(false);
        }
        else {
            // All three are cleared first so a type no longer in the list loses its check, then
            // one box is checked per listed type; e.g. [BASIC, OAUTH2] checks Basic and OAuth 2.0
            // and leaves None unchecked.
            this.noneBtn.setSelection(false);
            this.basicBtn.setSelection(false);
            this.oAuth2Btn.setSelection(false);
            authTypes.forEach(authType -> {
                setAuthSelection(authType);
            });
            setPermissionViewerEnabled(true);
        }
    }

    private void validate() {
        // Skips when no API is bound or the boxes are disposed, since reading a disposed SWT
        // widget throws.
        if (api == null || noneBtn.isDisposed() || basicBtn.isDisposed()
                || oAuth2Btn.isDisposed()) {
            return;
        }

        boolean isNotEmpty = !api.getUsers().isEmpty() || !api.getGroups().isEmpty();

        // E.g. None with one user shows the None warning; Basic with no users and no groups shows
        // the auth warning; other combinations pass null and clear it; with no box checked the
        // previous text stays.
        if (noneBtn.getSelection()) {
            setWarning(isNotEmpty ? NONE_WARNING_LABEL : null);
        }
        else if (basicBtn.getSelection() || oAuth2Btn.getSelection()) {
            setWarning(isNotEmpty ? null : AUTH_WARNING_LABEL);
        }
    }

    private void setWarning(String text) {
        warningLabel.setText(text);
        // The icon appears only with non-empty text, so null clears both text and icon.
        warningLabel.setImage(Strings.isNullOrEmpty(text) ? null
                : CoderUIPlugin.getImage(Images.ERROR_WARNING));
        // Lays the viewer out again so the label's changed height is applied.
        layout();
    }

    private void handleModelChanged(ModelPropertyChangeEvent e) {
        // Ignores events whose source is not the bound API, and events that arrive after the check
        // boxes are disposed.
        if (e.getSource() != api || noneBtn.isDisposed() || basicBtn.isDisposed()
                || oAuth2Btn.isDisposed()) {
            return;
        }

        updateButtons();
        validate();
    }

    /**
     * Checks one box without unchecking the others. Null, or a type other than BASIC or OAUTH2,
     * checks None and unchecks Basic and OAuth 2.0.
     */
    private void setAuthSelection(ApiAuthType authType) {
        if (ApiAuthType.BASIC == authType) {
            this.basicBtn.setSelection(true);
        }
        else if (ApiAuthType.OAUTH2 == authType) {
            this.oAuth2Btn.setSelection(true);
        }
        else {
            this.noneBtn.setSelection(true);
            this.basicBtn.setSelection(false);
            this.oAuth2Btn.setSelection(false);
        }
    }

    /**
     * Enables or disables the four add and remove buttons and both tables together.
     */
    private void setPermissionViewerEnabled(boolean enabled) {
        this.userGroupTables.getAddUserButton().setEnabled(enabled);
        this.userGroupTables.getRemoveUserButton().setEnabled(enabled);
        this.userGroupTables.getAddGroupButton().setEnabled(enabled);
        this.userGroupTables.getRemoveGroupButton().setEnabled(enabled);

        groupTableViewer.getTable().setEnabled(enabled);
        userTableViewer.getTable().setEnabled(enabled);
    }

    /**
     * Undoable edit of an auth-type list: with a type it adds that type, and with null it clears
     * the list.
     */
    private class EditAuthTypeOperation extends AbstractOperation {
        private ApiAuthType authType;
        private List<ApiAuthType> authTypes;
        private List<ApiAuthType> oldAuthTypes;

        private EditAuthTypeOperation(List<ApiAuthType> authTypes,
                ApiAuthType authType) {
            // Undo label such as "Add" plus the capitalised type name, or "Remove Authentication"
            // for a clear.
            super(authType != null
                    ? "Add " + StringUtils.capitalize(authType.toString().toLowerCase())
                    : "Remove Authentication");
            this.authType = authType;
            this.authTypes = authTypes;
            // Snapshot taken when the operation is built, before execute runs, so it holds the
            // contents from before the clear.
            this.oldAuthTypes = new ArrayList<>(authTypes);
        }

        @Override
        public IStatus execute(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
            if (authType == null) {
                authTypes.clear();
            }
            else {
                authTypes.add(authType);
            }

            return Status.OK_STATUS;
        }

        @Override
        public IStatus redo(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
            // Redo repeats execute, clearing the list again or adding the type again.
            return this.execute(monitor, info);
        }

        @Override
        public IStatus undo(IProgressMonitor monitor, IAdaptable info)
                throws ExecutionException {
            if (authType == null) {
                // Execute left the list empty, so adding the snapshot back restores it; e.g.
                // [BASIC, OAUTH2] cleared and then undone gives [BASIC, OAUTH2] again if nothing
                // else changed the list in between.
                authTypes.addAll(oldAuthTypes);
            }
            else {
                // Removes one occurrence of the type that execute added.
                authTypes.remove(authType);
            }

            return Status.OK_STATUS;
        }
    }
}
