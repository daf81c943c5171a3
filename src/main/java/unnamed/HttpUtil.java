package unnamed;

import com.lzy.okgo.OkGo;

import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /**
     * GET on url, the body as text. Any failure, a bad url or a non-2xx answer gives null.
     */
    public static String get(String url) {
        try (Response response = OkGo.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
