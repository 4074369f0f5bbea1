/*
 * Hosts the four library tabs in a ViewPager once storage access is granted, asking for it first
 * when needed and closing if it is refused. TabsAdapter records each tab fragment as it is
 * instantiated, so Back can go to the shown tab before leaving. fabCreatePlaylist is public for
 * the playlist tab and its details screen, which show and hide it. The theme background is set
 * again on every resume, and the options menu starts the theme and exclude screens.
 */
package com.galrovan.music.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;
import com.galrovan.music.data.AppRepository;
import com.galrovan.music.ui.album.list.AlbumFragment;
import com.galrovan.music.ui.artist.list.ArtistFragment;
import com.galrovan.music.ui.base.BaseActivity2;
import com.galrovan.music.ui.base.BaseFragment;
import com.galrovan.music.ui.exclude.ExcludeSongActivity;
import com.galrovan.music.ui.playlist.list.PlaylistFragment;
import com.galrovan.music.ui.songs.SongsFragment;
import com.galrovan.music.ui.theme.ChangeThemeActivity;
import com.galrovan.music.utils.ViewUtils;
import com.utility.RuntimePermissions;

import galrovan.team.music.player.R;

/**
 * The launcher screen: once the storage permission is granted it shows the songs, albums,
 * artists and playlists tabs. Its options menu opens the theme and exclude-folder screens.
 */
public class MainActivity extends BaseActivity2 {

    /**
     * Order matches getItem's positions: songs, albums, artists, playlists.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_songs, R.string.main_tab_albums,
            R.string.main_tab_artists, R.string.main_tab_playlists};

    /**
     * The playlist tab's add and smart-playlist buttons; that tab shows it while it is shown.
     */
    public FloatingActionMenu fabCreatePlaylist;

    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Set before the tabs exist: the playlist tab reads it when it builds its view.
        fabCreatePlaylist = findViewById(R.id.fab_create_playlist);
        viewPager = findViewById(R.id.vp_main);

        // The tabs are built only with the permission; otherwise they wait for
        // onRequestPermissionsResult.
        if (RuntimePermissions.checkAccessStoragePermission(this)) {
            setupTabs();
        } else {
            RuntimePermissions.requestStoragePermissions(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a theme chosen in ChangeThemeActivity.
        applyThemeBackground(findViewById(com.utility.R.id.container));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Later requests of the same code (a tag edit's) leave the shown tabs alone.
        if (requestCode != RuntimePermissions.RequestCodePermission || tabsAdapter != null) return;
        if (RuntimePermissions.checkAccessStoragePermission(this)) {
            setupTabs();
        } else {
            ViewUtils.showToast(this, R.string.main_msg_storage_permission);
            // Without storage access there is nothing to list, so the activity closes after the
            // toast.
            finish();
        }
    }

    private void setupTabs() {
        // The repository is initialised here, before the pager creates any tab fragment.
        AppRepository.init(this);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        // A limit of 3 keeps all four tabs alive, so each keeps its state and its entry in
        // TabsAdapter's array while swiped away.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(tabsAdapter);
    }

    @Override
    protected void setupBanner() {
        loadBanner(findViewById(R.id.ll_banner_bottom), getString(R.string.banner_id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_theme) {
            startActivity(new Intent(this, ChangeThemeActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_exclude_song) {
            startActivity(new Intent(this, ExcludeSongActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The shown tab closes what it has open (a details screen) first; with nothing open, Back
     * leaves the app.
     */
    @Override
    public void onBackPressed() {
        // Before the tabs exist, while the permission is pending, Back goes straight to the
        // default handling.
        BaseFragment tab = tabsAdapter == null ? null : tabsAdapter.getTab(viewPager.getCurrentItem());
        // A tab returns true when it handled Back itself.
        if (tab != null && tab.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        /**
         * Filled by instantiateItem; an entry stays null until that tab has been created.
         */
        private final BaseFragment[] tabs = new BaseFragment[TAB_TITLES.length];

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SongsFragment.newInstance();
                case 1:
                    return AlbumFragment.newInstance();
                case 2:
                    return ArtistFragment.newInstance();
                default:
                    // default covers position 3 and anything past it.
                    return PlaylistFragment.newInstance();
            }
        }

        /**
         * Keeps each tab, new or kept by the fragment manager from before, for Back.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restart the manager may hand back an existing fragment without calling
            // getItem, so the array is filled here and not in getItem.
            Object tab = super.instantiateItem(container, position);
            tabs[position] = (BaseFragment) tab;
            return tab;
        }

        BaseFragment getTab(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
