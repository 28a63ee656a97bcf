package com.velveto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velveto.R;

public class ImageUtils {

    /**
     * Loads url as a bitmap (no cross-fade, which a CircleImageView can't draw).
     */
    public static void showCircleImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).asBitmap().placeholder(R.drawable.dl).error(R.drawable.dl).into(imageView);
    }

    /**
     * Decodes the file scaled down by a power of two to about w x h. Null for a null path or an
     * undecodable file.
     */
    public static Bitmap compressImageFromFile(String path, int w, int h) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
