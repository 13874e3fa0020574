/*
 * Registers an observer on the list's current adapter. When the row count is zero it shows the
 * empty view and hides the list, and otherwise it does the reverse.
 */
package cn.ralvefen.commonlibrary.utils.rv_tool;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows a list's empty view instead of the list while its adapter has no rows.
 */
public class EmptyRecyclerView {

    public static void bind(final RecyclerView recyclerView, final View emptyView) {
        // The adapter must already be set when bind is called. A later setAdapter is not followed,
        // and each bind call adds another observer.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean isEmpty = adapter.getItemCount() == 0;
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
        adapter.registerAdapterDataObserver(observer);
        // Sets the visibility right away, before any change arrives.
        observer.onChanged();
    }
}
