package com.belrevia.audiorecorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.belrevia.audiorecorder.R;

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
     * Told as a toast: the rating dialog hands this helper the application context, which has no
     * window for a dialog.
     */
    public void displayNoInternetDialog() {
        Toast.makeText(context, context.getResources().getString(R.string.no_internet_text), Toast.LENGTH_LONG).show();
    }
}
