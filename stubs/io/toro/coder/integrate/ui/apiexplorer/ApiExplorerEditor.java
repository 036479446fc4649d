// Small working replacement of the maker's library: an editor showing the instance's API explorer page in
// an SWT Browser (on Linux it needs the WebKitGTK package, e.g. libwebkit2gtk-4.1-0).
package io.toro.coder.integrate.ui.apiexplorer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ApiExplorerEditor extends EditorPart {

    public static final String ID = "io.toro.coder.integrate.ui.apiexplorer.ApiExplorerEditor";

    private Browser browser;
    private String pendingUrl;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof ApiExplorerEditorInput)) {
            throw new PartInitException("Not an API explorer input: " + input);
        }
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
    }

    @Override
    public void createPartControl(Composite parent) {
        try {
            browser = new Browser(parent, SWT.NONE);
        } catch (SWTError e) {
            new Label(parent, SWT.WRAP).setText("The API explorer needs a web browser: " + e.getMessage());
            return;
        }
        if (pendingUrl != null) {
            loadUrl(pendingUrl);
        }
    }

    /** Null until the part control exists, or when no browser is available. */
    public Browser getBrowser() {
        return browser;
    }

    /** Opens the URL, authenticated as the input's user; kept for later when the browser is not made yet. */
    public void loadUrl(String url) {
        if (browser == null || browser.isDisposed()) {
            pendingUrl = url;
            return;
        }
        pendingUrl = null;
        browser.setUrl(url, null, ((ApiExplorerEditorInput) getEditorInput()).getHeaders());
    }

    @Override
    public void setFocus() {
        if (browser != null) {
            browser.setFocus();
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
}
