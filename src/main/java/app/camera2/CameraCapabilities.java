package app.camera2;

import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-camera capability snapshot, with one back field and one front field for each feature. Every
 * getter that takes an id treats "0" as the back camera and any other id, null included, as the
 * front one. Fields left unset read as null, 0 or false.
 */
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
     * focalLengths and sensorSize are not split by facing, and their getters take no id.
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
     * Counts the enabled scene modes among HDR, night, panorama and bokeh for the chosen camera,
     * so the result is 0 to 4. Example: a back camera with only hdr and bokeh gives 2.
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
            // The pre-increment both bumps count and yields the new value, so this adds one when
            // bokeh is on.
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
