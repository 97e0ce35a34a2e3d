package selsano.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garrinix.carbon.core.CarbonBaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selsano.view.R;
import selsano.view.Screens;
import server.StubServer;

public class SplashActivityTest extends Screens {

    @Test
    public void launcherShowsTheSplashThenTheMainScreenWhoseHomeLoadsWithTheServerUpOrDown() throws Exception {
        // openedMain checks that the splash finished and gives its MainActivity intent, which is
        // then opened.
        MainActivity main = open(MainActivity.class, openedMain(splash()));
        // With the server's default answer there is no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView home = await(() -> {
            RecyclerView list = main.findViewById(R.id.carbon_fragment_container).findViewById(R.id.carbon_recycler_view);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        assertEquals(9, home.getAdapter().getItemCount());

        StubServer.control("POST", "/down", null);
        // With the server down the splash still goes on to the main screen.
        openedMain(splash());
    }

    @Test
    public void optionalUpdateOffersNoAndYesAndNoGoesOnToTheMainScreen() throws Exception {
        // The latest is 2, above the app's version 1, and the minimum 1 still allows it, so the
        // update is optional.
        versions(2, 1);
        SplashActivity splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No", no.getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        no.performClick();
        run();
        openedMain(splash);
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateWhichOpensTheStoreAndNeverTheMainScreen() throws Exception {
        // A minimum of 2 is above the app's version 1, so the update is forced.
        versions(2, 2);
        SplashActivity splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update", update.getText().toString());
        update.performClick();
        run();
        assertTrue(splash.isFinishing());
        assertEquals(CarbonBaseActivity.RESULT_CLOSE_ALL, shadowOf(splash).getResultCode());
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        // The store intent was the only one started; the main screen never opens.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The server's update answer: the latest version and the lowest one still allowed (the app is 1). */
    private static void versions(int latest, int minimum) throws Exception {
        // The app's version is 1; the two numbers decide whether the dialog shows and whether it
        // can be dismissed.
        StubServer.control("POST", "/data/update/versions.json", "{\"android\":{\"selsano.view\":{\"latest\":" + latest
                + ",\"minimum\":" + minimum + ",\"title\":\"New version\",\"message\":\"Please update.\"}}}");
    }

    /** The launcher's splash, run until it finished or shows the update dialog. */
    private static SplashActivity splash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch);
        assertNotNull(splash.findViewById(R.id.carbon_splash_logo));
        // Returns once the splash either finished or shows a dialog, so the callers must check
        // which one happened.
        await(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    private static Intent openedMain(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }
}
