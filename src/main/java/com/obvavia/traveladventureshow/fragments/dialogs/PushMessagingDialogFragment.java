package com.obvavia.traveladventureshow.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.traveladventureshow.R;

/**
 * Asks whether the user wants push notifications. Yes calls the given OnPositiveButtonClicked;
 * no only closes the dialog.
 */
public class PushMessagingDialogFragment extends DialogFragment {

	public interface OnPositiveButtonClicked {
		void PositiveClicked();
	}

	private OnPositiveButtonClicked mListener;

	/**
	 * @param skin     The selected skin. This plain dialog shows no skin of its own.
	 * @param listener Called when the user answers yes.
	 */
	public static PushMessagingDialogFragment newInstance(String skin, OnPositiveButtonClicked listener) {
		PushMessagingDialogFragment fragment = new PushMessagingDialogFragment();
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.push_prompt)
				.setPositiveButton(R.string.push_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.PositiveClicked();
					}
				})
				.setNegativeButton(R.string.push_no, null)
				.create();
	}
}
