/*
 * Keeps a newest-first in-memory list of notification history entries, backed by a table in a
 * per-app SQLite database, plus a static unread count. Building the singleton opens the helper and
 * loads up to 500 stored rows, counting those with read 0. addHistory, markRead and deleteByHost
 * each change the table, the list and the count together. A local broadcast carrying the count
 * goes out when the count rises to 1 or falls to 0.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.bean.HistoryInfo;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.utils.L;

import java.util.ArrayList;
import java.util.Iterator;

public class NotifyManage {
	//通知表
	private static final String TABLE_NAME = "notify";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_CURRENT_HOST = "currenthost";
	private static final String COLUMN_VALUE= "value";
	private static final String COLUMN_READ = "read";

	/**
	 * Static, so clearInstance does not reset it; only loadHistory, run by a new instance, sets it
	 * back to 0 before recounting.
	 */
	private static int unreadCount = 0;
	private static NotifyManage instance;
	/**
	 * Newest first: loadHistory appends rows from a time DESC query and addHistory inserts at
	 * index 0.
	 */
	private ArrayList<HistoryInfo> historyList=new ArrayList<>();
	private DBHelper dbHelper = null;
	private NotifyManage() {
		dbHelper = new DBHelper(MyApp.getInstance());
		loadHistory();
	}

	/** 获取通知类单例 */
	public static NotifyManage getInstance() {
		if (instance == null) {
			instance = new NotifyManage();
		}
		return instance;
	}

	/** 清除实例 */
	public void clearInstance() {
		// Only drops the static reference; the next getInstance builds a new instance that reloads
		// the list from the table.
		instance = null;
	}


	/**
	 * Null is ignored. Each added entry raises the count by one, and only the step from 0 to 1
	 * broadcasts; with the count at 3, a new entry makes it 4 with no broadcast.
	 */
	public void addHistory(HistoryInfo history){
		if (history != null) {
			unreadCount++;
			if (unreadCount == 1) {
				notifyUnreadChanged(unreadCount);
			}
			historyList.add(0, history);
			saveHistory(history);
		}
	}


	/**
	 * Returns the live list, so callers see later adds and removals.
	 */
	public ArrayList<HistoryInfo> getHistory(){
		 return historyList;
	}


	 // 加载历史消息
	private final String queryLimit = "500";
	/**
	 * Rows beyond the 500 newest stay in the table but are neither listed nor counted as unread.
	 */
	private void loadHistory() {
		unreadCount = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = COLUMN_TIME + " DESC";
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_TIME,COLUMN_TITLE,COLUMN_CURRENT_HOST,
				COLUMN_VALUE,COLUMN_READ }, selection, selectionArgs, null, null, orderBy, queryLimit);
		while (cursor.moveToNext()) {
			String timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
			String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
			L.logInfo("title==" + (title == null ? "null" : title));
			String  currentHost= cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_HOST));
			String  value= cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
			int read = cursor.getInt(cursor.getColumnIndex(COLUMN_READ));
			if (read==0) {unreadCount++;}

			HistoryInfo history = new HistoryInfo();
			history.setTitle(title);
			history.setContent(value);
			history.setTime(timeStamp);
			// The host column holds the device id as text, written by saveHistory with
			// String.valueOf.
			history.setDeviceId(Integer.parseInt(currentHost));
			history.setRead(read);
			historyList.add(history);
		}
		cursor.close();
		db.close();
	}

	/** 更改阅读标志为已阅读 */
	public void markRead(HistoryInfo history) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_READ, 1);
			String whereClause = COLUMN_TIME + "=? AND " + COLUMN_READ + "=0";
			// time is the primary key, so this matches at most one row, and none when the entry is
			// already read or deleted.
			String[] whereArgs = { "" + history.getTime() };
			int updated = db.update(TABLE_NAME, values, whereClause, whereArgs);
			// Only an entry that was unread lowers the count, and its listed copy is marked read so
			// that deleteByHost does not count it again. The broadcast fires only when the last
			// unread entry is cleared.
			if (updated > 0 && unreadCount > 0) {
				int index = historyList.indexOf(history);
				if (index >= 0) {
					historyList.get(index).setRead(1);
				}
				unreadCount--;
				if (unreadCount == 0) {
					notifyUnreadChanged(unreadCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * At every call site the count sent is either 1 or 0.
	 */
	private void notifyUnreadChanged(int unreadCount) {
		Intent unreadStatusIntent = new Intent();
		unreadStatusIntent.setAction(Constant.msgUnreadStatusAction);
		unreadStatusIntent.putExtra(Constant.extraData, unreadCount);
		MyApp.sendLocalBroadcast(unreadStatusIntent);
	}

	/**
	 * The title column gets the name of the host matching the entry's device id, not the entry's
	 * own title, and stays null when no host matches; loadHistory reads it back as the title.
	 * Exceptions are printed and not rethrown.
	 */
	private void saveHistory(HistoryInfo history) {
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TIME, history.getTime());
			Host host = HostManage.getInstance().getHostByDeviceId(history.getDeviceId());
			if(host != null){
				values.put(COLUMN_TITLE, host.getName());
			}
			values.put(COLUMN_CURRENT_HOST, String.valueOf(history.getDeviceId()));
			values.put(COLUMN_VALUE, history.getContent());
			values.put(COLUMN_READ, history.getRead());
			db = dbHelper.getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}


	public int getUnreadCount(){
		return unreadCount;
	}

	/**
	 * Matches at most one row, since time is the primary key; it changes neither the list nor the
	 * count.
	 */
	private void deleteByTime(String time) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String whereClause = COLUMN_TIME + "=?";
			String[] whereArgs = { time };
			db.delete(TABLE_NAME, whereClause, whereArgs);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}


	/** 根据主机删除数据 */
	public void deleteByHost(Host host) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			String whereClause = COLUMN_CURRENT_HOST + "=?";
			// Matches rows by the text form of the device id, the same form saveHistory stores.
			String[] whereArgs = { String.valueOf(host.getXDevice().getDeviceId()) };
			db.delete(TABLE_NAME, whereClause, whereArgs);
			db.close();
			L.logInfo("tag", "size11==" +  historyList.size());
			// Iterator.remove drops matching entries during the walk, and each unread one lowers
			// the count. With the count at 2 and both unread entries on this host, it goes 2 to 1
			// to 0 and broadcasts once.
			for (Iterator<HistoryInfo> iter = historyList.iterator(); iter
					.hasNext(); ) {
				HistoryInfo history=iter.next();
				if (history.getDeviceId()==host.getXDevice().getDeviceId()) {
					if (history.getRead()==0) {
						unreadCount--;
						L.logInfo("tag", "size=" + unreadCount);
						if (unreadCount == 0) {
							notifyUnreadChanged(unreadCount);
						}
					}
					iter.remove();
				}
			}
			L.logInfo("tag", "size22==" +  historyList.size());
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
		}
	}

	public class DBHelper extends SQLiteOpenHelper {
		private static final String TAG = "SQLiteHelper";
		private static final int DATABASE_VERSION = 1;
		private Context context;

		/**
		 * Names the file notify plus the app id plus .db, at version 1 with no cursor factory.
		 */
		public DBHelper(Context context) {
			this(context, TABLE_NAME+MyApp.getInstance().getAppId()+".db", DATABASE_VERSION);
		}

		public DBHelper(Context context, String dbName) {
			this(context, dbName, DATABASE_VERSION);
		}

		public DBHelper(Context context, String dbName, int version) {
			this(context, dbName, null, version);
		}

		public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
			this.context = context;
		}

		//创建通知表
		@Override
		public void onCreate(SQLiteDatabase db) {
			 // The primary key on time is what lets markRead and deleteByTime address a single
			 // entry by its time.
			 db.execSQL("CREATE TABLE "+TABLE_NAME+"("+COLUMN_TIME+" varchar(100) primary key, " +
						COLUMN_TITLE+" TEXT, "+
						COLUMN_CURRENT_HOST+" TEXT, "+
						COLUMN_VALUE+" TEXT,"+
						COLUMN_READ+" INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		}

	}

}
