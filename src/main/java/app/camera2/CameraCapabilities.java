/*
 * Holds camera capabilities as public fields in back/front pairs and answers queries keyed by
 * camera id. Every id-keyed getter treats only "0" as the back camera; any other id, null
 * included, reads the front value. Nothing in this class fills the fields, and the getters return
 * the stored references, so arrays, lists and ranges may be null. Only getSizes,
 * getPictureSizeCount, getSupportedRatioCount and the exposure-compensation getters turn null into
 * an empty array or 0. Several methods only delegate to another one, such as supportsFlash and
 * hasFlash to isFlashSupported.
 */
package app.camera2;

import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.List;

public class CameraCapabilities {

    public float maxZoomBack;
    public float maxZoomFront;
    public boolean nightBack;
    public boolean nightFront;
    public boolean hdrBack;
    public boolean hdrFront;
    public boolean bokehBack;
    public boolean bokehFront;
    public boolean panoramaBack;
    public boolean panoramaFront;
    public boolean stabilizationBack;
    public boolean stabilizationFront;
    public boolean rawCaptureBack;
    public boolean rawCaptureFront;
    public List<Size> videoSizesBack;
    public List<Size> videoSizesFront;
    public List<Size> pictureSizesBack;
    public List<Size> pictureSizesFront;

    public boolean flashBack;
    public boolean flashFront;
    public Range<Integer> exposureRangeBack;
    public Range<Integer> exposureRangeFront;

    public Range<Long> exposureTimeRangeBack;
    public Range<Long> exposureTimeRangeFront;

    public boolean faceDetectBack;
    public boolean faceDetectFront;

    public int maxFacesBack;
    public int maxFacesFront;

    public float focalLengthBack;
    public float focalLengthFront;
    /**
     * focalLengths and sensorSize are single values with no back/front split, so their getters
     * take no id.
     */
    public float[] focalLengths;
    public SizeF sensorSize;

    public int orientationBack;
    public int orientationFront;

    public ArrayList<Size> previewSizesBack;
    public ArrayList<Size> previewSizesFront;
    public Size[] supportedSizesBack;
    public Size[] supportedSizesFront;

    public boolean zoomSupportedBack;
    public boolean zoomSupportedFront;
    public Size[] photoSizesBack;
    public Size[] photoSizesFront;
    public Range<Integer> previewFpsRangeBack;
    public Range<Integer> previewFpsRangeFront;
    public int[] fpsRangesBack;
    public int[] fpsRangesFront;

    /** Set once the cameras were read: some camera can be used, and both a back and a front one exist. */
    public boolean available;
    public boolean enabled;
    public boolean canSwitchCamera;
    /** Preview sizes of the back camera (the panorama's camera). */
    public Size[] previewSizes;
    /**
     * Both Camera objects exist from construction, so camera(id) never returns null, although
     * their fields stay null or 0 until they are set.
     */
    private final Camera back = new Camera();
    private final Camera front = new Camera();

    /** What the controller needs per camera beyond the back/front fields: device id and manual-control ranges. */
    public static class Camera {
        public String realId;
        public Range<Integer> isoRange;
        public int[] awbModes;
        public float minFocusDistance;
        public Size[] yuvSizes;
        public android.graphics.Rect activeArray;
        public float evStep;
    }

    /**
     * Uses the same "0"-is-back rule as the field getters, so an unknown id reaches the front
     * Camera.
     */
    public Camera camera(String id) {
        return "0".equals(id) ? back : front;
    }

    public boolean supportsFlash(String id) {
        return isFlashSupported(id);
    }

    public boolean hasFlash(String id) {
        return isFlashSupported(id);
    }

    public Range<Integer> getIsoRange(String id) {
        return camera(id).isoRange;
    }

    public int[] getAwbModes(String id) {
        return camera(id).awbModes;
    }

    /** A lens that can focus nearer than infinity takes a manual focus distance. */
    public boolean isManualFocusSupported(String id) {
        // A Camera whose minFocusDistance was never set keeps the default 0f and is reported as
        // having no manual focus.
        return camera(id).minFocusDistance > 0f;
    }

    public Size[] getYuvSizes(String id) {
        return camera(id).yuvSizes;
    }

    public Size[] getSizes(String id) {
        List<Size> sizes = getPreviewSizes(id);
        // Copies the preview list into a new array; a missing list becomes an empty array, so
        // callers can iterate without a null check.
        return sizes == null ? new Size[0] : sizes.toArray(new Size[0]);
    }

    public Size[] getOutputSizes(String id) {
        return getSizes(id);
    }

    public int getPictureSizeCount(String id) {
        Size[] sizes = getPhotoSizes(id);
        // Counts the entries of getPhotoSizes, or 0 when that array is null.
        return sizes == null ? 0 : sizes.length;
    }

