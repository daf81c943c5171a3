/*
 * Callback that receives a FullProgress view and its new progress value.
 */
package unnamed;

import com.dorrario.colorful.coview.FullProgress;

public interface ProgressListener {
    void onProgressChanged(FullProgress progressView, int progress);
}
