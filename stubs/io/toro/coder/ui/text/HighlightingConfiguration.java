// Small working replacement of the maker's UI library (text), written from its callers.
package io.toro.coder.ui.text;

import java.util.function.Function;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Display;

/** Colours text by scanner rules; the rules get a factory of tokens in a system colour (SWT.COLOR_*). */
public class HighlightingConfiguration extends SourceViewerConfiguration {
    private final Function<Function<Integer, IToken>, IRule[]> rules;

    public HighlightingConfiguration(Function<Function<Integer, IToken>, IRule[]> rules) {
        this.rules = rules;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        Display display = sourceViewer.getTextWidget().getDisplay();
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(rules.apply(color -> new Token(new TextAttribute(display.getSystemColor(color)))));
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);
        PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }
}
