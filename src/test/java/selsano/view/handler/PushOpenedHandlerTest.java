package selsano.view.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garrinix.carbon.network.model.CarbonPushInterface;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import selsano.view.Screens;
import selsano.view.activity.ArticlePagerActivity;
import selsano.view.activity.GalleryActivity;
import selsano.view.activity.MainActivity;

/** An opened notification, from the handler the app registers to the screen of the item it names. */
public class PushOpenedHandlerTest extends Screens {

    @Test
    public void pushWithDataOpensItsArticleOrGalleryAndOneWithoutOpensTheApp() throws Exception {
        // The extra data names the item by id and type, and its title replaces the notification's
        // own title.
        Intent article = opened("{\"id\":\"N-1\",\"type\":\"News\",\"title\":\"Son dakika: maç\"}");
        assertEquals(ArticlePagerActivity.class.getName(), article.getComponent().getClassName());
        CarbonPushInterface push = article.getParcelableExtra("push_item");
        assertEquals("N-1", push.getId());
        // the extra data over the notification's own fields
        assertEquals("Son dakika: maç", push.getTitle());
        // The extra data has no body, so the notification's body is kept.
        assertEquals("Ayrıntılar", push.getBody());

        Intent gallery = opened("{\"id\":\"G-01\",\"type\":\"PhotoGallery\"}");
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("G-01", gallery.getStringExtra("gallery_id"));

        Application app = RuntimeEnvironment.getApplication();
        // With no extra data, the launcher activity opens and gets the whole notification JSON as
        // push_data.
        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Merhaba\"}"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
        assertEquals("Merhaba", new JSONObject(launch.getStringExtra("push_data")).getString("title"));
    }

    @Test
    public void emptyExtraDataOrAnObjectOverAPlainValueStillOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empty extra data names no item, so only the main screen opens.
        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Son dakika\",\"additionalData\":{}}"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // "sound" is a string in the notification but an object in the extra data; the merge must
        // not fail on that, and the main screen still opens.
        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Son dakika\",\"sound\":\"default\","
                + "\"additionalData\":{\"id\":\"N-1\",\"type\":\"News\",\"sound\":{\"name\":\"gol\"}}}"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a notification with this extra data and returns what the main screen then opens. */
    private static Intent opened(String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OneSignal.handleNotificationOpened(new JSONObject("{\"title\":\"Son dakika\",\"body\":\"Ayrıntılar\","
                + "\"additionalData\":" + data + "}"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The handler starts the activity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity activity = open(MainActivity.class, main);
        Intent next;
        // Started intents without an explicit component are skipped; the item's screen is the
        // first intent that has one.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next.getComponent() == null);
        return next;
    }
}
