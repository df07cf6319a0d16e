/*
 * Two callbacks: a permission check for one position, and the move from one adapter position to
 * another.
 */
package drag;

/**
 * Moves list items for {@code ItemDragCallback}: which positions may be dragged (or dropped on),
 * and the move itself; returning true tells the touch helper the move happened.
 */
public interface ItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    boolean canDrag(int position);
}
