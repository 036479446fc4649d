// Small working replacement of the maker's UI library (content assist), written from its callers.
package io.toro.coder.ui.contentassist;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.ui.markdown.MarkdownViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Content assist on a control: the trigger key opens a popup listing the providers' proposals for
 * the control adapter's target, sorted by priority then sort key and grouped by category, with a
 * filter field and the selected proposal's information beside the list. Accepting one applies it
 * through a ContentAssistContext and selects what it answers.
 */
public class ContentAssistAdapter {
    private final Control control;
    private final UndoManager undoManager;
    private final ContentAssistControlAdapter controlAdapter;
    private final KeyStroke trigger;
    private final Map<String, ContentProposalCategory> categories = new LinkedHashMap<>();
    private final List<ContentAssistListener> listeners = new CopyOnWriteArrayList<>();
    private Set<? extends ContentProposalProvider> providers;
    private Popup popup;

    public ContentAssistAdapter(Control control, UndoManager undoManager, ContentAssistControlAdapter controlAdapter,
            Set<? extends ContentProposalProvider> providers, KeyStroke trigger) {
        this.control = control;
        this.undoManager = undoManager;
        this.controlAdapter = controlAdapter;
        this.providers = providers;
        this.trigger = trigger;
        control.addListener(SWT.KeyDown, this::handleKey);
        control.addDisposeListener(e -> closePopup());
    }

    public void addContentAssistListener(ContentAssistListener listener) {
        listeners.add(listener);
    }

    public void addCategories(ContentProposalCategory... newCategories) {
        Arrays.stream(newCategories).forEach(c -> categories.put(c.getId(), c));
    }

    public Set<? extends ContentProposalProvider> getContentProposalProviders() {
        return providers;
    }

    public void setContentProposalProviders(Set<? extends ContentProposalProvider> providers) {
        this.providers = providers;
    }

    public ContentAssistControlAdapter getControlAdapter() {
        return controlAdapter;
    }

    /** Opens the popup for the current target, with an optional prompt above the list. */
    public void openProposals(String message) {
        closePopup();
        Popup opened = new Popup(controlAdapter.getTarget(), message);
        popup = opened;
        ISelection selection = controlAdapter.getSelection();
        for (ContentProposalProvider provider : List.copyOf(providers)) {
            provider.getProposals(control, selection, opened.target, proposals -> opened.add(proposals));
        }
        opened.open();
    }

    public boolean isOpen() {
        return popup != null && popup.shell != null && !popup.shell.isDisposed();
    }

    private void handleKey(Event e) {
        int key = Character.toLowerCase(e.character != 0 ? e.character : (char) e.keyCode);
        if (key == Character.toLowerCase(trigger.getNaturalKey())
                && (e.stateMask & SWT.MODIFIER_MASK) == trigger.getModifierKeys()) {
            e.doit = false;
            openProposals(null);
        }
    }

    private void closePopup() {
        if (popup != null && popup.shell != null && !popup.shell.isDisposed()) {
            popup.shell.dispose();
        }
        popup = null;
    }

    private void accept(Popup from, ContentProposal proposal, int stateMask) {
        closePopup();
        if (!control.isDisposed()) {
            control.setFocus();
        }
        ContentAssistContext context = new ContentAssistContext(from.target, control, undoManager, stateMask);
        ISelection result = proposal.apply(context);
        if (result != null && !result.isEmpty()) {
            controlAdapter.setSelection(result);
        }
        listeners.forEach(l -> l.proposalApplied(context, proposal, result));
    }

    private void cancelled(Popup from) {
        if (popup == from) {
            popup = null;
            listeners.forEach(ContentAssistListener::proposalsCancelled);
        }
    }

    private List<Object> rows(List<ContentProposal> proposals, String filter) {
        String text = filter.toLowerCase();
        Map<String, List<ContentProposal>> groups = new LinkedHashMap<>();
        proposals.stream()
            .filter(p -> text.isEmpty() || p.getLabel().getString().toLowerCase().contains(text)
                || (p.getKey() != null && p.getKey().toLowerCase().startsWith(text)))
            .sorted(Comparator.comparingInt(ContentProposal::getPriority)
                .thenComparing(p -> Objects.toString(p.getSortKey(), p.getLabel().getString()),
                    String.CASE_INSENSITIVE_ORDER))
            .forEach(p -> groups.computeIfAbsent(Objects.toString(p.getCategory(), ""), k -> new ArrayList<>()).add(p));
        List<Object> rows = new ArrayList<>();
        groups.forEach((id, group) -> {
            if (groups.size() > 1 && categories.containsKey(id)) {
                rows.add(categories.get(id));
            }
            rows.addAll(group);
        });
        return rows;
    }

