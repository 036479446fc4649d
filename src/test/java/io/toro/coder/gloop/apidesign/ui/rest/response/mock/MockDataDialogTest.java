/*
 * MockDataDialog.configureMockData blocks while the dialog runs its own event loop, so the test
 * queues its steps with asyncExec and timerExec before calling it. The queued code finds the
 * dialog by title, records the JSON skeleton built from an order model, and types broken JSON.
 * After 900 ms it records the error label, presses Ctrl+3 to switch to XML, records the XML and
 * clicks OK. The recorded text goes into seen and is asserted after the call returns. A 10-second
 * timer closes any dialog left open so a failure cannot hang the test.
 */
package io.toro.coder.gloop.apidesign.ui.rest.response.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.gloop.api.rest.MockData;
import io.toro.gloop.api.rest.MockData.MockDataType;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mock data dialog, driven while it is open (needs a display). */
class MockDataDialogTest {
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    /**
     * Filled in order: the JSON skeleton, the error label text, then the XML skeleton.
     */
    private final List<String> seen = new ArrayList<>();

    @AfterEach
    void dispose() {
        shell.dispose();
    }

    @Test
    void skeletonsComeFromTheModelAndInvalidDataIsReported() {
        GloopModel order = new GloopModel("order");
        order.getGloopProperties().add(new GloopString("id"));
        display.asyncExec(() -> {
            Shell dialog = dialogShell();
            List<Control> controls = controls(dialog);
            // In traversal order, the second StyledText holds the JSON editor. After the switch,
            // the third holds the XML.
            StyledText json = (StyledText) controls.stream().filter(StyledText.class::isInstance).skip(1).findFirst().get();
            seen.add(json.getText());
            json.setText("{\"id\": ");
            // The 900 ms delay gives the invalid JSON time to be reported before the label is
            // read.
            display.timerExec(900, () -> {
                // The first CLabel in traversal order is read as the error text.
                seen.add(((CLabel) controls.stream().filter(CLabel.class::isInstance).findFirst().get()).getText());
                // Ctrl+3 switches to XML, which starts from the model too
                Event key = new Event();
                key.keyCode = '3';
                key.stateMask = SWT.MOD1;
                json.notifyListeners(SWT.KeyDown, key);
                StyledText xml = (StyledText) controls.stream().filter(StyledText.class::isInstance).skip(2).findFirst().get();
                seen.add(xml.getText());
                controls.stream().filter(c -> c instanceof Button && ((Button) c).getText().startsWith("OK"))
                        .findFirst().get().notifyListeners(SWT.Selection, new Event());
            });
        });
        // Closes every shell except the test's parent, which covers the dialog and anything it
        // opened.
        Runnable closeLeftDialogs = () -> Arrays.stream(display.getShells()).filter(s -> s != shell).forEach(Shell::close);
        display.timerExec(10000, closeLeftDialogs);

        Optional<MockData> result = MockDataDialog.configureMockData(shell, MockDataType.JSON, null, "order", order);
        // A negative delay cancels the pending timer for that runnable, so it cannot fire during a
        // later test.
        display.timerExec(-1, closeLeftDialogs);

        assertTrue(seen.get(0).contains("\"id\""), seen.get(0));
        assertEquals("Invalid JSON", seen.get(1));
        assertTrue(seen.get(2).contains("<order>") && seen.get(2).contains("<id"), seen.get(2));
        assertEquals(MockDataType.XML, result.get().getMockDataType());
        // The returned data is the exact XML text shown when OK was clicked.
        assertEquals(seen.get(2), result.get().getMockData());
    }

    private Shell dialogShell() {
        // get throws if no shell with this title is open, so a missing dialog fails the test at
        // once.
        return Arrays.stream(display.getShells()).filter(s -> "Configure Mock Data".equals(s.getText())).findFirst().get();
    }

    /**
     * Collects controls depth-first, each parent before its children. The skip counts used in the
     * test depend on this order.
     */
    private static List<Control> controls(Composite parent) {
        List<Control> all = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            all.add(child);
            if (child instanceof Composite) {
                all.addAll(controls((Composite) child));
            }
        }
        return all;
    }
}
