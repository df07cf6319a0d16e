/*
 * Camera and gallery helpers: screen brightness, JPEG encoding with date, location and sticker
 * overlays, styled dialog parameters, and conversions between EXIF rational coordinates, decimal
 * degrees and degree-minute-second text. compressWithWatermark reads CameraPreferences to decide
 * whether drawWatermarkToBytes must draw on the bitmap before encoding. openLocationInMap reads an
 * image's coordinates from EXIF, or other media's from location metadata, and passes them to
 * openMapAt. openMapAt tries an explicit map activity first, then a generic geo URI.
 */
package app.camera;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.ActivityMonitor;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.CommenMaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

/**
 * 照片工具类
 */
public class PhotoUtils {

    public static void setScreenBrightness(Activity activity, boolean max) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // 1.0 forces full brightness for this window; -1 hands control back to the system
        // brightness setting.
        attributes.screenBrightness = max ? 1.0f : -1;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * When none of the three overlays applies, the bitmap is encoded untouched. Otherwise
     * drawWatermarkToBytes draws on the bitmap itself, so the bitmap must be mutable and the
     * caller's bitmap is changed.
     */
    public static byte[] compressWithWatermark(Bitmap bitmap, int rotation, String address, long time, int quality, Bitmap stickerBitmap) {
        boolean isLocationWatermark = CameraPreferences.getInstance().isWriteLocationWatermark() && !TextUtils.isEmpty(address);
        boolean isDateWatermark = CameraPreferences.getInstance().isWriteDateWatermark();
        if (isLocationWatermark || isDateWatermark || stickerBitmap != null) {
            return drawWatermarkToBytes(isLocationWatermark, isDateWatermark, address, bitmap, rotation, time, quality, stickerBitmap);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return outputStream.toByteArray();
    }

    @SuppressWarnings({"MagicNumber"})
    public static float toDecimalDegrees(String ref, String value) {
        // Expects three EXIF rationals separated by commas. For "37/1,25/1,1900/100" with ref "N",
        // 37 + 25/60 + 19/3600 gives 37.4219. The absolute value makes the ref alone set the sign,
        // negated for "S" or "W". A null value, fewer than three parts or a part without '/'
        // throws.
        String[] parts = value.split(",", 3);
        String[] degrees = splitOnChar(parts[0], '/');
        double d = Double.parseDouble(degrees[0]) / Double.parseDouble(degrees[1]);
        String[] minutes = splitOnChar(parts[1], '/');
        double m = Double.parseDouble(minutes[0]) / Double.parseDouble(minutes[1]);
        String[] seconds = splitOnChar(parts[2], '/');
        double s = Double.parseDouble(seconds[0]) / Double.parseDouble(seconds[1]);
        float result = (float) (d + m / 60.0 + s / 3600.0);
        result = Math.abs(result);
        if ("S".equals(ref) || "W".equals(ref)) {
            result = -result;
        }
        return result;
    }

    /**
     * Draws the overlays in place and returns the same bitmap, untouched when no overlay is
     * requested; the layout matches drawWatermarkToBytes.
     */
    public static Bitmap drawWatermark(Bitmap bitmap, int rotation, long time, String address, boolean isLocationWatermark, boolean isDateWatermark, Bitmap stickerBitmap) {
        if (isLocationWatermark || isDateWatermark || stickerBitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // The canvas is turned back by the display rotation about the bitmap center, so text
            // is upright in the picture as shown. Width and height are swapped for 90 and 270 to
            // give the shown frame size.
            canvas.rotate(-rotation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (rotation == 90 || rotation == 270) {
                height = bitmap.getWidth();
                width = bitmap.getHeight();
            }
            int min = Math.min(width, height);
            paint.setTextSize(min / 32.0F);
            paint.setColor(Color.WHITE);
            paint.setAlpha(240);
            // offset divides as integers before widening. A 4000x3000 bitmap at rotation 90 gives
            // min 3000, text size 93.75 and offset 125. rightX and bottomY, the shown frame's
            // right and bottom edges in canvas coordinates, are both 3500.
            float offset = min / 24;
            float rightX = bitmap.getWidth() / 2.0F + width / 2.0F;
            float bottomY = bitmap.getHeight() / 2.0F + height / 2.0F;
            Paint.FontMetrics fm = paint.getFontMetrics();
            int baseLine = (int) Math.ceil(fm.descent - fm.ascent);

            // averageLine is the distance from the bottom edge to the next baseline; starting at
            // offset puts the first address line where the date would sit.
            float averageLine = offset;
            if (isDateWatermark) {
                Application context = ActivityMonitor.getInstance().getApplication();
                //时间
                int timeFormat = CameraPreferences.getInstance().getTimeFormat();
                String timeStr;
                // Format 1 takes the system pattern and adds seconds: "h:mm a" becomes "h:mm:ss a"
                // and "HH:mm" becomes "HH:mm:ss". A pattern without ':' is used as is. Values
                // other than 1, 12 or 24 leave only the date and a trailing space.
                if (timeFormat == 1) {
                    timeStr = "HH:mm:ss";
                    DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
                    if (tf instanceof SimpleDateFormat) {
                        timeStr = ((SimpleDateFormat) tf).toPattern();
                        if (timeStr.contains(":")) {
                            if (timeStr.endsWith("a")) {
                                timeStr = timeStr.substring(0, timeStr.length() - 1).trim().concat(":ss a");
                            } else {
                                timeStr = timeStr.concat(":ss");
                            }
                        }
                    }
                } else if (timeFormat == 12) {
                    timeStr = "hh:mm:ss a";
                } else if (timeFormat == 24) {
                    timeStr = "HH:mm:ss";
                } else {
                    timeStr = "";
                }
                //日期
                String dateFormat = CameraPreferences.getInstance().getDateFormat();
                // "auto" takes the system medium date pattern, or "yyyy/MM/dd" when the formatter
                // exposes none; any other value is used directly as a SimpleDateFormat pattern, so
                // an invalid one throws.
                if (!TextUtils.isEmpty(dateFormat) && "auto".equals(dateFormat)) {
                    DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
                    dateFormat = df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "yyyy/MM/dd";
                }
                dateFormat = dateFormat + " " + timeStr;

                Locale locale = CameraPreferences.getInstance().isUseEnglish() ? Locale.ENGLISH : Locale.getDefault();
                String sample = new SimpleDateFormat(dateFormat, locale).format(time);
                // The date is right-aligned offset pixels from the right edge, with its baseline
                // offset pixels above the bottom; averageLine then rises one line height plus
                // offset/3.
                canvas.drawText(sample, rightX - paint.measureText(sample) - offset, bottomY - offset, paint);
                averageLine = baseLine + offset / 3.0F + offset;
            }
            if (isLocationWatermark) {
                if (!TextUtils.isEmpty(address)) {
                    // Lines are drawn from the last one upward, so the final address line sits
                    // lowest.
                    String[] split = address.split("\n");
                    for (int i = 0; i < split.length; i++) {
                        String s = split[split.length - i - 1];
                        canvas.drawText(s, rightX - paint.measureText(s) - offset, bottomY - averageLine, paint);
                        averageLine += baseLine + offset / 3.0F;
                    }
                }
            }
            if (stickerBitmap != null) {
                Matrix matrix = new Matrix();
                int sticH = stickerBitmap.getHeight();
                int sticW = stickerBitmap.getWidth();
                // The sticker is centered, then scaled about the canvas center to the shown
                // frame's width and height. It is therefore stretched over the whole frame
                // whatever its own aspect ratio.
                matrix.setTranslate((canvas.getWidth() - sticW) / 2.0F, (canvas.getHeight() - sticH) / 2.0F);
                matrix.postScale(width / (float) sticW, height / (float) sticH, canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F);
                canvas.drawBitmap(stickerBitmap, matrix, paint);
            }
        }
        return bitmap;
    }

    /**
     * Same layout as drawWatermark, but the canvas is always created and the result is always
     * JPEG-encoded at the given quality; each overlay is still gated by its own flag or a non-null
     * sticker.
     */
    public static byte[] drawWatermarkToBytes(boolean isLocationWatermark, boolean isDateWatermark, String address, Bitmap bitmap, int rotation, long time, int quality, Bitmap stickerBitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(-rotation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (rotation == 90 || rotation == 270) {
            height = bitmap.getWidth();
            width = bitmap.getHeight();
        }
        int min = Math.min(width, height);
        paint.setTextSize(min / 32.0F);
        paint.setColor(Color.WHITE);
        paint.setAlpha(240);
        float offset = min / 24;
        float rightX = bitmap.getWidth() / 2.0F + width / 2.0F;
        float bottomY = bitmap.getHeight() / 2.0F + height / 2.0F;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int baseLine = (int) Math.ceil(fm.descent - fm.ascent);

        float averageLine = offset;
        if (isDateWatermark) {
            Application context = ActivityMonitor.getInstance().getApplication();
            //时间
            int timeFormat = CameraPreferences.getInstance().getTimeFormat();
            String timeStr;
            if (timeFormat == 1) {
                timeStr = "HH:mm:ss";
                DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
                if (tf instanceof SimpleDateFormat) {
                    timeStr = ((SimpleDateFormat) tf).toPattern();
                    if (timeStr.contains(":")) {
                        if (timeStr.endsWith("a")) {
                            timeStr = timeStr.substring(0, timeStr.length() - 1).trim().concat(":ss a");
                        } else {
                            timeStr = timeStr.concat(":ss");
                        }
                    }
                }
            } else if (timeFormat == 12) {
                timeStr = "hh:mm:ss a";
            } else if (timeFormat == 24) {
                timeStr = "HH:mm:ss";
            } else {
                timeStr = "";
            }
            //日期
            String dateFormat = CameraPreferences.getInstance().getDateFormat();
            if (!TextUtils.isEmpty(dateFormat) && "auto".equals(dateFormat)) {
                DateFormat df = android.text.format.DateFormat.getMediumDateFormat(context);
                dateFormat = df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "yyyy/MM/dd";
            }
            dateFormat = dateFormat + " " + timeStr;

            Locale locale = CameraPreferences.getInstance().isUseEnglish() ? Locale.ENGLISH : Locale.getDefault();
            String sample = new SimpleDateFormat(dateFormat, locale).format(time);
            canvas.drawText(sample, rightX - paint.measureText(sample) - offset, bottomY - offset, paint);
            averageLine = baseLine + offset / 3.0F + offset;
        }
        if (isLocationWatermark) {
            if (!TextUtils.isEmpty(address)) {
                String[] split = address.split("\n");
                for (int i = 0; i < split.length; i++) {
                    String s = split[split.length - i - 1];
                    canvas.drawText(s, rightX - paint.measureText(s) - offset, bottomY - averageLine, paint);
                    averageLine += baseLine + offset / 3.0F;
                }
            }
        }
        if (stickerBitmap != null) {
            Matrix matrix = new Matrix();
            int sticH = stickerBitmap.getHeight();
            int sticW = stickerBitmap.getWidth();
            matrix.setTranslate((canvas.getWidth() - sticW) / 2.0F, (canvas.getHeight() - sticH) / 2.0F);
            matrix.postScale(width / (float) sticW, height / (float) sticH, canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F);
            canvas.drawBitmap(stickerBitmap, matrix, paint);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Shared parameters for the app's material dialogs: cancelable, one accent color for both
     * buttons, the app dialog background and one selector for both button backgrounds.
     */
    public static CommenMaterialDialog.DialogParams newMaterialDialog(Context context) {
        CommenMaterialDialog.DialogParams param = CommenMaterialDialog.DialogParams.create(context);
        param.background = context.getResources().getDrawable(R.drawable.dialog_background);
        param.cancelable = true;
        param.positiveColor = param.negativeColor = context.getResources().getColor(R.color.my_color);
        param.titleColor = 0xDB000000;
        param.messageColor = 0x8A000000;
        param.negativeBackground = context.getResources().getDrawable(R.drawable.btn_selector1);
        param.positiveBackground = context.getResources().getDrawable(R.drawable.btn_selector1);
        return param;
    }

    public static String toDmsString(double degree) {
        // Parts are truncated, not rounded. For 37.4219, 37 degrees leave 25.314 minutes, giving
        // 25, then 18.84 seconds, giving 18, so the text is 37°25′18″. For negative input each
        // part keeps the minus sign.
        int d = (int) degree;

        double m = (degree - d) * 60;
        int m1 = (int) m;

        int s = (int) ((m - m1) * 60);

        return String.format(Locale.getDefault(), "%1$s°%2$s′%3$s″", d, m1, s);
    }

    /**
     * 获取经纬度
     *
     * @param entity 照片实体
     * @return 经纬度
     */
    public static String extractMetadataString(ImageEntity entity) throws IOException {
        // A RuntimeException from setDataSource or extraction is printed and the empty string
        // returned. When the file has no location entry, extractMetadata returns null, which is
        // passed back. The retriever is released in every case.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String metaString = "";
        try {
            retriever.setDataSource(entity.getPath());
            metaString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            retriever.release();
        }
        return metaString;
    }

    public static float parseRational(String rational) {
        // Plain decimals are tried first, then "num/den": "1900/100" gives 19.0. The division is
        // in floats, so a zero denominator yields infinity or NaN instead of throwing.
        try {
            return Float.parseFloat(rational);
        } catch (NumberFormatException e) {
            String[] split = rational.split("/");
            return (float) Integer.parseInt(split[0]) / (float) Integer.parseInt(split[1]);
        }
    }

    // 打开地图
    public static void openLocationInMap(ImageEntity entity, Activity activity) {

        try {
            // Any exception, including from a null or malformed value, is caught below and
            // printed, and no map opens.
            if (!entity.isImage()) {
                String metaString = extractMetadataString(entity);
                char[] charArray = metaString.toCharArray();
                int firstSymbolIndex = 0;
                // The search starts at index 1 because the leading sign belongs to the latitude.
                // For "+37.4219-122.0840/" the split index is 8, giving "37.4219" and "-122.0840".
                // With no second sign the index stays 0, the latitude is empty and parseDouble
                // throws into the outer catch.
                for (int i = 0; i < charArray.length; i++) {
                    if ((charArray[i] == '+' || charArray[i] == '-') && i > 0) {
                        firstSymbolIndex = i;
                        break;
                    }
                }
                // Each half keeps only digits, dots and minus signs, which drops the leading '+'
                // and the trailing '/'.
                String latitude = metaString.substring(0, firstSymbolIndex).replaceAll("[^0-9.-]+", "");
                String longitude = metaString.substring(firstSymbolIndex, charArray.length).replaceAll("[^0-9.-]+", "");
                openMapAt(Double.parseDouble(latitude), Double.parseDouble(longitude), activity);

            } else {
                ExifInterface exifInterface = new ExifInterface(entity.getPath());
                final float[] latitudeDegree = {toDecimalDegrees(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF),
                        exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE))};
                final float[] longitudeDegree = {toDecimalDegrees(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF),
                        exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))};
                openMapAt(latitudeDegree[0], longitudeDegree[0], activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openMapAt(double latitude, double longitude, Activity activity) {
        try {
            // Locale.ENGLISH keeps a dot as decimal separator in %f. The explicit component is
            // tried first with request code 4. If it is missing, the geo URI lets any map app
            // answer, and a toast appears when none can.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=q&q=(%f,%f)", latitude, longitude);
            ComponentName cn = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)).setComponent(cn), 4);
        } catch (ActivityNotFoundException e) {
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                ToastUtils.show(activity, R.string.no_find_map_app);
            }

        }
    }

    // 自定义分隔符分割字符串
    public static String[] splitOnChar(String s, int ch) {
        // Splits at the first occurrence only: "1900/100" gives ["1900", "100"] and "a/b/c" gives
        // ["a", "b/c"]. When ch is absent indexOf returns -1, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = s.indexOf(ch);
        String[] result = new String[2];
        result[0] = s.substring(0, index);
        result[1] = s.substring(index + 1);
        return result;
    }

}
