// Stand-in for the Android support library (v7 RecyclerView): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A scrolling list that keeps one ViewHolder per adapter item (no recycling), stacked by its
 * LinearLayoutManager or in rows by its GridLayoutManager. A data set change rebinds every item
 * on the main looper; moves and removals keep the holders and only rearrange them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;

    public abstract static class LayoutManager {
    }

    public static class State {
    }

    /** Draws over the items; ItemTouchHelper uses it to show the item being moved. */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<RecyclerView> hosts = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView host : hosts) {
                host.scheduleRebind();
            }
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView host : hosts) {
                host.itemRemoved(position);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (RecyclerView host : hosts) {
                host.itemMoved(fromPosition, toPosition);
            }
        }
    }

    private final LinearLayout content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rebind = this::rebindAll;
    private boolean rebindPending;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.hosts.remove(this);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.hosts.add(this);
        }
        holders.clear();
        scheduleRebind();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager manager) {
        layoutManager = manager;
        scheduleRebind();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Item sizes never change the list's own size here, so there is nothing to set. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** The item view at (x, y) in this view's coordinates, ignoring item translation; or null. */
    public View findChildViewUnder(float x, float y) {
        Rect rect = new Rect();
        for (ViewHolder holder : holders) {
            holder.itemView.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(holder.itemView, rect);
            if (rect.contains((int) x + getScrollX(), (int) y + getScrollY())) {
                return holder.itemView;
            }
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /** Marks the rows for binding; they are bound on the main thread once the list is attached to a window. */
    private void scheduleRebind() {
        if (!rebindPending) {
            rebindPending = true;
            if (isAttachedToWindow()) {
                handler.post(rebind);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rebindPending) {
            handler.post(rebind);
        }
    }

    /** Binds every item again, reusing the holders of the same view type; off the screen it waits for attach. */
    private void rebindAll() {
        if (!rebindPending || !isAttachedToWindow()) {
            return;
        }
        rebindPending = false;
        ArrayList<ViewHolder> old = holders;
        holders = new ArrayList<>();
        int count = adapter == null || layoutManager == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < old.size() && holder == null; i++) {
                if (old.get(i).itemViewType == type) {
                    holder = old.remove(i);
                }
            }
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            holder.position = position;
            holders.add(holder);
            adapter.onBindViewHolder(holder, position);
        }
        for (ViewHolder holder : old) {
            holder.position = NO_POSITION;
        }
        arrange();
    }

    private void itemRemoved(int position) {
        if (rebindPending || position < 0 || position >= holders.size()) {
            scheduleRebind();
            return;
        }
        holders.remove(position).position = NO_POSITION;
        arrange();
    }

    private void itemMoved(int from, int to) {
        if (rebindPending || from < 0 || to < 0 || from >= holders.size() || to >= holders.size()) {
            scheduleRebind();
            return;
        }
        holders.add(to, holders.remove(from));
        arrange();
    }

    /** Puts the item views in adapter order: one column, or rows of the grid's span count. */
    private void arrange() {
        int spans = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        for (ViewHolder holder : holders) {
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
        }
        content.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            holder.position = i;
            if (spans == 1) {
                content.addView(holder.itemView);
                continue;
            }
            if (i % spans == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spans);
                content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dispatchItemTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dispatchItemTouch(ev) || super.onTouchEvent(ev);
    }

    /** Gives the gesture to the item touch listener that claims it (e.g. a drag or swipe). */
    private boolean dispatchItemTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, ev)) {
                activeTouchListener = listener;
                return true;
            }
        }
        return false;
    }
}
