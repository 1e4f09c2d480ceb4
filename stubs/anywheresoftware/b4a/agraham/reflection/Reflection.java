// Stand-in for the Reflection library (agraham): fields and methods reached by name through
// java.lang.reflect, on Target or on a class named by string.
package anywheresoftware.b4a.agraham.reflection;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import anywheresoftware.b4a.BA;

public class Reflection {
    public Object Target;

    public Object GetActivity(BA ba) {
        return (Activity) ba.getActivityContext();
    }

    public Object GetContext(BA ba) {
        return BA.applicationContext;
    }

    public Object GetStaticField(String className, String field) throws Exception {
        return Class.forName(className).getField(field).get(null);
    }

    /** Runs the no-argument method on Target. */
    public Object RunMethod(String method) throws Exception {
        return invoke(find(Target.getClass(), method), Target, new Object[0]);
    }

    /** Runs a one-argument method on Target; type is "java.lang.String" or "java.lang.int". */
    public Object RunMethod2(String method, String arg, String type) throws Exception {
        Class<?> c = typeOf(type);
        // Only an int type converts arg here; for any other type arg is passed on as a String,
        // whereas the Reflection library also converts it for the other primitive types.
        Object value = c == int.class ? (Object) Integer.parseInt(arg) : arg;
        return invoke(find(Target.getClass(), method, c), Target, new Object[]{value});
    }

    /** args null means no arguments; types are class names such as "android.net.Uri". */
    public Object RunStaticMethod(String className, String method, Object[] args, String[] types) throws Exception {
        return invoke(find(Class.forName(className), method, typesOf(types)), null, args == null ? new Object[0] : args);
    }

    /** Runs a public method of Target. */
    public Object RunPublicmethod(String method, Object[] args, String[] types) throws Exception {
        return invoke(Target.getClass().getMethod(method, typesOf(types)), Target, args == null ? new Object[0] : args);
    }

    /** A public method, else a declared one of the class or one of its superclasses. */
    private static Method find(Class<?> cls, String name, Class<?>... types) throws NoSuchMethodException {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Exception {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
        }
    }

    private static Class<?>[] typesOf(String[] names) throws ClassNotFoundException {
        if (names == null)
            return new Class<?>[0];
        Class<?>[] types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++)
            types[i] = typeOf(names[i]);
        return types;
    }

    private static Class<?> typeOf(String name) throws ClassNotFoundException {
        // Only int is mapped to a primitive in this stub; a name such as "java.lang.boolean" goes
        // to Class.forName and fails, whereas the Reflection library also accepts the other
        // primitive type names.
        if (name.equals("java.lang.int") || name.equals("int"))
            return int.class;
        return Class.forName(name);
    }
}
