/*
 * Shows up to four player avatars for an event in a RecyclerView. For each slot that has a player,
 * binding marks the host and asks the privacy endpoint whether the current user may see that
 * player's picture. It then loads the picture with Glide or shows a default icon, and the fourth
 * slot can carry a "+N" badge for the players not listed. The current player's id is read from
 * Utils on every bind. Tapping an avatar opens JoinedMembersActivity for the event unless the
 * status is cancelled or Completed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Activities.JoinedMembersActivity;
import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Raw adapter: onBindViewHolder casts each holder to PlayerViewHolder, which onCreateViewHolder
 * always supplies.
 */
public class PlayerListAdapter extends RecyclerView.Adapter {

    private ArrayList<PlayerList> players;
    private Context context;
    private Utils utils;
    private String hostId;
    /**
     * Current user's id, reread from stored values on every bind.
     */
    private String playerId;
    /**
     * Id of the player in the slot being bound; each bind overwrites it.
     */
    private String targetId;
    /**
     * Written from a response and read again in the same callback to choose between the picture
     * and the default icon.
     */
    private String privacyImage;
    /**
     * Compared case-sensitively with "cancelled" and "Completed" to turn taps off.
     */
    private String eventStatus;


    public PlayerListAdapter(Context context, ArrayList<PlayerList> players, String hostId, String eventStatus) {
        
        this.context = context;
        this.players = players;
        this.hostId = hostId;
        this.eventStatus = eventStatus;
    }
    

    // Always four slots; the last one also shows how many players are not listed
    @Override
    public int getItemCount() {
        return 4;

    }

    public PlayerViewHolder createPlayerViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.player_list, parent, false);
        return new PlayerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindPlayer((PlayerViewHolder) viewHolder, position);
    }


    public void bindPlayer(PlayerViewHolder holder, int position) {

        // A new Utils is built on each bind only to read the stored PlayerID.
        utils = new Utils(context);
        playerId = utils.getValue("PlayerID");

        PlayerList slotPlayer = null;
        String imageUrl;

        // Slots past the end of the list skip this whole block: with two players, slots 2 and 3
        // send no request and do not touch the image or badge.
        if(position < players.size()) {

            final PlayerList player = this.players.get(position);
            slotPlayer = player;
            imageUrl = player.getImage();
            targetId = player.getPlayerId();


            // Host is matched by id string; only this branch touches the host icon.
            if(targetId.equals(hostId)){
                holder.hostIcon.setVisibility(View.VISIBLE);
            }

            // The query names both the viewer and the target player, so the answer is about this
            // pair.
            String url = "https://api.example/php/privacy.php?player_id=" + playerId + "&target_id=" + targetId;
            Log.d(getClass().getSimpleName(),"MDataUrl :"+ url);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Expects {"privacy_info":{"privacy_image":...}}; any parse failure is
                        // caught below and leaves the picture untouched.
                        JSONObject privacy = new JSONObject(response).getJSONObject("privacy_info");
                        privacyImage = privacy.getString("privacy_image");
                        Log.d(getClass().getSimpleName(),"mMessagePrivacy" + privacy.getString("privacy_image"));

                        // Own picture is always shown, others only when their privacy allows it
                        if(playerId.equals(player.getPlayerId())){

                            Glide.with(context).load(imageUrl).into(holder.profileImage);

                        } else if (privacyImage.equals("visible")){

                            Glide.with(context).load(imageUrl).into(holder.profileImage);

                        } else {
                            // Hidden pictures get the default account drawable as the view's
                            // background.
                            holder.profileImage.setBackgroundResource(R.drawable.ic_account);
                        }

                    } catch (Exception e) {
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

            // Badge example: with 7 players the fourth slot shows "+3"; with exactly 4 the
            // difference is 0, so the badge is hidden.
            if (position == 3 && (this.players.size() - 4) != 0) {
                holder.container.setVisibility(View.VISIBLE);
                holder.count.setText("+" + String.valueOf(this.players.size() - 4));
            } else {
                holder.container.setVisibility(View.GONE);
            }
        }

        // Copied into a final local so the listener sees this slot's player; it stays null for
        // empty slots.
        final PlayerList clickedPlayer = slotPlayer;
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finished or cancelled events ignore taps on avatars.
                if(eventStatus.equals("cancelled") || eventStatus.equals("Completed")){
                    return;
                }
                try {

                    // For an empty slot clickedPlayer is null, so this call throws and the catch
                    // below swallows it, and the tap does nothing.
                    if (clickedPlayer.getEventId() != null) {

                        Intent intent = new Intent(context, JoinedMembersActivity.class);
                        intent.putExtra("EventID", clickedPlayer.getEventId());
                        context.startActivity(intent);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createPlayerViewHolder(parent, viewType);
    }

    /**
     * Holds the avatar, the "+N" count text and its container, and the host marker, all looked up
     * once per inflated row.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView count;
        RelativeLayout container;
        ImageView hostIcon;


        PlayerViewHolder(View itemView) {

            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            count = itemView.findViewById(R.id.tvCount);
            container = itemView.findViewById(R.id.relative);
            hostIcon = itemView.findViewById(R.id.ic_host_icon);
        }
    }
}
