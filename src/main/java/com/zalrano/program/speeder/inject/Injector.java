/*
 * Fills every field marked with InjectView on one object with views looked up in a second object,
 * which may be an Activity or a View. The get method builds an injector, and initType records
 * which kind of finder it was given. inject then walks the target's declared fields, reads each ID
 * from the annotation and asks getInjectObject for the view. getInjectObject chooses findViewById
 * on the Activity or the View according to mType. The view is cast to the field's type and written
 * into the field.
 */
package com.zalrano.program.speeder.inject;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class Injector {

    private static final int CLASS_TYPE_ACTIVITY = 0x0001;
    private static final int CLASS_TYPE_VIEW = 0x0002;

    /**
     * Holds the finder kind that initType chose, and getInjectObject switches on it.
     */
    private int mType = CLASS_TYPE_ACTIVITY;

    private final Object mIdContainedClassObj;

    private Activity mActivity;
    private View mView;

    private Injector(Object idContainedClassObj, Object idFinderClassObj) {
        mIdContainedClassObj = idContainedClassObj;

        initType(idFinderClassObj);
    }

    private void initType(Object finderObj) {
        if (finderObj instanceof Activity) {
            mActivity = (Activity) finderObj;
            mType = CLASS_TYPE_ACTIVITY;
        } else if (finderObj instanceof View) {
            mView = (View) finderObj;
            mType = CLASS_TYPE_VIEW;
        }
    }

    public static Injector get(Object idContainedClassObj, Object idFinderClassObj) {
        return new Injector(idContainedClassObj, idFinderClassObj);
    }

    public void inject() {
        // Fetch all class fields
        Field[] fields = mIdContainedClassObj.getClass().getDeclaredFields();
        // getDeclaredFields returns only the fields declared by the target's own class, so
        // annotated fields in superclasses are not filled.
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            for (Annotation annotation : annotations) {
                Class<?> annotationType = annotation.annotationType();
                if (annotationType.equals(InjectView.class)) {
                    try {
                        Class<?> target = field.getType();
                        int viewId = InjectView.class.cast(annotation).value();
                        // Access is opened so that private fields can be written, and it is closed
                        // again after the write.
                        field.setAccessible(true);

                        // target.cast throws ClassCastException when the view is not of the
                        // field's type. A null result passes the cast and is rejected just below.
                        Object injectObject = target.cast(getInjectObject(viewId));
                        if (injectObject == null) {
                            throw new IllegalStateException("findViewById(" + viewId + ") gave null for " + field + ", can't inject");
                        }

                        field.set(mIdContainedClassObj, injectObject);
                        field.setAccessible(false);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Returns null when findViewById finds no view with this ID, and inject turns that null into
     * an IllegalStateException.
     */
    private Object getInjectObject(int resId) {
        Object obj = null;
        switch (mType) {
        case CLASS_TYPE_ACTIVITY:
            obj = mActivity.findViewById(resId);
            break;
        case CLASS_TYPE_VIEW:
            obj = mView.findViewById(resId);
            break;
        }

        return obj;
    }
}
