/*
 * Lists chat contacts in a RecyclerView, one chat_contact_view row per ContactItems entry, showing
 * the name, picture and phone number. Tapping a row opens ChatActivity for that contact. The
 * create and bind overrides only forward to createHolder and bindHolder.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Activities.ChatActivity;
import im.vtt.gamerz.Model.ContactItems;
import im.vtt.gamerz.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter {
    private ArrayList<ContactItems> items = new ArrayList<>();
    private Context context;

    public ContactAdapter(Context context, ArrayList<ContactItems> items) {
        this.context = context;
        // This replaces the empty list set at the field, so the adapter reads the caller's list
        // object directly; changes to it appear only after the caller notifies the adapter.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_contact_view, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ContactHolder) viewHolder, i);
    }

    public void bindHolder(ContactHolder holder, int position) {
        ContactItems contact = items.get(position);
        String username = contact.getUsername();
        String userimage = contact.getUserImage();
        final String userId = contact.getUserId();
        final String toPlayerId = contact.getToPlayerId();
        holder.username.setText(username);
        // Glide loads the picture asynchronously from the contact's image value into the round
        // image view.
        Glide.with(context).load(userimage).into(holder.userImage);
        holder.phoneNumber.setText(contact.getPhoneNumber());
        // The whole row container is the tap target, and each bind sets a new listener that holds
        // this contact's IDs.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("toPlayerID", toPlayerId);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the four views of one contact row, found once when the row is created.
     */
    public class ContactHolder extends RecyclerView.ViewHolder {
        TextView username, phoneNumber;
        CircleImageView userImage;
        RelativeLayout container;

        ContactHolder(View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            userImage = itemView.findViewById(R.id.user_image);
            container = itemView.findViewById(R.id.container);
            phoneNumber = itemView.findViewById(R.id.phonenumber);
        }
    }
}
