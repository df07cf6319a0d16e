/*
 * Saves camera output as JPEG files under the app storage path and registers each saved file with
 * the system media store and the app's media database. The save methods build a time-based file
 * name and, when needed, decode and re-render the picture (filter, auto-level rotation and crop,
 * mirror, watermark, sticker) before writing. They then pass the path to insertImageEntity, which
 * builds an ImageEntity through createImageEntity and hands it to MediaDbManager. Location comes
 * from the LocationHelper singleton and camera facing from CameraController, both read at save
 * time. A null returned path means the write failed and nothing was registered.
 */
package app.camera;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prisario.camerapro.entity.AutoLevelClipData;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.ActivityMonitor;
import com.lb.library.StorageTypeUtil;

import exif.ExifData;
import exif.ExifTag;
import app.gallery.db.MediaDbManager;
import galleryui.ImageIdLookup;
import folder.FolderIdResolver;
import core.app.editor.camera.gl.render.FilterRenderer;
import storage.AppContext;
import app.camera2.CameraController;
import media.PhotoRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 照片保存类
 */
public class PhotoSaver {
    public static String cameraDirectory = "/DCIM/Camera";

    /**
     * Fills an ImageEntity from the file on disk and the current location, so the file must
     * already be written: its length gives the size, and its parent directory gives the bucket id
     * and name. Under scoped storage the id is looked up by path and the file is handed to the
     * media scanner. Otherwise the file is inserted through ImageFileWriter and the id is parsed
     * from the returned Uri, so a null Uri leaves the id unset.
     */
    private static ImageEntity createImageEntity(Context context, String path, int cameraId, int width, int height, long duration, long time, int rotation) {
        Location location = LocationHelper.getInstance().getLocation();
        File file = new File(path);
        ImageEntity entity = new ImageEntity();
        entity.setMediaType(cameraId);
        entity.setPath(path); // 路径
        entity.setBucketId(FolderIdResolver.getFolderId(file.getParent()));
        entity.setDateTaken(time); // 拍摄时间
        entity.setBucketName(file.getParentFile().getName()); // 图片所在的目录名
        entity.setWidth(width); // 图片宽
        entity.setHeight(height); // 图片高
        entity.setSize(file.length()); // 文件大小
        entity.setDuration(duration);//录制视频时长
        if (StorageTypeUtil.isScopedStorage()) {
            entity.setId(ImageIdLookup.queryId(context, path));
            MediaScannerConnection.scanFile(ActivityMonitor.getInstance().getApplication(), new String[]{path}, null, null);
        } else {
            Uri uri = ImageFileWriter.insert(context.getContentResolver(), file.getName(), time, location, rotation, file.length(), path, width, height, cameraId, duration);
            if (uri != null) {
                entity.setId(ContentUris.parseId(uri)); // 塞入图片id
            }
        }
        // Coordinates are stored only when a fix exists; the address is added only when non-empty,
        // and fills both the address and the location name.
        if (location != null) {
            entity.setLatitude(location.getLatitude());
            entity.setLongitude(location.getLongitude());
            String addString = LocationHelper.getInstance().getAddress();
            if (!TextUtils.isEmpty(addString)) {
                entity.setAddress(addString); // 地址名称
                entity.setLocationName(addString);
            }
        }
        return entity;
    }

    // 查询所有 EGL 配置中最大的 pbuffer 宽度，至少返回 2048
    public static int queryMaxTextureSize() {
        // Initializes the default EGL display and asks once for the config count, then again to
        // fill the array. It reads EGL_MAX_PBUFFER_WIDTH for every config and terminates the
        // display before returning.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] num_config = new int[1];
        egl.eglGetConfigs(display, null, 0, num_config);
        int numConfigs = num_config[0];
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglGetConfigs(display, configs, numConfigs, num_config);
        int[] value = new int[1];
        int maxSize = 0;
        for (int i = 0; i < numConfigs; i++) {
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            if (maxSize < value[0]) {
                maxSize = value[0];
            }
        }
        egl.eglTerminate(display);
        return Math.max(maxSize, 2048);
    }

    // 保存图片到数据
    public static void insertImageEntity(Context context, String path, int cameraId, int width, int height, long duration, long time, int rotation) {
        List<ImageEntity> list = new ArrayList<>(1);
        ImageEntity imageEntity = createImageEntity(context, path, cameraId, width, height, duration, time, rotation);
        list.add(imageEntity);
        // One entity goes in as a one-element list; the last flag is true only when cameraId is 3,
        // and createImageEntity also stores cameraId as the media type.
        MediaDbManager.getInstance().insertImages(list, false, 3 == cameraId);
    }

