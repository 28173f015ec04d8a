/*
 * Retained at runtime so reflection can read it while the app runs, and allowed only on fields,
 * which is where the condition builder looks.
 */
package com.obbetia.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that BaseModel.toCondition puts into a query condition, under name() or, when that
 * is empty, the lowercased field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContidionField {
	String name() default "";
}
