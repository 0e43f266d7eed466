/*
 * Stand-in for ActivityRouter (com.github.mzule.activityrouter), which no registry serves: only
 * the annotation that names an activity's route; no router runs in this app.
 */
package com.github.mzule.activityrouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Router {
    String[] value();
}
