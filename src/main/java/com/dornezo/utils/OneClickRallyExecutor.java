/*
 * Runs OneClickRallyRunnable tasks on one background thread, in submission order. Each execute
 * call hands its arguments to the current runnable, submits it, and creates a fresh runnable, so a
 * queued task never has its arguments replaced by a later call. The callback is held weakly, and
 * calls with null params are ignored.
 */
package com.dornezo.utils;

import android.content.Context;

import com.dornezo.taskrunnable.OneClickRallyRunnable;

import interfaces.Interfaces;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OneClickRallyExecutor {

	public static final String TAG = OneClickRallyExecutor.class.getSimpleName();
	private ExecutorService es;
	private OneClickRallyRunnable task;
	private WeakReference<Interfaces.OneClickRallyInterface> listener;
	private Context context;

	public OneClickRallyExecutor(Context ctx,
			Interfaces.OneClickRallyInterface iOneClickRallyListener) {
		listener = new WeakReference<Interfaces.OneClickRallyInterface>(
				iOneClickRallyListener);
		context = ctx;
		task = new OneClickRallyRunnable(TAG, listener, ctx);
		es = Executors.newSingleThreadExecutor();
	}

	public void execute(String... params) {
		if (context != null && listener != null && params != null) {
			// Pass the String to the runnable
			task.setArgs(params);

			// Run the runnable
			es.submit(task);

			// create a new runnable
			task = new OneClickRallyRunnable(TAG, listener, context);
		}
	}

}
