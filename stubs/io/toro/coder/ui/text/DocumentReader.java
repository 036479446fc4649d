// Small working replacement of the maker's UI library (text), written from its callers.
package io.toro.coder.ui.text;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

/** The document of a workspace file through the shared text file buffers; close releases it. */
public final class DocumentReader implements AutoCloseable {
    private final IPath path;
    private final IDocument document;

    private DocumentReader(IPath path, IDocument document) {
        this.path = path;
        this.document = document;
    }

    public static DocumentReader read(IFile file) throws CoreException {
        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        IPath path = file.getFullPath();
        manager.connect(path, LocationKind.IFILE, null);
        return new DocumentReader(path, manager.getTextFileBuffer(path, LocationKind.IFILE).getDocument());
    }

    public IDocument getDocument() {
        return document;
    }

    @Override
    public void close() throws CoreException {
        FileBuffers.getTextFileBufferManager().disconnect(path, LocationKind.IFILE, null);
    }
}
