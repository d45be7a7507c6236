/*
 * Shows a list of chat partners in a RecyclerView, one show_players row per ChatList entry.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindHolder. bindHolder
 * sets the name and sends a Volley GET asking whether the current player may see the partner's
 * picture. It then makes the chat icon open ChatActivity for that partner. The row's tag ties each
 * late privacy reply to the partner the row holds when that reply arrives.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Activities.ChatActivity;
import im.vtt.gamerz.Model.ChatList;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatHistoryAdapter extends RecyclerView.Adapter {
    private static final String logTag = "ChatHistoryAdapter";
    private ArrayList<ChatList> chatList;
    private Context context;
    private Utils utils;

    public ChatHistoryAdapter(Context context, ArrayList<ChatList> chatList) {
        this.context = context;
        this.chatList = chatList;
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Inflates with the adapter's context and does not attach to the parent (attachToRoot is
     * false), since RecyclerView adds the row itself.
     */
    public chatHistory createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.show_players, parent, false);
        return new chatHistory(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((chatHistory) viewHolder, i);
    }

    public void bindHolder(final chatHistory chathistory, int position) {
        // A new Utils is built on every bind and kept in the field; the privacy query reads the
        // current player's ID from it through getPreference("PlayerID").
        this.utils = new Utils(context);
        ChatList partner = chatList.get(position);
        final String imageUrl = partner.getImageUrl();
        final String displayName = partner.getDisplayName();
        final String toPlayerId = partner.getToPlayerId();
        final String userId = partner.getUserId();
        chathistory.nameText.setText(displayName);
        // The row remembers which partner it shows now, so a reply for one it showed before is dropped.
        chathistory.itemView.setTag(partner);

        //check player privacy
        String checkUrl = "https://api.example/php/privacy.php?player_id=" + utils.getPreference("PlayerID") + "&target_id=" + partner.getToPlayerId();
        Log.d(logTag, "showProfileImage CheckUrl:" + checkUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, checkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (chathistory.itemView.getTag() != partner) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must hold a privacy_info object with a privacy_image string. Only
                    // the exact value "visible" loads the partner's image with Glide; any other
                    // value shows the default account icon on a transparent background. Bad JSON
                    // or a missing key goes to the catch and sets no image.
                    JSONObject detailsObject = jsonObject.getJSONObject("privacy_info");
                    String image = detailsObject.getString("privacy_image");
                    if (image.equals("visible")) {
                        Glide.with(context).load(imageUrl).into(chathistory.profileImage);
                    } else {
                        chathistory.profileImage.setImageResource(R.drawable.ic_account);
                        chathistory.profileImage.setBackgroundResource(android.R.color.transparent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the failure is only printed, and the image view is left
                // untouched.
                error.printStackTrace();
            }
        });
        // The request goes on the queue from Utils.getRequestQueue, so the reply arrives after
        // bindHolder has returned, possibly once the row is showing another partner.
        Utils.getRequestQueue(context).add(stringRequest);

        // A new listener replaces the previous one on every bind, so a recycled row opens the chat
        // for the partner it shows now. The user ID goes under "userid" and the partner's player
        // ID under "toPlayerID".
        chathistory.chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("toPlayerID", toPlayerId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the views of one show_players row, looked up once when the row is created and reused
     * on every later bind.
     */
    public class chatHistory extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        TextView nameText;
        LinearLayout container;
        ImageView chatIcon;


        chatHistory(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.pl_image);
            nameText = itemView.findViewById(R.id.pl_name);
            container = itemView.findViewById(R.id.conatainer);
            chatIcon = itemView.findViewById(R.id.chat_icon);
        }
    }
}
