/*
 * Wizard page where the user types a REST path into a single-line source viewer, with
 * path-parameter content assist and double-click wrapping of a selection in braces. Every text
 * change runs validatePath. It first checks locally for a blank path, a known duplicate, a lone
 * slash or invalid parameter names. Only when those pass does it start a background job asking the
 * active Integrate instance whether the "/api" + base path + path mapping is free. Each new job
 * cancels the previous one and all share one mutex rule. setPaths and setBasePath should be called
 * before createPage, which validates at once.
 */
package io.toro.coder.gloop.apidesign.ui.rest.path;

import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.job.FutureCoderJob;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.text.UrlSourceViewerConfiguration;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.integrate.core.IntegrateApiFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wizard page for new REST paths
 */
public class NewGloopApiWizardRestPathPage extends AbstractCoderWizardPage {

    /**
     * Server-side check of the full mapping; its answer can only add a "already used" error, while
     * a true or missing answer leaves the page's current message as it is.
     */
    private class ValidatePathJob extends FutureCoderJob<Boolean> {
        private static final String ROOT_API = "/api";
        private String fullPath;
        private Shell shell;

        public ValidatePathJob(String path, Shell shell) {
            // The full path is fixed when the job is built, from the base path at that moment, so
            // a later setBasePath does not change what a running job checks.
            fullPath = ROOT_API + RestApiUtil.sanitizePath(basePath) + RestApiUtil.sanitizePath(path);
            this.shell = shell;
            // The page-wide mutex rule means validation jobs queue behind each other instead of
            // running at the same time.
            setSchedulingRule(jobRule);
        }

        @Override
        public Boolean executeJob(IProgressMonitor monitor) throws Exception {
            Optional<IntegrateInstance> instance = getCoderWizard().getIntegrateInstance();
            if (instance.isPresent()) {
                Optional<IntegrateApiFactory> factory = getCoderWizard().getIntegrateInstanceManager().getApiFactory(instance.get());
                if (factory.isPresent()) {
                    // The job thread blocks on the future until the server answers; an exception
                    // from the future propagates out of executeJob.
                    CompletableFuture<Boolean> future = factory.get().getMappingApi().validMappingAsync(fullPath);
                    setFuture(future);
                    return future.get();
                } else {
                    logger.error("Could not retrieve API factory for Integrate instance '{}'", instance.get());
                }
            } else {
                logger.error("There is no active Integrate instance for the wizard");
            }
            // Null stands for "no answer", which jobCompleted treats the same as a free mapping.
            return null;
        }

        @Override
        public void jobCompleted(IProgressMonitor monitor, Boolean jobResult) {
            // Answers from canceled jobs, superseded by a newer edit or by a visibility change,
            // and answers arriving after the dialog closed are dropped so they cannot overwrite
            // the message for the current text.
            if (!monitor.isCanceled()) {
                if (!shell.isDisposed()) {
                    if (jobResult != null && !jobResult.booleanValue()) {
                        // Only an explicit false reports a clash; the message is applied on the UI
                        // thread through syncExec because this callback may run off it.
                        shell.getDisplay().syncExec(() -> updateErrorMessage(String.format("'%s' is already used", fullPath)));
                    }
                }
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(NewGloopApiWizardRestPathPage.class);

    /**
     * Pattern used to detect path parameters
     */
    private final Pattern pathParamPattern = Pattern.compile("\\{(.*?)\\}");

    /**
     * Text control for entering path value
     */
    private SourceViewer pathViewer;

    /**
     * Set of existing paths
     */
    private Set<String> paths = Collections.emptySet();

    /**
     * The basePath
     */
    private String basePath;

    /**
     * Most recently started server check, kept so it can be canceled when the text changes or the
     * page is shown or hidden.
     */
    private ValidatePathJob validatePathJob;

    private MutexSchedulingRule jobRule;

    /**
     * Constructor
     */
    public NewGloopApiWizardRestPathPage() {
        this("REST Path", "New REST API", "Choose a path for the REST API");
    }

    /**
     * Constructor
     *
     * @param pageName
     * @param title
     * @param description
     */
    public NewGloopApiWizardRestPathPage(String pageName, String title, String description) {
        super(pageName, title, description);
        jobRule = new MutexSchedulingRule(this);
    }

    @Override
    public void setVisible(boolean visible) {
        // Cancels any pending server check on every show or hide so its late answer cannot set an
        // error on a page that is no longer in front.
        if (validatePathJob != null) {
            validatePathJob.setCanceled(true);
        }
        super.setVisible(visible);
    }

    public void setPaths(Set<String> paths) {
        this.paths = paths;
    }

    /**
     * @return String representing path value
     */
    public String getPath() {
        // Adds a leading slash when missing, e.g. "users/{id}" is returned as "/users/{id}", while
        // "/users" is returned unchanged.
        String path = pathViewer.getDocument().get();
        if (!path.startsWith("/")) {
            path = new StringBuilder("/").append(path).toString();
        }
        return path;
    }

    public void clear() {
        pathViewer.getDocument().set("");
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite composite = CompositeBuilder.newComposite(parent)
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create())
                .layoutData(GridDataFactory.fillDefaults().create()).build();

        LabelBuilder.newLabel(composite, "Path:");
        pathViewer = new SourceViewer(composite, null, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Validation runs on every document change, including programmatic ones such as clear and
        // the brace toggling on double-click.
        pathViewer.addTextListener(e -> validatePath());
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(pathViewer.getTextWidget());
        UrlSourceViewerConfiguration config = new UrlSourceViewerConfiguration();
        config.setPathParameterProposalProvider(this::computeParameterProposals);
        pathViewer.configure(config);
        pathViewer.setDocument(new Document());
        pathViewer.getTextWidget().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                formatSelection(pathViewer, "{", "}");
            }
        });
        SourceViewerFactory.supportUndo(pathViewer);

