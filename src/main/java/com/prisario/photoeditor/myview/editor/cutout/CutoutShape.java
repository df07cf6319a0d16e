/*
 * Gives each cut-out shape its outline, fitted into any rectangle by scaling with its width and
 * height, so a non-square rectangle stretches the shape. The same paths serve for previews, the
 * dim overlay and the final crop.
 */
package com.prisario.photoeditor.myview.editor.cutout;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The shapes a picture can be cut out with, in the order they are offered.
 */
public enum CutoutShape {
    SHAPE_ONE, SHAPE_TWO, SHAPE_THREE, SHAPE_FOUR, SHAPE_FIVE, SHAPE_SIX;

    /**
     * The outline fitted into the rectangle: circle, rounded square, heart, star, triangle,
     * hexagon.
     */
    public Path getPath(RectF r) {
        Path path = new Path();
        float cx = r.centerX();
        float cy = r.centerY();
        float w = r.width();
        float h = r.height();
        switch (this) {
            case SHAPE_ONE:
                // The oval fills the rectangle, so a square rectangle gives a circle.
                path.addOval(r, Path.Direction.CW);
                break;
            case SHAPE_TWO:
                // Corner radii are an eighth of each side.
                path.addRoundRect(r, w / 8, h / 8, Path.Direction.CW);
                break;
            case SHAPE_THREE:
                // The heart starts at the notch, 28% down the centre line. It draws the left lobe
                // down to the bottom point, then the right lobe back up to the notch.
                path.moveTo(cx, r.top + h * 0.28f);
                path.cubicTo(cx - w * 0.1f, r.top, r.left, r.top, r.left, r.top + h * 0.32f);
                path.cubicTo(r.left, r.top + h * 0.6f, cx - w * 0.2f, r.top + h * 0.75f, cx, r.bottom);
                path.cubicTo(cx + w * 0.2f, r.top + h * 0.75f, r.right, r.top + h * 0.6f, r.right, r.top + h * 0.32f);
                path.cubicTo(r.right, r.top, cx + w * 0.1f, r.top, cx, r.top + h * 0.28f);
                path.close();
                break;
            case SHAPE_FOUR:
                // Ten vertices alternate between outer and inner points, which gives a
                // five-pointed star.
                polygon(path, cx, cy, w / 2, h / 2, 10, true);
                break;
            case SHAPE_FIVE:
                // Apex at the top centre, base along the bottom edge.
                path.moveTo(cx, r.top);
                path.lineTo(r.right, r.bottom);
                path.lineTo(r.left, r.bottom);
                path.close();
                break;
            default:
                // Six outer vertices with the first one at the top.
                polygon(path, cx, cy, w / 2, h / 2, 6, false);
                break;
        }
        return path;
    }

    /**
     * A regular polygon from the top; a star alternates outer and inner (40%) points.
     */
    private static void polygon(Path path, float cx, float cy, float rx, float ry, int points, boolean star) {
        for (int i = 0; i < points; i++) {
            // The start angle of −π/2 puts the first vertex straight above the centre. Since
            // screen y points down, rising angles go clockwise.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / points;
            // Odd vertices of a star are pulled to 40% of the radius; every vertex of a plain
            // polygon sits on the ellipse.
            float f = star && i % 2 == 1 ? 0.4f : 1f;
            float x = cx + (float) Math.cos(angle) * rx * f;
            float y = cy + (float) Math.sin(angle) * ry * f;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }
}
