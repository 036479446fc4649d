/*
 * Checks that the operation type menu offers the eight HTTP methods and then the wizard, each
 * valued by its lowercased label.
 */
package io.toro.coder.gloop.apidesign.ui.rest.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NewRestOperationTypeValuesTest {

  @Test
  void offersEveryMethodAndTheWizardInMenuOrder() {
    Map<String, String> values = new NewRestOperationTypeValues().getParameterValues();

    // Comparing a list copy of the keys checks their iteration order, not just which keys are
    // present.
    assertEquals(List.of("DELETE", "POST", "GET", "PUT", "OPTIONS", "TRACE", "PATCH", "HEAD", "WIZARD"),
        List.copyOf(values.keySet()));
    values.forEach((label, value) -> assertEquals(label.toLowerCase(), value));
  }
}
