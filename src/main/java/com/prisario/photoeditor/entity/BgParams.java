/*
 * An immutable record of a background. The five-argument constructor always sets sameBg to false.
 * Putting the background back is left to the code that reads these values. BgParams has no equals
 * override, so snapshots compare by identity.
 */
package com.prisario.photoeditor.entity;

/**
 * A snapshot of an editor view's background (colour/picture object, gradient or shader
 * drawable, image path), taken before a change so it can be put back.
 */
public class BgParams {

    /**
     * Typed as Object because it may hold a colour or a picture; readers must check its type
     * before using it.
     */
    private final Object bgObject;
    private final boolean sameBg;
    private final boolean pickerColor;
    private final int gradientDrawableId;
    private final int shaderDrawableId;
    private final String imagePath;

    public BgParams(Object bgObject, boolean pickerColor, int gradientDrawableId, int shaderDrawableId, String imagePath) {
        // Delegates with sameBg set to false.
        this(bgObject, false, pickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public BgParams(Object bgObject, boolean sameBg, boolean pickerColor, int gradientDrawableId, int shaderDrawableId, String imagePath) {
        this.bgObject = bgObject;
        this.sameBg = sameBg;
        this.pickerColor = pickerColor;
        this.gradientDrawableId = gradientDrawableId;
        this.shaderDrawableId = shaderDrawableId;
        this.imagePath = imagePath;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isSameBg() {
        return sameBg;
    }

    public boolean isPickerColor() {
        return pickerColor;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
