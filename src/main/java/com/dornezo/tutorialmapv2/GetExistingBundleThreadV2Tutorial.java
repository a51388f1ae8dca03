/*
 * Runs a background queue that resolves requested area bundles against the database and hands them
 * to the loading thread. Callers push bundles with addRequestedBundle, which appends under the
 * list's monitor and notifies. run waits on that same monitor while the list is empty and takes
 * entries first-in first-out. For each entry it either loads the stored bundle or inserts a new
 * one, then passes the bundle with its id to GetAreaBundleThreadV2Tutorial.addRequestedBundleID.
 * stopThread ends the loop.
 */
package com.dornezo.tutorialmapv2;

import android.content.Context;

import com.dornezo.mapv2.AreaBundleV2;

import java.util.ArrayList;
import java.util.List;

public class GetExistingBundleThreadV2Tutorial extends Thread
{

	private GetAreaBundleThreadV2Tutorial.AreaBundleLoadlistener mAreaBundleLoadlistener;
	private Context mContext;
	private GetAreaBundleThreadV2Tutorial mGetAreaBundleThread;
	public boolean keepRunning = true;
	/**
	 * Pending requests, oldest first; every add, remove, wait and notify holds this list's
	 * monitor.
	 */
	public final List<AreaBundleV2> requestedBundle = new ArrayList<>();

	/**
	 * Pairs a bundle with its database id in the form the loading thread receives.
	 */
	public class AreaBundleId
	{
		public AreaBundleV2 areaBundle;
		public int bundleId;
	}

	public GetExistingBundleThreadV2Tutorial(Context context, GetAreaBundleThreadV2Tutorial getAreaBundleThread,
			GetAreaBundleThreadV2Tutorial.AreaBundleLoadlistener areaBundleLoadlistener)
	{
		mAreaBundleLoadlistener = areaBundleLoadlistener;
		mContext = context;
		mGetAreaBundleThread = getAreaBundleThread;
	}

	/**
	 * Adds a area to the bundle request queue.
	 */
	public void addRequestedBundle(AreaBundleV2 leasingModelArea)
	{
		synchronized (requestedBundle)
		{
			requestedBundle.add(leasingModelArea);
			requestedBundle.notify();
		}
	}

	@Override
	public void run()
	{
		try
		{
			while (keepRunning)
			{
				AreaBundleV2 currentRequestedBundle;
				synchronized (requestedBundle)
				{
					if (requestedBundle.isEmpty())
					{
						try
						{
							// wait releases the monitor until addRequestedBundle notifies; an
							// interrupt here ends the thread, and continue re-checks the list
							// because a wake-up does not guarantee an entry.
							requestedBundle.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
						continue;
					}

					currentRequestedBundle = requestedBundle.get(0);
					requestedBundle.remove(0);
				}

				// Create the AreaBundle if needed
				SquareSQLV2Tutorial squareSQL = SquareSQLV2Tutorial.getInstance();
				// The int casts truncate toward zero, so latitudes 45.9 and 45.1 both query with
				// 45.
				int bundleId = squareSQL.getBundleIdFromCoord(mContext, (int) currentRequestedBundle.latitude, (int) currentRequestedBundle.longitude);

				AreaBundleId areaBundleId = new AreaBundleId();
				areaBundleId.areaBundle = currentRequestedBundle;
				areaBundleId.bundleId = bundleId;

				// -1 means no stored bundle for these coordinates; otherwise the stored bundle
				// replaces the requested one before it is forwarded.
				if (bundleId != -1)
				{
					areaBundleId.areaBundle = squareSQL.getAreaBundleFromId(mContext, bundleId);
					mGetAreaBundleThread.addRequestedBundleID(areaBundleId);
				}
				else
				{
					// We add this bundle to the database and let the loadThread
					// pick it up from there
					areaBundleId.bundleId = squareSQL.addNewAreaBundle(mContext, currentRequestedBundle);
					// The id returned by the insert is what the loading thread receives for a new
					// bundle.
					mGetAreaBundleThread.addRequestedBundleID(areaBundleId);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception thrown while processing stops the loop and ends the thread.
			e.printStackTrace();
		}
	}

	/** Stops the thread. */
	public void stopThread()
	{
		// The interrupt wakes a thread blocked in wait, which then returns; the cleared flag stops
		// the loop when the thread is between requests.
		this.interrupt();
		keepRunning = false;
	}
}
