/*
 * Turns one advertisement JSON object into an AdvTO, registered under the type name Clz.AdvTO.
 * Absent keys give optString's empty string and optInt or optLong's 0, so missing fields never
 * fail the parse.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.Clz;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

import org.json.JSONObject;

public class AdvTOParser implements JsonParser<AdvTO>{
	@Override
	public String getDataType() {
		return Clz.AdvTO.name();
	}
	@Override
	public AdvTO parseObject(JSONObject o) throws ParserException {
		LOG.hj("AdvTO", o + "");
		AdvTO to = new AdvTO();
		to.icon = o.optString("ICON");
		to.link = o.optString("LINK");
		to.desc = o.optString("DESC");
		// The end date is kept as the raw string, unparsed.
		to.endDate = o.optString("END_DATE");
		to.title = o.optString("TITLE");
		to.type = o.optInt("TYPE");
		to.id = o.optLong("ID");
		return to;
	}
	
}
