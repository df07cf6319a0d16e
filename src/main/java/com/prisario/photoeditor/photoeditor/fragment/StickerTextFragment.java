/*
 * Lets the user lay text stickers over the editor's current bitmap, edit their text, bubble
 * background, colors, alignment, style and two downloadable fonts, and on confirm hands a rendered
 * bitmap back to the hosting activity. onCreateView sizes the StickerView to the image's aspect
 * ratio, routes every button to onClick, and clicks "add" after 50 ms so a first sticker appears.
 * The bubble picker, color panel and style panel sit in ViewStubs that inflate on first show, and
 * onInflate wires their controls. Most edits target the StickerView's current sticker, while the
 * EditText's tag holds the sticker whose text the edit box mirrors. The isSetText flag keeps
 * programmatic text loads from echoing back into a sticker, and mCurrentBubbleDrawableRes
 * remembers the bubble used for new stickers and highlighted in the picker.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import static android.text.Layout.Alignment.ALIGN_CENTER;
import static android.text.Layout.Alignment.ALIGN_NORMAL;
import static android.text.Layout.Alignment.ALIGN_OPPOSITE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.photoeditor.sticker.StickerDeleteCallback;
import com.prisario.photoeditor.photoeditor.sticker.StickerIcon;
import com.prisario.photoeditor.photoeditor.sticker.StickerRotateCallback;
import com.prisario.photoeditor.view.sticker.OnStickerOperationListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.photoeditor.utils.FontLoadUtils;
import com.prisario.photoeditor.photoeditor.view.ColorSeekBar;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;

import java.util.Arrays;

/**
 * One instance acts as touch, click, text, stub-inflate and seek-bar listener, so every callback
 * reads and writes the same fields below.
 */
public class StickerTextFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener, TextWatcher, ViewStub.OnInflateListener, SeekBar.OnSeekBarChangeListener {
    StickerView mStickerView;
    PhotoEditorActivity mActivity;
    AppCompatEditText mEditText;
    /**
     * True only while the edit box is being filled from a sticker, so onTextChanged ignores that
     * change instead of writing it back.
     */
    boolean isSetText;
    View mEditTextLayout;
    View btnLayout;
    /**
     * The editor bitmap taken from EditorBitmapHolder in onCreateView; it is returned unchanged
     * when OK is pressed with no stickers.
     */
    Bitmap mCurrentBitmap;
    /**
     * The color button currently highlighted; onProgressChanged compares it with the three color
     * buttons to decide which sticker property the seek bar sets.
     */
    private View mCurrentSelectedColorBtn;
    /**
     * Time in milliseconds of the last no-selection tip request, used to throttle the toast.
     */
    private long time;
    private ViewStub mTextBgViewStub;
    private ViewStub mTextColorViewStub;
    private ViewStub mTextStyleViewStub;
    private View mTextColorBtn;
    private View mBgColorBtn;
    private View mShadowColorBtn;
    private ColorSeekBar mColorSeekBar;
    private DownloadProgressView fontDlProgress1;
    private DownloadProgressView fontDlProgress2;
    private BgAdapter mBgAdapter;
    /**
     * Resource of the bubble chosen last in the picker; new stickers from the add button use it
     * and the picker frames the matching tile.
     */
    private int mCurrentBubbleDrawableRes;
    private AppCompatImageView mCancelImageView;
    private View mOkBtn;

