package cn.velmeria.health.app;

/**
 * A manager that the application creates once ({@link HApplication#getManager(Class)}); its
 * {@link HApplication.Manager} fields are filled before onManagerCreate runs.
 */
public abstract class BaseManager {

    public abstract void onManagerCreate(HApplication application);
}
