/*
 * Lists downloadable background or sticker groups and hands on the one the user picks. A caller
 * opens it for a result, passing a module index and a source. bindView starts a resource version
 * check; on success, JSON from CameraPrefs is parsed into a DownloadBean that backs a RecyclerView
 * of groups. Tapping a row, or the download button of a group not yet on disk, opens
 * MoreDetailsActivity. A downloaded group, or a RESULT_OK from details naming a group, is either
 * forwarded to PictureSelectActivity or returned as the result, and then the activity ends. One
 * shared Intent field carries that reply.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.prisario.photoeditor.model.download.DownloadManager;
import decoration.SpacingItemDecoration;

import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.model.download.ResourceVersionChecker;
import com.prisario.photoeditor.myview.NewTagView;
import com.prisario.photoeditor.myview.SquareImageView;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import app.camera.ScreenUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * 更多下载页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, ResourceVersionChecker.ResourceCheckCallback {
    public static final int REQUEST_DETAILS = 2;
    public static final String INDEX_KEY = "INDEX_KEY";
    public static final String SOURCE_KEY = "SOURCE_KEY";
    public static final String LOCAL_DATA_CHANGE = "LOCAL_DATA_CHANGE";
    /**
     * 0 selects backgrounds and 1 stickers for the item count and each row's bind; any other value
     * gives an empty list.
     */
    private int mModuleIndex = 0;
    /**
     * Where a picked group goes: 0 opens PictureSelectActivity, while 1 to 3 return it to the
     * caller as USE_GROUP.
     */
    private int mSource = 0;
    private DownloadBean downloadBean;// 下载实体类
    private GroupAdapter groupAdapter;
    /**
     * Row last sent to details, refreshed when details comes back with RESULT_OK.
     */
    private int lastOpenIndex;
    public static final String USE_GROUP = "USE_GROUP";
    /**
     * Single reply Intent, created in bindView and reused both for forwarding and for setResult.
     */
    private Intent intent;
    /**
     * Written by every row bind, so it holds the folder of whichever row was bound most recently.
     */
    private String savePath;
    private CircularProgressDrawable mProgressDrawable;

    /**
     * Both overloads start this screen for a result, so a group chosen under sources 1 to 3 comes
     * back to the activity or fragment that opened it.
     */
    public static void openActivity(Activity activity, int drawMouduleIndex, int source, int REQUEST_CODE) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra(INDEX_KEY, drawMouduleIndex);
        intent.putExtra(SOURCE_KEY, source);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openActivity(Fragment fragment, int drawMouduleIndex, int source, int REQUEST_CODE) {
        Intent intent = new Intent(fragment.getActivity(), MoreActivity.class);
        intent.putExtra(INDEX_KEY, drawMouduleIndex);
        intent.putExtra(SOURCE_KEY, source);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Missing extras fall back to 0, which means backgrounds and the PictureSelectActivity
        // route.
        mModuleIndex = getIntent().getIntExtra(INDEX_KEY, 0);
        mSource = getIntent().getIntExtra(SOURCE_KEY, 0);


        // On M and up the layout runs under the status bar with dark status icons; the toolbar
        // then gets top padding through ScreenUtils.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ScreenUtils.applyTopPadding(this, toolbar);
        // The navigation icon lands in onClick, which acts as back.
        toolbar.setNavigationOnClickListener(this);
        // Any module index other than 0 gets the sticker title.
        toolbar.setTitle(mModuleIndex == 0 ? R.string.background : R.string.sticker);

        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        // The spinner is drawn as the progress view's background; processing(boolean) starts and
        // stops it.
        mProgressDrawable = PhotoUtils.createProgressDrawable(this);
        findViewById(R.id.process_progress).setBackground(mProgressDrawable);
        // 创建返回的intent
        intent = new Intent();
        // The list is built only after this check answers; onSucceed and onFailed do their view
        // work through runOnUiThread so it runs on the main thread.
        ResourceVersionChecker.checkInBackground(this, this, true);
    }

    /**
     * Host for the RecyclerView that setData adds in code.
     */
    private FrameLayout contentLayout;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is refreshed first because its download state may have changed in details. A
        // null USE_GROUP keeps this screen open. Example: with source 2 and group "Love", the
        // reply carries USE_GROUP "Love" with RESULT_OK and the activity ends. With source 0, the
        // same name goes to PictureSelectActivity as OPEN_GROUP_NAME with MODULE_ID 1. A source
        // outside 0 to 3 matches no case but still ends the activity.
        if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK) {
            groupAdapter.notifyItemChanged(lastOpenIndex);
            String group_name = data.getStringExtra(USE_GROUP);
            if (group_name == null) {
                return;
            }
            switch (mSource) {
                case 0:
                    intent.setClass(this, PictureSelectActivity.class);
                    intent.putExtra("MODULE_ID", 1);
                    intent.putExtra("OPEN_KEY", mModuleIndex);
                    intent.putExtra("OPEN_GROUP_NAME", group_name);
                    startActivity(intent);
                    break;
                case 1:
                case 2:
                case 3:
                    intent.putExtra(USE_GROUP, group_name);
                    setResult(Activity.RESULT_OK, intent);
                    break;
            }
            AndroidUtil.end(this);
        }
    }

    /**
     * Runs only after downloadBean is parsed, because getItemCount reads it as soon as the adapter
     * is attached. The list is built in code with 16dp side padding, a vertical layout and 8dp
     * spacing.
     */
    private void setData() {
        processing(false);
        groupAdapter = new GroupAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        int padding = DensityUtils.dp2px(this, 16);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int space = DensityUtils.dp2px(this, 8);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, false, true, space, space));
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    public void onClick(View v) {
        this.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DownloadManager is released when this screen is destroyed.
        DownloadManager.release();
    }

    @Override
    public void onFailed(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure stops the spinner, shows errorCode through ToastUtils and reveals the
                // network error layout.
                processing(false);
                ToastUtils.show(MoreActivity.this, errorCode);
                showNetworkWrong();
            }
        });
    }

    @Override
    public void onSucceed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processing(false);
                // Group data is read as JSON from CameraPrefs and parsed with Gson, and setData
                // then builds the list from it.
                String dataJson = CameraPrefs.getInstance().getDataJson();
                downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
                setData();
            }
        });
    }


    private class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        private LayoutInflater inflater;

        public GroupAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = inflater.inflate(R.layout.more_group_item, parent, false);
            return new GroupHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count follows mModuleIndex: backgrounds for 0, stickers for 1, and no rows for
            // any other value.
            switch (mModuleIndex) {
                case 0:
                    return downloadBean.getBackgrounds().size();
                case 1: // 贴纸
                    return downloadBean.getStickers().size();
                default:
                    return 0;
            }

        }
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mGroupName;
        private TextView mGroupSize;
        private SquareImageView mGroupImagePreview;
        private ButtonProgressView mDownload; //下载进度
        private DownloadBean.GroupBean groupBean;
        private NewTagView newTagView;//new

        public GroupHolder(View itemView) {
            super(itemView);

            newTagView = (NewTagView) itemView.findViewById(R.id.newTagView);
            mGroupImagePreview = (SquareImageView) itemView.findViewById(R.id.group_image_preview);
            mGroupName = (TextView) itemView.findViewById(R.id.group_name);
            mGroupSize = (TextView) itemView.findViewById(R.id.group_size);
            mDownload = (ButtonProgressView) itemView.findViewById(R.id.group_download);

            itemView.setOnClickListener(this);
            mDownload.setOnClickListener(this);
        }

        public void bind(int position) {
            String group_size = null;
            // The group, its count label and its folder come from the list for the current module.
            // Example: sticker group "Love" maps to downloadDir + "/Sticker/Love".
            switch (mModuleIndex) {//判断模块 背景和贴纸
                case 0://背景
                    groupBean = downloadBean.getBackgrounds().get(position);
                    group_size = String.format(MoreActivity.this.getString(R.string.backgrounds), groupBean.getDataList().size());
                    savePath = DownloadHelper.downloadDir + "/Background/" + groupBean.getGroup_name();
                    break;
                case 1://贴纸
                    groupBean = downloadBean.getStickers().get(position);
                    group_size = String.format(MoreActivity.this.getString(R.string.stickers), groupBean.getDataList().size());
                    savePath = DownloadHelper.downloadDir + "/Sticker/" + groupBean.getGroup_name();
                    break;
            }
            mGroupName.setText(FilterNames.getLocalizedFilterName(MoreActivity.this, groupBean.getGroup_name()));
            mGroupSize.setText(group_size);

            List<DownloadBean.GroupBean.DataListBean> dataList = groupBean.getDataList();
            // The preview is tagged with its row position under its own view id, and the same id
            // and position go to the image loader along with the URL built from resourceBaseUrl.
            mGroupImagePreview.setTag(R.id.group_image_preview, position);
            ImageLoadUtils.loadCircleImageWithTag(MoreActivity.this, DownloadUrls.resourceBaseUrl + groupBean.getPreview_bg_url(),
                    R.drawable.loading_fail, 8, mGroupImagePreview, R.id.group_image_preview, position);
            // State 2 means every file of the group is present under savePath, and 0 means not;
            // onClick acts on exactly these two values.
            if (FileUtils2.allFilesDownloaded(dataList, savePath)) {// 已下载
                mDownload.setState(2);
            } else {// 没有下载
                mDownload.setState(0);
            }

            // The new badge shows only when newTag is 1.
            newTagView.setVisibility(groupBean.getNewTag() == 1 ? View.VISIBLE : View.GONE);
        }


        @Override
        public void onClick(View v) {
            DownloadBean.GroupBean group;
            // The position is read from the adapter at click time, not kept from bind.
            int position = getAdapterPosition();
            if (v.getId() == R.id.group_download) {// 如果点击的是下载按钮
                // In state 0 the button opens details. In state 2 the group is used at once with
                // the same routing as onActivityResult, except that an unknown source returns
                // without ending the screen. Any other state does nothing.
                if (mDownload.getState() == 0) {
                    showDetails(position);// 跳转到详情下载界面
                } else if (mDownload.getState() == 2) {// 已经下载，直接返回。
                    group = groupBean;
                    String group_name = group.getGroup_name();
                    switch (mSource) {
                        case 0:
                            intent.setClass(MoreActivity.this, PictureSelectActivity.class);
                            intent.putExtra("MODULE_ID", 1);
                            intent.putExtra("OPEN_KEY", mModuleIndex);
                            intent.putExtra("OPEN_GROUP_NAME", group_name);
                            startActivity(intent);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            intent.putExtra(USE_GROUP, group_name);
                            setResult(Activity.RESULT_OK, intent);
                            break;
                        default:
                            return;
                    }
                    AndroidUtil.end(MoreActivity.this);
                }
            } else {// 点击的是item，非下载按钮。
                // A tap anywhere else on the row opens details.
                showDetails(position);
            }
        }


        /**
         * 打开详情
         */
        public void showDetails(int index) {
            // The index is kept for onActivityResult, while the group sent to details is this
            // holder's bound groupBean.
            lastOpenIndex = index;
            MoreDetailsActivity.openActivity(MoreActivity.this, mModuleIndex, groupBean, REQUEST_DETAILS);
        }
    }

    public void processing(boolean enable) {
        if (enable) {
            mProgressDrawable.start();
        } else {
            mProgressDrawable.stop();
        }
    }

    /**
     * 网络错误显示
     */
    private void showNetworkWrong() {
        processing(false);
        // The null check skips inflation once the stub is no longer found in the view tree.
        ViewStub viewStub = (ViewStub) findViewById(R.id.network_wrong);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    public void upDataState() {
        // The adapter exists only after onSucceed, so before the list is built this does nothing.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }
}
