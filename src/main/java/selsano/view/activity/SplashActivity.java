package selsano.view.activity;

import com.garrinix.carbon.activity.CarbonSplashActivity;
import com.garrinix.carbon.network.model.CarbonMenuInterface;

import java.util.ArrayList;

import selsano.view.R;

/**
 * The launcher: the splash, then the main screen. The drawer fetches its own menu.
 */
public final class SplashActivity extends CarbonSplashActivity {

    /**
     * Left empty: the splash fetches nothing, as the drawer loads the menu itself.
     */
    @Override protected void fetchMenuItems() {
    }

    @Override protected void openMainActivity() {
        MainActivity.start(this);
    }

    /**
     * Passes the menu on to the main screen when one is given.
     */
    @Override protected void openMainActivity(ArrayList<? extends CarbonMenuInterface> menuItems) {
        MainActivity.start(this, menuItems);
    }

    @Override protected int getBackgroundColorResId() {
        return R.color.primary_color;
    }

    @Override protected int getLogoResId() {
        return R.drawable.selsano_logo;
    }
}