        LabelBuilder.newLabel(composite);
        LabelBuilder
                .newLabel(
                        composite,
                        "Holds the relative paths to the individual endpoints. \nThe path with only slash '/' is not allowed.\nThe path is appended to the base path in order to construct the full URL. \n\nThe path parameters should be enclosed with curly braces \"/my/path/to/{parameter}\"");

        // The document is still empty here, so this shows the blank-path error and starts no
        // server job.
        validatePath();

        return composite;
    }

    /**
     * Offers the parameter text it is given as the only proposal, shown with the gloop image.
     */
    private void computeParameterProposals(String lastParam, Map<String, Image> proposals) {
        proposals.put(lastParam, CoderUIPlugin.getImage("gloop"));
    }

    private void validatePath() {
        String path = pathViewer.getDocument().get();
        String errorMessage = null;
        // Null, empty or whitespace-only text is an error and skips every other check, including
        // the server job.
        if (!StringUtils.isNotBlank(path)) {
            errorMessage = String.format("%s cannot be blank", "Path");
        } else {
            // The duplicate message can be replaced by later checks: a lone "/" or an invalid
            // parameter name overwrites it, so it survives only when the parameters are valid.
            if (paths.contains(path)) {
                errorMessage = "Path already exists";
            }
            if (path.trim().equals("/")) {
                errorMessage = "Path is invalid, cannot have only one '/'";
            } else {
                Matcher matcher = pathParamPattern.matcher(path);
                // Checks each brace-enclosed name in order and keeps only the first one
                // RestApiUtil rejects; empty braces "{}" give an empty name to check.
                while (matcher.find()) {
                    String param = matcher.group(1);
                    if (!RestApiUtil.isValidPathParameterName(param)) {
                        errorMessage = String.format("Path parameter '%s' uses invalid characters", param);
                        break;
                    }
                }
            }
        }

        // Only text that passed every local check reaches the server, and the previous job is
        // canceled first so its answer is ignored.
        if (errorMessage == null) {
            if (validatePathJob != null) {
                validatePathJob.setCanceled(true);
            }
            validatePathJob = new ValidatePathJob(path, getShell());
            CoderJobRunner.getInstance().runJob("Validating Path", validatePathJob);
        }
        // For valid text this clears the old message; the job's own message goes through syncExec
        // on the UI thread, which is busy here, so it can only arrive after this call.
        updateErrorMessage(errorMessage);
    }

    /**
     * Toggles braces around the selection: wraps it as "{text}", or strips the braces if they sit
     * directly around it. Example: in "/a/{id}" selecting "id" (offset 4, length 2) reads "{" at 3
     * and "}" at 6, so offset becomes 3, length 4, and "{id}" is replaced by "id".
     */
    private void formatSelection(SourceViewer sourceViewer, String prefix, String suffix) {
        if (!sourceViewer.getSelection().isEmpty()) {

            TextSelection textSelection = (TextSelection)sourceViewer.getSelection();
            int offset = textSelection.getOffset();
            int length = textSelection.getLength();
            String text = textSelection.getText();

            String formattedText = new StringBuilder(prefix).append(text).append(suffix).toString();
            // An empty or whitespace-only selection is left untouched.
            if (!text.trim().isEmpty()) {
                try {
                    String prefixText = sourceViewer.getDocument().get(offset - prefix.length(), prefix.length());
                    String suffixText = sourceViewer.getDocument().get(offset + length, suffix.length());

                    if (prefix.equals(prefixText) && suffix.equals(suffixText)) {
                        formattedText = text;
                        offset -= prefix.length();
                        length += (prefix.length() + suffix.length());
                    }
                    replaceText(sourceViewer, offset, length, formattedText);
                } catch (BadLocationException exception) {
                    replaceText(sourceViewer, offset, length, formattedText);
                }
            }
        }
    }

    /**
     * A replacement at an invalid location is ignored and the document stays unchanged.
     */
    private void replaceText(SourceViewer sourceViewer, int offset, int length,
            String text) {
        try {
            sourceViewer.getDocument().replace(offset, length, text);
        } catch (BadLocationException e) {
            // not a valid location so ignore
        }
    }

    /**
     * @param basePath the basePath to set
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
