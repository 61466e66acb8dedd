/*
 * Base fragment for the edit screens. onCreateView inflates getContentView without attaching it
 * and calls initView on the new view. showChildFragment switches the child fragments in one
 * container by hiding and showing them, not replacing them, so their state is kept.
 */
package com.telnevia.edit.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the edit fragments: inflates getContentView and calls initView on it.
 */
public abstract class ViBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        initView(view);
        return view;
    }

    protected abstract int getContentView();

    protected void initView(View view) {
    }

    /** Shows one child fragment in the container and hides the others there. */
    protected void showChildFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            // Only visible children in this same container are hidden; children in other
            // containers are left as they are.
            if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                transaction.hide(f);
            }
        }
        // A fragment that is already added is shown again with its state intact; a new one is
        // added to the container.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        // With state loss allowed, the switch still commits after the state has been saved, but it
        // may then be missing when the fragments are restored.
        transaction.commitAllowingStateLoss();
    }
}
