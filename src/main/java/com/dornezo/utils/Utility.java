/*
 * Static helpers used across screens. The height methods walk a list or grid adapter, build each
 * row with no recycled view, measure it, and then either write the summed height into the view's
 * layout params or return it. There are two sound paths. playSound creates a separate player on
 * every call. initPlayer, playMusic and stopMusic share one static MediaPlayer and a prepared flag
 * that only the prepared listener sets. The remaining helpers turn the player's gang role, the
 * device locale and a filter index into app values.
 */
package com.dornezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dornezo.Player;
import com.dornezo.helpers.GraphicHelpers;
import com.dornezo.mapv2.GroundOverlayEnumFilters;
import com.lanretro.dornezo.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * The player shared by initPlayer, playMusic and stopMusic; prepared is set by the prepared
     * listener and cleared by stopMusic, and playMusic refuses to start while it is false.
     */
    private static MediaPlayer mediaPlayer;
    private static boolean prepared;

    private static String TAG = Utility.class.getSimpleName();

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        setListViewHeightBasedOnChildren(listView, 0);
    }

    /**
     * Measures each row at the screen width minus paddingLeftdp converted to pixels, with an exact
     * width and an unbounded height, so wrapping text reports its real height. Example: a 1080 px
     * screen whose padding converts to 48 px measures every row at 1032 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int paddingLeftdp) {

        if (listView.getAdapter() == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();

        int screenWidth = listView.getContext().getResources().getDisplayMetrics().widthPixels;
        screenWidth = screenWidth - GraphicHelpers.dpToPx(paddingLeftdp);

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView builds a fresh row for each position, so the work grows
            // with the item count.
            view = listAdapter.getView(i, null, listView);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(screenWidth,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                totalHeight += view.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 100 px with a 2 px divider give 300 + 2 ×
        // 2 = 304 px. With an empty adapter no divider is counted, so the height is zero.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // The height is written into the view's existing params and layout is requested so the new
        // height takes effect on the next pass.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Returns the summed height and leaves the view unchanged. Rows are measured with an
     * unspecified width as well as height, so each takes its natural size and is not wrapped to
     * any width. The result can differ from the height set by setListViewHeightBasedOnChildren,
     * and one divider height is added for each gap between rows.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView) {

        if (listView.getAdapter() == null)
            return 0;

        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                totalHeight += view.getMeasuredHeight();
            }
        }

        return totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // The grid's current width is used as an upper bound; getWidth is 0 until the grid has
        // been laid out.
        int widthMeasure = MeasureSpec.makeMeasureSpec(gridView.getWidth(),
                MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(widthMeasure, MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Items are summed as if stacked one per row. Example: ten items of 100 px sum to 1000 px,
        // so the grid is set to 400 px.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Grid height is a fixed fraction of the summed item heights
        params.height = (int) (0.4 * totalHeight);

        gridView.setLayoutParams(params);

        gridView.requestLayout();
    }

    /**
     * Works like setListViewHeightBasedOnChildren, but the caller gives the row width in dp
     * instead of deriving it from the screen; the parameter is then reused to hold the converted
     * pixel value.
     */
    public static void setListViewHeightFromExactWidth(ListView listView, int width) {

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null)
            return;

        width = GraphicHelpers.dpToPx(width);

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                totalHeight += view.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * True when the player belongs to ownerGang and holds either the banker or the adjoint flag;
     * both checks read the Player singleton.
     */
    public static boolean isBankerorDeputy(int ownerGang) {
        if (((Player.getInstance().getGangId() == ownerGang) && (Player.getInstance().getIsBanker()))) {
            return true;
        } else {
            if (((Player.getInstance().getGangId() == ownerGang) && (Player.getInstance().getIsAdjoint()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the default locale's language code when Constants.languageArray contains that exact
     * string, and "en" otherwise.
     */
    public static String getLanguage() {
        String[] languageArray = Constants.languageArray;

        String appLanguage = Locale.getDefault().getLanguage();
        List<String> languageList = Arrays.asList(languageArray);
        if (languageList.contains(appLanguage)) {
            return appLanguage;
        } else {
            return "en";
        }
    }

    /**
     * Each call creates its own player and vibrates for 500 ms; the completion listener releases
     * that player once the sound ends.
     */
    public static void playSound(Context context) {

        MediaPlayer mediaPlayer = null;

        mediaPlayer = MediaPlayer.create(context, R.raw.dashboard_launch);
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();

    }

    /**
     * Replaces the shared player, stopping and releasing any previous one first. Playback starts from the
     * prepared listener, not from this method.
     */
    public static void initPlayer(final Activity context) {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();

        try {
            // The raw resource is read through its descriptor with an offset and a length, and afd
            // is closed once setDataSource has taken what it needs.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.dashboard_launch);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepareAsync returns at once; playback waits for the prepared listener below. An
            // exception here is printed and the method goes on to attach the listeners.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the player ready and starts it through playMusic, so the sound begins as soon as
        // the data is prepared.
        mediaPlayer.setOnPreparedListener(player -> {
            Log.d(TAG, "onPrepared");
            prepared = true;
            playMusic();
        });
        mediaPlayer.setOnCompletionListener(player -> {
            Log.d(TAG, "onCompletion: play sound.");
        });
        // Returning true marks the error as handled, so the completion listener is not called
        // after an error.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            Log.d(TAG, "Play online sound onError: " + what + ", " + extra);
            return true;
        });

    }

    /**
     * Starts the shared player only after preparation; an earlier call logs a warning and does
     * nothing. Errors thrown by start are logged, not rethrown.
     */
    public static void playMusic() {
        if (!prepared) {
            Log.w(TAG, "Not prepared");
            return;
        }
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "Play error: ", e);
        }
    }

    /**
     * Stops playback, clears the flag and prepares again asynchronously. The prepared listener set
     * by initPlayer then fires again and restarts playback through playMusic.
     */
    private void stopMusic() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        prepared = false;
        mediaPlayer.prepareAsync();
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     */
    public static int dipToPixels(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates toward zero, so 1.5 dp at density 1 gives 1 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Indexes 0 to 6 map to the filters in the order of the cases; any other index, including
     * negatives, falls back to filterGangs.
     */
    public static GroundOverlayEnumFilters getGroundOverlayFilter(int index) {
        GroundOverlayEnumFilters groundOverlayEnumFilters = GroundOverlayEnumFilters.filterGangs;
        switch (index) {
            case 0:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterGangs;
                break;
            case 1:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterRally;
                break;
            case 2:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterMission;
                break;
            case 3:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterIncome;
                break;
            case 4:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterDiplomacy;
                break;
            case 5:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterPlayersOnly;
                break;
            case 6:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterMyGangOnly;
                break;
            default:
                groundOverlayEnumFilters = GroundOverlayEnumFilters.filterGangs;
                break;
        }

        return groundOverlayEnumFilters;
    }

}
