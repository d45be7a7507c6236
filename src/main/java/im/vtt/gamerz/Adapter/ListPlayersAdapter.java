/*
 * Lists the players of a game in a RecyclerView and asks a privacy endpoint, for each bound row,
 * what the viewing player may see of that row's player. Binding sets the host icon and the
 * chat-icon click at once. It then queues a Volley GET whose response sets the avatar, the chat
 * icon's visibility and the name. The viewer's id comes from the stored "PlayerID" preference, and
 * the row's player is the target. The row view's tag guards against replies that arrive after the
 * row was rebound. The privacy image value is kept on the holder and passed to the chat screen.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.google.firebase.auth.FirebaseAuth;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Activities.ChatActivity;
import im.vtt.gamerz.Model.ListPlayers;
import im.vtt.gamerz.Model.PrivacySettings;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListPlayersAdapter extends RecyclerView.Adapter{


    private Context context;
    private ArrayList<ListPlayers> players;
    /**
     * These four fields are shared by all rows and overwritten on every bind or response. The
     * per-row copy of the image privacy is playerHolder.privacyImage.
     */
    private String playerId,targetId,privacyImage,privacyMessage;
    private  ArrayList<PrivacySettings> privacySettings;
    private static final String TAG = ListPlayersAdapter.class.getSimpleName();
    private clickListener clickListener;
    private Utils utils;
    private  FirebaseAuth firebaseAuth;

    public ListPlayersAdapter(Context _context, ArrayList<ListPlayers> _players, ArrayList<PrivacySettings> _privacySettings) {
        this.context=_context;
        this.players=_players;
        this.privacySettings=_privacySettings;

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createPlayerHolder(viewGroup,i);
    }
    public interface clickListener {
        void onPlayerClick(View v,int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

          bindPlayerHolder((playerHolder)viewHolder,i);


    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    public playerHolder createPlayerHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.show_players,parent,false);
        // The listener is read at creation time, so setClickListener must be called before rows
        // are created for their image taps to reach it.
        return new playerHolder(layoutView,clickListener);
    }

    public void setClickListener(final clickListener listener) {
        this.clickListener = listener;
    }

    public void bindPlayerHolder(final playerHolder holder, int position) {
        ListPlayers player=this.players.get(position);
        utils=new Utils(context);
        final String imageUrl=player.getImageUrl();
        // A player is the host when its host id equals its own player id. The icon is set both
        // ways because rows are reused.
        if(player.getHostId().equals(player.getPlayerId())){
            holder.hostIcon.setVisibility(View.VISIBLE);
        }
        else
            holder.hostIcon.setVisibility(View.GONE);
        final String toPlayerId=player.getPlayerId();
        final String userId=player.getUserId();
        // The holder remembers whom it shows now, so a reply for a player it showed before is dropped.
        holder.itemView.setTag(player);
        holder.privacyImage = null;
        playerId = utils.getPreference("PlayerID");
        targetId = player.getPlayerId();
        firebaseAuth= Utils.auth;

        // The URL pairs the viewer's stored id with this row's player id. It is built from the
        // shared fields right away, before any other bind can change them.
        String url="https://api.example/php/privacy.php?player_id="+playerId+"&target_id="+targetId;
        Log.d(TAG,"matching ID :"+url);
        Log.d(getClass().getSimpleName(),"Match ID :"+playerId+":"+targetId);

        final StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The tag is compared by identity with the ListPlayers object set in this
                        // bind, so a reply meant for a player this row showed before changes
                        // nothing.
                        if (holder.itemView.getTag() != player) return;
                        try {

                            JSONObject jObj= new JSONObject(response);
                            // Malformed JSON or a missing key throws into the catch below. The row
                            // then keeps whatever this response had set so far; the name, set
                            // last, is not updated.
                            JSONObject details = jObj.getJSONObject("privacy_info");
                            privacyMessage=details.getString("privacy_message");
                            privacyImage=details.getString("privacy_image");
                            holder.privacyImage=privacyImage;

                           // The own image is always shown, others only when their privacy allows it
                           if(utils.getPreference("PlayerID").equals(player.getPlayerId())){
                                Glide.with(context).load(imageUrl).into(holder.image);
                           }
                            else{
                               // Only the exact string "visible" shows another player's image. Any
                               // other value cancels a pending Glide load for the view and shows
                               // the account drawable.
                               if(!privacyImage.equals("visible")){
                                   Glide.with(context).clear(holder.image);
                                   holder.image.setBackgroundResource(R.drawable.ic_account);
                               }
                               else{
                                   Glide.with(context).load(imageUrl).into(holder.image);
                               }
                           }



                           // The chat icon is decided in three steps, and the last one that
                           // applies wins. On non-host rows the icon is hidden when
                           // privacy_message is exactly "Invisible". The host row shows it unless
                           // the host is the viewer. The viewer's own row always hides it. For
                           // example, a non-host row with "Invisible" ends GONE.
                           if(!player.getHostId().equals(player.getPlayerId())){
                               if(privacyMessage.equals("Invisible")){
                                    holder.chatIcon.setVisibility(View.GONE);
                               }
                               else
                                    holder.chatIcon.setVisibility(View.VISIBLE);
                           }

                            if(player.getHostId().equals(player.getPlayerId())){
                                if(utils.getPreference("PlayerID").equals(player.getPlayerId())){
                                    holder.chatIcon.setVisibility(View.GONE);
                                }
                                else
                                    holder.chatIcon.setVisibility(View.VISIBLE);
                            }
                            if(utils.getPreference("PlayerID").equals(player.getPlayerId())){
                               holder.chatIcon.setVisibility(View.GONE);
                            }


                           if (player.getHostId().equals(player.getPlayerId())) {
                               // The host row shows the name, then the organizer label on a second
                               // line. The span colours from just after the newline to the end;
                               // for the name "Ana" it starts at index 4.
                               Spannable spannable = new SpannableString(player.getName()+'\n'+context.getString(R.string.organizer));
                               spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), player.getName().length()+1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                               holder.name.setText(spannable);
                           }
                           else{
                               holder.name.setText(player.getName());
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
        // The request goes onto the queue from Utils. The error listener only prints the error, so
        // on failure the row keeps what this bind set before the request.
        Utils.getRequestQueue(context).add(request);


            // privacyImage is read when the icon is tapped, from this row's holder. It is null until
            // the response for this row's player arrives.
            holder.chatIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries this row's user id and player id, plus the holder's
                    // current privacy image value.
                    Intent in = new Intent(context, ChatActivity.class);
                    in.putExtra("userid", userId);
                    in.putExtra("toPlayerID", toPlayerId);
                    in.putExtra("mImagePrivacy", holder.privacyImage);
                    context.startActivity(in);
                }
            });
        }



    public class playerHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView name;
        LinearLayout container;
        ImageView hostIcon;
        ImageView chatIcon;
        /**
         * Cleared on each bind and filled by the privacy response for the player this holder
         * currently shows.
         */
        String privacyImage;

        playerHolder(View view,final clickListener listener) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.pl_image);
            name = (TextView) view.findViewById(R.id.pl_name);
            container = (LinearLayout)view.findViewById(R.id.conatainer);
            hostIcon = (ImageView) view.findViewById(R.id.ic_host_icon);
            chatIcon = (ImageView) view.findViewById(R.id.chat_icon);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // NO_POSITION appears while the row is being removed or a data change is
                        // pending layout; such taps are dropped.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onPlayerClick(view,position);
                        }
                    }
                }
            });



        }

    }
}
