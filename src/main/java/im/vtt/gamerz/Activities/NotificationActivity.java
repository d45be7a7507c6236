/*
 * Reads stored notifications from a local Room database on the main thread, prunes them and binds
 * them to a RecyclerView. While the screen is in front it marks the signed-in user online in
 * Firebase, and marks them offline once it pauses.
 */
package im.vtt.gamerz.Activities;

import android.arch.persistence.room.Room;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.firebase.database.DatabaseReference;

import im.vtt.gamerz.Adapter.NotificationAdapter;
import im.vtt.gamerz.BroadcastReceiver.Connection_check;
import im.vtt.gamerz.LocalDataStorage.MyAppDatabase;
import im.vtt.gamerz.LocalDataStorage.NotificationDB;
import im.vtt.gamerz.Model.NotificationData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the event notifications that ChatMessagingServices stored in "notifyDB", newest first,
 * after removing those older than 30 days. A row opens GameDetails.
 */
public class NotificationActivity extends Connection_check {

    /**
     * Filled once in onCreate and handed to the adapter, which shows the rows in this order.
     */
    private ArrayList<NotificationData> notifications = new ArrayList<>();

    /**
     * Writes only the status child of Users/<uid>, leaving the user's other keys untouched. It
     * needs a signed-in user, since it reads the current user's uid.
     */
    private void updateStatus(String status) {
        DatabaseReference userRef = Utils.database.getReference("Users").child(Utils.auth.getCurrentUser().getUid());
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", status);
        userRef.updateChildren(statusMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.notification_toolbar);
        Drawable back = getResources().getDrawable(R.drawable.ic_back);
        // The white tint is applied to the drawable before it becomes the up indicator, so the
        // back arrow shows white on the toolbar.
        back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(back);

        MyAppDatabase appDatabase = Room.databaseBuilder(getApplicationContext(), MyAppDatabase.class, "notifyDB").allowMainThreadQueries().build();
        // Pruning runs before reading, so expired rows never reach the list.
        appDatabase.getDao().deleteOldNotifications();
        for (NotificationDB row : appDatabase.getDao().getAll()) {
            // Inserting at index 0 reverses the order getAll returns: rows A, B, C end up as C, B,
            // A.
            notifications.add(0, new NotificationData(row.getTitle(), row.getBody(), row.getEventId(), row.getTime()));
        }

        RecyclerView notificationList = findViewById(R.id.notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        notificationList.setAdapter(new NotificationAdapter(this, notifications));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, and the result of super is still returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the status follows whether this screen is in front.
        updateStatus("offline");
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStatus("online");
    }
}
