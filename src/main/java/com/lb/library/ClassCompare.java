/*
 * Checks whether a class name refers to a given class or one of its subclasses.
 */
package com.lb.library;

/**
 * Compares a class given by name (as in a ComponentName) with a class object.
 */
public class ClassCompare {

    /**
     * True when {@code className} names {@code type} or a subclass of it.
     */
    public static boolean matches(String className, Class<?> type) {
        if (className == null) {
            return false;
        }
        // An exact name match needs no class loading.
        if (className.equals(type.getName())) {
            return true;
        }
        try {
            // Loads the class without initializing it (false), through the type's loader;
            // subclasses match and unknown names give false.
            return type.isAssignableFrom(Class.forName(className, false, type.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
