/*
 * Marks a field to be filled at runtime, by reflection, with the view found under the given ID.
 */
package com.zalrano.program.speeder.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    /**
     * View ID
     */
    int value();
}
