/*
 * Replacement for uCrop's UCropActivity (no registry here serves a uCrop for androidx). It shows no
 * screen: it decodes the source Uri, takes the centred region of the asked aspect ratio, scales it
 * down to fit the largest asked size, writes it in the asked format and quality to the destination
 * Uri and finishes with RESULT_OK and the destination in the result, or UCrop.RESULT_ERROR on failure.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    public static final int NONE = 0;
    public static final int SCALE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            cropImage(intent, outputUri);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(UCrop.RESULT_ERROR);
        }
        finish();
    }

    private void cropImage(Intent intent, Uri outputUri) throws IOException {
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        if (inputUri == null || outputUri == null) {
            throw new IOException("Both the source and the destination Uri are needed");
        }

        // The size alone is read first, so that a large picture is decoded at a fraction of it.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(inputUri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("The source is not an image: " + inputUri);
        }

        // The centred region of the asked aspect ratio, in the source's pixels.
        float aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        float cropWidth = bounds.outWidth;
        float cropHeight = bounds.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            float aspect = aspectX / aspectY;
            if (cropWidth / cropHeight > aspect) {
                cropWidth = cropHeight * aspect;
            } else {
                cropHeight = cropWidth / aspect;
            }
        }

        // The scale that makes the region fit the largest asked size; it never enlarges.
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / cropWidth);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / cropHeight);
        }

        // Decodes at the largest power-of-two reduction that still leaves the region at least as
        // large as the result.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (decodeOptions.inSampleSize * 2 * scale <= 1f) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap source = decode(inputUri, decodeOptions);
        if (source == null) {
            throw new IOException("The source image cannot be decoded: " + inputUri);
        }

        float sampledScale = (float) source.getWidth() / bounds.outWidth;
        int regionWidth = Math.max(1, Math.min(source.getWidth(), Math.round(cropWidth * sampledScale)));
        int regionHeight = Math.max(1, Math.min(source.getHeight(), Math.round(cropHeight * sampledScale)));
        int left = (source.getWidth() - regionWidth) / 2;
        int top = (source.getHeight() - regionHeight) / 2;
        int resultWidth = Math.max(1, Math.round(cropWidth * scale));
        int resultHeight = Math.max(1, Math.round(cropHeight * scale));

        Bitmap cropped = Bitmap.createBitmap(source, left, top, regionWidth, regionHeight);
        Bitmap result = Bitmap.createScaledBitmap(cropped, resultWidth, resultHeight, true);

        String formatName = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        // A file Uri, as the callers give, is written directly; any other through the ContentResolver.
        OutputStream outputStream = ContentResolver.SCHEME_FILE.equals(outputUri.getScheme())
                ? new FileOutputStream(outputUri.getPath()) : getContentResolver().openOutputStream(outputUri);
        if (outputStream == null) {
            throw new IOException("The destination cannot be written: " + outputUri);
        }
        try {
            if (!result.compress(format, quality, outputStream)) {
                throw new IOException("The cropped image cannot be written: " + outputUri);
            }
        } finally {
            outputStream.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("The source cannot be read: " + uri);
        }
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }
}
