/*
 * Reads a server reply's CODE and MSG into a SimpleReplyTO, registered under Clz.SimpleReplyTO;
 * absent keys leave empty strings, and the object is returned even if reading fails.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.xarcade.jietoulanqiu.data.to.Clz;
import com.dorrevik.xarcade.jietoulanqiu.data.to.SimpleReplyTO;

import org.json.JSONObject;

public class SimpleReplyTOParser implements JsonParser<SimpleReplyTO> {

	@Override
	public String getDataType() {
		return Clz.SimpleReplyTO.name();
	}

	@Override
	public SimpleReplyTO parseObject(JSONObject o) throws ParserException {
		SimpleReplyTO s = new SimpleReplyTO();
		try {
			// CODE is kept as a string, so callers compare it as text.
			s.code = o.optString("CODE");
			s.msg = o.optString("MSG");
		} catch (Exception e) {

		}
		return s;
	}

}
