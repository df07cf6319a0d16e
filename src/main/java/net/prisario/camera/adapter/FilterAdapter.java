/*
 * Builds one row per entry of FilterRegistry.types, showing its icon and title and marking as
 * selected the row whose filter name matches the saved filter id. Entries that carry a download
 * key also show a download state from DownloadManager. Each holder registers itself as a listener
 * when bound, and updates its progress view from the start, progress and end callbacks whose key
 * matches the item it currently shows. A click on an unselected row either starts a download or
 * passes the row position to CameraActivity.switchFilterIdTo, so row positions must stay in
 * FilterRegistry.types order.
 */
package net.prisario.camera.adapter;

import android.graphics.Outline;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.engine.filter.type.FilterType;
import net.prisario.camera.common.utils.CameraSettings;
import net.prisario.camera.common.utils.FilterIds;
import net.prisario.camera.common.utils.FilterRegistry;

import photo.selfie.beauty.candy.camera.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyHolder> {

    private final LayoutInflater inflater;
    private final FilterItem[] items;
    private CameraActivity activity;

    public FilterAdapter(CameraActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The array is sized to the registry, so adapter position i always maps to
        // FilterRegistry.types[i].
        items = new FilterItem[FilterRegistry.types.length];
        for (int i = 0; i < items.length; i++) {
            FilterItem filterItem = new FilterItem();

            // filters from index 40 on have to be downloaded
            if (i >= 40) {
                // The key index is offset by 40, so item 42 takes FilterIds.keys[2]; keys needs at
                // least types.length minus 40 entries, or this throws
                // ArrayIndexOutOfBoundsException.
                filterItem.downloadKey = FilterIds.keys[i - 40];
            }

            filterItem.type = FilterRegistry.types[i];
            filterItem.title = FilterRegistry.getTitle(filterItem.type);
            filterItem.iconRes = FilterRegistry.getIconRes(filterItem.type);

            items[i] = filterItem;
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.bind(items[position]);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_tab, parent, false));
    }

    private static class FilterItem {
        int iconRes;
        int title;
        FilterType type;
        String downloadKey;
    }

    class MyHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, DownloadListener {

        public final ImageView icon;
        public final TextView name;
        private final DownloadProgressView mDownloadProgressView;
        /**
         * Stays null until the first bind, which is why every download callback checks it first.
         */
        private FilterItem datum;

        public MyHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            mDownloadProgressView = (DownloadProgressView) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
            if (Build.VERSION.SDK_INT >= 21) {
                itemView.setClipToOutline(true);
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline is rebuilt from the view's current size, with a 2dp corner
                        // radius converted to pixels; it is only applied on API 21 and above.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(activity, 2f));
                    }
                });
            }

        }

        public void bind(FilterItem datum) {
            // Glide loads the drawable resource id with disk caching turned off.
            this.datum = datum;
            ((RequestBuilder) Glide.with(activity).load(Integer.valueOf(this.datum.iconRes)).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(icon);
            name.setText(this.datum.title);
            // A missing saved id counts as FilterType.NONE, so the NONE row shows as selected by
            // default.
            String filterId = CameraSettings.getInstance().getFilterId();
            if (filterId == null) {
                filterId = FilterType.NONE.name();
            }
            name.setSelected(this.datum.type.name().equals(filterId));
            // Items without a key get state 3, the same state a successful download sets, so they
            // act as ready to use.
            int state;
            if (this.datum.downloadKey != null) {
                state = DownloadManager.getState(this.datum.downloadKey);
            } else {
                state = 3;
            }
            mDownloadProgressView.setState(state);
            if (this.datum.downloadKey != null) {
                // The holder registers on every bind. A recycled holder may still get callbacks
                // for an earlier key, but those are ignored because they no longer match
                // datum.downloadKey.
                DownloadManager.addListener(this.datum.downloadKey, this);
            }
        }

        @Override
        public void onClick(View v) {
            // The selected row is the current filter, so tapping it again does nothing.
            if (name.isSelected()) return;
            int state;
            if (datum.downloadKey != null) {
                state = DownloadManager.getState(datum.downloadKey);
            } else {
                state = 3;
            }

            // State 1 is set when a download is requested and state 2 while one runs, so repeated
            // taps are ignored; 0 starts a download, and any other state switches the filter.
            if (state == 2 || state == 1) {
                // do nothing
            } else if (state == 0) {
                // State 1 is shown at once, before DownloadManager reports a start.
                mDownloadProgressView.setState(1);
                DownloadManager.download(datum.downloadKey, this);
            } else {
                // The adapter position is used as the index in registry order.
                activity.switchFilterIdTo(v, getAdapterPosition());
            }
        }

        @Override
        public void onDownloadEnd(String key, int result) {
            // Only a result of 0 counts as success; any other value resets the row to state 0 and
            // shows a failure toast.
            boolean status = result == 0;
            if (datum == null) return;
            if (key.equals(datum.downloadKey)) {
                if (status) {
                    mDownloadProgressView.setState(3);
                } else {
                    mDownloadProgressView.setState(0);
                    ToastUtils.show(activity, R.string.download_failed);
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
            if (datum == null) return;
            if (key.equals(datum.downloadKey)) {
                mDownloadProgressView.setState(2);
                // For example, 512 of 2048 gives 0.25; a total of 0 gives NaN or infinity from
                // float division rather than an exception.
                mDownloadProgressView.setProgress(((float) current)/total);
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (datum == null) return;
            if (key.equals(datum.downloadKey)) {
                mDownloadProgressView.setState(2);
                mDownloadProgressView.setProgress(0f);
            }
        }
    }
}
