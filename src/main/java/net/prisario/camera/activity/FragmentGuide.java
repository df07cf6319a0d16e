/*
 * Shows a three-page swipeable guide in which each page is a pre-built view and the title, message
 * and controls below the pager follow the selected page. onCreateView inflates the pages, sizes
 * them and hands them to GuidePagerAdapter. It sets a GuidePageListener that receives this
 * fragment and the indicator, and then calls changeValState(0) so the text matches the first page
 * before any swipe. The "know" button and the checkbox only appear on the last page, and both
 * write through CameraSettings or the host activity. mContext is captured in onAttach, so it is
 * set before onCreateView uses it.
 */
package net.prisario.camera.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ScreenUtil;

import java.util.ArrayList;

import net.prisario.camera.common.utils.CameraSettings;
import net.prisario.camera.widget.PagerIndicator;

import photo.selfie.beauty.candy.camera.R;

public class FragmentGuide extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTxtTitle;
    private TextView mTxtMessage;
    private TextView mBtnKnow;
    private AppCompatCheckBox checkBox;
    private Context mContext;

    /**
     * Indexed by pager position, so each array must have one entry per page (three), in the same
     * order as the pages added in onCreateView.
     */
    private static final int[] TITLE_VAL = {
            R.string.libfile_accredit_title_1,
            R.string.libfile_accredit_title_2,
            R.string.libfile_accredit_title_3
    };

    private static final int[] MESSAGE_VAL = {
            R.string.libfile_accredit_message_1,
            R.string.libfile_accredit_message_2,
            R.string.libfile_accredit_message_3
    };

    /**
     * Position must be 0 to 2, or the array lookups throw. Index 2 is the last page, the only one
     * where the dismiss button can show.
     */
    final void changeValState(int position) {
        mTxtTitle.setText(TITLE_VAL[position]);
        mTxtMessage.setText(MESSAGE_VAL[position]);
        mBtnKnow.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        // The checkbox needs both the last page and a stored guide count above 3. For example, a
        // count of 4 on page 2 shows it, while a count of 3 on page 2 hides it. INVISIBLE rather
        // than GONE keeps the layout from shifting between pages.
        checkBox.setVisibility((position == 2 && CameraSettings.getInstance().getSdcardGuideCount() > 3) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Serves a fixed list of already-inflated views. The object returned for each page is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public GuidePagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list is treated as zero pages rather than throwing.
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same view instance is reused whenever the pager re-creates this page, so it must
            // be removed in destroyItem before it can be added again.
            final View v = views.get(position);

            ((ViewPager) container).addView(v);

            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            final View v = views.get(position);

            ((ViewPager) container).removeView(v);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params from the XML are not applied here. The
        // page roots below get explicit params instead.
        View mainView = inflater.inflate(R.layout.activity_guide, null);
        ViewPager viewPager = (ViewPager) mainView.findViewById(R.id.libfile_accredit_viewpager);
        mTxtTitle = (TextView) mainView.findViewById(R.id.guide_title);
        mTxtMessage = (TextView) mainView.findViewById(R.id.guide_message);
        PagerIndicator indicator = (PagerIndicator) mainView.findViewById(R.id.guide_indicator);
        // The indicator is told there are three pages to match the three views added below, and
        // page 0 is marked selected by hand because no page-change event fires for the initial
        // page.
        indicator.setCircleCount(3);
        indicator.onPageSelected(0);
        mBtnKnow = (TextView) mainView.findViewById(R.id.libfile_button_know);
        checkBox = (AppCompatCheckBox) mainView.findViewById(R.id.checkbox_layout);
        mBtnKnow.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        // Width is 90% of the screen and is applied to the content of every page, so all three
        // pages share one width. This relies on mContext having been set in onAttach.
        final int width = ScreenUtil.getScreenWidth(mContext, 0.9f);

        View item1 = inflater.inflate(R.layout.libfile_accredit_view1, null);
        FrameLayout layout1 = (FrameLayout) item1.findViewById(R.id.libfile_accredit_view1_layout);
        TextView titleView = layout1.findViewById(R.id.libfile_dialog_title);
        TextView messageView = layout1.findViewById(R.id.libfile_dialog_message);
        TextView cancelView = layout1.findViewById(R.id.libfile_dialog_button_cancel);
        TextView confirmView = layout1.findViewById(R.id.libfile_dialog_button_confirm);

        // Fixed ARGB colours are applied in code to the sample dialog's title, message and both
        // buttons.
        titleView.setTextColor(0xff000000);
        messageView.setTextColor(0xff666666);
        cancelView.setTextColor(0xff007aff);
        confirmView.setTextColor(0xff007aff);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        View item2 = inflater.inflate(R.layout.libfile_accredit_view2, null);
        ImageView layout2 = (ImageView) item2.findViewById(R.id.libfile_accredit_view2_layout);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        View item3 = inflater.inflate(R.layout.libfile_accredit_view3, null);
        ImageView layout3 = (ImageView) item3.findViewById(R.id.libfile_accredit_view3_layout);
        layout3.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        ArrayList<View> listPager = new ArrayList<>(3);
        listPager.add(item1);
        listPager.add(item2);
        listPager.add(item3);

        viewPager.setAdapter(new GuidePagerAdapter(listPager));

        // The listener is given this fragment and the indicator, so page changes can reach both.
        viewPager.setOnPageChangeListener(new GuidePageListener(this, indicator));
        // Fills the title, message and controls for page 0, since no page-change callback runs for
        // the starting page.
        changeValState(0);
        return mainView;
    }

    @Override
    public void onAttach(Context contxt) {
        super.onAttach(contxt);
        this.mContext = contxt;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.checkbox_layout:
                // The checked state is stored straight away on every toggle, not when the guide is
                // closed.
                CameraSettings.getInstance().setGuideChecked(b);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.libfile_button_know:
                ((SettingActivity) mContext).superOnBackPressed();
                break;
        }
    }
}
