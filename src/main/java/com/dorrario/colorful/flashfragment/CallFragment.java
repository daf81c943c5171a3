/*
 * Shows a grid of caller videos under a header holding two looping videos bundled as raw
 * resources. Grid data is JSON that comes either from the VideoCache copy or from an HTTP request
 * run on a background thread. Both sources end by posting message 1010 to the handler on the
 * fragment's thread, which dismisses the loading dialog, parses the JSON into beanList and
 * refreshes the adapter. The context comes from the constructor or, failing that, from
 * getActivity(), and it must be set before the header videos are built. Taps on grid items, header
 * videos and the download button start other activities.
 */
package com.dorrario.colorful.flashfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrario.colorful.R;
import com.dorrario.colorful.coview.CallGrideView;
import com.dorrario.colorful.coview.CallVideoView;
import com.dorrario.colorful.enbean.CallBean;
import com.dorrario.colorful.fullactvity.FullDownActivity;
import com.dorrario.colorful.fullactvity.VideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallerInfoProvider;
import unnamed.CipherUtil;
import unnamed.HttpUtil;
import unnamed.LoadingDialog;
import unnamed.NetUtil;
import unnamed.VideoCache;
import unnamed.VideoGridAdapter;

@SuppressLint("ValidFragment")
public class CallFragment extends Fragment {

    private View rootView;
    private Context context;

    private CallGrideView gridView;
    private VideoGridAdapter adapter;
    private ImageView downloadButton;
    private RelativeLayout container1, container2;
    private CallVideoView videoView1, videoView2;

