/*
 * Supplies the allowed values of the new-operation command's type parameter, mapping upper-case
 * display names to the lower-case values that NewRestOperationHandler reads. Eight values are HTTP
 * method names, which the handler uppercases back into Method constants. WIZARD opens the wizard
 * instead.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

public class NewRestOperationTypeValues implements IParameterValues {

  public static final String DELETE = "delete";
  public static final String POST = "post";
  public static final String GET = "get";
  public static final String PUT = "put";
  public static final String OPTIONS = "options";
  public static final String TRACE = "trace";
  public static final String PATCH = "patch";
  public static final String HEAD = "head";
  /**
   * Compared by equals in the handler before any enum lookup, because "WIZARD" is not a Method
   * constant.
   */
  public static final String WIZARD = "wizard";

  @Override
  public Map<String, String> getParameterValues() {
    // ImmutableMap keeps the insertion order, so the values are listed in this order.
    return ImmutableMap.<String, String> builder()
        .put("DELETE", DELETE)
        .put("POST", POST)
        .put("GET", GET)
        .put("PUT", PUT)
        .put("OPTIONS", OPTIONS)
        .put("TRACE", TRACE)
        .put("PATCH", PATCH)
        .put("HEAD", HEAD)
        .put("WIZARD", WIZARD)
        .build();
  }
}
