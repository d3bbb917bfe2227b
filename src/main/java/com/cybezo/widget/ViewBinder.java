/*
 * Walks the target's class and each superclass up to Object, looks up the id of each @ViewBind
 * field under the root view, sets the optional text on a TextView, and writes the view into the
 * field. The Activity overloads use the window's decor view as the root.
 */
package com.cybezo.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cybezo.widget.annotations.ViewBind;

import java.lang.reflect.Field;

/**
 * Fills the @ViewBind fields of an object (private ones and those of its superclasses included)
 * with the views of their ids.
 */
public class ViewBinder {

    public static void bind(Activity activity) {
        bind(activity, activity);
    }

    public static void bind(Object target, Activity activity) {
        bind(target, activity.getWindow().getDecorView());
    }

    public static void bind(Object target, View root) {
        // getDeclaredFields lists one class's own fields only, so climbing the superclasses is
        // what reaches fields declared in base classes.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewBind bind = field.getAnnotation(ViewBind.class);
                if (bind == null) {
                    continue;
                }
                // An id not found under the root gives null, and that null is still written into
                // the field.
                View view = root.findViewById(bind.value());
                if (view instanceof TextView && bind.text() != 0) {
                    ((TextView) view).setText(bind.text());
                }
                // This lets private fields be written as well.
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    // A failed write is rethrown unchecked, naming the field.
                    throw new IllegalStateException("Cannot bind " + field, e);
                }
            }
        }
    }
}
