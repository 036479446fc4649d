/*
 * Quick fix for a REST API problem marker that creates a Gloop service for the operation owning
 * the marked property, or links an existing one. It builds an instance/package/code folder path
 * and, in a job run through the UI job runner, looks for a .gloop file under that folder at the
 * path derived from the namespace. A missing file is created together with its package folders,
 * using a freshly marshalled empty service. An existing file is read instead. Either way, the
 * resulting content is parsed on the display thread and set as the operation's service. Failures
 * are shown and logged through StatusManager.
 */
package io.toro.coder.gloop.apidesign.ui.rest.service;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationServiceObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.quickfix.RestApiProblemResolution;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.io.ByteArrayInputStream;
import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.statushandlers.StatusManager;

public class CreateGloopServiceResolution extends RestApiProblemResolution {
    private final String namespace;
    private final String packageName;
    private final String instanceName;

    /**
     * All three values are mandatory; a null fails fast with a NullPointerException naming the
     * argument.
     */
    public CreateGloopServiceResolution(String namespace, String packageName, String instanceName) {
        this.namespace = Objects.requireNonNull(namespace, "null namespace");
        this.packageName = Objects.requireNonNull(packageName, "null packageName");
        this.instanceName = Objects.requireNonNull(instanceName, "null instanceName");
    }

    @Override
    protected String getImageName() {
        return Images.GLOOP;
    }

    @Override
    public void apply(RestApiObservable restApi, ApiPropertyObservable<?> property, IMarker marker,
                      UndoManager undoManager, GloopResolver gloopResolver) {
        OperationObservable operation = RestApiUtil.getRestOperation(property);
        if (operation != null) {
            // Example: instance "inst" and package "pkg" give the workspace-relative path
            // inst/pkg/code.
            IPath codeFolderPath = new Path(instanceName).append(packageName).append("code");
            createServiceFile(namespace, codeFolderPath, operation);
        }
    }

    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public String getLabel() {
        // The namespace is part of the label, so each fix is distinguishable when several are
        // offered.
        return String.format("Create Gloop service with namespace '%s'", namespace);
    }

    private void createServiceFile(String namespace, IPath codeFolderPath, OperationObservable operation) {
        // Without an active workbench window nothing is scheduled and the fix does nothing.
        WorkbenchUtil.getActiveWindow().ifPresent(window -> {
            CoderJob<Void> job = AbstractCoderJob.createSimpleJob(task -> {
                IProgressMonitor monitor = (IProgressMonitor) task;
                IResource codeFolder = ResourcesPlugin.getWorkspace().getRoot().findMember(codeFolderPath);
                // If the folder is missing or is not a code folder, the job ends without creating
                // or refreshing anything.
                if (codeFolder != null && codeFolder.exists() && CoderResourceUtil.isCodeFolder(codeFolder)) {
                    IFolder folder = (IFolder) codeFolder;
                    // The namespace is turned into a relative path with the gloop extension; its
                    // last segment is the file and the earlier ones are package folders.
                    IPath serviceFilePath = new Path(CoderResourceUtil.namespaceToPath(namespace)).addFileExtension("gloop");
                    IFile serviceFile = folder.getFile(serviceFilePath);
                    if (!serviceFile.exists()) {
                        // The same marshalled string is both written to disk and parsed for the
                        // operation, so the metadata matches the new file without reading it back.
                        String content = new GloopService(CoderResourceUtil.getNameFromNamespace(namespace)).marshall();
                        // Three units of work: folders, file and operation refresh.
                        SubMonitor subMonitor = SubMonitor.convert(monitor, 3);
                        try {
                            subMonitor.setTaskName("Creating code package folders");
                            // Dropping the last segment leaves only the folder chain that must
                            // exist before the file can be created.
                            createFolders(serviceFilePath.removeLastSegments(1), folder, subMonitor);
                            subMonitor.worked(1);
                            subMonitor.setTaskName("Creating Gloop service file");
                            createFile(content, serviceFile, monitor, window.getShell());
                            subMonitor.worked(1);
                            subMonitor.setTaskName("Setting operation service");
                            refreshOperationService(operation.getOperationService(), content);
                            subMonitor.worked(1);
                        } catch (CoreException e) {
                            ExceptionUtil.createMultiStatus("Failed to create Gloop service file.", e);
                            StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
                        }
                    } else {
                        SubMonitor subMonitor = SubMonitor.convert(monitor, "Refreshing operation service", 3);
                        try (DocumentReader reader = DocumentReader.read(serviceFile)) {
                            refreshOperationService(operation.getOperationService(), reader.getDocument().get());
                        } catch (CoreException e) {
                            StatusManager.getManager().handle(
                                    ExceptionUtil.createMultiStatus("Failed to retrieve Gloop service file.", e),
                                    StatusManager.SHOW | StatusManager.LOG
                            );
                        }
                        subMonitor.worked(1);
                    }
                }
            });

            CoderUIJobRunner.getInstance().runUIJob(
                    "Creating Gloop service file",
                    window.getShell(),
                    job,
                    true
            );
        });
    }

    private void refreshOperationService(OperationServiceObservable operationService, String content) {
        // syncExec runs the update on the UI thread, and the job's thread waits until the
        // operation's service has been replaced.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                GloopServiceMetadata service = new GloopServiceMetadata(AbstractGloopService.unmarshall(content));
                // The metadata is named with the full namespace, while the file itself was created
                // with only the name part.
                service.setName(namespace);
                operationService.setService(service);
            } catch (GloopException ex) {
                // On a parse failure the operation is left with no service rather than a stale
                // one.
                operationService.setService(null);
                StatusManager.getManager().handle(ExceptionUtil.createMultiStatus(
                        String.format("Failed to refresh service with location '%s'", namespace), ex),
                        StatusManager.SHOW | StatusManager.LOG);
            }
        });
    }

    private IStatus createFile(String content, IFile serviceFile, IProgressMonitor monitor, Shell
            shell) throws ExecutionException {
        // A null link location makes a regular workspace file; content.getBytes() encodes with the
        // platform default charset.
        CreateFileOperation fileOp = new CreateFileOperation(serviceFile, null,
                new ByteArrayInputStream(content.getBytes()), String.format("Creating file '%s'", serviceFile.getName()));
        // The UI info adapter supplies the shell to the file operation.
        return fileOp.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(shell));
    }

    /**
     * Walks the path one segment at a time and creates each missing folder under the previous one.
     * For example, a/b creates a and then a/b. Existing folders are kept, and cancelling stops the
     * walk but leaves folders already made.
     */
    private void createFolders(IPath path, IFolder folder, IProgressMonitor monitor) throws CoreException {
        String[] segments = path.segments();
        SubMonitor subMonitor = SubMonitor.convert(monitor, String.format("Creating code package '%s'", path.toString()), segments.length);
        for (String segment : segments) {
            if (subMonitor.isCanceled()) {
                break;
            }
            folder = folder.getFolder(segment);
            if (!folder.exists()) {
                folder.create(true, true, monitor);
            }
            subMonitor.worked(1);
        }
    }
}
