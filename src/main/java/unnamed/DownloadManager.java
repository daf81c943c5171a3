/*
 * Streams a URL's body to a file through OkGo's shared OkHttp client. Listeners registered by
 * addListener are copied and cleared at the start of each download, so each belongs to one
 * download only, and a later download hears only listeners added after that point. onStart runs on
 * the calling thread; progress, finish, failure and cancel are posted to the main thread.
 * getDirectory supplies the folder part of the destination.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file through OkGo's client on a background thread. The listeners added before a
 * download hear its start, progress and end on the main thread, and are then let go.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners waiting for the next call to download; emptied when that call starts.
     */
    private final List<DownloadListener> listeners = new ArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A folder of that name on external storage, made if missing; the path ends in "/".
     */
    public static String getDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // The result of mkdirs is not checked; if the folder can't be made, the path is still
        // returned, and the later FileOutputStream in download throws an IOException that reaches
        // the listeners as onFailed.
        dir.mkdirs();
        // The trailing "/" lets callers append a file name directly; download joins with new
        // File(dir, fileName), which works with or without it.
        return dir.getAbsolutePath() + "/";
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void download(Context context, String url, String dir, String fileName) {
        // Copy, then clear: the callbacks work on this copy, so listeners added while a download
        // runs wait for the next one.
        final List<DownloadListener> current = new ArrayList<>(listeners);
        listeners.clear();
        final File file = new File(dir, fileName);
        for (DownloadListener listener : current) {
            // Runs synchronously on the caller's thread, before the request is even built.
            listener.onStart();
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL; that case reports onFailed at once on the caller's thread, and no file is
            // created.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            for (DownloadListener listener : current) {
                listener.onFailed();
            }
            return;
        }
        // enqueue runs the callbacks on an OkHttp worker thread, which keeps all the file I/O
        // below off the main thread.
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(call, current);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer becomes an IOException so it shares the catch path: the
                    // partial file is deleted and the listeners are told.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length; then no progress is
                    // posted at all, only the finish.
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // For example, 16384 of 65536 bytes read gives 0.25. The value is
                                // captured per chunk, so each posted Runnable carries the fraction
                                // of its own chunk.
                                final float fraction = (float) done / total;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DownloadListener listener : current) {
                                            listener.onProgress(fraction);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Posted after try-with-resources has closed both streams, so the file is
                    // complete when onFinish runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : current) {
                                listener.onFinish();
                            }
                        }
                    });
                } catch (IOException e) {
                    // Removes any partly written file so a failed download leaves nothing at that
                    // path.
                    file.delete();
                    end(call, current);
                } finally {
                    // Closing the response releases its connection on every path, including the
                    // exception path.
                    response.close();
                }
            }
        });
    }

    /**
     * Tells the listeners of a download that did not finish: cancelled or failed.
     */
    private void end(final Call call, final List<DownloadListener> current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : current) {
                    // Checked on the main thread when the post runs: a call cancelled through
                    // OkHttp reports onCancel, and anything else reports onFailed.
                    if (call.isCanceled()) {
                        listener.onCancel();
                    } else {
                        listener.onFailed();
                    }
                }
            }
        });
    }

    public interface DownloadListener {
        void onStart();

        void onFinish();

        void onProgress(float progress);

        void onFailed();

        void onCancel();
    }
}
