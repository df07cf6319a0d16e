/*
 * Runs burst photo capture in two ways: a loop on an I/O thread that takes shots back to back, and
 * a timed burst paced by a countdown on the main thread. Each shot arrives from the camera view as
 * a pixel buffer. It is flipped through a shared transform matrix, watermarked when allowed, and
 * written as a JPEG on an I/O thread. The `idle` flag is the stop signal shared by the UI and the
 * worker threads. Saved records collect in a set guarded by the class lock until they are handed
 * to the media store and scanner, and a listener hears when a burst starts and ends.
 */
package com.prisario.camerapro.control;

import app.camera.CameraPreferences;
import app.camera.PhotoSaver;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;
import app.camera.FileNameFormatter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisario.camera.watermark.WaterMarkLayout;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.entity.AutoLevelClipData;
import com.prisario.camerapro.module.photo.PhotoUI;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.PhotoCameraView;
import com.lb.library.DensityUtils;
import com.lb.library.StorageTypeUtil;

import java.io.File;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import exif.ExifData;
import exif.ExifTag;

import photo.selfie.beauty.candy.camera.R;

import storage.AppContext;
import media.PhotoRecord;

public class BurstCapture {

    /**
     * In a timed burst this is the number of shots still to take, lowered once per shot; in
     * `startBurst` it is the loop bound.
     */
    int shotCount;
    /**
     * Written by the capture loop before each shot and read from the UI task and the save tasks,
     * hence volatile.
     */
    volatile int shotIndex = 0;
    /**
     * Index of the final shot; the save task that finds `lastIndex == shotIndex` starts the media
     * scan, and an early stop lowers it to the current index.
     */
    int lastIndex = 0;
    final PhotoCameraView cameraView;
    final WaterMarkLayout waterMarkLayout;
    final CameraOverlayView overlayView;
    /**
     * Rebuilt at every burst start: `setScale(1, -1)` flips vertically, and unless front mirroring
     * is on, `postScale(-1, 1)` also flips horizontally, which turns the frame 180 degrees.
     */
    Matrix transformMatrix;
    /**
     * Starts with no permits; the loop acquires after each shot and that shot's save task
     * releases, so the loop waits for one frame to be saved before taking the next.
     */
    Semaphore shotSemaphore = new Semaphore(0);
    TextView burstCountText;
    CameraActivity activity;
    /**
     * True while no burst runs; stop and finish paths set it, and both loops and the handler read
     * it to stop.
     */
    boolean idle =true;
    boolean playSound;
    /**
     * Guarded by the lock on `BurstCapture.class`, which is shared by every instance, because save
     * tasks, the stop path and the scan all touch it.
     */
    Set<PhotoRecord> savedFiles;
    /**
     * EXIF tags (device model and make) attached to every saved shot.
     */
    final ExifData deviceRules;
    private TextView timedCountView;
    /**
     * Ticks left before the next timed shot, counted down by the handler.
     */
    private int countdown;
    BurstListener listener;

