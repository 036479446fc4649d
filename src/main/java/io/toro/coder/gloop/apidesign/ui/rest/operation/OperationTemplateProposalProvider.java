/*
 * Template provider that offers one OperationTemplateProposal per HTTP method for the path behind
 * a selected API property, and leaves out the methods that path already has. Unlike
 * OperationContentProposalProvider, it creates new proposal objects on every makeTemplates call,
 * so each proposal carries its own step state. All proposals use the priority given to the
 * constructor, except when the property resolves to an operation; then they all use 14.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable.Method;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.contentassist.RestApiTemplateProposalProvider;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.ui.contentassist.template.TemplateProposal;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class OperationTemplateProposalProvider extends RestApiTemplateProposalProvider {

  public static final String CATEGORY = "operation";

  /**
   * Lower-case method names, the same as OperationContentProposalProvider's keys.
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
   * Description texts passed to each proposal, identical to those in
   * OperationContentProposalProvider.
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

  private GloopResourceMetadataCache metadataCache;
  /**
   * Default priority for the proposals, used unless the property lies inside an operation.
   */
  private int priority;
  private RestOperationViewer operationViewer;


  public OperationTemplateProposalProvider(GloopResourceMetadataCache metadataCache, int priority, RestOperationViewer operationViewer) {
    this.metadataCache = metadataCache;
    this.priority = priority;
    this.operationViewer = operationViewer;
  }

  @Override
  protected List<TemplateProposal> makeTemplates(Control control, ISelection selection, ApiPropertyObservable<?> property) {
    List<TemplateProposal> templateProposals = new ArrayList<TemplateProposal>();
    // A local copy, so the override below never changes the field between calls.
    int tmpPrioirity = priority;
    Object operation = RestApiUtil.getRestOperation(property);

    if (operation != null) {
      // A fixed 14 replaces the configured priority. For example, with priority 5 and a property
      // inside an existing operation, all eight proposals get 14.
      tmpPrioirity = 14;
    }

    templateProposals.add(new OperationTemplateProposal(Method.GET, GET_INFO, CATEGORY, tmpPrioirity, "a", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.POST, POST_INFO, CATEGORY, tmpPrioirity, "b", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.PUT, PUT_INFO, CATEGORY, tmpPrioirity, "c", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.PATCH, PATCH_INFO, CATEGORY, tmpPrioirity, "g", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.DELETE, DELETE_INFO, CATEGORY, tmpPrioirity, "d", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.HEAD, HEAD_INFO, CATEGORY, tmpPrioirity, "h", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.TRACE, TRACE_INFO, CATEGORY, tmpPrioirity, "e", metadataCache, operationViewer));
    templateProposals.add(new OperationTemplateProposal(Method.OPTIONS,
        OPTIONS_INFO, CATEGORY, tmpPrioirity, "f", metadataCache, operationViewer));

    // The path is worked out again for each proposal, but it depends only on the property, so
    // every proposal sees the same path.
    return templateProposals.stream()
      .filter(proposal -> {
        PathObservable path = RestApiUtil.getRestPath(property);

        if (path != null) {
          // Uppercasing the proposal's key must give a Method constant name, otherwise valueOf
          // throws IllegalArgumentException.
          Method method = PathObservable.Method.valueOf(proposal.getKey().toUpperCase());
          return !RestApiUtil.hasOperationMethod(path, method);
        }

        // With no path, every proposal is dropped and the list is empty. A path that already has
        // GET, PUT and DELETE gets the other five methods.
        return false;
      })
      .collect(Collectors.toList());
  }
}