    /**
     * Registers a batch of already written photos, with duration and rotation fixed at 0 and the
     * last database flag false. Under scoped storage each id is queried again by path after the
     * entity is built, and all paths then go to the media scanner in one call. An empty array
     * inserts an empty list.
     */
    public static void insertImageEntities(Context context, PhotoRecord[] photoRecords, int cameraId) {
        List<ImageEntity> list = new ArrayList<>(photoRecords.length);
        if (StorageTypeUtil.isScopedStorage()) {
            String[] array = new String[photoRecords.length];
            for (int i = 0; i < photoRecords.length; i++) {
                PhotoRecord photoRecord = photoRecords[i];
                String absolutePath = photoRecord.getPath();
                array[i] = absolutePath;
                ImageEntity imageEntity = createImageEntity(context, absolutePath, cameraId, photoRecord.getWidth(), photoRecord.getHeight(), 0, photoRecord.getTime(), 0);
                imageEntity.setId(ImageIdLookup.queryId(context, absolutePath));
                list.add(imageEntity);
            }
            MediaScannerConnection.scanFile(context, array, null, null);
        } else {
            for (PhotoRecord photoRecord : photoRecords) {
                ImageEntity imageEntity = createImageEntity(context, photoRecord.getPath(), cameraId, photoRecord.getWidth(), photoRecord.getHeight(), 0, photoRecord.getTime(), 0);
                list.add(imageEntity);
            }
        }
        MediaDbManager.getInstance().insertImages(list, false, false);
    }

    /**
     * Registers the file with media type 1 and the size of the bitmap actually written, which
     * differs from the input when auto-level cropping runs; returns null when the write fails.
     */
    public static String saveBitmapAsJpeg(Bitmap bitmap, Context context, ExifData exifData, AutoLevelClipData autoLevelClipData) {
        long now = System.currentTimeMillis();
        String imageName = FileNameFormatter.generateFileName(FileNameFormatter.photoNameFormat, now);
        String path = AppContext.getStoragePath().concat(File.separator).concat(imageName).concat(".jpg");
        int[] size = saveLeveledBitmap(bitmap, path, exifData, now, autoLevelClipData);
        if (size == null) {
            return null;
        }
        insertImageEntity(context, path, 1, size[0], size[1], 0, now, 0);
        return path;
    }

