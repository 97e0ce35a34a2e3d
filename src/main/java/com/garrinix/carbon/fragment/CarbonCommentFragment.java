/*
 * Comment list screen built on `CarbonListFragment`, with paging turned off. The article is read
 * from the "article_item" argument in `onCreate`. A floating button scales in after 500 ms and
 * opens the write-comment dialog, but only when an article is present. When a `SendCommentEvent`
 * arrives on the bus, its username and comment are combined with the article id into a
 * `CarbonSendComment` and passed to `onSendCommentClicked`, which subclasses override to submit
 * the comment. Snackbars are anchored to the floating button.
 */
package com.garrinix.carbon.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonCommentAdapter;
import com.garrinix.carbon.event.SendCommentEvent;
import com.garrinix.carbon.network.model.CarbonArticleInterface;
import com.garrinix.carbon.network.model.CarbonCommentInterface;
import com.garrinix.carbon.network.model.CarbonSendComment;
import com.garrinix.carbon.utils.BundleUtils;

public abstract class CarbonCommentFragment
        <A extends CarbonCommentAdapter<C>, C extends CarbonCommentInterface>
        extends CarbonListFragment<A, C> {

    /**
     * Delay before the floating button's scale-up animation starts, so it appears after the list.
     */
    private static final long START_OFFSET_FAB_ANIMATION = 500; // ms

    private FloatingActionButton writeCommentFab;
    private CarbonArticleInterface articleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Options menu participation follows the same flag that controls the write button.
        setHasOptionsMenu(isWriteCommentEnabled());
        // May be null if the argument is missing; the button's click handler guards against this.
        articleItem = BundleUtils.getParcelableFromBundle(getArguments(), "article_item");
    }

    @Override
    protected boolean isSeamlessEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_comment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        writeCommentFab = (FloatingActionButton)
                view.findViewById(R.id.carbon_comment_write_fab);
        writeCommentFab.setImageResource(getWriteCommentIconResId());
        writeCommentFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleItem != null) {
                    onWriteCommentClicked();
                }
            }
        });
        // With writing disabled the button is hidden, so it neither shows nor opens the dialog.
        if (isWriteCommentEnabled()) {
            startFabAnimation();
        } else {
            writeCommentFab.setVisibility(View.GONE);
        }
    }

    private void startFabAnimation() {
        Animation anim = AnimationUtils
                .loadAnimation(getActivity(), R.anim.scale_up_center);
        anim.setStartOffset(START_OFFSET_FAB_ANIMATION);
        writeCommentFab.startAnimation(anim);
    }

    /**
     * Subclasses return false to hide the button and skip its animation.
     */
    protected boolean isWriteCommentEnabled() {
        return true;
    }

    protected int getWriteCommentIconResId() {
        return R.drawable.carbon_ic_comment_write;
    }

    protected void onSendCommentClicked(CarbonSendComment sendComment) {
        // To be overridden by subclasses
    }

    private void onWriteCommentClicked() {
        // The dialog is told whether a username must be entered, according to
        // `isUsernameMandatory`.
        CarbonWriteCommentDialogFragment.newInstance(isUsernameMandatory())
                .show(getFragmentManager(), CarbonWriteCommentDialogFragment.TAG);
    }

    protected boolean isUsernameMandatory() {
        return true;
    }

    @Override
    protected boolean isToolbarCustomized() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.carbon_comment);
    }

    protected final CarbonArticleInterface getArticleItem() {
        return articleItem;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public int getEmptyErrorTextResId() {
        return R.string.carbon_error_text_empty_comment;
    }

    public void onEvent(SendCommentEvent sendCommentEvent) {
        // The article id comes from the fragment arguments, and the username and comment come from
        // the event.
        onSendCommentClicked(new CarbonSendComment.Builder()
                .articleId(articleItem.getId())
                .username(sendCommentEvent.getUsername())
                .comment(sendCommentEvent.getComment())
                .build());
    }

    protected void showSnackbar(String message, int actionTextResId, View.OnClickListener listener) {
        createSnackbar(message).setAction(actionTextResId, listener).show();
    }

    protected void showSnackbar(String message) {
        createSnackbar(message).show();
    }

    /**
     * Anchored to the floating button so the snackbar attaches to this screen's layout.
     */
    private Snackbar createSnackbar(String message) {
        return Snackbar.make(writeCommentFab, message, Snackbar.LENGTH_LONG);
    }
}
