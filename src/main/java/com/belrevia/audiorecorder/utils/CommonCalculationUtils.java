package com.belrevia.audiorecorder.utils;

import android.widget.EditText;

public class CommonCalculationUtils {

    /**
     * The field's text without surrounding spaces, "" when it holds none.
     */
    public static String getStringValue(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }
}
