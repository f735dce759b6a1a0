/*
 * Marks an Activity field with a view id. Runtime retention lets InijectUtils read it by
 * reflection.
 */
package com.zendera.overseascompass.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段对应的控件 id，由 InijectUtils.inject 赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindViewById {
    int value();
}
