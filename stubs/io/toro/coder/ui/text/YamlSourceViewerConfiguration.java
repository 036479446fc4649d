// Small working replacement of the maker's UI library (text), written from its callers.
package io.toro.coder.ui.text;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.swt.SWT;

/** YAML colouring: comments and quoted strings. */
public class YamlSourceViewerConfiguration extends HighlightingConfiguration {
    public YamlSourceViewerConfiguration() {
        super(token -> new IRule[] {new EndOfLineRule("#", token.apply(SWT.COLOR_DARK_GRAY)),
            new SingleLineRule("\"", "\"", token.apply(SWT.COLOR_DARK_GREEN), '\\'),
            new SingleLineRule("'", "'", token.apply(SWT.COLOR_DARK_GREEN))});
    }
}
