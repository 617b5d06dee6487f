/*
 * Marks an exception class with its numeric error code, and is kept at run time so reflection can
 * read it.
 */
package com.dramezo.api.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonRpcErrorCode {
    public int value();
}
