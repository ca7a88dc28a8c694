/*
 * Names the request parameter that RequestParams sends for the annotated field.
 */
package com.talvavia.rhsdk.real.business.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamKey {
    String name();
}
