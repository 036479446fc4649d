/*
 * Command handler that opens the add-tag dialog of the tags viewer when the active editor is a
 * RestApiEditor. With any other editor it does nothing, and it returns null either way.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.gloop.apidesign.ui.rest.RestApiEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRestTagHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor instanceof RestApiEditor) {
			RestApiEditor restApiEditor = (RestApiEditor) editor;
			restApiEditor.getTagsViewer().showAddTagDialog();
		}

		return null;
	}

}
