/*
 * Shows a grid picker for the thirteen bundled background drawables. Tapping a cell opens
 * WallPaperDetail with that drawable's id under the "image" extra. The list datas is built once in
 * onCreate and shared by the adapter and the click handler, so a grid position indexes straight
 * into it. The back image finishes the activity.
 */
package com.dorrario.colorful;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.WallpaperAdapter;
import unnamed.WallpaperItem;

public class SetWallPaper extends BasePermissionActivity {
    private ImageView img;

    private WallpaperAdapter adapter;
    private GridView gv;
    private List<WallpaperItem> datas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wall_paper);

        // The order of the adds fixes the lookup order: position 0 maps to bg_image1 and position
        // 12 to bg_image13.
        datas = new ArrayList<>();
        datas.add(new WallpaperItem(R.drawable.bg_image1));
        datas.add(new WallpaperItem(R.drawable.bg_image2));
        datas.add(new WallpaperItem(R.drawable.bg_image3));
        datas.add(new WallpaperItem(R.drawable.bg_image4));
        datas.add(new WallpaperItem(R.drawable.bg_image5));
        datas.add(new WallpaperItem(R.drawable.bg_image6));
        datas.add(new WallpaperItem(R.drawable.bg_image7));
        datas.add(new WallpaperItem(R.drawable.bg_image8));
        datas.add(new WallpaperItem(R.drawable.bg_image9));
        datas.add(new WallpaperItem(R.drawable.bg_image10));
        datas.add(new WallpaperItem(R.drawable.bg_image11));
        datas.add(new WallpaperItem(R.drawable.bg_image12));
        datas.add(new WallpaperItem(R.drawable.bg_image13));
        adapter = new WallpaperAdapter(SetWallPaper.this, datas);

        gv = findViewById(R.id.bg_list);
        img = findViewById(R.id.go_back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWallPaper.this.finish();
            }
        });
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SetWallPaper.this, WallPaperDetail.class);
                // Indexing datas by position assumes the adapter shows datas in list order. The
                // key "image" is the one WallPaperDetail reads with getIntExtra.
                intent.putExtra("image", datas.get(position).getImageId());
                startActivity(intent);
            }
        });

    }

}
