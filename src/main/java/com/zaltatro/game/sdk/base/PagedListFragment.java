package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.game.sdk.ui.widget.TipsLayout;
import com.zaltatro.game.sdk.utils.ResourceIds;

import java.util.ArrayList;

/**
 * A list loaded page by page on the worker thread: the first page when the view is created, the
 * next one each time the list is scrolled to its end. The layout holds a ListView kg_listView and
 * a TipsLayout kg_tips_layout over it. Its own message codes are in the 0x1000 range; when the
 * first page comes back empty it sends UI message 4100 for the subclass to show its empty view.
 */
public abstract class PagedListFragment<T> extends ContentFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/** Background: load the page in arg1. */
	private static final int MSG_LOAD_PAGE = 0x1001;
	/** UI: the page in arg1 is loaded, obj holds its items (null when the load failed). */
	private static final int MSG_PAGE_LOADED = 0x1002;
	/** UI: the first page is empty. */
	private static final int MSG_FIRST_PAGE_EMPTY = 0x1004;

	protected ListView listView;
	protected int pageSize = 20;
	protected TipsLayout tipsLayout;
	protected Context context;

	private BaseListAdapter<T> adapter;
	/** Page being loaded, read by loadData on the worker thread. */
	private volatile int pageNumber = 1;
	/**
	 * The number of pages in the adapter; the next request asks for page loadedPages + 1.
	 */
	private int loadedPages;
	private boolean loading;
	private boolean hasMore = true;
	private boolean loadFailed;
	/** Raised by refresh, so a page requested before it is dropped. */
	private int generation;

	protected abstract int getLayoutId();

	/** Called in onCreateView once listView is found. */
	protected abstract BaseListAdapter<T> createAdapter();

	/**
	 * Runs on the worker thread for getPageNumber(); null means the load failed, fewer than
	 * pageSize items mean the last page.
	 */
	protected abstract ArrayList<T> loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(getLayoutId(), container, false);
		listView = (ListView) view.findViewById(ResourceIds.getIdId(context, "kg_listView"));
		tipsLayout = (TipsLayout) view.findViewById(ResourceIds.getIdId(context, "kg_tips_layout"));
		tipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping retries only after a failed first page.
				if (loadFailed) {
					refresh();
				}
			}
		});
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Clears the list and loads it again from the first page.
	 */
	public void refresh() {
		// A page requested before this carries the old generation in arg2 and is dropped in
		// handleUiMessage.
		generation++;
		loadedPages = 0;
		// Cleared so the new first page can be requested while an older load is still running; the
		// worker still runs them in order.
		loading = false;
		hasMore = true;
		loadFailed = false;
		adapter.clearItems();
		tipsLayout.show(1);
		loadNextPage();
	}

	private void loadNextPage() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		// arg1 is the page and arg2 the generation, and both come back in MSG_PAGE_LOADED.
		sendBackgroundMessage(Message.obtain(null, MSG_LOAD_PAGE, loadedPages + 1, generation));
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		if (msg.what == MSG_LOAD_PAGE) {
			// Set before loadData so getPageNumber gives this page on the worker thread.
			pageNumber = msg.arg1;
			ArrayList<T> items = loadData();
			sendUiMessage(Message.obtain(null, MSG_PAGE_LOADED, msg.arg1, msg.arg2, items));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Drops results for a detached fragment and results from before the last refresh.
		if (msg.what != MSG_PAGE_LOADED || getActivity() == null || msg.arg2 != generation) {
			return;
		}
		loading = false;
		ArrayList<T> items = (ArrayList<T>) msg.obj;
		if (items == null) {
			// A failed first page shows the error; a failed later page is retried on the next
			// scroll to the end.
			if (msg.arg1 == 1) {
				loadFailed = true;
				tipsLayout.show(2);
			}
			return;
		}
		loadedPages = msg.arg1;
		// With pageSize 20, a page of 20 allows one more request and a page of 13 ends the list. A
		// full last page costs one request that comes back empty.
		hasMore = items.size() >= pageSize;
		adapter.addItems(items);
		adapter.notifyDataSetChanged();
		// An empty first page leaves the tips as they are; the subclass shows its own empty view
		// on 4100.
		if (msg.arg1 == 1 && items.isEmpty()) {
			sendEmptyUiMessage(MSG_FIRST_PAGE_EMPTY);
		} else {
			tipsLayout.show(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing loads on scroll before the first page is in. The end is reached, for example,
		// with first 12 plus 8 visible against 20 items.
		if (loadedPages > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
