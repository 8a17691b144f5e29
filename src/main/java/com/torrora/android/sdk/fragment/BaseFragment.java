package com.torrora.android.sdk.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the account screens: onViewReady runs once the screen's view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, and again every time the view is recreated.
        onViewReady(view);
    }

    protected abstract void onViewReady(View view);

    /** Whether the screen hides the system bars. */
    public abstract boolean isImmersive();
}
