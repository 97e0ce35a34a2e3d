/*
 * Adds only a no-argument factory to CarbonSettingsFragment, so every settings behaviour comes
 * from that base class.
 */
package selsano.view.fragment;

import com.garrinix.carbon.fragment.CarbonSettingsFragment;

public final class SettingsFragment extends CarbonSettingsFragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
}
