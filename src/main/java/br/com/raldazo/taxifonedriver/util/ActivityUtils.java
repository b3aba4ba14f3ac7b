/*
 * Adds a fragment into the container view frameId with a plain commit, so the add runs
 * asynchronously after this returns.
 */
package br.com.raldazo.taxifonedriver.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        fragmentManager.beginTransaction()
                .add(frameId, fragment)
                .commit();
    }
}
