/*
 * Names the view id that BaseActivity assigns to the annotated field.
 */
package com.talvavia.rhsdk.real.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewRes {
    String name();

    ResInjectType type();
}
