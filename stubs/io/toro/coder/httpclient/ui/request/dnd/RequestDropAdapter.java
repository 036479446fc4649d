// Small working replacement of the maker's HTTP client tool: an OSGi service that turns data dropped on the
// HTTP client view into requests.
package io.toro.coder.httpclient.ui.request.dnd;

import io.toro.coder.httpclient.request.HttpRequest;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.TransferData;

public interface RequestDropAdapter {

    /** Asked while dragging; data is the local transfer's selection. */
    boolean support(Object data, TransferData transferType);

    /** Fills one fresh request from the supplier per request it makes; true when it made any. */
    boolean adapt(Object data, Supplier<HttpRequest> requestSupplier);
}
