/*
 * Shows one picture as a zoomable page. create stores the path in the arguments, and onCreateView
 * builds a TouchImageView in code and loads that path into it through ImageLoadUtils.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.myview.TouchImageView;
import com.prisario.photoeditor.utils.ImageLoadUtils;

/**
 * A page of the photo preview: the picture at the given path, zoomable.
 */
public class ImagePreviewFragment extends Fragment {
    private static final String KEY_PATH = "key_path";

    public static ImagePreviewFragment create(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout file is inflated; the view itself is the page and fills it with MATCH_PARENT
        // in both directions.
        TouchImageView imageView = new TouchImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The path comes from the arguments, so a re-created page still shows the same picture.
        ImageLoadUtils.loadImage(inflater.getContext(), getArguments().getString(KEY_PATH), imageView);
        return imageView;
    }
}
