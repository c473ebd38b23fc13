/*
 * Declares the @BindView annotation. It is kept at run time because AnnotateUtil reads it by
 * reflection, and it applies to fields only.
 */
package com.dramevik.truck.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that AnnotateUtil fills with findViewById(id); click = true also makes the
 * activity the view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	int id();

	boolean click() default false;
}