    /**
     * Builds a Typeface from the downloaded file stored for this URL and applies it to the
     * selected sticker; every sticker this fragment adds is a TextSticker, which the cast relies
     * on.
     */
    private void loadFont(String url) {
        TextSticker sticker = (TextSticker) mStickerView.getCurrentSticker();
        if (sticker != null) {
            Typeface typeface = Typeface.createFromFile(DownloadManager.getFilePath(url));
            sticker.setTypeface(typeface);
            mStickerView.invalidate();
        } else {
            // With no selected sticker, the font is not applied anywhere and the user only sees
            // the throttled tip.
            noSelectedStickerTip(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    /**
     * Copies every keystroke into the sticker held in the edit box's tag and rebuilds its layout,
     * so the bubble follows the text as it grows or shrinks.
     */
    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // Skipped while operationListener loads a sticker's text, otherwise that load would write
        // the same text straight back into the sticker.
        if (!isSetText) {
            // The tag is null until a sticker has been added or clicked, in which case typing
            // changes nothing.
            TextSticker sticker = (TextSticker) mEditText.getTag();
            if (sticker != null) {
                sticker.setText(s.toString());
                sticker.updateLayout();
                mStickerView.invalidate();

            }
        }
    }

    /**
     * Keeps the edit box bound to the sticker last added or tapped, and lets a double tap cycle
     * the text alignment.
     */
    private OnStickerOperationListener operationListener = new OnStickerOperationListener() {
        @Override
        public void onStickerAdded(Sticker sticker) {
            // The flag brackets setText so the resulting onTextChanged call is ignored; the tag is
            // set afterwards so later typing goes to this sticker.
            isSetText = true;
            mEditText.setText(sticker.getText());
            mEditText.setTag(sticker);
            isSetText = false;
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
            // Same guarded load as for an added sticker: tapping a sticker makes it the target of
            // the edit box.
            isSetText = true;
            mEditText.setText(sticker.getText());
            mEditText.setTag(sticker);
            isSetText = false;
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {

        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {

        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {

        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(Sticker sticker) {

        }

        @Override
        public void onStickerDoubleTapped(Sticker sticker) {
            // Cycles left (normal) to center to right (opposite) and back to left; any other
            // alignment falls into the last branch and becomes left.
            Layout.Alignment rotate = ((TextSticker) sticker).getAlignment();
            if (rotate == ALIGN_NORMAL) {
                ((TextSticker) sticker).setAlignment(ALIGN_CENTER);
            } else if (rotate == ALIGN_CENTER) {
                ((TextSticker) sticker).setAlignment(ALIGN_OPPOSITE);
            } else {
                ((TextSticker) sticker).setAlignment(ALIGN_NORMAL);
            }
            ((TextSticker) sticker).updateLayout();
            // The layout must be rebuilt before the redraw, or the old line positions would be
            // drawn.
            mStickerView.invalidate();
        }
    };

    /**
     * Creates a sticker with the plain option: a fully transparent 150 by 50 dp rectangle with a 4
     * dp border, opaque white (-1) text at size 18, centered, showing the hint string.
     */
    public TextSticker createTextStickerWithColor() {
        GradientDrawable bubbleDrawable = new GradientDrawable();
        bubbleDrawable.setColor(0);
        bubbleDrawable.setSize(DensityUtils.dp2px(mActivity, 150),
                DensityUtils.dp2px(mActivity, 50));

        int border = DensityUtils.dp2px(mActivity, 4);
        TextSticker sticker =
                new TextSticker(mActivity, bubbleDrawable, border);
        sticker.setText(mActivity.getString(R.string.photoeditor_sticker_text_hint1));
        sticker.setTextColor(-1);
        sticker.setTextSize(18);
        // updateLayout runs last so the size, color and alignment set above all take part in
        // measuring the text.
        sticker.setAlignment(ALIGN_CENTER);
        sticker.updateLayout();
        return sticker;
    }

    /**
     * Returns a sticker using a picture bubble, with text insets matched to that drawable's shape;
     * with a null sticker a new one is created, otherwise the given sticker is restyled in place
     * and returned.
     */
    public TextSticker createTextStickerWithPicture(TextSticker textSticker, int drawRes) {

        // mutate gives this sticker its own drawable state, so later color changes do not spread
        // to other users of the same resource.
        Drawable mBubbleDrawable = ContextCompat.getDrawable(mActivity, drawRes).mutate();
        int top = DensityUtils.dp2px(mActivity, 12);
        // All four insets start at 12 dp; each branch overrides only the sides that differ. For
        // example sticker_background3 ends with left 12, top 12, right 48 and bottom 66 dp.
        int left = top, right = top, bottom = top;
        if (drawRes == R.drawable.sticker_background1) {
            left = DensityUtils.dp2px(mActivity, 18);
            right = DensityUtils.dp2px(mActivity, 44);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background2) {
            left = DensityUtils.dp2px(mActivity, 16);
            top = left;
            right = DensityUtils.dp2px(mActivity, 32);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background3) {
            right = DensityUtils.dp2px(mActivity, 48);
            bottom = DensityUtils.dp2px(mActivity, 66);
        } else if (drawRes == R.drawable.sticker_background4) {
            right = DensityUtils.dp2px(mActivity, 50);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background5) {
            left = DensityUtils.dp2px(mActivity, 24);
            right = DensityUtils.dp2px(mActivity, 56);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background6) {
            top = DensityUtils.dp2px(mActivity, 20);
            right = DensityUtils.dp2px(mActivity, 56);
            bottom = DensityUtils.dp2px(mActivity, 64);
        } else if (drawRes == R.drawable.sticker_background7) {
            left = DensityUtils.dp2px(mActivity, 16);
            top = DensityUtils.dp2px(mActivity, 18);
            right = DensityUtils.dp2px(mActivity, 44);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background8) {
            left = DensityUtils.dp2px(mActivity, 32);
            top = left;
            right = DensityUtils.dp2px(mActivity, 56);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background9) {
            right = DensityUtils.dp2px(mActivity, 72);
            bottom = DensityUtils.dp2px(mActivity, 54);
        } else if (drawRes == R.drawable.sticker_background10) {
            left = DensityUtils.dp2px(mActivity, 20);
            top = left;
            right = DensityUtils.dp2px(mActivity, 54);
            bottom = DensityUtils.dp2px(mActivity, 41);
        } else if (drawRes == R.drawable.sticker_background11) {
            left = DensityUtils.dp2px(mActivity, 28);
            top = DensityUtils.dp2px(mActivity, 20);
            right = DensityUtils.dp2px(mActivity, 48);
            bottom = right;
        } else if (drawRes == R.drawable.sticker_background12) {
            left = DensityUtils.dp2px(mActivity, 16);
            top = left;
            right = DensityUtils.dp2px(mActivity, 32);
            bottom = DensityUtils.dp2px(mActivity, 56);
        } else if (drawRes == R.drawable.sticker_background13) {
            left = DensityUtils.dp2px(mActivity, 24);
            top = left;
            right = DensityUtils.dp2px(mActivity, 50);
            bottom = DensityUtils.dp2px(mActivity, 48);
        } else if (drawRes == R.drawable.sticker_background14) {
            right = DensityUtils.dp2px(mActivity, 60);
            bottom = right;
        }
        // Bubbles 1 to 4 and 6 to 8 get the preset color4 text; every other bubble, including 5
        // and 9 to 14, gets opaque white.
        int textColor;
        if (drawRes == R.drawable.sticker_background1
                || drawRes == R.drawable.sticker_background2
                || drawRes == R.drawable.sticker_background3
                || drawRes == R.drawable.sticker_background4
                || drawRes == R.drawable.sticker_background6
                || drawRes == R.drawable.sticker_background7
                || drawRes == R.drawable.sticker_background8) {
            textColor = mActivity.getResources().getColor(R.color.color_picker_preset_color4);
        } else {
            textColor = -1;
        }
        // A new sticker gets the hint text, center alignment and a layout pass here.
        if (textSticker == null) {
            TextSticker textStickerNew =
                    new TextSticker(mActivity, mBubbleDrawable, left, top, right, bottom);
            textStickerNew.setText(mActivity.getString(R.string.photoeditor_sticker_text_hint1));
            textStickerNew.setTextColor(textColor);
            textStickerNew.setTextSize(16);
            textStickerNew.setAlignment(ALIGN_CENTER);
            textStickerNew.updateLayout();
            return textStickerNew;
        } else {
            // An existing sticker keeps its text and alignment; no layout pass runs here, so the
            // caller must call updateLayout before redrawing.
            textSticker.setTextColor(textColor);
            textSticker.setTextSize(16);
            textSticker.setBackground(mBubbleDrawable, left, top, right, bottom);
        }
        return textSticker;
    }

    /**
     * Shows the "no text selected" or "no bubble selected" toast, but only when more than 3000 ms
     * passed since the previous request. time is updated even when the toast is skipped, so
     * requests at 10000, 12000 and 14500 ms show only the first, and one at 18000 ms shows again.
     */
    public void noSelectedStickerTip(boolean isText) {
        long time1 = System.currentTimeMillis();
        long duration3 = time1 - time;
        if (duration3 > 3000) {
            ToastUtils.show(mActivity,
                    isText ? R.string.photoeditor_sticker_text_no_selected_text
                            : R.string.photoeditor_sticker_text_no_selected_bubble);
        }
        time = time1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be PhotoEditorActivity; any other host throws
        // ClassCastException here.
        mActivity = (PhotoEditorActivity) context;
    }

    /**
     * Dispatches every button of the main row and of the inflated panels by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_text_layout) {
            KeyboardUtils.showSoftInput(mEditText, mActivity);
        } else if (id == R.id.cancel_btn) {
            // While the main button row is showing, cancel leaves the screen; otherwise a panel is
            // open, so cancel closes all three panels and restores the row, the close icon and the
            // OK button.
            if (btnLayout.isShown()) {
                mActivity.onBackPressed();
            } else {
                btnLayout.setVisibility(View.VISIBLE);
                mTextColorViewStub.setVisibility(View.GONE);
                mTextStyleViewStub.setVisibility(View.GONE);
                mTextBgViewStub.setVisibility(View.GONE);
                mCancelImageView.setImageResource(R.drawable.vector_close);
                mOkBtn.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ok_btn) {
            // With stickers present the composed bitmap is rendered on a background thread and
            // handed to the activity back on the UI thread, which then leaves the screen; the
            // processing indicator is turned on first.
            if (mStickerView.getStickerCount() > 0) {
                mActivity.processing(true);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mStickerView.getResultBitmap();
                        mActivity.runOnUiThread(() -> {
                            mActivity.onBitmapChanged(bitmap);
                            mActivity.onBackPressed();
                        });
                    }
                });
            } else {
                // With no stickers the original bitmap is returned unchanged and no rendering
                // runs.
                mActivity.onBitmapChanged(mCurrentBitmap);
                mActivity.onBackPressed();
            }
        } else if (id == R.id.text_add) {
            // At most seven stickers; from the seventh on, the add button shows a tip instead.
            if (mStickerView.getStickerCount() >= 7) {
                PhotoUtils.showStickerTips(mStickerView.getContext());
            } else {
                // The plain option adds a transparent color sticker; any other remembered bubble
                // adds a picture sticker with that bubble.
                if (mCurrentBubbleDrawableRes == R.drawable.sticker_background0) {
                    mStickerView.addSticker(createTextStickerWithColor());
                } else {
                    mStickerView.addSticker(createTextStickerWithPicture(null, mCurrentBubbleDrawableRes));
                }
            }
        } else if (id == R.id.bubble_background) {
            // Making the stub visible inflates it the first time, which runs onInflate; the button
            // row is hidden in a posted runnable, after this click has been handled.
            mTextBgViewStub.setVisibility(View.VISIBLE);
            btnLayout.post(new Runnable() {
                @Override
                public void run() {
                    btnLayout.setVisibility(View.GONE);
                }
            });
            mCancelImageView.setImageResource(R.drawable.vector_back_white);
            // INVISIBLE rather than GONE keeps the OK button's space in the layout while a panel
            // is open.
            mOkBtn.setVisibility(View.INVISIBLE);
        } else if (id == R.id.sticker_color) {
            mTextColorViewStub.setVisibility(View.VISIBLE);
            btnLayout.post(new Runnable() {
                @Override
                public void run() {
                    btnLayout.setVisibility(View.GONE);
                }
            });
            // Same panel switch as the bubble button, for the color panel.
            mCancelImageView.setImageResource(R.drawable.vector_back_white);
            mOkBtn.setVisibility(View.INVISIBLE);
        } else if (id == R.id.text_style) {
            mTextStyleViewStub.setVisibility(View.VISIBLE);
            btnLayout.post(new Runnable() {
                @Override
                public void run() {
                    btnLayout.setVisibility(View.GONE);
                }
            });
            // Same panel switch as the bubble button, for the style panel.
            mCancelImageView.setImageResource(R.drawable.vector_back_white);
            mOkBtn.setVisibility(View.INVISIBLE);
        } else if (id == R.id.text_color || id == R.id.background_color || id == R.id.shadow_color) {
            // Moves the blue highlight from the old color button to the tapped one; that button
            // then decides what the seek bar colors.
            if (mCurrentSelectedColorBtn != v) {
                ((TextView) mCurrentSelectedColorBtn)
                        .setTextColor(-1);
                mCurrentSelectedColorBtn = v;
                ((TextView) mCurrentSelectedColorBtn)
                        .setTextColor(mActivity.getResources().getColor(R.color.this_blue));
            }
        } else if (id == R.id.alignment_center) {
            // The three alignment buttons set left, center or right on the selected sticker and
            // rebuild its layout, or show the tip when nothing is selected.
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                currentSticker.setAlignment(ALIGN_CENTER);
                currentSticker.updateLayout();
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.alignment_left) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                currentSticker.setAlignment(ALIGN_NORMAL);
                currentSticker.updateLayout();
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.alignment_right) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                currentSticker.setAlignment(ALIGN_OPPOSITE);
                currentSticker.updateLayout();
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.underline) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                // Underline, italic and bold toggle their current value on each tap.
                currentSticker.setUnderline(!currentSticker.isUnderline());
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.text_normal) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                // Plain style clears the custom typeface, bold and italic together.
                currentSticker.setTypeface(null);
                currentSticker.setBold(false);
                currentSticker.setItalic(false);
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.text_italic) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                currentSticker.setItalic(!currentSticker.isItalic());
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.text_bold) {
            TextSticker currentSticker = (TextSticker) mStickerView.getCurrentSticker();
            if (currentSticker != null) {
                currentSticker.setBold(!currentSticker.isBold());
                mStickerView.invalidate();
            } else {
                noSelectedStickerTip(true);
            }
        } else if (id == R.id.text_font1) {
            // A font whose download state is not 3, the value the listener sets after a successful
            // download, is downloaded first and applied on completion; otherwise it is applied
            // straight away.
            if (DownloadManager.getState(DownloadUrls.font1Url) != 3) {
                DownloadManager.download(DownloadUrls.font1Url, new FontDownloadListener(fontDlProgress1, DownloadUrls.font1Url));
            } else {
                loadFont(DownloadUrls.font1Url);
            }
        } else if (id == R.id.text_font2) {
            if (DownloadManager.getState(DownloadUrls.font2Url) != 3) {
                DownloadManager.download(DownloadUrls.font2Url, new FontDownloadListener(fontDlProgress2, DownloadUrls.font2Url));
            } else {
                loadFont(DownloadUrls.font2Url);
            }
        }
    }

    /**
     * Builds the screen: shows the editor bitmap, fits the sticker area to it, sets up sticker
     * icons and listeners, wires the main buttons and stubs, starts font loading and schedules the
     * first sticker.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root takes no layout params from the
        // container.
        View view = inflater.inflate(R.layout.fragment_text_sticker, null);
        view.setOnTouchListener(this);

        mCurrentBitmap = EditorBitmapHolder.getInstance().getBitmap();
        ((ImageView) view.findViewById(R.id.sticker_text_image))
                .setImageBitmap(mCurrentBitmap);

        mCurrentBubbleDrawableRes = R.drawable.sticker_background0;

        mStickerView = view.findViewById(R.id.sticker_text_view);
        mStickerView.setMinDistance(DensityUtils.dp2px(mActivity, 88));
        // Fits the sticker view to the image inside the area below the screen, less the bar height
        // and 72 dp. Example: a 1080 by 2340 px screen, a 150 px bar and 216 px for 72 dp give
        // 1974 px and a ratio of about 1.83; a 3000 by 4000 image has ratio 1.33, so only the
        // height changes, to 1080 times 1.33, about 1440 px.
        float imageHeight = (float) (mCurrentBitmap.getHeight());
        float imageWidth = mCurrentBitmap.getWidth();
        final float imageRatio = imageHeight / imageWidth;
        int lowerBarHeight = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.cancel_bar_height);
        int mPaddingRight = DensityUtils.dp2px(mActivity, 72);
        float mShowHeight = ScreenUtil.getScreenHeight(mActivity) - lowerBarHeight - mPaddingRight;
        float mScreenWidth = ScreenUtil.getScreenWidth(mActivity);
        final float showRatio = mShowHeight / mScreenWidth;
        ViewGroup.LayoutParams layoutParams = mStickerView.getLayoutParams();
        // A proportionally taller image shrinks the width to fit the height; equal ratios leave
        // the layout params as inflated.
        if (imageRatio > showRatio) {
            layoutParams.width = (int) (mShowHeight / imageRatio);
        } else if (imageRatio < showRatio) {
            layoutParams.height = (int) (mScreenWidth * imageRatio);
        }
        mStickerView.setLayoutParams(layoutParams);

        int icon = DensityUtils.dp2px(mActivity, 10);
        Drawable drawableClose = VectorDrawableCompat.create(mActivity.getResources(),
                R.drawable.vector_sticker_delete, null);
        // Two corner icons: one that deletes the sticker and one that rotates it, each with 10 dp
        // padding.
        StickerIcon leftBottomIcon = new StickerIcon(drawableClose, 0);
        leftBottomIcon.setIconPadding(icon);
        leftBottomIcon.setCallback(new StickerDeleteCallback());

        Drawable drawableZoom = VectorDrawableCompat.create(mActivity.getResources(),
                R.drawable.vector_sticker_rotate, null);
        StickerIcon rightTopIcon = new StickerIcon(drawableZoom, 3);
        rightTopIcon.setIconPadding(icon);
        rightTopIcon.setCallback(new StickerRotateCallback());
        mStickerView.setIcons(Arrays.asList(leftBottomIcon, rightTopIcon));
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        mStickerView.setOnStickerOperationListener(operationListener);
        mCancelImageView = view.findViewById(R.id.cancel_btn);
        mCancelImageView.setOnClickListener(this);
        mOkBtn = view.findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        mEditTextLayout = view.findViewById(R.id.edit_text_layout);
        mEditTextLayout.setOnClickListener(this);
        mEditText = view.findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(this);
        LinearLayout addTextLayout = view.findViewById(R.id.text_add);
        addTextLayout.setOnClickListener(this);
        PhotoUtils.setButtonContent(addTextLayout, R.drawable.vector_text_sticker_add, R.string.photoeditor_add);
        LinearLayout bgBtn = view.findViewById(R.id.bubble_background);
        bgBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(bgBtn, R.drawable.vector_text_sticker_bubble, R.string.photoeditor_bubble);
        LinearLayout stickerColorBtn = view.findViewById(R.id.sticker_color);
        stickerColorBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(stickerColorBtn, R.drawable.vector_text_sticker_color, R.string.photoeditor_color);
        LinearLayout styleBtn = view.findViewById(R.id.text_style);
        styleBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(styleBtn, R.drawable.vector_text_sticker_style, R.string.photoeditor_style);
        btnLayout = view.findViewById(R.id.btn_layout);

        mTextBgViewStub = view.findViewById(R.id.add_text_bg_layout);
        mTextBgViewStub.setOnInflateListener(this);
        mTextColorViewStub = view.findViewById(R.id.text_color_layout);
        mTextColorViewStub.setOnInflateListener(this);
        mTextStyleViewStub = view.findViewById(R.id.text_style_layout);
        mTextStyleViewStub.setOnInflateListener(this);

        // The callbacks mark the progress views as loaded; the views stay null until the style
        // panel is inflated, hence the null checks.
        FontLoadUtils.loadFonts(mActivity, new FontLoadUtils.FontLoadListener() {
            @Override
            public void onFont1Loaded() {
                if (fontDlProgress1 != null) {
                    fontDlProgress1.setState(3);
                }
            }

            @Override
            public void onFont2Loaded() {
                if (fontDlProgress2 != null) {
                    fontDlProgress2.setState(3);
                }
            }
        });

        // Cleared before the first sticker is added, so typing after that reaches the sticker.
        isSetText = false;

        // Clicks the add button 50 ms after creation, so the screen opens with one sticker whose
        // hint text fills the edit box through onStickerAdded.
        mStickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addTextLayout.performClick();
            }
        }, 50);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks the text watcher so edit box changes no longer reach stickers once the view is
        // gone; the download and font helpers are released as well.
        mEditText.removeTextChangedListener(this);
        DownloadManager.release();
        FontLoadUtils.release(mActivity);
    }

    /**
     * Returning true consumes every touch on the root view, so touches do not pass through to
     * views behind the fragment.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Runs once per stub, when it is first made visible, and wires the controls that stub
     * contains.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        int id = stub.getId();
        if (id == R.id.add_text_bg_layout) {
            RecyclerView recyclerView = inflated.findViewById(R.id.sticker_bg_recycler_view);
            int mDecorationVerticalLen =
                    mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
            // Adds right spacing after every bubble tile except the last, so the list does not end
            // in a gap.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int itemSum = parent.getAdapter().getItemCount();
                    int position = parent.getChildAdapterPosition(view);
                    if (position != itemSum - 1) {
                        outRect.right = mDecorationVerticalLen;
                    }
                }
            });
            LinearLayoutManager horizontalLayoutManager =
                    new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            mBgAdapter = new BgAdapter();
            recyclerView.setAdapter(mBgAdapter);
        } else if (id == R.id.text_color_layout) {
            mTextColorBtn = inflated.findViewById(R.id.text_color);
            mTextColorBtn.setOnClickListener(this);
            mBgColorBtn = inflated.findViewById(R.id.background_color);
            mBgColorBtn.setOnClickListener(this);
            mShadowColorBtn = inflated.findViewById(R.id.shadow_color);
            mShadowColorBtn.setOnClickListener(this);
            mColorSeekBar = inflated.findViewById(R.id.color_seek_bar);
            mColorSeekBar.setOnSeekBarChangeListener(this);
            ((TextView) mTextColorBtn).setTextColor(mActivity.getResources().getColor(R.color.this_blue));
            mCurrentSelectedColorBtn = mTextColorBtn;
        } else if (id == R.id.text_style_layout) {
            LinearLayout alignmentCenter = inflated.findViewById(R.id.alignment_center);
            alignmentCenter.setOnClickListener(this);
            PhotoUtils.setButtonContent(alignmentCenter, R.drawable.vector_text_sticker_alignment_center, R.string.photoeditor_alignment_center);
            LinearLayout alignmentLeft = inflated.findViewById(R.id.alignment_left);
            alignmentLeft.setOnClickListener(this);
            PhotoUtils.setButtonContent(alignmentLeft, R.drawable.vector_text_sticker_align_left, R.string.photoeditor_alignment_left);
            LinearLayout alignmentRight = inflated.findViewById(R.id.alignment_right);
            alignmentRight.setOnClickListener(this);
            PhotoUtils.setButtonContent(alignmentRight, R.drawable.vector_text_sticker_align_right, R.string.photoeditor_alignment_right);
            LinearLayout underline = inflated.findViewById(R.id.underline);
            underline.setOnClickListener(this);
            PhotoUtils.setButtonContent(underline, R.drawable.vector_text_sticker_underline, R.string.photoeditor_underline);
            LinearLayout textNormal = inflated.findViewById(R.id.text_normal);
            textNormal.setOnClickListener(this);
            PhotoUtils.setButtonContent(textNormal, R.drawable.vector_text_sticker_normal_text, R.string.photoeditor_normal);
            LinearLayout textBold = inflated.findViewById(R.id.text_bold);
            textBold.setOnClickListener(this);
            PhotoUtils.setButtonContent(textBold, R.drawable.vector_text_sticker_bold, R.string.photoeditor_bold);
            LinearLayout textItalic = inflated.findViewById(R.id.text_italic);
            textItalic.setOnClickListener(this);
            PhotoUtils.setButtonContent(textItalic, R.drawable.vector_text_sticker_italic, R.string.photoeditor_italic);

            LinearLayout font1 = inflated.findViewById(R.id.text_font1);
            font1.setOnClickListener(this);
            PhotoUtils.setButtonContent(font1, R.drawable.vector_text_sticker_font_crafty_girls, R.string.photoeditor_font1);
            fontDlProgress1 = inflated.findViewById(R.id.download_progress1);
            // Each progress view starts from the font's current download state and registers a
            // listener, so a download started earlier still reports into the newly inflated view.
            fontDlProgress1.setState(DownloadManager.getState(DownloadUrls.font1Url));
            DownloadManager.addListener(DownloadUrls.font1Url, new FontDownloadListener(fontDlProgress1, DownloadUrls.font1Url));
            LinearLayout font2 = inflated.findViewById(R.id.text_font2);
            font2.setOnClickListener(this);
            PhotoUtils.setButtonContent(font2, R.drawable.vector_text_sticker_font_zeyada, R.string.photoeditor_font2);
            fontDlProgress2 = inflated.findViewById(R.id.download_progress2);
            fontDlProgress2.setState(DownloadManager.getState(DownloadUrls.font2Url));
            DownloadManager.addListener(DownloadUrls.font2Url, new FontDownloadListener(fontDlProgress2, DownloadUrls.font2Url));
        }
    }

    /**
     * Converts the seek bar position to a color and applies it to the text, bubble or shadow of
     * the selected sticker, depending on the highlighted button; it runs for both user and
     * programmatic changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean onTouch) {
        synchronized (this) {
            TextSticker sticker = (TextSticker) mStickerView.getCurrentSticker();
            if (sticker == null) {
                noSelectedStickerTip(true);
                return;
            }
            int color = mColorSeekBar.getColor(progress);
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                sticker.setTextColor(color);
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                sticker.setBackgroundColor(color);
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                sticker.setShadowColor(color);
            }
            // The restyled sticker is passed back to the StickerView before the redraw.
            mStickerView.replace(sticker);
            mStickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Tells the color bar when a drag starts and ends.
        mColorSeekBar.setIsStartTouch(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mColorSeekBar.setIsStartTouch(false);
    }

    /**
     * Mirrors one font URL's download in one progress view; events for other names are ignored, so
     * several listeners can share the download manager.
     */
    class FontDownloadListener implements DownloadListener {
        DownloadProgressView progressView;
        String targetName;

        FontDownloadListener(DownloadProgressView progressView, String targetName) {
            this.progressView = progressView;
            this.targetName = targetName;
        }

        @Override
        public void onDownloadStart(String name) {
            if (name.equals(targetName)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadEnd(String name, int result) {
            // A result of 0 counts as success: the view shows the loaded state, a toast confirms,
            // and the font goes onto the selected sticker.
            boolean suc = result == 0;
            if (name.equals(targetName)) {
                if (suc) {
                    progressView.setState(3);
                    ToastUtils.show(mActivity, R.string.download_succeed);

                    loadFont(name);
                } else {
                    // On failure the view returns to state 0 and a failure toast is shown.
                    progressView.setState(0);
                    ToastUtils.show(mActivity, R.string.download_failed);
                }
            }
        }

        @Override
        public void onDownloadProgress(String name, long downloadSize, long fullSize) {
            if (name.equals(targetName)) {
                progressView.setState(2);
                // Progress is the fraction downloaded, for example 512 of 2048 bytes gives 0.25.
                progressView.setProgress(downloadSize / (float) fullSize);
            }
        }
    }

    /**
     * Supplies the bubble picker tiles from two parallel arrays indexed by position: the drawable
     * applied to a sticker and the thumbnail shown on the tile.
     */
    private class BgAdapter extends RecyclerView.Adapter<BgHolder> {
        /**
         * Must stay the same length and order as stickerIconIds; the item count comes from this
         * array.
         */
        private final int[] stickerBackgroundIds = {
                R.drawable.sticker_background0,
                R.drawable.sticker_background1,
                R.drawable.sticker_background2,
                R.drawable.sticker_background3,
                R.drawable.sticker_background4,
                R.drawable.sticker_background5,
                R.drawable.sticker_background6,
                R.drawable.sticker_background7,
                R.drawable.sticker_background8,
                R.drawable.sticker_background9,
                R.drawable.sticker_background10,
                R.drawable.sticker_background11,
                R.drawable.sticker_background12,
                R.drawable.sticker_background13,
                R.drawable.sticker_background14,
        };

        /**
         * Entry 0 is the plain option in both arrays; the others are thumbnails for the matching
         * bubble.
         */
        private final int[] stickerIconIds = {
                R.drawable.sticker_background0,
                R.drawable.sticker_background_default1,
                R.drawable.sticker_background_default2,
                R.drawable.sticker_background_default3,
                R.drawable.sticker_background_default4,
                R.drawable.sticker_background_default5,
                R.drawable.sticker_background_default6,
                R.drawable.sticker_background_default7,
                R.drawable.sticker_background_default8,
                R.drawable.sticker_background_default9,
                R.drawable.sticker_background_default10,
                R.drawable.sticker_background_default11,
                R.drawable.sticker_background_default12,
                R.drawable.sticker_background_default13,
                R.drawable.sticker_background_default14,
        };

        @Override
        public int getItemCount() {
            return stickerBackgroundIds.length;
        }

        @Override
        public void onBindViewHolder(@NonNull BgHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgHolder(
                    LayoutInflater.from(mActivity).inflate(R.layout.text_sticker_bg_item, parent, false));
        }
    }

    /**
     * One bubble tile; it remembers the bubble resource bound to it so a tap knows which bubble to
     * apply.
     */
    private class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final GradientDrawable drawable;
        private int drawableRes;
        private ImageView mImageView;

        public BgHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.sticker_bg_icon);
            itemView.setOnClickListener(this);
            // Each holder owns its own tile background with 3 dp corners, so recoloring one tile
            // does not affect the others.
            drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dp2px(mActivity, 3));
        }

        public void bind(int position) {
            int color;
            // Tile colors repeat every four positions: 0, 4, 8 use color1, 1, 5, 9 use color0, and
            // so on; the default branch cannot be reached for non-negative positions.
            switch (position % 4) {
                case 0:
                    color = mActivity.getResources().getColor(R.color.sticker_bg_color1);
                    break;
                case 1:
                    color = mActivity.getResources().getColor(R.color.sticker_bg_color0);
                    break;
                case 2:
                    color = mActivity.getResources().getColor(R.color.sticker_bg_color2);
                    break;
                case 3:
                    color = mActivity.getResources().getColor(R.color.sticker_bg_color3);
                    break;
                default:
                    color = -1;
                    break;
            }
            drawable.setColor(color);
            itemView.setBackground(drawable);
            drawableRes = mBgAdapter.stickerBackgroundIds[position];
            // The tile matching the remembered bubble gets the frame foreground; the cast needs
            // the item root to be a FrameLayout.
            if (drawableRes == mCurrentBubbleDrawableRes) {
                ((FrameLayout) itemView).setForeground(
                        ContextCompat.getDrawable(mActivity, R.drawable.sticker_text_bubble_frame));
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
            mImageView.setImageResource(mBgAdapter.stickerIconIds[position]);
        }

        @Override
        public void onClick(View v) {
            // Applies this bubble to the selected sticker, or with no stickers at all creates one
            // using it.
            Sticker sticker = mStickerView.getCurrentSticker();
            if (sticker == null) {
                if (mStickerView.getStickerCount() == 0) {
                    if (drawableRes == R.drawable.sticker_background0) {
                        mStickerView.addSticker(createTextStickerWithColor());
                    } else {
                        mStickerView.addSticker(createTextStickerWithPicture(null, drawableRes));
                    }
                } else {
                    // Stickers exist but none is selected, so only the tip appears and the
                    // remembered bubble stays unchanged.
                    noSelectedStickerTip(false);
                    return;
                }
            } else {
                // Position 0 restores the plain look: a transparent 150 by 50 dp background, 4 dp
                // insets, white text at size 18, keeping the sticker's text and alignment.
                if (getAdapterPosition() == 0) {
                    GradientDrawable bubbleDrawable = new GradientDrawable();
                    bubbleDrawable.setColor(0);
                    bubbleDrawable.setSize(DensityUtils.dp2px(mActivity, 150),
                            DensityUtils.dp2px(mActivity, 50));
                    int padding = DensityUtils.dp2px(mActivity, 4);
                    ((TextSticker) sticker).setTextColor(-1);
                    ((TextSticker) sticker).setTextSize(18);
                    ((TextSticker) sticker).setBackground(bubbleDrawable,
                            padding, padding, padding, padding);
                } else {
                    createTextStickerWithPicture((TextSticker) sticker, drawableRes);
                }
                ((TextSticker) sticker).updateLayout();
                mStickerView.invalidate();
            }
            // The chosen bubble is remembered for later stickers, and the whole list is rebound so
            // the frame moves to this tile.
            mCurrentBubbleDrawableRes = drawableRes;
            mBgAdapter.notifyDataSetChanged();
        }
    }
}
