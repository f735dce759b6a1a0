/*
 * Fills an Activity's annotated fields with views by reflection.
 */
package com.zendera.overseascompass.annotation;

import android.app.Activity;

import com.zendera.overseascompass.utils.CustomLog;

import java.lang.reflect.Field;

/**
 * 按 @FindViewById 给 Activity 的字段注入控件
 */
public class InijectUtils {

    public static void inject(Activity activity) {
        // getDeclaredFields covers only the activity's own class, so annotated fields in a
        // superclass stay unset.
        Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field : fields) {
            FindViewById annotation = field.getAnnotation(FindViewById.class);
            if (annotation == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Needs the content view already set, or findViewById gives null. A field whose
                // type does not fit the view throws IllegalArgumentException, which is not caught
                // here.
                field.set(activity, activity.findViewById(annotation.value()));
            } catch (IllegalAccessException e) {
                CustomLog.e("inject " + field.getName() + " failed: " + e.getMessage());
            }
        }
    }
}
