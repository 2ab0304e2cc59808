/*
 * Sets up an ItemTouchHelper so items can be dragged and, in non-grid layouts, swiped. Both
 * gestures are forwarded to a SelectionListener by adapter position. While a row is swiped it
 * fades as it moves, and holders that implement StateListener are told when a gesture starts and
 * ends.
 */
package com.dallavan.videoeditorv2.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dallavan.videoeditorv2.listener.SelectionListener;
import com.dallavan.videoeditorv2.listener.StateListener;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public static final float FULL_ALPHA = 1f;

    private final SelectionListener adapter;

    public ItemTouchCallback(SelectionListener adapter) {
        this.adapter = adapter;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in four directions and no swiping. Other layouts allow vertical
        // drags and horizontal swipes toward the start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(
            RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // A row may only be dropped onto a row of the same view type; the listener then gets the
        // from and to positions.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onCheckSelect(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        adapter.onSelect(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag begins only when the helper's startDrag is called.
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with distance: on a row 400 px wide, a dX of -100 gives 0.75,
            // and a full-width swipe gives 0.
            final float alpha = FULL_ALPHA - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder,
                    dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, drag or swipe, calls onShow; clearView calls onHide when the
        // interaction ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof StateListener) {
            ((StateListener) viewHolder).onShow();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is reset here because onChildDraw set it directly on the view.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        if (viewHolder instanceof StateListener) {
            ((StateListener) viewHolder).onHide();
        }
    }
}
