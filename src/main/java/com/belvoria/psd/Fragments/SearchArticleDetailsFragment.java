/*
 * Shows a paged article search for the text in an EditText, loading the next page from the
 * "searchArticles" endpoint when the list is scrolled to its end. Every text change, and each
 * resume with rows on screen, resets page, the stored rows and both previous-page markers, then
 * asks for page 0. onValueChange posts the current text with page, and its success handler appends
 * the returned rows, refreshes the adapter and advances page. The scroll listener, the text
 * watcher, the response handlers and the item click all share the page counters, and the item
 * click passes page on to ArticleDetails.
 */
package com.belvoria.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.adapter.ArticleSearchList;
import com.belvoria.psd.application.PSD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchArticleDetailsFragment extends Fragment {
	ListView articleSearchlist;
	/**
	 * Rows bound by the adapter. They are cleared and appended in place and the list is never
	 * replaced, so the adapter keeps holding the same list object.
	 */
	List<HashMap<String, String>> articlelist;
	ArticleSearchList adapter;
	/**
	 * page is the next page to ask for, which is also how many pages have been appended.
	 * previousPage is the page last asked for from scrolling, and -1 means none.
	 */
	int page, previousPage;
	int previousPageEdit;
	TextWatcher textWat;
	EditText edit;
	String itemDrop = "all";
	/**
	 * Text placed in the search box when the view is created. Setting it fires the text watcher,
	 * which sends the first request.
	 */
	public String typedText;

	@Override
	public void onResume() {
		System.out.println("DEBUG onResume of LoginFragment");
		super.onResume();
		// Runs after onCreateView, so paging restarts from page 0 and an empty list each time the
		// fragment resumes; rows already shown are asked for again.
		page = 0;
		// When the list is still empty, no request is sent here, and any request the text watcher
		// already started is left to finish.
		boolean shown = !articlelist.isEmpty();
		articlelist.clear();
		adapter.notifyDataSetChanged();
		previousPageEdit = -1;
		previousPage = -1;
		if (shown)
			onValueChange(edit.getText().toString());
	}

	@Override
	public void onPause() {
		System.out.println("DEBUG onPause of LoginFragment");
		super.onPause();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_article_details,
				container, false);
		articleSearchlist = (ListView) rootView.findViewById(R.id.listView2);
		articlelist = new ArrayList<HashMap<String, String>>();
		adapter = new ArticleSearchList(getActivity(), getActivity()
				.getApplicationContext(), articlelist, "notHide");
		articleSearchlist.setAdapter(adapter);
		edit = (EditText) rootView.findViewById(R.id.Search_article_editText);
		page = 0;
		previousPageEdit = -1;
		previousPage = -1;
		articleSearchlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Scrolling asks for nothing while the list is empty, so page 0 only comes from
				// the text watcher or onResume.
				if (articlelist.size() > 0) {
					// True once the last row is at least partly visible. With 20 rows, first
					// visible 12 and 8 visible, 12 + 1 + 8 = 21 > 20.
					if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
						System.out.println("scroll view gets finished...");
						// page only advances after a successful response, so this sends one
						// request per page. After a false-status response, scrolling sends no
						// further request for that page; a failed one is sent again.
						if (previousPage != page) {
							previousPage = page;

							System.out.println("api call from scrollend");

							// pageid incremented after each response
							onValueChange(edit.getText().toString());
						}
					}
				}
			}
		});

		textWat = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit throws away the loaded rows and starts again from page 0.
				page = 0;
				articlelist.clear();
				adapter.notifyDataSetChanged();
				previousPageEdit = -1;
				previousPage = -1;
				System.out.println("api call from text end");
				// previousPageEdit is -1 and page is 0 just above, so this test passes and every
				// edit sends a request.
				if (previousPageEdit != page) {
					previousPageEdit = page;
					onValueChange(edit.getText().toString());
				}

			}
		};
		edit.addTextChangedListener(textWat);
		// setText fires afterTextChanged above, which sends the first page-0 request for
		// typedText.
		edit.setText(typedText);
		articleSearchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PSD.pid = articlelist.get(position).get("articleid");
				// calling article details page from fragment
				ArticleDetails newFragment = new ArticleDetails();
				// page here is the count of pages appended so far, not the page that holds the
				// clicked row.
				newFragment.pageID = String.valueOf(page);
				((MainActivity) getActivity()).addFragment(newFragment, false);
				((MainActivity) getActivity()).showAd();

			}
		});

		return rootView;
	}

	/**
	 * Reads the query from the EditText rather than from its argument. text and asked capture the
	 * query and page at send time, so the handler can tell whether the answer is still current.
	 */
	public void onValueChange(String Search) {

		RequestParams params = new RequestParams();
		final String text = edit.getText().toString();
		final int asked = page;
		params.put("searchText", text);
		params.put("Page", asked);

		System.out.println("this is sending params" + params);
		API.post(getActivity(), "searchArticles", params,
				new API.ResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// An answer for an older text or page is dropped.
						if (response.optBoolean("status") && asked == page
								&& text.equals(edit.getText().toString())) {

							// to load more
							if (page == 0) {
								// first time setup
								JSONArray array = response
										.optJSONArray("articles");
								List<HashMap<String, String>> list = new Gson()
										.fromJson(
												array.toString(),
												new TypeToken<ArrayList<HashMap<String, String>>>() {
												}.getType());
								articlelist.addAll(list);
								HashMap<String, String> map = new HashMap<String, String>();

								response.optString("listdate");
								map.put("title",
										response.optString("pagetitle"));
								System.out.println("this is the hashmap = "
										+ map);
							} else {
								JSONArray array = response
										.optJSONArray("articles");
								List<HashMap<String, String>> list = new Gson()
										.fromJson(
												array.toString(),
												new TypeToken<ArrayList<HashMap<String, String>>>() {
												}.getType());
								articlelist.addAll(list);
							}
							System.out.println("this is total array coming output = "
									+ articlelist.size());
							adapter.notifyDataSetChanged();

							// After a later page is appended, selects the row 21 places before the
							// end. For example, with 40 rows it selects index 19.
							if (page != 0) {
								articleSearchlist.setSelection(articlelist
										.size() - 21);
							}
							// Advancing page makes it differ from previousPage, which lets the
							// next scroll to the end ask for the following page.
							page++;
							System.out.println(response);
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// Setting previousPage back to -1 makes it differ from page, so the next
						// scroll to the end repeats the request for the same page.
						previousPage = -1;
					}
				});
	}
}
