/*
 * Helpers for SWT widget tests. spinUntil pumps the default display's event queue so that
 * asynchronous UI work can finish, and find and findAll walk a composite's descendants to find
 * controls by type.
 */
package io.toro.coder.gloop.apidesign.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * What the widget tests share: running the event loop for a while, and finding controls.
 */
public final class SwtTestSupport {

    private SwtTestSupport() {
    }

    /** Dispatches the default display's events until done answers true or the time is up. */
    public static void spinUntil(BooleanSupplier done, long millis) {
        // The deadline is fixed once, and done is checked before the clock. A condition that is
        // already true returns at once, and millis of zero or less dispatches nothing.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch answers false when the queue is empty, and the short sleep then
            // keeps the loop from spinning hard while it waits for new events.
            if (!Display.getDefault().readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, so done may still be false.
                    return;
                }
            }
        }
    }

    /** The first control of the type below parent, depth first; null when there is none. */
    public static <T> T find(Composite parent, Class<T> type) {
        List<T> found = findAll(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every control of the type below parent, depth first. */
    public static <T> List<T> findAll(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            // Each match is added before its descendants are searched, so an outer control comes
            // before the matches inside it. The parent itself is never matched.
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(findAll(composite, type));
            }
        }
        return found;
    }
}
