// Small working replacement of the maker's HTTP client tool: a handler whose subclass fills requests; each one
// opens in the HTTP client view, where it can be read, edited and sent.
package io.toro.coder.httpclient.ui.view;

import io.toro.coder.httpclient.request.HttpRequest;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractInvokeInHttpClientHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<HttpRequest> requests = HttpClientView.generate(supplier -> generateRequest(event, supplier));
        if (!requests.isEmpty()) {
            try {
                HttpClientView view = (HttpClientView) HandlerUtil.getActiveWorkbenchWindowChecked(event)
                        .getActivePage().showView(HttpClientView.ID);
                requests.forEach(view::open);
            } catch (PartInitException e) {
                throw new ExecutionException("Could not open the HTTP client", e);
            }
        }
        return null;
    }

    /** Takes a fresh request from the supplier for each request it makes; true when it made any. */
    protected abstract boolean generateRequest(ExecutionEvent event, Supplier<HttpRequest> requestSupplier);
}
