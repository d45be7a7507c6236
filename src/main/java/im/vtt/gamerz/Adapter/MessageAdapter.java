/*
 * Shows chat messages in a RecyclerView. Messages sent by the signed-in Firebase user use the
 * right-hand layout, and all others use the left-hand one. getItemViewType picks the side for each
 * position, and createMessageViewHolder inflates the matching layout. Binding sets the text, the
 * time in 12- or 24-hour form, and clickable links. A signed-in user must exist whenever rows are
 * laid out.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseUser;

import im.vtt.gamerz.Model.Messages;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private List<Messages> messages;
    private Context context;
    private FirebaseUser firebaseUser;
    private int hour=0;
    private static final String TAG = MessageAdapter.class.getSimpleName();




    public MessageAdapter(List<Messages> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMessageViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMessageViewHolder((MessageViewHolder) viewHolder, i);
    }

    // 1 for messages sent by the current user, 0 for received ones
    @Override
    public int getItemViewType(int position) {
        // getCurrentUser must return a user here. The sender is matched by exact equality with
        // that user's uid.
        firebaseUser= Utils.auth.getCurrentUser();
        if (messages.get(position).getFrom().equals(firebaseUser.getUid())) {
            return 1;
        } else {
            return 0;
        }
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText, timestamp;


        MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.view_text_from);
            timestamp = view.findViewById(R.id.msg_timestamp);

        }
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        // viewType 1 inflates chat_right and any other value inflates chat_left; both use the same
        // holder class.
        if (viewType == 1) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right, parent, false);

            return new MessageViewHolder(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left, parent, false);

            return new MessageViewHolder(layoutView);
        }

    }

    public void bindMessageViewHolder(MessageViewHolder holder, int position) {

        Messages message = messages.get(position);
        // The time is turned into text with String.valueOf. The conversion below expects it to
        // read as HH:mm, with at least five characters.
        String timeStamp = String.valueOf(message.getTime());
        holder.messageText.setText(message.getMessage());
        Log.d(TAG,"Time For Messages "+message.getMessage()+","+timeStamp);
        try{
            // Convert the HH:mm time to 12-hour format when the device does not use 24-hour time
            if(!DateFormat.is24HourFormat(FacebookSdk.getApplicationContext()))
        {
            // For example, "14:30" becomes "02:30PM" and "09:15" becomes "09:15AM"; hour 12 stays
            // "12" and gets PM.
            hour = Integer.parseInt(timeStamp.substring(0, 2));
            int hour2=hour;
            Log.d("Time234",timeStamp);
            if (hour2 < 12) {
                timeStamp=timeStamp.substring(0, 2) + timeStamp.substring(2,5) +"AM";
            }
            else if(hour2 >= 12){
                if (hour2 != 12) hour2 = (hour2 - 12);
                String time2 = String.format("%02d",hour2) + (timeStamp.substring(2, 5));
                timeStamp = time2.substring(0, 2) + time2.substring(2) + "PM";
            }
        }
            // A time that fails to parse throws before this line and is printed, so the timestamp
            // view is not set in that bind.
            holder.timestamp.setText(timeStamp);


        }catch (Exception e){
            e.printStackTrace();
        }


        // Linkify.ALL makes web addresses, email addresses and phone numbers in the text
        // clickable, and the next line colours those links br_grey.
        Linkify.addLinks(holder.messageText, Linkify.ALL);
        holder.messageText.setLinkTextColor(context.getResources().getColor(R.color.br_grey));
    }

}
