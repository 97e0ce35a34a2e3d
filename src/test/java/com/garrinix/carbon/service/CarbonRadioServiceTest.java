package com.garrinix.carbon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.RadioStateChangeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/** The radio: play, pause, toggle and close from its media notification, audio focus and the offline lock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.garrinix.carbon.fragment.ListHost.App.class)
public class CarbonRadioServiceTest {
    /**
     * The stream every test plays; setUp registers media info for exactly this source.
     */
    private static final String URL = "https://radio.tv-channel.example/live.mp3";

    private ServiceController<CarbonRadioService> radio;
    private NotificationManager notifications;
    private MediaPlayer player;

    @Before
    public void setUp() {
        // ShadowMediaPlayer cannot prepare a source it has no info for. This one lasts 60000 ms
        // and takes 10 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 10));
        // Keeps the latest player created, so after a stream error it is the replacement rather
        // than the failed one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is only created here; each test drives it through startCommand.
        radio = Robolectric.buildService(CarbonRadioService.class).create();
    }

    @Test
    public void playShowsTheMediaNotificationToggleAndFocusLossPauseAndCloseEndsIt() {
        command(CarbonRadioService.ACTION_PLAY);
        Notification playing = shadowOf(radio.get()).getLastForegroundNotification();
        assertEquals("Selsano", playing.extras.getString(Notification.EXTRA_TITLE));
        assertActions(playing, "Pause", CarbonRadioService.ACTION_PAUSE);
        // A low-importance channel shows the notification without a sound.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(playing.getChannelId()).getImportance());
        assertState(CarbonRadioService.STATE.PLAYING);

        command(CarbonRadioService.ACTION_TOGGLE);
        assertState(CarbonRadioService.STATE.PAUSED);
        // Once paused, the notification is read from the manager under id 1.
        assertActions(shadowOf(notifications).getNotification(1), "Play", CarbonRadioService.ACTION_PLAY);
        command(CarbonRadioService.ACTION_TOGGLE);
        assertState(CarbonRadioService.STATE.PLAYING);

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener is called directly, so the pause shows without running the looper.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertState(CarbonRadioService.STATE.PAUSED);

        command(CarbonRadioService.ACTION_CLOSE);
        assertState(CarbonRadioService.STATE.CLOSED);
        // Closing has to both stop the service and take it out of the foreground.
        assertTrue(shadowOf(radio.get()).isStoppedBySelf());
        assertTrue(shadowOf(radio.get()).isForegroundStopped());
    }

    @Test
    public void offlineShowsTheNetworkErrorAndLocksPlayUntilOnlineAgain() {
        command(CarbonRadioService.ACTION_PLAY);
        // The broadcast carries EXTRA_NO_CONNECTIVITY as true, which means offline.
        connectivity(false);
        assertState(CarbonRadioService.STATE.PAUSED);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.carbon_error_text_network_radio),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // Going offline gives up audio focus, and the service itself is the focus listener.
        assertSame(radio.get(), shadowOf(audio()).getLastAbandonedAudioFocusListener());
        // Play is refused while offline, so the state stays PAUSED.
        command(CarbonRadioService.ACTION_PLAY);
        assertState(CarbonRadioService.STATE.PAUSED);

        connectivity(true);
        command(CarbonRadioService.ACTION_PLAY);
        assertState(CarbonRadioService.STATE.PLAYING);
        // Back online, the network error text is gone from the notification.
        assertNull(shadowOf(radio.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void playWithoutATitleShowsTheNotificationUntitled() {
        start(new CarbonRadioService.IntentBuilder(RuntimeEnvironment.getApplication()).url(URL)
                .smallIcon(R.drawable.carbon_ic_radio_play).action(CarbonRadioService.ACTION_PLAY));
        Notification playing = shadowOf(radio.get()).getLastForegroundNotification();
        assertNull(playing.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertActions(playing, "Pause", CarbonRadioService.ACTION_PAUSE);
    }

    @Test
    public void focusRegainedAfterATransientLossShowsPauseAgain() {
        command(CarbonRadioService.ACTION_PLAY);
        // A transient loss leaves the notification offering Play.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertActions(shadowOf(notifications).getNotification(1), "Play", CarbonRadioService.ACTION_PLAY);
        focus(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus resumes the player it had, with no new play command.
        assertTrue(player.isPlaying());
        assertActions(shadowOf(radio.get()).getLastForegroundNotification(), "Pause", CarbonRadioService.ACTION_PAUSE);
    }

    @Test
    public void pauseGivesUpAudioFocusSoAFocusGainCannotRestartTheRadio() {
        command(CarbonRadioService.ACTION_PLAY);
        command(CarbonRadioService.ACTION_PAUSE);
        assertSame(radio.get(), shadowOf(audio()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void playSentTwiceThenPauseReleasesTheWifiLock() {
        command(CarbonRadioService.ACTION_PLAY);
        // If each play took the wifi lock and it counts references, one pause would leave it held.
        // This checks it is free after a single pause.
        command(CarbonRadioService.ACTION_PLAY);
        command(CarbonRadioService.ACTION_PAUSE);
        // Reads the private field by name, so renaming wifiLock breaks this test.
        assertFalse(ReflectionHelpers.<WifiManager.WifiLock>getField(radio.get(), "wifiLock").isHeld());
    }

    @Test
    public void aStreamErrorPausesTheRadioAndPlayStartsANewPlayer() {
        command(CarbonRadioService.ACTION_PLAY);
        MediaPlayer failed = player;
        // Raises an I/O error on the running player.
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertState(CarbonRadioService.STATE.PAUSED);
        assertActions(shadowOf(notifications).getNotification(1), "Play", CarbonRadioService.ACTION_PLAY);

        command(CarbonRadioService.ACTION_PLAY);
        assertState(CarbonRadioService.STATE.PLAYING);
        // Play after an error must start a new player, not reuse the failed one.
        assertTrue(player != failed && player.isPlaying());
    }

    private void command(String action) {
        start(new CarbonRadioService.IntentBuilder(RuntimeEnvironment.getApplication()).url(URL)
                .title(selsano.view.R.string.app_name).smallIcon(R.drawable.carbon_ic_radio_play)
                .largeIcon(R.drawable.selsano_logo).action(action));
    }

    private void start(CarbonRadioService.IntentBuilder intent) {
        // Flags 0, start id 1.
        radio.withIntent(intent.build()).startCommand(0, 1);
        // 100 ms covers the 10 ms prepare delay and any work the command posted.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private static void focus(int change) {
        shadowOf(audio()).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void connectivity(boolean online) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        // Runs the main looper so the receiver gets the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertState(CarbonRadioService.STATE state) {
        // The state is the sticky event last posted on the default bus.
        assertEquals(state, EventBus.getDefault().getStickyEvent(RadioStateChangeEvent.class).getRadioState());
    }

    /** The first action plays or pauses, the second closes; each starts the service with its action. */
    private static void assertActions(Notification notification, String first, String firstAction) {
        assertEquals(first, notification.actions[0].title.toString());
        assertEquals(firstAction, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("Close", notification.actions[1].title.toString());
        assertEquals(CarbonRadioService.ACTION_CLOSE, shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());
    }
}
