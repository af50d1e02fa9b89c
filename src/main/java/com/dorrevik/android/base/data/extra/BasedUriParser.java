package com.dorrevik.android.base.data.extra;

/**
 * A parser of data behind a uri of the app's own; a type only, the app has none.
 */
public interface BasedUriParser {
}
