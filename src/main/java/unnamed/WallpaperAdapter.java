/*
 * Shows a list of WallpaperItem drawables in a grid, one ImageView cell per item, reusing recycled
 * cells. The list is held by reference and read by position on each getView, so it must not shrink
 * while the grid shows it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrario.colorful.R;

import java.util.List;

/**
 * A grid cell per wallpaper, in list order, showing its drawable.
 */
public class WallpaperAdapter extends BaseAdapter {
    private Context context;
    private List<WallpaperItem> datas;

    public WallpaperAdapter(Context context, List<WallpaperItem> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when the grid gives no recycled cell; the root of item_wallpaper must be
        // an ImageView for the cast that sets the drawable.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
        }
        ((ImageView) convertView).setImageResource(datas.get(position).getImageId());
        return convertView;
    }
}
