package com.dorrario.colorful.acallme;

import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallService;

import java.io.Serializable;

import unnamed.ActivityRegistry;

/**
 * The InCallService that the default dialer role receives calls through. A ringing call opens
 * CallPage and is kept for CallController; a removed call finishes the call screens.
 */
public class PhoneOutService extends InCallService {

    private static Call currentCall;

    public static Call getCurrentCall() {
        return currentCall;
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        if (call.getState() != Call.STATE_RINGING) {
            return;
        }
        currentCall = call;
        Uri handle = call.getDetails().getHandle();
        String number = handle == null ? "" : handle.getSchemeSpecificPart();
        Intent intent = new Intent(this, CallPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new PhoneOutInfo(number));
        startActivity(intent);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        if (call == currentCall) {
            currentCall = null;
        }
        ActivityRegistry.getInstance().finishAll();
    }

    /**
     * The call that CallPage was opened for.
     */
    public static class PhoneOutInfo implements Serializable {
        private String phoneNumber;

        public PhoneOutInfo(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
