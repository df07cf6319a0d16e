/*
 * Finds a device encoder for a MIME type that can take its input from a Surface. findEncoder walks
 * every codec and keeps encoders whose supported types match. It then asks selectColorFormat,
 * which checks the codec's color formats against COLOR_FORMATS through isSupportedColorFormat.
 */
package encoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class CodecHelper {

    /**
     * Only Surface input is accepted, so a codec qualifies only if it lists COLOR_FormatSurface.
     */
    protected static int[] COLOR_FORMATS = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,};

    private static boolean isSupportedColorFormat(int colorFormat) {
        int n = COLOR_FORMATS != null ? COLOR_FORMATS.length : 0;
        for (int i = 0; i < n; i++) {
            if (COLOR_FORMATS[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    protected static int selectColorFormat(final MediaCodecInfo codecInfo, final String mime_type) {
        // Stays 0 when no listed format matches, and callers treat any value above 0 as a match.
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised only around the capability query and is set back to normal in
            // finally, even if the query throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mime_type);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        for (int i = 0; i < caps.colorFormats.length; i++) {
            final int colorFormat = caps.colorFormats[i];
            if (isSupportedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        return result;
    }

    public static MediaCodecInfo findEncoder(final String mime_type) {
        // ALL_CODECS includes codecs that the regular list leaves out.
        MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : list.getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    // The MIME match ignores case, so "VIDEO/AVC" matches "video/avc". The first
                    // qualifying codec wins, and null means none qualified.
                    if (types[j].equalsIgnoreCase(mime_type)) {
                        if (selectColorFormat(codecInfo, mime_type) > 0) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }
}
