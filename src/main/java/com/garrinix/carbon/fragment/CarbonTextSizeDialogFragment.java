/*
 * Dialog for choosing the text-size offset, with a preview drawn at a default size plus that
 * offset. newInstance puts the default size's dimension resource id into the arguments;
 * onViewCreated reads it, loads the offset Hawk stores under the same key the settings screen
 * uses, and seeds the preview and seek bar. Each seek bar change saves the offset, posts a
 * TextSizeDiffChangeEvent with the change on the default EventBus, and resizes the preview. The OK
 * button only dismisses.
 */
package com.garrinix.carbon.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.orhanobut.hawk.Hawk;
import com.garrinix.carbon.R;
import com.garrinix.carbon.core.CarbonApp;
import com.garrinix.carbon.event.TextSizeDiffChangeEvent;
import com.garrinix.carbon.utils.BundleUtils;
import com.garrinix.carbon.widget.CarbonTextView;

public final class CarbonTextSizeDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	public static final String TAG = CarbonTextSizeDialogFragment.class.getSimpleName();

	/**
	 * The resource id travels in the arguments bundle, so it is still there when the framework
	 * recreates the fragment.
	 */
	public static CarbonTextSizeDialogFragment newInstance(int defaultTextSizeResId) {
		Bundle args = new Bundle();
		args.putInt(KEY_DEFAULT_TEXT_SIZE_RES_ID, defaultTextSizeResId);
		CarbonTextSizeDialogFragment instance = new CarbonTextSizeDialogFragment();
		instance.setArguments(args);
		return instance;
	}

	private static final String KEY_DEFAULT_TEXT_SIZE_RES_ID = "default_text_size_res_id";

	private CarbonTextView textSizeInfo;

	/**
	 * Offset the preview currently shows; each change is posted and applied as the difference from
	 * this value.
	 */
	private int selectedTextSizeDiff;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the dialog is built, so the no-title style and the provider's
		// dialog theme take effect.
		setStyle(STYLE_NO_TITLE, getDialogThemeResId());
	}

	private int getDialogThemeResId() {
		return CarbonApp.getInstance().getThemeProvider().getDialogThemeResId();
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must happen before the dialog gets its content, which is why it is done
		// right after the dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dialog_carbon_text_size, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		int defaultTextSizeResId = BundleUtils.getIntFromBundle(getArguments(), KEY_DEFAULT_TEXT_SIZE_RES_ID);
		// The resource id is resolved to a pixel size so the offset can be added to it directly.
		int defaultTextSize = getResources().getDimensionPixelSize(defaultTextSizeResId);

		textSizeInfo = (CarbonTextView) view.findViewById(R.id.carbon_text_size_info);
		SeekBar textSizeSeekBar = (SeekBar) view.findViewById(R.id.carbon_text_size_seek_bar);
		Button okButton = (Button) view.findViewById(R.id.carbon_text_size_ok);

		selectedTextSizeDiff = getTextSizeDiff();
		// Unlike later updates, this sets an absolute size: a 40px default with offset 4 gives
		// 44px.
		textSizeInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize + selectedTextSizeDiff);
		textSizeSeekBar.setProgress(selectedTextSizeDiff);

		// The listener is attached after the initial setProgress, so seeding the bar neither saves
		// nor posts an event.
		textSizeSeekBar.setOnSeekBarChangeListener(this);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (selectedTextSizeDiff != progress) {
			putTextSizeDiff(progress);
			int diff = progress - selectedTextSizeDiff;
			// Subscribers receive the change, not the new offset: moving from 4 to 1 posts -3.
			de.greenrobot.event.EventBus.getDefault().post(new TextSizeDiffChangeEvent(diff));
			textSizeInfo.changeTextSize(diff);
			selectedTextSizeDiff = progress;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

	private int getTextSizeDiff() {
		// Falls back to 0 when nothing is stored; the key is the same one the settings screen
		// reads and writes.
		return Hawk.get(getActivity().getString(R.string.carbon_preference_key_text_size_diff), 0);
	}

	private void putTextSizeDiff(int textSizeDiff) {
		Hawk.put(getActivity().getString(R.string.carbon_preference_key_text_size_diff), textSizeDiff);
	}

}
