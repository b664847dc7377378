/*
 * Creates and versions the SQLite file holding two tables: buslist for vehicle and terminal
 * settings, and warnhistory for alarm records. SQLiteOpenHelper calls onCreate on a fresh file and
 * onUpgrade when an older stored version is found.
 */
package com.velvalio.aczst.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cheguanjia.db";
	/**
	 * Raising this number makes onUpgrade run on devices that already hold an older file.
	 */
	private static final int DATABASE_VERSION = 3;
	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	//数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists buslist (_id INTEGER PRIMARY KEY AUTOINCREMENT, busno TEXT, busid TEXT, bustel TEXT, mastertel TEXT," +
				"apnname TEXT,apnusername TEXT,apnuserpwd TEXT,timezone INETGER,terminalpwd TEXT)");
		db.execSQL("create table if not exists warnhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, title TEXT, text TEXT, busid TEXT,imgurl TEXT)");
	}
	//DATABASE_VERSION与现有数据库版本不同时会调用onUpgrade,只重建报警记录表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping only warnhistory loses all alarm records on upgrade. The create if not exists
		// statements then leave the existing buslist rows and its columns as they were.
		db.execSQL("drop table if exists warnhistory");
		onCreate(db);
	}

}
