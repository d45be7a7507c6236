/*
 * Shows interest names in a RecyclerView and marks each one whose name is in the
 * selected-interests list. A marked row shows the selected icon instead of the add icon.
 * onCreateViewHolder inflates a row and hands it the current click listener. onBindViewHolder
 * fills the row by position from the interests list and checks the name against the selected list.
 * Taps go from the whole row to the OnItemClickListener, with the adapter position and the row
 * view.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.vtt.gamerz.Model.SelectedInterest;
import im.vtt.gamerz.R;

import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter {

    private List<String> interests;
    private List<SelectedInterest> selectedInterests;

    private Context context;
    private OnItemClickListener itemClickListener;
    public InterestAdapter(Context _context, List<String> interests, List<SelectedInterest> selectedInterestList) {
        this.context=_context;
        this.interests=interests;
        this.selectedInterests = selectedInterestList;
    }

    @Override
    public int getItemCount(){
        // The row count comes from the interests list only; selected names that are not in it are
        // never shown.
        return interests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createInterestViewHolder(viewGroup,i);
    }

    public interestViewHolder createInterestViewHolder(ViewGroup parent, int viewType) {
        // The listener is read here, when the row is created, and kept in the holder. So
        // setOnItemClickListener must be called before rows are created; a later call does not
        // reach holders that already exist.
        return new interestViewHolder(LayoutInflater.from(context).inflate(R.layout.interest_view_layout,parent,false),itemClickListener);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                bindInterestViewHolder((interestViewHolder) holder,i);
    }
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindInterestViewHolder(final interestViewHolder holder, int position) {

        final String interest=interests.get(position);
        String TAG=this.getClass().getSimpleName();
        Log.d(TAG,"Interest of:"+interests.get(position));
        holder.interestName.setText(interest);
        // A reused row may still show the selection of the interest it showed before.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.VISIBLE);
        // Mark the interest as selected when it is already in the selected list
        if(selectedInterests.size()>0){
            for(int i=0;i<selectedInterests.size();i++){
                if(interest.equals(selectedInterests.get(i).getName())){
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.addIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public class interestViewHolder extends RecyclerView.ViewHolder {

        TextView interestName;
        ImageView addIcon,selectedIcon;


        public interestViewHolder(final View itemView, final OnItemClickListener itemClickListener) {
            super(itemView);

            interestName = itemView.findViewById(R.id.name_of_interest);
            addIcon = itemView.findViewById(R.id.add_select_interest);
            selectedIcon = itemView.findViewById(R.id.selected_interest);
            // Every new row starts with the selected icon hidden; each bind sets it again.
            selectedIcon.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition returns NO_POSITION while a row is being removed or
                        // the data change is not laid out yet, so such taps are dropped.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position,itemView);
                        }
                    }
                }
            });

        }
    }


}
