/*
 * Starts the crop, cutout and share activities from the intents that the editor or a plain caller
 * actually fires. Their results are fed back with receiveResult, as the framework would deliver
 * them on a device. It reuses EditorLayersTest's helpers to open the editor, make test images,
 * click list cells and wait. Crop's save cannot run on this JVM, so its result intent is built by
 * hand, while the cutout's result is its real output. The share test checks the chooser route, a
 * missing target app, and the same app once the package manager can resolve it.
 */
package com.prisario.photoeditor.editor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.fragment.AddFragment;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.editor.EditorLayersTest.click;
import static com.prisario.photoeditor.editor.EditorLayersTest.image;
import static com.prisario.photoeditor.editor.EditorLayersTest.openEditor;
import static com.prisario.photoeditor.editor.EditorLayersTest.ownStickers;
import static com.prisario.photoeditor.editor.EditorLayersTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-alone crop, cutout and share screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorScreensTest {

    @Test
    public void cropReturnsSquareFileToTheAddedLayer() throws Exception {
        PhotoEditorActivity editor = openEditor();
        // A 40 by 20 blue layer is added, so a square crop has to cut its width.
        AddFragment add = EditorLayersTest.addLayer(editor, image("layer.png", Color.BLUE, 40, 20));
        add.getView().findViewById(R.id.crop_btn).performClick();
        // The editor starts the crop screen for a result; the started intent is kept because
        // receiveResult below is matched against it.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().visible().get();
        CropImageView view = crop.findViewById(R.id.crop_image_view);
        // Waits until the crop view has laid out a window of non-zero width before a ratio is
        // chosen.
        settle(() -> view.getCropRect().width() > 0);
        crop.findViewById(R.id.btn_crop_1).performClick();
        android.graphics.Rect window = view.getCropRect();
        // The 1:1 button must make the window square; a tolerance of one pixel allows for
        // rounding.
        assertEquals(window.width(), window.height(), 1);
        // Saving (ok_btn) writes through ContentResolver.openOutputStream(file uri), which Robolectric
        // opens with a ParcelFileDescriptor that this JVM (no --add-opens java.base/java.io) refuses;
        // the caller's side gets the result as CropActivity.onCropImageComplete builds it.
        File squared = image("cropped.jpg", Color.BLUE, 20, 20);
        // Carries the two extras the crop screen returns: the path of the cropped file and its
        // size, here 20 by 20.
        Intent result = new Intent().putExtra(CropActivity.CROP_PATH, squared.getPath()).putExtra(CropActivity.CROP_BITMAP_SIZE, new int[]{20, 20});
        String path = squared.getPath();

        // Back in the add tool the cropped file is the layer: a second crop starts from it.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle(() -> false);
        add.getView().findViewById(R.id.crop_btn).performClick();
        // The second crop request carries the cropped file's path, which shows that the layer now
        // uses that file.
        assertEquals(path, shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra(CropActivity.CROP_PATH));
    }

    @Test
    public void cutoutOfOwnImageComesBackAsSticker() throws Exception {
        PhotoEditorActivity editor = openEditor();
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        // The own-image page's first cell asks the system picker for a photo.
        RecyclerView own = ownStickers(editor);
        // The count before picking, compared with the count after the sticker is added.
        int listed = own.getAdapter().getItemCount();
        click(own, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The first cell asks the system picker under REQUEST_CUSTOM_STICKER_CODE, the code by
        // which the editor tells this result apart.
        assertEquals(PhotoEditorActivity.REQUEST_CUSTOM_STICKER_CODE, pick.requestCode);
        File photo = image("own.png", Color.YELLOW, 30, 30);
        // Answers the picker with a file uri to a 30 by 30 yellow image.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CutoutActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor passes on a plain file path in CUTOUT_PATH, not the uri.
        assertEquals(photo.getPath(), started.intent.getStringExtra(CutoutActivity.CUTOUT_PATH));

        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, started.intent).setup().visible().get();
        settle(() -> false);
        cutout.findViewById(R.id.shape_btn).performClick();
        cutout.findViewById(R.id.ok_btn).performClick();
        // The wait is on the activity finishing, which marks the end of the cutout's save.
        settle(cutout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutout).getResultCode());
        Intent result = shadowOf(cutout).getResultIntent();
        File saved = new File(result.getStringExtra(CutoutActivity.CUTOUT_PATH));
        // The returned path names a file on disk that is not empty.
        assertTrue(saved.length() > 0);

        // The cutout's own result intent goes back to the editor, which must turn it into a
        // sticker.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle(() -> stickers.getStickerCount() == 1);
        assertEquals(1, stickers.getStickerCount());
        // The Mine page lists the new sticker at once.
        assertEquals(listed + 1, own.getAdapter().getItemCount());
        // Removes the file the cutout wrote.
        saved.delete();
    }

    @Test
    public void shareScreenSharesPerAppAndGoesHome() throws Exception {
        File picture = image("saved.jpg", Color.GREEN, 20, 20);
        // Any activity can start the share screen; a bare one is used so that only startShare's
        // intent matters.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.startShare(caller, picture.getPath());
        // Built from the intent startShare fired, so the screen gets the picture path as callers
        // pass it.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        settle(() -> true);
        RecyclerView apps = share.findViewById(R.id.puzzle_popup_share_recycler);

        // "Other app": the system chooser with the picture through the FileProvider.
        click(apps, 0);
        // The first cell opens the system chooser, wrapping an ACTION_SEND.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture leaves the app as a content uri from the FileProvider, whose authority is
        // the package name plus ".authorities.fileprovider".
        assertEquals("content", stream.getScheme());
        assertEquals(share.getPackageName() + ".authorities.fileprovider", stream.getAuthority());

        // Instagram is not installed: a toast and nothing started; once installed, straight to it.
        click(apps, 2);
        // While no installed app answers the lookup, the third cell only shows the no_app toast.
        assertEquals(share.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());
        // A resolver entry naming the target app's package and its share activity.
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandler";
        Intent query = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(query, instagram);
        click(apps, 2);
        Intent direct = shadowOf(share).getNextStartedActivity();
        // This time the intent goes straight to that component with no chooser, and it carries the
        // same content uri.
        assertEquals(new ComponentName("com.instagram.android", "com.instagram.share.ShareHandler"), direct.getComponent());
        assertEquals(stream, direct.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the home screen already in the task the one shown, with the activities
        // above it removed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
