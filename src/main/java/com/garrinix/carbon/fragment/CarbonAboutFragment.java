/*
 * Abstract screen showing a list of about items and a follow-us row of four social buttons, with
 * every text, color and URL supplied by subclass overrides. onViewCreated looks up the views,
 * initElements styles them and hides buttons that have no URL, the addHeaderOrFooter hook runs,
 * and setAdapter then attaches a CarbonAboutAdapter built from getAboutItems. Each optional getter
 * defaults to null or 0, so a subclass overrides only what it needs, and taps go back through the
 * same URL getters.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonAboutAdapter;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.network.model.CarbonAboutInterface;
import com.garrinix.carbon.utils.LinkingUtils;
import com.garrinix.carbon.utils.ResourceUtils;
import com.garrinix.carbon.utils.TextViewUtils;

import java.util.ArrayList;

public abstract class CarbonAboutFragment extends CarbonBaseFragment implements View.OnClickListener {

    private ListView listView;
    private LinearLayout followUsLayout;
    private LinearLayout background;

    private TextView followUsTitle;
    private ImageView facebook;
    private ImageView twitter;
    private ImageView googlePlus;
    private ImageView youtube;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_about;
    }

    @Override
    protected String getScreenName() {
        return getToolbarTitle();
    }

    @Override
    protected boolean startGemiusAutomatically() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebook = (ImageView) view.findViewById(R.id.carbon_facebook_button);
        twitter = (ImageView) view.findViewById(R.id.carbon_twitter_button);
        googlePlus = (ImageView) view.findViewById(R.id.carbon_google_plus_button);
        youtube = (ImageView) view.findViewById(R.id.carbon_youtube_button);
        followUsTitle = (TextView) view.findViewById(R.id.carbon_follow_us_title);
        listView = (ListView) view.findViewById(R.id.carbon_about_list_view);
        followUsLayout = (LinearLayout) view.findViewById(R.id.carbon_follow_us_layout);
        // The root view is cast directly, so the layout's root must be a LinearLayout.
        background = (LinearLayout) view;

        initElements();

        // The hook runs before the adapter is attached, so subclasses can add header or footer
        // views ahead of setAdapter, which older ListView versions require.
        addHeaderOrFooter(listView);

        setAdapter();
    }

    private void initElements() {
        TextViewUtils.checkAndSetTextGone(followUsTitle, getFollowUsTextResId());
        ResourceUtils.checkAndSetTextColor(followUsTitle, getFollowUsTextColorResId());
        ResourceUtils.checkAndSetBackgroundResource(followUsLayout, getFollowUsAreaBackgroundColorResId());
        ResourceUtils.checkAndSetBackgroundResource(background, getAboutScreenBackgroundColorResId());

        // Listeners go on all four buttons, including ones hidden below; a GONE button receives no
        // taps.
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        googlePlus.setOnClickListener(this);
        youtube.setOnClickListener(this);

        checkTextAndSetViewVisibility(facebook, getFacebookUrl(), View.GONE);
        checkTextAndSetViewVisibility(twitter, getTwitterUrl(), View.GONE);
        checkTextAndSetViewVisibility(googlePlus, getGooglePlusUrl(), View.GONE);
        checkTextAndSetViewVisibility(youtube, getYoutubeUrl(), View.GONE);

        // The row is hidden only when all four buttons are gone; a subclass that overrides only
        // getTwitterUrl keeps the row with a single Twitter button.
        if (facebook.getVisibility() == View.GONE && twitter.getVisibility() == View.GONE && googlePlus.getVisibility() == View.GONE && youtube.getVisibility() == View.GONE) {
            followUsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty hook; override it to add headers or footers to the list, which is passed in before its
     * adapter is set.
     */
    protected void addHeaderOrFooter(ListView listView) {
    }

    private void setAdapter() {
        CarbonAboutAdapter adapter = new CarbonAboutAdapter(getActivity(), getAboutItems());
        adapter.setTitleTextColorResId(getTitleTextColor());
        adapter.setTitleBackgroundColorResId(getTitleBackgroundColor());
        adapter.setDescriptionTextColorResId(getDescriptionTextColor());
        adapter.setDescriptionBackgroundColorResId(getDescriptionBackgroundColor());
        listView.setAdapter(adapter);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.carbon_facebook_button) {
            LinkingUtils.openBrowser(getActivity(), getFacebookUrl());
        } else if (id == R.id.carbon_twitter_button) {
            LinkingUtils.openBrowser(getActivity(), getTwitterUrl());
        } else if (id == R.id.carbon_google_plus_button) {
            LinkingUtils.openBrowser(getActivity(), getGooglePlusUrl());
        } else if (id == R.id.carbon_youtube_button) {
            LinkingUtils.openBrowser(getActivity(), getYoutubeUrl());
        }
    }

    /**
     * This only ever hides: a null or empty URL applies the given visibility, and a non-empty one
     * leaves the view as the layout defines it.
     */
    private void checkTextAndSetViewVisibility(ImageView imageView, String url, int visibility) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(visibility);
        }
    }

    protected final ListView getListView() {
        return listView;
    }

    /**
     * The only required override; the returned list goes straight to the adapter.
     */
    protected abstract ArrayList<? extends CarbonAboutInterface> getAboutItems();

    /**
     * Returning null or an empty string hides this button.
     */
    protected String getFacebookUrl() {
        return null;
    }

    protected String getTwitterUrl() {
        return null;
    }

    protected String getGooglePlusUrl() {
        return null;
    }

    protected String getYoutubeUrl() {
        return null;
    }

    /**
     * The four adapter color getters default to 0, which is forwarded unchanged.
     */
    protected int getTitleTextColor() {
        return 0;
    }

    protected int getTitleBackgroundColor() {
        return 0;
    }

    protected int getDescriptionTextColor() {
        return 0;
    }

    protected int getDescriptionBackgroundColor() {
        return 0;
    }

    /**
     * Follow-us and screen styling ids, each defaulting to 0, are applied in initElements.
     */
    protected int getFollowUsTextColorResId() {
        return 0;
    }

    protected int getAboutScreenBackgroundColorResId() {
        return 0;
    }

    protected int getFollowUsAreaBackgroundColorResId() {
        return 0;
    }

    protected int getFollowUsTextResId() {
        return 0;
    }
}
