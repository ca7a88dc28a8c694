/*
 * Names the layout that BaseActivity sets for the annotated activity.
 */
package com.talvavia.rhsdk.real.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutRes {
    String name();
}
