/*
 * Holds column names for row insert and upload times; DBDiseaseConfig takes its insert_dt column
 * from here.
 */
package cn.velmeria.health.db;

public interface DBConstants {
	String COLUMN_NAME_INSERT_DT = "insert_dt";
	String COLUMN_NAME_UPLOAD_DT = "upload_dt";
}
