/*
 * Shows the stored excluded folders and lets the user tick some to include them again. The list is
 * reloaded from the database when the view is built, after a save and on onBackNavigation, each
 * time dropping the ticks and showing or hiding the no-data text. The host activity calls
 * saveChanges and onBackNavigation and reads isListEmpty; onBackNavigation also tells it whether
 * to hide its save item.
 */
package com.galrovan.music.ui.exclude.item.exclude;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovan.music.data.AppRepository;
import com.galrovan.music.data.models.Folder;
import com.galrovan.music.ui.exclude.ExcludeSongActivity;
import com.galrovan.music.ui.exclude.item.FolderAdapter;
import com.galrovan.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.galrovan.music.utils.FragmentNavigator;

import galrovan.team.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the excluded folders. Saving takes the ticked ones back out; the button below the list
 * opens the folders that hold songs over it, to exclude more.
 */
public class ExcludeFoldersFragment extends Fragment {
    /**
     * Shared with the adapter, which reads it directly, so it is refilled in place and never
     * replaced.
     */
    private final List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private TextView tvNoData;

    public static ExcludeFoldersFragment newInstance() {
        return new ExcludeFoldersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exclude_folders, container, false);
        tvNoData = view.findViewById(R.id.tv_no_data);
        RecyclerView rvFolders = view.findViewById(R.id.rv_folders);
        // No click listener, so a tap on a row ticks its box.
        adapter = new FolderAdapter(folders, null);
        rvFolders.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFolders.setAdapter(adapter);
        // Opens the include list in the fr_normal_folder container under the tag FOLDER_INCLUDE.
        view.findViewById(R.id.btn_add_excluded_folder).setOnClickListener(v ->
                FragmentNavigator.showFragment(new IncludeFoldersFragment(), true, "FOLDER_INCLUDE",
                        getActivity().getSupportFragmentManager(), R.id.fr_normal_folder));
        loadFolders();
        return view;
    }

    private void loadFolders() {
        folders.clear();
        folders.addAll(AppRepository.init(getContext()).getDatabaseHelper().getExcludedFolders());
        // Ticks from the old list are dropped, since the folders they named may no longer be
        // listed.
        adapter.getCheckedFolders().clear();
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public boolean isListEmpty() {
        return folders.isEmpty();
    }

    /**
     * Takes the ticked folders out of the excluded ones; their songs show again.
     */
    public void saveChanges() {
        for (Folder folder : adapter.getCheckedFolders()) {
            // Each ticked folder is written on its own call.
            AppRepository.init(getContext()).getDatabaseHelper().setFolderExcluded(folder, false);
        }
        // Reloads, so the included folders leave the list, and updates the save item.
        onBackNavigation();
    }

    /**
     * Back on this list (the include list saved or was left): shows the excluded folders as
     * stored now.
     */
    public void onBackNavigation() {
        loadFolders();
        ((ExcludeSongActivity) getActivity()).setSaveItemHidden(isListEmpty());
    }
}
