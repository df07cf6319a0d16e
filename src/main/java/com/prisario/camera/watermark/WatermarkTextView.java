/*
 * A watermark text view that can show a live date, a formatted string or a place name. It can
 * shrink its font to fit a width or height limit and can be drawn rotated. setFormat and
 * setPattern decide how updateText formats a value. setPattern also starts a self-reposting timer
 * that feeds the current time to updateText. With a non-empty locationType set, the view registers
 * on EventBus while attached, and each DataChangedEvent refreshes the place text through
 * setLocation.
 */
package com.prisario.camera.watermark;

import app.camera.CameraPreferences;
import app.camera.LocationHelper;
import app.camera.PhotoUtils;

import android.Manifest;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.camerapro.activity.CameraActivity;
import com.lb.library.DensityUtils;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import event.DataChangedEvent;
import localization.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import photo.selfie.beauty.candy.camera.R;

public class WatermarkTextView extends AppCompatTextView {
    private boolean autoSize;
    private TextPaint paint;
    private int maxWidth;
    private int maxHeight;
    private String formatType;//date stringDate
    private String pattern;
    private String locationType;
    private boolean isVertical;
    private final String LOCATION_STR = "location";
    private final String DATE_STR = "date";
    private final String STRING_DATE_STR = "stringDate";
    private SimpleDateFormat simpleDateFormat;
    private boolean allCaps;

    public WatermarkTextView(Context context) {
        super(context);
    }

