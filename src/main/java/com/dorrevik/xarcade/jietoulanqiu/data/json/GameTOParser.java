/*
 * Builds a GameTO from a server game object: top-level fields, download data nested under "PKG",
 * and the "SNAPSHOTS" array. It then looks for the game's file in the default download directory;
 * if the file exists and ArcadeManager reports the game neither downloaded nor downloading, it
 * registers the game with addDownloadedTO. Errors in that check are swallowed, and the object is
 * returned either way.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.data.to.Clz;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTOParser implements JsonParser<GameTO> {

	@Override
	public String getDataType() {
		return Clz.GameTO.name();
	}

	@Override
	public GameTO parseObject(JSONObject o) throws ParserException {
		LOG.hj("GameTOParser", o + "");
		GameTO g = new GameTO();
		g.id = o.optLong("ID");
		g.icon = o.optString("ICON");
		g.name = o.optString("NAME");
		g.desc = o.optString("DESCRIPTION");
		g.language = o.optString("LANGUAGE_TYPE");
		g.category = o.optString("CATEGORY");
		if (o.has("PKG")) {
			// If "PKG" is present but not an object, po is null and the next line throws
			// NullPointerException, which this method does not catch.
			JSONObject po = o.optJSONObject("PKG");
			g.downUrl = po.optString("DOWN_URL");
			g.cntUrl = po.optString("URL");
			g.fileSize = po.optLong("FILE_SIZE");
			g.dplusx = po.optInt("DPLUSX");
			g.num_by_button = po.optInt("NUM_BY_BUTTON");
		}
		if (o.has("SNAPSHOTS")) {
			JSONArray arr = o.optJSONArray("SNAPSHOTS");
			// An element getString rejects stays null in the array.
			g.snapshontArr = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				try {
					g.snapshontArr[i] = arr.getString(i);
				} catch (JSONException e) {
				}
			}
		}
		try {
			ArcadeManager am = ArcadeManager.getInstance();
			// Both checks keep a game from being added twice or while its download is running.
			if (!am.IsDownloaded(g.id)&&!am.isDownloading(g.id)) {
				// Without "PKG", downUrl is null; any exception from here on is caught below.
				String romName = ArcadeManager.getEmulatorGameFileNameByUrl(g.downUrl);
				File df = FileHelper.getDefaultDIR();
				File f = new File(df, romName);
				if (f.exists()) {
					am.addDownloadedTO(g);
				}
			}
		} catch (Exception e) {
		}
		return g;
	}

}
