/*
 * Shows a splash screen until a set number of jobs have counted as done, then opens the main
 * activity, or first shows the update dialog when the updater has built one. onCreate styles the
 * screen and starts the menu fetch, the optional update check and the interstitial ad load.
 * onStart posts one runnable twice, once at the splash delay and once at the max duration. Each
 * timer firing, the first interstitial result and the creation of the update dialog call
 * incrementJobDoneCount, and reaching totalJobCount ends the splash. finish uses the same counter
 * to decide whether to hand off to the main activity with any fetched menu items.
 */
package com.garrinix.carbon.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseActivity;
import com.garrinix.carbon.event.InterstitialAdFailedEvent;
import com.garrinix.carbon.event.SplashFinishEvent;
import com.garrinix.carbon.event.SplashInterstitialAdLoadedEvent;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.seamless.config.AdConfig;
import com.garrinix.carbon.seamless.utils.AdUtils;
import com.garrinix.carbon.utils.ApiUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbonupdater.CarbonUpdater;
import com.garrinix.carbonupdater.UpdateDialogListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import rx.Subscriber;

public abstract class CarbonSplashActivity extends CarbonBaseActivity {

    /**
     * The count can go past totalJobCount because timers and ad events keep arriving, so
     * completion is tested with equality and the end-of-splash work runs only at the exact total.
     */
    private final AtomicInteger jobDoneCount = new AtomicInteger();
    /**
     * Fixed when the instance is created. With the update check off, two increments end the
     * splash: for example the delay timer plus the ad result, or both timers when no ad result
     * arrives. With it on, a third increment is needed, normally the update dialog's creation.
     */
    private final int totalJobCount = isUpdateCheckEnabled() ? 3 : 2;

