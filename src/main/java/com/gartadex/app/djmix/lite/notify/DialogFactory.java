package com.gartadex.app.djmix.lite.notify;

import android.app.AlertDialog;
import android.content.Context;

public class DialogFactory {

    /**
     * Only the message and title are set. The caller adds the buttons and shows the dialog.
     */
    public AlertDialog.Builder buildConfirmDialog(Context context, int message, int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        return builder;
    }
}
