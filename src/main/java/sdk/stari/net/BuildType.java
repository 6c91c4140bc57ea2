/*
 * Finds the running Application by calling ActivityThread.currentApplication through reflection,
 * then reads the DEBUG field of the BuildConfig class named after its package. debug() answers
 * true when no Application is found or the field is inaccessible, and false when the class or
 * field is missing; release() is its inverse.
 */
package sdk.stari.net;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class BuildType {
    static Application getApplication() {
        Application application = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");

            Method method = activityThreadClass.getMethod("currentApplication");
            application = (Application)method.invoke(null, (Object[]) null);
        } catch (NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }

        return application;
    }

    static boolean debug()  {
        Application app = getApplication();
        if (app == null) {
            return true;
        }

        try {
            Class<?> cls = Class.forName(app.getPackageName()
                    + ".BuildConfig");
            Field f = cls.getField("DEBUG");
            return (boolean) f.get(null);
        } catch (NoSuchFieldException | ClassNotFoundException e) {
            return false;
        } catch (IllegalAccessException e) {
            return true;
        }
    }

    static boolean release() {
        return !debug();
    }
}
