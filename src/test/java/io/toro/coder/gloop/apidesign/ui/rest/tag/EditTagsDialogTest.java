/*
 * Opens EditTagsDialog without blocking on a throwaway shell, edits its one-tag-a-line text, and
 * checks which tags are reported as added or removed and which list the dialog holds.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static io.toro.coder.gloop.apidesign.ui.SwtTestSupport.find;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The one-tag-a-line dialog of an operation's tags (needs a display). */
class EditTagsDialogTest {
    /**
     * JUnit makes a new test instance per test method by default, so each test gets its own shell,
     * which is disposed after it.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void linesBecomeTagsOnceEachAndBlankLinesAreSkipped() {
        List<String> tags = new ArrayList<>(List.of("orders", "old"));
        EditTagsDialog<String> dialog = new EditTagsDialog<>(shell, tags);
        // Without this, open() would run the dialog's event loop and the test would never reach
        // its assertions.
        dialog.setBlockOnOpen(false);
        dialog.open();
        StyledText text = find(dialog.getShell(), StyledText.class);
        assertEquals("orders\nold", text.getText());

        // Trace: "orders" is kept, "new" is added once even though it appears twice, the empty and
        // whitespace-only lines are skipped, and "old" is gone, so it is removed.
        text.setText("orders\nnew\n\n  \nnew");
        dialog.okPressed();
        assertEquals(List.of("new"), dialog.getAdded());
        assertEquals(List.of("old"), dialog.getRemoved());
        // The dialog hands back the very list it was given, not a copy.
        assertSame(tags, dialog.getList());
    }
}
