/*
 * Static helpers that add or replace a fragment in a container and commit the transaction,
 * optionally on the back stack under the fragment's tag.
 */
package com.galrovan.music.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into a container of the given fragment manager.
 */
public class FragmentNavigator {

    /**
     * Adds the fragment on top of what the container shows.
     */
    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag,
                                   FragmentManager fragmentManager, int containerId) {
        // add keeps the fragments already in the container, so the new one draws over them.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(containerId, fragment, tag);
        commit(transaction, addToBackStack, tag);
    }

    /**
     * Replaces what the container shows with the fragment.
     */
    public static void showFragment(Fragment fragment, boolean addToBackStack, String tag,
                                    FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        commit(transaction, addToBackStack, tag);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, String tag) {
        if (addToBackStack) {
            // The tag is also the back stack entry's name, so popping by that name reaches this
            // transaction.
            transaction.addToBackStack(tag);
        }
        // Unlike commitAllowingStateLoss, commit throws when called after the activity has saved
        // its state.
        transaction.commit();
    }
}
