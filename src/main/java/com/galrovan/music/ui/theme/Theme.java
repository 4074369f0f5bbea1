/*
 * Value type for one theme. equals and hashCode cover the name and both colours, so two themes
 * with the same name but different colours are not equal.
 */
package com.galrovan.music.ui.theme;

/**
 * One app theme: a name and the two colours (ARGB) of its background gradient. Stored as JSON.
 */
public class Theme {
    public String name;
    public int backgroundPrimary;
    public int backgroundSecondary;

    public Theme(String name, int backgroundPrimary, int backgroundSecondary) {
        this.name = name;
        this.backgroundPrimary = backgroundPrimary;
        this.backgroundSecondary = backgroundSecondary;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Theme)) return false;
        Theme other = (Theme) o;
        return name.equals(other.name) && backgroundPrimary == other.backgroundPrimary
                && backgroundSecondary == other.backgroundSecondary;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual multiplier 31, so equal themes always hash
        // alike.
        return (name.hashCode() * 31 + backgroundPrimary) * 31 + backgroundSecondary;
    }
}
