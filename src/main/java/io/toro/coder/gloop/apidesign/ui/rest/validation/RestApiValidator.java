/*
 * Keeps a REST API model validated in the background. setInput subscribes to the model's "changed"
 * events, and each change schedules a delayed ValidateJob that names the changed element. The job
 * gathers elements into an ordered set, drops those already covered by a related scheduled
 * element, and adds related paths, operations and responses whose rules depend on the change. Each
 * element is then validated through the ModelValidator base with the rules registered here. One
 * RestApiValidationContext serves every element, and all jobs share one MutexSchedulingRule built
 * on this validator.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.core.databind.model.validation.ValidationRule;
import io.toro.coder.gloop.apidesign.core.ApiPropertyObservable;
import io.toro.coder.gloop.apidesign.core.OperationObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterListObservable;
import io.toro.coder.gloop.apidesign.core.OperationParameterObservable;
import io.toro.coder.gloop.apidesign.core.OperationProduceListObservable;
import io.toro.coder.gloop.apidesign.core.OperationResponseObservable;
import io.toro.coder.gloop.apidesign.core.PathObservable;
import io.toro.coder.gloop.apidesign.core.RestApiObservable;
import io.toro.coder.gloop.apidesign.core.RestApiUtil;
import io.toro.coder.gloop.apidesign.ui.rest.RestOperationViewer;
import io.toro.coder.gloop.apidesign.ui.rest.description.DescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.operation.OperationListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.parameter.OperationParameterValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.path.PathValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseBodyValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseCodeValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseDescriptionValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseHeaderValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.OperationResponseListValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseBodyMockValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.response.mock.ResponseHeadersMockValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.OperationServiceValidationRule;
import io.toro.coder.gloop.apidesign.ui.rest.service.ValidOperationServiceDependencyRule;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.gloop.api.rest.OperationParameterType;
import io.toro.gloop.resolver.GloopResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RestApiValidator extends ModelValidator {

	private RestApiObservable restApi;
	/**
	 * Kept in a field so that setInput removes the same listener instance it added; a fresh method
	 * reference would be a different object.
	 */
	private ModelPropertyChangeListener modelListener = this::handleModelChanged;
	private ValidateJob validateJob;
	private MutexSchedulingRule jobRule;
	private RestApiValidationContext context;
	/**
	 * Returned by getParentAdvisor. It delegates to RestApiUtil.isParent only when both arguments
	 * are ApiPropertyObservable and returns false otherwise.
	 */
	private BiFunction<Object, Object, Boolean> parentAdvisor = this::isParent;
	
	/**
	 * Supplies the child lookup for the base validator, copying RestApiUtil's children into a new
	 * mutable list.
	 */
	private static class ValidatorContentProvider implements Function<Object, Collection<Object>> {

		@Override
		public Collection<Object> apply(Object t) {
			return new ArrayList<Object>(RestApiUtil.getChildren(t));
		}
		
	}
	
	/**
	 * Only the viewer's resolver is used; the viewer itself is not kept.
	 */
	public RestApiValidator(RestOperationViewer operationsViewer, IFile apiFile) {
		this(apiFile, operationsViewer.getGloopResolver());
	}

	/** A validator of a file that no editor has open. */
	public RestApiValidator(IFile apiFile, GloopResolver gloopResolver) {
		super(new ValidatorContentProvider());
		// There is one context for the whole validator. The factory ignores the element and the
		// parent context and always returns it, so the monitor that a running job sets is seen by
		// every rule.
		context = new RestApiValidationContext(new NullProgressMonitor(), apiFile, gloopResolver);
		setContextFactory((element, parentContext) -> context);

		// Rules choose their own targets through match, so a new check is added by appending it to
		// this array.
		addRules(new ValidationRule[] { new PathValidationRule(),
				new DescriptionValidationRule(), new SummaryValidationRule(),
				new OperationServiceValidationRule(),
				new ValidOperationServiceDependencyRule(),
				new OperationParameterValidationRule(),
				new OperationResponseDescriptionValidationRule(),
				new OperationResponseCodeValidationRule(),
				new OperationResponseHeaderValidationRule(),
				new OperationResponseBodyValidationRule(),
				new OperationListValidationRule(),
				new OperationResponseListValidationRule(),
				new ResponseBodyMockValidationRule(),
				new ResponseHeadersMockValidationRule(),
				new UrlValidationRule() });

		// Each ValidateJob takes this rule in its constructor.
		jobRule = new MutexSchedulingRule(this);
	}

	
	/**
	 * Moves the listener from the old model to the new one and schedules a validation of the whole
	 * new model; a null input only detaches.
	 */
	public void setInput(RestApiObservable restApi) {
		if(this.restApi != null) { 
			this.restApi.removePropertyChangeListener("changed", modelListener);
		}
		
		// Assigned before scheduling, because the ValidateJob constructor reads restApi's name.
		this.restApi = restApi;
		
		if(this.restApi != null) {
			this.restApi.addPropertyChangeListener("changed", modelListener);
			scheduleValidation((ApiPropertyObservable<?>) restApi);
		}
	}
	
	public BiFunction<Object, Object, Boolean> getParentAdvisor() {
		return parentAdvisor;
	}

	public void setApiFile(IFile apiFile) {
		context.setApiFile(apiFile);
	}

	private boolean isParent(Object o1, Object o2) {
		if(o1 instanceof ApiPropertyObservable<?> && o2 instanceof ApiPropertyObservable<?>) {
			return RestApiUtil.isParent((ApiPropertyObservable<?>) o1, (ApiPropertyObservable<?>) o2);
		}
		
		return false;
	}

	private void scheduleValidation(ApiPropertyObservable<?> element) {
		// a running or idle job is replaced; a waiting or sleeping one is rescheduled with the new element
		if(validateJob == null || validateJob.getState() == Job.RUNNING || validateJob.getState() == Job.NONE) {
			validateJob = new ValidateJob();
			validateJob.add(element);
			validateJob.schedule(800);
		}
		else {
			// Cancelling a job that has not started keeps its scheduledProperties, so the new
			// element joins the earlier ones and one run covers them all.
			validateJob.cancel();
			validateJob.add(element);
			validateJob.schedule(800);
		}
	}
	
	/**
	 * The event source is cast to an API model element and becomes the element that the job
	 * narrows its work to.
	 */
	private void handleModelChanged(ModelPropertyChangeEvent e) {
		scheduleValidation((ApiPropertyObservable<?>) e.getSource());
	}
	
	private class ValidateJob extends Job {

		/**
		 * The LinkedHashSet keeps insertion order, which is the order run validates in, and
		 * ignores duplicates.
		 */
		private Set<ApiPropertyObservable<?>> scheduledProperties;
		
		public ValidateJob() {
			super(new StringBuilder("Validating REST API ").append(restApi.getName()).toString());
			setSystem(false);
			setUser(true);
			setPriority(Job.DECORATE);
			setRule(jobRule);
			scheduledProperties = new LinkedHashSet<>();			
		}
		
		
		/**
		 * The new element is skipped when RestApiUtil.isParent(scheduled, property) holds for any
		 * scheduled element. In that case the early return also skips the related elements added
		 * below. Scheduled elements for which isParent(property, scheduled) holds are removed
		 * before the new one is added.
		 */
		public void add(ApiPropertyObservable<?> property) {
			Iterator<ApiPropertyObservable<?>> iter = scheduledProperties.iterator();
			while(iter.hasNext()) {
				ApiPropertyObservable<?> scheduled = iter.next();
				if(RestApiUtil.isParent(scheduled, property)) {
					return;
				}
				if(RestApiUtil.isParent(property, scheduled)) {
					iter.remove();
				}				
			}
			
			scheduledProperties.add(property);
			
			// Related elements added from here on bypass the check above, so an element and one it
			// is related to can both end up in the set.
			if(property instanceof OperationObservable) {
				OperationObservable operation = (OperationObservable)property;
				scheduledProperties.add(operation.getPathObservable());
			}
			
			// A single parameter or a whole parameter list both pull in the owning operation's
			// path.
			if(property instanceof OperationParameterObservable) {
				scheduledProperties.add(((OperationParameterObservable)property).getOperation().getPathObservable());
			}
			else if(property instanceof OperationParameterListObservable) {
				scheduledProperties.add(RestApiUtil.getRestOperation(property).getPathObservable());
			}

			// The mock data rules read the response's body and headers and the operation's produces.
			if(property.getParent() instanceof OperationResponseObservable) {
				scheduledProperties.add(property.getParent());
			}
			else if(property instanceof OperationProduceListObservable || property.getParent() instanceof OperationProduceListObservable) {
				scheduledProperties.add(RestApiUtil.getRestOperation(property));
			}

			// A path change also revalidates the API's other paths, which the duplicate check compares it
			// with, and every PATH-type parameter of all its operations.
			if(property instanceof PathObservable) {
				PathObservable path = (PathObservable)property;
				// A path that is not attached to an API skips the sibling paths, but its PATH
				// parameters are still collected.
				if(path.getRestApi() != null) {
					scheduledProperties.addAll(path.getRestApi().getListPath());
				}
				path.getOperationList()
					.getList()
					.stream()
					.flatMap(operation -> operation.getListParameter().stream())
					.filter(parameter -> OperationParameterType.PATH.equals(parameter.getType()))
					.forEach(scheduledProperties::add);
			}
			
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {			
			// An empty set falls back to validating the whole model through the one-argument
			// validate; the context's monitor is not updated in that case.
			if(!scheduledProperties.isEmpty()) {
				context.setMonitor(monitor);
				for (ApiPropertyObservable<?> scheduledProperty : scheduledProperties) {
					// Cancellation is checked before each element, so a cancelled run stops
					// between elements and never partway through one.
					if(monitor.isCanceled()) {
						break;
					}
					// Once a RestApiObservable is reached, the whole model is validated and the
					// loop stops, so entries after it are not validated separately.
					if(scheduledProperty instanceof RestApiObservable) {
						validate(scheduledProperty, monitor);
						break;
					}
					else {
						validateElement(scheduledProperty, monitor);						
					}
				}
			}
			else {
				validate(restApi);
			}
			
			// Always returns OK, even when the loop stopped because of cancellation.
			return Status.OK_STATUS;
		}
		
	}
}
