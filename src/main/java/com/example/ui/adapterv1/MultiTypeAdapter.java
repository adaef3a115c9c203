/*
 * Adapts a list for a ListView, letting one ItemDelegate choose each row's layout and fill it.
 * getView asks the delegate for a layout id and reuses the recycled row only when its ViewHolder
 * was built for that same layout; otherwise it inflates a new row. It then hands the item, holder
 * and position to the delegate. The ViewHolder tags itself onto its row view and caches child
 * views by id, so later binds skip findViewById.
 */
package com.example.ui.adapterv1;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView adapter whose rows are inflated from the layout that the delegate names and bound by
 * the delegate.
 */
public class MultiTypeAdapter extends BaseAdapter {

    private final List list;

    private final ItemDelegate delegate;

    public MultiTypeAdapter(List list, ItemDelegate delegate) {
        this.list = list;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = delegate.getItemType(list, position);
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        // A recycled row with no holder tag, or one built for another layout, is not reused,
        // because binding it would look up ids that its layout lacks.
        if (holder == null || holder.layoutId != layoutId) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(view, layoutId);
        }
        delegate.handlerWayForItem(getItem(position), holder, position);
        return holder.getItemView();
    }

    public static class ViewHolder {

        private final View itemView;

        private final int layoutId;

        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView, int layoutId) {
            this.itemView = itemView;
            this.layoutId = layoutId;
            // getView finds this holder again on a recycled convertView through this tag.
            itemView.setTag(this);
        }

        public View getItemView() {
            return itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            // A null result is cached as null, so an id missing from the layout is looked up again
            // on every call.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setVisible(int id, boolean visible) {
            // Hidden means GONE, so the view also gives up its space in the layout.
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
