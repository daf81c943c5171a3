/*
 * Shows one drawable at full size and sets it as the system wallpaper on request. The drawable id
 * comes from the "image" extra and feeds both the Glide preview and WallpaperManager.setResource,
 * so what is previewed is what gets applied. The back arrow finishes the activity.
 */
package com.dorrario.colorful;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import com.bumptech.glide.Glide;

public class WallPaperDetail extends BasePermissionActivity {
    private ImageView goback;
    private ImageView showDetailImg;
    private Button sendWallPaper;
    private int drawableId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_paper_detail);
        // If the extra is absent, the default bg_image1 keeps the preview and the applied
        // wallpaper consistent.
        drawableId = getIntent().getIntExtra("image", R.drawable.bg_image1);
        goback = findViewById(R.id.go_back);
        sendWallPaper = findViewById(R.id.set_wallpaper);
        showDetailImg = findViewById(R.id.detail_img);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallPaperDetail.this.finish();
            }
        });
        // skipMemoryCache(true) keeps this full-size image out of Glide's in-memory cache, while
        // other caching stays at Glide's defaults.
        Glide.with(WallPaperDetail.this).load(drawableId)
                .skipMemoryCache(true)
                .into(showDetailImg);
        sendWallPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is fetched on each click from the application context, not the
                // activity.
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    // setResource runs on the UI thread inside the click handler. An IOException
                    // is only logged, and no success is shown.
                    wallpaperManager.setResource(drawableId);
                    Toast.makeText(WallPaperDetail.this,"设置成功",Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
