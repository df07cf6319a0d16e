/*
 * Shows the built-in stickers in a five-column grid. loadPaths reads the asset JSON with Gson into
 * DefaultSticker objects and keeps, in file order, the path of each entry whose type is 1. A tap
 * posts a StickerSelectedEvent with that path and 0 on the default EventBus. The asset is parsed
 * again whenever the view is created.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.StreamUtil;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.ui.sticker.adapter.DownloadStickerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import event.StickerSelectedEvent;
import photo.selfie.beauty.candy.camera.R;

/**
 * A page of the sticker menu: the built-in stickers listed in the asset sticker/default_sticker.json.
 * A tap posts a StickerSelectedEvent, which the editor on screen turns into a sticker.
 */
public class DefaultStickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_download_pager_item, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_download_sticker);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        DownloadStickerAdapter adapter = new DownloadStickerAdapter((AppCompatActivity) getActivity(), new DownloadStickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String stickerPath) {
                EventBus.getDefault().post(new StickerSelectedEvent(stickerPath, 0));
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setData(loadPaths(), true);
        return view;
    }

    private List<String> loadPaths() {
        List<String> paths = new ArrayList<>();
        try {
            InputStream in = getResources().getAssets().open("sticker/default_sticker.json");
            // The anonymous TypeToken subclass carries the generic ArrayList<DefaultSticker> type,
            // which a plain class literal cannot express to Gson.
            List<DefaultSticker> stickers = new Gson().fromJson(StreamUtil.readString(in), new TypeToken<ArrayList<DefaultSticker>>() {
            }.getType());
            for (DefaultSticker sticker : stickers) {
                // Entries of any other type are left out of this page.
                if (sticker.getType() == 1) {
                    paths.add(sticker.getPath());
                }
            }
        } catch (IOException e) {
            // A failure to open or read the asset is only logged. It happens before any path is
            // added, so the grid stays empty.
            e.printStackTrace();
        }
        return paths;
    }
}
