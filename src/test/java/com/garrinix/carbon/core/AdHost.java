package com.garrinix.carbon.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.FeedItemClickEvent;
import com.garrinix.carbon.event.MenuItemClickEvent;
import com.garrinix.carbon.network.CarbonNetworkManager;
import com.garrinix.carbon.network.model.CarbonFeedInterface;
import com.garrinix.carbon.network.model.CarbonMenuInterface;
import com.garrinix.carbon.provider.CarbonColorProvider;
import com.garrinix.carbon.provider.CarbonNavigationProvider;
import com.garrinix.carbon.provider.CarbonThemeProvider;
import com.garrinix.carbon.seamless.network.model.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The app's part the ad, analytics and debug tests stand in for: an app with seamless ads and every SDK id set, and a host screen. */
public final class AdHost {

    private AdHost() {
    }

    public static class App extends CarbonApp {
        @Override public void onCreate() {
            // Each test has a new application: the process-wide tracker must watch this one.
            try {
                Field instance = Foredroid.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }

        @Override public CarbonNetworkManager getNetworkManager() {
            return null;
        }

        @Override protected CarbonColorProvider createColorProvider() {
            return new CarbonColorProvider() {
                @Override public int getPrimaryColorResId() {
                    return R.color.carbon_primary;
                }

                @Override public int getPrimaryDarkColorResId() {
                    return R.color.carbon_primary_dark;
                }

                @Override public int getAccentColorResId() {
                    return R.color.carbon_accent;
                }

                @Override public int[] getSwipeRefreshColorResIds() {
                    return new int[]{R.color.carbon_accent};
                }

                @Override public int getMultiStateTintColorResId() {
                    return android.R.color.black;
                }

                @Override public int getBackArrowColorResId() {
                    return 0;
                }
            };
        }

        @Override protected CarbonNavigationProvider createNavigationProvider() {
            return new CarbonNavigationProvider() {
                @Override public <T extends CarbonMenuInterface> void onMenuItemClicked(Context context, MenuItemClickEvent<T> event) {
                }

                @Override public <T extends CarbonFeedInterface> void onFeedItemClicked(Context context, FeedItemClickEvent<T> event) {
                }
            };
        }

        @Override protected CarbonThemeProvider createThemeProvider() {
            return new CarbonThemeProvider() {
                @Override public int getDialogThemeResId() {
                    return R.style.Theme_AppCompat_Light_Dialog_Alert;
                }
            };
        }

        @Override public boolean isDebug() {
            return false;
        }

        @Override public boolean isSeamlessEnabled() {
            return true;
        }

        @Override protected int getGemiusHitCollectorHost() {
            return selsano.view.R.string.gemius_hit_collector_host;
        }

        @Override public int getGemiusOtherScriptIdentifier() {
            return selsano.view.R.string.gemius_others_identifier;
        }

        @Override public int getComScorePublisherIdResId() {
            return selsano.view.R.string.comscore_publisher_id;
        }

        @Override public int getComScorePublisherSecretResId() {
            return selsano.view.R.string.comscore_publisher_secret;
        }

        @Override public int getComScoreAppNameResId() {
            return selsano.view.R.string.comscore_app_name;
        }

        @Override protected int getAdjustTokenResId() {
            return selsano.view.R.string.adjust_token;
        }

        @Override public int getAdColonyAppIdResId() {
            return selsano.view.R.string.adColonyAppId;
        }

        @Override public int getAdColonyZoneIdResId() {
            return selsano.view.R.string.adColonyZoneId;
        }
    }

    /** The same app in a debug build: shake opens the debug screen. */
    public static final class DebugApp extends App {
        @Override public boolean isDebug() {
            return true;
        }
    }

    public static final class Host extends CarbonBaseActivity {
        @Override protected int getLayoutResId() {
            return R.layout.activity_carbon_main;
        }
    }

    /** Brings a host screen to the foreground and waits until the manifest it asks for is stored. */
    public static ActivityController<Host> foreground() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return Manifest.exists();
            }
        });
        return host;
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200 && !condition.call(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
