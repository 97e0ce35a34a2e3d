package selsano.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrinix.carbon.activity.CarbonFragmentActivity;

import selsano.view.fragment.SettingsFragment;

/**
 * Hosts the settings fragment in the library's single-fragment activity.
 */
public final class SettingsActivity extends CarbonFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override protected Fragment createFragment() {
        return SettingsFragment.newInstance();
    }
}
