/*
 * Tests the security viewer that lists an API's users and locks its tables when the API has no
 * authentication type. Each test builds a RestApi, wraps it in an observable and hands it to a
 * viewer created on the test shell with a fixed instance manager. Widgets are then found by
 * walking the shell's tree depth-first. Removing a user goes through the undo manager set on the
 * viewer, so undo restores the model's user list. The viewer's constructor needs an instance for
 * the file's project, which the manager supplies only for the project path "/dev".
 */
package io.toro.coder.gloop.apidesign.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.gloop.api.ApiAuthType;
import io.toro.gloop.api.rest.RestApi;
import io.toro.gloop.resolver.GloopResolver;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ApiSecurityViewerTest {

    /** Knows the one instance "dev", found by the project's path "/dev". */
    private static final IntegrateInstanceManager MANAGER = new IntegrateInstanceManager() {
        @Override
        public IntegrateInstanceStore getIntegrateInstanceStore() {
            return new IntegrateInstanceStore() {
                @Override
                public Optional<IntegrateInstance> getInstanceByLocation(String location) {
                    // Any other location, such as "/other", finds nothing, which the constructor
                    // test relies on.
                    return "/dev".equals(location)
                            ? Optional.of(new IntegrateInstance("dev", URI.create("http://127.0.0.1:1"), "tester"))
                            : Optional.empty();
                }
            };
        }
    };

    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    /** An .api file handle in the given project; only getProject().getFullPath() is answered. */
    private static IFile apiFile(String project) {
        // Every other method on both proxies answers null; the project path is "/" plus the name,
        // so "dev" gives "/dev", the one location the manager knows.
        IProject iProject = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] {IProject.class},
                (proxy, method, args) -> method.getName().equals("getFullPath") ? new Path("/" + project) : null);
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
                (proxy, method, args) -> method.getName().equals("getProject") ? iProject : null);
    }

    private static RestApi api(List<ApiAuthType> authTypes, String... users) {
        RestApi api = new RestApi();
        // Both lists are copied into ArrayLists so they can be changed; the lists List.of returns
        // reject any change.
        api.setAuthTypes(new ArrayList<>(authTypes));
        api.setUsers(new ArrayList<>(List.of(users)));
        return api;
    }

    @Test
    void usersAreListedAndRemovedUndoably() {
        Realm.runWithDefault(DisplayRealm.getRealm(shell.getDisplay()), () -> {
            RestApi api = api(List.of(ApiAuthType.BASIC), "ann", "bob");
            ApiSecurityViewer viewer = new ApiSecurityViewer(shell, apiFile("dev"), MANAGER);
            DefaultUndoManager undoManager = new DefaultUndoManager();
            viewer.setUndoManager(undoManager);
            viewer.setApiObservable(RestApiObservableFactory.make((GloopResolver) null, api));

            // Index 0 is the first table met in the depth-first walk, used here as the users
            // table.
            Table users = findTable(shell, 0);
            assertEquals(2, users.getItemCount());
            assertEquals("ann", users.getItem(0).getText());
            assertTrue(users.isEnabled());

            Button remove = findButton(shell, "Remove");
            assertTrue(remove.isEnabled());
            // setSelection in SWT sends no event, so a Selection event is fired by hand for the
            // viewer to see the selected row before Remove is pressed.
            users.setSelection(0);
            users.notifyListeners(SWT.Selection, new Event());
            remove.notifyListeners(SWT.Selection, new Event());
            // The removal shows up both in the model's user list and in the table's row count.
            assertEquals(List.of("bob"), api.getUsers());
            assertEquals(1, users.getItemCount());

            // A single undo brings back both users; only the size and membership are checked, not
            // the order.
            undoManager.undo();
            assertEquals(2, api.getUsers().size());
            assertTrue(api.getUsers().contains("ann"));
        });
    }

    @Test
    void withoutAuthenticationTheTablesAreLockedAndWithoutInstanceThereIsNoViewer() {
        Realm.runWithDefault(DisplayRealm.getRealm(shell.getDisplay()), () -> {
            ApiSecurityViewer viewer = new ApiSecurityViewer(shell, apiFile("dev"), MANAGER);
            // An empty list of auth types leaves the users table and the Add... button disabled.
            viewer.setApiObservable(RestApiObservableFactory.make((GloopResolver) null, api(List.of(), "ann")));

            assertFalse(findTable(shell, 0).isEnabled());
            assertFalse(findButton(shell, "Add...").isEnabled());
            // Project "other" gives the path "/other", which the store does not know, so the
            // constructor refuses the file.
            assertThrows(IllegalArgumentException.class, () -> new ApiSecurityViewer(shell, apiFile("other"), MANAGER));
        });
    }

    private static Table findTable(Composite parent, int index) {
        List<Table> tables = new ArrayList<>();
        collect(parent, Table.class, tables);
        // get(index) throws IndexOutOfBoundsException when the tree holds fewer tables than index
        // + 1.
        return tables.get(index);
    }

    private static Button findButton(Composite parent, String text) {
        List<Button> buttons = new ArrayList<>();
        collect(parent, Button.class, buttons);
        // Text must match exactly, including mnemonics; orElseThrow fails the test with
        // NoSuchElementException when no button matches.
        return buttons.stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Pre-order walk: a matching child is added before anything inside it, so indices follow the
     * widget tree from top to bottom.
     */
    private static <T> void collect(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                collect((Composite) child, type, found);
            }
        }
    }
}