    private List<CallBean> beanList = new ArrayList<>();
    /**
     * Bound to the looper of the thread that creates the fragment, so the fetch thread's results
     * are parsed and shown there. Messages other than 1010 are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1010) {
                LoadingDialog.dismiss();
                // A failed fetch posts a null or empty string, so the dialog is still dismissed
                // but nothing is parsed or refreshed.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    parseJson((String) msg.obj);
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * The system re-creates fragments through this no-argument constructor, which leaves context
     * null until initView falls back to getActivity().
     */
    public CallFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public CallFragment(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.callfragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Needed before initHeader, because initVideos reads the package name from context.
        if (context == null) {
            context = getActivity();
        }
        gridView = rootView.findViewById(R.id.main_grid);
        downloadButton = rootView.findViewById(R.id.main_videoxiazai);

        // The header is added before the adapter is set on the grid.
        initHeader();

        // The cached-data branch only queues a message, so the handler runs after this method
        // returns and adapter is already built by then.
        checkFirstRun();

        // The adapter receives beanList while it is still empty. parseJson adds items to it later,
        // and the handler then calls notifyDataSetChanged.
        adapter = new VideoGridAdapter(context, beanList);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                if (context != null) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    // postion indexes beanList directly, so it must match the list order the
                    // adapter shows.
                    intent.putExtra("videourl", beanList.get(postion).getVideoUrl());
                    intent.putExtra("photourl", beanList.get(postion).getPhotoUrl());
                    intent.putExtra("nameurl", beanList.get(postion).getName());
                    intent.putExtra("phototext", beanList.get(postion).getPhone());
                    // "videourl" marks a network video, while the header taps send "videotype"
                    // together with a raw resource id.
                    intent.putExtra("videotype", "videourl");//标识符，区分视频来源
                    startActivity(intent);
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    startActivity(new Intent(context, FullDownActivity.class));
                }
            }
        });

    }

    private void initHeader() {
        // Inflated with no parent and attached as a grid header on the last line of this method.
        View header = LayoutInflater.from(context).inflate(R.layout.mainhead_layout, null);
        LinearLayout linearLayout = header.findViewById(R.id.main_videolin);
        videoView1 = header.findViewById(R.id.main_callvideo1);
        videoView2 = header.findViewById(R.id.main_callvideo2);
        container1 = header.findViewById(R.id.main_callvideoreal1);
        container2 = header.findViewById(R.id.main_callvideoreal2);
        initVideos();
        gridView.addHeaderView(header);
    }

    /**
     * Expects data[].conf[].material, each holding small_image_url, big_image_url and video_url.
     * Entries are appended and never cleared, so every call grows beanList. A missing array or
     * object ends parsing like malformed JSON, keeping the entries read before it.
     */
    private void parseJson(String jsonString) {

        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONArray confArray = array.getJSONObject(i).getJSONArray("conf");
                for (int j = 0; j < confArray.length(); j++) {
                    JSONObject material = confArray.getJSONObject(j).getJSONObject("material");
                    String smallImageUrl = material.optString("small_image_url");
                    String bigImageUrl = material.optString("big_image_url");
                    String videoUrl = material.optString("video_url");
                    // Name and phone each take their own random index from 0 to 4, so an entry may
                    // pair name 2 with phone 4 rather than a matching pair.
                    beanList.add(new CallBean(smallImageUrl, bigImageUrl, videoUrl, CallerInfoProvider.getInstance().getName(new Random().nextInt(5)), CallerInfoProvider.getInstance().getPhone(new Random().nextInt(5))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void checkFirstRun() {
        // The flag is cleared before the network check. If the first run is offline, nothing is
        // fetched, and the next launch goes to the else branch, finds the cache empty and fetches
        // then.
        if (VideoCache.getBoolean(context, "user_isFirst", true)) {
            VideoCache.putBoolean(context, "user_isFirst", false);//已进入，记录数据并防止再次进入。
            if (NetUtil.isNetworkAvailable(context)) { //首次进入，判断网络是否为可用状态，如果可用再进行联网操作。
                fetchData();
            }
        } else {
            // Replays the saved JSON through the same handler path as a fresh fetch, without
            // showing the loading dialog.
            String strData = VideoCache.getString(context, "user_JsonString", "");
            if (!TextUtils.isEmpty(strData)) {
                Message message = new Message();
                message.what = 1010;
                message.obj = strData;
                handler.sendMessage(message);
            } else {
                fetchData();
            }
        }
    }

    private void fetchData() {
        // Shown on the calling thread. The handler dismisses it once message 1010 arrives.
        LoadingDialog.show(context);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 解密后再请求数据
                String strRawJson = "xoTqjyfbAuHfG0dTQ6n+RnH09T1ZWpA0nWD44AlMGwfo+CBYAni86C5r60VZyRaWBIrftGIs9or36qqTrEUEco/+1FagHWRkUYCKVCcZNcYY1VR/+qL3+4Ema0MEcHr7Jm4vrq6Zm0tTZ117FYkV5g==";
                byte[] raw = strRawJson.getBytes();
                String key = "YOUR_KEY_HERE_16";
                String iv = "12345678";

                // The decrypted bytes become the address passed to HttpUtil.get.
                byte[] decode = CipherUtil.decrypt(raw, key, iv);
                String resturnStrs = HttpUtil.get(new String(decode));
                Log.d("kkkkkkk", "==resturnStrs=====" + resturnStrs);
                if (!TextUtils.isEmpty(resturnStrs)) {
                    // Only a non-empty response is cached, so a failed request leaves the cache
                    // empty and a later launch tries the fetch again.
                    VideoCache.putString(context, "user_JsonString", resturnStrs);
                }
                // Sent even when the response is empty, so the handler still dismisses the dialog.
                Message message = new Message();
                message.what = 1010;
                message.obj = resturnStrs;
                handler.sendMessage(message);
            }
        }.start();
    }

    //头部两个循环播放的视频
    private void initVideos() {
        videoView1.setVideoURI(Uri.parse("android.resource://" + this.context.getPackageName()
                + "/" + R.raw.colorpri));

        videoView1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the header video running. The completion listener below also
                // restarts playback if completion is ever reported.
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView1.start();
            }
        });
        videoView1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the VideoView does not report it
                // further. Playback is then reset and stopped.
                mp.reset();
                stopVideo1();
                return true;
            }
        });
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent1 = new Intent(context, VideoActivity.class);
                    // Here nameurl is a drawable id, as in the grid click.
                    // videoraw is a raw resource id.
                    intent1.putExtra("nameurl", R.mipmap.full_callname1);
                    intent1.putExtra("phototext", "258-1458-9875");
                    // A raw resource id, sent in place of a video URL.
                    intent1.putExtra("videoraw", R.raw.colorpri);
                    intent1.putExtra("videotype", "videotype");//标识符，区分视频来源
                    startActivity(intent1);
                }
            }
        });

        // Configured the same way as the first header video, using a different raw resource and
        // different extras.
        videoView2.setVideoURI(Uri.parse("android.resource://" + this.context.getPackageName()
                + "/" + R.raw.color_love));

        videoView2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView2.start();
            }
        });
        videoView2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                stopVideo2();
                return true;
            }
        });
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent1 = new Intent(context, VideoActivity.class);
                    intent1.putExtra("nameurl", R.mipmap.full_callname2);
                    intent1.putExtra("phototext", "289-8967-9875");
                    intent1.putExtra("videoraw", R.raw.color_love);
                    intent1.putExtra("videotype", "videotype");//标识符，区分视频来源
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * Any exception from stopping playback is caught and logged, so the error handler cannot crash
     * the fragment.
     */
    private void stopVideo1() {
        try {
            videoView1.stopPlayback();//停止视频
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideo2() {
        try {
            videoView2.stopPlayback();//停止视频
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
