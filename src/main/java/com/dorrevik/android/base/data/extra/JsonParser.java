package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.exception.ParserException;

import org.json.JSONObject;

/**
 * Turns one JSON object of a reply's DATA into a data object.
 */
public interface JsonParser<T> {

    /**
     * The reply's CLZ value this parser reads.
     */
    String getDataType();

    T parseObject(JSONObject o) throws ParserException;
}
