// Small working replacement of the maker's Xtend annotations: marks a class of resource-bundle accessors.
package io.toro.coder.xtend.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Messages {
}
