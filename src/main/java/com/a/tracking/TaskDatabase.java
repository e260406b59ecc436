/*
 * Keeps pending hits in one SQLite table, tb_waitTask, inside database file com.at.db at version
 * 1. addTask and saveTask insert a Hit's values, getTasks reads every row back as a Hit ordered by
 * timestamp, and deleteTask removes a row by _id. The write methods report a failure as false
 * instead of throwing.
 */
package com.a.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TaskDatabase extends SQLiteOpenHelper {
  /**
   * getTasks reads columns by position, so index 0 is _id, 1 is url and 2 is time_stamps.
   */
  private static final String[] COLUMNS = { "_id", "url", "time_stamps" };
  
  /**
   * Constructor
   */
  public TaskDatabase(Context context) {
    super(context, "com.at.db", null, 1);
  }
  
  
  /**
   * @return the stored tasks, oldest first; an empty list if reading fails
   */
  public ArrayList<Hit> getTasks() {
    
    SQLiteDatabase database = this.getReadableDatabase();
    ArrayList<Hit> tasks = new ArrayList<Hit>();
    Cursor cursor = null;
    try {
      cursor = database.query("tb_waitTask", TaskDatabase.COLUMNS, null,
          null, null, null, "time_stamps ASC");
      
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          // The count check is needed because the do-while reads the first row before testing the
          // cursor.
          cursor.moveToFirst();
          do {
            // Positions follow COLUMNS, so Hit receives url, id and timestamp in that order.
            Hit task = new Hit(cursor.getString(1), cursor.getInt(0), cursor.getLong(2));
            tasks.add(task);
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) cursor.close();
    }
    return tasks;
  }
  
  
  public boolean deleteTask(int id) {
    boolean success;
    try {
      SQLiteDatabase database = this.getWritableDatabase();
      database.delete("tb_waitTask", "_id=?", new String[] { Integer.toString(id) });
      success = true;
    } catch (Exception e) {
      success = false;
    }
    return success;
  }
  
  
  public boolean saveTask(Hit task) {
    boolean success;
    try {
      SQLiteDatabase database = this.getWritableDatabase();
      database.insert("tb_waitTask", null, task.toValues(0));
      success = true;
    } catch (Exception e) {
      success = false;
    }
    return success;
  }
  
  
  public boolean addTask(String url) {
    return this.saveTask(new Hit(url));
  }
  
  
  @Override
  public void onCreate(SQLiteDatabase database) {
    // The table's column order differs from COLUMNS, but queries select by name, so reads are
    // unaffected.
    database.execSQL("CREATE TABLE IF NOT EXISTS tb_waitTask ("
        + "time_stamps INTEGER NOT NULL , url"
        + " TEXT NOT NULL , _id INTEGER PRIMARY KEY );");
  }
  
  
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
  }
  
}
