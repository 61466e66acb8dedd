package com.telnevia.edit.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the media screens: showFragment shows one fragment in a container and hides the
 * others there, keeping their state.
 */
public abstract class ViMediaBaseActivity extends ViBaseActivity {

    /**
     * Shows the given fragment in the container and hides the others there; hiding rather than
     * removing keeps their views and state.
     */
    protected void showFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            // Only visible fragments of this container are hidden. Fragments in other containers,
            // and the target itself, are left as they are.
            if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                transaction.hide(f);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        // The change runs at once, so the fragment is attached when this returns. Allowing state
        // loss avoids an exception once the activity state is saved.
        transaction.commitNowAllowingStateLoss();
    }
}
