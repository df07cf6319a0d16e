/*
 * Single-item variant of DetailActivity. It wraps one ImageEntity in a list under the same
 * DataHolder key, so the inherited bindView takes the single-item branch, then applies
 * WindowStyleUtil's window style.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.DataHolder;
import com.lb.library.WindowStyleUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailPreviewActivity extends DetailActivity {

    public static void openDetailActivity(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent(activity, DetailPreviewActivity.class);
        List<ImageEntity> list = new ArrayList<>();
        list.add(entity);
        DataHolder.put("preview_detail", list);
        activity.startActivity(intent);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Runs after the parent has bound and filled the views.
        WindowStyleUtil.applyWindowStyle(this);
    }

}
