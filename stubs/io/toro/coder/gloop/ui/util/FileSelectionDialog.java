// Small working replacement of the maker's library: picks workspace files under a container by extension
// or name pattern, listed by namespace, with an optional "New" button (returns IDialogConstants.YES_ID).
package io.toro.coder.gloop.ui.util;

import io.toro.coder.filesystem.resources.CoderResourceUtil;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.statushandlers.StatusManager;

public class FileSelectionDialog extends SelectionDialog {

    private final boolean multi;
    private final IContainer container;
    private final PathMatcher pattern;
    private String[] fileExtensions;
    private String[] excludedNamespaces = new String[0];
    private Predicate<IFile> filter = file -> true;
    private boolean showNew;

    /** pattern is a glob on the container-relative path ("**" takes every file). */
    public FileSelectionDialog(Shell shell, boolean multi, IContainer container, String pattern, String title) {
        super(shell);
        this.multi = multi;
        this.container = container;
        this.pattern = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
        setTitle(title);
        setMessage("Type to filter:");
    }

    public FileSelectionDialog(Shell shell, boolean multi, IContainer container, String[] fileExtensions) {
        this(shell, multi, container, "**", "Select a file");
        setFileExtensions(fileExtensions);
    }

    public void setFileExtensions(String[] fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    /** Hides a namespace and everything below it: "core" hides "core" and "core.x.Svc". */
    public void setExcludedNamespaces(String[] excludedNamespaces) {
        this.excludedNamespaces = excludedNamespaces;
    }

    public void setFilter(Predicate<IFile> filter) {
        this.filter = filter;
    }

    public void setShowNew(boolean showNew) {
        this.showNew = showNew;
    }

    public Object getFirstResult() {
        Object[] result = getResult();
        return result == null || result.length == 0 ? null : result[0];
    }

    public List<IFile> getFiles() {
        Object[] result = getResult();
        return result == null ? new ArrayList<>()
                : Arrays.stream(result).filter(IFile.class::isInstance).map(IFile.class::cast).collect(Collectors.toList());
    }

    /** The files offered: matching extension and pattern, not excluded, accepted by the filter. */
    private List<IFile> findFiles() {
        List<IFile> files = new ArrayList<>();
        try {
            container.accept(proxy -> {
                if (proxy.getType() == IResource.FILE) {
                    IFile file = (IFile) proxy.requestResource();
                    if (isSelectable(file)) {
                        files.add(file);
                    }
                }
                return true;
            }, IResource.NONE);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
        }
        files.sort(Comparator.comparing(FileSelectionDialog::getNamespace));
        return files;
    }

    private boolean isSelectable(IFile file) {
        if (fileExtensions != null && !Arrays.asList(fileExtensions).contains(file.getFileExtension())) {
            return false;
        }
        if (!pattern.matches(Paths.get(file.getFullPath().makeRelativeTo(container.getFullPath()).toString()))) {
            return false;
        }
        String namespace = getNamespace(file);
        return Arrays.stream(excludedNamespaces).filter(Objects::nonNull)
                .noneMatch(ex -> namespace.equals(ex) || namespace.startsWith(ex + "."))
                && filter.test(file);
    }

    private static String getNamespace(IFile file) {
        return StringUtils.defaultString(CoderResourceUtil.getNamespace(file), file.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createMessageArea(area);
        Text filterText = new Text(area, SWT.BORDER | SWT.SEARCH);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filterText);
        TableViewer viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | (multi ? SWT.MULTI : SWT.SINGLE));
        GridDataFactory.fillDefaults().grab(true, true).hint(450, 300).applyTo(viewer.getControl());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                IFile file = (IFile) element;
                return getNamespace(file) + " - " + file.getParent().getFullPath();
            }
        });
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer v, Object parentElement, Object element) {
                return StringUtils.containsIgnoreCase(getNamespace((IFile) element), filterText.getText());
            }
        });
        viewer.setInput(findFiles());
        filterText.addModifyListener(e -> {
            viewer.refresh();
            // The first match is picked when the typed filter leaves no shown file selected, so Return takes it.
            if (viewer.getStructuredSelection().isEmpty() && viewer.getElementAt(0) != null) {
                viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)));
            }
        });
        viewer.addSelectionChangedListener(e -> setSelectionResult(e.getStructuredSelection().toArray()));
        viewer.addDoubleClickListener(e -> okPressed());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (showNew) {
            createButton(parent, IDialogConstants.YES_ID, "&New...", false);
        }
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.YES_ID) {
            setReturnCode(IDialogConstants.YES_ID);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
}
