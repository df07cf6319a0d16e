/*
 * Shows file details for one or more media entries passed in through DataHolder under the key
 * "preview_detail". bindView reads that list and closes the screen when it is missing or empty;
 * otherwise init fills one of two layouts. Several entries get a summary layout with the item
 * count and total size. One entry gets the full layout: date, name, size, dimensions, duration,
 * EXIF camera data, path and location. A GestureDetector, fed from dispatchTouchEvent, closes the
 * screen on a long enough downward fling, and the same animation pair is applied when the screen
 * opens and in finish.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.DataHolder;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.FileUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

// 预览
public class DetailActivity extends BaseGalleryActivity implements View.OnClickListener {

    /**
     * Created at the end of bindView and fed every touch in dispatchTouchEvent.
     */
    public GestureDetector mGestureDetector;
    public TextView mTitleView;

    /**
     * Stores the list in DataHolder before starting the activity; bindView reads it back with the
     * same key, so both key strings must stay identical.
     */
    public static void openDetailActivity(BaseActivity activity, List<ImageEntity> infoList) {
        Intent intent = new Intent(activity, DetailActivity.class);
        DataHolder.put("preview_detail", infoList);
        activity.startActivity(intent);
    }

    /**
     * Expects a non-empty list, which bindView guarantees. Any exception from the lookups below
     * lands in the outer catch, leaving whatever views were already filled.
     */
    private void init(List<ImageEntity> detailList) {
        try {
            // Two or more entries show only the item count and the summed byte size; a single
            // entry gets the full detail layout.
            if (detailList.size() > 1) {
                findViewById(R.id.multiple_image_layout).setVisibility(View.VISIBLE);
                long totalSize = 0;
                for (ImageEntity ie : detailList) {
                    // Sizes are added as longs, e.g. 1,500,000 + 2,500,000 bytes gives 4,000,000
                    // before formatting.
                    totalSize += ie.getSize();
                }
                String size = Formatter.formatFileSize(this, totalSize).toUpperCase();
                ((TextView) findViewById(R.id.selected_count))
                        .setText(getString(R.string.select_items, detailList.size()));
                ((TextView) findViewById(R.id.selected_size)).setText(size);
            } else {
                findViewById(R.id.single_image_layout).setVisibility(View.VISIBLE);
                // This branch runs for exactly one entry, since an empty list never reaches init.
                ImageEntity ie = detailList.get(0);
                String size = Formatter.formatFileSize(this, ie.getSize()).toUpperCase();
                String filePath = ie.getPath();
                SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getResources().getConfiguration().locale);
                ((TextView) findViewById(R.id.item_info_time)).setText(formatter.format(ie.getDateTaken()));
                StringBuilder infoBuilder = new StringBuilder();
                infoBuilder.append(FileUtil.getFileName(filePath)).append("\n");
                // Index of the blank line between the name and the spec line. With name "a.jpg"
                // the builder is "a.jpg\n" here, so the index is 6, the newline appended next.
                int photoInfoSpecIndex = infoBuilder.length();
                infoBuilder.append("\n").append(size);
                // Stored dimensions are used unless both are zero; only then, and only for images,
                // is the file header read.
                if (!(ie.getWidth() == 0 && ie.getHeight() == 0)) {
                    infoBuilder.append("   ").append(ie.getWidth()).append("x").append(ie.getHeight());
                } else if (ie.isImage()) {
                    BitmapFactory.Options opt1 = new BitmapFactory.Options();
                    // Only the bounds are decoded, so outWidth and outHeight are filled without
                    // allocating pixels.
                    opt1.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, opt1);
                    infoBuilder.append("   ").append(opt1.outWidth).append("x").append(opt1.outHeight);
                }
                if (ie.getDuration() != 0) {
                    // Duration is appended only when it is non-zero.
                    infoBuilder.append("   ").append(DateRanges.formatDuration(ie.getDuration()));
                }
                // 设置较小的字体
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtils.dp2px(this, 8));
                // The 8dp span covers only the single blank-line character at photoInfoSpecIndex,
                // so the gap between the name and the spec line is narrower than a full text line.
                // The same span object is reused for the EXIF text below.
                SpannableString spannableString = new SpannableString(infoBuilder.toString().trim());
                spannableString
                        .setSpan(absoluteSizeSpan, photoInfoSpecIndex, photoInfoSpecIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.item_info_file_info)).setText(spannableString);

                // The androidx ExifInterface reads the camera fields; if opening it throws, this
                // stays null and the EXIF row is hidden.
                androidx.exifinterface.media.ExifInterface exifItinterface = null;
                try {
                    exifItinterface = new androidx.exifinterface.media.ExifInterface(filePath);
                } catch (Exception e) {
                    // no readable exif data, the exif section is hidden below
                }
                if (exifItinterface != null) {
                    // The builder is reused for the EXIF text, so it is emptied first.
                    infoBuilder.delete(0, infoBuilder.length());
                    // Stays 0 until a spacer line is placed; 0 later means no span is applied.
                    int exifInfoSpecIndex = 0;
                    String resolution;
                    String resolutionX = exifItinterface.getAttribute("XResolution");
                    String resolutionY = exifItinterface.getAttribute("YResolution");
                    String unit = exifItinterface.getAttribute("ResolutionUnit");
                    // Resolution is shown only when both axes are present. Rational values keep
                    // just their numerator, e.g. "72/1" becomes "72".
                    if (resolutionX != null && resolutionY != null) {
                        if (resolutionX.contains("/")) {
                            resolutionX = resolutionX.substring(0, resolutionX.indexOf("/"));
                        }
                        if (resolutionY.contains("/")) {
                            resolutionY = resolutionY.substring(0, resolutionY.indexOf("/"));
                        }

                        // With unit "2", equal axes "72" and "72" give "72ppi", and unequal "72"
                        // and "96" give "72ppi * 96ppi". Other units print the bare numbers.
                        if ("2".equals(unit)) {// resolution unit is DPI.
                            if (resolutionX.equals(resolutionY)) {
                                resolution = resolutionX.concat("ppi");
                            } else {
                                resolution = resolutionX.concat("ppi").concat(" * ").concat(resolutionY).concat("ppi");
                            }
                        } else {
                            if (resolutionX.equals(resolutionY)) {
                                resolution = resolutionX;
                            } else {
                                resolution = resolutionX.concat(" * ").concat(resolutionY);
                            }
                        }
                        infoBuilder.append(resolution);
                    }
                    // -1 marks a missing tag. The stored APEX aperture becomes an f-number as
                    // 2^(Av/2), rounded to one decimal: Av 5 gives 2^2.5 ≈ 5.657, and round(56.57)
                    // = 57, so "f/5.7".
                    double f = exifItinterface.getAttributeDouble("ApertureValue", -1);
                    if (f != -1) {
                        // Each item after the first is separated by three spaces; the same check
                        // repeats for the following fields.
                        if (infoBuilder.length() > 0) {
                            infoBuilder.append("   ");
                        }
                        infoBuilder.append("f/").append(Math.round(Math.pow(2, f / 2) * 10) / 10.0);
                    }
                    String shutterSpeedValue = exifItinterface.getAttribute("ExposureTime");
                    if (!TextUtils.isEmpty(shutterSpeedValue)) {
                        // Exposure time is shown as a reciprocal: "0.004" gives 1/0.004 = 250,
                        // printed "1/250s". A value that does not parse as a float throws
                        // NumberFormatException, which ends init through the outer catch.
                        int sp = Math.round(1 / Float.parseFloat(shutterSpeedValue));
                        if (infoBuilder.length() > 0) {
                            infoBuilder.append("   ");
                        }
                        infoBuilder.append("1/").append(sp).append("s");
                    }
                    String iso = exifItinterface.getAttribute("PhotographicSensitivity");
                    if (!TextUtils.isEmpty(iso)) {
                        if (infoBuilder.length() > 0) {
                            infoBuilder.append("   ");
                        }
                        // The ISO value closes the first EXIF line. The index of the following
                        // blank line is recorded so that line can get the small-font span.
                        infoBuilder.append("ISO").append(iso).append("\n");
                        exifInfoSpecIndex = infoBuilder.length();
                        infoBuilder.append("\n");
                    }
                    // Without ISO no spacer line exists yet, so one is added here to separate the
                    // first line from focal length, white balance and flash.
                    if (exifInfoSpecIndex == 0) {
                        infoBuilder.append("\n");
                        exifInfoSpecIndex = infoBuilder.length();
                        infoBuilder.append("\n");
                    }
                    // Focal length starts the second line without a separator, e.g. 4.2 prints
                    // "4.2mm".
                    double fl = exifItinterface.getAttributeDouble("FocalLength", -1);
                    if (fl != -1) {
                        infoBuilder.append(fl).append("mm");
                    }
                    String wb = exifItinterface.getAttribute("WhiteBalance");
                    if (!TextUtils.isEmpty(wb)) {
                        if (infoBuilder.length() > 0) {
                            infoBuilder.append("   ");
                        }
                        // "0" shows "AWB"; any other non-empty value shows "MWB".
                        infoBuilder.append(wb.equals("0") ? "AWB" : "MWB");
                    }
                    String flash = exifItinterface.getAttribute("Flash");
                    if (!TextUtils.isEmpty(flash)) {
                        if (infoBuilder.length() > 0) {
                            infoBuilder.append("   ");
                        }
                        // Flash values "1", "9" and "25" show the flash-on string; every other
                        // value shows flash-off.
                        switch (flash) {
                            case "9":
                            case "25":
                            case "1":
                                infoBuilder.append(getString(R.string.detail_flash_on));
                                break;
                            default:
                                infoBuilder.append(getString(R.string.detail_flash_off));
                                break;
                        }
                    }

                    TextView textView = (TextView) findViewById(R.id.item_info_exif_data);
                    // Trimming drops leading and trailing newlines, so a block with no first-line
                    // fields can end up shorter than the recorded spacer index.
                    String result = infoBuilder.toString().trim();
                    if (!TextUtils.isEmpty(result)) {
                        if (exifInfoSpecIndex != 0) {
                            // setSpan throws when the index lies at or past the end of the trimmed
                            // text; the catch then shows the same text without the small-font
                            // span.
                            try {
                                SpannableString spannableString2 = new SpannableString(result);
                                spannableString2.setSpan(
                                        absoluteSizeSpan,
                                        exifInfoSpecIndex,
                                        exifInfoSpecIndex + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textView.setText(spannableString2);
                            } catch (Exception e) {
                                textView.setText(result);
                            }
                        } else {
                            textView.setText(result);
                        }
                    } else {
                        // An EXIF block with none of the read fields hides the whole EXIF row.
                        findViewById(R.id.item_exif).setVisibility(View.GONE);
                    }
                } else {
                    View view = findViewById(R.id.item_exif);
                    view.setVisibility(View.GONE);
                }
                // filePath
                ((TextView) findViewById(R.id.item_info_path)).setText(filePath);

                // Holds the coordinate text; it stays empty if neither branch below fills it.
                String location = "";
                // A stored address is preferred. The "unknow_address" value is treated like an
                // empty one and triggers a lookup from the file itself.
                if (!TextUtils.isEmpty(ie.getAddress())
                        && !ie.getAddress().equals("unknow_address")
                ) {
                    // 位置信息
                    ((TextView) findViewById(R.id.item_info_location)).setText(ie.getAddress());
                } else {
                    try {
                        if (ie.isImage()) {// 如果是照片
                            // Photos use the platform ExifInterface GPS tags. Both coordinates
                            // must be present, and each is converted with its hemisphere reference
                            // tag into a decimal value before display.
                            ExifInterface eif = new ExifInterface(filePath);
                            String latValue = eif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                            String lngValue = eif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                            if (!TextUtils.isEmpty(latValue) && !TextUtils.isEmpty(lngValue)) {
                                String latRef = eif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                                latValue = String.valueOf(app.camera.PhotoUtils.toDecimalDegrees(latRef, latValue));
                                String lngRef = eif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                                lngValue = String.valueOf(app.camera.PhotoUtils.toDecimalDegrees(lngRef, lngValue));
                                location = latValue + ", " + lngValue;
                                ((TextView) findViewById(R.id.item_info_location)).setText(location);
                            } else {
                                findViewById(R.id.item_location).setVisibility(View.GONE);
                            }
                        } else {
                            // Videos read the location metadata string; the retriever is released
                            // in finally whether or not extraction fails.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(ie.getPath());
                                location = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            } finally {
                                mmr.release();
                            }
                            String latValue = null;
                            String lngValue = null;
                            char[] a = location.toCharArray();
                            // The string is split at the first sign after position 0, where the
                            // longitude starts: "+37.4219-122.0841/" yields latitude "+37.4219"
                            // and longitude "-122.0841/". Starting past index 0 skips the
                            // latitude's own sign.
                            for (int i = 0; i < a.length; ++i) {
                                if ((a[i] == '+' || a[i] == '-') && i > 0) {
                                    latValue = location.substring(0, i);
                                    lngValue = location.substring(i, a.length);
                                    break;
                                }
                            }
                            // Everything but digits, dots and minus signs is removed:
                            // "-122.0841/" becomes "-122.0841".
                            latValue = (latValue.replaceAll("[^0-9.-]+", ""));
                            lngValue = (lngValue.replaceAll("[^0-9.-]+", ""));
                            // If either coordinate is empty after cleaning, the location row is
                            // hidden instead of showing a lone comma.
                            if (!TextUtils.isEmpty(latValue) && !TextUtils.isEmpty(lngValue)) {
                                location = latValue + ", " + lngValue;
                                ((TextView) findViewById(R.id.item_info_location)).setText(location);
                            } else {
                                findViewById(R.id.item_location).setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reading coordinates hides the location row rather than
                        // leaving it blank.
                        findViewById(R.id.item_location).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Uses the same animation pair as finish, so opening and closing look alike.
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
        findViewById(R.id.back).setOnClickListener(this);
        mTitleView = ((TextView) findViewById(R.id.title_name));
        mTitleView.setText(R.string.main_exif);
        // Read with the key written by openDetailActivity. An absent or empty list closes the
        // screen before init, so init never sees an empty list.
        List<ImageEntity> detailList = (List<ImageEntity>) DataHolder.get("preview_detail", false);
        if (detailList == null || detailList.isEmpty()) {
            finish();
            return;
        }
        init(detailList);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(
                    MotionEvent mv, MotionEvent mv1, float paramFloat1, float paramFloat2
            ) {
                // Positive dy means the finger moved down. On a 2000px-high screen the threshold
                // is 400px, so a 450px downward fling closes the screen; upward flings never do.
                double dy = Math.round(mv1.getRawY() - mv.getRawY());
                if (dy >= ScreenUtil.getScreenHeight(DetailActivity.this) * 0.2) {
                    DetailActivity.this.finish();
                }
                // Returning false leaves the fling unconsumed.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so a fling is seen even when it
        // starts on a child view that handles touches.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every close through finish, including the fling, uses the
        // detail animations.
        overridePendingTransition(R.anim.anim_details_in, R.anim.anim_details_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.back) {
            AndroidUtil.end(this);
        }
    }

}
