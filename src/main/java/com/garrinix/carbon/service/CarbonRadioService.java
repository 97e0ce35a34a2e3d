/*
 * Runs a streaming radio player as a started service that is driven only by intents carrying a
 * play, pause, toggle or close action, and IntentBuilder assembles those intents with the stream
 * URL, title and icon resource ids. onStartCommand stores the intent's extras, turns a toggle into
 * play or pause based on the player's current state, and then dispatches. Playing requests audio
 * focus, holds a Wi-Fi lock and prepares a MediaPlayer asynchronously, and onPrepared starts
 * playback and moves the service to the foreground with a media notification whose buttons send
 * actions back here. Audio focus changes, player errors and connectivity changes move the state
 * between PLAYING, PAUSED and CLOSED, and every state change is posted as a sticky event bus
 * event.
 */
package com.garrinix.carbon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.RadioStateChangeEvent;
import com.garrinix.carbon.receiver.ConnectionChangeReceiver;
import com.garrinix.carbon.utils.ResourceUtils;

import java.io.IOException;

/**
 * The service is its own listener for audio focus, player errors, player preparation and
 * connectivity, so every callback works directly on the fields below.
 */
public class CarbonRadioService extends Service
        implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        ConnectionChangeReceiver.ConnectionChangeListener {
    private static final String TAG = "CarbonRadioService";

    /**
     * Extra keys read by init. Only the URL key is public; the resource-id keys are written only
     * through IntentBuilder.
     */
    public static final String KEY_RADIO_URL = "radio_url";
    private static final String KEY_TITLE_RES_ID = "title_res_id";
    private static final String KEY_SMALL_ICON_RES_ID = "small_icon_res_id";
    private static final String KEY_LARGE_ICON_RES_ID = "large_icon_res_id";

    /**
     * One id is shared by startForeground and notify, so each update replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_CLOSE = "action_close";
    public static final String ACTION_TOGGLE = "action_toggle";

    /**
     * True while the network is down. It blocks play, pause and notification updates, but a close
     * action still gets through.
     */
    private boolean toggleActionLocked;

    /**
     * A value of 0 means the id has not been supplied yet. The first intent that carries a
     * non-zero value fixes it for the life of the service.
     */
    private int titleResId;
    private int smallIconResId;
    private int largeIconResId;

    private STATE state = STATE.CLOSED;

    @Nullable private ConnectionChangeReceiver connectionChangeReceiver;

    /**
     * Null whenever the player has been released. playRadio and a focus gain rebuild it from
     * radioUrl.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set from the first intent that carries a URL. Later intents cannot change it while the
     * service lives.
     */
    @Nullable private String radioUrl;

    private WifiManager.WifiLock wifiLock;

    public enum STATE {
        PLAYING, PAUSED, CLOSED
    }

    @Override public void onCreate() {
        super.onCreate();
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A full-mode lock keeps Wi-Fi active while streaming. It is not reference counted, so one
        // release undoes any number of acquire calls from playRadio and focus gains.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        wifiLock.setReferenceCounted(false);

        // Registered here and unregistered in onDestroy, so connectivity callbacks cover the whole
        // life of the service.
        connectionChangeReceiver = new ConnectionChangeReceiver(this);
        ConnectionChangeReceiver.registerReceiver(this, connectionChangeReceiver);
    }

    /**
     * Binding is refused; the service is controlled only through start intents.
     */
    @Nullable @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent. In that case no
        // action runs and the stored fields are left unchanged.
        if (intent != null) {
            init(intent);
            String action = intent.getAction();
            // A toggle becomes pause only when a player exists and is playing. A toggle that
            // arrives while the stream is still preparing, or after a pause released the player,
            // becomes play.
            if (ACTION_TOGGLE.equals(action)) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    action = ACTION_PAUSE;
                } else {
                    action = ACTION_PLAY;
                }
            }
            // While the lock is set, play and pause are ignored but close still runs.
            if (ACTION_PLAY.equals(action) && !toggleActionLocked) {
                playRadio();
            } else if (ACTION_PAUSE.equals(action) && !toggleActionLocked) {
                pauseRadio();
            } else if (ACTION_CLOSE.equals(action)) {
                closeRadio();
            }
        }
        return START_STICKY;
    }

    @Override public void onDestroy() {
        // The player and Wi-Fi lock are released first, then connectivity callbacks are stopped,
        // so a late disconnect callback cannot act on a destroyed service.
        releaseMediaPlayer();
        ConnectionChangeReceiver.unregisterReceiver(this, connectionChangeReceiver);
        abandonAudioFocus();
        super.onDestroy();
    }

    /**
     * Notification button intents carry no extras. The null check keeps the stored URL, and
     * getIntFromIntent keeps the stored ids.
     */
    private void init(Intent intent) {
        if (radioUrl == null) {
            radioUrl = intent.getStringExtra(KEY_RADIO_URL);
        }

        titleResId = getIntFromIntent(intent, KEY_TITLE_RES_ID, titleResId);
        smallIconResId = getIntFromIntent(intent, KEY_SMALL_ICON_RES_ID, smallIconResId);
        largeIconResId = getIntFromIntent(intent, KEY_LARGE_ICON_RES_ID, largeIconResId);
    }

    private int getIntFromIntent(Intent intent, String key, int storedValue) {
        // A stored non-zero value always wins. For example, stored 0 with no extra gives 0, stored
        // 0 with extra 7 gives 7, and stored 5 gives 5 whatever the intent holds.
        return storedValue == 0 ? intent.getIntExtra(key, 0) : storedValue;
    }

    private void playRadio() {
        // setState skips the notification for PLAYING. The playing notification comes from
        // startForeground, either in the branch below or in onPrepared.
        setState(STATE.PLAYING);
        requestAudioFocus();
        wifiLock.acquire();

        if (mediaPlayer == null) {
            // Playback starts later, in onPrepared, once the asynchronous prepare completes.
            initMediaPlayer();
        } else if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startForeground(NOTIFICATION_ID, createNotification(state));
        }
    }

    private void pauseRadio() {
        setState(STATE.PAUSED);
        // Pause drops the player entirely rather than pausing it, and gives up audio focus so a
        // focus gain cannot restart it. The next play asks for focus, rebuilds the player and
        // reconnects to the stream.
        releaseMediaPlayer();
        abandonAudioFocus();
    }

    private void closeRadio() {
        // The notification is not updated here because stopForeground removes it. stopSelf then
        // leads to onDestroy, which releases the player and gives up focus.
        setState(STATE.CLOSED, false);
        stopForeground(true);
        stopSelf();
    }

    private void releaseMediaPlayer() {
        synchronized (this) {
            // The lock is released before the player stops, so a player that is already null still
            // lets the lock go.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // Clearing the reference makes the next play or focus gain build a fresh player.
            mediaPlayer = null;
        }
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the music stream with full gain; the system reports later changes
        // through onAudioFocusChange.
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    private void setState(STATE state) {
        setState(state, true);
    }

    /**
     * Every call posts an event. The notification is refreshed only for non-playing states, and
     * only when updateNotification is true.
     */
    private void setState(STATE state, boolean updateNotification) {
        this.state = state;

        if (updateNotification && state != STATE.PLAYING) {
            updateNotification(state);
        }

        postStateChangeEvent();
    }

    /**
     * A sticky post lets subscribers that register later still receive the latest state.
     */
    private void postStateChangeEvent() { EventBus.getDefault().postSticky(new RadioStateChangeEvent(state)); }

    private void updateNotification(STATE state) { updateNotification(state, null); }

    private void updateNotification(STATE state, String description) {
        // While the network lock is set, notifications are not refreshed. onConnectionChanged
        // relies on this by posting its error notification before it sets the lock.
        if (!toggleActionLocked) {
            NotificationManagerCompat.from(this).notify(
                    NOTIFICATION_ID,
                    createNotification(state, description));
        }
    }

    private Notification createNotification(STATE state) {
        return createNotification(state, null);
    }

    private Notification createNotification(STATE state, String description) {
        final NotificationCompat.Builder builder = createNotificationBuilderWithoutActions(description);

        // The first action is always play or pause, chosen from the state, and the second is
        // always close. The compact view below refers to them by these positions.
        if (state == STATE.PLAYING) {
            builder.addAction(R.drawable.carbon_ic_radio_pause,
                    getString(R.string.carbon_radio_pause), createPendingIntent(ACTION_PAUSE));
        } else {
            builder.addAction(R.drawable.carbon_ic_radio_play,
                    getString(R.string.carbon_radio_play), createPendingIntent(ACTION_PLAY));
        }

        builder.addAction(R.drawable.carbon_ic_radio_close,
                getString(R.string.carbon_radio_close), createPendingIntent(ACTION_CLOSE));

        return builder.build();
    }

    @NonNull
    private NotificationCompat.Builder createNotificationBuilderWithoutActions(String description) {
        final NotificationCompat.Builder builder;
        // From Android O onward, a channel named after the package is required before the builder
        // can post; low importance shows it without sound (a blocked one would hide the controls).
        // Recreating an existing channel is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, so every notification from this service shares a
            // single channel.
            String channelId     = getApplication().getPackageName();
            String channelName   = "My Background Service";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setOngoing(true);

        // The title is set only when a real resource id was stored; otherwise the notification has
        // no title.
        if (titleResId != ResourceUtils.INVALID_ID) {
            builder.setContentTitle(getApplicationContext().getString(titleResId));
        }
        builder.setSmallIcon(smallIconResId);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIconResId));
        // Indexes 0 and 1 show the play or pause button and the close button in the collapsed
        // media view.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1));

        if (description != null) {
            builder.setContentText(description);
        }
        return builder;
    }

    private PendingIntent createPendingIntent(String action) {
        // Request code 0 is shared by all actions. The intents still stay distinct because their
        // action strings differ; immutable, as targets from S on require a mutability flag.
        return PendingIntent.getService(this, 0, createIntent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent createIntent(String action) {
        // An explicit intent back to this service with only an action. init therefore keeps the
        // URL and ids already stored.
        Intent intent = new Intent(this, CarbonRadioService.class);
        intent.setAction(action);
        return intent;
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(radioUrl);
            // Preparation runs in the background and finishes in onPrepared, or in onError if the
            // stream fails.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The notification reflects whatever state is current when preparation completes, not
        // necessarily the state at the time play was requested.
        startForeground(NOTIFICATION_ID, createNotification(state));
    }

    /**
     * A failed stream pauses the radio, dropping the broken player so the next play rebuilds it.
     * Returning true marks the error as handled, so the completion listener is not invoked.
     */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        pauseRadio();
        return true;
    }

    /**
     * Ducking lowers the volume to 0.1. A transient loss pauses but keeps the player, so a later
     * gain can call start. A full loss releases the player but keeps the focus request. A gain
     * rebuilds or resumes the player and restores full volume.
     */
    @Override public void onAudioFocusChange(int audioFocusChange) {
        switch (audioFocusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer == null) {
                    initMediaPlayer();
                } else if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    startForeground(NOTIFICATION_ID, createNotification(STATE.PLAYING));
                }
                // The player is non-null here on both paths, because initMediaPlayer assigns it
                // before returning. This also undoes any earlier ducking.
                mediaPlayer.setVolume(1.0f, 1.0f);
                wifiLock.acquire();
                setState(STATE.PLAYING);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                releaseMediaPlayer();
                setState(STATE.PAUSED);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
                setState(STATE.PAUSED);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override public void onConnectionChanged(boolean isConnected) {
        // On disconnect the player is released, audio focus given up and the notification shows
        // the error text. Play commands stay locked until connectivity returns.
        if (!isConnected) {
            releaseMediaPlayer();
            abandonAudioFocus();
            // The state changes without a notification so that the single notify below can carry
            // the error text.
            setState(STATE.PAUSED, false);
            updateNotification(state, getString(getNetworkErrorTextResId()));

            // The lock is set after the notification update, because updateNotification does
            // nothing while the lock is set.
            toggleActionLocked = true;

        } else {
            toggleActionLocked = false;
        }
    }

    /**
     * Subclasses can override this to show different network error text.
     */
    protected int getNetworkErrorTextResId() {
        return R.string.carbon_error_text_network_radio;
    }

    /**
     * Builder for start intents. Ids left unset stay 0, which init treats as not supplied, and a
     * URL left unset is added as a null extra.
     */
    public static class IntentBuilder {
        @NonNull private final Context context;

        private int titleResId;
        private int smallIconResId;
        private int largeIconResId;

        @Nullable private String url;
        private String action;

        public IntentBuilder(@NonNull Context context) {
            this.context = context;
        }

        public IntentBuilder title(int resId) {
            titleResId = resId;
            return this;
        }

        public IntentBuilder smallIcon(int resId) {
            smallIconResId = resId;
            return this;
        }

        public IntentBuilder largeIcon(int resId) {
            largeIconResId = resId;
            return this;
        }

        public IntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public IntentBuilder action(String action) {
            this.action = action;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, CarbonRadioService.class);

            intent.putExtra(KEY_RADIO_URL, url);

            intent.putExtra(KEY_TITLE_RES_ID, titleResId);
            intent.putExtra(KEY_SMALL_ICON_RES_ID, smallIconResId);
            intent.putExtra(KEY_LARGE_ICON_RES_ID, largeIconResId);

            intent.setAction(action);

            return intent;
        }

        public void startService() {
            context.startService(build());
        }
    }
}
