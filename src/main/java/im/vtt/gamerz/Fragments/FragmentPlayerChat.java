/*
 * Shows a player's chat history from the Firebase Realtime Database and keeps it live while the
 * fragment is resumed. onCreateView reads "player_UID" from the hosting activity's intent and
 * builds chatRef under ChatHistory/<uid>. onResume registers a value listener on it through
 * listenForChats, and onPause removes that listener, so updates reach the list only between those
 * two calls. Each registration also stores the device's messaging token under Tokens/<uid>.
 */
package im.vtt.gamerz.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.Adapter.ChatHistoryAdapter;
import im.vtt.gamerz.Model.ChatList;
import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;

import java.util.ArrayList;

public class FragmentPlayerChat extends Fragment {

    private static final String logTag = FragmentPlayerChat.class.getSimpleName();
    private View rootView;
    /**
     * Null if the lookup in onCreateView threw; listenForChats then falls into its
     * NullPointerException branch.
     */
    private DatabaseReference chatRef;
    /**
     * Holds the listener registered last, so onPause removes that same object.
     */
    private ValueEventListener chatListener;
    private String playerUid;
    private ChatHistoryAdapter chatAdapter;
    private ArrayList<ChatList> chats = new ArrayList<>();
    private RecyclerView chatList;
    private ShimmerFrameLayout shimmerLayout;
    private RelativeLayout emptyContainer;

    /**
     * Each call overwrites the Token entry under Tokens/playerUid with the given token.
     */
    private void saveToken(String token) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Tokens");
        Token tokenEntry = new Token(token);
        reference.child(playerUid).setValue(tokenEntry);
    }

    /**
     * Registers a value listener on chatRef; every change replaces the whole list. This runs on
     * every onResume, and onPause removes the listener again.
     */
    private void listenForChats() {
        try {
            Log.d(logTag, "DatabaseRef :" + chatRef);

            chatRef.addValueEventListener(chatListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Each change delivers the whole ChatHistory node for this player, so the list
                    // is rebuilt from scratch, in the snapshot's child order.
                    chats.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        ChatList chatObj = ds.getValue(ChatList.class);
                        Log.d(logTag, "onDataChange username :" + chatObj.getUsername());
                        Log.d(logTag, "onDataChange PlayerID :" + chatObj.getPlayerId());
                        chats.add(chatObj);
                    }
                    chatAdapter.notifyDataSetChanged();
                    chatList.setAdapter(chatAdapter);
                    // Both branches stop and hide the shimmer; only the choice between the empty
                    // container and the list differs.
                    if (chats.size() == 0) {
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        chatList.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.VISIBLE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        shimmerLayout.stopShimmerAnimation();
                        shimmerLayout.setVisibility(View.GONE);
                        chatList.setVisibility(View.VISIBLE);


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Runs only after the listener call succeeded, so a null chatRef skips saving the
            // token as well.
            saveToken(FirebaseInstanceId.getInstance().getToken());
        } catch (NullPointerException e) {
            shimmerLayout.stopShimmerAnimation();
            shimmerLayout.setVisibility(View.GONE);
            chatList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } catch (Exception e){
            Log.wtf(logTag,"Exception :"+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_chat, container, false);
        chatList = rootView.findViewById(R.id.latest_chat_contacts);
        emptyContainer = rootView.findViewById(R.id.chat_empty_container);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);
        // Stays hidden until the first snapshot, or a failure, decides between the empty state and
        // the list.
        emptyContainer.setVisibility(View.GONE);
        shimmerLayout.startShimmerAnimation();
        try {
            playerUid = getActivity().getIntent().getStringExtra("player_UID");
            chats.clear();
            chatRef = FirebaseDatabase.getInstance().getReference().child("ChatHistory").child(playerUid);
            Log.d(logTag, "Database Ref :" + chatRef);
        } catch (Exception e){
            shimmerLayout.stopShimmerAnimation();
            e.printStackTrace();
        }
        // The adapter is attached to the list inside onDataChange, once the first snapshot
        // arrives.
        chatAdapter = new ChatHistoryAdapter(getContext(), chats);
        chatList.setHasFixedSize(true);
        chatList.setLayoutManager(new LinearLayoutManager(getContext()));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        // The null check covers the case where onCreateView could not build chatRef.
        if (chatRef != null) chatRef.removeEventListener(chatListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    public void onResume() {
        // Cleared before the listener is registered again; the new listener's first snapshot
        // refills the list.
        chats.clear();
        listenForChats();
        super.onResume();
    }


}
