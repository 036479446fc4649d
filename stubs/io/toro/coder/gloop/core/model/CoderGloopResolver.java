// Small working replacement of the maker's library: resolves namespaces to the .gloop and .model
// files of the workspace, /<instance>/<package>/code/<namespace path>.<extension>, looking first
// in the package of the location it was made from, then in the instance's other packages.
package io.toro.coder.gloop.core.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CoderGloopResolver implements GloopResolver {
    private IPath from;

    protected CoderGloopResolver(IPath from) {
        this.from = from;
    }

    public static CoderGloopResolver from(IFile file) {
        return new CoderGloopResolver(file == null ? null : file.getFullPath());
    }

    public static CoderGloopResolver from(String workspaceLocation) {
        return new CoderGloopResolver(workspaceLocation == null ? null : new Path(workspaceLocation));
    }

    /** A resolver with no location: it resolves nothing. */
    public static CoderGloopResolver empty() {
        return new CoderGloopResolver(null);
    }

    public void setFrom(IPath from) {
        this.from = from;
    }

    public IPath getFrom() {
        return from;
    }

    /** The instance project of the location, or null. */
    public IContainer getRoot() {
        String instance = CoderResourceUtil.getInstanceName(from);
        return instance == null ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(instance);
    }

    public String getIntegratePackageName() {
        return CoderResourceUtil.getIntegratePackageName(from);
    }

    @Override
    public AbstractGloopService resolveService(String namespace) throws GloopException {
        AbstractGloopService service = AbstractGloopService.unmarshall(read(namespace, "gloop"));
        service.setNamespace(namespace);
        return service;
    }

    @Override
    public GloopModel resolveModel(String namespace) throws GloopException {
        return GloopModel.unmarshall(read(namespace, "model"));
    }

    private String read(String namespace, String extension) throws GloopException {
        String instance = CoderResourceUtil.getInstanceName(from);
        Optional<IResource> resource = instance == null || namespace == null ? Optional.empty()
                : CoderResourceUtil.findResource(namespace, extension, instance, getIntegratePackageName());
        if (resource.isEmpty() || !(resource.get() instanceof IFile)) {
            throw new GloopException(String.format("Cannot find %s '%s'", extension, namespace));
        }
        IFile file = (IFile) resource.get();
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), Charset.forName(file.getCharset()));
        } catch (CoreException | IOException e) {
            throw new GloopException(String.format("Cannot read %s: %s", file.getFullPath(), e.getMessage()), e);
        }
    }
}
