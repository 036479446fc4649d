/*
 * Builds the property page of the New Parameter wizard for a single existing string property "id"
 * and sets the parameter type to QUERY. It takes the page's table combos and name text from its
 * direct children. The first combo picks the property and starts on "New", and choosing an
 * existing row from its drop-down hides the name field and the type combo. While "New" stays
 * chosen, the name is checked only after typing pauses: a blank or already used name is an error,
 * and a fresh name completes the page.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.spinUntil;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The property page of the New Parameter wizard on a shell (needs a display, e.g. Xvfb). */
class ParameterWizardGloopPropertyPageTest {
    private Display display;
    private Shell shell;
    private GloopObjectObservable<?> id;
    private ParameterWizardGloopPropertyPage page;
    private List<TableCombo> combos;
    private Text name;

    @BeforeEach
    void createPage() {
        display = Display.getDefault();
        shell = new Shell(display);
        // This is the only existing property given to the page, and its name "id" is the one the
        // duplicate-name check rejects.
        id = GloopObservableFactory.make(CoderGloopResolver.empty(), false, null, new GloopString("id"));
        page = new ParameterWizardGloopPropertyPage(List.of(id));
        page.createControl(shell);
        page.setParameterType(OperationParameterType.QUERY);
        Composite control = (Composite) page.getControl();
        combos = new ArrayList<>();
        // Only direct children are scanned, so the first TableCombo is the property picker and the
        // second is the type picker; the last Text child becomes the name field.
        for (Control child : control.getChildren()) {
            if (child instanceof TableCombo combo) {
                combos.add(combo);
            } else if (child instanceof Text text) {
                name = text;
            }
        }
        shell.setSize(500, 300);
        shell.open();
    }

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void pickingAnExistingPropertyInTheComboHidesTheNewPropertyRows() {
        TableCombo propertyCombo = combos.get(0);
        assertTrue(page.isNewGloopProperty());
        assertEquals("New", label(propertyCombo).getText());
        // The type combo must list types once the parameter type is QUERY.
        assertTrue(combos.get(1).getTable().getItemCount() > 0, "types offered for a query parameter");

        // open the drop-down with the arrow and click the second row
        arrow(propertyCombo).notifyListeners(SWT.Selection, new Event());
        Table table = propertyCombo.getTable();
        assertTrue(table.getShell().isVisible());
        // Row 1 is the existing property. Selecting the row, sending Selection with its item and
        // then MouseUp acts like a real click, after which the drop-down must be closed.
        table.setSelection(1);
        Event click = new Event();
        click.item = table.getItem(1);
        table.notifyListeners(SWT.Selection, click);
        table.notifyListeners(SWT.MouseUp, new Event());

        assertFalse(table.getShell().isVisible());
        assertSame(id, page.getSelectedGloopProperty());
        assertTrue(label(propertyCombo).getText().startsWith("id"));
        assertFalse(name.isVisible());
        assertFalse(combos.get(1).isVisible());
    }

    @Test
    void aNewPropertyNeedsAFreshNameOnceTypingPauses() {
        assertEquals("Name cannot be blank", page.getErrorMessage());
        name.setText("id");
        // The name is checked only after a delay, so the event loop spins for up to 5 seconds
        // until the quoted duplicate message appears.
        spinUntil(() -> page.getErrorMessage().startsWith("'"), 5000);
        assertEquals("'id' already exists", page.getErrorMessage());
        assertFalse(page.isPageComplete());

        name.setText("quantity");
        // A fresh name clears the error, again only after the delay.
        spinUntil(() -> page.getErrorMessage() == null, 5000);
        assertNull(page.getErrorMessage());
        assertTrue(page.isPageComplete());
        assertEquals("quantity", page.getName());
    }

    private static CLabel label(TableCombo combo) {
        // The combo's first child is the label showing the current choice and its second is the
        // arrow button, a child order these helpers depend on.
        return (CLabel) combo.getChildren()[0];
    }

    private static Button arrow(TableCombo combo) {
        return (Button) combo.getChildren()[1];
    }
}
