/*
 * Background job that runs the validator over a queued set of operations, or over the whole API
 * model when none were queued. It is a user job at decorate priority, runs under the validator's
 * scheduling rule, and is named after the API. Each queued operation is checked for cancellation
 * before it runs, and a failure in one operation is logged and shown without stopping the others.
 * The job always returns OK, so failures reach the user only through the status manager.
 */
package io.toro.coder.gloop.apidesign.ui.soap.validation;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.apidesign.core.SoapApiObservable;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

class ValidateJob extends Job {
	private final SoapApiValidator validator;
	
	/**
	 * Keeps insertion order and drops duplicates, so an operation added twice is validated once,
	 * at the position where it was first added.
	 */
	private final Set<SoapApiObservable.SoapOperation> scheduledOperations;
	
	private final SoapApiObservable rootModel;
	
	public ValidateJob(final ISchedulingRule jobRule, final SoapApiValidator validator, final SoapApiObservable rootModel) {
		// The name is computed once at construction, so renaming the model later does not change
		// the job's name.
		super(new Functions.Function0<String>() {
			public String apply() {
				StringConcatenation _builder = new StringConcatenation();
				_builder.append("Validating Gloop SOAP API ");
				String _name = rootModel.getName();
				_builder.append(_name);
				return _builder.toString();
			}
		}.apply());
		this.setSystem(false);
		this.setUser(true);
		this.setPriority(Job.DECORATE);
		this.setRule(jobRule);
		this.validator = validator;
		this.rootModel = rootModel;
		this.scheduledOperations = CollectionLiterals.<SoapApiObservable.SoapOperation>newLinkedHashSet();
	}
	
	public void add(final SoapApiObservable.SoapOperation operation) {
		this.scheduledOperations.add(operation);
	}
	
	public IStatus run(final IProgressMonitor monitor) {
		IStatus _xblockexpression = null;
		{
			boolean _isEmpty = this.scheduledOperations.isEmpty();
			boolean _not = (!_isEmpty);
			if (_not) {
				// takeWhile checks the monitor before each operation, so cancelling stops the run
				// between operations, not during one.
				final Functions.Function1<SoapApiObservable.SoapOperation, Boolean> _function = (SoapApiObservable.SoapOperation operation) -> {
					boolean _isCanceled = monitor.isCanceled();
					return Boolean.valueOf((!_isCanceled));
				};
				final Consumer<SoapApiObservable.SoapOperation> _function_1 = (SoapApiObservable.SoapOperation operation) -> {
					try {
						this.validator.validate(operation.getName(), monitor);
					} catch (final Throwable _t) {
						// Only Exceptions are reported and skipped; Errors are rethrown unchecked
						// and end the run.
						if (_t instanceof Exception) {
							final Exception e = (Exception)_t;
							StatusManager _manager = StatusManager.getManager();
							_manager.handle(ExceptionUtil.createMultiStatus("Failed to validate SOAP operation", e), 
								StatusManager.LOG | StatusManager.SHOW);
						} else {
							throw Exceptions.sneakyThrow(_t);
						}
					}
				};
				IterableExtensions.<SoapApiObservable.SoapOperation>takeWhile(this.scheduledOperations, _function).forEach(_function_1);
			} else {
				try {
					this.validator.validate(this.rootModel.getModel());
				} catch (final Throwable _t_1) {
					if (_t_1 instanceof Exception) {
						final Exception e_1 = (Exception)_t_1;
						StatusManager _manager_1 = StatusManager.getManager();
						_manager_1.handle(ExceptionUtil.createMultiStatus("Failed to validate Gloop SOAP API", e_1), 
							StatusManager.LOG | StatusManager.SHOW);
					} else {
						throw Exceptions.sneakyThrow(_t_1);
					}
				}
			}
			_xblockexpression = Status.OK_STATUS;
		}
		return _xblockexpression;
	}
}
