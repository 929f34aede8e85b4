package pl.tellezo.android.utils.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class EmptyElementAdapterWrapper extends BaseAdapter {

    private final BaseAdapter wrappedAdapter;
    private View emptyListView;

    public EmptyElementAdapterWrapper(BaseAdapter adapter, View emptyListView) {
        this.wrappedAdapter = adapter;
        this.emptyListView = emptyListView;
    }

    public int getCount() {
        int count = wrappedAdapter.getCount();
        return count > 0 ? count : 1;
    }

    public Object getItem(int position) {
        return wrappedAdapter.isEmpty() ? null : wrappedAdapter
                .getItem(position);
    }

    public long getItemId(int position) {
        return wrappedAdapter.isEmpty() ? -1L
                : wrappedAdapter.getItemId(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return wrappedAdapter.isEmpty() ? emptyListView : wrappedAdapter
                .getView(position, convertView, parent);
    }

    // Some items may be disabled, e.g. the empty-list placeholder
    public boolean areAllItemsEnabled() {
        return false;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return wrappedAdapter.isEmpty() ? super.getDropDownView(position,
                convertView, parent) : wrappedAdapter.getDropDownView(position,
                convertView, parent);
    }

    public int getItemViewType(int position) {
        return wrappedAdapter.isEmpty() ? -1
                : wrappedAdapter.getItemViewType(position);
    }

    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isEnabled(int position) {
        return wrappedAdapter.isEmpty() ? false : wrappedAdapter
                .isEnabled(position);
    }

    public void notifyDataSetChanged() {
        wrappedAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        wrappedAdapter.notifyDataSetInvalidated();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    public BaseAdapter getAdapter() {
        return wrappedAdapter;
    }
}
