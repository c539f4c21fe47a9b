/*
 * Backs a RecyclerView with an optional single header view at adapter position 0, followed by
 * items held in an array. Subclasses create and bind the item view holders. The adapter maps each
 * adapter position to a data position by subtracting one while a header is set, and passes clicks
 * on with that data position and the item. When attached to a grid or staggered grid layout, it
 * makes the header span the full row. setItems must be called before the list is counted or bound,
 * because the item array starts unset.
 */
package com.garvira.vpn.proxy.mask.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these two values, so createItemViewHolder always receives
     * TYPE_ITEM for non-header rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private View headerView;
    /**
     * Snapshot of the list last passed to setItems, indexed by data position rather than adapter
     * position.
     */
    private Object[] items ;

    private HeaderFooterAdapter.OnItemClickListener itemClickListener;

    public abstract void bindItemView(RecyclerView.ViewHolder vh, final int position, final T item);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public int getItemViewType(int position) {
        if (headerView == null) return TYPE_ITEM;
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Converts a holder's layout position to an index into items; for example, with a header,
     * layout position 3 maps to items[2], and without one it maps to items[3].
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return (headerView != null) ? position - 1 : position;
    }

    public void setOnItemClickListener(HeaderFooterAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the stored header view directly instead of inflating a new view
        // from parent.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        }
        return createItemViewHolder(parent, viewType);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Announces a new row at adapter position 0, which shifts every item row down by one.
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // The data position is captured at bind time, so the click reports the index the row
            // had when it was last bound.
            final int dataPosition = getDataPosition(holder);
            final Object item = items[dataPosition];
            bindItemView(holder, dataPosition,(T) item);
            if (itemClickListener != null ) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(dataPosition,item);
                    }
                });
            }
        }
    }

    public void setItems(ArrayList<T> items) {
        // toArray copies the list, so later changes to the passed list do not reach the adapter
        // until setItems is called again.
        this.items = items.toArray();
        notifyDataSetChanged();
    }

    public void setItem(T item,int index){
        items[index] = item;
        // Adapter positions are shifted by one only while a header is shown
        notifyItemChanged(headerView != null ? index + 1 : index);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            // The header spans the whole row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 3 the header takes all 3 columns and each
                    // item takes 1.
                    return (HeaderFooterAdapter.this.getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so the header is marked full-span on each holder as
        // it is attached.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(holder.getItemViewType() == TYPE_HEADER);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header; for example, 5 items with a header give 6 rows.
        return headerView == null ? items.length : items.length + 1;
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the data position, not the adapter position, together with the item at that index.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int position,T item);
    }
}
