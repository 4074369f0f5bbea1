/*
 * Screen for picking the app theme from a three-column grid. onCreate sets the layout, binds views
 * and then calls setupToolbar. setupToolbar also paints the background, builds the adapter and
 * registers with EventBus, which onDestroy undoes. The toolbar's save item applies the theme the
 * adapter has selected and closes the screen. A CHANGE_THEME event repaints the background.
 */
package com.galrovan.music.ui.theme;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrovan.music.event.AppEvent;
import com.galrovan.music.pservices.PlayerController;
import com.galrovan.music.ui.base.BaseActivity;
import com.utility.R;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeThemeActivity extends BaseActivity {
	@BindView(R.id.container)
	View container;
	@BindView(galrovan.team.music.player.R.id.toolbar)
	Toolbar toolbarChangeTheme;
	@BindView(galrovan.team.music.player.R.id.ll_banner_bottom)
	LinearLayout llBannerBottom;
	@BindView(galrovan.team.music.player.R.id.rv_themes)
	RecyclerView rvThemes;

	/**
	 * The activity itself, kept as a Context for the adapter and layout manager.
	 */
	private Context context;
	private ThemeAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(galrovan.team.music.player.R.layout.activity_change_theme);
		ButterKnife.bind(this);
		context = this;
		setupToolbar();
	}

	private void setupToolbar() {
		setSupportActionBar(toolbarChangeTheme);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(galrovan.team.music.player.R.string.act_change_app_theme);
		// The title view is a private field of Toolbar read by reflection. Both exceptions are
		// swallowed, so if the field is missing or hidden the title keeps its plain look.
		try {
			// Make the toolbar title scroll as a marquee
			Field f = toolbarChangeTheme.getClass().getDeclaredField("mTitleTextView");
			f.setAccessible(true);
			TextView t = (TextView) f.get(toolbarChangeTheme);
			t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			t.setFocusable(true);
			t.setFocusableInTouchMode(true);
			// A marquee only scrolls while the view is focused or selected; a repeat limit of -1
			// makes it scroll without end.
			t.requestFocus();
			t.setSingleLine(true);
			t.setSelected(true);
			t.setMarqueeRepeatLimit(-1);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		applyThemeBackground(container);
		// The adapter gets ThemeManager's list in the same order applyTheme searches it.
		adapter = new ThemeAdapter(context, ThemeManager.getInstance().getThemes());
		rvThemes.setLayoutManager(new GridLayoutManager(context, 3));
		rvThemes.setAdapter(adapter);
		// setupToolbar runs once per onCreate, which matches the single unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu reused here provides the action_save item handled below.
		getMenuInflater().inflate(galrovan.team.music.player.R.menu.menu_add_song_to_pl, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case galrovan.team.music.player.R.id.action_save:
				// The theme is applied before leaving so the CHANGE_THEME event is posted while
				// this screen is still registered.
				applyTheme(adapter.getSelectedThemeName());
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void applyTheme(String selectedThemeName) {
		// The first theme whose name matches becomes current. If none matches, nothing is set, but
		// the event below is still posted.
		for (Theme theme : ThemeManager.getInstance().getThemes()) {
			if (theme.name.equals(selectedThemeName)) {
				ThemeManager.getInstance().setCurrentTheme(theme);
				// The service reference is static and may be null when playback has not started;
				// the player is told only when it exists.
				if (PlayerController.service != null) {
					PlayerController.service.sendAction("galrovan.team.music.player.themechanged");
				}
				break;
			}
		}
		// This post also reaches this activity's own onEvent, which repaints its background.
		EventBus.getDefault().post(AppEvent.CHANGE_THEME);
	}

	@Override
	protected void setupBanner() {
		loadBanner(llBannerBottom, getString(galrovan.team.music.player.R.string.banner_id));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppEvent event) {
		if (event == AppEvent.CHANGE_THEME) {
			// The same container view as the bound field, looked up again by id.
			applyThemeBackground(findViewById(R.id.container));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
