/*
 * Hosts the puzzle image picker. onCreate builds the pieces: a body controller showing the current
 * album, a drawer menu whose albums are loaded at start, and a photo pager. A progress controller
 * is created on first request. Controllers reach each other through this activity's getters.
 * setPuzzleAlbum switches the album shown in the body and closes the drawer. A MediaStore observer
 * is registered for the activity's lifetime and is removed in onDestroy, along with the queued
 * refresh task. Finished results go back to the caller as a file Uri with RESULT_OK before the
 * activity finishes.
 */
package com.prisario.photoeditor.puzzle.select;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import lib.base.core.ResourceManager;

import photo.selfie.beauty.candy.camera.R;
import lib.editor.app.common.ActivityRegistry;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import com.lb.library.MainHandler;

import java.io.File;
import java.util.List;

public class PuzzleSelectActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {

    public static final String ACTION_PICK_IMAGE = "action_pick_image";

    PuzzleMenuController mPuzzleMenuController;
    PuzzleBodyController mPuzzleBodyController;
    private DrawerLayout mDrawerLayout;
    /**
     * Last state reported by the drawer through onDrawerStateChanged. It starts at STATE_IDLE and
     * is exposed through getDrawerState.
     */
    private int drawerState;
    private PuzzlePagerController mPuzzlePagerController;
    private PuzzleProgressController mPuzzleProgressController;
    /**
     * Built with the activity so the same instance can be registered in onCreate and unregistered
     * in onDestroy.
     */
    private ContentObserver mContentObserver = new MediaStoreObserver(this, null);
    /**
     * Removed from the main handler in onDestroy, so a refresh still queued there does not run
     * after teardown.
     */
    Runnable mRefrashTask = new RefreshTask(this);


    // 允许从资源中加载矢量图
    static {
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void closeDrawer() {
        // Gravity 5 is Gravity.RIGHT, so this and openDrawer target the drawer on the right edge.
        mDrawerLayout.closeDrawer(5);
    }

    public int getDrawerState() {
        return drawerState;
    }

    public PuzzleBodyController getPuzzleBodyController() {
        return mPuzzleBodyController;
    }

    public PuzzleProgressController getPuzzleProgressController() {
        // Created lazily on first request; onCreate never builds it.
        if (mPuzzleProgressController == null) {
            mPuzzleProgressController = new PuzzleProgressController(this);
        }
        return mPuzzleProgressController;
    }

    public PuzzleSelectController getPuzzleSelectController() {
        // Delegates to the body controller, so it is only usable after onCreate has created
        // mPuzzleBodyController.
        return mPuzzleBodyController.getPuzzleSelectController();
    }

    /**
     * 最终结果
     *
     * @param path 路径
     */
    public void handlePuzzleSucceedUri(String path) {
        Intent intent = new Intent();
        File file = new File(path);
        intent.setData(Uri.fromFile(file));
        // bucket_id is the hash of the lower-cased parent directory. For example, a file under
        // /Pictures/Puzzle yields "/pictures/puzzle".hashCode(). The path therefore needs a parent
        // directory.
        intent.putExtra("bucket_id", file.getParent().toLowerCase().hashCode());
        // -1 is RESULT_OK.
        setResult(-1, intent);
        mPuzzlePagerController.hide();
        finish();
    }

    /**
     * 编辑结果
     *
     * @param path 路径
     */
    public void handleResult(String path) {
        Intent intent = new Intent();
        // Unlike handlePuzzleSucceedUri, this returns only the file Uri, with no bucket_id, and
        // leaves the pager as it is.
        intent.setData(Uri.fromFile(new File(path)));
        setResult(-1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers. The photo pager goes first, and a true result from hide()
        // means it consumed the press. An open drawer comes next, and only after both does the
        // activity finish.
        if (mPuzzlePagerController.hide()) return;
        if (mDrawerLayout.isDrawerOpen(5)) {
            mDrawerLayout.closeDrawer(5, true);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, reading storage is a runtime permission. Without it the
            // activity closes at once, before any layout or controller is built.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_puzzle_select);
        boolean pickImage = ACTION_PICK_IMAGE.equals(getIntent().getAction());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.puzzle_drawer_layout);
        // Locked closed so user swipes cannot open the drawer; openDrawer opens it from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerState = DrawerLayout.STATE_IDLE;
        mDrawerLayout.addDrawerListener(this);
        mPuzzleMenuController = new PuzzleMenuController(this, findViewById(R.id.puzzle_layout_menu));
        mPuzzleMenuController.loadAlbums();
        mPuzzleBodyController = new PuzzleBodyController(this, findViewById(R.id.puzzle_layout_body), pickImage);
        // Skipped when launched with ACTION_PICK_IMAGE. The same flag tells the body controller it
        // is in pick mode.
        if (!pickImage)
            BackgroundExecutor.execute(new PuzzleSelectTask(this));
        // Starts on the all-images album; setPuzzleAlbum replaces it later.
        mPuzzleBodyController.setPuzzleAlbum(PuzzleAlbum.createAllAlbum(this));
        mPuzzlePagerController = new PuzzlePagerController(this);
        ActivityRegistry.register(this);
        // notifyForDescendants is false, so only changes reported on this exact URI reach the
        // observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mContentObserver);

    }

    @Override
    protected void onDestroy() {
        MainHandler.getInstance().removeCallbacks(mRefrashTask);
        try {
            // Kept in a try/catch so an exception from unregistering does not skip the registry
            // removal and resource release that follow.
            getContentResolver().unregisterContentObserver(mContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityRegistry.unregister(this);
        ResourceManager.get((Context) this).release();
        super.onDestroy();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Only the state is tracked; the open, close and slide callbacks are left empty.
        drawerState = newState;
    }


    public void openDrawer() {
        mDrawerLayout.openDrawer(5);
    }

    public void openPhotoPager(List<String> list, int position) {
        // Lays the pager over the window's content view, opening at the given index in list.
        mPuzzlePagerController.show((ViewGroup) findViewById(android.R.id.content), list, position);
    }


    public void setPuzzleAlbum(PuzzleAlbum puzzleAlbum) {
        // The drawer is closed before the body switches to the new album.
        closeDrawer();
        mPuzzleBodyController.setPuzzleAlbum(puzzleAlbum);
    }
}
