/*
 * Turns resource names into integer resource ids for the app's own package at runtime. Most
 * lookups call Resources.getIdentifier with a fixed resource type and context.getPackageName(),
 * and get back 0 when nothing matches. Styleable and attr lookups instead go through
 * getResourceId. That method loads the generated R class by reflection, finds the nested class
 * whose simple name equals the type, and reads the static field with the requested name. The
 * reflective callers print diagnostics to standard output and return 0 or null on any failure.
 */
package com.facebook;

import android.content.Context;

import java.lang.reflect.Field;

public class FaceBookRhelperUtil {
    /**
     * getIdentifier returns 0 when no resource of this name and type exists in the package, so
     * callers must treat 0 as not found; every getIdentifier-based method below behaves the same
     * way.
     */
    public static int getLayoutResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getIntegerResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "integer", context.getPackageName());
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getRawResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getAnimResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getArrayResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    /**
     * The value is read from a field of the generated R class rather than from the resource table;
     * if that field holds an int[] instead of an int, the cast at the return throws
     * ClassCastException, which the catch turns into 0.
     */
    public static int getStyleableResIDByName(Context context, String name) {
        try {
            Object objResId = getResourceId(context, name, "styleable");
            if (objResId != null) {

                System.out.println(name + " ResourceId ====> " + objResId);

                return (int) objResId;
            } else {

                System.out.println(name + " ResourceId is null ");

            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // 0 covers both a missing field and any exception, matching the not-found value of the
        // getIdentifier methods.
        return 0;
    }

    public static int getAttrResIDByName(Context context, String name) {
        try {
            Object objResId = getResourceId(context, name, "attr");
            if (objResId != null) {
                return (int) objResId;
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    public static int getColorResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getBoolResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }

    public static int getDimenResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getStyleIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Returns the boxed value of the static field R.<type>.<name>, or null if the R class, the
     * nested type class or the field is missing. For example, package com.example.game with type
     * "styleable" loads com.example.game.R and scans its member classes for R$styleable. Because
     * the class name comes from getPackageName, an application id that differs from the package of
     * R makes Class.forName fail, and null is returned.
     */
    private static Object getResourceId(Context context, String name, String type) {
        String packageName = context.getPackageName() + ".R";
        System.out.println(packageName);
        Class<?> resClass = null;
        try {
            resClass = Class.forName(packageName);
            Class<?>[] rStyleClasses = resClass.getClasses();
            Class<?> desireClass = null;
            for (Class<?> rStyleClass : rStyleClasses) {
                String simpleName = rStyleClass.getSimpleName();
                // The simple name must equal the type exactly, so "attr" matches only R.attr.
                if (simpleName.equals(type)) {
                    desireClass = rStyleClass;
                    for (Field field : desireClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            System.out.println("fieldName ====> " + fieldName);
                            // Passing null as the instance works because R fields are static; the
                            // result is an Integer for int fields or an int[] for array fields.
                            return field.get(null);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the int[] stored under a styleable name, or null when the field is absent or is not
     * an array (the ClassCastException is caught).
     */
    public static int[] getStyleableArray(Context context, String name) {
        try {
            Object objResId = getResourceId(context, name, "styleable");
            if (objResId != null) {
                return (int[]) objResId;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
