/*
 * Dialog for typing an exact crop size in pixels. It opens with the previous size in two fields,
 * and when the crop view locks an aspect ratio, typing in one field rewrites the other to match.
 * Confirm parses both fields and checks each against the range from the crop view's minimum result
 * size up to the image size. Only then does it pass the size to the SizeListener and close; an
 * out-of-range value shows a toast and keeps the dialog open.
 */
package com.prisario.photoeditor.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BaseDialog;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

public class CropSizeDialog extends BaseDialog implements View.OnClickListener {
    private AppCompatEditText etWidth, etHeight;
    private CropImageView cropImageView;
    /**
     * The image size is the upper bound checked on confirm; the old set size only fills the fields
     * at start.
     */
    private int oldSetWidth, oldSetHeight, imageWidth, imageHeight;
    // Set while one watcher updates the other field, so the two watchers do not feed each other
    private boolean isEtWidthChange, isEtHeightChange;
    private SizeListener listener;

    public CropSizeDialog(BaseActivity context, int imageWidth, int imageHeight, int oldSetWidth, int oldSetHeight, CropImageView cropImageView) {
        super(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.oldSetWidth = oldSetWidth;
        this.oldSetHeight = oldSetHeight;
        this.cropImageView = cropImageView;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.cropSizeDialog;
    }

    @Override
    protected void bindView(View root) {
        etWidth = root.findViewById(ViewIds.cropWidthInput);
        etHeight = root.findViewById(ViewIds.cropHeightInput);
        // The text is set before the watchers are added, so these starting values do not trigger
        // ratio sync.
        etWidth.setText(String.valueOf(oldSetWidth));
        etHeight.setText(String.valueOf(oldSetHeight));
        etWidth.setOnClickListener(this);
        etHeight.setOnClickListener(this);
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEtWidthChange = true;
                String text = s.toString().trim();
                if (text.length() == 0) {
                    text = "0";
                }
                if (cropImageView.isFixAspectRatio() && !isEtHeightChange) {
                    Pair<Integer, Integer> pair = cropImageView.getAspectRatio();
                    // The ratio is width over height. At 16:9 (about 1.78), a width of 1600 gives
                    // (int) (1600 / 1.78 + 0.5) = 900.
                    float aspectRatio = pair.first * 1.0f / pair.second;
                    try {
                        // setText runs the height watcher at once while isEtWidthChange is still
                        // true, so that watcher does not write back to the width. Empty text
                        // counts as 0, and a number too large for int leaves the height unchanged.
                        etHeight.setText(String.valueOf((int) (Integer.parseInt(text) / aspectRatio + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                isEtWidthChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEtHeightChange = true;
                String text = s.toString().trim();
                if (text.length() == 0) {
                    text = "0";
                }
                if (cropImageView.isFixAspectRatio() && !isEtWidthChange) {
                    Pair<Integer, Integer> pair = cropImageView.getAspectRatio();
                    float aspectRatio = pair.first * 1.0f / pair.second;
                    try {
                        // The inverse of the width rule: a height of 900 at 16:9 gives (int) (900
                        // × 1.78 + 0.5) = 1600.
                        etWidth.setText(String.valueOf((int) (Integer.parseInt(text) * aspectRatio + 0.5f)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                isEtHeightChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        root.findViewById(ViewIds.cropSizeCancel).setOnClickListener(this);
        root.findViewById(ViewIds.cropSizeConfirm).setOnClickListener(this);

    }

    @Override
    public void dismiss() {
        // Hides the keyboard through etWidth before closing, on every close that goes through this
        // method.
        KeyboardUtils.hideSoftInput(etWidth, activity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == ViewIds.cropWidthInput) {
            // Tapping a field moves the cursor to the end and opens the keyboard without closing
            // the dialog.
            etWidth.setSelection(etWidth.getText().length());
            KeyboardUtils.showSoftInput(etWidth, activity);
            return;

        } else if (i == ViewIds.cropHeightInput) {
            etHeight.setSelection(etHeight.getText().length());
            KeyboardUtils.showSoftInput(etHeight, activity);
            return;

        } else if (i == ViewIds.cropSizeCancel) {
            // cancel only closes the dialog
        } else if (i == ViewIds.cropSizeConfirm) {
            int width = 0, height = 0;
            try {
                // A field that fails to parse leaves its value, and any value not yet parsed, at
                // 0, which then goes through the same range checks.
                width = Integer.parseInt(etWidth.getText().toString());
                height = Integer.parseInt(etHeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A valid width runs from the minimum result width through imageWidth, inclusive; the
            // toast shows the range as min*max.
            if (width > imageWidth || width < cropImageView.getMinCropResultWidth()) {
                ToastUtils.show(activity, activity.getString(StringRes.widthRangeHint, cropImageView.getMinCropResultWidth() + "*" + imageWidth));
                return;
            }

            if (height > imageHeight || height < cropImageView.getMinCropResultHeight()) {
                ToastUtils.show(activity, activity.getString(StringRes.heightRangeHint, cropImageView.getMinCropResultHeight() + "*" + imageHeight));
                return;
            }

            if (listener != null) {
                listener.onSizeSet(width, height);
            }
        } else {
            // Clicks from any other view are ignored, while cancel falls through to dismiss.
            return;
        }
        dismiss();
    }

    public void setListener(SizeListener l) {
        this.listener = l;
    }

    public interface SizeListener {
        void onSizeSet(int width, int height);
    }
}
