package pl.tellezo.android.utils.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.tellezo.android.utils.collections.PageObserver;
import pl.tellezo.android.utils.collections.PagedList;

public abstract class PagedBaseAdapter<E> extends BaseAdapter {

    public static final int PENDING_ITEM_VIEW_TYPE = -2;
    public static final int ERROR_ITEM_VIEW_TYPE = -3;

    private final int preloadBuffer;
    private final PagedList<E> pagedList;
    private final PageObserver pageObserver;
    private final List<E> headerElements;

    private View pendingView = null;
    private View errorView = null;
    private int itemCount;
    private boolean hasFailed;
    private boolean hasMore;

    public PagedBaseAdapter(PagedList<E> pagedList, List<E> headerElements,
            int preloadBuffer) {
        super();
        this.preloadBuffer = Math.max(preloadBuffer, 0);
        this.pagedList = pagedList;
        this.pageObserver = new LocalPageObserver();
        this.headerElements = headerElements;
        this.pagedList.registerObserver(pageObserver);
        this.itemCount = pagedList.getSize() + headerElements.size();
        this.hasMore = pagedList.hasMorePages();
    }

    public PagedBaseAdapter(PagedList<E> pagedList, int preloadBuffer) {
        this(pagedList, new ArrayList<E>(0), preloadBuffer);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (hasMore) {
            final int count = getCount();
            if (!hasFailed && position >= (count - preloadBuffer)) {
                pagedList.loadNextPage();
            }

            switch (getItemViewType(position)) {
            case ERROR_ITEM_VIEW_TYPE:
                return doGetErrorView();
            case PENDING_ITEM_VIEW_TYPE:
                return doGetPendingView();
            default:
                break;
            }
        }
        return getElementView(position, convertView, parent);
    }

    @Override
    public final int getCount() {
        return (hasMore || hasFailed) ? itemCount + 1 : itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == itemCount || itemCount == 0) {
            if (hasFailed) {
                return ERROR_ITEM_VIEW_TYPE;
            }
            if (hasMore) {
                return PENDING_ITEM_VIEW_TYPE;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public E getItem(int position) {
        return (position < headerElements.size()) ? headerElements.get(position)
                : pagedList.getItem(position - headerElements.size());
    };

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    public void forceLoadNextPage() {
        hasFailed = false;
        notifyDataSetChanged();
        pagedList.loadNextPage();
    }

    public void close() {
        pagedList.unregisterObserver(pageObserver);
    }

    private View doGetPendingView() {
        if (pendingView == null) {
            pendingView = getPendingView();
        }
        return pendingView;
    }

    private View doGetErrorView() {
        if (errorView == null) {
            errorView = getErrorView();
        }
        return errorView;
    }

    protected abstract View getErrorView();

    protected abstract View getElementView(int position, View convertView,
            ViewGroup parent);

    protected abstract View getPendingView();

    private class LocalPageObserver implements PageObserver {

        @Override
        public void onChanged(PagedList<?> list) {
            itemCount = list.getSize() + headerElements.size();
            hasMore = list.hasMorePages();
            hasFailed = false;
            notifyDataSetChanged();
        }

        @Override
        public void onLoadError() {
            hasFailed = true;
            notifyDataSetChanged();
        }
    }
}
