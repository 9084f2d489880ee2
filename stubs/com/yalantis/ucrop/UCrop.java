/*
 * Replacement for uCrop's UCrop builder (com.github.yalantis:ucrop). No registry here serves a uCrop
 * for androidx (the served 2.2.0 needs the old support library), so this small one takes its place:
 * it gathers the source, destination, aspect ratio, largest size and output format into an Intent and
 * starts UCropActivity, which crops without a screen and returns the destination Uri.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static final String EXTRA_INPUT_URI = "input_uri";
    public static final String EXTRA_OUTPUT_URI = "output_uri";
    public static final String EXTRA_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String EXTRA_ASPECT_RATIO_Y = "aspect_ratio_y";
    public static final String EXTRA_MAX_SIZE_X = "max_size_x";
    public static final String EXTRA_MAX_SIZE_Y = "max_size_y";
    public static final String EXTRA_COMPRESSION_FORMAT_NAME = "compression_format";
    public static final String EXTRA_COMPRESSION_QUALITY = "compression_quality";

    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.optionBundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(cropOptionsBundle);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * The output format and quality are kept for UCropActivity. The crop is made without a screen,
     * so the settings of the screen (gestures, grid, frame, controls, colours) have nothing to act on.
     */
    public static class Options {

        private final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(int quality) {
            optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setShowCropGrid(boolean show) {
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setShowCropFrame(boolean show) {
        }

        public void setToolbarColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }
    }
}
