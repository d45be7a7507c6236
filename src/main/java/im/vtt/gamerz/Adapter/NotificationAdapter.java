/*
 * Shows notifications in a RecyclerView, one card per entry with title, body and time. Binding a
 * row also sends a GET request for that notification's event, and loads the game icon from the
 * reply into the row with Glide. Tapping the card opens GameDetails for that event.
 * onCreateViewHolder and onBindViewHolder hand off to createNotifyHolder and bindNotification,
 * which cast to NotifyHolder, so every holder must come from this adapter.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.Model.NotificationData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Raw RecyclerView.Adapter, so holders arrive as plain ViewHolder and are cast to NotifyHolder
 * before binding.
 */
public class NotificationAdapter extends RecyclerView.Adapter {

    private static final String TAG = "NotificationAdapter";
    private ArrayList<NotificationData> notifications;
    /**
     * Shared by all rows: each successful response overwrites it with that row's icon URL.
     */
    private String gameIcon;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationData> notifications){

        this.context = context;
        this.notifications = notifications;
    }



    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is kept by reference, so
        // changes the caller makes to it show up here.
        return notifications.size();
    }

    public NotifyHolder createNotifyHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.show_notification, parent, false);
        return new NotifyHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindNotification((NotifyHolder) viewHolder, position);
    }



    public void bindNotification(final NotifyHolder holder, int position) {

        // Final so the click listener can still read this notification's event id after the method
        // returns.
        final NotificationData data = notifications.get(position);

        String eventId = data.getEventId();
        String notificationTitle = data.getTitle();
        String notificationBody = data.getBody();
        String notificationTime = data.getTime();

        holder.title.setText(notificationTitle);
        holder.title.setEms(10);
        holder.body.setText(notificationBody);
        holder.body.setEms(15);
        Log.d(getClass().getSimpleName(),"Context :" + notificationBody);
        holder.timestamp.setText(notificationTime);

        String url = "https://api.example/php/event_id.php?eventid=" + eventId;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Expects a body shaped like {"Details":{"event_details":{"Game_icon":...}}};
                    // a missing key or a non-JSON body throws, is caught below and leaves the icon
                    // as it was.
                    JSONObject details = new JSONObject(response).getJSONObject("Details");
                    JSONObject eventData = details.getJSONObject("event_details");
                    gameIcon = eventData.getString("Game_icon");
                    Glide.with(context).load(gameIcon).into(holder.icon);
                    Log.d(TAG, "GameIcon notify :" + gameIcon);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the row keeps whatever icon it already showed.
                error.printStackTrace();
            }
        });

        // The request is sent again each time a row is rebound while scrolling.
        Utils.getRequestQueue(context).add(request);


        // Each bind replaces the listener, so a reused card opens the event of the row it now
        // shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,GameDetails.class);
                intent.putExtra("Event_Id",data.getEventId());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createNotifyHolder(parent, viewType);
    }


    /**
     * Looks up the card's views once, when the row is inflated, so binding only has to fill them.
     */
    public class NotifyHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView body;
        TextView timestamp;
        CardView container;

        NotifyHolder(View itemView) {

            super(itemView);

            icon = itemView.findViewById(R.id.notification_icon);
            title = itemView.findViewById(R.id.notification_title);
            body = itemView.findViewById(R.id.notification_body);
            timestamp = itemView.findViewById(R.id.notification_timestamp);
            container = itemView.findViewById(R.id.notify_container);
        }
    }
}
