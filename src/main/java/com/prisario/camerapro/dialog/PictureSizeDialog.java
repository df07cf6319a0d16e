/*
 * Lists the photo sizes reported for one camera id and labels each with its ratio, megapixels and
 * dimensions. The sizes are grouped by aspect ratio and sorted tallest first within each group.
 * The entry matching the stored size is preselected. The sizes list keeps the same order as items,
 * so a tapped index maps to its Size, and onClick saves that width and height for the same camera
 * id.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.camera2.CameraCapabilities;
import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

public class PictureSizeDialog extends SingleChoiceDialog {

    private final String cameraId;
    private final List<Size> sizes;

    public PictureSizeDialog(final Context context, final CameraCapabilities caps,
                             final String cameraId, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.cameraId = cameraId;

        final Size[] pictureSizes = caps.getPhotoSizes(cameraId);
        // A null array from the capabilities gives an empty list, so the dialog shows no rows.
        final List<Size> initialSizes = pictureSizes == null ? new ArrayList<Size>() : Arrays.asList(pictureSizes);

        sizes = new ArrayList<>();

        List<Size> others = new ArrayList<>();
        List<Size> sixteenNine = new ArrayList<>();
        List<Size> fourThree = new ArrayList<>();
        List<Size> squareList = new ArrayList<>();
        for (Size size : initialSizes) {
            // Ratios are compared with exact float equality. For example, 4000x3000 gives the same
            // float as 4/3f, and 1920x1080 the same as 16/9f. A size only close to a ratio, such
            // as 1920x1088, goes to others.
            float ratio = size.getWidth() / (float) (size.getHeight());
            // On this device model only exact 4:3 sizes are kept, and every other size is dropped.
            if ("CHE-TL00H".equals(Build.MODEL)) {
                if (ratio == 4 / 3f) {
                    fourThree.add(size);
                }
                continue;
            }
            if (ratio == 16 / 9f) {
                sixteenNine.add(size);
            } else if (ratio == 4 / 3f) {
                fourThree.add(size);
            } else if (ratio == 1f) {
                squareList.add(size);
            } else {
                others.add(size);
            }
        }
        if (!others.isEmpty()) {
            Collections.sort(others, heightComparator);
        }
        if (!sixteenNine.isEmpty()) {
            Collections.sort(sixteenNine, heightComparator);
        }
        if (!fourThree.isEmpty()) {
            Collections.sort(fourThree, heightComparator);
        }
        if (!squareList.isEmpty()) {
            Collections.sort(squareList, heightComparator);
        }
        // Final order: other ratios, then 16:9, then 4:3, then square, each group tallest first.
        sizes.addAll(others);
        sizes.addAll(sixteenNine);
        sizes.addAll(fourThree);
        sizes.addAll(squareList);
        items = new CharSequence[sizes.size()];

        // currentSize is dereferenced below, so it must be non-null. If no listed size matches,
        // checkedItem keeps its inherited value.
        final Size currentSize = CameraPreferences.getInstance().getPhotoSize(cameraId, false);

        for (int i = 0; i < items.length; ++i) {
            final Size size = sizes.get(i);
            items[i] = sizeLabel(size);
            if (size.getWidth() == currentSize.getWidth() &&
                    size.getHeight() == currentSize.getHeight()) {
                checkedItem = i;
            }
        }

        setTitle(R.string.setting_picture_size_primary_text).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which >= items.length) {
            return;
        }

        final Size newSize = sizes.get(which);

        final CameraPreferences prefs = CameraPreferences.getInstance();
        prefs.savePhotoSize(newSize.getWidth(), newSize.getHeight(), cameraId, false);

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }

    /**
     * Raw Comparator. o2 minus o1 sorts by descending height, and width is ignored, so sizes of
     * equal height keep their input order because Collections.sort is stable.
     */
    private Comparator heightComparator = new Comparator<Size>() {
        @Override
        public int compare(Size o1, Size o2) {
            return o2.getHeight() - o1.getHeight();
        }
    };

    /**
     * Examples: 12.0 gives "12", 8.95 gives "9" because the fraction is above 0.9, and 12.5 gives
     * "12.5". Values below 1 skip the rounding and always show one decimal, e.g. "0.3", with the
     * decimal separator of the default locale.
     */
    private static String formatMegapixels(final float value) {
        final int intPart = (int) value;
        if (intPart != 0) {
            final double diff = value - intPart;
            if (diff < 0.1) { // Don't show number as floating point
                return Integer.toString(intPart);
            }
            if (diff > 0.9) { // Round to ceiling.
                return Integer.toString(intPart + 1);
            }
        }
        // Get first decimal.
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Uses the same exact float tests as the constructor, so any ratio other than 1:1, 4:3 or 16:9
     * is labelled "Full".
     */
    private static String aspectRatioLabel(final int width, final int height) {
        final float ratio = width / (float) (height);
        if (ratio == 1f) {
            return "1:1";
        } else if (ratio == 4 / 3f) {
            return "4:3";
        } else if (ratio == 16 / 9f) {
            return "16:9";
        }
        return "Full";
    }

    /**
     * Example: 4000x3000 yields "4:3 (12MP) 4000x3000". The megapixel value is the int pixel count
     * divided by one million as a float.
     */
    public static String sizeLabel(final Size size) {
        final int width = size.getWidth();
        final int height = size.getHeight();
        final StringBuilder sb = new StringBuilder();
        sb.append(aspectRatioLabel(width, height));
        sb.append(" (").append(formatMegapixels(width * height / 1000000f)).append("MP) ");
        sb.append(width).append('x').append(height);
        return sb.toString();
    }
}
