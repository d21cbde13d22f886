// Stand-in for com.jph.takephoto.app.TakePhotoActivity (TakePhoto library; the camera and gallery
// are a device): own code written from the app's callers. There is no camera or gallery here: a
// pick writes a small solid-colour PNG file (to the file Uri a capture is given, else to the cache
// dir) and hands it to takeSuccess on the main thread, as a device's result would arrive.
package com.jph.takephoto.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class TakePhotoActivity extends Activity implements TakePhoto.TakeResultListener {
    private static final int IMAGE_SIZE = 64;
    private static final int CAPTURE_COLOR = 0x3F7FBF;
    private static final int GALLERY_COLOR = 0xBF7F3F;

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new Picker();
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }

    private class Picker implements TakePhoto {
        private CompressConfig compressConfig;

        @Override
        public void onPickFromCapture(Uri outPutUri) {
            File file;
            // Only a file-scheme Uri is written to. With a content Uri or null, this stub writes
            // the image to the cache dir and reports that path instead, whereas the library's
            // camera writes to the Uri it is given.
            if (outPutUri != null && "file".equals(outPutUri.getScheme())) {
                file = new File(outPutUri.getPath());
            } else {
                file = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".png");
            }
            deliver(file, CAPTURE_COLOR);
        }

        @Override
        public void onPickFromGallery() {
            deliver(new File(getCacheDir(), "gallery_" + System.currentTimeMillis() + ".png"), GALLERY_COLOR);
        }

        @Override
        public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
            // In this stub, showCompressDialog is ignored and no progress dialog is shown, unlike
            // the library, which shows one while compressing when it is true. Of the config, only
            // getMaxPixel is read later; maxSize (the byte limit the library compresses down to)
            // has no effect here.
            compressConfig = config;
        }

        private void deliver(final File file, int rgb) {
            // 图片边长不超过压缩设置的最大像素，所以写出的文件就是压缩后的文件
            int size = IMAGE_SIZE;
            if (compressConfig != null && compressConfig.getMaxPixel() > 0) {
                size = Math.min(size, compressConfig.getMaxPixel());
            }
            String error = null;
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    writePng(out, size, rgb);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                error = e.getMessage();
            }
            final TResult result = new TResult(new TImage(file.getAbsolutePath()));
            final String msg = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (msg == null) {
                        takeSuccess(result);
                    } else {
                        takeFail(result, msg);
                    }
                }
            });
        }
    }

    /**
     * 写一张 size x size 的单色 RGB PNG。
     */
    private static void writePng(OutputStream out, int size, int rgb) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        writeChunk(data, "IHDR", header.toByteArray());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) {
            deflater.write(0);
            for (int x = 0; x < size; x++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        writeChunk(data, "IDAT", pixels.toByteArray());
        writeChunk(data, "IEND", new byte[0]);
        data.flush();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
