/*
 * Holds the app-wide database helper in a lazily created singleton. initDataBase must run before
 * getHealthDBHelper returns a non-null helper, and each call replaces the helper and opens the
 * database again.
 */
package cn.velmeria.health.manager;

import android.content.Context;

import cn.velmeria.health.db.HealthDBHelper;

public class DBManager {
	private static volatile DBManager instance;
	private HealthDBHelper dbHelper;
	public static DBManager getInstance() {
		if(instance == null){
			synchronized(DBManager.class){
				if(instance == null){
					instance = new DBManager();
				}
			}
		}
		return instance;
	}
	private DBManager(){}
	
	public boolean initDataBase(Context context){
		dbHelper = new HealthDBHelper(context);
		return dbHelper.openDatabase();
	}
	public HealthDBHelper getHealthDBHelper(){
		return dbHelper;
	}
	
}
