/*
 * Wizard page for editing the tags of a REST API that is still being created. A RestTagViewer
 * edits an in-memory RestApi observable that is built with the page. getTags hands back that
 * observable's live tag list, so the wizard sees every edit made in the viewer.
 */
package io.toro.coder.gloop.apidesign.ui.rest.tag;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.apidesign.core.TagObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.rest.RestApi;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewGloopApiWizardRestTagPage extends AbstractCoderWizardPage {

	private RestTagViewer restTagViewer;
	/**
	 * The observable is built when the field is initialized, so getTags works before createPage
	 * runs and returns an empty tag list then.
	 */
	private RestApiObservable restApiObservable = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi());

	public NewGloopApiWizardRestTagPage() {
		super("REST Tag", "New REST API", "The tags details of the REST API");
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite composite = (Composite) CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().create()).build();

		restTagViewer = new RestTagViewer(composite, SWT.NONE);
		restTagViewer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// A fresh undo manager that belongs to this page alone and is shared with nothing else.
		restTagViewer.setUndoManager(new DefaultUndoManager());
		restTagViewer.setRestApi(restApiObservable);

		return composite;
	}

	public WritableList<TagObservable> getTags() {
		return restApiObservable.getTagsObservable();
	}

}
