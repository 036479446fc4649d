/*
 * Empty marker type that RestApiPropertyTypeMapper returns for summary fields.
 */
package io.toro.coder.gloop.apidesign.ui.rest.property;

public interface SummaryApiProperty {

}
