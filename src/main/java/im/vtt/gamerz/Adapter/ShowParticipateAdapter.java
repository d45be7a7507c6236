/*
 * Shows participant avatars, one round image per player, each loaded by URL with Glide. The player
 * list is held by reference and capped at fifteen rows, so only the first fifteen players are
 * shown.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Model.PlayerList;
import im.vtt.gamerz.R;

import java.util.List;

public class ShowParticipateAdapter extends RecyclerView.Adapter {
    private List<PlayerList> players;
    private Context context;
    public class holderView extends RecyclerView.ViewHolder{
        CircleImageView playerImage;
        public holderView(View itemView) {
            super(itemView);
            playerImage = itemView.findViewById(R.id.playerImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolderView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes holderView instances.
        bindPlayer((holderView)holder,position);
    }

    public ShowParticipateAdapter(Context context, List<PlayerList> playerLists) {
        this.context = context;
        this.players = playerLists;
    }

    /**
     * Caps the rows at 15. With 20 players there are 15 rows and only positions 0 to 14 are bound;
     * with 7 players there are 7 rows.
     */
    @Override
    public int getItemCount() {
        if(players.size() > 15){
            return 15;
        }else {
            return players.size();
        }
    }

    public holderView inflateHolderView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.participate_players_view,parent,false);
            return new holderView(view);
    }
    /**
     * Only the image URL is used. Glide replaces any earlier load on a recycled view.
     */
    public void bindPlayer(holderView holder, int position) {
        PlayerList playerList = players.get(position);
        Glide.with(context).load(playerList.getImageUrl()).into(holder.playerImage);
    }
}
