/*
 * Shows the user's own stickers in a five-column grid. onCreateView builds a
 * DownloadStickerAdapter whose click callback posts a StickerSelectedEvent with the file path and
 * 0 on the default EventBus, then fills the adapter from loadPaths. loadPaths reads the
 * CustomSticker folder through listFiles and reverses the name order. Nothing is kept in fields,
 * so every new view reads the folder again.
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

import com.prisario.photoeditor.ui.sticker.adapter.DownloadStickerAdapter;
import com.prisario.photoeditor.utils.StoragePaths;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import event.StickerSelectedEvent;
import photo.selfie.beauty.candy.camera.R;

/**
 * A page of the sticker menu: the user's own stickers (cut out pictures), newest first.
 * A tap posts a StickerSelectedEvent, which the editor on screen turns into a sticker.
 */
public class CustomStickerFragment extends Fragment {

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
        // The folder is listed each time the view is created, so new cut-outs appear once the page
        // is rebuilt.
        adapter.setData(loadPaths(), true);
        return view;
    }

    private List<String> loadPaths() {
        // cut-out stickers are saved in this folder, named by their time
        List<String> paths = listFiles(new File(StoragePaths.getAppStoragePath("CustomSticker")));
        // listFiles sorts names ascending, so reversing puts the greatest name first; time-named
        // files 100.png and 200.png come out as 200.png, 100.png.
        Collections.reverse(paths);
        return paths;
    }

    /**
     * The picture files of the folder, sorted by name.
     */
    private static List<String> listFiles(File folder) {
        List<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder, which gives an empty list and
        // an empty grid.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped, so only plain files become grid cells.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
