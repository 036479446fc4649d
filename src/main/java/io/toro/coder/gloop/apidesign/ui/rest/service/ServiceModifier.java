package io.toro.coder.gloop.apidesign.ui.rest.service;

import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;

/**
 * Applies a change function to the service at a type and location and returns a status.
 */
public interface ServiceModifier {

	/**
	 * modifies the service at the given type/location
	 * 
	 * @param type type of service (gloop)
	 * @param location location of the service
	 * @param modifier modifier function to modifyService
	 */
	IStatus modifyService(String type, String location, Function<Object, IStatus> modifier);

}
