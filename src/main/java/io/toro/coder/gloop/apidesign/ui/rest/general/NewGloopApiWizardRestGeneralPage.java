/*
 * Wizard page that collects a REST API's general details. It creates its own RestApiObservable
 * over a new RestApi, hands it to a RestApiGeneralForm, and connects the form's binding context to
 * the page. The wizard reads the version, title and license name back from that model through the
 * getters.
 */
package io.toro.coder.gloop.apidesign.ui.rest.general;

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

public class NewGloopApiWizardRestGeneralPage extends AbstractCoderWizardPage {

	private RestApiGeneralForm generalRestApiViewer;
	
	private RestApiObservable restApiObservable = RestApiObservableFactory.make(CoderGloopResolver.empty(), new RestApi());


	public NewGloopApiWizardRestGeneralPage() {
		super("REST General", "New REST API", "The general details of REST API");
	}

	@Override
	protected Composite createPage(Composite parent) {
		Composite composite = CompositeBuilder.newComposite(parent)
				.layout(GridLayoutFactory.fillDefaults().create())
				.layoutData(GridDataFactory.fillDefaults().create())
				.build();
		
		generalRestApiViewer = new RestApiGeneralForm(composite, SWT.NONE, true);
		// The undo manager is set before setRestApi binds the model.
		generalRestApiViewer.setUndoManager(new DefaultUndoManager());
		generalRestApiViewer.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		generalRestApiViewer.setRestApi(restApiObservable);
		
		// Validation errors from the form's bindings become the page's message and decide whether
		// the page is complete.
		WizardPageSupport.create(this, generalRestApiViewer.getDataBinding());
		
		return composite;
	}
	
	public String getVersion() {
		return restApiObservable.getInfo().getVersion();
	}
	
	public String getApiTitle() {
		return restApiObservable.getInfo().getTitle();
	}
	
	/**
	 * The model's info must hold a license object for this chain of calls to return a name.
	 */
	public String getLicenseName() {
		return restApiObservable.getInfo().getLicense().getName();
	}
}
