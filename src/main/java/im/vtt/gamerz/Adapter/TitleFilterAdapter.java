/*
 * Shows a list of title strings, highlights those that appear in a caller-supplied list of
 * selected titles, and reports taps through a ClickListener with the tapped position. Selection is
 * decided only by text equality at bind time. The adapter never edits the selected list itself;
 * the listener's owner does that. Holders are made non-recyclable, so each row keeps the look it
 * was given when bound.
 */
package im.vtt.gamerz.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import im.vtt.gamerz.R;

import java.util.List;

public class TitleFilterAdapter extends RecyclerView.Adapter {
    private List<String> titles;
    private ClickListener clickListener;
    private Context context;
    private List<String> selectedTitles;

    /**
     * selectedTitles is kept by reference and compared against title text.
     */
    public TitleFilterAdapter(Context context, List<String> titles, List<String> selectedTitles ) {
        this.context = context;
        this.titles = titles;
        this.selectedTitles = selectedTitles;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView titleName;
        private RelativeLayout container;
        ClickListener clickListener;

        public TitleViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            titleName = itemView.findViewById(R.id.titleName);
            container = itemView.findViewById(R.id.container);
            this.clickListener = clickListener;
            // Recycling is turned off because bindTitle only ever applies the selected look and
            // never resets it, so a reused row could otherwise keep another title's highlight.
            setIsRecyclable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition is NO_POSITION while the item is being removed or a layout is
                // pending, so taps in that state are dropped.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(itemView, pos);
                }
            }
        }
    }

    /**
     * Delegates to the default, so every row has the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateTitleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitle((TitleViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * The listener is read when the holder is made, so setClickListener must run before rows are
     * created; a later call does not reach existing holders.
     */
    public TitleViewHolder inflateTitleViewHolder(ViewGroup parent, int viewType) {
       View view = LayoutInflater.from(context).inflate(R.layout.title_view_layout,parent,false);
       return new TitleViewHolder(view,clickListener);
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void bindTitle(TitleViewHolder holder, int position) {
        holder.titleName.setText(titles.get(position));
        try {
            // Each matching entry restyles the row, so duplicates in selectedTitles only repeat
            // the same change. An empty list leaves the layout's default look.
            if (selectedTitles.size() > 0){
                for (int j = 0; j< selectedTitles.size(); j++) {
                    if (titles.get(position).equals(selectedTitles.get(j))) {
                        holder.container.setBackground(context.getResources().getDrawable(R.drawable.title_select_background));
                        holder.titleName.setTextColor(context.getResources().getColor(android.R.color.white));
                    }
                }
            }

        }catch (Exception e){
            // Any exception here, such as from a null title, is printed and shown as a toast
            // instead of ending the bind.
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    public interface ClickListener {
        void onItemClick(View view, int position);
    }
}
