/*
 * Fills an activity's @BindView fields by reflection and, when asked, makes the activity the click
 * listener of the found views.
 */
package com.dramevik.truck.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class AnnotateUtil {

	/**
	 * Binds the @BindView fields declared by the activity's own class. With click = true the
	 * activity, which must then be a View.OnClickListener, receives the view's clicks.
	 */
	public static void initBindView(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			BindView bind = field.getAnnotation(BindView.class);
			if (bind == null) {
				continue;
			}
			// Works only after the layout is set, because findViewById searches the activity's
			// current views.
			View view = activity.findViewById(bind.id());
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (bind.click()) {
				// When click is true, the id must exist in the layout, since the listener is set
				// on the view that was found.
				view.setOnClickListener((View.OnClickListener) activity);
			}
		}
	}
}
