/*
 * Shows events in a RecyclerView, one event_list card per EventItem. bindHolder reformats the
 * event date from yyyy-MM-dd into a short weekday-day-month form and turns the day count text into
 * a status label. It also loads the event image with Glide and makes the card open GameDetails for
 * that event. The create and bind overrides only forward to createHolder and bindHolder.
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

import com.bumptech.glide.Glide;

import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.Model.EventItem;
import im.vtt.gamerz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventAdapter extends RecyclerView.Adapter {
    private static final String logTag = "EventAdapter";
    private Context context;
    private ArrayList<EventItem> events;

    public EventAdapter(Context context, ArrayList<EventItem> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_list, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        return createHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((EventViewHolder) viewHolder, i);
    }

    public void bindHolder(EventViewHolder holder, int position) {
        // Both formatters are built on each bind and use the device's default locale, so a
        // yyyy-MM-dd value shows as a short weekday name, a comma with no space, the day number
        // and a short month name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE,dd MMM");
        EventItem event = events.get(position);
        String eventImage = event.getEventImage();
        String eventName = event.getEventName();
        String eventDate = event.getEventDate();
        String groundName = event.getGroundName();
        event.getEventTime();
        String dayCount = event.getDayCount();
        final String eventId = event.getEventId();
        // If the date does not parse, the row shows it as it came.
        holder.eventDate.setText(eventDate);
        try {
            Date date = simpleDateFormat.parse(eventDate);
            String displayDate = dateFormat.format(date);
            holder.eventDate.setText(displayDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.eventName.setText(eventName);
        holder.groundName.setText(groundName);
        // Visibility is reset on every bind because a recycled card may still be GONE from an
        // earlier event whose day count was empty.
        holder.daysCount.setVisibility(View.VISIBLE);
        // The exact text "0 days" means a status label replaces the count. Status "On Progress"
        // shows the in-progress label in the primary colour, and any other status shows the
        // starting-soon label in pink. An empty count hides the label. Any other text gets a space
        // and the remaining-days string appended, so "3 days" becomes "3 days" plus that string.
        if(dayCount.equals("0 days")){
            if(event.getStatus().equals("On Progress")){
                holder.daysCount.setText(R.string.status_onprogress);
                holder.daysCount.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }else{
                holder.daysCount.setText(R.string.start_soon_event);
                holder.daysCount.setTextColor(context.getResources().getColor(R.color.colorPink));
            }
            }
        else if (dayCount.equals("")){
            holder.daysCount.setVisibility(View.GONE);
        }else{
            String str_count= context.getString(R.string.str_on_remaining);
            dayCount = dayCount.concat(" "+str_count);
            holder.daysCount.setText(dayCount);
        }
        // Logs the image address before Glide loads it asynchronously into the card's image view.
        Log.d(logTag, "Image URl ".concat(eventImage));
        Glide.with(context).load(eventImage).into(holder.eventImage);

        // The card opens GameDetails with the event ID under "Event_Id" and an extra "from" whose
        // value is also "from".
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, GameDetails.class);
                intent.putExtra("Event_Id",eventId);
                intent.putExtra("from","from");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the views of one event card, found once when the card is created.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView eventImage;
        TextView eventName, eventDate, groundName, daysCount;
        CardView container;

        EventViewHolder(View itemView) {
            super(itemView);
            eventImage = (ImageView) itemView.findViewById(R.id.event_image);
            eventName = (TextView) itemView.findViewById(R.id.event_name);
            eventDate = (TextView) itemView.findViewById(R.id.event_date);
            groundName = (TextView) itemView.findViewById(R.id.event_ground_name);
            daysCount = (TextView) itemView.findViewById(R.id.dayscount);
            container = (CardView) itemView.findViewById(R.id.eventCOntainer);

        }
    }
}