    /**
     * Measures on the private paint copy at the given sp size. It returns the line height when a
     * height limit is set, otherwise the width of the text.
     */
    private float getLimit(int textSize, String text) {
        paint.setTextSize(DensityUtils.sp2px(getContext(), textSize));
        if (maxHeight > 0) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return metrics.bottom - metrics.top + metrics.leading;
        }
        return paint.measureText(text);
    }

    public void autoSize(String config) {
        // Everything after the first comma is parsed as a dp value, and any 'h' in config selects
        // a height limit instead of a width limit. E.g. "h,20" sets maxHeight to 20 dp in pixels.
        String maxSizeString = config.substring(config.indexOf(',') + 1);
        int px = DensityUtils.dp2px(getContext(), Integer.parseInt(maxSizeString));
        if (config.contains("h")) {
            maxHeight = px;
        } else {
            maxWidth = px;
        }
        autoSize = true;
        // The copied paint is used only for measuring, so trial sizes never change the displayed
        // text. Fitting runs only for text set after this call.
        paint = new TextPaint(getPaint());
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        // Stored so that fitting measures the upper-cased text that is actually shown.
        this.allCaps = allCaps;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!autoSize) {
            return;
        }
        String text1 = text.toString();
        if (allCaps) {
            text1 = text1.toUpperCase();
        }
        // Tries 8 to 63 sp and sets one size below the first that reaches the limit. E.g. if 20 sp
        // is the first to reach it, 19 sp is set. If no size reaches the limit, the current size
        // stays.
        if (maxWidth > 0) {
            for (int textSize = 8; textSize < 64; textSize++) {
                float limit = getLimit(textSize, text1);
                if (limit >= maxWidth) {
                    setTextSize(textSize - 1);
                    break;
                }
            }
        } else if (maxHeight > 0) {
            for (int textSize = 8; textSize < 64; textSize++) {
                float limit = getLimit(textSize, text1);
                if (limit >= maxHeight) {
                    setTextSize(textSize - 1);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A vertical watermark is rotated 90 degrees, so the parent's width and height specs are
        // swapped to measure it in its unrotated orientation.
        if (isVertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Each runnable updates the text and reposts itself, so one post starts a chain that repeats
     * every second, minute or hour.
     */
    private final Runnable mSecsRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());
            postDelayed(mSecsRunnable, 1000);
        }
    };

    private final Runnable mMinuteRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());
            postDelayed(mMinuteRunnable, 60000);
        }
    };

    private final Runnable mHourRunnable = new Runnable() {
        @Override
        public void run() {
            updateText(System.currentTimeMillis());
            postDelayed(mHourRunnable, 60000 * 60);
        }
    };

    public void setPattern(String pattern) {
        this.pattern = pattern;
        // The finest field in the pattern picks the period. "ss" ticks every second. "mm" waits
        // for the next whole minute, e.g. 15 s at 12:00:45. Otherwise the wait is until the next
        // hour, e.g. at 12:50:20 it is 9 × 60000 + 40 × 1000 = 580000 ms. No text is set until the
        // first tick.
        if (pattern.contains("ss")) {
            postDelayed(mSecsRunnable, 1000);
        } else if (pattern.contains("mm")) {
            //再过多少毫秒执行
            int seconds = Calendar.getInstance().get(Calendar.SECOND);
            postDelayed(mMinuteRunnable, (60 - seconds) * 1000);
        } else {
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);
            postDelayed(mHourRunnable, (59 - minute) * 60 * 1000 + (60 - seconds) * 1000);
        }

    }

    public void setFormat(String formatType) {
        this.formatType = formatType;
    }

    public void updateText(Object value) {
        Locale locale = LocaleHelper.getLocale();
        String text = null;
        // The formatter is built once from the pattern and locale at first use. value must be
        // something SimpleDateFormat accepts, such as the Long millis the timers pass.
        if (DATE_STR.equals(formatType)) {
            if (simpleDateFormat == null) {
                simpleDateFormat = new SimpleDateFormat(pattern, locale);
            }
            text = simpleDateFormat.format(value);
        } else if (STRING_DATE_STR.equals(formatType)) {
            // For stringDate, pattern is a java.util.Formatter string that receives value as its
            // only argument. Any other format type leaves the text unchanged.
            text = String.format(locale, pattern, value);
        } else {
            return;
        }
        setText(text);
    }

    //地理位置
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // locationType must be set before the view attaches for registration to happen; detach
        // repeats the same check before unregistering.
        if (!TextUtils.isEmpty(locationType)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mSecsRunnable);
        if (!TextUtils.isEmpty(locationType)) {
            try {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            } catch (Exception e) {
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onDataChanged(DataChangedEvent event) {
        setLocation();
    }

    /**
     * If no address is known and the location permission is missing, a permission request is made
     * and no text is set; the context must then be a CameraActivity for the cast. Otherwise a
     * user-edited location from CameraPreferences wins. After that comes the city for "0", the
     * street for "1", or a fixed name for any other type.
     */
    public void setLocation() {
        if (!TextUtils.isEmpty(locationType)) {
            Context context = getContext();
            if (TextUtils.isEmpty(LocationHelper.getInstance().getAddress()) && !LocationHelper.getInstance().hasLocationPermission(context)) {
                CommenMaterialDialog.DialogParams dialogParams = PhotoUtils.newMaterialDialog(context);
                dialogParams.message = context.getString(R.string.m_permissions_location_ask);
                PermissionRequest request = new PermissionRequest
                        .Builder((CameraActivity) context, 3, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .setDialogParams(dialogParams)
                        .build();
                PermissionManager.requestPermissions(request);
                return;
            }
            String location = CameraPreferences.getInstance().getEditLocation();
            if (!TextUtils.isEmpty(location)) {
                setText(location);
                return;
            }
            if ("0".equals(locationType)) {
                location = LocationHelper.getInstance().getCity(context);
            } else if ("1".equals(locationType)) {
                location = LocationHelper.getInstance().getStreet(context);
            } else {
                location = "London";
            }
            setText(location);
        } else if (LOCATION_STR.equals(formatType)) {
            // Without a locationType, a view with the location format shows a fixed placeholder
            // string.
            setText("没有设置locationType");
        }
    }

    //是否竖排水印
    public void setVertical(boolean vertical) {
        // The rotation pairs with the swapped measure specs in onMeasure.
        isVertical = vertical;
        setRotation(90f);
    }
}
