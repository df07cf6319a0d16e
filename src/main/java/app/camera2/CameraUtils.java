/*
 * Static camera helpers: choosing preview and picture sizes against the screen dimensions in App,
 * labelling sizes for display, checking video sizes against CamcorderProfile qualities, estimating
 * a bitrate and converting rotations to degrees. The size choosers read App.screenWidth and
 * App.screenHeight, so those must be set before they run. findBestSize and sortSizesByArea reorder
 * the arrays or lists they are given in place.
 */
package app.camera2;

import android.app.Activity;
import android.media.CamcorderProfile;
import android.util.Size;

import com.prisario.photoeditor.app.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    public static int estimateBitrate(int width, int height, int frameRate) {
        // Uses a quarter of the pixel rate: for 1920x1080 at 30 fps, 1920 * 0.25 * 1080 * 30 =
        // 15,552,000. Java's float-to-int cast saturates at Integer.MAX_VALUE for very large
        // products.
        return (int) ((float) width * 0.25f * (float) height * (float) frameRate);
    }

    public static int getDisplayRotation(Activity activity) {
        // Converts the Surface rotation constants 1, 2 and 3 to 90, 180 and 270 degrees;
        // ROTATION_0 and any other value give 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            default:
                return 0;
            case 3:
                return 270;
            case 2:
                return 180;
            case 1:
                return 90;
        }
    }

    /**
     * Sorts the caller's sizes array in place, tallest first. It takes the first size that exactly
     * matches ratio and is large enough; only when none matches does it fall back to the preview
     * list.
     */
    public static Size findBestSize(ArrayList<Size> previewSizes, float ratio, Size[] sizes) {
        Size size = null;

        // 降序排序
        Arrays.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                return o2.getHeight() - o1.getHeight();
            }
        });

        // 找到第一个满足尺寸要求的 size（sizes 已经降序排序）
        for (Size s : sizes) {
            // A size counts as large enough when its width exceeds half of App.screenHeight or its
            // height exceeds half of App.screenWidth. For a 1080x2340 screen that means width over
            // 1170 or height over 540. The ratio test is exact float equality, so ratio must be
            // computed the same way, as (float) width / height.
            if ((s.getWidth() > App.screenHeight / 2 || s.getHeight() > App.screenWidth / 2)
                    && (float) s.getWidth() / s.getHeight() == ratio) {
                size = s;
                break;
            }
        }

        if (size == null) {
            // The preview list is also sorted in place, tallest first. Because the comparison
            // below is strict, a tie in ratio difference keeps the taller size.
            Collections.sort(previewSizes, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    return o2.getHeight() - o1.getHeight();
                }
            });

            float bestRatioDiff = (float) Integer.MAX_VALUE;
            for (Size s : previewSizes) {
                if (!(s.getWidth() > App.screenHeight / 2 || s.getHeight() > App.screenWidth / 2)) {
                    continue;
                }
                float ratioDiff=Math.abs((float)s.getWidth()/s.getHeight()-ratio);
                if (ratioDiff<bestRatioDiff){
                    bestRatioDiff=ratioDiff;
                    size=s;
                }
            }
            if (size==null){
                // Reached only when no preview size is large enough, and then it takes the tallest
                // one. An empty preview list makes this throw IndexOutOfBoundsException.
                size=previewSizes.get(0);
            }
        }

        return size;

    }

    /**
     * Keeps only landscape sizes that fit these bounds and picks the one nearest to ratio. On a
     * 1080x2340 screen the width may be at most 3000, the height at most 2250, and both sides at
     * least 360. For ratio 4/3, 4000x3000 is skipped, 2048x1536 matches exactly, and then
     * 1440x1080 replaces it on the tie because its height is closer to 1080.
     */
    public static Size chooseBestSize(Size[] sizes, float ratio) {
        int max = Math.max(App.screenHeight, 3000);
        int maxHeight = (int) Math.max((float) App.screenWidth, 2250.0f);
        int screenWidth = App.screenWidth;
        Size size = null;
        float bestDiff = (float) Integer.MAX_VALUE;
        for (Size candidate : sizes) {

            if (candidate.getWidth() > max) {
                continue;
            }
            if (candidate.getHeight() > maxHeight) {
                continue;
            }
            // Integer division: with screenWidth 1080 the minimum side is 360.
            if (candidate.getHeight() < screenWidth / 3 || candidate.getWidth() < screenWidth / 3) {
                continue;
            }
            if (candidate.getWidth() < candidate.getHeight()) {
                continue;
            }
            float candidateRatio = (float) candidate.getWidth() / candidate.getHeight();
            // For ratios wider than 16:9, candidates at or below 16:9 are skipped entirely, so
            // only wider sizes can win.
            if (ratio > 1.7777778f) {
                if (!(candidateRatio > 1.7777778f)) {
                    continue;
                }
                float abs = Math.abs(candidateRatio - ratio);
                // On equal difference, the later candidate wins when its height is as close to
                // App.screenWidth as the current pick, or closer, because the test uses >=.
                if (abs < bestDiff) {
                    size = candidate;
                    bestDiff = abs;
                } else if (abs == bestDiff
                        && size != null && Math.abs(size.getHeight() - App.screenWidth) >= Math.abs(candidate.getHeight() - App.screenWidth)) {
                    size = candidate;
                    bestDiff = abs;
                }
            } else {
                float abs = Math.abs(candidateRatio - ratio);
                if (abs < bestDiff) {
                    size = candidate;
                    bestDiff = abs;
                } else if (abs == bestDiff
                        && size != null && Math.abs(size.getHeight() - App.screenWidth) >= Math.abs(candidate.getHeight() - App.screenWidth)) {
                    size = candidate;
                    bestDiff = abs;
                }
            }
        }
        // With no candidate passing the filters, the middle element in the given order is
        // returned. An empty array throws ArrayIndexOutOfBoundsException.
        return size != null ? size : sizes[sizes.length / 2];
    }

    private static String getAspectRatioLabel(float ratio) {
        if (ratio == 16f / 9f) {
            return " (16:9) ";
        } else if (ratio == 4f / 3f) {
            return " (4:3) ";
        } else if (ratio == 1f) {
            return " (1:1) ";
        } else {
            return " (Full) ";
        }
    }

    /**
     * The height decides the label before the ratio does, so 1440x1080 is labelled FHD 1080P, not
     * 4:3. 1088 is counted as 1080P, and at height 480 only width 640 is labelled VGA.
     */
    public static String describeSize(Size size) {
        String aspect;

        if (size.getHeight() == 2160) {
            aspect = " (4K) ";
        } else if (size.getHeight() == 1080 || size.getHeight() == 1088) {
            aspect = " (FHD 1080P) ";
        } else if (size.getHeight() == 720) {
            aspect = " (HD 720P) ";
        } else if (size.getHeight() == 480) {
            aspect = (size.getWidth() == 640) ? " (VGA) " : " (SD 480P) ";
        } else {
            // Uses exact float equality: 1280x960 gives 1280f / 960f, which equals 4f / 3f, so the
            // result is "1280x960 (4:3) ". A ratio matching none of the listed ones, such as
            // 2000x900, gets " (Full) ".
            aspect = getAspectRatioLabel((float) size.getWidth() / size.getHeight());
        }

        return size.getWidth() + "x" + size.getHeight() + aspect;
    }

    // Checks against the time-lapse camcorder profiles
    public static boolean isSupportedVideoSize(Size size, int cameraId) {
        if (size.getWidth() == 3840 && size.getHeight() == 2160) {
            return CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_2160P);
        }

        // For 1080 the profile must exist and its frame size must equal this size exactly, so a
        // 1920x1088 size passes only when the profile also reports 1088. The 2160 and 720 checks
        // need only the profile to exist.
        if (size.getWidth() == 1920 && (size.getHeight() == 1080 || size.getHeight() == 1088)) {
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P);
                return profile.videoFrameWidth == size.getWidth() && profile.videoFrameHeight == size.getHeight();
            }
            return false;
        }

        if (size.getWidth() == 1280 && size.getHeight() == 720) {
            return CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
        }

        if (size.getHeight() == 480) {
            // 640x480 is accepted without any profile check; other widths at height 480 must match
            // the 480P profile frame exactly.
            if (size.getWidth() == 640) {
                return true;
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P);
                return profile.videoFrameWidth == size.getWidth() && profile.videoFrameHeight == size.getHeight();
            }

            return false;
        }

        return false;
    }

    /**
     * Applies the same size rules as isSupportedVideoSize, but checks the regular quality profiles
     * instead of the time-lapse ones.
     */
    public static boolean isSupportedVideoSizeLegacy(Size size, int cameraId) {
        if (size.getWidth() == 3840 && size.getHeight() == 2160) {
            return CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P);
        }

        if (size.getWidth() == 1920 && (size.getHeight() == 1080 || size.getHeight() == 1088)) {
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P);
                return profile.videoFrameWidth == size.getWidth() && profile.videoFrameHeight == size.getHeight();
            }
            return false;
        }

        if (size.getWidth() == 1280 && size.getHeight() == 720) {
            return CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P);
        }

        if (size.getHeight() == 480) {
            if (size.getWidth() == 640) {
                return true;
            }

            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
                return profile.videoFrameWidth == size.getWidth() && profile.videoFrameHeight == size.getHeight();
            }

            return false;
        }

        return false;
    }

    /**
     * Snaps a sensor angle to 0, 90, 180 or 270 with hysteresis. A previousDegree of -1 means
     * there is no earlier value, so the result is always snapped.
     */
    public static int snapOrientation(int currentDegree, int previousDegree) {
        boolean changeOrientation = true;

        if (previousDegree != -1) {
            int diff = Math.abs(currentDegree - previousDegree);
            int minDiff = 360 - diff;
            // The distance wraps around 360: with previous 0 and current 330 the difference is
            // 330, the shorter way round is 30, and since 30 is under 50 the previous value 0 is
            // kept.
            if (Math.min(diff, minDiff) < 50) {
                changeOrientation = false;
            }
        }

        if (changeOrientation) {
            // Adding 45 before the integer division rounds to the nearest quarter turn: 150 gives
            // 195 / 90 * 90 = 180, and 350 gives 360, which % 360 maps to 0.
            return (currentDegree + 45) / 90 * 90 % 360;
        } else {
            return previousDegree;
        }
    }
    /**
     * Arrays.asList is backed by the given array, so sorting the list also reorders the caller's
     * array. The order is by width plus height, largest first, and the returned list cannot change
     * size.
     */
    public static List<Size> sortSizesByArea(Size[] sizes){
        List<Size> list=Arrays.asList(sizes);
        Collections.sort(list, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                return o2.getHeight()+o2.getWidth()-(o1.getHeight()+o1.getWidth());
            }
        });
        return  list;

    }
}
