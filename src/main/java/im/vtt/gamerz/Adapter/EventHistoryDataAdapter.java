/*
 * Lists past events in a RecyclerView, one event_history_layout row per EventHistoryData, showing
 * ground name, game name, status, ground image and a combined date and time. bindHolder parses the
 * stored date (yyyy-MM-dd) and time (HH:mm:ss) and formats them as day-month and hour:minute. When
 * the device is not set to 24-hour time, it rewrites the time to a 12-hour form with an AM or PM
 * suffix. The parsed text lives in adapter fields shared by all rows, and tapping a row opens
 * GameDetails for its event.
 */
package im.vtt.gamerz.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import im.vtt.gamerz.Activities.GameDetails;
import im.vtt.gamerz.Model.EventHistoryData;
import im.vtt.gamerz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventHistoryDataAdapter extends RecyclerView.Adapter {
    private ArrayList<EventHistoryData> items;
    private Context context;
    /**
     * These fields are shared by every row and overwritten on each bind. If parsing fails,
     * displayDate and displayTime keep what the last successful bind put in them, and that is what
     * this row shows.
     */
    private String eventDateText ;
    private String eventTimeText ;
    private String displayDate;
    private String displayTime;
    /**
     * Hour of the displayed time; only the 12-hour rewrite in bindHolder sets and reads it.
     */
    private int hour = 0;

    public EventHistoryDataAdapter(Context context, ArrayList<EventHistoryData> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public historyHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the adapter's stored one, without
        // attaching to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_history_layout, parent, false);
        return new historyHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((historyHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(historyHolder holder, int position) {
        // "dd MMM" gives the day number and short month name in the default locale. "HH:mm" drops
        // the seconds, so a stored "18:05:30" becomes "18:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        SimpleDateFormat parseTimeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        EventHistoryData eventData = items.get(position);
        String gameName = eventData.getGameName();
        String groundName = eventData.getGroundName();
        eventDateText = eventData.getEventDate();
        eventTimeText = eventData.getEventTime();
        String groundImage = eventData.getGroundImage();
        String gameStatus = eventData.getGameStatus();
        final String eventId = eventData.getEventId();

        // Both values are parsed before either display field is set, so a failure in either parse
        // leaves both fields as they were.
        try {
            Date date = simpleDateFormat.parse(eventDateText);
            Date time = parseTimeFormat.parse(eventTimeText);
            displayDate = dateFormat.format(date);
            displayTime = timeFormat.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // For 12-hour devices, a parsed 24-hour text is rewritten (displayTime is null before any
        // parse succeeds). Hours 13–23 drop 12 and hour 12 stays; both get "PM", so "18:05" becomes
        // "06:05PM". Hours 00–11 keep their digits and get "AM", so "00:30" becomes "00:30AM".
        if(!DateFormat.is24HourFormat(context) && displayTime != null){
            // substring(0,2) and substring(2,5) rely on the "HH:mm" form made above, which always
            // has two hour digits, a colon and two minute digits.
            hour = Integer.parseInt(displayTime.substring(0,2));
            if(hour>=12){
                String newTime = String.format("%02d", hour != 12 ? hour - 12 : hour) + displayTime.substring(2,5);
                // newTime.substring(0,2) joined with newTime.substring(2) is just newTime; the
                // suffix follows the minutes with no space.
                displayTime = newTime.substring(0,2)+newTime.substring(2) + "PM";
            }else {
                displayTime = displayTime.substring(0,2)+ displayTime.substring(2,5) + "AM";
            }
        }
        // Each bind sets a new listener holding this row's event ID, passed to GameDetails under
        // "Event_Id".
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,GameDetails.class);
                intent.putExtra("Event_Id",eventId);
                context.startActivity(intent);
            }
        });
        holder.groundName.setText(groundName);
        holder.gameName.setText(gameName);
        holder.gameStatus.setText(gameStatus);
        Glide.with(context).load(groundImage).into(holder.groundImage);
        // The row shows displayDate, a comma with no space, then displayTime, for example the
        // day-month text followed by ",06:05PM".
        holder.date.setText(displayDate +","+ displayTime);

    }


    /**
     * Holds the views of one history row, found once when the row is created.
     */
    public class historyHolder extends RecyclerView.ViewHolder {
        TextView groundName, gameStatus, date, gameName;
        ImageView groundImage;
        RelativeLayout container;

        historyHolder(View itemView) {
            super(itemView);
            groundName = (TextView) itemView.findViewById(R.id.ground_name);
            gameName = (TextView) itemView.findViewById(R.id.game_name);
            date = (TextView) itemView.findViewById(R.id.date);
            groundImage = (ImageView) itemView.findViewById(R.id.ground_image);
            gameStatus = (TextView) itemView.findViewById(R.id.game_status);
            container = (RelativeLayout) itemView.findViewById(R.id.event_container);
        }
    }
}
