/*
 * Contract for services that are set up with the HApplication and asked to initialize user data.
 */
package cn.velmeria.health.app;

public interface BaseService {
	void onCreate(HApplication application);
	void initUser();
}
