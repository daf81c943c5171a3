/*
 * Binds a list of VideoListBean entries into RecyclerView rows inflated from item_full_down. Each
 * row's photo URL is loaded through Glide and its text is set. Clicks go to an optional
 * ItemClickListener with the holder's current adapter position, so the caller maps that index back
 * into the same list it passed in.
 */
package com.dorrario.colorful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrario.colorful.R;
import com.dorrario.colorful.enbean.VideoListBean;

import java.util.List;

/**
 * A cell per downloaded video, showing its photo and text. A tap reports the cell's position.
 */
public class FullDownAdapter extends RecyclerView.Adapter<FullDownAdapter.Holder> {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list show up after the caller
     * notifies the adapter.
     */
    private List<VideoListBean> list;
    private ItemClickListener listener;

    public FullDownAdapter(Context context, List<VideoListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's own params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_full_down, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Glide.with(context).load(list.get(position).getPhotoUrl()).into(holder.photo);
        holder.text.setText(list.get(position).getPhotoText());
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than captured at bind, so a row
                    // that moved still reports where it is now; it can be NO_POSITION (-1) while a
                    // change is pending.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView text;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.item_down_photo);
            text = itemView.findViewById(R.id.item_down_text);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
