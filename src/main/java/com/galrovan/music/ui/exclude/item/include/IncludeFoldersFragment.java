/*
 * Lists the folders from the data manager that are not marked excluded and lets the user tick some
 * to exclude. The list is filled each time the view is built. A save writes the ticks to the
 * database and then presses Back, returning to the excluded list under it; a tap on a row opens a
 * dialog of that folder's songs instead of ticking it.
 */
package com.galrovan.music.ui.exclude.item.include;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.ui.exclude.SongsIncludeExclueFragment;
import com.galrovan.music.ui.exclude.item.FolderAdapter;
import com.galrovan.music.ui.theme.Theme;
import com.galrovan.music.ui.theme.ThemeManager;
import com.galrovan.music.utils.ViewUtils;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders that hold songs and are not excluded. Saving excludes the ticked ones and goes
 * back to the excluded list; a tap on a folder shows its songs.
 */
public class IncludeFoldersFragment extends Fragment implements FolderAdapter.FolderClickListener {
    private final List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_include_folders, container, false);
        // Shown over the excluded list, so it paints the theme background itself.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        view.setBackground(ViewUtils.createBackground(getContext(), theme.backgroundPrimary, theme.backgroundSecondary));
        // Cleared first because the fragment, and this list, can outlive a view that is built
        // again.
        folders.clear();
        for (Folder folder : AppRepository.init(getContext()).getDataManager().getFolderList()) {
            // Excluded folders are left out; ExcludeFoldersFragment lists those.
            if (!folder.isExcluded()) folders.add(folder);
        }
        view.findViewById(R.id.tv_no_data).setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView rvFolders = view.findViewById(R.id.rv_folders);
        // With this fragment as listener, a row tap opens the songs, so only the box itself ticks
        // a folder.
        adapter = new FolderAdapter(folders, this);
        rvFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFolders.setAdapter(adapter);
        return view;
    }

    public boolean isListEmpty() {
        return folders.isEmpty();
    }

    /**
     * Excludes the ticked folders, then goes back, which refreshes the excluded list.
     */
    public void saveChanges() {
        for (Folder folder : adapter.getCheckedFolders()) {
            AppRepository.init(getContext()).getDatabaseHelper().setFolderExcluded(folder, true);
        }
        // Back is pressed only after all the writes.
        getActivity().onBackPressed();
    }

    @Override
    public void onFolderClick(Folder folder) {
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        SongsIncludeExclueFragment.newInstance(folder).show(getChildFragmentManager(), "SONGS_IN_FOLDER");
    }
}
