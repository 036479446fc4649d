/*
 * Parameter values for the convert command, reusing the new-operation values without the wizard
 * entry.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Values for the convert command's "method" parameter: the HTTP methods alone, without "wizard".
 */
public class ConvertRestOperationMethodValues extends NewRestOperationTypeValues {

  @Override
  public Map<String, String> getParameterValues() {
    // Maps.filterValues returns a live filtered view of the parent's map, not a copy.
    return Maps.filterValues(super.getParameterValues(), value -> !WIZARD.equals(value));
  }
}