    /**
     * Runs one countdown tick per message 1 while a burst runs: below zero it shoots, at zero it
     * hides the number and waits 500 ms, above zero it beeps, shows the number and waits 1000 ms.
     * With an interval of 3 it shows 3, 2, 1, then a blank half second, then shoots, so shots are
     * about 3.5 s apart. Any other message, or a message that arrives once idle, ends the burst.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1&&!idle){
                countdown--;
                if(countdown<0){
                    captureShot();
                }else if(countdown==0){
                    timedCountView.setAlpha(0);
                    handler.sendEmptyMessageDelayed(1,500);
                }else {
                    ShutterSoundPlayer.getInstance().playBeep();
                    handler.sendEmptyMessageDelayed(1,1000);
                    showCountdown(countdown);
                }
            }else {
                idle =true;
                burstCountText.setVisibility(View.INVISIBLE);
                timedCountView.setAlpha(0);
                if(listener!=null){
                    scanSavedFiles();
                    listener.onBurstFinished();
                }
            }

        }
    };
    public BurstCapture(CameraActivity activity, PhotoUI photoUI) {
        this.activity = activity;
        this.burstCountText=photoUI.mBurstCountText;
        this.timedCountView=photoUI.mTimedBurstCountTimeView;
        this.cameraView=photoUI.getCameraView();
        waterMarkLayout=photoUI.getWaterMarkLayout();
        this.overlayView=photoUI.getOverlayView();
        transformMatrix=new Matrix();
        savedFiles=new HashSet<>();
        deviceRules =new ExifData();
        // `createTag` may give null, so only non-null tags are stored.
        ExifTag model=deviceRules.createTag(ExifData.TAG_MODEL, Build.MODEL);
        ExifTag brand=deviceRules.createTag(ExifData.TAG_MAKE,Build.MANUFACTURER);
        if(model!=null){
            this.deviceRules.setTag(model);
        }
        if(brand!=null){
            this.deviceRules.setTag(brand);
        }
    }

    /**
     * Takes one timed shot. It resets the countdown to the interval, lowers the remaining count
     * and shows progress; with a count of 5 the first call moves `shotCount` from 5 to 4 and shows
     * "1/5".
     */
    private void captureShot(){
        if(playSound){
            ShutterSoundPlayer.getInstance().playClickBurst();
        }
        countdown= CameraPreferences.getInstance().getTimeBurstInterval();
        --shotCount;
        int count= CameraPreferences.getInstance().getTimeBurstCount();
        updateCountText(count-shotCount,count,true);
        cameraView.takeShot(new PhotoCameraView.TakeShotListener() {
            @Override
            public void onShot(final IntBuffer buffer,final int w,int h) {
                // The camera callback only passes the buffer on; conversion and the disk write run
                // on the I/O pool.
                ThreadPools.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        AutoLevelClipData levelClipData=overlayView.getAutoLevelClipData(true);
                        Bitmap bitmap=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        // Creating the bitmap with the matrix yields a new, flipped bitmap in
                        // place of the raw copy.
                        bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),transformMatrix,false);
                        // The watermark is drawn only when there is no level-clip data; otherwise
                        // that data goes to the saver.
                        if(levelClipData==null&&waterMarkLayout.canDraw()){
                            Canvas canvas=new Canvas(bitmap);
                            waterMarkLayout.drawCanvas(canvas);
                        }
                        final String path=PhotoSaver.saveBitmapAsJpeg(bitmap,activity,deviceRules,levelClipData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadThumb(path);
                            }
                        });
                    }
                });
            }
        });

        // When shots remain, the next countdown starts after 200 ms with a beep and its first
        // tick; after the last shot, a task 150 ms later ends the burst the same way the handler's
        // else branch does.
        if(shotCount!=0){
            burstCountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCountdown(countdown);
                    handler.sendEmptyMessageDelayed(1,1000);
                    ShutterSoundPlayer.getInstance().playBeep();
                }
            },200);
        }else {
            burstCountText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    idle =true;
                    burstCountText.setVisibility(View.INVISIBLE);
                    if(listener!=null){
                        scanSavedFiles();
                        listener.onBurstFinished();
                    }

                    timedCountView.setAlpha(0);
                }
            },150);
        }


    }

    /**
     * Starts a burst unless one is already running. A finite burst takes the preferred count and
     * tells the listener it started. Otherwise it caps at 20 shots and stops when `touch` is
     * released, or, with no view, when `idle` is set.
     */
    public void startBurst(final View touch,final boolean finite){
        if(isBusy()){
            return;
        }
        if(finite){
            if(listener!=null){
                listener.onBurstStarted();
            }
        }
        updateLayoutForMode(finite);
        // With a count of 0 the method returns after marking the burst active and starts no loop.
        shotCount=finite ? CameraPreferences.getInstance().getTimeBurstCount() : 20;
        shotIndex=0;
        playSound= CameraPreferences.getInstance().isShutter();
        synchronized (BurstCapture.class) {
            savedFiles.clear();
        }
        lastIndex=shotCount-1;
        transformMatrix.reset();
        transformMatrix.setScale(1, -1);
        if (!CameraPreferences.getInstance().isFrontCameraMirror()) {
            transformMatrix.postScale(-1, 1);
        }
        idle =false;
        if(shotCount==0){
            return;
        }
        // The base name is computed once, so every shot in the burst shares it plus a suffix.
        final String baseName=FileNameFormatter.generateFileName(FileNameFormatter.photoNameFormat,System.currentTimeMillis());
        final String directory= AppContext.getStoragePath().concat(File.separator);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each pass requests a shot, posts a count update, checks the stop condition, then
                // blocks on the semaphore until that shot is saved.
                for (int i = 0; i < shotCount; ++i) {
                    if(playSound){
                        ShutterSoundPlayer.getInstance().playClickBurst();
                    }
                    // For base name "B" the third shot is named "B_3".
                    final String shotName=baseName+"_"+(i+1);
                    shotIndex=i;
                    cameraView.takeShot(new PhotoCameraView.TakeShotListener() {

                        @Override
                        public void onShot(final IntBuffer buffer,final int w,final int h) {
                            ThreadPools.executeIo(new Runnable() {
                                @Override
                                public void run() {
                                    // Same conversion as the timed path: copy the pixels, flip
                                    // them, then watermark unless level-clip data is present.
                                    AutoLevelClipData levelClipData=overlayView.getAutoLevelClipData(true);
                                    Bitmap bitmap=Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                                    bitmap.copyPixelsFromBuffer(buffer);
                                    bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),transformMatrix,false);
                                    if(levelClipData==null&&waterMarkLayout.canDraw()){
                                        Canvas canvas=new Canvas(bitmap);
                                        waterMarkLayout.drawCanvas(canvas);
                                    }
                                    String path=directory.concat(shotName).concat(".jpg");
                                    long date=System.currentTimeMillis();
                                    PhotoRecord record=new PhotoRecord(path,date);
                                    boolean added;
                                    // When `add` returns false the frame is not written at all.
                                    synchronized (BurstCapture.class) {
                                        added=savedFiles.add(record);
                                    }
                                    if(added){
                                        // The saver returns width and height, or null when the
                                        // write fails.
                                        int[] size=PhotoSaver.saveLeveledBitmap(bitmap,path,deviceRules,date,levelClipData);
                                        if(size==null){
                                            // A failed write leaves nothing for the gallery.
                                            synchronized (BurstCapture.class) {
                                                savedFiles.remove(record);
                                            }
                                        }else{
                                            record.setWidth(size[0]);
                                            record.setHeight(size[1]);
                                            activity.runOnUiThread(new SaveShotUiTask(path));
                                        }
                                    }
                                    // Only the task for the last shot scans, so the whole burst
                                    // goes to the gallery in one batch.
                                    if (lastIndex == shotIndex) {
                                        scanSavedFiles();
                                    }
                                    // The permit is released whether the save ran, was skipped or
                                    // failed, so the loop is not left waiting on this shot.
                                    shotSemaphore.release();
                                }
                            });
                        }
                    });
                    activity.runOnUiThread(new UiUpdateTask());
                    // Stopping takes effect after the current shot is requested, and `lastIndex`
                    // is set to that shot so its save task still runs the scan.
                    if (finite) {
                        if (idle) {
                            lastIndex = i;
                            break;
                        }
                    } else if (touch != null) {
                        // Releasing the held view ends an unlimited burst and sets `idle` itself.
                        if (!touch.isPressed()) {
                            idle =true;
                            lastIndex = i;
                            break;
                        }
                    } else {
                        if (idle) {
                            lastIndex = i;
                            break;
                        }
                    }
                    try {
                        // If the wait is interrupted, the stack trace is printed and the loop goes
                        // on to the next shot.
                        shotSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Ends the burst on the main thread 100 ms after the loop exits.
                burstCountText.postDelayed(new FinishTask(), 100);
            }
        });

    }

    /**
     * Sets up a timed burst: shows the countdown view, resets the saved set and matrix, and reads
     * the shot count. The first shot is taken at once; `captureShot` and the handler then pace the
     * rest. It does not check `isBusy`.
     */
    public void startTimedBurst(){
        if(listener!=null){
            listener.onBurstStarted();
        }
        timedCountView.setText("");
        timedCountView.setAlpha(1.0f);
        updateLayoutForMode(true);
        idle =false;
        playSound= CameraPreferences.getInstance().isShutter();
        synchronized (BurstCapture.class) {
            savedFiles.clear();
        }
        transformMatrix.reset();
        transformMatrix.setScale(1, -1);
        if (!CameraPreferences.getInstance().isFrontCameraMirror()) {
            transformMatrix.postScale(-1, 1);
        }
        shotCount= CameraPreferences.getInstance().getTimeBurstCount();
        burstCountText.setVisibility(View.VISIBLE);
        captureShot();
    }

    /**
     * Ends any burst. It scans saved files only when no thread waits on the semaphore, then
     * notifies the listener if a burst was running. Removing message 1 cancels any pending
     * countdown tick.
     */
    public void stopBurst(){
        if(!idle&&listener!=null){
            if(!shotSemaphore.hasQueuedThreads()){
                scanSavedFiles();
            }
            listener.onBurstFinished();
        }
        idle =true;
        handler.removeMessages(1);
        burstCountText.setVisibility(View.INVISIBLE);
        timedCountView.setAlpha(0);
    }

    /**
     * With `show` true it writes "n/total", for example (3, 10) gives "3/10", and a total of
     * `Integer.MAX_VALUE` shows the unlimited label; otherwise it writes n alone.
     */
    public void updateCountText(int n,int total,boolean show){
        if(show){
            if(total==Integer.MAX_VALUE){
                String unlimited=activity.getResources().getString(R.string.burst_number_unlimited);
                burstCountText.setText(n+"/"+unlimited);
            }else {
                burstCountText.setText(n+"/"+total);
            }
        }else {
            burstCountText.setText(""+n);
        }
    }

    /**
     * Copies the saved records under the class lock, inserts them into the media store, and
     * outside scoped storage also runs the media scanner with a JPEG type per file. The thumbnail
     * is taken from the array's last element, but HashSet order is not defined, so that is not
     * always the newest shot.
     */
    public void scanSavedFiles(){
        synchronized (BurstCapture.class){
            int length=savedFiles.size();
            if(length>0){
                PhotoRecord[] records=new PhotoRecord[length];
                savedFiles.toArray(records);
                PhotoSaver.insertImageEntities(activity,records,1);
                if(!StorageTypeUtil.isScopedStorage()){
                    String[] mime= new String[savedFiles.size()];
                    Arrays.fill(mime,"image/jpeg");
                    String[] files = new String[length];
                    for(int i=0;i<length;++i){
                        files[i]=records[i].getPath();
                    }
                    MediaScannerConnection.scanFile(activity,files,mime,null);
                }
                activity.loadThumb(records[length-1].getPath());
            }
        }

    }

    /**
     * Values above 59 are shown as hh:mm:ss, where `seconds` here holds whole minutes. For 3725:
     * seconds = 62, hours = 1, minutes = 2, rawSeconds = 5, giving "01:02:05". Smaller values are
     * shown as a bare number.
     */
    public void showCountdown(int countdown){
        timedCountView.setAlpha(1);
        if(countdown>59){
            long seconds=countdown/60;
            long hours=seconds/60;
            long minutes=seconds-hours*60;
            long rawSeconds=countdown-seconds*60;

            StringBuilder text=new StringBuilder();
            if(hours<10){
                text.append('0');
            }
            text.append(hours);
            text.append(':');

            if(minutes<10){
                text.append('0');
            }
            text.append(minutes);
            text.append(':');

            if(rawSeconds<10){
                text.append('0');
            }
            text.append(rawSeconds);
            timedCountView.setText(text.toString());

        }else {
            timedCountView.setText(""+countdown);
        }
    }

    /**
     * A visible count label also counts as busy, so a burst whose label is still shown blocks a
     * new one.
     */
    public boolean isBusy(){
        return burstCountText.getVisibility()==View.VISIBLE||!idle;
    }

    public void setListener(BurstListener listener) {
        this.listener = listener;
    }

    /**
     * Timed mode shows plain 20sp text sized to its content; otherwise the label becomes a 32dp
     * square with a background and 14sp text.
     */
    public void updateLayoutForMode(boolean timedMode){
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) burstCountText.getLayoutParams();
        if(timedMode){
            burstCountText.setBackground(null);
            burstCountText.setTextSize(20);
            params.width= ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            burstCountText.setBackgroundResource(R.drawable.short_video_duration_view_bg);
            burstCountText.setTextSize(14);
            params.width=DensityUtils.dp2px(activity,32);
            params.height=params.width;
            // The view's tag must hold an Integer margin; a null tag fails when it is unboxed.
            params.bottomMargin= (int) burstCountText.getTag();
        }
        burstCountText.setLayoutParams(params);
    }


    /**
     * 图像保存后刷新缩略图的任务
     */
    class SaveShotUiTask implements Runnable{
        /**
         * File path whose thumbnail is loaded once the shot is saved.
         */
        String path;

        public SaveShotUiTask(String path) {

            this.path = path;
        }

        @Override
        public void run() {
            if(activity!=null){
                activity.loadThumb(path);
            }
        }
    }

    /**
     * 更新ui的任务
     */
    class UiUpdateTask implements Runnable {

        public UiUpdateTask() {

        }

        @Override
        public void run() {
            // Shows only the number of the current shot, because the loop may run without a fixed
            // total.
            updateCountText(shotIndex+1,shotCount,false);
        }
    }

    /**
     * 连拍结束后的收尾任务
     */
    class FinishTask implements Runnable{
        public FinishTask() {
        }
        @Override
        public void run() {
            // Runs on the main thread once the loop exits; it scans the saved files before telling
            // the listener, so the listener sees them in the gallery.
            idle =true;
            burstCountText.setVisibility(View.INVISIBLE);
            if(listener!=null){
                scanSavedFiles();
                listener.onBurstFinished();
            }
        }
    }

    /**
     * `onBurstStarted` is called for finite and timed bursts; `onBurstFinished` is called on every
     * end path, after the saved files are scanned.
     */
    public interface BurstListener{
        void onBurstFinished();
        void onBurstStarted();
    }
}
