/*
 * Base for RecyclerView adapters that keep a list, a layout resource and a context. Subclasses
 * build holders in onCreateVH, which receives the inflated layout, or null when the layout id is
 * 0. Bind calls with payloads go to updateLocalView for a partial refresh, and calls without
 * payloads fall back to the two-argument bind.
 */
package com.evsaria.newretail.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected int layout;
    protected Context context;
    protected List<T> data;
    protected OnItemClickListener onItemClick;

    public interface OnItemClickListener {

    }

    public BaseRecycleAdapter(Context context, int layout, List<T> data) {
        this.layout = layout;
        // The caller's list is kept, not copied, so setData later clears and refills that same
        // list object.
        this.data = data;
        this.context = context;
    }

    /**
     * Returns null for a null list or for an index outside 0..size-1 instead of throwing.
     */
    public T getItem(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    public void extraMethod(Object... args) {

    }

    /**
     * Creates the list on first use, so callers always get a non-null list they can add to.
     */
    public List<T> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void update(List<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place and keeps the same list object. When the argument is that
     * object, clearing first would empty it before addAll and lose every item.
     */
    public void setData(List<T> data) {
        // The adapter's own list (from getData) already holds its items.
        if (data != null && data == this.data) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        if (data != null) {
            this.data.addAll(data);
        } else {
            this.data.clear();
        }

    }

    public int getColorRes(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (layout != 0) {
            v = LayoutInflater.from(context).inflate(layout, parent, false);
        }

        return (VH) onCreateVH(parent, viewType, v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    public abstract RecyclerView.ViewHolder onCreateVH(ViewGroup parent, int viewType, View view);

    public void updateLocalView(VH holder, int position, List<Object> payloads) {
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateLocalView(holder, position, payloads);
        }
    }
}
