/*
 * Takes the telecom Call that PhoneOutService stored when this instance was built, then answers it
 * audio-only or disconnects it. After release, or when no call was held, both actions do nothing.
 */
package unnamed;

import android.content.Context;
import android.telecom.Call;
import android.telecom.VideoProfile;

import com.dorrario.colorful.acallme.PhoneOutService;

/**
 * Answers or ends the call that PhoneOutService holds.
 */
public class CallController {
    private Call call;

    public CallController(Context context) {
        // Read once here, so a call added later is not seen by this instance.
        call = PhoneOutService.getCurrentCall();
    }

    public void answerCall() {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    public void endCall() {
        if (call != null) {
            call.disconnect();
        }
    }

    public void release() {
        call = null;
    }
}
