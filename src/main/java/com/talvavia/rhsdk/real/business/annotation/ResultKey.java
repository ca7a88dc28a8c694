/*
 * Names the key of the server's answer that BaseResult reads into the annotated field.
 */
package com.talvavia.rhsdk.real.business.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResultKey {
    String name();
}
