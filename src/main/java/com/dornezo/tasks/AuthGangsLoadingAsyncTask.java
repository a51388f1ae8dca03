/*
 * Stores one fixed default gang locally, with no network request. The gang has tag "ALC", id 1, a
 * name from a string resource and icon bundle 0, and it is saved through SquareSQL.addGang. The
 * task then reports success with the timestamp "0".
 */
package com.dornezo.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dornezo.Data;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.lang.ref.WeakReference;

public class AuthGangsLoadingAsyncTask extends AsyncTask<String, Void, Boolean> {
	/** Constant used as a tag while logging. */
	private static final String TAG = AuthGangsLoadingAsyncTask.class.getSimpleName();

	/** Constant used to indicate that it is the debug mode. */
	private static final boolean DEBUG = true;

	private WeakReference<LoadGangsListener> listener;
	/**
	 * Never reassigned, so onReceiveGangsSucced always receives "0".
	 */
	private String newTimeStamp = "0";
	private Context context;

	public AuthGangsLoadingAsyncTask(Context context) {
		this.context = context;
	}

	public void setListener(LoadGangsListener listener) {
		this.listener = new WeakReference<LoadGangsListener>(listener);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean GangsAreLoaded = false;
		// Store the default Al Capone gang locally
		SquareSQL db = SquareSQL.getInstance();
		// The context is used directly here, so it must be non-null or the task throws.
		String gangName = context.getString(R.string.gang_de_al_capone);
		ImageBundle imageBundle = Data.getInstance().getImageBundleById(0);
		// Fill colour "999999", border "888888", id 1, tag "ALC", and icon id 0, matching the
		// bundle fetched on the line above.
		GangCdV2 gang = new GangCdV2("999999", "888888", 1, "ALC", gangName, imageBundle, 0);
		// Points are set explicitly to 0 before the gang is saved.
		gang.setPoints(0);
		db.addGang(context, gang);
		GangsAreLoaded = true;
		return GangsAreLoaded;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null && listener.get() != null) {
			if (result) {
				this.listener.get().onReceiveGangsSucced(newTimeStamp);
			} else {
				this.listener.get().onReceiveGangsFailed();
			}
		}
	}

	/**
	 * Listener used to notify the result of the task.
	 */
	public interface LoadGangsListener {
		public void onReceiveGangsSucced(String newTimeStamp);

		public void onReceiveGangsFailed();
	}
}
