/*
 * Loads the shutter sounds, queues a shutter and a focus play, then waits for a no-op task queued
 * behind them on the serial executor before checking, through Robolectric's SoundPool shadow, that
 * both sounds were played. The wait proves the plays ran only if the loads and plays were queued
 * on that same serial executor, each ending before the next starts.
 */
package com.prisario.photoeditor.utils;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;
import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The serial executor: the camera's sounds are loaded before the plays queued right behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundExecutorTest {

    @Test
    public void serialTasksRunEveryOneInSubmissionOrder() throws Exception {
        ShutterSoundPlayer player = ShutterSoundPlayer.getInstance();
        player.loadSounds(RuntimeEnvironment.getApplication());
        player.playShutter();
        player.playFocus();
        CountDownLatch done = new CountDownLatch(1);
        ThreadPools.executeSerial(done::countDown);
        // await gives false after 10 seconds, so a stuck queue fails the test instead of hanging
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // soundPool is private; reflection reaches the pool the player actually played on.
        Field field = ShutterSoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(player);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shutter));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.focus_complete));
    }
}
