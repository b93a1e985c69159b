package cn.velmeria.health.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.img.BitmapDiskCache;
import cn.velmeria.health.manager.img.BitmapMemCache;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.manager.HWPAvatarManager;

/**
 * The application. It holds one instance of each manager class: {@link #getManager(Class)}
 * creates a manager on first use, fills its {@link Manager} fields, and lets it set itself up
 * ({@link BaseManager#onManagerCreate}, {@link BaseService#onCreate}). Activities and fragments get
 * their {@link Manager} fields filled the same way. Crash reports (ACRA) are set up first, as the
 * account managers add the signed-in user to them.
 */
@ReportsCrashes
public class HApplication extends Application {

    /** Marks a field that is filled with the application's instance of the field's type. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Manager {
    }

    /**
     * The app's own services, looked up by name like the system's ({@link #getSystemService}):
     * the name and the class that the application makes (one instance, as for managers).
     */
    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("health_service_new_data_service", "cn.velmeria.health.manager.NewDataRemindManager");
    }

    private static HApplication instance;

    private final Map<Class<?>, Object> managers = new HashMap<>();

    private int startedActivityCount;

    public static HApplication getInstance() {
        return instance;
    }

    public static Context getAppApplicationContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        instance = this;
        HttpUrlConfig.load(this);
        HConfig.init();
        // where HWPAvatarManager keeps the uploaded avatar (<dir><uid>/<uid>); nothing else sets it
        HWPAvatarManager.m_strFilePath = new File(getFilesDir(), "avatar").getAbsolutePath() + "/";
        BitmapMemCache.init(this);
        BitmapDiskCache.init(this);
        // Before any manager: DeviceManager and the account managers take the database helper
        // when they are first made.
        DBManager.getInstance().initDataBase(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * The application's one instance of the manager class, created on first use. A class with a
     * static getInstance() keeps its own singleton; any other is made with its no-argument
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public <T> T getManager(Class<T> clazz) {
        Object manager;
        synchronized (managers) {
            manager = managers.get(clazz);
            if (manager != null) {
                return (T) manager;
            }
            manager = newManager(clazz);
            // Kept before its fields are filled, so managers that name each other get the same
            // instances.
            managers.put(clazz, manager);
        }
        injectManagers(manager);
        if (manager instanceof BaseManager) {
            ((BaseManager) manager).onManagerCreate(this);
        }
        if (manager instanceof BaseService) {
            ((BaseService) manager).onCreate(this);
            ((BaseService) manager).initUser();
        }
        return (T) manager;
    }

    /** Fills the target's {@link Manager} fields, its superclasses' included. */
    public void injectManagers(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Manager.class) == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, getManager(field.getType()));
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static Object newManager(Class<?> clazz) {
        try {
            try {
                Method getInstance = clazz.getDeclaredMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers()) && clazz.isAssignableFrom(getInstance.getReturnType())) {
                    getInstance.setAccessible(true);
                    return getInstance.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // made with its constructor below
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create manager " + clazz.getName(), e);
        }
    }

    /** The app's own services by their names ({@link #SERVICES}), else the system's. */
    @Override
    public Object getSystemService(String name) {
        String service = SERVICES.get(name);
        if (service != null) {
            try {
                return getManager(Class.forName(service));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service class " + service, e);
            }
        }
        return super.getSystemService(name);
    }

    /** Whether one of the application's activities is started (visible). */
    public boolean isAppOnForeground() {
        return startedActivityCount > 0;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // screens that are not BaseActivity (e.g. MeasureWarnUI) get their managers here
            injectManagers(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
