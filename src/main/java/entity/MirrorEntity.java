package entity;

/**
 * A mirror preset: its name, thumbnail (drawable resource), mode (0 shows the picture unchanged,
 * see {@link com.prisario.photoeditor.view.mirror.MirrorView}) and an optional overlay image
 * drawn over the result.
 */
public class MirrorEntity {
    private String name;
    private int thumb;
    private int mirrorMode;
    private String overlayImage;

    public MirrorEntity() {
    }

    public MirrorEntity(String name, int thumb, int mirrorMode) {
        this.name = name;
        this.thumb = thumb;
        this.mirrorMode = mirrorMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThumb() {
        return thumb;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public String getOverlayImage() {
        return overlayImage;
    }
}
