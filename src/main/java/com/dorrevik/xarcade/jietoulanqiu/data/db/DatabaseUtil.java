/*
 * Stores the downloaded games in the local table. A process-wide singleton wraps one DBHelper; the
 * generic insert, update, get and delete each lock on that helper, log any exception and return 0
 * or null instead of throwing. The game methods map GameTO to and from rows, with the snapshot
 * list stored as one comma-joined string, and keep two launch counters per game. destory() closes
 * the helper and clears the singleton so the next getInstance builds a fresh one; game methods
 * that touch mDbHelper directly throw NullPointerException on an instance already destroyed.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseUtil implements GameColumns {

	private static DatabaseUtil instance;

	/**
	 * Synchronized so two threads cannot create two instances; the context passed first is the one
	 * the helper keeps.
	 */
	public synchronized static DatabaseUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseUtil(context);
		}
		return instance;
	}

	public static void destory() {
		if (instance != null) {
			instance.onDestory();
		}
	}

	public void onDestory() {
		// Clearing the singleton first means a later getInstance creates a new helper rather than
		// returning this closed one.
		instance = null;
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	private DatabaseUtil(Context context) {
		mDbHelper = new DBHelper(context);

	}

	private DBHelper mDbHelper;

	public long insert(String tableName, ContentValues cv) {

		if (mDbHelper == null) {
			// A closed instance returns 0; SQLiteDatabase.insert itself returns -1 on failure,
			// such as a duplicate gid.
			return 0;
		} else {
			// Locking on the helper serializes all database calls made through this instance.
			synchronized (mDbHelper) {
				long i = 0;
				try {
					i = mDbHelper.getWritableDatabase().insert(tableName, null,
							cv);
				} catch (Exception e) {
					LOG.Exception("insert", e);
				}
				return i;
			}
		}
	}

	/**
	 * Returns the number of rows updated, 0 on an error.
	 */
	public int update(String tableName, ContentValues values, String where,
			String[] whereArg) {

		if (mDbHelper != null) {
			synchronized (mDbHelper) {
				int i = 0;
				try {
					i = mDbHelper.getWritableDatabase().update(tableName, values,
							where, whereArg);
				} catch (Exception e) {
					LOG.Exception("update", e);
				}
				return i;
			}
		} else {
			return 0;
		}
	}

	public Cursor get(String tableName, String[] columns, String where,
			String[] whereArgs, String order) {
		Cursor c = null;
		if (mDbHelper == null) {
			c = null;
		} else {

			synchronized (mDbHelper) {
				try {
					c = mDbHelper.getReadableDatabase().query(tableName,
							columns, where, whereArgs, null, null, order);
				} catch (Exception e) {
					LOG.Exception("get", e);
				}
				// The cursor is returned open and the lock is released; the caller must close it.
				return c;
			}
		}
		return c;
	}

	public int delete(String tableName, String where, String[] whereArgs) {
		if (mDbHelper != null) {
			synchronized (mDbHelper) {
				int count = 0;
				try {
					count = mDbHelper.getWritableDatabase().delete(tableName,
							where, whereArgs);
				} catch (Exception e) {
					LOG.Exception("delete", e);
				}
				return count;
			}
		}
		return 0;
	}

	public void addDownloadTO(GameTO to) {
		// Ensures the database exists before the insert; the returned database is not used.
		mDbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(GameColumns.ID, to.id);
		cv.put(GameColumns.NAME, to.name);
		cv.put(GameColumns.ICON, to.icon);
		cv.put(GameColumns.FILE_SIZE, to.fileSize);
		cv.put(GameColumns.CATEGORY_NAME, to.category);
		cv.put(GameColumns.NUM_BY_BUTTON, to.num_by_button);
		cv.put(GameColumns.DPLUSX, to.dplusx);
		// START_CNT and position start at 0; ALL_START_CNT is not set here.
		cv.put(GameColumns.START_CNT, 0);
		cv.put(GameColumns.INDEX, 0);
		cv.put(GameColumns.LANGUAGE, to.language);
		cv.put(GameColumns.URL, to.downUrl);
		cv.put(GameColumns.CNT_URL, to.cntUrl);
		cv.put(GameColumns.DESC, to.desc);
		if (to.snapshontArr != null) {
			StringBuffer buffer = new StringBuffer();

			// For example {"a.png","b.png"} is stored as "a.png,b.png"; parserGameTO splits on
			// commas, so an entry containing a comma comes back as two.
			for (int i = 0; i < to.snapshontArr.length; i++) {
				String s = to.snapshontArr[i];
				buffer.append(s);
				if (i < to.snapshontArr.length - 1) {
					buffer.append(",");
				}
			}
			cv.put(GameColumns.SANAPSHONT, buffer.toString());
		}
		// The insert result is ignored, so re-adding a stored gid leaves the existing row
		// unchanged.
		insert(DBHelper.TABLE_NAME, cv);
	}

	/**
	 * This order fixes the indices parserGameTO reads: 0 is the id, 12 the joined snapshot string.
	 */
	private static final String[] sGameAllColumns = {
			GameColumns.ID,
			GameColumns.NAME,
			GameColumns.ICON,
			GameColumns.CATEGORY_NAME,
			GameColumns.FILE_SIZE,
			GameColumns.NUM_BY_BUTTON,
			GameColumns.DPLUSX,
			GameColumns.LANGUAGE,
			GameColumns.INDEX,
			GameColumns.URL,
			GameColumns.CNT_URL,
			GameColumns.DESC, 
			GameColumns.SANAPSHONT };

	public void removeDownloadTO(long gid) {
		mDbHelper.getWritableDatabase();
		String where = GameColumns.ID + "=?";
		String[] args = new String[] { Long.toString(gid) };
		delete(DBHelper.TABLE_NAME, where, args);
	}

	public void updataIndex(long gid, int index) {
		mDbHelper.getWritableDatabase();
		String where = GameColumns.ID + "=?";
		String[] args = new String[] { Long.toString(gid) };
		ContentValues values = new ContentValues();
		values.put(GameColumns.INDEX, index);
		update(DBHelper.TABLE_NAME, values, where, args);
	}

	public void onAddStartCnt(long gid) {
		mDbHelper.getWritableDatabase();
		String where = GameColumns.ID + "=?";
		String[] args = new String[] { Long.toString(gid) };
		String[] s = new String[] { GameColumns.START_CNT ,GameColumns.ALL_START_CNT};
		Cursor c = null;
		try {
			c = get(DBHelper.TABLE_NAME, s, where, args, null);
			// An unknown gid changes nothing.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// For example START_CNT 3 and ALL_START_CNT 10 become 4 and 11; the read and the
				// write are separate calls, each locked only for itself.
				int re = c.getInt(0);
				re++;
				ContentValues values = new ContentValues();
				values.put(GameColumns.START_CNT, re);
				
				int re2 = c.getInt(1);
				re2++;
				values.put(GameColumns.ALL_START_CNT, re2);
				
				update(DBHelper.TABLE_NAME, values, where, args);
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Only START_CNT is reset, for every row, so it counts launches since the last reset while
	 * ALL_START_CNT keeps the running total.
	 */
	public void cleanStartCnt() {
		mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(GameColumns.START_CNT, 0);
		update(DBHelper.TABLE_NAME, values, null, null);
	}

	public GameTO getGameTO(long gid) {
		String where = GameColumns.ID + "=?";
		String[] args = new String[] { Long.toString(gid) };
		Cursor c = null;
		try {
			// At most one row matches the gid, so the ordering has no effect here.
			c = get(DBHelper.TABLE_NAME, sGameAllColumns, where, args,
					GameColumns.INDEX);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				return parserGameTO(c);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private GameTO parserGameTO(Cursor c) {
		GameTO to = new GameTO();
		to.id = c.getLong(0);
		to.name = c.getString(1);
		to.icon = c.getString(2);
		to.category = c.getString(3);
		to.fileSize = c.getLong(4);
		to.num_by_button = c.getInt(5);
		to.dplusx = c.getInt(6);
		to.language = c.getString(7);
		to.index = c.getInt(8);
		to.downUrl = c.getString(9);
		to.cntUrl = c.getString(10);
		to.desc = c.getString(11);
		String sanapshontStr =  c.getString(12);
		if (sanapshontStr != null) {
			// No stored string leaves snapshontArr null; an empty stored string gives an array
			// with one empty entry.
			to.snapshontArr = sanapshontStr.split(",");
		}
		return to;
	}

	public List<GameTO> getDownlaodedTOs() {
		
		List<GameTO> list = new ArrayList<GameTO>();
		Cursor c = null;
		try {
			// Sorted by position ascending, then by total launches descending: two games at
			// position 0 launched 9 and 5 times come in that order.
			c = get(DBHelper.TABLE_NAME, sGameAllColumns, null, null, INDEX+","+ALL_START_CNT+" DESC");
			// If get returned null, the NullPointerException is caught below and an empty list is
			// returned; a later failure returns the rows read so far.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				GameTO to = parserGameTO(c);
				list.add(to);
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public Map<Long, Integer> getStartCntMap() {
		mDbHelper.getWritableDatabase();
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		Cursor c = null;
		String[] s = new String[] { GameColumns.ID, GameColumns.START_CNT };
		// Only games launched since the last cleanStartCnt appear, so the map is empty right after
		// a reset.
		String where = GameColumns.START_CNT + ">0";
		try {
			c = get(DBHelper.TABLE_NAME, s, where, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				long i = c.getLong(0);
				int n = c.getInt(1);
				map.put(i, n);
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

}
