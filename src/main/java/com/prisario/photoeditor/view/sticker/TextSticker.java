/*
 * Keeps a text sticker's style in fields, builds a StaticLayout from them in layoutText, and
 * paints that layout in draw. Most setters only store a value. After changing the text, size,
 * font, alignment, bold, italic, underline or bubble, call layoutText so the size and layout
 * follow; colour and ratio changes show on the next draw. draw paints the bubble or the
 * background, then an optional stroke pass, then the fill pass, all with the one shared textPaint.
 * saveState and applyState copy every field into and out of a State, and applyState lays the text
 * out again.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.myview.sticker.Sticker;

import java.io.File;

import color.ColorEntity;

/**
 * A text sticker: its text is laid out with a StaticLayout and drawn with an optional background
 * colour or bubble, border (text outline) and shadow. Each colour has a ratio from 0 to 100 that
 * sets its opacity, or for border and shadow also their width.
 */
public class TextSticker extends Sticker {
    /**
     * The sentinel that draw and setTextConfig compare with equals to mean "no colour" for the
     * background, border and shadow.
     */
    private static final ColorEntity NONE = new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT);

    private final Context context;
    /**
     * Shared by measuring, the border pass and the fill pass. draw changes its style, shader,
     * colour, alpha and shadow every time, so each pass must set everything it relies on.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve dp in pixels (24 px at density 2), added on every side of the layout; half of it is
     * the background's corner radius.
     */
    private final int padding;
    private StaticLayout staticLayout;
    private String text = "";
    /**
     * In sp; layoutText converts it to pixels.
     */
    private float textSize = 24;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private ColorEntity textColor = new ColorEntity(Color.WHITE, Color.WHITE);
    /**
     * Set by setTextColor, and so also by setTextConfig; only applyState sets it back.
     */
    private boolean textColorApplied;
    /**
     * Ratios run from 0 to 100 and become alpha as ratio * 255 / 100, so 50 gives 127.
     */
    private int textColorRatio = 100;
    private ColorEntity bgColor = NONE;
    private int bgColorRatio = 100;
    private ColorEntity borderColor = NONE;
    /**
     * 0 means draw skips the border pass; the same holds for shadowRatio.
     */
    private int borderRatio;
    private ColorEntity shadowColor = NONE;
    private int shadowRatio;
    /**
     * 0 means no bubble; the drawable is loaded from this id only in layoutText.
     */
    private int bubbleRes;
    private Drawable bubble;
    private FontEntity fontEntity;
    private TextConfig textConfig;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    /**
     * @param type kept for the callers' signature; every text sticker is drawn the same way
     */
    public TextSticker(Context context, int type) {
        this.context = context;
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        // Builds a first layout so that getWidth, getHeight and draw never meet a null
        // staticLayout.
        layoutText();
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        // Null becomes the empty string so that split and StaticLayout in layoutText always get a
        // string.
        this.text = text == null ? "" : text;
        return this;
    }

    public TextSticker setTextSize(float sizeSp) {
        this.textSize = sizeSp;
        return this;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        // Only read when layoutText builds the StaticLayout, so a new alignment shows after
        // layoutText.
        this.alignment = alignment;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    /**
     * Lays the text out again; call it after any change of text, size, font or border.
     */
    public void layoutText() {
        // Converted again on every call so that a new textSize takes effect.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        textPaint.setTypeface(loadTypeface());
        textPaint.setFakeBoldText(bold);
        // A negative skew slants the glyphs for the italic look.
        textPaint.setTextSkewX(italic ? -0.25f : 0f);
        textPaint.setUnderlineText(underline);
        // The layout width is the widest explicit line in pixels, at least 1. For lines measuring
        // 30.2 and 71.6 px the width is 72. The empty string splits into one empty line, so the
        // width stays 1.
        int width = 1;
        for (String line : text.split("\n")) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        // Spacing multiplier 1 with no extra spacing and no font padding; the alignment places
        // shorter lines inside the width.
        staticLayout = new StaticLayout(text, textPaint, width, alignment, 1.0f, 0f, false);
        // setBubbleRes only stores the id, so a bubble appears or changes here; an id of 0 leaves
        // bubble null.
        bubble = bubbleRes == 0 ? null : ContextCompat.getDrawable(context, bubbleRes);
    }

    private Typeface loadTypeface() {
        // With no font, or a font whose language is "Local", no file is read.
        if (fontEntity == null || "Local".equals(fontEntity.getLanguage())) {
            return Typeface.DEFAULT;
        }
        // listFiles gives null when the path is not a readable directory, and its order is not
        // fixed, so the first .ttf or .otf met is used.
        File[] files = new File(fontEntity.getUnzipPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    return Typeface.createFromFile(file);
                }
            }
        }
        return Typeface.DEFAULT;
    }

    @Override
    public Drawable getDrawable() {
        return bubble;
    }

    @Override
    public int getWidth() {
        // The layout plus padding on both sides; a 200 x 60 layout with 24 px padding gives a 248
        // x 108 sticker.
        return staticLayout.getWidth() + padding * 2;
    }

    @Override
    public int getHeight() {
        return staticLayout.getHeight() + padding * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the sticker's matrix and the padding shift from leaking into the
        // caller's canvas.
        canvas.save();
        canvas.concat(getMatrix());
        // The bubble wins over a background colour; setBgColor and setBubbleRes keep the two
        // apart.
        if (bubble != null) {
            bubble.setBounds(0, 0, getWidth(), getHeight());
            bubble.draw(canvas);
        } else if (!NONE.equals(bgColor)) {
            // With one colour the shader is null and the paint colour is used. A gradient runs
            // diagonally over the whole sticker, and the alpha set below also scales it.
            bgPaint.setShader(shader(bgColor, getWidth(), getHeight()));
            bgPaint.setColor(bgColor.getStartColor());
            // setColor resets the paint's alpha, so the ratio must be applied after it; 40 gives
            // 102.
            bgPaint.setAlpha(bgColorRatio * 255 / 100);
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), padding / 2f, padding / 2f, bgPaint);
        }
        // From here on the text is drawn inside the padding.
        canvas.translate(padding, padding);
        float size = textPaint.getTextSize();
        if (!NONE.equals(shadowColor) && shadowRatio > 0) {
            // The blur radius grows with the ratio, and the shadow is offset by a twentieth of the
            // size on both axes. At 48 px and ratio 50 the radius is 6 and the offset 2.4 px. Set
            // before the border pass, so only the first pass drawn casts it.
            textPaint.setShadowLayer(size * shadowRatio / 400f, size / 20f, size / 20f, shadowColor.getStartColor());
        } else {
            textPaint.clearShadowLayer();
        }
        if (!NONE.equals(borderColor) && borderRatio > 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            // At 48 px and ratio 50 the stroke is 4.8 px wide.
            textPaint.setStrokeWidth(size * borderRatio / 500f);
            textPaint.setShader(shader(borderColor, staticLayout.getWidth(), staticLayout.getHeight()));
            // setColor also clears the alpha left by the previous fill pass. The border keeps its
            // colour's own alpha; its ratio sets only the width.
            textPaint.setColor(borderColor.getStartColor());
            staticLayout.draw(canvas);
            // The fill drawn over the stroke casts no second shadow.
            textPaint.clearShadowLayer();
        }
        // The previous pass or draw may have left the paint in STROKE style.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setShader(shader(textColor, staticLayout.getWidth(), staticLayout.getHeight()));
        textPaint.setColor(textColor.getStartColor());
        // After setColor, which would otherwise overwrite the alpha.
        textPaint.setAlpha(textColorRatio * 255 / 100);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private static Shader shader(ColorEntity color, int width, int height) {
        // Equal end colours mean a solid colour, so no shader is needed.
        if (color.getStartColor() == color.getEndColor()) {
            return null;
        }
        return new LinearGradient(0, 0, width, height, color.getStartColor(), color.getEndColor(), Shader.TileMode.CLAMP);
    }

    public ColorEntity getTextColor() {
        return textColor;
    }

    public TextSticker setTextColor(ColorEntity textColor) {
        this.textColor = textColor;
        this.textColorApplied = true;
        return this;
    }

    public boolean isTextColorApplied() {
        return textColorApplied;
    }

    public int getTextColorRatio() {
        return textColorRatio;
    }

    public void setTextColorRatio(int ratio) {
        this.textColorRatio = ratio;
    }

    public ColorEntity getBgColor() {
        return bgColor;
    }

    /**
     * A background colour replaces a bubble.
     */
    public void setBgColor(ColorEntity bgColor) {
        this.bgColor = bgColor;
        // The bubble is dropped at once, so the next draw shows the background without a call to
        // layoutText.
        this.bubbleRes = 0;
        this.bubble = null;
    }

    public int getBgColorRatio() {
        return bgColorRatio;
    }

    public void setBgColorRatio(int ratio) {
        this.bgColorRatio = ratio;
    }

    public ColorEntity getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(ColorEntity borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int ratio) {
        this.borderRatio = ratio;
    }

    public ColorEntity getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(ColorEntity shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowRatio() {
        return shadowRatio;
    }

    public void setShadowRatio(int ratio) {
        this.shadowRatio = ratio;
    }

    public int getBubbleRes() {
        return bubbleRes;
    }

    /**
     * A bubble replaces the background colour; 0 removes it.
     */
    public TextSticker setBubbleRes(int bubbleRes) {
        this.bubbleRes = bubbleRes;
        // The new drawable is loaded only by layoutText, so call it next; until then any old
        // bubble still draws.
        this.bgColor = NONE;
        return this;
    }

    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public TextSticker setFontEntity(FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        return this;
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    /**
     * Applies the style's colours at full strength and lays the text out again.
     */
    public void setTextConfig(TextConfig textConfig) {
        this.textConfig = textConfig;
        // Marks the text colour as applied.
        setTextColor(textConfig.getTextColor());
        textColorRatio = 100;
        borderColor = textConfig.getBorderColor();
        // A style with a border colour starts at ratio 50, and one without starts at 0 so draw
        // skips the pass; the shadow below works the same way.
        borderRatio = NONE.equals(borderColor) ? 0 : 50;
        shadowColor = textConfig.getShadowColor();
        shadowRatio = NONE.equals(shadowColor) ? 0 : 50;
        layoutText();
    }

    /**
     * The snapshot holds the same ColorEntity, FontEntity and TextConfig objects rather than
     * copies, so changes made inside those objects also show in it.
     */
    public State saveState() {
        State s = new State();
        s.text = text;
        s.textSize = textSize;
        s.alignment = alignment;
        s.textColor = textColor;
        s.textColorApplied = textColorApplied;
        s.textColorRatio = textColorRatio;
        s.bgColor = bgColor;
        s.bgColorRatio = bgColorRatio;
        s.borderColor = borderColor;
        s.borderRatio = borderRatio;
        s.shadowColor = shadowColor;
        s.shadowRatio = shadowRatio;
        s.bubbleRes = bubbleRes;
        s.fontEntity = fontEntity;
        s.textConfig = textConfig;
        s.bold = bold;
        s.italic = italic;
        s.underline = underline;
        return s;
    }

    public void applyState(State s) {
        text = s.text;
        textSize = s.textSize;
        alignment = s.alignment;
        textColor = s.textColor;
        textColorApplied = s.textColorApplied;
        textColorRatio = s.textColorRatio;
        bgColor = s.bgColor;
        bgColorRatio = s.bgColorRatio;
        borderColor = s.borderColor;
        borderRatio = s.borderRatio;
        shadowColor = s.shadowColor;
        shadowRatio = s.shadowRatio;
        bubbleRes = s.bubbleRes;
        fontEntity = s.fontEntity;
        textConfig = s.textConfig;
        bold = s.bold;
        italic = s.italic;
        underline = s.underline;
        // Rebuilds the size, typeface and bubble drawable from the restored fields.
        layoutText();
    }

    /**
     * A snapshot of everything that can be undone on a text sticker.
     */
    public static class State {
        private String text;
        private float textSize;
        private Layout.Alignment alignment;
        private ColorEntity textColor;
        private boolean textColorApplied;
        private int textColorRatio;
        private ColorEntity bgColor;
        private int bgColorRatio;
        private ColorEntity borderColor;
        private int borderRatio;
        private ColorEntity shadowColor;
        private int shadowRatio;
        private int bubbleRes;
        private FontEntity fontEntity;
        private TextConfig textConfig;
        private boolean bold;
        private boolean italic;
        private boolean underline;
    }
}