    // 保存字节流jpeg格式
    public static String saveJpegData(byte[] data, ExifData exifData,
                                      int orientation, boolean needMirror, FilterRenderer filter, int width, int height, long time, Bitmap stickerBitmap, AutoLevelClipData cropData) {
        // Device model and manufacturer are stamped into the EXIF data before any write; a tag
        // that createTag does not produce is skipped.
        if (exifData != null) {
            ExifTag modelTag = exifData.createTag(ExifData.TAG_MODEL, Build.MODEL);
            ExifTag makeTag = exifData.createTag(ExifData.TAG_MAKE, Build.MANUFACTURER);
            if (modelTag != null) {
                exifData.setTag(modelTag);
            }
            if (makeTag != null) {
                exifData.setTag(makeTag);
            }
        }

        Bitmap bitmap = null;
        String address = LocationHelper.getInstance().getDisplayAddress();
        // A date watermark always counts, but a location watermark counts only with a non-empty
        // display address; compressWithWatermark repeats the same checks when it encodes.
        final boolean hasWatermark = CameraPreferences.getInstance().isWriteDateWatermark() ||
                (CameraPreferences.getInstance().isWriteLocationWatermark() && !TextUtils.isEmpty(address));

        String imageName = FileNameFormatter.generateFileName(FileNameFormatter.photoNameFormat, time);
        String path = AppContext.getStoragePath().concat(File.separator).concat(imageName).concat(".jpg");

        boolean saved;
        // Any processing step sends the bytes through decode, transform and JPEG re-encode at
        // quality 90; otherwise the camera bytes are written unchanged with the EXIF data.
        if (filter != null || needMirror || hasWatermark || stickerBitmap != null || cropData != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Mutable so the watermark step can wrap the bitmap in a Canvas, which needs a mutable
            // bitmap.
            options.inMutable = true;
            if (filter != null) {
                float maxTextResolution = queryMaxTextureSize();
                // Downsamples until the larger side ratio fits the texture limit: a 4000x3000
                // capture with a 2048 limit gives max(1.95, 1.46), rounded up to 2, halving each
                // side. When the limit covers the image the ratio rounds up to 1, so no
                // downsampling happens.
                options.inSampleSize = (int) Math.ceil(Math.max(width / maxTextResolution, height / maxTextResolution));
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // filter
            if (filter != null) {
                filter.setImage(bitmap);
                bitmap = filter.render(true);
            }

            if (needMirror || cropData != null) {
                Matrix matrix = new Matrix();
                int w = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int h = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (cropData != null) {
                    // Only the residue below 90 degrees is corrected, brought near zero. On the
                    // rear camera 60 becomes -30 and 10 stays 10; the front camera flips the sign,
                    // so 60 becomes 30 and 10 becomes -10.
                    int rotation = cropData.angle % 90;
                    int x = w / 2;
                    int y = h / 2;
                    if (CameraController.getInstance().isFrontCamera()) {
                        rotation = rotation <= 45 ? -rotation : 90 - rotation;
                    } else {
                        rotation = rotation > 45 ? rotation - 90 : rotation;
                    }
                    matrix.setRotate(rotation, x, y);

                    double cropWidth;
                    double cropHeight;
                    // With orientation 90 or 270 the width ratio applies to the bitmap height and
                    // the height ratio to its width. The rounded crop size replaces width and
                    // height, which are stored in the media entry; other paths store the caller's
                    // width and height.
                    if (orientation == 270 || orientation == 90) {
                        cropWidth = cropData.heightRatio * bitmap.getWidth();
                        cropHeight = cropData.widthRatio * bitmap.getHeight();
                    } else {
                        cropWidth = cropData.widthRatio * bitmap.getWidth();
                        cropHeight = cropData.heightRatio * bitmap.getHeight();
                    }
                    width = (int) (cropWidth + 0.5);
                    height = (int) (cropHeight + 0.5);

                    // Rotating through createBitmap gives a bitmap sized to the rotated bounds,
                    // larger than the source for a non-zero angle. Drawing it centered on the
                    // crop-sized canvas cuts the borders away: a 3000x4000 bitmap with ratios 0.9
                    // gives a 2700x3600 canvas.
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    canvas.drawBitmap(rotateBitmap, (float) ((cropWidth - rotateBitmap.getWidth()) / 2.0), (float) ((cropHeight - rotateBitmap.getHeight()) / 2.0), paint);
                    // A cropped picture is therefore saved without the sticker.
                    stickerBitmap = null;
                }
                if (needMirror) {
                    // Reset drops the crop rotation still held by the shared matrix. With
                    // orientation 90 or 270 the flip is vertical in bitmap coordinates, which
                    // becomes horizontal once the picture is turned by that orientation.
                    matrix.reset();
                    if (orientation == 270 || orientation == 90) {
                        matrix.setScale(1, -1);
                    } else {
                        matrix.setScale(-1, 1);
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }

            }
            // The orientation only rotates the canvas used for overlays; the bitmap pixels
            // themselves are not turned.
            byte[] jpegData = PhotoUtils.compressWithWatermark(bitmap, orientation, address, time, 90, stickerBitmap);
            saved = AppContext.writeJpeg(path, jpegData, exifData);

        } else {
            saved = AppContext.writeJpeg(path, data, exifData);
        }

        if (saved) {
            insertImageEntity(ActivityMonitor.getInstance().getApplication(), path, 1, width, height, 0, time, orientation);
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Straightens and crops when auto-level data is given, then encodes at quality 90 with
     * rotation 0 and no sticker, adding date or location watermarks per preferences. Returns
     * {width, height} of the written bitmap, or null if writing fails.
     */
    public static int[] saveLeveledBitmap(Bitmap bitmap, String path, ExifData exifData, long time, AutoLevelClipData autoLevelClipData) {
        Bitmap targetBitmap = bitmap;
        if (autoLevelClipData != null) {
            Matrix matrix = new Matrix();
            int rotation = autoLevelClipData.angle % 90;
            int x = bitmap.getWidth() / 2;
            int y = bitmap.getHeight() / 2;
            // The sign flips for the front camera only when front mirroring is off; otherwise the
            // rear mapping applies, so 60 becomes -30.
            if (CameraController.getInstance().isFrontCamera() && !CameraPreferences.getInstance().isFrontCameraMirror()) {
                rotation = rotation <= 45 ? -rotation : 90 - rotation;
            } else {
                rotation = rotation > 45 ? rotation - 90 : rotation;
            }
            matrix.setRotate(rotation, x, y);

            // Crop size applies the ratios directly to source width and height with no orientation
            // swap, rounded by adding 0.5 before truncation.
            double cropWidth = autoLevelClipData.widthRatio * bitmap.getWidth();
            double cropHeight = autoLevelClipData.heightRatio * bitmap.getHeight();
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            targetBitmap = Bitmap.createBitmap((int) (cropWidth + 0.5), (int) (cropHeight + 0.5), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(rotateBitmap, (float) ((cropWidth - rotateBitmap.getWidth()) / 2.0), (float) ((cropHeight - rotateBitmap.getHeight()) / 2.0), paint);
        }

        byte[] jpegData = PhotoUtils.compressWithWatermark(targetBitmap, 0, LocationHelper.getInstance().getDisplayAddress(), time, 90, null);
        if (!AppContext.writeJpeg(path, jpegData, exifData)) {
            return null;
        }

        // 返回图片大小
        return new int[]{targetBitmap.getWidth(), targetBitmap.getHeight()};
    }
}