    private class Popup {
        private final Object target;
        private final String message;
        private final List<ContentProposal> proposals = new ArrayList<>();
        private Shell shell;
        private Text filter;
        private TableViewer list;
        private MarkdownViewer info;
        private boolean accepted;

        Popup(Object target, String message) {
            this.target = target;
            this.message = message;
        }

        /** Providers may answer from any thread, before or after the popup shows. */
        @SuppressWarnings("rawtypes")
        void add(List answered) {
            Display display = control.getDisplay();
            if (Display.getCurrent() != display) {
                display.asyncExec(() -> add(answered));
                return;
            }
            for (Object o : answered) {
                if (o instanceof ContentProposal proposal) {
                    proposals.add(proposal);
                }
            }
            if (list != null && !list.getTable().isDisposed()) {
                update();
            }
        }

        void open() {
            shell = new Shell(control.getShell(), SWT.RESIZE | SWT.ON_TOP | SWT.TOOL);
            GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(shell);
            if (message != null && !message.isEmpty()) {
                Label prompt = new Label(shell, SWT.NONE);
                prompt.setText(message);
                prompt.setFont(JFaceResources.getBannerFont());
                GridDataFactory.fillDefaults().span(2, 1).applyTo(prompt);
            }
            filter = new Text(shell, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
            filter.setMessage("Type to filter");
            GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(filter);
            list = new TableViewer(shell, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
            list.setContentProvider(ArrayContentProvider.getInstance());
            list.setLabelProvider(new DelegatingStyledCellLabelProvider(new ContentAssistLabelProvider()));
            GridDataFactory.fillDefaults().grab(true, true).hint(280, 220).applyTo(list.getControl());
            info = new MarkdownViewer(shell, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, true).hint(280, 220).applyTo(info);

            filter.addModifyListener(e -> update());
            filter.addListener(SWT.KeyDown, this::handleKey);
            list.getTable().addListener(SWT.KeyDown, this::handleKey);
            list.addSelectionChangedListener(e -> showInformation());
            list.getTable().addListener(SWT.DefaultSelection, e -> acceptSelected(e.stateMask));
            list.getTable().addListener(SWT.MouseDoubleClick, e -> acceptSelected(e.stateMask));
            shell.addListener(SWT.Deactivate, e -> shell.getDisplay().asyncExec(this::dismiss));
            shell.addListener(SWT.Dispose, e -> {
                if (!accepted) {
                    cancelled(this);
                }
            });

            update();
            shell.pack();
            shell.setLocation(location(shell.getSize()));
            shell.open();
            filter.setFocus();
        }

        private void update() {
            List<Object> rows = rows(proposals, filter.getText());
            list.setInput(rows);
            rows.stream().filter(ContentProposal.class::isInstance).findFirst()
                .ifPresent(first -> list.setSelection(new StructuredSelection(first), true));
            showInformation();
        }

        private void showInformation() {
            Object selected = list.getStructuredSelection().getFirstElement();
            String text = selected instanceof ContentProposal p ? p.getInformation() : null;
            info.setMarkdown(text == null ? "" : text);
        }

        private void handleKey(Event e) {
            if (e.keyCode == SWT.ESC) {
                e.doit = false;
                shell.dispose();
            } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                e.doit = false;
                acceptSelected(e.stateMask);
            } else if (e.widget == filter && (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP)) {
                e.doit = false;
                move(e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
            }
        }

        /** Moves the selection to the next or previous proposal, skipping category rows. */
        private void move(int step) {
            Table table = list.getTable();
            for (int i = table.getSelectionIndex() + step; i >= 0 && i < table.getItemCount(); i += step) {
                if (table.getItem(i).getData() instanceof ContentProposal) {
                    table.setSelection(i);
                    showInformation();
                    return;
                }
            }
        }

        private void acceptSelected(int stateMask) {
            if (list.getStructuredSelection().getFirstElement() instanceof ContentProposal proposal) {
                accepted = true;
                accept(this, proposal, stateMask);
            }
        }

        private void dismiss() {
            if (shell != null && !shell.isDisposed() && shell.getDisplay().getActiveShell() != shell) {
                shell.dispose();
            }
        }

        /** Below the selected row of a tree or table, else below the control's top left corner. */
        private Point location(Point size) {
            Rectangle row = null;
            if (control instanceof Tree tree && tree.getSelectionCount() > 0) {
                row = tree.getSelection()[0].getBounds();
            } else if (control instanceof Table table && table.getSelectionCount() > 0) {
                row = table.getSelection()[0].getBounds();
            }
            Point at = row != null ? control.toDisplay(row.x, row.y + row.height) : control.toDisplay(0, 0);
            Rectangle screen = control.getMonitor().getClientArea();
            return new Point(Math.max(screen.x, Math.min(at.x, screen.x + screen.width - size.x)),
                Math.max(screen.y, Math.min(at.y, screen.y + screen.height - size.y)));
        }
    }
}
