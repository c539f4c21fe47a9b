package com.garvira.vpn.proxy.mask.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

/**
 * Adapter with an optional header at adapter position 0; data index = adapter position - 1 while a
 * header is set.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.g_2<RecyclerView.c0> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private View headerView;
    private Object[] items ;

    private HeaderFooterAdapter.OnItemClickListener itemClickListener;

    public abstract void bindItemView(RecyclerView.c0 vh, final int position, final T item);

    public abstract RecyclerView.c0 createItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public int b(int position) {
        // Without a header every position is an item.
        if (headerView == null) return TYPE_ITEM;
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * With a header, adapter position 3 maps to data index 2.
     */
    public int getDataPosition(RecyclerView.c0 holder) {
        int position = holder.i();
        return (headerView != null) ? position - 1 : position;
    }

    public void setOnItemClickListener(HeaderFooterAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.c0 b(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Only notifies position 0, which suits adding a header to an empty list.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        d(0);
    }

    @Override
    public void b(RecyclerView.c0 holder, int position) {
        if (b(position) == TYPE_ITEM) {
            final int dataPosition = getDataPosition(holder);
            // Item binding needs setItems to have run first, since items starts null.
            final Object item = items[dataPosition];
            bindItemView(holder, dataPosition,(T) item);
            if (itemClickListener != null ) {
                // The listener is captured at bind time, so setting it later affects only views
                // bound afterwards.
                holder.a.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(dataPosition,item);
                    }
                });
            }
        }
    }

    /**
     * Copies into an array, so later changes to the list are not seen until setItems is called
     * again.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items.toArray();
        c();
    }

    public void setItem(T item,int index){
        items[index] = item;
        // Adapter positions are shifted by one only while a header is shown
        c(headerView != null ? index + 1 : index);
    }

    @Override
    public void a(RecyclerView recyclerView) {
        super.a(recyclerView);
        RecyclerView.o layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // The header spans the whole row
            gridManager.a(new GridLayoutManager.b_2() {
                @Override
                public int a(int position) {
                    return (HeaderFooterAdapter.this.b(position) == TYPE_HEADER) ? gridManager.L() : 1;
                }
            });
        }
    }

    @Override
    public void b(RecyclerView.c0 holder) {
        super.b(holder);
        ViewGroup.LayoutParams lp = holder.a.getLayoutParams();
        // Header rows take the full width in staggered grids.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.a(holder.i() == TYPE_HEADER);
        }
    }

    @Override
    public int a() {
        // Needs items set, otherwise the count throws; a header adds one row.
        return headerView == null ? items.length : items.length + 1;
    }


    public class HeaderViewHolder extends RecyclerView.c0 {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position,T item);
    }
}
