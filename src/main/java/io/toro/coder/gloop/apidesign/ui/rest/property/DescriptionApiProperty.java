/*
 * Empty marker type that RestApiPropertyTypeMapper returns for description fields.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

public interface DescriptionApiProperty {

}
