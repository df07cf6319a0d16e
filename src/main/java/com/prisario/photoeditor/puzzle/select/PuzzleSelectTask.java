/*
 * Filters the paths passed in the intent down to files that still exist, off the UI thread, and
 * hands the rest to the selection controller on the main thread.
 */
package com.prisario.photoeditor.puzzle.select;

import com.lb.library.FileUtil;
import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, keeps the images the caller passed in ("images", a list of paths) that still
 * exist, then puts them into the selection strip.
 */
class PuzzleSelectTask implements Runnable {

    /**
     * Intent extra key; its value is a string array list of image paths.
     */
    static final String KEY_IMAGES = "images";

    private final PuzzleSelectActivity mActivity;

    PuzzleSelectTask(PuzzleSelectActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        List<String> extra = mActivity.getIntent().getStringArrayListExtra(KEY_IMAGES);
        // No extra means nothing was preselected, so nothing is posted.
        if (extra == null) {
            return;
        }
        final List<String> paths = new ArrayList<>();
        for (String path : extra) {
            if (FileUtil.exists(path)) {
                paths.add(path);
            }
        }
        // If none of the paths remain, no main-thread work is scheduled.
        if (paths.isEmpty()) {
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The activity may be closing by the time this runs; its controller is then left
                // alone.
                if (!mActivity.isFinishing()) {
                    mActivity.getPuzzleSelectController().addSelectImages(paths);
                }
            }
        });
    }
}
