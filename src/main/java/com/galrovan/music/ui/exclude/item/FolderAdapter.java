/*
 * Binds a list of folders to rows that show a name, a path and a check box, and keeps the ticked
 * folders in a set that the owning fragment reads when it saves. The list belongs to the caller,
 * who refills it and calls notifyDataSetChanged. Ticks are held in the set, not in the rows, so
 * they survive row recycling and are restored on every bind.
 */
package com.galrovan.music.ui.exclude.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrovan.music.data.models.Folder;

import galrovan.team.music.player.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of folders with a check box each; the ticked folders are the ones the save action applies
 * to. A tap on the row goes to the listener, or ticks the row when there is none.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface FolderClickListener {
        void onFolderClick(Folder folder);
    }

    private final List<Folder> folders;
    /**
     * HashSet membership uses Folder's equals and hashCode.
     */
    private final Set<Folder> checkedFolders = new HashSet<>();
    private final FolderClickListener listener;

    public FolderAdapter(List<Folder> folders, FolderClickListener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    /** Folders whose box is ticked; cleared when the list is reloaded. */
    public Set<Folder> getCheckedFolders() {
        // The live set, not a copy: the fragments loop over it to save and clear it on reload.
        return checkedFolders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.tvName.setText(folder.getName());
        holder.tvPath.setText(folder.getPath());
        // The old listener goes first; otherwise setting the state of a recycled row would fire
        // the previous folder's listener and change that folder's tick.
        holder.cbFolder.setOnCheckedChangeListener(null);
        holder.cbFolder.setChecked(checkedFolders.contains(folder));
        holder.cbFolder.setOnCheckedChangeListener((button, checked) -> {
            if (checked) checkedFolders.add(folder);
            else checkedFolders.remove(folder);
        });
        // With no listener, toggling the box fires the check listener above, so the set stays in
        // step with what is shown.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) listener.onFolderClick(folder);
            else holder.cbFolder.toggle();
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbFolder;
        final TextView tvName;
        final TextView tvPath;

        ViewHolder(View itemView) {
            super(itemView);
            cbFolder = itemView.findViewById(R.id.cb_folder);
            tvName = itemView.findViewById(R.id.tv_folder_name);
            tvPath = itemView.findViewById(R.id.tv_folder_path);
        }
    }
}
