/*
 * Keeps the in-memory list of timing-mode timers and persists it as one Gson JSON array in a
 * single SQLite row, found by a fixed marker in its type column. Creating the singleton loads that
 * row through TimerDBHelper. addTiming, findTiming and clear only touch the list in memory, while
 * saveTimings writes the list it is given over the row, or inserts the row if it is missing. When
 * nothing is stored, two default timers with ids 1 and 2 are supplied.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.bean.TimingArm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 定时模式定时器 管理类
 */
public class TimerManager {
    private static TimerManager instance;
    // 定时器列表
    private ArrayList<TimingArm> timings = new ArrayList<>();
    /**
     * Also used as the database file name by TimerDBHelper.
     */
    private final String tableName = "timer";
    private TimerDBHelper dbHelper;
    private final String dataColumn = "table_data";
    private final String typeColumn = "type";
    /**
     * The literal stored in typeColumn that marks the row holding the timer list.
     */
    private final String typeValue = "type_value";

    private TimerManager() {
        dbHelper = new TimerDBHelper(MyApp.getInstance().getBaseContext());
        loadTimings();
    }

    /**
     * Creating the instance reads the database, so the first call does disk I/O.
     */
    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                instance = new TimerManager();
            }
        }

        return instance;
    }

    /**
     * Duplicates are judged by TimingArm.equals; the change stays in memory until saveTimings is
     * called.
     */
    public void addTiming(TimingArm timingArm) {
        if (!timings.contains(timingArm)) {
            timings.add(timingArm);
        }
    }

    /**
     * Linear search that returns the first timer with this id, or null.
     */
    public TimingArm findTiming(int timerId) {
        for (TimingArm timingArm : timings) {
            if (timingArm.getTimerId() == timerId) {
                return timingArm;
            }
        }
        return null;
    }

    public void clear() {
        timings.clear();
    }

    /**
     * Returns the live list, so edits by the caller change this manager's state.
     */
    public ArrayList<TimingArm> getTimings() {
        return timings;
    }

    /**
     * 从数据库中取定时器列表
     *
     * @return
     */
    private ArrayList<TimingArm> loadTimings() {
        if (timings != null) {
            timings.clear();
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            //查询获得游标
            Cursor cursor = db.rawQuery("select * from " + tableName + " where " + typeColumn + "='"
                    + typeValue + "'", null);
            //判断游标是否为空
            if (cursor != null) {
                //移动游标
                while (cursor.moveToNext()) {
                    // 读取json数据并转成list
                    String json = cursor.getString(cursor
                            .getColumnIndex(dataColumn));
                    Gson gson = new Gson();
                    // Each matching row replaces the list, so when several rows match, the last
                    // one read wins. A null column gives null, which the default fill below
                    // handles.
                    timings = gson.fromJson(json,
                            new TypeToken<ArrayList<TimingArm>>() {
                            }.getType());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or failed load yields two TimingArm objects with ids 1 and 2 and nothing else
        // set; they are not written back here.
        if (timings == null || timings.size() == 0) {
            timings = new ArrayList<>();
            TimingArm timing = new TimingArm();
            TimingArm timing2 = new TimingArm();
            timing.setTimerId(1);
            timing2.setTimerId(2);
            timings.add(timing);
            timings.add(timing2);
        }

        return timings;
    }

    /**
     * 将ArrayList<TimingArm>转为gson存入数据库表中
     *
     * @param timings
     */
    public void saveTimings(ArrayList<TimingArm> timings) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(timings);

            // Updates the row when at least one row of this type exists, otherwise inserts one, so
            // writes through this method alone keep a single row. The JSON is bound as a
            // parameter, and only constants are concatenated.
            boolean hasData = false;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select count(*) from " + tableName
                    + " where " + typeColumn + "='" + typeValue + "'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // count(*) yields one row, so hasData is true when at least one row of this
                    // type exists.
                    hasData = cursor.getInt(0) > 0;
                }
            }
            if (hasData) {
                db.execSQL("UPDATE  " + tableName + " SET " + dataColumn + "=?" + " WHERE " + typeColumn
                        + "='" + typeValue + "'", new String[]{json});
                db.close();
                cursor.close();
            } else {
                db.execSQL("insert into " + tableName + " (" + dataColumn
                        + "," + typeColumn + ") values(?,'" + typeValue
                        + "')", new String[]{json});
                db.close();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建timer 表
     *
     */
    private class TimerDBHelper extends SQLiteOpenHelper {
        Context context;

        public TimerDBHelper(Context context) {
            // The database file is named after the table and opened at version 1.
            this(context, tableName, null, 1);
        }

        public TimerDBHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is assigned automatically; the JSON goes in dataColumn and the marker in
            // typeColumn.
            db.execSQL("create table if not exists " + tableName
                    + "(_id integer primary key autoincrement," + dataColumn
                    + " text," + typeColumn + " varchar(100)" + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Deletes the whole database file, not just the table.
         */
        public void deleteDatabase() {
            context.deleteDatabase(tableName);
        }
    }
}
