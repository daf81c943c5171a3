/*
 * Backs a grid of CallBean items with BaseAdapter, reusing recycled cells and loading each small
 * image URL into the cell through Glide. The listener is set on the cell itself and reports the
 * list index captured when the cell was bound, so header views added by the grid do not shift it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorrario.colorful.R;
import com.dorrario.colorful.enbean.CallBean;

import java.util.List;

/**
 * A grid cell per call-show item showing its small image. A tap reports the cell's position in the
 * list, whatever header the grid has.
 */
public class VideoGridAdapter extends BaseAdapter {
    private Context context;
    private List<CallBean> beanList;
    private OnItemClickListener listener;

    public VideoGridAdapter(Context context, List<CallBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given; otherwise the old cell is rebound
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false);
        }
        // The cast requires the root view of item_video_grid to be an ImageView; any other root
        // throws ClassCastException.
        Glide.with(context).load(beanList.get(position).getSmallImageUrl()).into((ImageView) convertView);
        // A fresh listener on each bind replaces the recycled cell's old one, so the reported
        // position always matches the item now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
