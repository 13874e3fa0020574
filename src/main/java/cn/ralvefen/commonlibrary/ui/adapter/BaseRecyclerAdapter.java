/*
 * Keeps a list's rows in one list it owns and answers every change with a full rebind, while
 * subclasses give the layout per view type and bind rows through CommonHolder. onCreateViewHolder
 * inflates the row and attaches the one click listener that each holder keeps for its life.
 * CommonHolder caches the row's child views by id, so repeated binds skip the view search.
 */
package cn.ralvefen.commonlibrary.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows of a list; subclasses give the row layout and bind each row.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.CommonHolder> {

    /**
     * This list is final and owned here. setNewData clears it and then copies into it, so passing
     * it the list from getData() leaves the adapter empty.
     */
    private final List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public abstract int getItemLayoutId(int viewType);

    @Override
    public CommonHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final CommonHolder holder = new CommonHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is made,
                // because a recycled holder shows other rows. NO_POSITION means the row is being
                // removed or is not laid out yet, and such a click is dropped.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(parent, holder, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * This is the live list: changes made through it reach no observer until a notify call.
     */
    public List<T> getData() {
        return mData;
    }

    // Every row is bound again, so a row's look that depends on its place (the last divider) follows.
    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void setNewData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, CommonHolder holder, int position);
    }

    public static class CommonHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();

        public CommonHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        public ImageView getImage(int id) {
            return (ImageView) getView(id);
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }
    }
}
