// Stands in for ImmersionBar's SimpleImmersionFragment (ImmersionBar is not served for the support library).
package com.gyf.immersionbar.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class SimpleImmersionFragment extends Fragment {

    /** Sets up the status bar for this fragment. */
    public abstract void initImmersionBar();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            initImmersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            initImmersionBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initImmersionBar();
        }
    }
}
