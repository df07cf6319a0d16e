/*
 * Presents one gift full-screen with its icon, title, description and a download button, plus a
 * row of further gifts, and opens whichever gift the user taps. openGiftDisplay packs the gifts
 * into the intent, but the callback cannot travel in an intent, so it is parked in a static map
 * under a generated key. onCreate reads these back, reports a failed load if no gift arrived, and
 * otherwise builds the views and reports the ad as opened. Closing is reported by whichever of
 * finish or onDestroy runs first, because releaseListener drops the callback after the first
 * report.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import com.prisario.adv.listener.OnAdLoadListener;
import com.prisario.appwall.data.GiftGroup;
import com.prisario.appwall.image.ImageLoader;
import com.prisario.appwall.util.GiftUtils;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {

    private static final String KEY_LISTENER = "KEY_LISTENER";

    private static final String KEY_GIFT = "KEY_GIFT";

    private static final String KEY_GIFT_LIST = "KEY_GIFT_LIST";

    private GiftEntity mGiftEntity;
    private ArrayList<GiftEntity> mGiftList;



    /**
     * Shared across instances, this map holds callbacks between openGiftDisplay and onCreate,
     * keyed by the string passed in the intent; releaseListener removes each entry.
     */
    private static final Map<String, OnAdLoadListener> LISTENER_HOLDER = new HashMap<String, OnAdLoadListener>();

    private OnAdLoadListener mOnAdLoadListener;
    private String mListenerKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before any content view is set, as requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Without a gift there is nothing to show, so any callback hears a failed load and the
        // activity closes before inflating anything.
        if (getGiftData(getIntent()) == false) {
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onAdLoaded(false);
                releaseListener();
            }
            finish();
            return;
        }

        setContentView(Layouts.activity_gift_display);
        setupGiftEntity();
        setupDownloadView();
        setupGiftList();

        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onAdOpened();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean getGiftData(Intent intent) {
        if (intent != null) {
            mGiftEntity = intent.getParcelableExtra(KEY_GIFT);
            mGiftList = intent.getParcelableArrayListExtra(KEY_GIFT_LIST);
            mListenerKey = intent.getStringExtra(KEY_LISTENER);
            if (mListenerKey != null) {
                mOnAdLoadListener = LISTENER_HOLDER.get(mListenerKey);
            }
        }
        // Only the main gift is required; the list and the callback key may be absent and leave
        // their fields null.
        return mGiftEntity != null;
    }

    private void setupGiftEntity() {
        ImageView iconView = (ImageView) findViewById(ViewIds.gift_display_icon);
        TextView titleView = (TextView) findViewById(ViewIds.gift_display_title);
        TextView desView = (TextView) findViewById(ViewIds.gift_display_des);
        titleView.setText(mGiftEntity.getTitle());
        desView.setText(GiftUtils.formatDescription(this, mGiftEntity.getDescription()));
        ImageLoader.load(iconView, mGiftEntity.getIconUrl());
        iconView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        desView.setOnClickListener(this);
        findViewById(ViewIds.appwall_details_group).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void setupDownloadView() {
        TextView downloadView = (TextView) findViewById(ViewIds.gift_display_download);
        // The background is a selector built from the app's blue colour, a translucent white and a
        // 100dp size, the same as the pager item's install button.
        ViewUtil.setBackground(downloadView, DrawableUtils.createSelector(getResources().getColor(ColorRes.appwall_color_blue), 0x33ffffff, DensityUtils.dp2px(this, 100f)));
        downloadView.setOnClickListener(this);
        // 下载图标
        int textViewHeight = ((int) downloadView.getTextSize()) + DensityUtils.dp2px(this, 4f);
        Drawable drawable = getResources().getDrawable(DrawableRes.gift_display_google);
        // setCompoundDrawables draws with the drawable's own bounds, so a square is set first at
        // text size plus 4dp; for example, 42px text at density 3 gives 42 + 12 = 54px.
        drawable.setBounds(0, 0, textViewHeight, textViewHeight);
        downloadView.setCompoundDrawables(drawable, null, null, null);
        // 关闭
        TextView closeView = (TextView) findViewById(ViewIds.gift_display_close);
        closeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeView.setOnClickListener(this);
    }

    private void setupGiftList() {
        ViewGroup giftGroup = (ViewGroup) findViewById(ViewIds.gift_display_gift);
        // Child slots are matched to gifts by index: with 4 slots and 2 gifts, slots 0 and 1 are
        // filled and slots 2 and 3 turn invisible but keep their space, and gifts beyond the slot
        // count are not shown.
        int gifts = mGiftList == null ? 0 : mGiftList.size();
        int count = giftGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i >= gifts) {
                View view = giftGroup.getChildAt(i);
                view.setVisibility(View.INVISIBLE);
            } else {
                fillGiftToView(mGiftList.get(i), giftGroup.getChildAt(i));
            }
        }
    }

    private void fillGiftToView(GiftEntity entity, View view) {

        ImageView iconView = (ImageView) view.findViewById(ViewIds.adv_gift_icon);
        TextView titleView = (TextView) view.findViewById(ViewIds.adv_gift_title);

        titleView.setText(entity.getTitle());
        ImageLoader.load(iconView, entity.getIconUrl());
        // onClick reads this tag for any view that is not one of the main gift's views.
        view.setTag(entity);
        view.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.gift_display_close) {
            finish();
        } else if (v.getId() == ViewIds.gift_display_download || v.getId() == ViewIds.gift_display_icon || v.getId() == ViewIds.gift_display_title
                || v.getId() == ViewIds.gift_display_des || v.getId() == ViewIds.appwall_details_group) {
            // The gift is marked clicked and the screen is closed before the gift is opened, so
            // any onAdClosed callback fires before openGift runs.
            setGiftEntityClicked(mGiftEntity);
            finish();
            AppWallManager.getInstance().openGift(mGiftEntity);
        } else {
            GiftEntity giftEntity = (GiftEntity) v.getTag();
            setGiftEntityClicked(giftEntity);
            finish();
            AppWallManager.getInstance().openGift(giftEntity);
        }
    }

    /**
     * Marks the first gift in the manager's current group that equals the given one, and does
     * nothing when either is null or no entry matches.
     */
    private void setGiftEntityClicked(GiftEntity entity) {
        GiftGroup group = AppWallManager.getInstance().getGiftGroup();
        if (entity == null || group == null) {
            return;
        }
        List<GiftEntity> gifts = group.getGifts();
        for (GiftEntity gift : gifts) {
            if (gift.equals(entity)) {
                gift.setClicked(true);
                break;
            }
        }

    }

    @Override
    public void finish() {
        // The close is reported at the first finish; the later onDestroy finds the callback
        // already released and reports nothing.
        super.finish();
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onAdClosed();
            releaseListener();
        }
    }

    @Override
    protected void onDestroy() {
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onAdClosed();
            releaseListener();
        }
        super.onDestroy();
    }

    /**
     * Removing the map entry lets the static map drop the callback, and nulling the field turns
     * every later close report into a no-op.
     */
    private void releaseListener() {
        if (mListenerKey != null) {
            LISTENER_HOLDER.remove(mListenerKey);
        }
        mOnAdLoadListener = null;
    }

    public static void openGiftDisplay(Context context, GiftEntity gift, ArrayList<GiftEntity> list, OnAdLoadListener listener) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (gift != null) {
            intent.putExtra(KEY_GIFT, gift);
            if (listener != null) {
                // The current time in milliseconds becomes the key that onCreate uses to find the
                // callback again.
                String key = String.valueOf(System.currentTimeMillis());
                LISTENER_HOLDER.put(key, listener);
                intent.putExtra(KEY_LISTENER, key);
            }
            if (list != null) {
                intent.putParcelableArrayListExtra(KEY_GIFT_LIST, list);
            }
            // Starting an activity from a context that is not an activity needs the new task flag.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (listener != null) {
            listener.onAdLoaded(false);
        }
    }
}
