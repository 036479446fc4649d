/*
 * Validates a SOAP API model in a background job and revalidates whenever the attached model
 * reports a "changed" property. setInput attaches a model: it moves the listener from the old
 * model to the new one and schedules a full validation. Every change reschedules the single job
 * with an 800 ms delay, so bursts of edits collapse into one run. The content provider supplies
 * the operations, and one service rule checks them in a shared context.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.gloop.resolver.GloopResolver;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

public class SoapApiValidator extends ModelValidator {
	private SoapApiObservable soapApi;
	
	/**
	 * Kept in a field so the very same listener instance can be removed from the previous model in
	 * setInput.
	 */
	private ModelPropertyChangeListener modelListener = (e -> handleModelChanged(e));
	
	/**
	 * Reduces a SoapOperation to its name through getOperationKey and returns any other element
	 * unchanged.
	 */
	@Accessors(AccessorType.PUBLIC_GETTER)
	private final Function<Object, Object> keyProvider = (Object element) -> {
		return getOperationKey(element);
	};
	
	private ValidateJob validateJob;
	
	private ISchedulingRule jobRule = new MutexSchedulingRule(this);
	
	public SoapApiValidator(final DependencyResolver dependencyResolver, final GloopResolver gloopResolver) {
		super(new SoapApiValidatorContentProvider());
		final SoapApiValidationContext context = new SoapApiValidationContext(dependencyResolver, gloopResolver);
		// Every element gets the one context built above, whatever the arguments.
		final BiFunction<Object, ValidationContext, ValidationContext> _function = (Object unusedElement, ValidationContext unusedContext) -> context;
		this.setContextFactory(_function);
		final ValidSoapOperationServiceRule rule = new ValidSoapOperationServiceRule();
		this.addRules(new ValidationRule[] { rule });
	}
	
	public void setInput(final SoapApiObservable soapApi) {
		if ((this.soapApi != null)) {
			this.soapApi.removePropertyChangeListener("changed", modelListener);
		}
		this.soapApi = soapApi;
		if ((this.soapApi != null)) {
			this.soapApi.addPropertyChangeListener("changed", modelListener);
			// ValidateJob keeps the model it was built with, so the old job is dropped and the
			// next scheduleValidation creates a job that holds the new model.
			if ((this.validateJob != null)) {
				this.validateJob.cancel();
				this.validateJob = null;
			}
			this.scheduleValidation(soapApi.getModel());
		}
	}
	
	private void handleModelChanged(final ModelPropertyChangeEvent e) {
		Object _source = e.getSource();
		this.scheduleValidation(_source);
	}
	
	@Override
	public void scheduleValidation(final Object property) {
		// A job that is still pending is rescheduled; otherwise a new one is created.
		if (((this.validateJob == null) 
				|| ((this.validateJob.getState() == Job.RUNNING) 
						|| (this.validateJob.getState() == Job.NONE)))) {
			// The job receives only the current model and no operations, so its run validates the
			// whole model.
			final ValidateJob _validateJob = new ValidateJob(this.jobRule, this, this.soapApi);
			this.validateJob = _validateJob;
			this.validateJob.schedule(800);
		} else {
			// Cancelling a waiting job and scheduling it again restarts the delay; for example,
			// edits 300 ms apart keep pushing the run back until 800 ms pass with no change.
			this.validateJob.cancel();
			this.validateJob.schedule(800);
		}
	}
	
	private Object getOperationKey(final Object operation) {
		Object _xblockexpression = null;
		{
			boolean _matched = false;
			if (operation instanceof SoapApiObservable.SoapOperation) {
				_matched=true;
				_xblockexpression = ((SoapApiObservable.SoapOperation)operation).getName();
			}
			if (!_matched) {
				_xblockexpression = operation;
			}
		}
		return _xblockexpression;
	}
	
	@Pure
	public Function<Object, Object> getKeyProvider() {
		return this.keyProvider;
	}
}
