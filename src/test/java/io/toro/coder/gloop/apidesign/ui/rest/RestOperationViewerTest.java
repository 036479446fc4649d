/*
 * Builds the Operations page viewer with a validation ruler wired as the editor wires it, runs one
 * validation over the paths and reads the ruler's tooltips. The order of setup matters: the API is
 * bound before the validator is created on the viewer. The ruler joins the tree ruler with the
 * validator's parent advisor, and a cycle listener repaints the ruler after validation. The shell
 * is opened and laid out before validating so the rows have real bounds, which hover() needs in
 * order to aim mouse moves at a row.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.ui.rest.validation.RestApiValidator;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.validation.TreeRulerRefreshValidationAdapter;
import io.toro.coder.ui.validation.ValidationRuler;
import io.toro.gloop.api.Api;
import io.toro.gloop.api.rest.RestApi;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.menus.IMenuService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Operations page viewer with its validation ruler, as RestApiEditor sets it up (needs a display). */
class RestOperationViewerTest {
    /**
     * /orders has a GET with no service and /customers has no operation, which gives one error on
     * each row.
     */
    private static final String API = "{\"name\":\"shop\",\"basePath\":\"/shop\",\"paths\":["
            + "{\"path\":\"/orders\",\"get\":{}},{\"path\":\"/customers\"}]}";

    private Display display;
    private Shell shell;
    private RestOperationViewer viewer;
    private RestApiValidator validator;

    @BeforeEach
    void createViewer() throws Exception {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        IMenuService menus = (IMenuService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMenuService.class}, (proxy, method, args) -> null);
        viewer = new RestOperationViewer(shell, SWT.NONE, null, menus, CoderGloopResolver.empty(), null);
        viewer.setUndoManager(new DefaultUndoManager());
        RestApiObservable api = RestApiObservableFactory.make(CoderGloopResolver.empty(), (RestApi) Api.unmarshall("shop.api", API));
        viewer.setRestApi(api);
        validator = new RestApiValidator(viewer, null);
        ValidationRuler ruler = new ValidationRuler(validator);
        // With the parent advisor, a collapsed row shows the statuses of its hidden children on
        // the ruler.
        ruler.setParentAdvisor(validator.getParentAdvisor());
        viewer.getTreeRuler().addRulerColumn(ruler);
        // Refreshes the tree ruler at the end of each validation cycle, so the markers appear once
        // validate() has run.
        validator.addValidationCycleListener(new TreeRulerRefreshValidationAdapter(viewer.getTreeRuler()));
        // A fixed size and a full layout give every tree row bounds before hover() reads them.
        shell.setSize(800, 500);
        shell.open();
        shell.layout(true, true);
        validator.validate(api.getPathsObservable());
    }

    @AfterEach
    void dispose() {
        // without an API the viewer no longer passes focus to its tree while the shell is released
        viewer.setRestApi(null);
        shell.dispose();
    }

    @Test
    void theRulerShowsTheStatusesOfEachRowAndOfCollapsedChildren() {
        Tree tree = viewer.getTreeViewer().getTree();
        // There are two top-level rows in the JSON order, /orders first and /customers second. The
        // ruler column is 16 pixels wide.
        assertEquals(2, tree.getItemCount());
        Canvas ruler = viewer.getTreeRuler();
        assertEquals(16, ruler.getSize().x);

        // "/customers" has no operation; "/orders" is collapsed over its GET without a service
        assertEquals("There are no operations, a path requires at least one operation.", hover(ruler, tree.getItem(1)));
        assertTrue(hover(ruler, tree.getItem(0)).contains("Service is required"));

        // Expanding to level 2 shows the GET row, so the /orders row no longer carries its child's
        // status and has no tooltip.
        viewer.getTreeViewer().expandToLevel(2);
        assertNull(hover(ruler, tree.getItem(0)));
    }

    /**
     * Simulates the mouse resting beside a row. x=4 falls inside the 16-pixel ruler, and y is the
     * middle of the row mapped from tree to ruler coordinates. For example, a row at y=20 with
     * height 18 gives the tree point 29, which is then shifted by the offset between the two
     * controls. Returns whatever tooltip the ruler set for that position, or null.
     */
    private String hover(Canvas ruler, TreeItem row) {
        Event move = new Event();
        move.x = 4;
        move.y = display.map(row.getParent(), ruler, 0, row.getBounds().y + row.getBounds().height / 2).y;
        ruler.notifyListeners(SWT.MouseMove, move);
        return ruler.getToolTipText();
    }
}
