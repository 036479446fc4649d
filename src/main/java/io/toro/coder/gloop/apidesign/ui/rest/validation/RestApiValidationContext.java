/*
 * Carries what validation rules need beyond the model element: the progress monitor of the current
 * run, the API file, the Gloop resolver and a DependencyResolver. Everything except the dependency
 * resolver can be replaced through setters, so one instance can be reused across runs with a new
 * monitor or file.
 */
package io.toro.coder.gloop.apidesign.ui.rest.validation;

import io.toro.coder.core.databind.model.validation.ValidationContext;
import io.toro.coder.dependency.DependencyResolver;
import io.toro.gloop.resolver.GloopResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public class RestApiValidationContext implements ValidationContext {

	private IProgressMonitor monitor;
	private IFile apiFile;
	private GloopResolver gloopResolver;
	/**
	 * Created with the context and never replaced, so every rule that shares this context also
	 * shares this resolver.
	 */
	private final DependencyResolver dependencyResolver = new DependencyResolver();
	

	/**
	 * Leaves the monitor, file and Gloop resolver null until they are set through the setters.
	 */
	public RestApiValidationContext() {
		super();
	}


	public RestApiValidationContext(IProgressMonitor monitor, IFile apiFile, GloopResolver gloopResolver) {
		super();
		this.monitor = monitor;
		this.apiFile = apiFile;
		this.gloopResolver = gloopResolver;
	}


	public IProgressMonitor getMonitor() {
		return monitor;
	}


	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}


	public IFile getApiFile() {
		return apiFile;
	}


	public void setApiFile(IFile apiFile) {
		this.apiFile = apiFile;
	}


	public GloopResolver getGloopResolver() {
		return gloopResolver;
	}


	public void setGloopResolver(GloopResolver gloopResolver) {
		this.gloopResolver = gloopResolver;
	}


	public DependencyResolver getDependencyResolver() {
		return dependencyResolver;
	}
	
	
	
}
