/*
 * A RecyclerView row whose bind always starts by clearing leftovers from the item it showed
 * before.
 */
package com.galrovan.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that clears what a previous item left in it before it shows another one.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Clears the row's views.
     */
    protected abstract void reset();

    /**
     * An override that skips super.bind also skips reset.
     */
    public void bind(int position) {
        reset();
    }
}