    public int getResolutionCount(String id) {
        return getPictureSizeCount(id);
    }

    public int getSupportedRatioCount(String id) {
        List<Size> sizes = getVideoSizes(id);
        // Counts the entries of the video size list, one per size, or 0 when the list is null.
        return sizes == null ? 0 : sizes.size();
    }

    public int getMaxExposureCompensation(String id) {
        Range<Integer> range = getExposureRange(id);
        // Without a range, both the upper and the lower compensation bound read as 0.
        return range == null ? 0 : range.getUpper();
    }

    public int getMinExposureCompensation(String id) {
        Range<Integer> range = getExposureRange(id);
        return range == null ? 0 : range.getLower();
    }

    public int getMaxExposure(String id) {
        return getMaxExposureCompensation(id);
    }

    public int getMinExposure(String id) {
        return getMinExposureCompensation(id);
    }

    public boolean isFlashSupported(String id) {
        return "0".equals(id) ? this.flashBack : this.flashFront;
    }

    public int[] getFpsRanges(String id) {
        return "0".equals(id) ? this.fpsRangesBack : this.fpsRangesFront;
    }

    public float getMaxZoom(String id) {
        return "0".equals(id) ? this.maxZoomBack : this.maxZoomFront;
    }

    public Size[] getPhotoSizes(String id) {
        return "0".equals(id) ? this.photoSizesBack : this.photoSizesFront;
    }

    public Range<Integer> getPreviewFpsRange(String id) {
        return "0".equals(id) ? this.previewFpsRangeBack : this.previewFpsRangeFront;
    }

    public float getFocalLength(String id) {
        return "0".equals(id) ? this.focalLengthBack : this.focalLengthFront;
    }

    public Range<Long> getExposureTimeRange(String id) {
        return "0".equals(id) ? this.exposureTimeRangeBack : this.exposureTimeRangeFront;
    }

    public boolean isFaceDetectionSupported(String id) {
        return "0".equals(id) ? this.faceDetectBack : this.faceDetectFront;
    }

    public float[] getFocalLengths() {
        return this.focalLengths;
    }

    public Range<Integer> getExposureRange(String id) {
        return "0".equals(id) ? this.exposureRangeBack : this.exposureRangeFront;
    }

    public int getMaxFaces(String id) {
        return "0".equals(id) ? this.maxFacesBack : this.maxFacesFront;
    }

    public int getOrientation(String id) {
        return "0".equals(id) ? this.orientationBack : this.orientationFront;
    }

    public ArrayList<Size> getPreviewSizes(String id) {
        return "0".equals(id) ? this.previewSizesBack : this.previewSizesFront;
    }

    public Size[] getSupportedSizes(String id) {
        return "0".equals(id) ? this.supportedSizesBack : this.supportedSizesFront;
    }

    public SizeF getSensorSize() {
        return this.sensorSize;
    }

    /**
     * Counts the set flags among hdr, night, panorama and bokeh for the chosen camera, giving 0 to
     * 4. For example, a back camera with hdr and bokeh set gives 1 for hdr, no change for night or
     * panorama, then 2 for bokeh.
     */
    public int getSceneFeatureCount(String id) {
        int count = 0;
        if ("0".equals(id)) {
            count = this.hdrBack ? 1 : 0;
            if (this.nightBack) {
                ++count;
            }
            if (this.panoramaBack) {
                ++count;
            }
            // ++count raises count before the assignment, so this yields count + 1 when bokeh is
            // set and leaves count unchanged otherwise.
            count = this.bokehBack ? ++count : count;
            return count;
        }
        if (this.hdrFront) {
            count = 1;
        }
        if (this.nightFront) {
            count = count + 1;
        }
        if (this.panoramaFront) {
            count = count + 1;
        }
        // The front branch builds the same sum as the back branch above, starting from 0 when hdr
        // is not set.
        if (!this.bokehFront) return count;
        return count + 1;
    }

    public List<Size> getVideoSizes(String id) {
        return "0".equals(id) ? this.videoSizesBack : this.videoSizesFront;
    }

    public List<Size> getPictureSizes(String id) {
        return "0".equals(id) ? this.pictureSizesBack : this.pictureSizesFront;
    }

    public boolean isPanorama(String id) {
        return "0".equals(id) ? this.panoramaBack : this.panoramaFront;
    }

    public boolean isHdr(String id) {
        return "0".equals(id) ? this.hdrBack : this.hdrFront;
    }

    public boolean isNight(String id) {
        return "0".equals(id) ? this.nightBack : this.nightFront;
    }

    public boolean isVideoStabilizationSupported(String id) {
        return "0".equals(id) ? this.stabilizationBack : this.stabilizationFront;
    }

    public boolean isBokeh(String id) {
        return "0".equals(id) ? this.bokehBack : this.bokehFront;
    }
}
