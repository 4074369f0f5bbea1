/*
 * Gives tabs shared behaviour: Back closes child screens first, and a list redraw is deferred
 * while its RecyclerView is busy laying out.
 */
package com.galrovan.music.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the tab fragments. Details screens are added to the fragment's own child fragment
 * manager, so Back first closes them.
 */
public class BaseFragment extends Fragment {

    /**
     * Pops the top child fragment.
     *
     * @return true when a child fragment was closed, false when there was none
     */
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // popBackStack is queued, not run at once, so the entry count drops only after the
            // pending transaction runs.
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Places the ads of this screen; the tabs fill their empty-state slot.
     */
    public void refreshAds() {
    }

    /**
     * Redraws the list after its data changed in place.
     */
    protected void updateAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        // Notifying during a layout pass makes RecyclerView throw, so the redraw is posted until
        // that pass has ended.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(adapter::notifyDataSetChanged);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
