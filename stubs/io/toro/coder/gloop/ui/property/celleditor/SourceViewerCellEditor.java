// Small working replacement of the maker's library: a single-line source viewer (with the configuration's
// content assist and hovers) as a cell editor of a String value.
package io.toro.coder.gloop.ui.property.celleditor;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension2;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SourceViewerCellEditor extends CellEditor {

    private AssistSourceViewer sourceViewer;

    /** Tracks whether the proposal popup is open, so Return and Escape go to the popup. */
    private static class AssistSourceViewer extends SourceViewer {
        private boolean proposalPopupActive;

        AssistSourceViewer(Composite parent) {
            super(parent, null, SWT.SINGLE);
        }

        @Override
        public void configure(SourceViewerConfiguration configuration) {
            super.configure(configuration);
            if (fContentAssistant instanceof IContentAssistantExtension2) {
                ((IContentAssistantExtension2) fContentAssistant).addCompletionListener(new ICompletionListener() {
                    @Override
                    public void assistSessionStarted(ContentAssistEvent event) {
                        proposalPopupActive = true;
                    }

                    @Override
                    public void assistSessionEnded(ContentAssistEvent event) {
                        // Ended before the key that closed it is handled, so reset afterwards.
                        getTextWidget().getDisplay().asyncExec(() -> proposalPopupActive = false);
                    }

                    @Override
                    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
                    }
                });
            }
        }

        boolean isProposalPopupActive() {
            return proposalPopupActive;
        }
    }

    public SourceViewerCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected Control createControl(Composite parent) {
        sourceViewer = new AssistSourceViewer(parent);
        sourceViewer.setDocument(new Document());
        StyledText text = sourceViewer.getTextWidget();
        text.addTraverseListener(e -> {
            if (sourceViewer.isProposalPopupActive()) {
                return;
            }
            if (e.detail == SWT.TRAVERSE_ESCAPE) {
                fireCancelEditor();
            } else if (e.detail == SWT.TRAVERSE_RETURN) {
                fireApplyEditorValue();
                deactivate();
            }
        });
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                SourceViewerCellEditor.this.focusLost();
            }
        });
        return text;
    }

    /** Call once, before the editor is shown: adds the configuration's assist, hovers and colouring. */
    public void setConfiguration(SourceViewerConfiguration configuration) {
        sourceViewer.configure(configuration);
    }

    @Override
    protected Object doGetValue() {
        return sourceViewer.getDocument().get();
    }

    @Override
    protected void doSetFocus() {
        StyledText text = sourceViewer.getTextWidget();
        text.setFocus();
        text.setSelection(text.getCharCount());
    }

    @Override
    protected void doSetValue(Object value) {
        sourceViewer.getDocument().set(value == null ? "" : String.valueOf(value));
    }
}
