package com.prisario.photoeditor.collage;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: home picsew, two photos picked, a border colour chosen, stitched one under the other, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class PicsewTest {

    @Test
    public void stitchFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 200);
        Collage.photo("DCIM/Camera", "b.png", 40, 20, 0xFF00FF00, 100);
        MainActivity home = Collage.home(app);
        home.findViewById(R.id.main_picsew_btn).performClick();
        final PictureSelectActivity picker = Collage.start(PictureSelectActivity.class, shadowOf(home).getNextStartedActivity());
        Collage.syncMedia();
        final RecyclerView all = (RecyclerView) Collage.field(picker, "mAllImageRecyclerView");
        assertTrue(Collage.until(() -> all.getAdapter().getItemCount() == 2));
        Collage.tapItem(all, 0);
        Collage.tapItem(all, 1);
        picker.findViewById(R.id.select_btn_next).performClick();

        final PicsewActivity sew = Collage.start(PicsewActivity.class, shadowOf(picker).getNextStartedActivity());
        RecyclerView list = sew.findViewById(R.id.pic_sew_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        sew.findViewById(R.id.border).performClick();
        Collage.until(() -> true);
        assertEquals(android.view.View.VISIBLE, sew.findViewById(R.id.function_view_group).getVisibility());
        RecyclerView colors = (RecyclerView) Collage.field(Collage.field(sew, "mBorderView"), "mColorRecyclerView");
        Collage.tapItem(colors, 1);
        int border = sew.getBorderColor();
        sew.onBackPressed();
        Collage.until(() -> true);
        System.out.println("PICSEW list " + list.getWidth() + "x" + list.getHeight() + " stickers "
                + sew.findViewById(R.id.sticker_view).getWidth() + "x" + sew.findViewById(R.id.sticker_view).getHeight());

        final String folder = CameraPrefs.getInstance().getStoragePath();
        sew.findViewById(R.id.save_btn).performClick();
        assertTrue(Collage.until(() -> shadowOf(sew).peekNextStartedActivity() != null));
        Intent share = shadowOf(sew).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, png.getParent());
        assertTrue(png.getName().endsWith(".png"));
        assertNotNull(Collage.Media.row(png.getPath()));
        int[] size = Collage.size(png.getPath());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        System.out.println("PICSEW saved " + size[0] + "x" + size[1] + " border " + Integer.toHexString(border) + " px00 "
                + Integer.toHexString(saved.getPixel(0, 0)) + " a " + Integer.toHexString(saved.getPixel(size[0] / 2, 100))
                + " b " + Integer.toHexString(saved.getPixel(size[0] / 2, size[1] - 100))
                + " 5,5 " + Integer.toHexString(saved.getPixel(5, 5)) + " 5,500 " + Integer.toHexString(saved.getPixel(5, 500))
                + " 2000,3000 " + Integer.toHexString(saved.getPixel(2000, 3000)) + " 2150,3930 " + Integer.toHexString(saved.getPixel(2150, 3930))
                + " 500,2300 " + Integer.toHexString(saved.getPixel(500, 2300)) + " 500,2840 " + Integer.toHexString(saved.getPixel(500, 2840)));
        assertEquals(CameraPrefs.getInstance().getExportResolutionLarge(), size[0]);
    }

    @Test
    public void scratch() throws Exception {
        for (int c : new int[]{0xff000000, 0xff0000ff, 0xffffffff}) {
            Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(b);
            canvas.drawColor(c);
            int p1 = b.getPixel(1, 1);
            canvas.scale(2, 2);
            canvas.drawBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), 0, 0, null);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            Bitmap d = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            System.out.println("PICSEW scratch " + Integer.toHexString(c) + " -> " + Integer.toHexString(p1) + " after " + Integer.toHexString(b.getPixel(1, 1)) + " far " + Integer.toHexString(b.getPixel(8, 8)) + " decoded " + Integer.toHexString(d.getPixel(8, 8)));
        }
    }
}
