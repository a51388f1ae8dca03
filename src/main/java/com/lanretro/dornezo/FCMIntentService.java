/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. Each message is stored
 * as a new entry through MessageNotifSQL, posted as a system notification that opens
 * NotificationsActivity, and announced by an ACTION_NEW_MESSAGE broadcast that carries the unread
 * count. Some message types also change the Player singleton or send a local "Update" broadcast. A
 * refreshed token is handed to SetRegIdAsyncTask, whose two callbacks are implemented here with
 * empty bodies.
 */
package com.lanretro.dornezo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornezo.DorneZoApplication;
import com.dornezo.NotificationsActivity;
import com.dornezo.Player;
import com.dornezo.enums.EtatNotification;
import com.dornezo.enums.TypeNotifications;
import com.dornezo.helpers.BaseDorneZoActivityHelper;
import com.dornezo.helpers.IntegerHelper;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.tasks.SetRegIdAsyncTask;
import com.dornezo.utils.MessageNotifSQL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMIntentService extends FirebaseMessagingService implements SetRegIdAsyncTask.SetRegIdInterface {

    public static final String SENDER_ID = "YOUR_FCM_SENDER_ID";
    private static final String TAG = FCMIntentService.class.getSimpleName();
    public static boolean isNotificationGenericVisible = false;
    public static final String CHANNEL_ID = "10001";// The id of the channel.
    private static final int NOTIF_GENERIC = 1;


    /**
     * Action and extra key of the broadcast sent after each notification; receivers read the
     * unread count from this extra.
     */
    public static String ACTION_NEW_MESSAGE = "ACTION_NEW_MESSAGE";
    public static String intentPushNumberNewMessageNotif = "PushNumberNewMessageNotif";


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        //get updated token
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        stageSetRegId(token);
    }

    private void stageSetRegId(String token) {

        // Registration runs in the background and reports its result to the two callbacks below,
        // which take no action.
        SetRegIdAsyncTask task = new SetRegIdAsyncTask(getApplicationContext(), this, token);
        task.execute();
    }

    @Override
    public void onSucccessRegId() {
    }

    @Override
    public void onNoSucccessRegId(String errorCode, boolean _requestReturn) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        isNotificationGenericVisible = true;
        Log.i(TAG, "context " + getPackageCodePath());
        Log.e("Nononoono", " k  " + message);
        // Message displayed on the notification bar
        addNotification((String) message.getData().get("message"),
                (String) message.getData().get("type"),
                (String) message.getData().get("coordlat"),
                (String) message.getData().get("coordlong"),
                (String) message.getData().get("playerId"));

        BaseDorneZoActivityHelper.DeleteNotificationOnPause(this);
        super.onMessageReceived(message);
    }

    /**
     * Steps run in a fixed order. The message is saved first so that countNewMessage includes it;
     * the notification is then built, its defaults adjusted by type, posted, and finally the
     * broadcast is sent.
     */
    private void addNotification(String text, String tipe, String coordlat, String coordlong, String idPlayer) {
        MessageNotifSQL messageNotifSQL = MessageNotifSQL.getInstance(getBaseContext());
        // Coordinates and the player id are parsed as integers with 0 passed as the default.
        messageNotifSQL.addMessage(text, tipe, IntegerHelper.parseWithDefault(coordlat, 0), IntegerHelper.parseWithDefault(coordlong, 0), EtatNotification.nouveau, IntegerHelper.parseWithDefault(idPlayer, 0));
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notif_logo)
                .setContentTitle("City Domination")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("" + text))
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // This Notification serves only as a holder for number, ticker and defaults, which are
        // copied back into the builder when it is posted.
        Notification notification = mBuilder.getNotification();
        int nb = messageNotifSQL.countNewMessage(EtatNotification.nouveau);
        // A single unread entry shows no count: nb of 1 becomes 0, while 3 stays 3.
        notification.number = nb == 1 ? 0 : nb;
        notification.tickerText = text;
        // Starts from lights only; the switch below may OR in bits taken from stored preferences.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // From Android 8.0 a notification must belong to a channel, so the channel is created or
        // registered again on every message.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            //Configure the notification channel.
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mBuilder.setChannelId("CHANNEL_ID");
            mNotificationManager.createNotificationChannel(channel);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //To affect the heads-up notification behavior on Android 5.0 and higher,
            // set the priority value with setPriority()
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            //setColor to change the color next to icon of notification
            mBuilder.setColor(ContextCompat.getColor(this, R.color.purple));
        }

        mBuilder.setAutoCancel(true);

        Intent activityIntent = new Intent(getBaseContext(), NotificationsActivity.class);
        activityIntent.putExtra("id", "self");
        activityIntent.putExtra("defaultTab", -1);
        activityIntent.putExtra(NotificationsActivity.intentFromNotif, true);
        // A data URI unique to each notification makes each intent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending intent that has
        // the same request code.
        activityIntent.setData(Uri.parse("cityD:/" + (int) System.currentTimeMillis()));
        // Together these flags reuse a NotificationsActivity already at the top of the task
        // instead of stacking another one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent =
                PendingIntent.getActivity(this,
                        0,
                        activityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);

        // A missing or unknown type string leaves none, which reaches the default branch and its
        // generic sound preference.
        TypeNotifications tipeNotif = TypeNotifications.none;
        if (tipe != null)
            try {
                tipeNotif = TypeNotifications.valueOf(tipe);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        switch (tipeNotif) {
            // A stored value of -1 or lower adds nothing; otherwise it is OR-ed into defaults.
            // Example: lights (4) with a stored value of 1 gives 5.
            case PM:
                if (SharesPrefHelper.getSoundNotificationMP(getBaseContext()) > -1)
                    notification.defaults = notification.defaults | SharesPrefHelper.getSoundNotificationMP(getBaseContext());
                break;
            case deal:
                if (SharesPrefHelper.getSoundNotificationDeal(getBaseContext()) > -1)
                    notification.defaults = notification.defaults | SharesPrefHelper.getSoundNotificationDeal(getBaseContext());
                break;
            case maxCash:
                if (SharesPrefHelper.getSoundNotificationMaxCash(getBaseContext()) > -1)
                    notification.defaults = notification.defaults | SharesPrefHelper.getSoundNotificationMaxCash(getBaseContext());
                break;
            case bankerAssign:
                // The banker flag changes only while DorneZoApplication.isActivityVisible is true;
                // otherwise the message is only stored and shown.
                if (DorneZoApplication.isActivityVisible) {
                    Player.getInstance().setIsBanker(true);
                    setBroadcast();
                }

                break;
            case bankerRemove:
                if (DorneZoApplication.isActivityVisible) {
                    Player.getInstance().setIsBanker(false);
                    setBroadcast();
                }

                break;
            case multiPush:
                //Do nothing
                break;
            // Relation changes are broadcast whether or not an activity is visible.
            case changeRelation:
                setBroadcast();
                break;
            case bankStatus:
                break;
            default:
                if (SharesPrefHelper.getSoundNotification(getBaseContext()) > -1)
                    notification.defaults = notification.defaults | SharesPrefHelper.getSoundNotification(getBaseContext());
                break;
        }

        // The id is the current time cast to int, so successive messages get separate
        // notifications instead of replacing one another.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.setNumber(notification.number).setTicker(notification.tickerText).setDefaults(notification.defaults).build());
        Intent intentPush = new Intent(ACTION_NEW_MESSAGE);
        intentPush.putExtra(intentPushNumberNewMessageNotif, nb);
        // Sent as a system-wide broadcast from the base context, unlike setBroadcast, which goes
        // through LocalBroadcastManager.
        getBaseContext().sendBroadcast(intentPush);

    }

    /**
     * Sends an "Update" action with no extras through LocalBroadcastManager, so only receivers
     * registered in this app's process receive it.
     */
    private void setBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Create the intent
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("Update");
        localBroadcastManager.sendBroadcast(intentBroadcast);
    }

    /**
     * Removes every notification this app has posted, not only the generic one, and clears the
     * visibility flag.
     */
    public static void CancelNotification(Context ctx) {
        isNotificationGenericVisible = false;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancelAll();
    }

}
