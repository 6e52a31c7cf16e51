/*
 * Base RecyclerView adapter that wraps a subclass's item list with an optional header row at
 * position 0 and footer row at the end, as view types 0, 1 and 2. A row counts only when its view
 * is set and its show flag is on. In that case item positions shift by one for binding, inserts
 * and clicks. Subclasses create and bind item holders through the two abstract methods, and grid
 * or staggered layouts give the footer a full row.
 */
package com.uc.sticker.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //是否显示尾部
    private boolean showFooter = false;
    /**
     * Package-private so ItemClickForwarder can apply the same header shift when reporting clicks.
     */
    View header;
    private View footer;

    //是否显示头部
    boolean showHeader = false;

    OnItemClickListener mListener;

    protected List<T> items;

    protected LayoutInflater inflater;

    protected Context context;

    public HeaderFooterAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // E.g. 5 items, header set and shown, footer shown but never set: count is 6.
        int itemCount = 0;
        if (items != null) {
            itemCount = items.size();
        }
        if (showHeader && header != null) {
            ++itemCount;
        }
        if (showFooter && footer != null) {
            ++itemCount;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so when both rows exist position 0 is always the header.
        if (header != null && position == 0 && showHeader) {
            return 0;
        } else if (footer != null && position == getItemCount() - 1 && showFooter) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header and the footer each reuse their single view instance in a plain
            // ItemHolder.
            return new ItemHolder(header);
        } else if (viewType == 2) {
            return new ItemHolder(footer);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
            return;
        }
        // Converts to an item index: with the header counted, adapter position 3 binds item 2.
        int pos = (showHeader && header != null) ? position - 1 : position;
        bindItemViewHolder(holder, pos);
    }

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 瀑布流（StaggeredGridLayoutManager）中让尾部占满整行
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams)params;
            // The last row spans every column in a staggered layout; this is set per view on
            // attach.
            if (holder.getLayoutPosition() == getItemCount() - 1 && showFooter) {
                staggeredParams.setFullSpan(true);
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View v) {
            super(v);
            // Header and footer views get no click forwarding; item views wrapped in ItemHolder
            // report clicks through mListener.
            if (v != header && v != footer) {
                v.setOnClickListener(new ItemClickForwarder(this, HeaderFooterAdapter.this));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager)mgr;
            // Replaces any span lookup already on the grid.
            gridManager.setSpanSizeLookup(new HeaderFooterSpanLookup(this, gridManager));
        }
    }

    public void setHeaderView(View v) {
        if (v != null) {
            header = v;
            // Null is ignored; the header is counted only once setShowHeader(true) is also called.
            notifyItemChanged(0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void addItem(T value, int pos) {
        items.add(pos, value);
        // Notifies at the shifted adapter position, e.g. item index 2 becomes row 3 under a
        // header; items must be a non-null, modifiable list.
        notifyItemInserted((showHeader && header != null) ? pos + 1 : pos);
    }

    public void setItems(List<T> items) {
        // Keeps the given list reference rather than copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        notifyDataSetChanged();
    }

    public void setFooterView(View v) {
        if (v != null) {
            footer = v;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }
}
