/*
 * Launches the gallery picker or the camera with fixed request codes, and turns the matching
 * activity results into a PhotoResult. A PhotoResult holds a status and, on success, a Bundle with
 * the image path under "_path". The start methods send 1001 (pick) and 1002 (capture). Each handle
 * method checks, in order, its own request code, the result code, SD card availability and storage
 * permission, and only then looks for the image. No state is kept between calls, so for a capture
 * the caller must remember the file path it gave the camera and pass it back.
 */
package com.norretix.seatodriver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照工具
 */
public class PhotoUtil {

    // 处理拍照结果（请求码1002）
    public static PhotoResult handleCaptureResult(Activity context, int requestCode, int resultCode, Intent data ,String photoPath) {
        // Any other request code yields ERROR rather than CANCEL, so a caller can tell a result
        // meant for another handler from a user cancel.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (!FileUtil.isSdCardAvailable()) {
                    return new PhotoResult(Result.SD_UNAVAILABLE, null);
                }
                if (!FileUtil.hasStoragePermission(context)) {
                    return new PhotoResult(Result.NO_PERMISSION, null);
                }

                // The camera returns no data for an EXTRA_OUTPUT capture; success is judged only
                // by whether the file at photoPath now exists.
                if (!EmptyUtil.isEmpty(photoPath) && new File(photoPath).exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_path", photoPath);
                    return new PhotoResult(Result.SUCCESS, bundle);
                } else {
                    return new PhotoResult(Result.NO_DATA, null);
                }
            } else {
                return new PhotoResult(Result.CANCEL, null);
            }
        }

        return new PhotoResult(Result.ERROR, null);
    }

    /**
     * 处理相册选图结果（请求码1001），成功时图片路径存于"_path"
     */
    public static PhotoResult handlePickResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {

                if (!FileUtil.isSdCardAvailable()) {
                    return new PhotoResult(Result.SD_UNAVAILABLE, null);
                }
                if (!FileUtil.hasStoragePermission(context)) {
                    return new PhotoResult(Result.NO_PERMISSION, null);
                }

                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();

                    String photoPath;

                    // A Uri whose path already names an existing file is used as is; otherwise the
                    // path is looked up in the media store's DATA column.
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        photoPath = file.getAbsolutePath();
                        Bundle bundle = new Bundle();
                        bundle.putString("_path", photoPath);
                        return new PhotoResult(Result.SUCCESS, bundle);
                    } else {
                        // 不是文件路径时从媒体库查询真实路径
                        Cursor cursor = context.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                            // Only the first row is read. A null or empty cursor falls through to
                            // NO_DATA, as does a returned Intent with no data Uri.
                            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                photoPath = cursor.getString(columnIndex);

                                Bundle bundle = new Bundle();
                                bundle.putString("_path", photoPath);
                                return new PhotoResult(Result.SUCCESS, bundle);
                            }
                        }
                    }
                }

                return new PhotoResult(Result.NO_DATA, null);
            } else {
                return new PhotoResult(Result.CANCEL, null);
            }
        }

        return new PhotoResult(Result.ERROR, null);
    }

    /**
     * 打开相册选择图片
     */
    public static boolean startPickPhoto(Context context) {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images on external media; the result arrives with request code
        // 1001. The context must be an Activity, or the cast below throws ClassCastException.
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intentFromGallery, 1001);
        return true;
    }

    /**
     * 打开相机拍照，照片保存到 date + address 对应的文件
     */
    public static boolean startCapture(Context context, String date, String address) {
        // An empty date or address, a null directory path, or a failed file creation each return
        // false and start no camera. A true result only means the intent was sent.
        if (EmptyUtil.isEmpty(date) || EmptyUtil.isEmpty(address)) {
            return false;
        }
        String photoDirPath = FileUtil.getDirPath(context, date);

        if (photoDirPath == null) {
            return false;
        }

        // The file name is date and address joined with no separator, so date "d1" and address "x"
        // give "d1x".
        File file = FileUtil.createFile(context, date + address);

        if (file == null) {
            return false;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri;
        // The camera writes to this Uri; the caller must keep the same absolute path and pass it
        // as photoPath to handleCaptureResult.
        photoUri = FileUriUtil.INSTANCE.getUri(context, file.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        ((Activity) context).startActivityForResult(
                intent,
                1002);
        return true;
    }

    // 处理请求码1003的结果
    public static PhotoResult handleFileResult(Activity context, int requestCode, int resultCode, Intent data ,String photoPath) {
        // Runs the same checks and gives the same outcomes as the capture handler, but for request
        // code 1003, which no start method here sends.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (!FileUtil.isSdCardAvailable()) {
                    return new PhotoResult(Result.SD_UNAVAILABLE, null);
                }
                if (!FileUtil.hasStoragePermission(context)) {
                    return new PhotoResult(Result.NO_PERMISSION, null);
                }
                if (!EmptyUtil.isEmpty(photoPath) && new File(photoPath).exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("_path", photoPath);
                    return new PhotoResult(Result.SUCCESS, bundle);
                } else {
                    return new PhotoResult(Result.NO_DATA, null);
                }
            } else {
                return new PhotoResult(Result.CANCEL, null);
            }
        }

        return new PhotoResult(Result.ERROR, null);
    }

    /**
     * 返回结果
     */
    public static class PhotoResult {
        private Result result;
        private Bundle bundle;

        public PhotoResult(Result result, Bundle bundle) {
            this.result = result;
            this.bundle = bundle;
        }

        public Result getResult() {
            return result;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * 结果类型
     */
    public enum Result {
        /**
         * ERROR marks a request code the handler does not own, CANCEL any result code other than
         * OK, and NO_DATA an OK result with no usable image.
         */
        ERROR,
        NO_DATA,
        CANCEL,
        SD_UNAVAILABLE,
        NO_PERMISSION,
        SUCCESS
    }
}
