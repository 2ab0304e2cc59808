// Stand-in for the Android design support library (TabLayout): only the members this app calls.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of equal tabs with a line under the selected one. Set up with a ViewPager it has one tab
 * per page; choosing a tab shows its page and showing a page selects its tab.
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public final class Tab {
        private final TextView view;
        private final int position;

        private Tab(int position) {
            this.position = position;
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> select());
        }

        public Tab setText(CharSequence text) {
            // The text is shown exactly as given, unlike the library, whose default tab style
            // shows the titles in capitals.
            view.setText(text);
            return this;
        }

        public Tab setIcon(int resId) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private Tab selected;
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        boolean themed = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        indicatorPaint.setColor(themed && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xffffffff);
    }

    /** Makes one tab per page (titled by the adapter) and keeps tabs and pages in step. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != pager && pager != null) {
            pager.addOnPageChangeListener(position -> {
                if (viewPager == pager && position < tabs.size() && selected != tabs.get(position)) {
                    selectTab(tabs.get(position));
                }
            });
        }
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = null;
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        // The tabs are built once, here, from the adapter as it is now; the library's TabLayout
        // also watches the adapter and rebuilds its tabs when the pages change, which this stub
        // does not.
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(i);
            tab.setText(adapter.getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (!tabs.isEmpty()) {
            selectTab(tabs.get(pager.getCurrentItem()));
        }
    }

    /** The tab at the index, or null if there is none. */
    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void selectTab(Tab tab) {
        Tab previous = selected;
        if (previous == tab) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
        invalidate();
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        ArrayList<OnTabSelectedListener> current = new ArrayList<>(listeners);
        if (previous != null) {
            for (OnTabSelectedListener listener : current) {
                listener.onTabUnselected(previous);
            }
        }
        for (OnTabSelectedListener listener : current) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected != null) {
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(selected.view.getLeft(), getHeight() - height, selected.view.getRight(),
                    getHeight(), indicatorPaint);
        }
    }
}
