// Small working replacement of the maker's library: marker of the state a validation run shares with its rules.
package io.toro.coder.core.databind.model.validation;

public interface ValidationContext {
}
