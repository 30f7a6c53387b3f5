package me.actv8.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** The example's dialog: shows each value of the bundle it is given, one a line. */
public class MessageDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		StringBuilder message = new StringBuilder();
		Bundle args = getArguments();
		if (args != null)
			for (String key : args.keySet())
				message.append(args.get(key)).append('\n');
		return new AlertDialog.Builder(getActivity())
				.setTitle(getTag())
				.setMessage(message.toString().trim())
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
