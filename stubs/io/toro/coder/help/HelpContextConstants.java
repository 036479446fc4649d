// Small working replacement of the maker's help library: marks a holder of help context ids.
package io.toro.coder.help;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface HelpContextConstants {
    /** The plug-in whose help contexts the constants name. */
    String pluginId();
}
