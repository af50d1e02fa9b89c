/*
 * Search screen: a SearchEdit bar above a ListView of games loaded from a search URI. search(key)
 * rejects empty keys, ignores a repeat of the current key, saves the key to preferences and to
 * XArcadeApp, then swaps in a new GameListAdapter over a ResourcePaginatedList and starts loading
 * it. Tapping a result opens GameDetailActivity with that GameTO, and starting a game swaps the
 * content for a LoadingView. The saved preference key lets a new instance rerun its search until
 * onDestroy removes it.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.model.ResourcePaginatedList;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.GameListAdapter;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LoadingView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.SearchEdit;

/**
 * 搜索页
 *
 */
public class SearchActivity extends BaseActivity {

	private GameListAdapter mAdapter;
	private ListView mListView;
	private SearchEdit mSearchEdit;
	private XArcadeApp mApp;
	private RelativeLayout mLayout;
	private View mRightLine;
	private int mRightW;
	private String mKey;
	protected LoadingView mLoadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApp = XArcadeApp.get();
		mLayout = new RelativeLayout(this);
		mLayout.setBackgroundResource(R.drawable.bg_main);
		mSearchEdit = new SearchEdit(this);
		// Starting text comes from the app-wide key; a key found in preferences below overrides
		// it.
		mSearchEdit.setText(mApp.getSearchKey());
		mSearchEdit.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, mApp.getIntForScalX(74)));
		mSearchEdit.setOnSearchListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		mSearchEdit.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		mSearchEdit.getEditText().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Searches once, on the key's press; returns false, so the Enter key still
				// reaches the edit text after the search runs.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
				}
				return false;
			}
		});
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The list's top margin is 66 scaled units while the bar is 74 high, so the bar overlaps
		// the list by 8 units; the bar is added after the list and draws on top.
		llp.topMargin = mApp.getIntForScalX(66);
		// The id lets the right-edge strip be placed BELOW the list.
		final int ID_LISTVIEW = 1001;
		mListView = new ListView(this);
		mListView.setCacheColorHint(mApp.getColor(R.color.transparent));
		mListView.setId(ID_LISTVIEW);
		mListView.setDivider(null);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setLayoutParams(llp);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// GameDetailActivity reads this extra under the same KEY_GAMETO key.
				GameTO to = (GameTO) mAdapter.getItem(position);
				if (to != null) {
					Intent intent = new Intent(mApp, GameDetailActivity.class);
					intent.putExtra(KEY_GAMETO, to);
					startActivityForResult(intent, 0);
				}
			}
			
		});
		// A key is present only if one was saved under KEY_SEARCH_KEY and onDestroy has not yet
		// removed it; it is searched at once.
		String key = PreferenceUtil.getInstance(this).getString(KEY_SEARCH_KEY, null);
		if (!TextUtils.isEmpty(key)) {
			mSearchEdit.setText(key);
			search(key);
		}
		// A black strip 21 scaled units wide along the right edge, laid out below the list.
		mRightW = mApp.getIntForScalX(21);
		mRightLine = new View(this);
		mRightLine.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(mRightW, RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.BELOW, ID_LISTVIEW);
		mRightLine.setLayoutParams(rllp);
		mLayout.addView(mListView);
		mLayout.addView(mSearchEdit);
		mLayout.addView(mRightLine);
		setContentView(mLayout);
	}

	@Override
	public void onStartGame(GameTO to) {
		mLoadingView = new LoadingView(this, to);
		setContentView(mLoadingView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mLoadingView != null) {
			showLoadingImage();
		}
	}

	private void showLoadingImage() {
		if (mLoadingView != null) {
			if (XArcadeApp.get().isProt()) {
				mLoadingView.onProt();
			} else {
				mLoadingView.onLand();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		XArcadeApp.get().setCurrentActivity(this);
	}
	
	private void search() {
		search(mSearchEdit.getText());
	}
	
	private void search(String key) {
		// Null or empty keys only show a toast and leave the current results in place.
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this, R.string.toast_search_key_empty, Toast.LENGTH_SHORT).show();
		} else if (mKey == null || !mKey.equals(key)) {
			mSearchEdit.hideKeyboard();
			mKey = key;
			PreferenceUtil.getInstance(this).saveString(KEY_SEARCH_KEY, mKey);
			mApp.setSearchKey(key);
			mListView.setVisibility(View.VISIBLE);
			// The old adapter is torn down before its replacement takes over.
			if (mAdapter != null) {
				mAdapter.onDestroy();
			}
			Uri uri = UriUtil.getSearchUri(key);
			ResourcePaginatedList loader = new ResourcePaginatedList(uri, true);
			mAdapter = new GameListAdapter(loader, true);
			mAdapter.setRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing mKey lets search() pass the repeat check and rerun with the text
					// now in the bar.
					mKey = null;
					search();
				}
			});
			// Loading starts before the adapter is attached to the list.
			loader.startLoadItems();
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the key removed, the next instance starts from the app-wide key and runs no search
		// on creation.
		PreferenceUtil.getInstance(this).remove(KEY_SEARCH_KEY);
		if (mAdapter != null) {
			mAdapter.onDestroy();
		}
		// Drops the view references once the adapter has been destroyed.
		mAdapter = null;
		mListView = null;
		mLayout = null;
	}

}
