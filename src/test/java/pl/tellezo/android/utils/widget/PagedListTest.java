/*
 * Tests AsyncLoadPagedList, which asks a loader for numbered pages in the background, appends each
 * page and tells its PageObservers. Also tests PagedBaseAdapter, which shows the list after a
 * header row and ends with a pending or error row, loading pages as rows are shown. Finally tests
 * AbstractListAdapter with EmptyElementAdapterWrapper, which shows a placeholder while the list is
 * empty. The loaders record every requested page number, so tests can check which pages were asked
 * for and in what order. shown renders every row and collects its text.
 */
package pl.tellezo.android.utils.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.caldevo.library.SmartWatchTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.tellezo.android.utils.collections.AsyncLoadPagedList;
import pl.tellezo.android.utils.collections.Page;
import pl.tellezo.android.utils.collections.PagedList;
import pl.tellezo.android.utils.collections.PageObserver;

/** Paged lists loaded page by page, and the adapters that show them. */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest extends SmartWatchTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ViewGroup mParent = new FrameLayout(mContext);

    /** Pages of two numbers, the third page last; a page number in failOn fails to load. */
    private static AsyncLoadPagedList<Integer> numbers(List<Integer> asked, int failOn) {
        return new AsyncLoadPagedList<>(page -> {
            asked.add(page);
            // Page n holds 2n and 2n + 1, so each item equals its position, and page 2 closes the
            // list at six items, 0 to 5. A null page stands for a failed load.
            return page == failOn ? null : new Page<>(Arrays.asList(page * 2, page * 2 + 1), page == 2);
        });
    }

    private class NumberAdapter extends PagedBaseAdapter<Integer> {
        NumberAdapter(PagedList<Integer> list) {
            // The single header row holds -1, which is why every adapter rendering starts with
            // "-1".
            super(list, Collections.singletonList(-1), 1);
        }

        @Override
        protected View getErrorView() {
            return text("error");
        }

        @Override
        protected View getPendingView() {
            return text("pending");
        }

        @Override
        protected View getElementView(int position, View convertView, ViewGroup parent) {
            return text(String.valueOf(getItem(position)));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private TextView text(String text) {
        final TextView view = new TextView(mContext);
        view.setText(text);
        return view;
    }

    private static String shown(BaseAdapter adapter, ViewGroup parent) {
        final List<String> texts = new ArrayList<>();
        // Each getView call counts as showing that row, so rendering alone can start a page load,
        // as the adapter test relies on.
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void pagesLoadThroughTheLoaderAndObserversAreTold() throws Exception {
        final List<Integer> asked = new ArrayList<>();
        final AsyncLoadPagedList<Integer> list = numbers(asked, -1);
        final List<String> told = new ArrayList<>();
        list.registerObserver(new PageObserver() {
            @Override
            public void onChanged(PagedList<?> changed) {
                told.add("changed " + changed.getSize());
            }

            @Override
            public void onLoadError() {
                told.add("error");
            }
        });

        // Each page is awaited before the next request, with sizes 2, 4 and 6 after pages 0, 1 and
        // 2.
        for (int page = 0; page < 3; page++) {
            list.loadNextPage();
            final int size = (page + 1) * 2;
            waitUntil(() -> list.getSize() == size);
        }
        // The extra call after the last page must not reach the loader: asked stays [0, 1, 2] and
        // no fourth change is told.
        list.loadNextPage();

        assertEquals(Arrays.asList(0, 1, 2), asked);
        // One onChanged per loaded page, carrying the new size. onLoadError never fires while
        // every page loads.
        assertEquals("[changed 2, changed 4, changed 6]", told.toString());
        assertFalse(list.hasMorePages());
        assertEquals(5, (int) list.getItem(5));
    }

    @Test
    public void aListStartedWithItsFirstPageLoadsTheSecondNext() throws Exception {
        final List<Integer> asked = new ArrayList<>();
        // Starting with items 0 and 1 counts as page 0 loaded, so the first loadNextPage asks only
        // for page 1, and the list grows to 0 through 3.
        final AsyncLoadPagedList<Integer> list = new AsyncLoadPagedList<>(Arrays.asList(0, 1), page -> {
            asked.add(page);
            return new Page<>(Arrays.asList(page * 2, page * 2 + 1), false);
        });

        list.loadNextPage();
        waitUntil(() -> list.getSize() == 4);
        assertEquals(Arrays.asList(1), asked);
        assertEquals(3, (int) list.getItem(3));
    }

    @Test
    public void adapterShowsHeadersPendingAndErrorRowsAndLoadsAhead() throws Exception {
        // Synchronized because the loader adds from a background thread while the test thread
        // reads the list.
        final List<Integer> asked = Collections.synchronizedList(new ArrayList<Integer>());
        // Page 1 fails, so after page 0 the adapter must reach its error row.
        final AsyncLoadPagedList<Integer> list = numbers(asked, 1);
        final NumberAdapter adapter = new NumberAdapter(list);

        // Showing the pending row loads the first page
        assertEquals("[-1, pending]", shown(adapter, mParent));
        // Header, 0, 1 and pending make four rows once page 0 has arrived, up from the two rows
        // before.
        waitUntil(() -> adapter.getCount() == 4);
        // Showing the row before the pending one loads the next page, which fails
        assertEquals("[-1, 0, 1, pending]", shown(adapter, mParent));
        waitUntil(() -> shown(adapter, mParent).contains("error"));
        // The failed load turns the last row from pending into error while the loaded rows stay.
        assertEquals("[-1, 0, 1, error]", shown(adapter, mParent));

        // Repeated renderings of the error row asked for nothing more, so the third request, a
        // second try at page 1, comes from this forced load.
        adapter.forceLoadNextPage();
        waitUntil(() -> asked.size() == 3);
        assertEquals(Arrays.asList(0, 1, 1), asked);
        adapter.close();
    }

    @Test
    public void emptyWrapperShowsItsViewUntilTheListHasElements() {
        final View empty = text("nothing here");
        final List<String> elements = new ArrayList<>();
        final AbstractListAdapter<String> adapter = new AbstractListAdapter<String>(mContext, elements) {
            @Override
            protected View createView(LayoutInflater inflater, int position, ViewGroup parent) {
                return new TextView(getContext());
            }

            @Override
            protected void setupView(int position, View view) {
                ((TextView) view).setText(getItem(position));
            }
        };
        final EmptyElementAdapterWrapper wrapper = new EmptyElementAdapterWrapper(adapter, empty);

        // With no elements the wrapper shows exactly one row, the given empty view, and that row
        // is disabled.
        assertEquals(1, wrapper.getCount());
        assertSame(empty, wrapper.getView(0, null, mParent));
        assertFalse(wrapper.isEnabled(0));

        // Once elements exist, the wrapper passes rows straight through to the adapter, and they
        // are enabled.
        adapter.setElements(Arrays.asList("one", "two"));
        assertEquals("[one, two]", shown(wrapper, mParent));
        assertTrue(wrapper.isEnabled(1));
        final View recycled = adapter.getView(0, null, mParent);
        // A passed-in view must be reused rather than rebuilt; setupView rewrites its text, so it
        // now reads "two".
        assertSame(recycled, adapter.getView(1, recycled, mParent));
        assertEquals("two", ((TextView) recycled).getText().toString());
    }
}
