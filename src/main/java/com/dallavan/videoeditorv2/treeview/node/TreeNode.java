/*
 * Builds an in-memory tree of nodes, each holding arbitrary data, a parent link, an ordered child
 * list and selection, expansion and enabled flags. Children get per-parent indices from a counter,
 * and those indices drive removal, the first and last child checks and the colon-separated path
 * string. Each node may carry click listeners and a NodeViewBinder, which lazily creates and
 * caches the node's view by wrapping the content from createItemView in a NodeItemView constructed
 * with the binder's level.
 */
package com.dallavan.videoeditorv2.treeview.node;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.editormv.video.vhai.std.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 树节点实体类
 */
public  class TreeNode {

	/** 树节点分隔符 */
	public static final String SEPARATOR = ":";
	/** 树节点是否使能  */
	private boolean enabled = true;

	/** 子节点索引计数器 */
	private int counter;
	/** 树节点索引  */
	private int index;

	/** 子树节点 */
	private final List<TreeNode> children = new ArrayList<>();

	/** 父节点  */
	private TreeNode parent;

	/** 树节点data  */
	private Object data;
	/** 树节点是否被选中  */
	private boolean selected;
	/** 是否展开节点  */
	private boolean expanded;

	/** 节点点击事件*/
	private TreeNode.ItemClickListener clickListener;
	/** 节点长按事件 */
	private TreeNode.ItemLongClickListener longClickListener;

	/** 节点绑定器  */
	private TreeNode.NodeViewBinder binder;

	public TreeNode(Object data) {
		this.data = data;
	}

	/**
	 * The root has null data and is disabled, so isExpandedAndEnabled is false for it whatever
	 * expanded holds.
	 */
	public static TreeNode createRoot(){
		final TreeNode root = new TreeNode(null);
		root.setEnabled(false);
		return root;
	}

	/**
	 * Pre-increment makes the first child's index 1. The counter never goes down, so removed
	 * indices are not reused: after adding three children and removing the second, the next child
	 * gets 4.
	 */
	private int nextIndex() {
		return ++counter;
	}

	/**
	 * Returns this parent rather than the child so that calls can be chained.
	 */
	public TreeNode addChild(TreeNode c) {
		c.parent = this;
		c.index = nextIndex();
		children.add(c);
		return this;
	}

	public TreeNode addChildren(TreeNode...nodes){
		for (TreeNode node :nodes){
			// Logs the path before the node is attached, so it reflects where the node sat
			// beforehand.
			Log.e("xxx",node.getPath());
			addChild(node);
		}
		return this;
	}

	public TreeNode addChildren(Collection<TreeNode> iie) {
		for (TreeNode c : iie) {
			addChild(c);
		}
		return this;
	}

	/**
	 * Matches by index rather than by reference, and returns the list position that was removed,
	 * or -1 when no child has that index.
	 */
	public int removeChild(TreeNode node) {
		for(int i = 0; i < children.size(); i++ ){
			if(node.index == children.get(i).index){
				children.remove(i);
				return i;
			}
		}
		return -1;
	}

	public List<TreeNode> getChildren() {
		// Returns a read-only view, so callers must use addChild or removeChild to change the
		// list.
		return Collections.unmodifiableList(children);
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getIndex() {
		return index;
	}

	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	public Object getData() {
		return data;
	}

	public boolean isSelected() {
		return selected;
	}

	public TreeNode setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

	public boolean isExpandedAndEnabled() {
        return enabled && expanded;
    }

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

    /**
     * Walks upward appending each index, leaf first, and leaves out the root's own index. A child
     * with index 3 under a child with index 2 of the root yields "3:2", and the root itself yields
     * an empty string.
     */
    public String getPath(){
	    final StringBuilder sb = new StringBuilder();
	    TreeNode node = this;
	    while (node.parent != null){
	        sb.append(node.getIndex());
	        node = node.parent;
	        if(node.parent != null){
	            sb.append(SEPARATOR);
	        }
        }
	    return sb.toString();
    }

    /**
     * Counts edges up to the root, so the root is level 0 and its children are level 1.
     */
    public int getLevel(){
	    int level = 0;
	    TreeNode node = this;
	    while (node.parent != null){
	        node = node.parent;
	        ++level;
        }
	    return level;
    }

    public boolean isLastChild(){
	    if(isRoot()) return false;
        final int parentChildCount = parent.children.size();
        if(parentChildCount > 0){
           return parent.children.get(parentChildCount - 1).index == (this.index);
        }

	    return false;
    }

	public TreeNode setBinder(NodeViewBinder binder) {
		this.binder = binder;
        // Sets the binder's back-reference so that createContentView can read this node's data.
        if(binder != null) binder.node = this;
		return this;
	}

	public TreeNode setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public ItemClickListener getClickListener() {
		return clickListener;
	}

	public TreeNode setLongClickListener(ItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
		return this;
	}

	public ItemLongClickListener getLongClickListener() {
		return longClickListener;
	}

	public NodeViewBinder getBinder() {
		return binder;
	}

	public boolean isFirstChild() {
        if(isRoot()) return false;
        return parent.children.get(0).index == this.index;
    }

	public boolean isRoot() {
        return parent == null;
    }

	public TreeNode getRoot() {
        TreeNode root = this;
        while (root.parent != null){
            root = root.parent;
        }
        return root;
    }

    public interface ItemClickListener {
		void onItemClick(TreeNode node, Object value);
	}

	public interface ItemLongClickListener {
		boolean onItemLongClick(TreeNode node, Object value);
	}

    public static abstract class NodeViewBinder<E>{

        protected Context context;
        protected TreeNode node;
        protected com.dallavan.videoeditorv2.treeview.view.NodeLayout nodeView;
        private View view;
        protected int level;

        public NodeViewBinder(Context context) {
            this.context = context;
        }

        /**
         * Creates the view only once and caches it, so setLevel must be called before the first
         * call for the level passed to NodeItemView to take effect.
         */
        public View getView() {
            if (view != null) return view;
            final View contentView = createContentView();
            final com.dallavan.videoeditorv2.treeview.view.NodeItemView itemView = new com.dallavan.videoeditorv2.treeview.view.NodeItemView(contentView.getContext(), getLevel());
            itemView.setContentView(contentView);
            view = itemView;
            return view;
        }

        public void setNodeView(com.dallavan.videoeditorv2.treeview.view.NodeLayout nodeView) {
            this.nodeView = nodeView;
        }

        public com.dallavan.videoeditorv2.treeview.view.NodeLayout getNodeView() {
            return nodeView;
        }

        public void setLevel(int level) {
            this.level = level;
        }

		public View createContentView(){
		    // The cast of the node's data to E is unchecked and is not verified here.
		    return createItemView(node, (E) node.getData());
        }
		public abstract View createItemView(TreeNode node, E value);

        public void onSelectedChanged(boolean selected) {

        }

        public void onExpandedChanged(boolean expanded) {

        }

		public ViewGroup getItemsContainer(){
			// Creates the view first if needed, then looks up R.id.node_items inside it;
			// findViewById returns null if that id is absent.
			final View view = getView();
			ViewGroup container = view.findViewById( R.id.node_items);
			return container;
		}


        public boolean isViewCreated(){
            return view != null;
        }

		public int getLevel() {
			return level;
		}
	}
}
