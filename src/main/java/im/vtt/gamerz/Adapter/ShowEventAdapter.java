/*
 * Lists events as cards showing name, ground, area, distance, a date-and-time string and a ground
 * photo, and opens GameDetails with the event id when a card is tapped. Each bind also sends a
 * Volley GET for that event's participants. When the answer arrives for a card that still shows
 * the same event, the adapter refills its shared imageUrls list and draws a stack of participant
 * avatars. It also shows a joined badge if the stored player id is among the participants. The
 * card's tag holds the bound event id and ties a late response to the right card.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowEventAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ShowEventData> events;
    /**
     * A scratch value rewritten on every bind; it holds only the last formatted date.
     */
    private String formattedDate;
    /**
     * Replaced with a new instance on each bind. The response listener reads this field, so it
     * uses whichever instance was made last.
     */
    private Utils utils;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private static final String TAG = ShowEventAdapter.class.getSimpleName();
    private String selectedId = null;
    /**
     * Also scratch: the hour parsed from the last bound event's time.
     */
    private int hour = 0;
    private boolean joined = false;


    /**
     * Caches the card's views. playerJoined is the badge that a response shows when the current
     * player is listed.
     */
    public class DataHolder extends RecyclerView.ViewHolder {

        TextView eventName ;
        TextView groundName ;
        TextView eventArea ;
        TextView eventDate ;
        TextView distance ;
        CardView viewContainer ;
        ImageView groundImage;
        StackImageView stackImageView;
        ImageView playerJoined;

        DataHolder(View v) {
            super(v);
            eventName = v.findViewById(R.id._eventName);
            groundName = v.findViewById(R.id._groundName);
            eventArea = v.findViewById(R.id._eventArea);
            eventDate = v.findViewById(R.id._eventDate);
            viewContainer = v.findViewById(R.id.viewContainer);
            stackImageView = v.findViewById(R.id.stackImageView);
            groundImage = v.findViewById(R.id.img_GroundImage);
            distance = v.findViewById(R.id._distance);
            playerJoined = v.findViewById(R.id.player_ifJoined);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateDataHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEvent((DataHolder) holder,position);
    }

    public ShowEventAdapter(Context context, List<ShowEventData> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
    /**
     * Uses the position as the id, so an id follows the slot, not the event.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    public DataHolder inflateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_related_events, parent, false);
        return new DataHolder(view);
    }

    /**
     * Each bind creates a new Utils and sends its request on the app's request queue. The response
     * arrives later and writes into the holder captured here, if it still shows this event.
     */
    public void bindEvent(final DataHolder holder, int position) {
        ShowEventData currentEvent = events.get(position);
        utils = new Utils(context);
        // Hidden first because holders are reused; only a response that lists the current player
        // shows it again.
        holder.playerJoined.setVisibility(View.GONE);
        final String eventName  = currentEvent.getEventName();
        String groundName = currentEvent.getGroundName();
        String eventDate = currentEvent.getEventDate();
        String eventTime = currentEvent.getEventTime();
        String eventArea = currentEvent.getEventArea();
        String eventImageUrl= currentEvent.getEventImageUrl();
        final String eventId = currentEvent.getEventId();
        String distance = currentEvent.getDistance();

        // Passes the event id under the "Event_Id" extra. eventId is final, so the listener keeps
        // this bind's event.
        holder.viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameDetails.class);
                intent.putExtra("Event_Id",eventId);
                context.startActivity(intent);
            }
        });


        // The request is queued before the card's tag is set at the end of this method. Volley
        // delivers responses on the main thread after bind has returned, so the tag check in
        // onResponse sees this bind's id.
        StringRequest request = new StringRequest(Request.Method.GET, "https://events.example/php/event_id.php?eventid="+currentEvent.getEventId(), new Response.Listener<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String response) {
                // A card bound to another event since then takes no answer for this one.
                if (!eventId.equals(holder.viewContainer.getTag())) return;
                try {
                    // imageUrls is one list shared by the whole adapter. Each response taken clears it
                    // and refills it with this event's participant images before handing it to the
                    // stack view.
                    imageUrls.clear();
                    JSONObject mainObj = new JSONObject(response);
                    // Expects a "Details" object holding a "user_details" array whose entries
                    // carry Player_Id and Image_url. A missing key throws and is caught below,
                    // after imageUrls has already been cleared.
                    JSONObject details = mainObj.getJSONObject("Details");
                    JSONArray userDetails = details.getJSONArray("user_details");
                    for (int i = 0; i < userDetails.length() ; i++) {
                        JSONObject object = userDetails.getJSONObject(i);
                        // Compares the stored "PlayerID" preference with each participant; a match
                        // shows the joined badge.
                        if(utils.getPreference("PlayerID").equals(object.getString("Player_Id"))){
                            holder.playerJoined.setVisibility(View.VISIBLE);
                        }
                        String imgUrl = object.getString("Image_url");
                        imageUrls.add(imgUrl);
                    }
                    // An empty participant array skips configureStack and leaves the stack view as
                    // it was.
                    if (imageUrls.size() > 0){
                        configureStack(holder.stackImageView);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        Utils.getRequestQueue(context).add(request);
        // Runs only when the system setting is 12-hour. eventTime must start with "HH:mm", or
        // substring and parseInt throw and end the bind.
        if(!DateFormat.is24HourFormat(FacebookSdk.getApplicationContext())){
            hour = Integer.parseInt(eventTime.substring(0,2));
            int hoursOn12Hours = hour;
            Log.d("Time234",eventTime);
            // Hours 12 to 23 get PM, and 13 to 23 are shifted down by 12. For example, "14:30:00"
            // gives hour 14, then 2, then "02:30PM", while "12:05:00" keeps 12 and gives
            // "12:05PM".
            if(hoursOn12Hours >= 12){
                if(hoursOn12Hours != 12)
                {
                    hoursOn12Hours = hoursOn12Hours - 12;
                }
                String actualTime = String.format("%02d", hoursOn12Hours) + eventTime.substring(2,5)+ "PM" ;
                eventTime = actualTime.substring(0,2) +actualTime.substring(2);
            }else{
                // Hours 0 to 11 keep their digits and get AM, so "09:15:00" becomes "09:15AM" and
                // "00:40:00" becomes "00:40AM".
                eventTime  = eventTime.substring(0,2) + eventTime.substring(2,5)+ "AM" ;
            }
        }

        // eventDate is expected as yyyy-MM-dd and is shown as abbreviated weekday, two-digit day
        // and abbreviated month in the default locale. If parsing fails, the date is shown as it
        // came.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = eventDate;
        try {
            Date newDate = sdf.parse(eventDate);
            sdf = new SimpleDateFormat("EEE dd MMM");
            formattedDate = sdf.format(newDate);
            Log.e("finalSecondDate:", formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the date and the time as one string, joined by a comma and a space.
        holder.eventDate.setText(formattedDate.concat(", ").concat(eventTime));
        holder.eventName.setText(eventName);
        holder.distance.setText(distance);
        holder.groundName.setText(groundName);
        holder.eventArea.setText(eventArea);
        // Glide downloads the ground image off the main thread.
        GlideApp.with(context)
                .load(eventImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ViewTarget<ImageView, Drawable>(holder.groundImage) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.groundImage.setImageDrawable(resource);
                    }
                }.clearOnDetach());
        // Set last, this tag is the event id that the response listener compares against.
        // Rebinding the card to another event changes it, so older responses for this card are
        // dropped.
        holder.viewContainer.setTag(currentEvent.getEventId());
        Log.d(TAG,"Event ID :".concat(eventImageUrl));

    }

    /**
     * Applies the avatar stack settings to the shared imageUrls: at most three circles, slightly
     * overlapped by the negative gap, with placeholder and loader shown and a count view at the
     * end drawn as the more icon. buildStackView comes last, after every setting is in place.
     */
    private void configureStack(StackImageView stackImageView) {
        stackImageView.setImageUrlArrayList(imageUrls);
        stackImageView.setMaxVisibleCircularImage(3);
        stackImageView.setGapBetweenViews(-2);
        stackImageView.setCircularImageDimen(20);
        stackImageView.setCircularImageBorderWidth(2);
        stackImageView.setCircularImageBorderColor(Color.parseColor("#FFFFFF"));
        stackImageView.setCircularImageLoaderVisible(true);
        stackImageView.setCircularImageLoaderDimen(20);
        stackImageView.setCircularImageLoaderColor(Color.parseColor("#FFFFFF"));
        stackImageView.setCircularImagePHVisible(true);
        stackImageView.setCircularImagePHDimen(25);
        stackImageView.setCircularImagePH(R.drawable.ic_account);
        stackImageView.setCountViewBgColor(Color.parseColor("#FFFFFF"));
        stackImageView.setCircularImageLoadingFailedBgColor(Color.parseColor("#656565"));
        stackImageView.setCountViewDimen(0);
        stackImageView.setCountViewBorderWidth(2);
        stackImageView.setCountViewBorderColor(R.color.colorPrimary);
        /* COUNT VIEW TEXT OR IMAGE */
        stackImageView.setCountViewPosition(StackImageView.COUNT_VIEW_END);
        // This second background colour for the count view replaces the one set above.
        stackImageView.setCountViewBgColor(Color.parseColor("#656565"));
        stackImageView.setCountViewTextSize(21);
        stackImageView.setCountViewTextColor(Color.parseColor("#FFFFFF"));
        stackImageView.setCountViewTextFont(R.font.lobster);
        stackImageView.setCountViewImageInsteadOfText(true);
        stackImageView.setCountViewImageDimen(20);
        stackImageView.setCountViewImageSource(R.drawable.ic_more_icon);

        //Final Call
        stackImageView.buildStackView();
    }
}
