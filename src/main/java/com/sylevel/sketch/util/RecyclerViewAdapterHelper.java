/*
 * Base adapter that keeps the item list and an inflater and forwards view holder creation and
 * binding to two abstract methods, so subclasses write only those. The item count is the held
 * list's size.
 */
package com.sylevel.sketch.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the list adapters: holds the context, the items and an inflater; subclasses create and
 * bind their holders.
 */
public abstract class RecyclerViewAdapterHelper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    /**
     * The caller's list is held by reference, not copied, so changes to it show after the adapter
     * is notified.
     */
    protected List<T> mList;
    protected LayoutInflater mInflater;

    public RecyclerViewAdapterHelper(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindMyViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateMyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindMyViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Read on every call, so it follows the shared list; a null list would throw here.
        return mList.size();
    }
}
