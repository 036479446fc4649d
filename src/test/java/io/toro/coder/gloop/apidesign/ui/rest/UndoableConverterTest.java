/*
 * Checks that UndoableConverter writes each converted value into a named bean property as one step
 * on the undo manager, using a small observable bean and a listener that records every change.
 */
package io.toro.coder.gloop.apidesign.ui.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.core.operation.DefaultUndoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UndoableConverterTest {

    /**
     * A bean whose setter fires a title change; title is the property the converter is pointed at.
     */
    public static class Doc extends PropertyObservable {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            String old = this.title;
            this.title = title;
            firePropertyChange("title", old, title);
        }
    }

    @Test
    void eachValueBecomesOneUndoableStep() {
        Doc doc = new Doc();
        DefaultUndoManager undoManager = new DefaultUndoManager();
        List<Object> changes = new ArrayList<>();
        // Records the new value of every model change, so the list traces the converts, undos and
        // redo in order.
        doc.addModelPropertyChangeListener("changed", e -> changes.add(e.getNewValue()));
        // convert returns the value and also sets title on doc through the undo manager.
        UndoableConverter converter = new UndoableConverter(String.class, String.class, null, doc, "title", undoManager);

        assertEquals("First", converter.convert("First"));
        converter.convert("Second");
        assertEquals("Second", doc.getTitle());

        undoManager.undo();
        assertEquals("First", doc.getTitle());
        undoManager.undo();
        // a null old value of a String property is recorded as ""
        assertEquals("", doc.getTitle());
        undoManager.redo();
        assertEquals("First", doc.getTitle());
        // Five changes in order: two converts, two undos and one redo, giving First, Second,
        // First, empty, First.
        assertEquals(List.of("First", "Second", "First", "", "First"), changes);
    }

    @Test
    void unknownPropertyIsRejected() {
        UndoableConverter converter = new UndoableConverter(String.class, String.class, null, new Doc(), "missing",
                new DefaultUndoManager());
        // Building the converter raises no error; the unknown property is rejected only when a
        // value is converted.
        assertThrows(IllegalArgumentException.class, () -> converter.convert("x"));
    }
}
