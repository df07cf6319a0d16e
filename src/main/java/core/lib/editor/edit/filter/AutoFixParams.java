/*
 * Holds one blend strength, starting at 1, so params left untouched apply the full fix.
 */
package core.lib.editor.edit.filter;

/**
 * Settings of {@link AutoFixProcessor}: the strength of the fix, from 0 (none) to 1 (full).
 */
public class AutoFixParams {
    private float scale = 1f;

    public float getScale() {
        return scale;
    }
}
