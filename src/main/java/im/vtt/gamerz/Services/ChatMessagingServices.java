/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification
 * that opens a chat, comment-reply, player-details or event screen when tapped. onMessageReceived
 * stamps the message time and rebuilds the Room database, then picks one handler based on which
 * data keys are present. Android 8.0 (API 26) and later use handlers built on OreoNotification;
 * older releases use handlers built on NotificationCompat. Handlers copy payload values into
 * instance fields that persist between messages, and most derive the notification id and
 * PendingIntent request code from the digits in the user value. Event messages are also stored
 * through saveNotification, which depends on the time fields that onMessageReceived sets first.
 */
package im.vtt.gamerz.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import im.vtt.gamerz.Activities.ChatActivity;
import im.vtt.gamerz.Activities.CommentReplyActivity;
import im.vtt.gamerz.Activities.DetailsActivity;
import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.LocalDataStorage.MyAppDatabase;
import im.vtt.gamerz.LocalDataStorage.NotificationDB;
import im.vtt.gamerz.Notification.OreoNotification;
import im.vtt.gamerz.R;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatMessagingServices extends FirebaseMessagingService {

    private static final String logTag = "ChatMessagingServices";
    /**
     * Epoch milliseconds as text, set once per message before dispatch; saveNotification stores it
     * as the record's timestamp.
     */
    private String currentMillis;
    /**
     * Static, so every instance shares it; it is replaced by a freshly built Room instance on each
     * incoming message.
     */
    private static MyAppDatabase database;
    /**
     * The payload fields below are written by the handlers and never reset. A handler that reads
     * one without assigning it sees whatever the last message to set it left there.
     */
    private String playerId = null;
    private String user = null;
    private String icon = null;
    private String title = null;
    private String body = null;
    private String eventId = null;
    private String previousKey = null;
    /**
     * Display form of the receive time, produced in onMessageReceived and copied into each saved
     * record by saveNotification.
     */
    private String formattedTime;
    private OreoNotification oreoNotification;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.wtf(getClass().getSimpleName(), "Message Received :" + remoteMessage.toString());
        Log.wtf(getClass().getSimpleName(), "Message Received getData:" + remoteMessage.getData().toString());
        Log.wtf(getClass().getSimpleName(), "Message Received with eventID :" + remoteMessage.getData().get("eventId"));

        Date now = Calendar.getInstance().getTime();
        // Pattern gives the abbreviated weekday, then day and abbreviated month, then 12-hour time
        // with an AM/PM marker, all in the device's default locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE,dd-MMM,hh:mm a");
        formattedTime = timeFormat.format(now);

        // Opens the "notifyDB" database with main-thread queries allowed. The insert in
        // saveNotification therefore runs synchronously on whichever thread calls
        // onMessageReceived.
        database = Room.databaseBuilder(getApplicationContext(), MyAppDatabase.class, "notifyDB").allowMainThreadQueries().build();
        currentMillis = String.valueOf(System.currentTimeMillis());

        // Dispatch splits at API 26, the release that introduced notification channels; the Oreo
        // handlers go through OreoNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(logTag, "Inside Oreo");
            // Keys are tested in a fixed order: previousKey, eventId, user, playerId. The first
            // key present wins. For example, a payload holding both eventId and user goes only to
            // the event handler.
            if (remoteMessage.getData().get("previousKey") != null) { //Oreo Reply Notification
                sendOreoReplyNotification(remoteMessage);

            } else if (remoteMessage.getData().get("eventId") != null) { // Oreo Event Notification
                sendEventNotification(remoteMessage);

            } else if (remoteMessage.getData().get("user") != null) { // Oreo Chat Notification
                sendChatNotification(remoteMessage);

            } else if (remoteMessage.getData().get("playerId") != null) { // Oreo Details Notification
                sendDetailsNotification(remoteMessage);
            } else if (remoteMessage.getNotification() != null) {
                Log.wtf(logTag, "remotemessage getNotification ");
                sendEventNotification(remoteMessage);
            }
        } else {
            Log.d(logTag, "Inside Below oreo");
            // Same key priority as the Oreo branch, but with no fallback for notification-only
            // messages, so those produce nothing here.
            if (remoteMessage.getData().get("previousKey") != null) {
                Log.wtf(getClass().getSimpleName(), "ReplyActivity");
                sendReplyNotification(remoteMessage);
            } else if (remoteMessage.getData().get("eventId") != null) {

                Log.wtf(getClass().getSimpleName(), "CommentActivity");
                sendGroupNotification(remoteMessage);

            } else if (remoteMessage.getData().get("user") != null) {
                Log.wtf(getClass().getSimpleName(), "chatActivity");
                Log.wtf(getClass().getSimpleName(), "USer :" + remoteMessage.getData().get("user"));
                sendLegacyChatNotification(remoteMessage);

            } else if (remoteMessage.getData().get("playerId") != null) {
                sendPlayerNotification(remoteMessage);
            }
        }
    }


    /**
     * Stores the title, body and eventId from the payload, together with currentMillis and
     * formattedTime. Because it reads those two fields, it is only valid after onMessageReceived
     * has set them for the current message.
     */
    private void saveNotification(RemoteMessage remoteMessage) {

        NotificationDB nDb = new NotificationDB();
        nDb.setTimeStampInMs(currentMillis);
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String eventId = remoteMessage.getData().get("eventId");
        nDb.setEventId(eventId);
        nDb.setTitle(title);
        nDb.setBody(body);
        nDb.setTime(formattedTime);
        database.getDao().insert(nDb);
    }

    /**
     * Legacy handler for player messages: opens CommentReplyActivity with the player id under
     * "Player_Id", built with the app icon and colour.
     */
    private void sendPlayerNotification(RemoteMessage remoteMessage) {

        playerId = remoteMessage.getData().get("playerId");
        user = remoteMessage.getData().get("user");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        eventId = remoteMessage.getData().get("eventId");
        previousKey = remoteMessage.getData().get("previousKey");

        Log.wtf(getClass().getSimpleName(), "Body of notify :" + body);
        remoteMessage.getNotification();
        int uniqueId = 0;
        // The digits of user become the request code and notification id, e.g. "abc123" gives 123,
        // so only the latest notification per user is kept. A user with no digits gives 0, and one
        // with more digits than fit an int keeps the low bits of their number.
        if (user != null)
            uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;
        Intent intent = new Intent(ChatMessagingServices.this, CommentReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Player_Id", playerId);
        intent.putExtras(bundle);

        // If the activity is already in the task, CLEAR_TOP finishes the activities above it.
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives a
        // PendingIntent already held under this request code the new extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon_logo)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The bitwise AND with Integer.MAX_VALUE makes uniqueId non-negative, so id always ends up
        // equal to uniqueId.
        int id = 0;
        if (uniqueId > 0) {
            id = uniqueId;
        }
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Oreo handler for player messages: opens DetailsActivity rather than CommentReplyActivity. It
     * passes the payload's icon value to OreoNotification.
     */
    private void sendDetailsNotification(RemoteMessage remoteMessage) {

        playerId = remoteMessage.getData().get("playerId");
        user = remoteMessage.getData().get("user");
        icon = remoteMessage.getData().get("icon");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        remoteMessage.getNotification();
        int id;
        // Uses the same digits-of-user rule as sendPlayerNotification. With no user, both the
        // request code and the notification id are 0.
        int uniqueId = 0;
        if (user != null)
            uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;
        Intent intent = new Intent(ChatMessagingServices.this, DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Player_Id", playerId);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        oreoNotification = new OreoNotification(this);
        android.app.Notification.Builder builder = oreoNotification.getOreoNotification(title, body, pendingIntent, notificationSound, icon);

        if (uniqueId > 0) {
            id = uniqueId;
        } else {
            id = 0;
        }

        oreoNotification.getNotificationManager().notify(id, builder.build());
    }


    /**
     * Oreo handler for replies. Unlike the chat paths, it parses user without a null check, so the
     * payload must carry user whenever previousKey is set.
     */
    private void sendOreoReplyNotification(RemoteMessage remoteMessage) {
        user = remoteMessage.getData().get("user");
        icon = remoteMessage.getData().get("icon");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        eventId = remoteMessage.getData().get("eventId");
        previousKey = remoteMessage.getData().get("previousKey");

        Log.wtf(getClass().getSimpleName(), "Body of notify :" + body);
        remoteMessage.getNotification();
        int uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;


        Intent intent = new Intent(ChatMessagingServices.this, CommentReplyActivity.class);
        Bundle bundle = new Bundle();
        // CommentReplyActivity receives the event under "EventID" and the parent comment key under
        // "PushKey". These are different keys from the "Event_Id" used by the GameDetails paths.
        bundle.putString("EventID", eventId);
        bundle.putString("PushKey", previousKey);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        oreoNotification = new OreoNotification(this);
        android.app.Notification.Builder builder = oreoNotification.getOreoNotification(title, body, pendingIntent, notificationSound, icon);

        int id = 0;
        if (uniqueId > 0) {
            id = uniqueId;
        }

        oreoNotification.getNotificationManager().notify(id, builder.build());
    }

    /**
     * Legacy twin of sendOreoReplyNotification: same extras, request code and id, but the
     * notification is built with NotificationCompat and the app's own icon and colour.
     */
    private void sendReplyNotification(RemoteMessage remoteMessage) {

        user = remoteMessage.getData().get("user");
        icon = remoteMessage.getData().get("icon");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        eventId = remoteMessage.getData().get("eventId");
        previousKey = remoteMessage.getData().get("previousKey");

        Log.wtf(getClass().getSimpleName(), "Body of notify :" + body);
        remoteMessage.getNotification();
        int uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;

        Intent intent = new Intent(ChatMessagingServices.this, CommentReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("EventID", eventId);
        bundle.putString("PushKey", previousKey);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon_logo)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uniqueId > 0 ? uniqueId : 0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Legacy event handler. It saves the event, then posts a notification that opens GameDetails.
     * The try/catch covers the parse, the database insert and the notify, so any failure is only
     * printed.
     */
    private void sendGroupNotification(RemoteMessage remoteMessage) {

        try {

            title = remoteMessage.getData().get("title");
            Log.wtf(logTag, "sendGroupNotification title :" + title);

            body = remoteMessage.getData().get("body");
            Log.wtf(logTag, "sendGroupNotification body :" + body);

            eventId = remoteMessage.getData().get("eventId");

            // Saved before the notification is built, so the record exists even if posting later
            // fails.
            saveNotification(remoteMessage);

            int uniqueId = 0;

            // user is not read from this message here. It holds whatever an earlier handler on
            // this instance stored, or null, in which case the id is 0.
            if (user != null)
                uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;
            Intent intent = new Intent(ChatMessagingServices.this, GameDetails.class);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("Event_Id", eventId);
            intent.putExtras(bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 here, unlike the chat paths, so these PendingIntents do not vary by
            // user: FLAG_UPDATE_CURRENT puts the newest event's extras in the one they share.
            PendingIntent pendingIntent = PendingIntent.getActivity(ChatMessagingServices.this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder = new NotificationCompat.Builder(ChatMessagingServices.this)
                    .setSmallIcon(R.drawable.app_icon_logo)
                    .setColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int id = 0;
            if (uniqueId > 0) {
                id = uniqueId;
            }
            notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Oreo event handler. It does nothing at all when eventId is absent, including for the
     * notification-only fallback from onMessageReceived.
     */
    private void sendEventNotification(RemoteMessage remoteMessage) {

        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        eventId = remoteMessage.getData().get("eventId");

        // The save and the notification both happen only inside this check, so event records are
        // written only for payloads that carry eventId.
        if (eventId != null) {
            saveNotification(remoteMessage);
            int uniqueId;

            if (user != null)
                uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;

            Intent intent = new Intent(ChatMessagingServices.this, GameDetails.class);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("Event_Id", eventId);
            intent.putExtras(bundle);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ChatMessagingServices.this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The id is fixed at 0, so each new event notification replaces the previous one
            // instead of stacking. The request code is 0 as well.
            int id = 0;

            oreoNotification = new OreoNotification(this);
            // icon comes from the instance field, not from this message, because this handler
            // never assigns it.
            android.app.Notification.Builder builder = oreoNotification.getOreoNotification(title, body, pendingIntent, notificationSound, icon);

            oreoNotification.getNotificationManager().notify(id, builder.build());
        }
    }

    /**
     * Oreo chat handler: opens ChatActivity with the sender under "userid" and the recipient under
     * "toPlayerID".
     */
    private void sendChatNotification(RemoteMessage remoteMessage) {

        user = remoteMessage.getData().get("user");
        icon = remoteMessage.getData().get("icon");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        // This reads the "playerID" key, which differs in case from the "playerId" key that
        // onMessageReceived tests.
        String recipientID = remoteMessage.getData().get("playerID");

        remoteMessage.getNotification();
        int uniqueId = 0;

        if (user != null)
            uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;
        Intent intent = new Intent(ChatMessagingServices.this, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", user);
        bundle.putString("toPlayerID", recipientID);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT is used without FLAG_UPDATE_CURRENT here. When an unused PendingIntent for
        // the same user's request code still exists, Android returns that one, and it keeps its
        // original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        oreoNotification = new OreoNotification(this);
        android.app.Notification.Builder builder = oreoNotification.getOreoNotification(title, body, pendingIntent, notificationSound, icon);

        int id = 0;

        if (uniqueId > 0) {
            // Since the mask keeps uniqueId at zero or above, this always copies uniqueId. One
            // notification is kept per user digit value.
            id = uniqueId;
        }

        oreoNotification.getNotificationManager().notify(id, builder.build());

    }

    /**
     * Legacy chat handler, identical in routing and extras to sendChatNotification, but built with
     * NotificationCompat and the app icon instead of the payload icon.
     */
    private void sendLegacyChatNotification(RemoteMessage remoteMessage) {

        user = remoteMessage.getData().get("user");
        icon = remoteMessage.getData().get("icon");
        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        String recipientID = remoteMessage.getData().get("playerID");

        Log.wtf(getClass().getSimpleName(), "Body of notify :" + recipientID);
        int uniqueId = 0;

        if (user != null)
            uniqueId = new BigInteger("0" + user.replaceAll("[\\D]", "")).intValue() & Integer.MAX_VALUE;
        Intent intent = new Intent(ChatMessagingServices.this, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", user);
        bundle.putString("toPlayerID", recipientID);
        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Shares the request-code rule and the ONE_SHOT-only flags of sendChatNotification, so an
        // unused earlier PendingIntent for the same user is reused with its existing extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon_logo)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uniqueId > 0 ? uniqueId : 0 /* ID of notification */, notificationBuilder.build());
    }
}
