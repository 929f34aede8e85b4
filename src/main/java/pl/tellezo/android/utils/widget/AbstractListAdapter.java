package pl.tellezo.android.utils.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {

    private List<T> elements;
    private final LayoutInflater inflater;
    private final Context context;

    public AbstractListAdapter(Context c) {
        if (c == null) {
            throw new NullPointerException();
        }
        this.elements = Collections.emptyList();
        this.inflater = LayoutInflater.from(c);
        this.context = c;
    }

    public AbstractListAdapter(Context c, List<T> elements) {
        if (c == null) {
            throw new NullPointerException();
        }

        if (elements == null) {
            throw new NullPointerException();
        }

        this.elements = elements;
        this.inflater = LayoutInflater.from(c);
        this.context = c;
    }

    public void setElements(List<T> elements) {
        if (elements == null) {
            throw new NullPointerException();
        }

        this.elements = elements;
        notifyDataSetChanged();
    }

    public List<T> getElements() {
        return elements;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public int getCount() {
        return elements.size();
    }

    public T getItem(int position) {
        return elements.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(inflater, position, parent);
        }
        setupView(position, convertView);
        return convertView;
    }

    /**
     * Should inflate resource for application, but should not do anything in
     * it, list item will be set by invoking any call to
     * {@link #setupView(int, View)} method in inheriting classes, this aims to
     * reuse view objects so there should be only one call to inflater by
     * instance of inheriting class.
     * 
     * <pre>
     * LayoutInflater.inflate(resource, parent,
     *                        use-parent-layout-params (false for adapters));
     * </pre>
     * 
     * @param inflater
     *            an inflater that should be used to inflate resource.
     * @param position
     *            a position of new list item
     * @param parent
     *            a parent view-group which should be used to set layout params
     *            on new view.
     * 
     * @return a new view on list
     */
    protected abstract View createView(LayoutInflater inflater, int position,
            ViewGroup parent);

    /**
     * Setups a given view with data pointed to by i-th element in adapter list.
     * 
     * @param position
     *            a position of placed list item (to get proper element from
     *            it).
     * @param view
     *            a view to setup with data from adapter.
     */
    protected abstract void setupView(int position, View view);
}
