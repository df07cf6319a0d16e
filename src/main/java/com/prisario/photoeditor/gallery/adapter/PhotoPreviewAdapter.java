/*
 * Pages through images and videos as full-screen previews with pinch zoom. A full bind loads the
 * preview, using the rotated loader when the entity's orientation is not 0. The payloads "ROTATE"
 * and "RESET" reload the rotated preview or reset the zoom without a full bind. A tap on the play
 * icon starts playback from this position, and other taps go to the host activity.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.gallery.core.data.image.ImageLoader;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.view.subscaleview.ScaleImageView;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.PreviewHolder> {
    private final BaseGalleryActivity activity;
    /**
     * Held by reference, not copied; positions index straight into it, and the same list is handed
     * to the video player.
     */
    private List<ImageEntity> images;

    public PhotoPreviewAdapter(BaseGalleryActivity activity, List<ImageEntity> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        holder.loadImage(images.get(position));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. Anything else, including an empty list, goes to the
        // base class, which calls the two-argument onBindViewHolder for a full load.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.rotateImage(images.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // The reset is skipped while the view has no image ready.
            if (holder.mImageView.isReady()) {
                holder.mImageView.resetScaleAndCenter();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(activity.getLayoutInflater().inflate(R.layout.item_photo_preview, parent, false));
    }

    class PreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mVideoIcon;
        ScaleImageView mImageView;
        public ImageEntity imageEntity;

        PreviewHolder(View itemView) {
            super(itemView);
            mVideoIcon = itemView.findViewById(R.id.preview_video_icon);
            mVideoIcon.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.preview_image_view);
            mImageView.setOnClickListener(this);
            // Caps the zoom at a scale of 6.
            mImageView.setMaxScale(6.0f);
        }

        void loadImage(ImageEntity image) {
            imageEntity = image;
            // Videos show the play icon, and zoom is turned off for them below, so only still
            // images can be pinched.
            mVideoIcon.setVisibility(image.isImage() ? View.GONE : View.VISIBLE);
            // Orientation 0 uses the plain loader; any other value uses the rotated one.
            if (image.getOrientation() == 0) {
                ImageLoader.loadPreview(activity, image, mImageView);
            } else {
                ImageLoader.loadRotatedPreview(activity, image, mImageView);
            }
            mImageView.setZoomEnabled(image.isImage());
        }

        @Override
        public void onClick(View v) {
            // The play icon plays the video in the player, with the preview's videos as its list.
            // Any other tap toggles the host's controls; hosts not listed here ignore it.
            if (v.getId() == R.id.preview_video_icon) {
                VideoPlayController.getInstance().setVideos(images, getAdapterPosition());
                VideoPlayActivity.open(activity, true);
            } else if (activity instanceof PhotoPreviewActivity) {
                ((PhotoPreviewActivity) activity).changeViewShowHide();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).changeViewShowHide();
            } else if (activity instanceof PhotoPreviewTrashActivity) {
                ((PhotoPreviewTrashActivity) activity).changeViewShowHide();
            } else if (activity instanceof GalleryMainActivity) {
                ((GalleryMainActivity) activity).changeViewShowHide();
            }
        }

        void rotateImage(ImageEntity image) {
            // Always uses the rotated loader, whatever the orientation, and records the new
            // entity.
            imageEntity = image;
            ImageLoader.loadRotatedPreview(activity, image, mImageView);
        }
    }
}
