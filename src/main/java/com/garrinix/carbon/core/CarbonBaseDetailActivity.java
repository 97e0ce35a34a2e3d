package com.garrinix.carbon.core;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the screens opened over the main one: the toolbar shows an up arrow that goes back.
 */
public abstract class CarbonBaseDetailActivity extends CarbonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an action bar there is no up arrow to show.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back. Returning true keeps the event from being handled again.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
