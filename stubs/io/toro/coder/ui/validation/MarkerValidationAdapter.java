// Small working replacement of the maker's UI library (validation), written from its callers.
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ValidationCycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Mirrors validation statuses as problem markers of the subclass's type on a file: a full cycle
 * replaces them all, an element's new statuses replace that element's markers. The markers stay
 * on the file after dispose (they are persistent problems).
 */
public abstract class MarkerValidationAdapter implements ValidationCycleListener {
    private final Map<Object, List<IMarker>> markers = new ConcurrentHashMap<>();
    private volatile IFile file;

    protected MarkerValidationAdapter(IFile file) {
        this.file = file;
    }

    protected abstract String getMarkerType();

    /** Sets the marker's message and the attributes the subclass's fixes read. */
    protected abstract void configureMarker(IMarker marker, IStatus status) throws CoreException;

    /** The file moved: markers moved with it, the handles kept here are dropped. */
    public void setFile(IFile file) {
        markers.clear();
        this.file = file;
    }

    public List<IMarker> getMarkers(Object element) {
        List<IMarker> result = new ArrayList<>(markers.getOrDefault(element, List.of()));
        result.removeIf(marker -> !marker.exists());
        return result;
    }

    public void dispose() {
        markers.clear();
    }

    @Override
    public void clear() {
        markers.clear();
        run(() -> file.deleteMarkers(getMarkerType(), true, IResource.DEPTH_ZERO));
    }

    @Override
    public void clearStatus(Object element) {
        List<IMarker> removed = markers.remove(element);
        if (removed != null) {
            for (IMarker marker : removed) {
                run(marker::delete);
            }
        }
    }

    @Override
    public void putStatus(Object element, IStatus status) {
        run(() -> {
            IMarker marker = file.createMarker(getMarkerType());
            marker.setAttribute(IMarker.SEVERITY, status.getSeverity() == IStatus.ERROR ? IMarker.SEVERITY_ERROR
                : status.getSeverity() == IStatus.WARNING ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
            configureMarker(marker, status);
            markers.computeIfAbsent(element, k -> new CopyOnWriteArrayList<>()).add(marker);
        });
    }

    @Override
    public void validationDone() {
    }

    private void run(MarkerOperation operation) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            operation.run();
        } catch (CoreException e) {
            if (Platform.isRunning()) {
                Platform.getLog(MarkerValidationAdapter.class).log(e.getStatus());
            }
        }
    }

    @FunctionalInterface
    private interface MarkerOperation {
        void run() throws CoreException;
    }
}
