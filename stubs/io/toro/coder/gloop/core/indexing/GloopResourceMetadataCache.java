// Small working replacement of the maker's library: the metadata of the .gloop services of the
// workspace, named by namespace, kept per file until the file changes. Offered as an OSGi service.
package io.toro.coder.gloop.core.indexing;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class GloopResourceMetadataCache {
    private final Map<IPath, Entry> entries = new ConcurrentHashMap<>();

    private static final class Entry {
        final long stamp;
        final GloopServiceMetadata metadata;

        Entry(long stamp, GloopServiceMetadata metadata) {
            this.stamp = stamp;
            this.metadata = metadata;
        }
    }

    /** The metadata of a .gloop file, or null when it is no readable service. */
    public GloopServiceMetadata getGloopServiceMetadata(IFile file) {
        if (file == null || !file.exists()) {
            return null;
        }
        long stamp = file.getModificationStamp();
        Entry entry = entries.get(file.getFullPath());
        if (entry == null || entry.stamp != stamp) {
            entry = new Entry(stamp, read(file));
            entries.put(file.getFullPath(), entry);
        }
        return entry.metadata;
    }

    /** The metadata of every service in the code folders of the instance's packages. */
    public List<GloopServiceMetadata> getGloopServiceMetadata(String instanceName) {
        List<GloopServiceMetadata> result = new ArrayList<>();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(instanceName);
        if (!project.isAccessible()) {
            return result;
        }
        try {
            project.accept(resource -> {
                if (resource instanceof IFile && "gloop".equals(resource.getFileExtension())
                        && CoderResourceUtil.getNamespace(resource.getFullPath()) != null) {
                    GloopServiceMetadata metadata = getGloopServiceMetadata((IFile) resource);
                    if (metadata != null) {
                        result.add(metadata);
                    }
                }
                return resource.getType() != IResource.FILE;
            });
        } catch (CoreException e) {
            // an unreadable instance lists what was found so far
        }
        return result;
    }

    private static GloopServiceMetadata read(IFile file) {
        try (InputStream in = file.getContents(true)) {
            AbstractGloopService service = AbstractGloopService.unmarshall(new String(in.readAllBytes(), Charset.forName(file.getCharset())));
            GloopServiceMetadata metadata = new GloopServiceMetadata(service);
            metadata.setName(CoderResourceUtil.getNamespace(file));
            return metadata;
        } catch (CoreException | IOException | GloopException e) {
            return null;
        }
    }
}
