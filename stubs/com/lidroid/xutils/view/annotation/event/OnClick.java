// Stand-in for xUtils 2's com.lidroid.xutils.view.annotation.event.OnClick (library not served by any registry).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a View that {@link com.lidroid.xutils.ViewUtils#inject} sets as the click
 * listener of each view whose id is listed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
