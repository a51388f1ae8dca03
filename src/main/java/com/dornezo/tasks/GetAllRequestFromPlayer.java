/*
 * Shows a cancelable loading dialog while the task runs and closes it when the task ends or is
 * cancelled; doInBackground does no work and returns null, and nothing here calls RequestListener.
 */
package com.dornezo.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.typesCD.DemandeCd;
import com.lanretro.dornezo.R;

import java.util.List;

public class GetAllRequestFromPlayer extends AsyncTask<String, String, String> {

	public interface RequestListener {
		public void onRequestFound(List<DemandeCd> list);

		public void onNoRequestFound();
	}

	private Context context;
	private ProgressDialog mProgressDialog;

	public GetAllRequestFromPlayer(Context context) {
		this.context = context;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.chargement_player));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissDialog();
	}

	/**
	 * Nulling the field makes repeat calls harmless, and the isShowing check skips a dialog
	 * already closed by the user's cancel.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
