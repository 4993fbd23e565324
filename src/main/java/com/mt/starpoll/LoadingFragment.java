/*
 * Fragment that shows the loading layout. hideFragment and showFragment toggle it by setting the
 * root view's visibility and committing a matching hide or show transaction.
 */
package com.mt.starpoll;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingFragment extends Fragment {
    private final static String TAG = "Loading";
    private View mRootView;

    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_loading, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns early when the fragment is already hidden, so repeated calls commit no extra
     * transaction. commitAllowingStateLoss lets the hide go through even after the activity has
     * saved its state.
     */
    public void hideFragment() {
        if(isHidden()) {
            return;
        }
        mRootView.setVisibility(View.GONE);
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    public void showFragment() {
        if(!isHidden()) {
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
    }

    /**
     * Needs onCreateView to have run first, because it uses mRootView.
     */
    public void setTransparenty() {
        mRootView.setBackgroundColor(mRootView.getResources().getColor(R.color.background_transparent));
    }
}
