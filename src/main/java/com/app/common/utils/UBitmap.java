/*
 * Static helpers that decode images from files, streams and assets, scale and rotate them, and
 * convert between Drawable and Bitmap. File thumbnails, plain file decodes and asset bitmaps share
 * one map of soft references keyed by the hashCode of a string built from the source. A repeat
 * request returns the cached bitmap until memory pressure clears it. The thumbnail methods first
 * read only the image bounds, then derive a sample size from the target dimensions before decoding
 * the pixels.
 */
package com.app.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class UBitmap {

    /**
     * Keys are the String.hashCode of the path, of the path plus target size, or of "asset" plus
     * the name. Soft references let the collector reclaim bitmaps under memory pressure, after
     * which the image is decoded again.
     */
    private static HashMap<Integer, SoftReference<Bitmap>> mBitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();

    /**
     * 按像素的宽、高读取图片，最大化地节省内存
     *
     * @param absPath
     * @param aimWidth
     * @param aimHeight
     * @return
     */
    public static Bitmap getThumbnailBitmap(String absPath, float aimWidth,
                                            float aimHeight) {
        Bitmap bt = null;
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }
        // The target size is part of the key, so the same file at different sizes gets separate
        // cache entries.
        String key = absPath + aimWidth + "x" + aimHeight;

        SoftReference<Bitmap> sr = mBitmapCache.get(key.hashCode());
        if (sr != null && sr.get() != null) {
            bt = sr.get();
        } else {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(absPath, options); // 读入图片，但未载入size
            options.inJustDecodeBounds = false;

            int W = options.outWidth;
            int H = options.outHeight;
            // The sample size is the larger of the width and height ratios, truncated, and a
            // non-positive target ignores that axis. For example, a 2000x1000 image with target
            // 400x400 gives max(5.0, 2.5) = 5, which BitmapFactory rounds down to the power of two
            // 4.
            int iss = (int) Math.max(aimWidth > 0 ? W / aimWidth : 1,
                    aimHeight > 0 ? H / aimHeight : 1);// 计算缩放比
            // Clamps to 1 when the image is smaller than the target, so a decode never upscales.
            iss = Math.max(1, iss);
            options.inSampleSize = iss;
            options.inJustDecodeBounds = false;// 载入整张
            bt = BitmapFactory.decodeFile(absPath, options);
            if (bt != null) {
                mBitmapCache.put(key.hashCode(), new SoftReference<Bitmap>(bt));
            }
        }
        return bt;
    }

    /**
     * 读取缩略图
     *
     * @param is
     * @param aimWidth
     * @param aimHeight
     * @return
     */
    public static Bitmap getThumbnailBitmap(InputStream is, float aimWidth,
                                            float aimHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        is = new BufferedInputStream(is);
        // The bounds pass consumes the stream, so the buffered wrapper is marked with an unlimited
        // read limit and reset before the real decode. If the reset fails, the method returns
        // null.
        is.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(is, null, options); // 读入图片，但未载入size
        options.inJustDecodeBounds = false;
        try {
            is.reset();
        } catch (IOException e) {
            return null;
        }

        int W = options.outWidth;
        int H = options.outHeight;
        int iss = (int) Math.max(aimWidth > 0 ? W / aimWidth : 1,
                aimHeight > 0 ? H / aimHeight : 1);// 计算缩放比
        iss = Math.max(1, iss);
        options.inSampleSize = iss;
        options.inJustDecodeBounds = false;// 载入整张
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * 有内存Cache
     *
     * @param path
     * @return
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bt = null;
        // Keyed by the path's hashCode alone, so a cached full-size decode is kept apart from any
        // thumbnail of the same file.
        SoftReference<Bitmap> tmp = mBitmapCache.get(path.hashCode());
        if (tmp != null && tmp.get() != null) {
            bt = tmp.get();
        } else {
            bt = BitmapFactory.decodeFile(path);
            if (bt != null) {
                mBitmapCache.put(path.hashCode(), new SoftReference<Bitmap>(bt));
            }
        }
        return bt;
    }

    /**
     * 仅读尺寸边框
     *
     * @return
     */
    public static Rect getPicRect(String absPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absPath, options); // 读入图片，但未载入size
        // Only bounds are decoded, so no pixel memory is allocated; the rect spans 0,0 to the
        // image width and height.
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static Bitmap getAssetBitmap(Context context, String fileName) {
        Bitmap bt = null;
        // The "asset" prefix keeps asset entries apart from file paths with the same name.
        String key = "asset" + fileName;
        SoftReference<Bitmap> sr = mBitmapCache.get(key.hashCode());
        if (sr != null && sr.get() != null) {
            bt = sr.get();
        } else {
            try {
                InputStream is = context.getAssets().open(fileName);
                bt = BitmapFactory.decodeStream(is);
                is.close();
                // A failed decode returns null and is not cached, so the next call tries again; an
                // IOException is logged and also yields null.
                if (bt != null) {
                    mBitmapCache.put(key.hashCode(),
                            new SoftReference<Bitmap>(bt));
                }
            } catch (IOException e) {
                ULog.w("UBitmap decode asset bitmap error, msg " + e.toString());
            }
        }
        return bt;
    }

    public static Drawable getAssetDrawable(Context context, String fileName) {
        Drawable drawable = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // Unlike getAssetBitmap this is not cached, so each call opens and decodes the asset
            // again.
            drawable = Drawable.createFromStream(is, fileName);
            is.close();
        } catch (IOException e) {
            ULog.w("UBitmap decode asset Drawable error, msg " + e.toString());
        }
        return drawable;
    }

    // ---------------------------drawable---------------------------

    /**
     * drawable 转 bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Uses ARGB_8888 when the drawable may have transparency and the smaller RGB_565 when it
        // reports itself opaque. The drawable is drawn at its intrinsic size.
        Bitmap bitmap = Bitmap
                .createBitmap(
                        width,
                        height,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * @param bitmap 需要放大的位图
     * @param w      放大后的宽
     * @param h      放大后的高
     * @return
     */
    public static Bitmap zoom(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio is not kept. For example, a
        // 100x50 bitmap zoomed to 200x200 scales by 2.0 and 4.0.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    /**
     * @param drawable 需要放大的图片
     * @param w        放大后的宽
     * @param h        放大后的高
     * @return
     */
    public static Drawable zoom(Drawable drawable, int w, int h) {
        return new BitmapDrawable(zoom(drawableToBitmap(drawable), w, h));
    }

    /**
     * 按照设置的宽的值等比放大
     *
     * @param bitmap    需要放大的图片
     * @param w         放大后的宽
     * @param rectAfter 缩放以后的图片尺寸
     * @return
     */
    public static Bitmap zoomByWidth(Bitmap bitmap, int w, Rect rectAfter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // A single factor taken from the width keeps the aspect ratio. For example, a 200x100
        // bitmap with w = 100 scales by 0.5, and rectAfter becomes right 100, bottom 50.
        float scale = ((float) w / width);
        matrix.postScale(scale, scale);
        if (rectAfter != null) {
            rectAfter.right = w;
            rectAfter.bottom = (int) (height * scale);
        }
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    /**
     * 按照设置的宽的值等比放大
     *
     * @param drawable  需要放大的图片
     * @param w         放大后的宽
     * @param rectAfter 缩放以后的图片尺寸
     * @return
     */
    public static Drawable zoomByWidth(Drawable drawable, int w,
                                       Rect rectAfter) {
        return new BitmapDrawable(zoomByWidth(drawableToBitmap(drawable), w,
                rectAfter));
    }

    /**
     * 按照设置的高的值等比放大
     *
     * @param bitmap 需要放大的图片
     * @param h      放大后的高
     * @return
     */
    public static Bitmap zoomByHeight(Bitmap bitmap, int h, Rect rectAfter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The factor comes from the height instead. For example, 200x100 with h = 50 gives 0.5 and
        // a 100x50 result.
        float scale = h / (float) height;
        matrix.postScale(scale, scale);
        if (rectAfter != null) {
            rectAfter.right = (int) (width * scale);
            rectAfter.bottom = h;
        }
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    public static Drawable zoomByHeight(Drawable drawable, int w,
                                        Rect rectAfter) {
        // The int argument named w is passed through as the target height.
        return new BitmapDrawable(zoomByHeight(drawableToBitmap(drawable), w,
                rectAfter));
    }

    /**
     * @param bitmap  需要旋转的位图
     * @param degrees 旋转角度,0~360
     * @return
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap sizes the result to the rotated bounds, so rotating a 200x100 bitmap by 90
        // degrees yields 100x200.
        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        return ret;
    }
}
