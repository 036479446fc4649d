/*
 * Offers one content-assist proposal per HTTP method for adding an operation to the selected path,
 * and leaves out the methods that path already has. The constructor builds all eight
 * OperationTemplateProposal objects once, keyed by lower-case method name and sharing the same
 * priority, cache and viewer. getProposals filters that fixed map against the current selection on
 * every call and hands the remaining proposals to the listener. The same proposal instances are
 * reused on every call, so OperationTemplateProposal.apply resets their per-use state.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import com.google.common.collect.ImmutableMap;

import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;

public class OperationContentProposalProvider implements ContentProposalProvider {

  /**
   * Category shared by every proposal built here.
   */
  public static final String CATEGORY = "operation";

  /**
   * The keys double as method names: getProposals uppercases each one to look up its Method
   * constant, so a key that names no constant would make that lookup throw.
   */
  public static final String GET_KEY = "get";
  public static final String POST_KEY = "post";
  public static final String PUT_KEY = "put";
  public static final String DELETE_KEY = "delete";
  public static final String OPTIONS_KEY = "options";
  public static final String PATCH_KEY = "patch";
  public static final String TRACE_KEY = "trace";
  public static final String HEAD_KEY = "head";

  /**
   * Description texts handed to each proposal as its info.
   */
  private static final String GET_INFO = "Retrieves data from the server.";
  private static final String POST_INFO = "Sends data to the server for processing.";
  private static final String PUT_INFO = "Updates data that is stored in the server.";
  private static final String DELETE_INFO = "Removes data from the server.";
  private static final String OPTIONS_INFO =
      "Retrieves the HTTP methods and other options that are supported by a web server or an operation, \n"
      + "without implying a resource action or initiating an operation retrieval.";
  private static final String PATCH_INFO =
      "Applies partial modifications to an operation. Unlike the PUT method, \n"
          + "the PATCH method applies an incremental change rather than replacing the entire operation.";
  private static final String HEAD_INFO =
      "Requests the same response as for a GET method call, but without the response body. \n"
          + "This method is useful for retrieving information that is written in response headers, \n"
          + "without having to transport the entire content.\n";
  private static final String TRACE_INFO =
      "Echoes back to the client whatever string has been sent to the server, \n"
          + "and is used mainly for debugging purposes.";

  /**
   * Immutable and filled once in the constructor, so no call adds or removes proposals.
   */
  private Map<String, ContentProposal> contentProposals;

  public OperationContentProposalProvider(int priority, GloopResourceMetadataCache metadataCache, RestOperationViewer operationViewer) {
    // The sort keys run "a" to "h" in the order GET, POST, PUT, DELETE, TRACE, OPTIONS, PATCH,
    // HEAD, which differs from the order the entries are inserted here.
    contentProposals = ImmutableMap.<String, ContentProposal> builder()
        .put(GET_KEY, new OperationTemplateProposal(Method.GET, GET_INFO, CATEGORY, priority, "a", metadataCache, operationViewer))
        .put(POST_KEY, new OperationTemplateProposal(Method.POST, POST_INFO, CATEGORY, priority, "b", metadataCache, operationViewer))
        .put(PUT_KEY, new OperationTemplateProposal(Method.PUT, PUT_INFO, CATEGORY, priority, "c", metadataCache, operationViewer))
        .put(PATCH_KEY, new OperationTemplateProposal(Method.PATCH, PATCH_INFO, CATEGORY, priority, "g", metadataCache, operationViewer))
        .put(DELETE_KEY, new OperationTemplateProposal(Method.DELETE, DELETE_INFO, CATEGORY, priority, "d", metadataCache, operationViewer))
        .put(HEAD_KEY, new OperationTemplateProposal(Method.HEAD, HEAD_INFO, CATEGORY, priority, "h", metadataCache, operationViewer))
        .put(TRACE_KEY, new OperationTemplateProposal(Method.TRACE, TRACE_INFO, CATEGORY, priority, "e", metadataCache, operationViewer))
        .put(OPTIONS_KEY, new OperationTemplateProposal(Method.OPTIONS,
            OPTIONS_INFO, CATEGORY, priority, "f", metadataCache, operationViewer))
        .build();

  }

  @Override
  public void getProposals(Control control, ISelection selection,
                            Object target, ContentProposalListener proposalListener) {
    // The listener is always called, with an empty list when nothing qualifies.
    proposalListener.accept(contentProposals.entrySet().stream()
        .filter(entry -> {
          // An empty selection yields no proposals; the check is repeated for each entry inside
          // the filter.
          if (selection.isEmpty()) {
            return false;
          }

          // The cast assumes a structured selection; any other kind of selection would throw
          // ClassCastException here.
          Object element = ((IStructuredSelection) selection).getFirstElement();
          PathObservable pathObservable = RestApiUtil.getRestPath(element);
          Method method = PathObservable.Method.valueOf(entry.getKey().toUpperCase());

          // A selection that does not resolve to a path yields no proposals. For example, a path
          // that already has GET and POST gets the six other methods.
          if (pathObservable != null && method != null) {
            return !RestApiUtil.hasOperationMethod(pathObservable, method);
          }

          return false;

        }).map(Map.Entry::getValue).collect(Collectors.toList()));
  }
}
