package com.dorrevik.android.base.data.extra;

/**
 * A parser of database cursors; a type only, the app has none.
 */
public interface DbCursorParser {
}
