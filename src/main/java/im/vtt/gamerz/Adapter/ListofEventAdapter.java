/*
 * Shows events in a RecyclerView. Each row has a name, ground, area, distance, a formatted date
 * and time, a ground image and a stack of participant avatars. Binding fills the text and the
 * ground image at once and queues a Volley request for the event's participants. The response
 * builds the avatar stack and shows the joined icon when the viewer is among the participants. The
 * card's tag holds the bound event id, and a response is applied only while that tag still
 * matches. Tapping the card opens GameDetails for that event.
 */
package im.vtt.gamerz.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.cyveza.stackimageview.customviews.StackImageView;

import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.Activities.GlideApp;
import im.vtt.gamerz.Model.ShowEventData;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Event list adapter. Each bind sends a participants request for the stacked avatars and the
 * joined icon.
 */
@SuppressWarnings("deprecation")
public class ListofEventAdapter extends RecyclerView.Adapter

{
    private ArrayList<ShowEventData> events;
    private Context context;
    /**
     * eventUrl, hour, formattedDate and utils are rewritten on every bind. The response listeners
     * also read utils when they run.
     */
    private String eventUrl = null;
    private Utils utils;
    private int hour = 0;
    private String formattedDate;
    private static final String TAG = ShowEventAdapter.class.getSimpleName();
    /**
     * One list for all rows; the response handler describes how it is filled.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    public ListofEventAdapter(Context _context, ArrayList<ShowEventData> _events) {
        this.context = _context;
        this.events = _events;
    }

    @Override
    public int getItemCount() {

        return events.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEventHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindEventHolder((EventHolder) viewHolder, i);
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        TextView eventName, groundName, eventArea, eventDate, distance;
        CardView mainFrame;
        StackImageView stackImage;
        ImageView groundImage, joinedIcon;
        int position = 0;

        EventHolder(View view) {
            super(view);
            eventName = (TextView) view.findViewById(R.id._eventName);
            groundName = (TextView) view.findViewById(R.id._groundName);
            eventArea = (TextView) view.findViewById(R.id._eventArea);
            eventDate = (TextView) view.findViewById(R.id._eventDate);
            mainFrame = (CardView) view.findViewById(R.id.mainFrame);
            stackImage = (StackImageView) view.findViewById(R.id.stackImageView);
            groundImage = (ImageView) view.findViewById(R.id.img_GroundImage);
            distance = (TextView) view.findViewById(R.id._distance);
            joinedIcon = (ImageView) view.findViewById(R.id.player_ifJoined);


        }
    }

    public EventHolder createEventHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.listof_events, parent, false);
        return new EventHolder(layoutView);
    }

    public void bindEventHolder(final EventHolder holder, final int position) {
        utils = new Utils(context);
        // Hidden first because rows are reused; a matching participant in the response shows it
        // again.
        holder.joinedIcon.setVisibility(View.GONE);
        final ShowEventData data = events.get(position);

        String eventName = data.getEventName();
        data.getEventType();
        String groundName = data.getGroundName();
        String eventDate = data.getEventDate();
        String time = data.getEventTime();
        String area = data.getArea();
        String imageUrl = data.getImageUrl();
        final String distance = data.getDistance();
        holder.position = position;
        // The request names this event by its id as a query value.
        eventUrl = "https://api.example/php/" + "event_id.php?eventid=".concat(data.getEventId());

        final StringRequest request = new StringRequest(Request.Method.GET, eventUrl,
                new Response.Listener<String>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(String response) {
                        // A row bound to another event since then takes no answer for this one.
                        if (!data.getEventId().equals(holder.mainFrame.getTag())) return;
                        // The list is cleared on each response taken so it holds only the participants
                        // of the event that just responded. The same list object is passed to each
                        // row's stack view.
                        imageUrls.clear();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject details = jObj.getJSONObject("Details");
                            JSONArray userDetails = details.getJSONArray("user_details");
                            // Each participant's Image_url is added in the order the server lists
                            // them. A missing key throws and skips the stack update for this
                            // response.
                            for (int i = 0; i < userDetails.length(); i++) {
                                JSONObject userObj = userDetails.getJSONObject(i);
                                String imageURL = userObj.getString("Image_url");
                                // The joined icon appears when the viewing player's stored id
                                // equals any participant's Player_Id.
                                if (utils.getPreference("PlayerID").equals(userObj.getString("Player_Id"))) {
                                    holder.joinedIcon.setVisibility(View.VISIBLE);
                                }


                                imageUrls.add(imageURL);
                            }

                            holder.stackImage.setImageUrlArrayList(imageUrls);
                            // At most three avatars are visible. The count view sits at the end
                            // and is drawn with the more icon instead of text.
                            holder.stackImage.setMaxVisibleCircularImage(3);
                            holder.stackImage.setGapBetweenViews(-2f);
                            holder.stackImage.setCircularImageDimen(30f);
                            holder.stackImage.setCircularImageBorderWidth(2f);
                            holder.stackImage.setCircularImageBorderColor(Color.parseColor("#FFFFFF"));
                            holder.stackImage.setCircularImageLoaderVisible(true);
                            holder.stackImage.setCircularImageLoaderDimen(20f);
                            holder.stackImage.setCircularImageLoaderColor(Color.parseColor("#FFFFFF"));
                            holder.stackImage.setCircularImagePHVisible(true);
                            holder.stackImage.setCircularImagePHDimen(25f);
                            holder.stackImage.setCircularImagePH(R.drawable.ic_account);
                            holder.stackImage.setCountViewBgColor(Color.parseColor("#FFFFFF"));
                            holder.stackImage.setCircularImageLoadingFailedBgColor(Color.parseColor("#656565"));
                            holder.stackImage.setCountViewDimen(0f);
                            holder.stackImage.setCountViewBorderWidth(2f);
                            holder.stackImage.setCountViewBorderColor(R.color.colorPrimary);
                            holder.stackImage.setCountViewPosition(StackImageView.COUNT_VIEW_END);
                            holder.stackImage.setCountViewBgColor(Color.parseColor("#656565"));
                            holder.stackImage.setCountViewTextSize(21f);
                            holder.stackImage.setCountViewTextColor(Color.parseColor("#FFFFFF"));
                            holder.stackImage.setCountViewTextFont(R.font.lobster);
                            holder.stackImage.setCountViewImageInsteadOfText(true);
                            holder.stackImage.setCountViewImageDimen(30f);
                            holder.stackImage.setCountViewImageSource(R.drawable.ic_more_icon);
                            // Built after every setting above, so the stack is drawn with them.
                            holder.stackImage.buildStackView();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Utils.getRequestQueue(context).add(request);


        // Convert the HH:mm time to 12-hour format when the device does not use 24-hour time
        if (!DateFormat.is24HourFormat(FacebookSdk.getApplicationContext())) {
            // Precondition: the time starts with a two-digit hour and is at least five characters
            // long, as in HH:mm.
            hour = Integer.parseInt(time.substring(0, 2));
            int hour2 = hour;
            Log.d("Time234", time);
            if (hour2 < 12) {
                time = time.substring(0, 2) + time.substring(2, 5) + "AM";
            } else if (hour2 >= 12) {
                // For example, "18:45" gives 18, then 6, formatted "06" plus ":45", so "06:45PM".
                // "12:05" keeps 12 and becomes "12:05PM", and "00:10" becomes "00:10AM".
                if (hour2 != 12) hour2 = (hour2 - 12);
                String time2 = String.format("%02d", hour2) + (time.substring(2, 5));
                time = time2.substring(0, 2) + time2.substring(2) + "PM";
            }
        }
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        formattedDate = eventDate;
        try {
            date = originalFormat.parse(eventDate);
            // The output is the weekday abbreviation, the day and the month abbreviation, using
            // the default locale.
            formattedDate = new SimpleDateFormat("EEE dd MMM").format(date);
            Log.e("finalSecondDate:", formattedDate);


        } catch (Exception e) {
            // After a parse failure the row shows the date as it came.
            e.printStackTrace();
        }
        // For example, the formatted date, then ", ", then "06:45PM".
        holder.eventDate.setText(formattedDate.concat(", ").concat(time));
        holder.eventName.setText(eventName);
        holder.groundName.setText(groundName);
        holder.eventArea.setText(area);
        holder.distance.setText(distance);
        // DiskCacheStrategy.ALL keeps both the source and the decoded data on disk. clearOnDetach
        // lets Glide clear the load when the image view leaves the window. The target sets the
        // drawable itself once it is ready.
        GlideApp.with(context).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ViewTarget<ImageView, Drawable>(holder.groundImage) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.groundImage.setImageDrawable(resource);

                    }
                }.clearOnDetach());
        // The tag is set after the request is queued but before any reply can arrive. Volley posts
        // responses to the main thread, which is running this bind until it returns.
        holder.mainFrame.setTag(data.getEventId());
        Log.d(TAG, "Event ID :".concat(data.getEventId()));
        holder.mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, GameDetails.class);
                in.putExtra("Event_Id", data.getEventId());
                // "from" carries the int resource id R.string.notification, not the string's text.
                in.putExtra("from", R.string.notification);
                context.startActivity(in);
            }
        });

    }
}
