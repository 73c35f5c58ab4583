package com.gartadex.app.djmix.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Receives android.intent.action.PHONE_STATE and reports the start of a call. A call starts when
 * the state leaves idle: ringing for an incoming call, off-hook for an outgoing one. Off-hook after
 * ringing is the same call being answered, so it is not reported again.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * The state of the previous broadcast. Kept per instance, so the receiver must stay registered
     * for the whole call.
     */
    private String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)
                && (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))) {
            // The number is null for an outgoing call and when the app may not read it.
            onPhoneCallStart(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER), new Date());
        }
        lastState = state;
    }

    protected abstract void onPhoneCallStart(Context ctx, String number, Date start);
}
