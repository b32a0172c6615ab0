/*
 * Memberless parameter annotation with source retention; the compiler discards it, so it has no
 * runtime effect.
 */
package com.ixmera.android.aqlite.ble.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface AttributeType {

}
