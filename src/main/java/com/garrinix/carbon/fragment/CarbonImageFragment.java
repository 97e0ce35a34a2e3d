package com.garrinix.carbon.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.event.ImageTapEvent;
import com.garrinix.carbon.network.model.CarbonGalleryInterface;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.utils.CompatUtils;
import com.garrinix.carbon.utils.ContextUtils;
import com.garrinix.carbon.utils.PermissionUtils;
import com.garrinix.carbon.utils.ShareUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Base fragment for displaying a gallery image and its description.
 */
public abstract class CarbonImageFragment<G extends CarbonGalleryInterface> extends CarbonBaseFragment {

    /**
     * Request code used to match this fragment's storage permission result in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;

    private PhotoView image;
    private TextView description;
    private ScrollView scrollView;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    /**
     * Holds the image URL between the permission request and its result so sharing can continue
     * afterwards.
     */
    private String url;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_carbon_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the share action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = (PhotoView) view.findViewById(R.id.carbon_gallery_image);
        description = (TextView) view.findViewById(R.id.carbon_gallery_image_description);
        scrollView = (ScrollView) view.findViewById(R.id.carbon_gallery_scroll_view);
        slidingUpPanelLayout = (SlidingUpPanelLayout) view;
        image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (hideContentWhenTapped()) {
                    // Posted, not kept: fragments take sticky events when they register, so a
                    // kept tap would toggle a page again each time it starts.
                    de.greenrobot.event.EventBus.getDefault().post(new ImageTapEvent());
                }
            }
        });
        loadImage(image, getGalleryItem().getImageUrl(), getPlaceholderResId());
        fillDescription();
    }

    private void fillDescription() {
        if (!TextUtils.isEmpty(getGalleryItem().getDescription())) {
            description.setText(Html.fromHtml(filterDescription(getGalleryItem().getDescription())));
            description.setLineSpacing(0f, getLineSpacingMultiplier());
            // Passing true makes the layout callback set the description visibility from the
            // toolbar state once measured.
            setSlidingPanelHeight(true);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Override this method to customize line spacing
     */
    protected float getLineSpacingMultiplier() {
        return 1.1f;
    }

    /**
     * Override this method to filter the description in any way.
     */
    protected String filterDescription(String description) {
        return description;
    }

    protected void loadImage(ImageView imageView, String url, int placeholder) {
        if (imageView != null && ContextUtils.isContextValid(imageView.getContext())) {
            // Skipped when the context is no longer valid, so no load is started for a view whose
            // context is gone.
            Glide.with(imageView.getContext()).load(url).placeholder(placeholder).into(imageView);
        }
    }

    /**
     * Override this method and specify a placeholder
     */
    protected int getPlaceholderResId() {
        // 0 means no placeholder resource.
        return 0;
    }

    /**
     * Set the sliding panel's height
     */
    private void setSlidingPanelHeight(final boolean changeDescriptionVisibility) {
        description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the sizing runs only once per call, not on every later layout
                // pass.
                CompatUtils.removeOnGlobalLayoutListener(description, this);
            // The height of the description is dependent on the text length.
            // if sum of the description's measured height and the top padding of the scroll view
            // is less than the max height set by the resource, set the height to this sum,
            // so the panel scales with the text instead of leaving a larger empty space
            int height = description.getMeasuredHeight();
            // The full height needed: top padding plus text height. With
            // padding 40 and text 120 it is 160.
            int neededHeight = scrollView.getPaddingTop() + height;
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.carbon_gallery_sliding_panel_height);
            SlidingUpPanelLayout.LayoutParams layoutParams = (SlidingUpPanelLayout.LayoutParams) scrollView.getLayoutParams();
            // Shrinks only when the text fits below the maximum; a zero sum means nothing was
            // measured, so the sizes are left unchanged.
            if (maxHeight > neededHeight && neededHeight != 0) {
                layoutParams.height = neededHeight;
                // The panel height excludes the scroll view's top padding
                slidingUpPanelLayout.setPanelHeight(neededHeight - scrollView.getPaddingTop());
                // Disable dragging of the panel
                slidingUpPanelLayout.setEnabled(false);
            }
            if (changeDescriptionVisibility) {
                // Keeps the description in step with the toolbar, visible only while the toolbar
                // is shown.
                if (getActivityToolbar().isShown()) {
                    description.setVisibility(View.VISIBLE);
                } else {
                    description.setVisibility(View.GONE);
                }
            }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        if (item.getItemId() == R.id.carbon_gallery_share) {
            onShareClicked();
            consume = true;
        } else {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    /**
     * Shares the gallery item's image once the storage permission is granted.
     */
    private void onShareClicked() {
        url = getGalleryItem().getImageUrl();
        requestWriteExternalStoragePermission();
    }

    public void onEvent(ImageTapEvent event) {
        // Tapping toggles the description; it is shown again only when there is text, and the
        // panel is resized because its height may have changed.
        if (description.getVisibility() == View.VISIBLE) {
            description.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(description.getText())) {
                description.setVisibility(View.VISIBLE);
                setSlidingPanelHeight(false);
            }
        }
    }

    /**
     * Whether this should hide the description when the image is tapped
     */
    protected boolean hideContentWhenTapped() {
        return true;
    }

    private void requestWriteExternalStoragePermission() {
        // From API 33 the storage permission is never granted and no longer needed to save a file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || PermissionUtils.isPermissionGranted(getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Shares at once when the permission is already granted; otherwise sharing waits for
            // onRequestPermissionsResult.
            ShareUtils.shareImage(getContext(), url);
        } else {
            PermissionUtils.requestPermissions(CarbonImageFragment.this,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                // The permission state is checked again instead of reading grantResults.
                if (PermissionUtils.isPermissionGranted(getContext(),
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ShareUtils.shareImage(getContext(), url);
                } else {
                    Toast.makeText(getContext(), getString(R.string.carbon_toast_share_text),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected final G getGalleryItem() {
        // Read from the arguments on every call instead of being cached.
        return BundleUtils.getParcelableFromBundle(getArguments(), "gallery_item");
    }

    @Override
    protected boolean isTabFragment() {
        return true;
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }
}
