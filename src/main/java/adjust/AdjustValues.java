/*
 * Maps between a filter's stored value and the adjust seek bar. Progress is the filter value
 * itself with no scaling, and a reset writes the default back and returns it. A default of exactly
 * 50 marks a two-way filter, whose label is shifted so the middle reads as zero.
 */
package adjust;

import filter.GpuFilter;

/**
 * Seek bar arithmetic shared by the adjust pagers: a filter's value is its seek bar progress
 * (0 to 100), and a filter whose default is 50 goes both ways, shown from -50 to +50.
 */
public class AdjustValues {

    public static int getProgress(GpuFilter filter) {
        return filter.getValue();
    }

    public static void setProgress(GpuFilter filter, int progress) {
        filter.setValue(progress);
    }

    public static int getDefaultProgress(GpuFilter filter) {
        return filter.getDefaultValue();
    }

    /** Puts the filter back to its default value and returns that value. */
    public static int resetProgress(GpuFilter filter) {
        filter.setValue(filter.getDefaultValue());
        return filter.getDefaultValue();
    }

    public static boolean isDefault(GpuFilter filter) {
        return filter.isValueDefault();
    }

    public static boolean isDoubleOri(GpuFilter filter) {
        return filter.getDefaultValue() == 50;
    }

    public static boolean shouldHideValue(GpuFilter filter) {
        return filter.isValueHidden();
    }

    /** The text shown for a progress: as is, or signed around the middle for a two-way filter. */
    public static String formatProgress(int progress, boolean doubleOri) {
        if (!doubleOri) {
            return String.valueOf(progress);
        }
        // Example: progress 70 gives "+20", 30 gives "-20", and 50 gives "0" with no sign, because
        // only positive values get a plus.
        int value = progress - 50;
        return value > 0 ? "+" + value : String.valueOf(value);
    }
}
