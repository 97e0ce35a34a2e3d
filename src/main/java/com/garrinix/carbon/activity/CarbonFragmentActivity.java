/*
 * Hosts a single fragment, made by the subclass's createFragment, in the generic fragment
 * container, added right after super.onCreate. A subclass can override toolbarEnabled to return
 * false and get the layout without a toolbar.
 */
package com.garrinix.carbon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonBaseDetailActivity;

public abstract class CarbonFragmentActivity extends CarbonBaseDetailActivity {

    @Override
    protected int getLayoutResId() {
        return toolbarEnabled() ? R.layout.activity_carbon_generic_fragment :
                R.layout.activity_carbon_generic_fragment_without_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment();
    }

    private void addFragment() {
        replaceFragment(R.id.carbon_fragment_container, createFragment());
    }

    protected boolean toolbarEnabled() {
        return true;
    }

    protected abstract Fragment createFragment();
}
