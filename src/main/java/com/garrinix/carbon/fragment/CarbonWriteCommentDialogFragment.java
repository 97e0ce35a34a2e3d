/*
 * Dialog for writing a comment, with a username field that is shown only when required.
 * newInstance stores whether the username is mandatory; onCreateView reads that flag, hides the
 * username field if it is not needed, and wires the Send button. Send marks each empty required
 * field with an error, or else posts a SendCommentEvent with both texts on the default EventBus
 * and closes the dialog. onStart widens the window and keeps the soft keyboard shown.
 */
package com.garrinix.carbon.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.garrinix.carbon.R;
import com.garrinix.carbon.event.SendCommentEvent;

public class CarbonWriteCommentDialogFragment extends DialogFragment {

	public static final String TAG = CarbonWriteCommentDialogFragment.class.getSimpleName();

	private static final String KEY_IS_USERNAME_MANDATORY = "nickname_is_mandatory";

	public static CarbonWriteCommentDialogFragment newInstance(boolean isUsernameMandatory) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_IS_USERNAME_MANDATORY, isUsernameMandatory);
		CarbonWriteCommentDialogFragment instance = new CarbonWriteCommentDialogFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Stays false unless the arguments carry the flag, in which case the username field is hidden
	 * and never checked.
	 */
	private boolean isUsernameMandatory;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog receives its content.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// safety check
		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog, so there is no window
		// to adjust.
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Clearing both flags lets the text fields take focus and the soft keyboard appear
			// over this window.
			window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_carbon_write_comment, container, false);
		final EditText username = (EditText) view.findViewById(R.id.carbon_write_comment_username);
		final EditText comment = (EditText) view.findViewById(R.id.carbon_write_comment);
		Button send = (Button) view.findViewById(R.id.carbon_write_comment_send);

		Bundle args = getArguments();
		// Missing arguments or a missing key leave the default of false.
		if (args != null && args.containsKey(KEY_IS_USERNAME_MANDATORY)) {
			isUsernameMandatory = args.getBoolean(KEY_IS_USERNAME_MANDATORY);
		}

		if (!isUsernameMandatory) {
			username.setVisibility(View.GONE);
		}

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username counts as empty only when it is required, so a hidden field never
				// blocks sending.
				boolean usernameEmpty = isUsernameMandatory && TextUtils.isEmpty(username.getText());
				boolean commentEmpty = TextUtils.isEmpty(comment.getText());
				// Both fields are checked before returning, so every empty field shows its error
				// at once.
				if (usernameEmpty || commentEmpty) {
					if (commentEmpty) {
						comment.setError(getString(R.string.carbon_error_empty_field));
					}
					if (usernameEmpty) {
						username.setError(getString(R.string.carbon_error_empty_field));
					}
				} else {
					// A hidden username field is still read, so its text, normally empty, is sent
					// with the comment.
					de.greenrobot.event.EventBus.getDefault().post(new SendCommentEvent(username.getText().toString(), comment.getText().toString()));
					// dismissAllowingStateLoss closes the dialog without throwing if the host's
					// state has already been saved.
					dismissAllowingStateLoss();
				}
			}
		});

		return view;
	}

}
