/*
 * Opens the markdown description page of the New Parameter wizard on a sized shell and drives it
 * through widgets found by walking its control tree. The first styled text is the markdown source
 * and the second is the rendered preview. Typing in the source sets the page's description and
 * re-renders the preview with bold and underlined ranges, and a Mod1+Z key event undoes the
 * typing. The tool bar's three items show both panes, only the source, or only the preview.
 */
package io.toro.coder.gloop.apidesign.ui.rest.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The markdown description page of the New Parameter wizard (needs a display, e.g. Xvfb). */
class ParameterWizardDescriptionPageTest {
    private Shell shell;
    private ParameterWizardDescriptionPage page;
    /**
     * Holds every descendant of the page control in depth-first order, with each parent before its
     * children; find picks from this list by type and position.
     */
    private final List<Control> controls = new ArrayList<>();

    @BeforeEach
    void createPage() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        page = new ParameterWizardDescriptionPage();
        page.createControl(shell);
        collect((Composite) page.getControl());
        // The shell is sized, opened and laid out so the controls get real sizes, which shown()
        // depends on.
        shell.setSize(600, 400);
        shell.open();
        shell.layout(true, true);
    }

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void markdownTypedInTheSourceIsRenderedAndCanBeUndone() {
        StyledText source = find(StyledText.class, 0);
        StyledText preview = find(StyledText.class, 1);
        source.setText("Id of the **order**, see [docs](http://example.com)");

        assertEquals("Id of the **order**, see [docs](http://example.com)", page.getParamDescription());
        // The preview drops the markdown markers: the bold asterisks and the link syntax leave
        // only their text.
        assertEquals("Id of the order, see docs", preview.getText());
        StyleRange bold = preview.getStyleRangeAtOffset(preview.getText().indexOf("order"));
        assertEquals(SWT.BOLD, bold.fontStyle & SWT.BOLD);
        assertTrue(preview.getStyleRangeAtOffset(preview.getText().indexOf("docs")).underline);

        Event undo = new Event();
        undo.keyCode = 'z';
        undo.stateMask = SWT.MOD1;
        // MOD1 is the platform's primary modifier, so this is Ctrl+Z or Command+Z, and one undo
        // clears the whole typed text back to empty.
        source.notifyListeners(SWT.KeyDown, undo);
        assertEquals("", page.getParamDescription());
    }

    @Test
    void theToolBarSwitchesBetweenSourceAndPreview() {
        StyledText source = find(StyledText.class, 0);
        StyledText preview = find(StyledText.class, 1);
        ToolItem[] items = find(ToolBar.class, 0).getItems();

        // Item 2 shows only the preview, item 1 only the source, and item 0 both.
        select(items, 2);
        assertFalse(shown(source));
        assertTrue(shown(preview));
        select(items, 1);
        assertTrue(shown(source));
        assertFalse(shown(preview));
        select(items, 0);
        assertTrue(shown(source) && shown(preview));
    }

    /** A hidden side of the sash is moved away with no size. */
    private static boolean shown(Control control) {
        return control.getSize().x > 0;
    }

    private static void select(ToolItem[] items, int index) {
        for (int i = 0; i < items.length; i++) {
            // The selection state is set on every item by hand, radio style, because notifying a
            // Selection event alone does not change an item's selected state.
            items[i].setSelection(i == index);
        }
        items[index].notifyListeners(SWT.Selection, new Event());
    }

    private <T extends Control> T find(Class<T> type, int index) {
        // Returns the index-th control of the given type, counting only matching controls, and
        // throws if there are fewer than that.
        return controls.stream().filter(type::isInstance).map(type::cast).skip(index).findFirst().orElseThrow();
    }

    private void collect(Composite parent) {
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite composite) {
                collect(composite);
            }
        }
    }
}
