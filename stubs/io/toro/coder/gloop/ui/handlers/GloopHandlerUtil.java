// Small working replacement of the maker's library: the active editor's UndoManager and GloopResolver.
package io.toro.coder.gloop.ui.handlers;

import io.toro.coder.core.operation.UndoManager;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Optional;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.handlers.HandlerUtil;

public final class GloopHandlerUtil {

    private GloopHandlerUtil() {
    }

    public static Optional<UndoManager> getActiveUndoManager(ExecutionEvent event) {
        return Optional.ofNullable(Adapters.adapt(HandlerUtil.getActiveEditor(event), UndoManager.class));
    }

    public static Optional<GloopResolver> getActiveGloopResolver(ExecutionEvent event) {
        return Optional.ofNullable(Adapters.adapt(HandlerUtil.getActiveEditor(event), GloopResolver.class));
    }
}
