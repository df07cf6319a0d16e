/*
 * Records drawing states for undo and redo as paths to temporary image files in the Draw resource
 * directory, with one shared instance. saveState snapshots a bitmap, pushes a new path on the undo
 * stack, clears the redo stack and writes the file on the background executor; undo and redo move
 * the top path between the two stacks. These steps and clearAndNotify report the new stack sizes
 * to the listener when one is set. Files are deleted in the background only after their paths have
 * left the stacks.
 */
package com.prisario.photoeditor.view.draw;

import android.graphics.Bitmap;

import com.prisario.photoeditor.utils.ImageUtils;
import com.prisario.photoeditor.utils.ResourcePaths;
import com.lb.library.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.prisario.photoeditor.utils.BackgroundExecutor;

public class DrawHistory {
    private OnStackChangedListener listener;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DrawHistory instance = null;

    public interface OnStackChangedListener {
        void onStackChanged(int undoCount, int redoCount);
    }

    private Stack<String> undoStack = new Stack<>();
    private Stack<String> redoStack = new Stack<>();

    private DrawHistory() {
    }

    /**
     * Copies the paths before clearing so the background task works on its own list; an empty
     * stack posts no task.
     */
    private void deleteUndoFiles() {
        if (undoStack.size() == 0) {
            return;
        }
        final List<File> files = new ArrayList<>();
        for (String path : undoStack) {
            files.add(new File(path));
        }
        undoStack.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    if (file.exists()) FileUtil.delete(file);
                }
            }
        });
    }

    private void deleteRedoFiles() {
        if (redoStack.size() == 0) {
            return;
        }
        final List<File> files = new ArrayList<>();
        for (String path : redoStack) {
            files.add(new File(path));
        }
        redoStack.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    if (file.exists()) FileUtil.delete(file);
                }
            }
        });
    }

    public static DrawHistory getInstance() {
        if (instance == null) {
            synchronized (DrawHistory.class) {
                if (instance == null) {
                    instance = new DrawHistory();
                }
            }
        }
        return instance;
    }

    private String createTempPath() {
        // The index is the undo size before the push in saveState, e.g. draw_<millis>_2.tmp when
        // two states are already stacked.
        String name = "draw_" + System.currentTimeMillis() + "_" + undoStack.size() + ".tmp";
        String path = ResourcePaths.getDirPath("Draw").concat(File.separator).concat(name);
        return path;
    }

    /**
     * Clears both stacks and drops the listener without notifying it, then deletes the whole Draw
     * directory rather than single files.
     */
    public void reset() {
        undoStack.clear();
        redoStack.clear();
        setListener(null);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.delete(new File(ResourcePaths.getDirPath("Draw")));
            }
        });
    }

    public void clearAndNotify() {
        deleteRedoFiles();
        deleteUndoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }

    public synchronized void saveState(Bitmap bitmap) {
        // The copy is taken on the calling thread, so later changes to the source bitmap don't
        // reach the file written in the background.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final String tempPath = createTempPath();
        // The path is stacked and counted before the background write has finished.
        undoStack.push(tempPath);
        deleteRedoFiles();
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageUtils.saveBitmap(copy, tempPath);
            }
        });
    }

    public String redo() {
        // pop throws EmptyStackException when there is nothing to redo; the counts sent to the
        // listener tell callers when that is.
        String path = redoStack.pop();
        undoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return path;
    }

    public void setListener(OnStackChangedListener listener) {
        this.listener = listener;
    }

    // Returns the path of the state that is now current, or null when no state is left.
    public String undo() {
        // Also throws on an empty undo stack. E.g. undo stack [a, b, c] leaves redo [c] and
        // returns b; with [a] alone it returns null.
        String path = undoStack.pop();
        redoStack.push(path);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return undoStack.size() == 0 ? null : undoStack.peek();
    }
}