    private final Handler splashHandler = new Handler();
    /**
     * The same runnable is posted for both the splash delay and the max duration, so one
     * removeCallbacks call in onStop cancels both.
     */
    private final Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            incrementJobDoneCount();
        }
    };

    /**
     * Stays null until the subscriber delivers a list, and finish then falls back to the
     * no-argument openMainActivity.
     */
    private ArrayList<? extends CarbonMenuInterface> menuItems;

    private AnimationDrawable splashAnimation;
    /**
     * Guards the two ad event handlers so only the first interstitial result, loaded or failed,
     * counts as a job.
     */
    private boolean isInterstitialAdEventReceived;
    /**
     * Read by the delayed progress bar runnable, so after a failed ad the bar stays hidden.
     */
    private boolean isInterstitialAdFailed;
    /**
     * Set once the updater has built its dialog; when it is set, incrementJobDoneCount shows the
     * dialog instead of finishing.
     */
    private AlertDialog updateDialog;

    private ProgressBar splashProgressBar;
    private ImageView splashLogo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_carbon_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Customize Splash Screen.
        customizeSplashBackground((FrameLayout) findViewById(R.id.carbon_splash_background));
        splashProgressBar = (ProgressBar) findViewById(R.id.carbon_splash_progress_bar);
        splashLogo = (ImageView) findViewById(R.id.carbon_splash_logo);
        customizeSplashLogo(splashLogo);

        // Fetch Menu Items.
        fetchMenuItems();

        // Check for update.
        if (isUpdateCheckEnabled()) {
            // Runs only when enabled, which matches totalJobCount having counted the dialog as a
            // job.
            checkUpdate();
        }

        // Load interstitial ads.
        loadInterstitial();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The animation starts here, once the window has focus and the drawable is on screen, and
        // only while jobs remain.
        if (hasFocus && splashLogo.getDrawable() instanceof AnimationDrawable && !isAllJobsDone()) {
            splashAnimation = (AnimationDrawable) splashLogo.getDrawable();
            // The progress bar appears after this delay, which is the animation length minus its
            // final frame.
            int splashAnimationDuration = getSplashAnimationDuration(splashAnimation);

            // Start splash animation.
            if (splashAnimation != null && !splashAnimation.isRunning()) {
                splashAnimation.start();

                if (isProgressBarEnabled()) {
                    // Color the Progress Bar and show it after the splash animation is
                    // done only if the interstitial ad has not failed.
                    splashHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isInterstitialAdFailed) {
                                splashProgressBar.getIndeterminateDrawable()
                                        .setColorFilter(ContextCompat.getColor(CarbonSplashActivity.this, getProgressBarColorResId()), PorterDuff.Mode.SRC_ATOP);
                                splashProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }, splashAnimationDuration);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register for Event Bus.
        EventBus.getDefault().register(this);

        // On a restart after all jobs are done, the timers are not posted again. Otherwise both
        // are posted fresh and add to the count already reached. Resource values are in seconds,
        // so a value of 3 becomes 3000 ms.
        if (!isAllJobsDone()) {
            // Handle Splash Delay.
            splashHandler.postDelayed(splashRunnable,
                    TimeUnit.SECONDS.toMillis(getResources().getInteger(getSplashDelayInSecondsIntResId())));
            // Post again with the max splash duration as delay.
            splashHandler.postDelayed(splashRunnable,
                    TimeUnit.SECONDS.toMillis(getResources().getInteger(getMaxSplashDurationInSecondsIntResId())));
        }
    }

    /**
     * removeCallbacks drops every pending post of splashRunnable, so both timers stop; increments
     * already made stay counted.
     */
    @Override
    protected void onStop() {
        // Remove callback before stopping.
        splashHandler.removeCallbacks(splashRunnable);

        // Stop splash animation if it's running.
        if (splashAnimation != null && splashAnimation.isRunning()) {
            splashAnimation.stop();
        }

        // Unregister from Event Bus.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Nullify splash animation while destroying the Activity.
        if (splashAnimation != null) {
            splashAnimation = null;
        }

        // Release reference to splash logo.
        splashLogo.setImageResource(android.R.color.transparent);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Below the job total, finishing only closes this activity, without opening the main
        // activity or posting SplashFinishEvent.
        if (jobDoneCount.get() < totalJobCount) {
            super.finish();
        } else {
            if (menuItems == null) {
                openMainActivity();
            } else {
                openMainActivity(menuItems);
            }

            // Sticky, so it still reaches the main activity's fragments, which register only
            // after this activity has finished.
            EventBus.getDefault().postSticky(new SplashFinishEvent());
            super.finish();
        }
    }

    /**
     * Because back does nothing, the splash ends only through the job counter or the update
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // Prevent back button event.
    }

    /**
     * Sums every frame except the last, so the bar shows as the final frame begins; frames of 100,
     * 100 and 500 ms give 200 ms, and a single frame gives 0.
     */
    private int getSplashAnimationDuration(AnimationDrawable drawable) {
        int duration = 0;
        for (int i = 0; i < drawable.getNumberOfFrames() - 1; i++) {
            duration += drawable.getDuration(i);
        }
        return duration;
    }

    private void checkUpdate() {
        CarbonUpdater.check(this, CarbonApp.getInstance().getThemeProvider().getDialogThemeResId(),
                new UpdateDialogListener() {
                    @Override
                    public void onUpdateDialogCreated(AlertDialog dialog) {
                        // Creating the dialog counts as a job, but the dialog is only held here;
                        // incrementJobDoneCount shows it once every job is done.
                        updateDialog = dialog;
                        incrementJobDoneCount();
                    }

                    @Override
                    public void onUpdateDialogDismissed(boolean resultOk) {
                        if (resultOk) {
                            // Skips this class's finish override on purpose, so the main activity
                            // is not opened and the caller receives RESULT_CLOSE_ALL.
                            setResult(RESULT_CLOSE_ALL);
                            CarbonSplashActivity.super.finish();
                        } else {
                            // The dialog is shown only after all jobs are done, so this finish
                            // passes the counter check and opens the main activity.
                            finish();
                        }
                    }
                });
    }

    /**
     * Called from the handler timers, the ad event handlers and the update listener; the atomic
     * increment keeps the count exact even if these calls come from different threads.
     */
    private void incrementJobDoneCount() {
        jobDoneCount.incrementAndGet();

        // If all the jobs are done, remove the progress bar, and show
        // the CarbonUpdater dialog or finish the Activity.
        if (isAllJobsDone()) {
            splashProgressBar.setVisibility(View.GONE);

            if (updateDialog == null) {
                finish();
            } else if (!isFinishing()) {
                updateDialog.show();
            }
        }
    }

    private boolean isAllJobsDone() {
        return jobDoneCount.get() == totalJobCount;
    }

    private void loadInterstitial() {
        // Load interstitial ad if available.
        AdUtils.loadInterstitialAd(this, AdConfig.HOME_PAGE);
    }

    protected void customizeSplashBackground(FrameLayout parent) {
        int backgroundDrawableResId = getBackgroundDrawableResId();
        int backgroundColorResId = getBackgroundColorResId();

        // Set the background drawable or color to the parent layout.
        if (ResourceUtils.isValidId(backgroundDrawableResId)) {
            parent.setBackgroundResource(backgroundDrawableResId);
        } else if (ResourceUtils.isValidId(backgroundColorResId)) {
            parent.setBackgroundColor(ContextCompat.getColor(this, backgroundColorResId));
        }
    }

    protected void customizeSplashLogo(ImageView logo) {
        int animationDrawableResId = getAnimationDrawableResId();
        int logoResId = getLogoResId();

        // Show the splash logo either static, animated or none at all.
        if (ResourceUtils.isValidId(animationDrawableResId) && ApiUtils.atLeastJellyBeanMr1()) {
            logo.setImageResource(animationDrawableResId);
        } else if (ResourceUtils.isValidId(logoResId)) {
            logo.setImageResource(logoResId);
        }
    }

    /**
     * Called from onCreate. Menu loading is not a counted job, so the splash can end before items
     * arrive, in which case openMainActivity() without items is used.
     */
    protected abstract void fetchMenuItems();

    /**
     * Errors are only printed and leave menuItems null; each onNext replaces the stored list.
     */
    protected Subscriber<ArrayList<? extends CarbonMenuInterface>> menuItemListSubscriber() {
        return new Subscriber<ArrayList<? extends CarbonMenuInterface>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ArrayList<? extends CarbonMenuInterface> items) {
                onResponse(items);
            }
        };
    }

    /**
     * An override that does not store the list leaves menuItems null, and finish then opens the
     * main activity without items.
     */
    protected void onResponse(ArrayList<? extends CarbonMenuInterface> menuItems) {
        this.menuItems = menuItems;
    }

    protected abstract void openMainActivity();

    protected abstract void openMainActivity(ArrayList<? extends CarbonMenuInterface> menuItems);

    /**
     * Only the first ad result counts. A failure also marks the ad as failed so the progress bar
     * is not shown.
     */
    public void onEvent(InterstitialAdFailedEvent event) {
        if (!isInterstitialAdEventReceived) {
            incrementJobDoneCount();
            isInterstitialAdEventReceived = true;
            isInterstitialAdFailed = true;
        }
    }

    public void onEvent(SplashInterstitialAdLoadedEvent event) {
        if (!isInterstitialAdEventReceived) {
            incrementJobDoneCount();
            isInterstitialAdEventReceived = true;
        }
    }

    /**
     * Both ids point to integer resources in seconds, which onStart converts to milliseconds.
     */
    protected int getSplashDelayInSecondsIntResId() {
        return R.integer.carbon_splash_delay_in_seconds;
    }

    protected int getMaxSplashDurationInSecondsIntResId() {
        return R.integer.carbon_max_splash_duration_in_seconds;
    }

    protected int getLogoResId() {
        return 0;
    }

    protected int getProgressBarColorResId() {
        return R.color.carbon_black_60;
    }

    protected abstract int getBackgroundColorResId();

    protected int getBackgroundDrawableResId() {
        return 0;
    }

    protected int getAnimationDrawableResId() {
        return 0;
    }

    /**
     * Also read once at construction to size totalJobCount, so the value returned must not change
     * over the activity's life.
     */
    protected boolean isUpdateCheckEnabled() {
        return true;
    }

    protected boolean isProgressBarEnabled() {
        return true;
    }
}
