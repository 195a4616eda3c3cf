package flipboard.gui.drag;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * Drag-to-reorder callback for a RecyclerView. The allowed directions come from the layout
 * manager, and the adapter decides per holder which items may move and which may be dropped on.
 */
public class DraggableItemTouchCallback extends ItemTouchHelper.Callback {
    private static final int verticalDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    private static final int horizontalDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    private static final int allDragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN, 0);
    private final DraggableItemTouchHelperAdapter adapter;
    private final int dragFlags;
    private final Rect tempRect = new Rect();
    private final boolean longPressDragEnabled;
    /**
     * -1 means no drag has swapped anything yet. Both positions go back to -1 on every release.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;
    private RecyclerView.ViewHolder dragFromHolder;
    private RecyclerView.ViewHolder dragToHolder;

    public DraggableItemTouchCallback(final DraggableItemTouchHelperAdapter adapter, final LinearLayoutManager linearLayoutManager, boolean longPressDragEnabled) {
        this.adapter = adapter;
        // GridLayoutManager is a LinearLayoutManager too, so it must be tested first. Grids move
        // in all four directions. Otherwise it is up/down for a VERTICAL orientation, and
        // left/right for anything else.
        if (linearLayoutManager instanceof GridLayoutManager) {
            dragFlags = allDragFlags;
        } else if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            dragFlags = verticalDragFlags;
        } else {
            dragFlags = horizontalDragFlags;
        }
        this.longPressDragEnabled = longPressDragEnabled;
    }

    // Whether a long press starts a drag
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    // Swiping items away is not supported
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // Movement flags: only items the adapter allows may be dragged
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (adapter.canDragItem(viewHolder)) {
            return dragFlags;
        } else {
            return 0;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    // Records the first and latest positions of the current drag and forwards the move
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        boolean canMove = adapter.canDragItem(to);
        if (canMove) {
            // Only the first swap of a drag records its origin; later swaps only move the
            // destination. Example: dragging the item at 2 past 3 to 4 keeps from = 2 and ends
            // with to = 4.
            if (dragFromPosition == -1) {
                dragFromPosition = from.getAdapterPosition();
                dragFromHolder = from;
            }
            dragToPosition = to.getAdapterPosition();
            dragToHolder = to;
            // Every intermediate swap is forwarded here. The overall result arrives only once,
            // through onDragFinished.
            adapter.onItemMoved(from, to);
        }
        return canMove;
    }

    // Items may only be dropped over items that can be dragged themselves
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return adapter.canDragItem(target);
    }

    // Picks the target that overlaps the dragged item the most
    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // The dragged item's rectangle at its current offset, with the item's own size.
        int right = curX + selected.itemView.getWidth();
        int bottom = curY + selected.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        // Stays null if no target overlaps, and null is returned.
        int winnerScore = -1;
        final int dx = curX;
        final int dy = curY;
        int targetsSize = dropTargets.size();

        for (int i = 0; i < targetsSize; i++) {
            final RecyclerView.ViewHolder target = dropTargets.get(i);
            // intersect() overwrites tempRect with the overlap, so it must be reset before each
            // target.
            tempRect.set(dx, dy, right, bottom);
            View itemView = target.itemView;
            boolean intersects = tempRect.intersect(itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            if (intersects) {
                // Example: a 100x100 item overlapping one target by 30x100 and another by 70x100
                // picks the second (7000 > 3000). On equal overlap the earlier target in the list
                // wins.
                int score = tempRect.width() * tempRect.height();
                if (score > winnerScore) {
                    winnerScore = score;
                    winner = target;
                }
            }
        }
        return winner;
    }

    // Reports the finished drag once the item is released and resets the drag state
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag released without any swap leaves both positions at -1 and reports nothing.
        if (dragFromPosition != -1 && dragToPosition != -1) {
            adapter.onDragFinished(dragFromPosition, dragFromHolder, dragToPosition, dragToHolder);
        }

        // The reset runs on every release, so the next drag starts fresh. Clearing the holders
        // also drops references to views that may be recycled.
        dragFromPosition = -1;
        dragToPosition = -1;
        dragFromHolder = null;
        dragToHolder = null;
    }


    public interface DraggableItemTouchHelperAdapter {
        /**
         * Note: This method is NOT called when the item has been finally dropped in a new location.
         * Use onDragFinished instead
         */
        void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);

        boolean canDragItem(RecyclerView.ViewHolder holder);

        void onItemSwiped(int direction);

        void onDragFinished(int fromPosition, RecyclerView.ViewHolder fromHolder, int toPosition, RecyclerView.ViewHolder toHolder);
    }
}
