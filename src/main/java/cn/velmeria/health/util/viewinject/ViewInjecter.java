/*
 * Fills views into a target by reflection. The public inject overloads choose a ViewFinder that
 * looks ids up in an Activity, a Dialog or a root View. The private inject then walks the target's
 * classes from its runtime class upward and stops at the first class whose name starts with
 * android. or java. In each class it first sets FindViewById fields to the found views, then
 * builds one click listener per OnClick method and sets it on each found view among that method's
 * ids. Lookups run during the call, so the views must already exist by then.
 */
package cn.velmeria.health.util.viewinject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link FindViewById} fields of a target and sets its {@link OnClick} methods as click
 * listeners, looking the views up in the target itself (an Activity, Dialog or View) or in a given
 * root view. Fields and methods of the target's superclasses are handled too; private ones are
 * allowed.
 */
public class ViewInjecter {

    /**
     * The one point where the three lookup sources differ. The class walk is shared by all of
     * them.
     */
    private interface ViewFinder {
        View find(int id);
    }

    /** Looks the views up in the target: an Activity, a Dialog or a View. */
    public static void inject(final Object target) {
        if (target instanceof Activity) {
            final Activity activity = (Activity) target;
            inject(target, new ViewFinder() {
                @Override
                public View find(int id) {
                    return activity.findViewById(id);
                }
            });
        } else if (target instanceof Dialog) {
            final Dialog dialog = (Dialog) target;
            inject(target, new ViewFinder() {
                @Override
                public View find(int id) {
                    return dialog.findViewById(id);
                }
            });
        } else if (target instanceof View) {
            // A View target is its own root, so its fields come from its own subtree.
            inject(target, (View) target);
        } else {
            // Targets of any other kind must use the overload that takes a root view.
            throw new IllegalArgumentException("no views to inject from in " + target);
        }
    }

    /** Looks the views up under root (view holders, fragments, inflated views). */
    public static void inject(Object target, final View root) {
        inject(target, new ViewFinder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private static void inject(final Object target, ViewFinder finder) {
        // For MyActivity extends BaseActivity extends android.app.Activity, only MyActivity and
        // BaseActivity are visited.
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                FindViewById annotation = field.getAnnotation(FindViewById.class);
                if (annotation == null) {
                    continue;
                }
                // An id that is not found gives null, and the null is set into the field without
                // error.
                View view = finder.find(annotation.value());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    // Field.set rejects a view whose class does not fit the field's type. The
                    // message is rethrown naming the class and the field.
                    throw new IllegalArgumentException("view " + view + " does not fit field "
                            + c.getName() + "." + field.getName(), e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick annotation = method.getAnnotation(OnClick.class);
                if (annotation == null) {
                    continue;
                }
                final Class<?>[] params = method.getParameterTypes();
                // The parameter must accept any View, so View or Object is allowed but Button is
                // rejected.
                if (params.length > 1 || (params.length == 1 && !params[0].isAssignableFrom(View.class))) {
                    throw new IllegalArgumentException("@OnClick method must take a View or nothing: "
                            + c.getName() + "." + method.getName());
                }
                method.setAccessible(true);
                // A single listener instance serves every id of the method. It captures the target
                // and the method.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (params.length == 1) {
                                method.invoke(target, v);
                            } else {
                                method.invoke(target);
                            }
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            // The method's own unchecked exception or error reaches the click
                            // dispatch unwrapped. Checked exceptions are wrapped in a
                            // RuntimeException.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        }
                    }
                };
                for (int id : annotation.value()) {
                    View view = finder.find(id);
                    // Unlike fields, click ids that are not found are skipped silently.
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    /**
     * A name-prefix test, so classes in other packages count as the app's own and are walked.
     */
    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
