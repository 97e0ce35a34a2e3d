/*
 * Gives the Carbon UI the app's style resource for the dialogs it shows.
 */
package selsano.view.provider;

import com.garrinix.carbon.provider.CarbonThemeProvider;

import selsano.view.R;

public final class ThemeProvider implements CarbonThemeProvider {
    @Override public int getDialogThemeResId() {
        return R.style.SelsaNoTheme_Dialog;
    }
}
