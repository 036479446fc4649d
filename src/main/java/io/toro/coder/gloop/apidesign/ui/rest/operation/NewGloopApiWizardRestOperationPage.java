/*
 * Wizard page that lets the user pick one HTTP method for a REST path from a check list. A
 * markdown pane beneath it describes whichever method is highlighted. The list holds every Method
 * constant except those in existingMethods, filtered once when the page controls are built. Check
 * and double-click listeners keep a single method checked and recompute page completion; the
 * owning wizard reads the result through getOperations and can reset it with clear.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NewGloopApiWizardRestOperationPage extends AbstractCoderWizardPage {

    /**
     * Methods the path already has, which are left out of the list. Only the value present when
     * createPage runs matters, because the filter is applied there.
     */
    private List<PathObservable.Method> existingMethods;
    /**
     * Created in createPage, so clear and getOperations need the page controls to be built before
     * they are called.
     */
    private CheckboxTableViewer methodViewer;

    public NewGloopApiWizardRestOperationPage() {
        // The default is an empty list, so every method is offered.
        this(new ArrayList<>());
    }

    public NewGloopApiWizardRestOperationPage(List<PathObservable.Method> existingMethods) {
        this("REST Operation", "New REST API", "Choose an operation for path", existingMethods);
    }

    public NewGloopApiWizardRestOperationPage(String pageName, String title, String description,
            List<PathObservable.Method> existingMethods) {
        super(pageName, title, description);
        this.existingMethods = existingMethods;
    }

    /**
     * Replaces the excluded methods. This only changes the list if it is called before createPage
     * builds the viewer.
     */
    public void setExistingOperations(List<PathObservable.Method> existingMethods) {
        this.existingMethods = existingMethods;
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite composite = CompositeBuilder.newComposite(parent)
                .layout(GridLayoutFactory.fillDefaults().create())
                .layoutData(GridDataFactory.fillDefaults().create())
                .build();

        // The vertical sash stacks its children in creation order, so the check list sits above
        // the markdown preview.
        SashForm sash = new SashForm(composite, SWT.VERTICAL);
        GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(sash);
        methodViewer = CheckboxTableViewer.newCheckList(sash, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(methodViewer.getTable());
        methodViewer.setContentProvider(ArrayContentProvider.getInstance());
        methodViewer.setLabelProvider(new MethodLabelProvider());
        // For example, if existingMethods holds GET and POST, the list offers every other
        // constant, in the order Method.values() returns them.
        List<PathObservable.Method> methods = Arrays.stream(PathObservable.Method.values())
                .filter(method -> !existingMethods.contains(method))
                .collect(Collectors.toList());
        methodViewer.setInput(methods);

        MarkdownViewer markdownViewer = new MarkdownViewer(sash, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.NONE);
        // Whether the event is a check or an uncheck, the clicked element becomes the only checked
        // one. So one method is chosen at a time, and once a method is checked, clicking it again
        // leaves it checked.
        methodViewer.addCheckStateListener(e -> {
            methodViewer.setCheckedElements(new PathObservable.Method[] { (PathObservable.Method) e.getElement() });
            completePage();
        });
        // Double-clicking a row checks that row alone, the same outcome as clicking its box.
        methodViewer.addDoubleClickListener(e -> {
            methodViewer.setCheckedElements(
                    new PathObservable.Method[] { (PathObservable.Method) ((IStructuredSelection) e.getSelection())
                            .getFirstElement() });
            completePage();
        });
        // The description follows the selection, not the check state, so the pane can describe a
        // method that is highlighted but not checked.
        methodViewer.addSelectionChangedListener(e -> {
            // An empty selection leaves the previous description showing.
            if (!e.getStructuredSelection().isEmpty()) {
                PathObservable.Method method = (PathObservable.Method) e.getStructuredSelection().getFirstElement();
                // TODO Pull markdown doc from somewhere else.
                String desc = "";
                // Each case assigns fixed markdown text. A constant without a case passes the
                // initial empty desc to the viewer.
                switch (method) {
                case GET:
                    desc = "The HTTP GET method is generally used to **read** (or retrieve) a representation of a resource. \n\n"
                            + "If the request \"works\" (or doesn't throw an error), GET operations generally return a response in XML or JSON and an HTTP response code of 200 (Ok). "
                            + "In an error case, it most often returns a 404 (Not Found) or 400 (Bad Request). \n\n"
                            + "According to the design of the HTTP specification, GET (along with HEAD) requests are used only to read data and not change it. Therefore, when used this way, they are considered safe. "
                            + "That is, they can be called without risk of data modification or corruption. Calling it once has the same effect as calling it 10 times, or none at all. \n\n"
                            + "Additionally, since GET (and HEAD) operations are generally read-only, making multiple identical requests should end up having the same result as a single request. \n\n"
                            + "Do not expose unsafe operations via GET—it should never modify any resources on the server.";
                    break;
                case POST:
                    desc = "PATCH is used for **modify** capabilities. The PATCH request sometimes only needs to contain the changes to the resource, not the complete resource.";
                    break;
                case PUT:
                    desc = "However, PUT can also be used to create a resource in the case where the resource ID is chosen by the client instead of by the server. "
                            + "In other words, if the PUT is to a URI that contains the value of a non-existent resource ID. "
                            + "Again, the request body contains a resource representation. "
                            + "Many feel this is convoluted and confusing. Consequently, this method of creation should be used sparingly, if at all. \n\n"
                            + "Alternatively, use POST to create new resources and provide the client-defined ID in the body representation — presumably to a URI that doesn't include the ID of the resource ";
                    break;
                case PATCH:
                    desc = "PATCH is used for **modify** capabilities. The PATCH request sometimes only needs to contain the changes to the resource, not the complete resource.";
                    break;
                case DELETE:
                    desc = "DELETE is pretty easy to understand. It is used to **delete** a resource identified by a URI. On successful deletion, return HTTP status 200 (OK). \n\n"
                            + "If you DELETE a resource, it's removed. Repeatedly calling DELETE on that resource ends up the same: the resource is gone. ";
                    break;
                case HEAD:
                    desc = "Requests the same response as for a GET method call, but without the response body. This method is useful for retrieving information that is written in response headers, without having to transport the entire content.";
                    break;
                case OPTIONS:
                    desc = "Retrieves the HTTP methods and other options that are supported by a web server or an operation, without implying a resource action or initiating an operation retrieval.";
                    break;
                case TRACE:
                    desc = "Echoes back to the client whatever string has been sent to the server, and is used mainly for debugging purposes.";
                    break;
                default:
                    break;
                }
                // The whole pane content is replaced on each selection change, not appended to.
                markdownViewer.setMarkdown(desc);
            }
        });

        // The page starts incomplete. Only completePage, called from the check and double-click
        // listeners, can mark it complete.
        setPageComplete(false);
        return composite;
    }

    public void clear() {
        // Only the check state changes here; the page's completion flag is left as it was.
        methodViewer.setCheckedElements(new Object[0]);
    }

    public List<PathObservable.Method> getOperations() {
        // Returns the checked methods in table order. The listeners keep this list to at most one
        // entry, and it is empty until the user checks something.
        return Arrays.stream(methodViewer.getCheckedElements())
                .map(obj -> (PathObservable.Method) obj)
                .collect(Collectors.toList());
    }

    private void completePage() {
        // The page is complete exactly when at least one row is checked.
        setPageComplete(ArrayUtils.isNotEmpty(methodViewer.getCheckedElements()));
    }

    /**
     * Gives each listed Method its REST icon. The row text comes from LabelProvider's default,
     * which uses the element's toString.
     */
    private class MethodLabelProvider extends LabelProvider {
        @Override
        public Image getImage(Object element) {
            if (element != null) {
                PathObservable.Method method = (PathObservable.Method) element;
                switch (method) {
                case GET:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_GET);
                case POST:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_POST);
                case PUT:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_PUT);
                case PATCH:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_PATCH);
                case DELETE:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_DELETE);
                case HEAD:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_HEAD);
                case OPTIONS:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_OPTIONS);
                case TRACE:
                    return CoderUIPlugin.getImage(Images.REST_METHOD_TRACE);
                default:
                    break;
                }
            }
            // Null elements and constants without a case get no icon.
            return null;
        }
    }
}
