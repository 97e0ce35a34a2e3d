/*
 * Settings screen that lets the user change a stored text-size offset with a seek bar and clear
 * the app's cache directory. onViewCreated binds the views and listeners, then initElements tints
 * the seek bar on older platforms, restores the stored offset into the seek bar and preview text,
 * and shows the cache size. Each seek bar change saves the new offset through Hawk and applies
 * only the difference to the preview. Tapping the cache row asks for confirmation; confirming
 * deletes the cache directory and refreshes the size label.
 */
package com.garrinix.carbon.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.core.CarbonBaseFragment;
import com.garrinix.carbon.utils.FileUtils;
import com.garrinix.carbon.widget.CarbonTextView;

public class CarbonSettingsFragment extends CarbonBaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private CarbonTextView textSizeInfo;
	private SeekBar textSizeSeekBar;
	private TextView cacheSizeInfo;

	/**
	 * Offset the preview currently shows; later progress values are applied as differences from
	 * it, so it must always match the preview.
	 */
	private int selectedTextSizeDiff;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_carbon_settings;
	}

	@Override
	protected boolean isToolbarCustomized() {
		return true;
	}

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.carbon_settings_title);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		textSizeInfo = (CarbonTextView) view
				.findViewById(R.id.carbon_settings_text_size_info);
		textSizeSeekBar = (SeekBar) view
				.findViewById(R.id.carbon_settings_text_size_seek_bar);
		LinearLayout cacheSizeContainer = (LinearLayout) view
				.findViewById(R.id.carbon_settings_cache_size_container);
		cacheSizeInfo = (TextView) view
				.findViewById(R.id.carbon_settings_cache_size);

		textSizeSeekBar.setOnSeekBarChangeListener(this);
		cacheSizeContainer.setOnClickListener(this);

		initElements();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initElements() {
		int resId = getSeekBarColorResId();
		// Tinting happens only on the platform range checked below and only when a real colour
		// resource is given; 0 means no resource and skips it.
		if (checkVersionForSeekBarThumb() && resId != 0) {
			int color = getResources().getColor(resId);
			textSizeSeekBar.getProgressDrawable().setColorFilter(color,
					PorterDuff.Mode.SRC_IN);
			textSizeSeekBar.getThumb().setColorFilter(color,
					PorterDuff.Mode.SRC_IN);
		}

		// The field is set before setProgress, so any progress callback this triggers sees no
		// change and neither saves nor resizes again.
		selectedTextSizeDiff = getTextSizeDiff();
		textSizeSeekBar.setProgress(selectedTextSizeDiff);
		// The first adjustment is the whole stored offset; later ones are deltas, e.g. stored 3
		// grows the preview by 3, then moving to 5 passes 2.
		textSizeInfo.changeTextSize(selectedTextSizeDiff);

		setCacheSizeInfo();
	}

	private void setCacheSizeInfo() {
		// formatFileSize turns the byte count into a short string with units for the label.
		String cacheSizeStr = Formatter.formatFileSize(getActivity(),
				computeCacheSize());
		cacheSizeInfo.setText(getString(
				R.string.carbon_settings_cache_size, cacheSizeStr));
	}

	private long computeCacheSize() {
		// Measures the application context's cache directory, the same directory clearCache
		// deletes, so the label matches what clearing removes.
		return FileUtils.getDirectorySize(getContext().getApplicationContext()
				.getCacheDir());
	}

	private boolean checkVersionForSeekBarThumb() {
		// True for SDK 16 up to but not including Lollipop (21).
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP);
	}

	private int getTextSizeDiff() {
		// Falls back to 0, meaning no change from the default size, when nothing is stored under
		// the key.
		return Hawk.get(getString(R.string.carbon_preference_key_text_size_diff),
				0);
	}

	private void putTextSizeDiff(int textSizeDiff) {
		Hawk.put(getString(R.string.carbon_preference_key_text_size_diff),
				textSizeDiff);
	}

	@Override
	protected boolean startGemiusAutomatically() {
		return false;
	}

	/**
	 * Protected so subclasses can pick another colour; returning 0 turns tinting off.
	 */
	protected int getSeekBarColorResId() {
		return getColorProvider().getAccentColorResId();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.carbon_settings_cache_size_container) {
			onClearCacheClicked();
		}
	}

	private void onClearCacheClicked() {
		int themeResId = getDialogThemeResId();
		new android.support.v7.app.AlertDialog.Builder(getActivity(), themeResId)
				.setMessage(R.string.carbon_alert_dialog_message_cache_size)
				.setPositiveButton(R.string.carbon_alert_dialog_button_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears first and then recomputes the label so it shows what
								// remains; the negative button has no listener and only closes the
								// dialog.
								clearCache();
								setCacheSizeInfo();
							}
						})
				.setNegativeButton(R.string.carbon_alert_dialog_button_abort, null).show();
	}

	protected int getDialogThemeResId() {
		return CarbonApp.getInstance().getThemeProvider()
				.getDialogThemeResId();
	}

	private void clearCache() {
		FileUtils.deleteDirectory(getContext().getApplicationContext()
				.getCacheDir());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Skips callbacks that report the value already applied, including the one from setting
		// the initial progress.
		if (selectedTextSizeDiff != progress) {
			putTextSizeDiff(progress);
			// With 2 selected and progress 5, diff is 3; the preview grows by 3 and the field
			// becomes 5, and the value is saved on every step, not only when dragging stops.
			int diff = progress - selectedTextSizeDiff;
			textSizeInfo.changeTextSize(diff);
			selectedTextSizeDiff = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected String getScreenName() {
		// The analytics screen name reuses the toolbar title.
		return getToolbarTitle();
	}

}
