package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The EXIF data of a camera JPEG: read from the capture bytes, changed tag by tag, and written
 * out with the JPEG. Tags are named by the androidx {@link ExifInterface} attribute names, which
 * does the reading and writing.
 */
public class ExifData {
    public static final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;
    public static final String TAG_MODEL = ExifInterface.TAG_MODEL;
    public static final String TAG_MAKE = ExifInterface.TAG_MAKE;
    public static final String DATETIME = ExifInterface.TAG_DATETIME;
    public static final String GPS_PROCESSING_METHOD = ExifInterface.TAG_GPS_PROCESSING_METHOD;

    /** What was read from the capture; null until {@link #readExif} succeeds. */
    private ExifInterface mRead;
    /** Tags set on this object, written over the JPEG's own by {@link #writeExif}. */
    private final Map<String, String> mTags = new LinkedHashMap<>();
    private double[] mLatLong;

    /** Reads the EXIF block of JPEG bytes. */
    public void readExif(byte[] jpegData) throws IOException {
        mRead = new ExifInterface(new ByteArrayInputStream(jpegData));
    }

    /** The tag's value as an integer, or null when the tag is neither set nor read. */
    public Integer getTagIntValue(String tag) {
        try {
            if (mTags.containsKey(tag)) {
                return Integer.valueOf(mTags.get(tag));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (mRead == null || !mRead.hasAttribute(tag)) {
            return null;
        }
        return mRead.getAttributeInt(tag, 0);
    }

    /** A tag holding the value, or null when there is no value. */
    public ExifTag createTag(String tag, Object value) {
        return value == null ? null : new ExifTag(tag, String.valueOf(value));
    }

    public void setTag(ExifTag tag) {
        mTags.put(tag.name, tag.value);
    }

    /** Sets a date tag to the time, written in the zone as EXIF's "yyyy:MM:dd HH:mm:ss". */
    public void setDateTime(String tag, long timeMillis, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        mTags.put(tag, format.format(new Date(timeMillis)));
    }

    /** Sets the GPS date and time stamps (UTC) to the time. */
    public void setTimestamp(long timeMillis) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTags.put(ExifInterface.TAG_GPS_DATESTAMP, date.format(new Date(timeMillis)));
        mTags.put(ExifInterface.TAG_GPS_TIMESTAMP, time.format(new Date(timeMillis)));
    }

    public void setGpsLocation(double latitude, double longitude) {
        mLatLong = new double[]{latitude, longitude};
    }

    /** Writes the JPEG to the path, then the tags set on this object into that file. */
    public void writeExif(byte[] jpegData, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(jpegData);
        }
        if (mTags.isEmpty() && mLatLong == null) {
            return;
        }
        ExifInterface exif = new ExifInterface(path);
        for (Map.Entry<String, String> e : mTags.entrySet()) {
            exif.setAttribute(e.getKey(), e.getValue());
        }
        if (mLatLong != null) {
            exif.setLatLong(mLatLong[0], mLatLong[1]);
        }
        exif.saveAttributes();
    }

    /** Degrees clockwise for an orientation value (1, 6, 3, 8); 0 for any other. */
    public static int getRotationForOrientationValue(short orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The orientation value for degrees clockwise, which are rounded to a quarter turn. */
    public static short getOrientationValue(int degrees) {
        degrees = ((degrees % 360) + 360) % 360;
        if (degrees < 45) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (degrees < 135) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees < 225) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees < 315) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }
}
