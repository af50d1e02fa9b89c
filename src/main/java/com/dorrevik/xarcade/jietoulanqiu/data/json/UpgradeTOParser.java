/*
 * Reads an upgrade-check reply into an UpgradeTO: download and page URLs, description, version
 * code "VC" and the force flag. Absent keys give "" or 0, and the object is returned even if
 * reading fails.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.xarcade.jietoulanqiu.data.to.Clz;
import com.dorrevik.xarcade.jietoulanqiu.data.to.UpgradeTO;

import org.json.JSONObject;

public class UpgradeTOParser implements JsonParser<UpgradeTO> {

	@Override
	public String getDataType() {
		return Clz.UpgradeTO.name();
	}

	@Override
	public UpgradeTO parseObject(JSONObject o) throws ParserException {
		UpgradeTO to = new UpgradeTO();
		try {
			to.url = o.optString("DOWN_URL");
			to.cntUrl = o.optString("URL");
			to.desc = o.optString("DESC");
			to.newVersion = o.optInt("VC");
			// The force flag stays an int; a missing key gives 0.
			to.isForceUpgrade = o.optInt("IS_FORCE_UPGRADE");
			to.url =  o.optString("DOWN_URL");
		} catch (Exception e) {

		}
		return to;
	}

}
