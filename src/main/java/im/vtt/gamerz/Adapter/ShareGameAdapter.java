/*
 * Shows contacts as rows with name, phone number and a round photo, and lets the user toggle each
 * row in or out of the static list Utils.selectedContacts. Binding reads that list, matching by
 * contact id, to paint each row selected or unselected. A tap reads the row's current background
 * to choose between removing the contact by id and appending a copy of it. The selection therefore
 * lives in Utils.selectedContacts rather than in the adapter, and other code can read it.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import im.vtt.gamerz.Model.ContactItems;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.util.ArrayList;

public class ShareGameAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ContactItems> contacts;
    /**
     * These fields are overwritten on every bind with the contact just bound, so between binds
     * they hold the last bound row's values, not any particular row's.
     */
    private String contactName;
    private String imageUrl;
    private String contactId;
    private String contactType;
    private String phoneNumber;
    private static final String TAG = ShareGameAdapter.class.getSimpleName();
    /**
     * Caches the row's views so binding does no repeated lookups; the container is tagged with the
     * unselected drawable id when the row is first created.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        TextView username;
        TextView phoneNumberView;
        CircleImageView userImage;
        RelativeLayout container;

        MainViewHolder(View view) {
            super(view);
            username = view.findViewById(R.id.username);
            userImage = view.findViewById(R.id.user_image);
            container = view.findViewById(R.id.container);
            container.setTag(R.drawable.contact_unselect);
            phoneNumberView = view.findViewById(R.id.phonenumber);
        }
    }

    /**
     * Every row uses the same contact layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateMainViewHolder(parent, viewType);
    }

    /**
     * The cast holds because onCreateViewHolder only makes MainViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((MainViewHolder) holder, position);
    }

    /**
     * The list is kept by reference, so changes the caller makes to it show here once the adapter
     * is notified.
     */
    public ShareGameAdapter(Context context, ArrayList<ContactItems> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public MainViewHolder inflateMainViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_contact_view, parent, false);
        return new MainViewHolder(view);
    }

    /**
     * Paints the row for the contact at position and installs a click listener that closes over
     * this holder and this contact. The listener is replaced on every bind, so a recycled row
     * toggles the contact it shows now.
     */
    public void bindContact(final MainViewHolder holder, int position) {
        final ContactItems currentContact = contacts.get(position);
        contactName  = currentContact.getContactName();
        imageUrl = currentContact.getImageUrl();
        contactId = currentContact.getContactId();
        contactType = currentContact.getContactType();
        phoneNumber = currentContact.getPhoneNumber();
        Log.d(getClass().getSimpleName(),"Image :" + contactName);
        Log.d(getClass().getSimpleName(),"Image :" + imageUrl);
        Log.d(getClass().getSimpleName(),"Image :" + contactId);
        holder.username.setText(contactName);
        // Glide loads the photo asynchronously and ties the request to this image view, so a
        // recycled row's earlier load is replaced.
        Glide.with(context).load(imageUrl).into(holder.userImage);
        holder.phoneNumberView.setText(currentContact.getPhoneNumber());
        // A recycled row shows whether its own contact is chosen, not the row it showed before.
        boolean selected = false;
        // Matches by contact id rather than by object, because the click handler stores copies
        // rather than this list's own items.
        for (ContactItems contact : Utils.selectedContacts) {
            if (contact.getContactId().equals(currentContact.getContactId())) selected = true;
        }
        holder.container.setBackground(context.getResources().getDrawable(selected ? R.drawable.contact_selected : R.drawable.contact_unselect));
        holder.username.setTextColor(context.getResources().getColor(selected ? android.R.color.white : android.R.color.black));
        holder.phoneNumberView.setTextColor(context.getResources().getColor(selected ? android.R.color.white : android.R.color.black));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current background decides the toggle: if its constant state equals that of
                // the selected drawable, the row counts as chosen and is removed. Otherwise it is
                // added.
                if (holder.container.getBackground().getConstantState().equals(context.getResources().getDrawable(R.drawable.contact_selected).getConstantState())) {
                    // Walks the whole list and removes entries with this contact's id, setting the
                    // row back to black text on the unselected background.
                    for (int i = 0; i < Utils.selectedContacts.size(); i++) {
                        if (currentContact.getContactId().equals(Utils.selectedContacts.get(i).getContactId())) {
                            Log.wtf(TAG, Utils.selectedContacts.get(i).getContactName() + " removed");
                            Utils.selectedContacts.remove(i);
                            Log.wtf(TAG, "Size of selected List :" + Utils.selectedContacts.size());
                            holder.container.setBackground(context.getResources().getDrawable(R.drawable.contact_unselect));
                            holder.username.setTextColor(context.getResources().getColor(android.R.color.black));
                            holder.phoneNumberView.setTextColor(context.getResources().getColor(android.R.color.black));
                            holder.container.setTag(R.drawable.contact_unselect);
                        }

                    }
                } else{
                    Log.d(TAG,"I am inside Else If");
                    // Appends a new ContactItems built from the five fields, not the adapter's own
                    // item, then paints the row white on the selected background.
                    Utils.selectedContacts.add(new ContactItems(currentContact.getContactId(),currentContact.getContactName(),currentContact.getContactType(),currentContact.getImageUrl(),currentContact.getPhoneNumber()));
                    holder.container.setBackground(context.getResources().getDrawable(R.drawable.contact_selected));
                    holder.username.setTextColor(context.getResources().getColor(android.R.color.white));
                    holder.phoneNumberView.setTextColor(context.getResources().getColor(android.R.color.white));
                    Log.wtf(TAG, "Size of selected List :" + Utils.selectedContacts.size());
                    holder.container.setTag(R.drawable.contact_selected);
                    Log.wtf(TAG, "Size of selected List :" + Utils.selectedContacts.size());
                }

            }
        });
    }
}
