/*
 * Resolves, scales and writes avatar images: saveFile picks the JPEG location, comBitmap resizes,
 * and saveBitmapFile writes a bitmap into the file saveFile returns.
 */
package com.spark.health.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.spark.health.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片: 保存位置, 缩放, 写入文件
 */
public class BitmapUtils {

    /**
     * 应用图片目录下的 name.jpg
     */
    public static File saveFile(String name) {
        File dir = MyApp.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = MyApp.context.getFilesDir();
        }
        return new File(dir, name + ".jpg");
    }

    /**
     * 按比例缩放, bitmap 为空时返回 null
     */
    public static Bitmap comBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Example: 1080x720 at 0.5 gives 540x360; the floor of 1 keeps a tiny scale from asking
        // createScaledBitmap for a zero-size bitmap.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以 JPEG 写入 saveFile(name) 并返回该文件
     */
    public static File saveBitmapFile(Bitmap bitmap, String name) {
        // The file is returned even when bitmap is null or the write fails, so its existence does
        // not prove it holds this image; a file of the same name is overwritten.
        File file = saveFile(name);
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
