/*
 * Wraps the SQLite database opened through DBHelper. It offers add, read, update and delete calls
 * for the warnhistory table, as WarnHistory objects, and for the buslist table, as Car objects.
 * The constructor opens one writable connection that every method shares, so closeDB must come
 * last. Row ids are placed directly into the where clauses as integers.
 */
package com.velvalio.aczst.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvalio.aczst.entity.Car;
import com.velvalio.aczst.entity.WarnHistory;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper mHelper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		mHelper = new DBHelper(context);
		db = mHelper.getWritableDatabase();
	}

	/**
	 * 得到所有报警历史列表
	 */
	public List<WarnHistory> getAllWarnList() {
		List<WarnHistory> warnList = new ArrayList<WarnHistory>();

		// Sorting by _id descending returns the newest inserted alarm first, since AUTOINCREMENT
		// ids grow with each insert.
		Cursor cursor = db.query("warnhistory", new String[] { "_id", "time", "title", "text", "busid", "imgurl" },
				null, null, null, null, "_id desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				warnList.add(new WarnHistory(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor
						.getString(3), cursor.getString(4), cursor.getString(5)));
			}
			cursor.close();
		}

		return warnList;

	}

	/**
	 * 删除所有报警记录
	 */
	public boolean deleteAllWarn() {
		boolean flag = false;
		int i = 0;
		// Deletes row by row using the ids just read, so the result is true only when each listed
		// row was removed. An empty table gives 0 == 0 and so true.
		List<WarnHistory> warnList = getAllWarnList();
		for (int j = 0; j < warnList.size(); j++) {
			if (db.delete("warnhistory", "_id" + "=" + warnList.get(j).get_id(), null) > 0) {
				Log.i("DBManager", "删除一条报警记录" + i);
				i++;
			}
		}
		if (i == warnList.size()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 添加报警记录
	 */
	public boolean addWarn(WarnHistory warnHistory) {
		ContentValues cv = new ContentValues();
		cv.put("time", warnHistory.getWarnTime());
		cv.put("title", warnHistory.getWarnTitle());
		cv.put("text", warnHistory.getWarnText());
		cv.put("imgurl", warnHistory.getImgUrl());
		cv.put("busid", warnHistory.getWarnBusID());
		// insert returns -1 on failure, which the row > 0 check turns into false.
		long row = db.insert("warnhistory", null, cv);
		return (row > 0) ? true : false;

	}

	/**
	 * 删除报警记录
	 */
	public boolean deleteWarn(int id) {
		Log.i("shanchu_warn_id", id + "");
		int i = db.delete("warnhistory", "_id" + "=" + id, null);
		return i > 0 ? true : false;
	}

	public List<Car> getAllCarList() {
		List<Car> carList = new ArrayList<Car>();
		// Ordered by _id ascending, i.e. insertion order. The column order here must match the Car
		// constructor's arguments; timezone is read as an int and the rest as strings.
		Cursor cursor = db.query("buslist", new String[] { "_id", "busno", "busid", "bustel", "mastertel", "apnname",
				"apnusername", "apnuserpwd", "timezone", "terminalpwd" }, null, null, null, null, "_id asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				carList.add(new Car(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor
								.getInt(8), cursor.getString(9)));
			}
			cursor.close();
		}
		return carList;
	}

	public Car getCarInfo(int id) {
		// A missing id returns this default-constructed Car, never null.
		Car car = new Car();
		Cursor cursor = db.query("buslist", new String[] { "_id", "busno", "busid", "bustel", "mastertel", "apnname",
				"apnusername", "apnuserpwd", "timezone", "terminalpwd" }, "_id=" + id, null, null, null, "_id desc");
		if (cursor.moveToNext()) {
			car = new Car(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8),
					cursor.getString(9));
		}
		cursor.close();
		return car;
	}

	public boolean deleteCar(int id) {
		Log.i("shanchu_id", id + "");
		int i = db.delete("buslist", "_id" + "=" + id, null);
		return i > 0 ? true : false;
	}

	public boolean deleteAllCar() {
		// Returns false when the table was already empty, since delete then reports zero rows.
		int i = db.delete("buslist", null, null);
		return i > 0 ? true : false;
	}

	public boolean addCar(Car car) {
		ContentValues cv = new ContentValues();
		cv.put("busno", car.getBusno());
		cv.put("busid", car.getBusid());
		cv.put("bustel", car.getBustel());
		cv.put("mastertel", car.getMastertel());
		cv.put("apnname", car.getApnname());
		cv.put("apnusername", car.getApnusername());
		cv.put("apnuserpwd", car.getApnuserpwd());
		cv.put("timezone", car.getTimezone());
		cv.put("terminalpwd", car.getTerminalpwd());
		long row = db.insert("buslist", null, cv);
		// The new row id is written back into the given Car, so after a failed insert its id is
		// -1.
		car.set_id((int) row);
		return (row > 0) ? true : false;

	}

	// 修改车辆数据
	public long updata(ContentValues cv, int id) {
		// Returns the number of rows changed: 0 when no car has this id, and at most 1 since _id
		// is the primary key.
		long row = db.update("buslist", cv, "_id=" + id, null);
		return row;
	}

	// 关闭数据库
	public void closeDB() {
		db.close();
	}
}
