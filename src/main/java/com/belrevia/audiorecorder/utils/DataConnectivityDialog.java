package com.belrevia.audiorecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.belrevia.audiorecorder.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Checks for a network connection and tells the user when there is none.
 */
public class DataConnectivityDialog {

    private Context context;

    public DataConnectivityDialog(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * A dialog needs an activity window; with any other context, such as the application context
     * that the rating dialog passes, the message is shown as a toast.
     */
    public void displayNoInternetDialog() {
        try {
            if (context instanceof Activity) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(context.getResources().getString(R.string.no_internet_title));
                builder.setMessage(context.getResources().getString(R.string.no_internet_text));
                builder.setPositiveButton(context.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_internet_text), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
