/**
 * Stand-in for Firebase Realtime Database's Exclude: a field or getter marked with it is neither
 * written to nor read from the database by the stand-in's object mapping.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
