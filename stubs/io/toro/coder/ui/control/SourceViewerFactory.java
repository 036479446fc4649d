// Small working replacement of the maker's UI library (controls), written from its callers.
package io.toro.coder.ui.control;

import io.toro.coder.ui.text.HighlightingConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** Source viewers in the text font, with optional line numbers and JSON or XML colouring. */
public final class SourceViewerFactory {
    private SourceViewerFactory() {
    }

    /** An unconfigured viewer when configuration is null (configure it later), else configured. */
    public static SourceViewer makeSourceViewer(Composite parent, boolean lineNumbers, int style,
            SourceViewerConfiguration configuration) {
        CompositeRuler ruler = null;
        if (lineNumbers) {
            ruler = new CompositeRuler();
            ruler.addDecorator(0, new LineNumberRulerColumn());
        }
        SourceViewer viewer = new SourceViewer(parent, ruler, SWT.MULTI | style);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        if (configuration != null) {
            viewer.configure(configuration);
        }
        return viewer;
    }

    /** Quoted strings and keywords coloured; the viewer has an empty document. */
    public static SourceViewer makeJSONSourceViewer(Composite parent, boolean lineNumbers, int style) {
        SourceViewer viewer = makeSourceViewer(parent, lineNumbers, style, new HighlightingConfiguration(
            token -> new IRule[] {new SingleLineRule("\"", "\"", token.apply(SWT.COLOR_DARK_BLUE), '\\')}));
        viewer.setDocument(new Document());
        return viewer;
    }

    /** Comments and tags coloured; the viewer has an empty document. */
    public static SourceViewer makeXMLSourceViewer(Composite parent, boolean lineNumbers, int style) {
        SourceViewer viewer = makeSourceViewer(parent, lineNumbers, style, new HighlightingConfiguration(
            token -> new IRule[] {new MultiLineRule("<!--", "-->", token.apply(SWT.COLOR_DARK_GRAY)),
                new MultiLineRule("<", ">", token.apply(SWT.COLOR_DARK_BLUE))}));
        viewer.setDocument(new Document());
        return viewer;
    }

    /** Local undo and redo of typing (Mod1+Z, Mod1+Y or Mod1+Shift+Z). */
    public static void supportUndo(SourceViewer viewer) {
        TextViewerUndoManager undoManager = new TextViewerUndoManager(100);
        viewer.setUndoManager(undoManager);
        undoManager.connect(viewer);
        viewer.getTextWidget().addListener(SWT.KeyDown, e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'z' || e.keyCode == 'y')) {
                boolean redo = e.keyCode == 'y' || (e.stateMask & SWT.SHIFT) != 0;
                viewer.doOperation(redo ? ITextOperationTarget.REDO : ITextOperationTarget.UNDO);
                e.doit = false;
            }
        });
    }

    /** A context menu with Undo, Redo, Cut, Copy, Paste and Select All, and Mod1+A. */
    public static void addBasicSourceViewerActions(SourceViewer viewer) {
        addActions(viewer, true);
    }

    /** A context menu with Copy and Select All, and Mod1+A. */
    public static void addBasicReadOnlySourceViewerActions(SourceViewer viewer) {
        addActions(viewer, false);
    }

    private static void addActions(SourceViewer viewer, boolean editable) {
        MenuManager menu = new MenuManager();
        if (editable) {
            menu.add(action(viewer, "&Undo", ITextOperationTarget.UNDO));
            menu.add(action(viewer, "&Redo", ITextOperationTarget.REDO));
            menu.add(new Separator());
            menu.add(action(viewer, "Cu&t", ITextOperationTarget.CUT));
        }
        menu.add(action(viewer, "&Copy", ITextOperationTarget.COPY));
        if (editable) {
            menu.add(action(viewer, "&Paste", ITextOperationTarget.PASTE));
        }
        menu.add(new Separator());
        menu.add(action(viewer, "Select &All", ITextOperationTarget.SELECT_ALL));
        menu.addMenuListener(m -> m.update(IAction.ENABLED));
        StyledText text = viewer.getTextWidget();
        text.setMenu(menu.createContextMenu(text));
        text.addDisposeListener(e -> menu.dispose());
        text.addListener(SWT.KeyDown, e -> {
            if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
                viewer.doOperation(ITextOperationTarget.SELECT_ALL);
                e.doit = false;
            }
        });
    }

    private static Action action(SourceViewer viewer, String text, int operation) {
        return new Action(text) {
            @Override
            public void run() {
                viewer.doOperation(operation);
            }

            @Override
            public boolean isEnabled() {
                return viewer.canDoOperation(operation);
            }
        };
    }
}
