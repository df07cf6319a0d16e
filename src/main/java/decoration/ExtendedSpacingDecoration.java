package decoration;

/**
 * {@link SpacingItemDecoration} whose first item keeps {@code extraStart} more room before it, so
 * it is not covered by the back button laid over the start of a filter list.
 */
public class ExtendedSpacingDecoration extends SpacingItemDecoration {

    public ExtendedSpacingDecoration(int space, boolean horizontal, boolean vertical, int firstOffset, int lastOffset, int extraStart) {
        super(space, horizontal, vertical, firstOffset + extraStart, lastOffset);
    }
}
