/*
 * Searches articles as the user types and shows the first page of results in a list. Once the box
 * holds more than three characters, every text change posts the text to "searchArticles" for page
 * "0". A successful answer for the text still in the box replaces both the row list and the
 * adapter, and a false status shows the server's "msg". Tapping a row stores its "articleid" in
 * PSD.pid and opens ArticleDetails, and the search button opens SearchArticleDetailsFragment with
 * the typed text for paged results.
 */
package com.belvoria.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class SearchArticleListing extends Fragment {
	ListView articleSearchlist;
	/**
	 * Reassigned to a newly parsed list on each successful answer, and the click listener reads
	 * whichever list came last.
	 */
	List<HashMap<String, String>> articlelist;
	ArticleSearchList adapter;
	TextWatcher textWat;
	EditText edit;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_article_listing,
				container, false);
		Button button = (Button) rootView.findViewById(R.id.search_button);
		articleSearchlist = (ListView) rootView.findViewById(R.id.listView2);
		edit = (EditText) rootView.findViewById(R.id.Search_article_editText);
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
				// length > 3 means four or more characters. Shorter text sends nothing and leaves
				// the current results in place.
				if (edit.getText().toString().length() > 3) {
					// search once the user has typed more than 3 characters
					RequestParams params = new RequestParams();
					params.put("searchText", edit.getText().toString());
					params.put("searchType", "all");
					params.put("Page", "0");

					System.out.println(params);
					// Each qualifying keystroke sends its own request, and each successful
					// response for the text still typed replaces the list and adapter.
					final String text = edit.getText().toString();
					API.post(getActivity(), "searchArticles", params,
							new API.ResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									if (!text.equals(edit.getText().toString()))
										return;
									if (response.optBoolean("status")) {
										articlelist = new ArrayList<HashMap<String, String>>();
										JSONArray array = response
												.optJSONArray("articles");
										articlelist = new Gson().fromJson(
												array.toString(),
												new TypeToken<ArrayList<HashMap<String, String>>>() {
												}.getType());
										HashMap<String, String> map = new HashMap<String, String>();

										response.optString("listdate");
										map.put("title",
												response.optString("pagetitle"));
										System.out
												.println("this is the hashmap = "
														+ map);
										// A fresh adapter is built each time because articlelist
										// now points at a different list object than the old
										// adapter holds.
										adapter = new ArticleSearchList(
												getActivity(),
												getActivity()
														.getApplicationContext(),
												articlelist, "");
										articleSearchlist.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										System.out.println(response);
									} else {
										PSD.showAlert(getActivity(),
												response.optString("msg"));
									}
								}

								// Failures show no alert, and the list keeps whatever it showed
								// before.
								@Override
								public void onFailure(Throwable e) {
								}
							});
				}
			}
		};
		edit.addTextChangedListener(textWat);

		articleSearchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PSD.pid = articlelist.get(position).get("articleid");

				// calling article details page from search listing
				ArticleDetails newFragment = new ArticleDetails();
				// Results here come only from page 0, so the details page gets "0".
				newFragment.pageID = "0";
				((MainActivity) getActivity()).addFragment(newFragment, false);
				((MainActivity) getActivity()).showAd();

			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchArticleDetailsFragment newFragment = new SearchArticleDetailsFragment();
				// pass typed text to next fragment so hit api for article listing
				newFragment.typedText = edit.getText().toString();
				((MainActivity) getActivity()).addFragment(newFragment, false);

			}
		});
		return rootView;
	}
}
