/*
 * Wizard page that collects a REST API's external documentation link and description. It builds
 * its own RestApiObservable over a new RestApi and hands that model's external documentation to a
 * RestApiDocForm. The form writes the user's edits into that model, and the wizard reads them back
 * through the two getters.
 */
package io.toro.coder.gloop.apidesign.ui.rest.doc;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservableFactory;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.gloop.api.rest.RestApi;

import org.eclipse.jface.databinding.wizard.WizardPageSupport;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewGloopApiWizardRestDocumentationPage extends AbstractCoderWizardPage {

	private RestApiDocForm restDocForm;
	
	/**
	 * Created together with the page, before createPage runs, so the getters always have a model
	 * to read from.
	 */
	private RestApiObservable restApiObservable = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi());


	public NewGloopApiWizardRestDocumentationPage() {
		super("REST Documentation", "New REST API", "The documentation details of the REST API");
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite composite = CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().create())
				.build();
		
		// The form gets a fresh undo manager of its own, so edits made on this page are undone
		// separately from any other undo history.
		restDocForm = new RestApiDocForm(composite, SWT.NONE, new DefaultUndoManager());
		restDocForm.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		restDocForm.setRestApi(restApiObservable.getExternalDocumentationObservable());
		// Connects the form's binding context to the page, so a failing URL check shows its
		// message on the page and marks the page incomplete.
		WizardPageSupport.create(this, restDocForm.getDataBinding());

		return composite;
	}
	
	public String getURL() {
		return restApiObservable.getExternalDocumentationObservable().getUrl();
	}
	
	public String getApiDescription() {
		return restApiObservable.getExternalDocumentationObservable().getDescription();
	}
}
