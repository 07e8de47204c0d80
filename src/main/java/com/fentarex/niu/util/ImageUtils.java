/*
 * Renders views into bitmaps, reads drawable sizes without decoding pixels, finds the camera album
 * directory, writes PNG files and adjusts ImageView saturation and alpha. The two view methods
 * differ only in how they measure and lay out the view. Both then hand it to drawToBitmap, which
 * draws it onto a new ARGB_8888 bitmap.
 */
package com.fentarex.niu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.fentarex.niu.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：把View画成Bitmap（地图标记、二维码保存），取图片资源的原始尺寸，保存PNG，设置图片饱和度和透明度
 */
public class ImageUtils {

    /**
     * 按View自身需要的大小测量、布局后画成Bitmap
     */
    public static Bitmap getBitmapFromViewWithMeasure(View view) {
        // UNSPECIFIED lets the view report its natural wrap-content size. Layout must follow
        // measure so that draw uses those bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawToBitmap(view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 把View按size×size像素布局后画成Bitmap
     */
    public static Bitmap getBitmapFromView(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        // Both dimensions are forced to exactly size, so the bitmap is square whatever size the
        // view would prefer.
        view.layout(0, 0, size, size);
        return drawToBitmap(view, size, size);
    }

    private static Bitmap drawToBitmap(View view, int width, int height) {
        // The clamp to at least 1 pixel keeps createBitmap from throwing IllegalArgumentException
        // when a view measures zero wide or high.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 图片资源按当前屏幕密度解码后的宽高 {宽, 高}
     */
    public static int[] getSize(int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
        // pixels. An undecodable resource leaves both at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(AppContext.getInstance().getResources(), drawableRes, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 系统相册（DCIM/Camera）的目录
     */
    public static String getAlbumPath(Context context) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcim == null) {
            return null;
        }
        // The Camera folder is only named here, never created, so the caller must create it before
        // writing.
        return new File(dcim, "Camera").getAbsolutePath();
    }

    public static void savePng(Context context, File file, Bitmap bitmap, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress or flush throws, and the
            // IOException still reaches the caller.
            out.close();
        }
    }

    /**
     * @param saturation 饱和度，0为灰度
     * @param alpha      透明度0~255
     */
    public static void setImageViewAttributes(ImageView imageView, float saturation, int alpha) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 1 leaves colours unchanged, and values between 0 and 1 partly
        // desaturate.
        matrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setImageAlpha(alpha);
    }
}
