/*
 * Shows the themes in a grid. Each cell's artwork is a drawable picked by position, and the check
 * box is visible only on the selected theme. The selection starts from a theme stored as JSON in
 * SharedPreference, or the first theme if none is stored. Tapping a cell replaces the selection
 * and redraws the whole grid. The activity reads the selected name when saving. Selection is
 * matched by name, not by object, because the stored theme is a separate copy decoded from JSON.
 */
package com.galrovan.music.ui.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galrovan.music.ui.base.BaseViewHolder;
import com.google.gson.GsonBuilder;
import com.utility.SharedPreference;

import galrovan.team.music.player.R;

import java.util.Arrays;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Theme> themes;
    private Theme selectedTheme;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createThemeViewHolder, which always builds a ViewHolder, so the
        // cast holds.
        bindThemeViewHolder((BaseViewHolder) holder, position);
    }

    private List<Integer> themeDrawables;

    public ThemeAdapter(final Context context, final List<Theme> themes) {
        this.context = context;
        this.themes = themes;
        // The default is the first theme turned into JSON, so themes must not be empty or get(0)
        // throws. The decoded theme is a new object, which is why bind compares names.
        selectedTheme = new GsonBuilder().create().fromJson(SharedPreference.getString(context, "galrovan.team.music.playerTHEME_NEWSELECTED",
                new GsonBuilder().create().toJson(themes.get(0))),Theme.class);
        // bind indexes this list by position, so there are fifteen drawables and the theme list
        // must not be longer.
        themeDrawables = Arrays.asList(R.drawable.theme_0, R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3, R.drawable.theme_4,
                R.drawable.theme_5, R.drawable.theme_6, R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_9, R.drawable.theme_11,
                R.drawable.theme_12, R.drawable.theme_13, R.drawable.theme_14, R.drawable.theme_random);
    }

    public BaseViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    public void bindThemeViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void reset() {
            rbSelected.setChecked(true);
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            final Theme theme = themes.get(pos);
            // The same drawable serves as placeholder and error image, so a cell never shows blank
            // while loading or after a failure.
            Glide.with(context).load(themeDrawables.get(pos)).placeholder(themeDrawables.get(pos)).error(themeDrawables.get(pos))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().dontTransform().into(ivItemThemeArt);
            // The box is always checked; visibility alone marks the selected theme.
            rbSelected.setChecked(true);
            if (theme.name.equals(selectedTheme.name)) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            // Each bind sets a fresh listener capturing this position's theme.
            // notifyDataSetChanged rebinds every cell, so the old mark hides and the new one
            // shows. The choice is not saved here.
            itemView.setOnClickListener(view -> {
                selectedTheme = theme;
                notifyDataSetChanged();
            });
        }
    }

    public String getSelectedThemeName() {
        // Read by the activity's save action; the name is what applyTheme matches against.
        return selectedTheme.name;
    }
}
