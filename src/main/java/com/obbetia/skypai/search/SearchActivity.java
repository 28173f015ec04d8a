/*
 * Runs a search screen with three views. Typing in the box fetches title suggestions over HTTP.
 * Submitting a query records it in a SharedPreferences history string and loads full results
 * through the web SDK. When the box is blank, a panel of hot-search titles and the saved history
 * is shown instead. UI callbacks and three AsyncTask subclasses share the lists behind the three
 * adapters: each task fetches in the background, then fills a list and notifies its adapter in
 * onPostExecute. The back button and back key first return from suggestions or results to the
 * panel, and only leave the screen when the panel is already showing.
 */
package com.obbetia.skypai.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.api.resource.Resource;
import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.moviedetail.ResourcesDetailActivity;
import com.obbetia.skypai.search.adpter.HistoryAdapter;
import com.obbetia.skypai.search.adpter.RecommendAdapter;
import com.obbetia.skypai.search.adpter.SearchResultAdapter;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.search.Search;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SearchActivity extends Activity{
	private Context mContext;
	private ListView searchListView, resultListView, historyListView; 
	private EditText searchContentView;
	private ImageView clearContentView, searchControlView;
	private RecommendAdapter searchAdapter;
	private SearchResultAdapter resultAdapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Mirrors the saved history string split on ";,"; a single empty entry means nothing has been
	 * saved.
	 */
	private List<String> historyList = new ArrayList<String>();
	/**
	 * Suggestion titles filled by SearchTittleTask and shown in searchListView.
	 */
	private List<String> searchList = new ArrayList<String>();
	/**
	 * Media of the current query; SearchMovie replaces the whole content on each load rather than
	 * appending.
	 */
	private List<Media> resultList = new ArrayList<Media>();
	/**
	 * Always passed as 0 when searching, so every load starts from the first page.
	 */
	private int page = 0;
	/**
	 * Grows by 10 each time the result list is scrolled to its end, so the reload fetches a larger
	 * first page: 10, then 20, then 30.
	 */
	private int pageSize = 10;
	/**
	 * Set in SearchMovie.onPreExecute and cleared in its onPostExecute, so scrolling to the end
	 * cannot start a second load while one is running.
	 */
	private boolean isGetting = false;
	private ImageView returnView;
	private Resource<Media> process = new Resource<Media>(Media.class);
	
	private TextView movieLineOneLeft, movieLineOneRight, movieLineTwoLeft, movieLineTwoRight,
					movieLineThreeLeft, movieLineThreeRight, movieLineFourLeft, movieLineFourRight;
	
	private TextView historyEmptyView;
	private LinearLayout displayContainer, searchContainer;
	
	/********************搜索历史**********************/
	private ImageView clearHistoryImageView;
	private TextView clearHistoryTextView;
	private String searchString;// 搜索的记录
    private String[] searchStrings;// 存放每个搜索记录
    private String SP_KEY = "search_movie";// SharedPreferences 中搜索记录的键
    private SharedPreferences sp;// 用来缓存数据的键-值对
    private String autoCompleteString;// 搜索框中的内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.search_main_activity);
		initView();
	}
	
	private void initView() {
		searchContentView = (EditText) findViewById(R.id.search_content);
		clearContentView = (ImageView) findViewById(R.id.clear_content);
		searchControlView = (ImageView) findViewById(R.id.search_image);
		searchListView = (ListView) findViewById(R.id.search_list);
		resultListView = (ListView) findViewById(R.id.result_list);
		historyListView = (ListView) findViewById(R.id.history_list);
		historyEmptyView = (TextView) findViewById(R.id.history_list_empty_list_view);
		historyListView.setEmptyView(historyEmptyView);
		clearHistoryImageView = (ImageView) findViewById(R.id.clear_history_icon);
		clearHistoryTextView = (TextView) findViewById(R.id.clear_history_title);

		displayContainer = (LinearLayout) findViewById(R.id.display_container);
		searchContainer = (LinearLayout) findViewById(R.id.search_list_container);
		searchAdapter = new RecommendAdapter(mContext, searchList);
		searchListView.setAdapter(searchAdapter);
		resultAdapter = new SearchResultAdapter(mContext, resultList);
		resultListView.setAdapter(resultAdapter);
		historyAdapter = new HistoryAdapter(mContext, historyList);
		historyListView.setAdapter(historyAdapter);
		returnView = (ImageView) findViewById(R.id.search_head_return);
		returnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The display panel is hidden while suggestions or results are shown, so the first
				// press returns to the panel and only a press on the panel opens SkyPaiActivity.
				if(displayContainer.getVisibility() == View.GONE)
				{
					displayContainer.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					resultListView.setVisibility(View.GONE);
					// setText fires the TextWatcher, whose blank-text branch reloads history and
					// restores the clear-history controls.
					searchContentView.setText("");
					historyAdapter.notifyDataSetChanged();
				}
				else
				{
					Intent intent = new Intent(SearchActivity.this,SkyPaiActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		searchContentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// Touching the box drops old results and brings back the suggestion list.
					// Returning false lets the EditText still take focus and place the cursor.
					resultList.clear();
					resultListView.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					if(searchList.size() != 0)
					{
						searchList.clear();
						searchAdapter.notifyDataSetChanged();
					}
					break;
				
				}
				return false;
			}
		});
		
		searchContentView.addTextChangedListener(watcher);
		clearContentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchContentView.setText("");
				clearContentView.setVisibility(View.GONE);
				searchList.clear();
				searchAdapter.notifyDataSetChanged();
			}
		});
		
		searchControlView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchButtonSearch();
			}
		});
		
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText fires afterTextChanged with non-blank text, which also starts a
				// suggestion fetch before the search below runs.
				searchContentView.setText(historyList.get(position));
				// Puts the cursor at the end of the inserted text.
				searchContentView.setSelection(historyList.get(position).length());
				displayContainer.setVisibility(View.GONE);
				searchListView.setVisibility(View.GONE);
				searchButtonSearch();
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				searchContentView.setText(searchList.get(position));
				searchContentView.setSelection(searchList.get(position).length());
				searchListView.setVisibility(View.GONE);
				searchButtonSearch();
			}
		});
		
		searchListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard as soon as the suggestion list is touched. Returning false
				// keeps item clicks working.
				input.hideSoftInputFromWindow(searchContentView.getWindowToken(), 0);
				return false;
			}
		});
		
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int visibleLastIndex = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Example: with 10 results the last index is 9. When scrolling stops with item 9
				// visible, visibleLastIndex is 9 >= 9, so pageSize becomes 20 and the query in
				// textString is fetched again from page 0.
				int itemsLastIndex = resultListView.getAdapter().getCount() -1;//数据集最后一项的索引
				if (!isGetting && scrollState == SCROLL_STATE_IDLE && visibleLastIndex >= itemsLastIndex) 
				{
					pageSize += 10;
					new SearchMovie(textString, page, pageSize).execute();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen, read by onScrollStateChanged when scrolling
				// stops.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,ResourcesDetailActivity.class);
		        // The detail screen gets the media id, a "Search" source tag and the submitted
		        // query as HOTKEY.
		        intent.putExtra("ID", resultList.get(position).id);
		        intent.putExtra("FROM", "Search");
		        intent.putExtra("HOTKEY", autoCompleteString);
		        startActivity(intent);
			}
		}) ;
		
		/**相关热词**/
		movieLineOneLeft = (TextView) ((SearchActivity) mContext).findViewById(R.id.line1_1);
		movieLineOneRight = (TextView) ((SearchActivity) mContext).findViewById(R.id.line1_2);
		movieLineTwoLeft = (TextView) ((SearchActivity) mContext).findViewById(R.id.line2_1);
		movieLineTwoRight = (TextView) ((SearchActivity) mContext).findViewById(R.id.line2_2);
		movieLineThreeLeft = (TextView) ((SearchActivity) mContext).findViewById(R.id.line3_1);
		movieLineThreeRight = (TextView) ((SearchActivity) mContext).findViewById(R.id.line3_2);
		movieLineFourLeft = (TextView) ((SearchActivity) mContext).findViewById(R.id.line4_1);
		movieLineFourRight = (TextView) ((SearchActivity) mContext).findViewById(R.id.line4_2);

		
		// Fetches the top hot-search list; its titles fill the eight line views above once at
		// least eight arrive.
		new ListTopAsyncTask().execute(new String[]{"hotSearch"});
		/**获取历史记录**/
		getHistoryList();
		// "".split returns one empty string, so size 1 with an empty first entry means no history;
		// any other case shows the clear controls.
		if (historyList.size() != 1 || !historyList.get(0).equals("")) {
			clearHistoryImageView.setVisibility(View.VISIBLE);
			clearHistoryTextView.setVisibility(View.VISIBLE);
			historyAdapter.notifyDataSetChanged();// 更新数据
		}
		// 清空搜索历史
		clearHistoryImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyList.size() != 1 || !historyList.get(0).equals("")) {
					historyList.clear();
					historyAdapter.notifyDataSetChanged();// 更新数据
					// 删除 SharedPreferences 里的数据
					searchString = sp.getString(SP_KEY, "");
					sp.edit().putString(SP_KEY, "").commit();
					clearHistoryImageView.setVisibility(View.GONE);
					clearHistoryTextView.setVisibility(View.GONE);
				}
			}
		});
		// 清空搜索历史
		clearHistoryTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (historyList.size() != 1 || !historyList.get(0).equals("")) {
					historyList.clear();
					historyAdapter.notifyDataSetChanged();// 更新数据
					// 删除 SharedPreferences 里的数据
					searchString = sp.getString(SP_KEY, "");
					sp.edit().putString(SP_KEY, "").commit();
					clearHistoryImageView.setVisibility(View.GONE);
					clearHistoryTextView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void getHistoryList()
	{
		// Clearing first keeps repeated calls from duplicating entries.
		historyList.clear();
		// 获取SharedPreferences 对象， getSharedPreferences（）方法的第一个参数是文件名，第二个参数是文件的打开方式
		sp = mContext.getSharedPreferences("SkyPaiSearchHistory", Context.MODE_PRIVATE);
		// 根据 SP_KEY 获取 SharedPreferences对象中的多个搜索历史，全部或部分拿出来
		searchString = sp.getString(SP_KEY, "");
		// 将搜索历史添加到利表中存呢
		searchStrings = searchString.split(";,");
		for (int i = 0; i < searchStrings.length; i++) {// 把数据放到adapter的list中存着
			historyList.add(searchStrings[i]);
		}
	}
	
	private void searchButtonSearch() {
		// The static cache on SkyMainPageActivity is emptied before every new search and again in
		// onDestroy.
		SkyMainPageActivity.mSearchResultCache.clear();
		getHistoryList();
		// Trimmed so a query with surrounding spaces matches its stored history entry.
		autoCompleteString = searchContentView.getText().toString().trim();
		// 如果搜索框的内容不在历史记录中，则将它添加进历史纪录中
		if (autoCompleteString != null
				&& !historyList.contains(autoCompleteString)) {
			searchString = sp.getString(SP_KEY, "");// 由SP_KEY获取以前搜过值
			if (!searchString.equals("")) {// 不为空，有搜过值
				// Appends with the ";," separator so getHistoryList can split it back. Example:
				// stored "a" plus query "b" becomes "a;,b".
				sp.edit().putString(SP_KEY, searchString + ";," + autoCompleteString).commit();// 添加新值
			} else {// 以前从没搜过值
				sp.edit().putString(SP_KEY, autoCompleteString).commit();// 添加新值
			}
		}
		
		searchListView.setVisibility(View.GONE);
		resultListView.setVisibility(View.VISIBLE);
		// textString keeps the query so the scroll listener can reload it with a larger pageSize.
		textString = autoCompleteString;
		page = 0;
		isGetting = false;
		new SearchMovie(autoCompleteString, page, pageSize).execute();
		
	}
	
	private String decideKey(int num)
	{
		// Maps num to "1".."4" by remainder. Example: 6 % 4 = 2 gives "3". A negative num yields a
		// negative remainder, matches no case and returns "".
		int yushu = num%4;
		String key = ""; 
		switch(yushu)
		{
		case 0:
			key = "1";
			break;
		case 1:
			key = "2";
			break;
		case 2:
			key = "3";
			break;
		case 3:
			key = "4";
			break;
		}
		return key;
	}
	
	/**
	 * Click handler for the hot-word views: copies the tapped view's text into the box, moves the
	 * cursor to its end and submits it as a search.
	 */
	private class OnClick implements View.OnClickListener
	{
		private int mIndex;
		public OnClick(int index)
		{
			mIndex = index;
		}
		@Override
		public void onClick(View v) 
		{
			TextView view = (TextView)v;
			searchContentView.setText(view.getText().toString());
			searchContentView.setSelection(view.getText().toString().length());
			searchButtonSearch();
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Drops stale results before the text changes, so old hits never sit beside a new
			// query.
			resultList.clear();
			resultAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text switches back to the panel. Any other text hides the
			// panel, shows suggestions and fetches titles for the untrimmed text.
			if(!s.toString().trim().equals(""))
			{
				displayContainer.setVisibility(View.GONE);
				searchContainer.setVisibility(View.VISIBLE);
				String encode = "";
				try {
					// Encoded here because SearchTittleTask puts the value straight into the query
					// string as key.
					encode = URLEncoder.encode(s.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				new SearchTittleTask().execute(encode);
			
			}else {
				getHistoryList();
				// Shows the clear controls only when history holds a real entry, matching the
				// check in initView.
				if (!(historyList.size() == 1 && historyList.get(0).equals(""))) {
					clearHistoryImageView.setVisibility(View.VISIBLE);// 将清空符重新显现
					clearHistoryTextView.setVisibility(View.VISIBLE);
					historyAdapter.notifyDataSetChanged();// 更新adapter中的list
				}
				clearContentView.setVisibility(View.GONE);
				searchContainer.setVisibility(View.GONE);
				displayContainer.setVisibility(View.VISIBLE);
			}
		}
	};
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
		// 4 is the Android back key code (KeyEvent.KEYCODE_BACK); it takes the same two-step path
		// as the on-screen return button and always consumes the event.
		case CONSTANT_VALUE_RETURN_KEY:
			if(displayContainer.getVisibility() == View.GONE)
			{
				displayContainer.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
				resultListView.setVisibility(View.GONE);
				searchContentView.setText("");
				historyAdapter.notifyDataSetChanged();
			}
			else
			{
				Intent intent = new Intent(SearchActivity.this,SkyPaiActivity.class);
				mContext.startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkyMainPageActivity.mSearchResultCache.clear();
	}
	
	private class SearchTittleTask extends AsyncTask<String, Void, List<Media>>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();	
		}
	
		@Override
		protected List<Media> doInBackground(String... params) 
		{
			List<Media> list = new ArrayList<Media>();
			String input = params[0];
			// The key parameter is already URL-encoded by the watcher. Page size 10 and page 0 are
			// fixed, so at most one page of suggestions is requested.
			String urlString = NAME_SPACE+"&_s="+"YOUR_SEARCH_TOKEN"+"&pagesize="+10+"&page=0"+"&topCat="+"0001"+"&key="+input+"&ws";
			// Escapes quotes, braces and spaces left in the assembled URL so HttpGet can parse it.
			urlString = urlString.replace("\"", "%22").replace("{", "%7b").replace("}", "%7d").replace(" ", "%20");
			HttpGet get = new HttpGet(urlString);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = null;
			try 
			{
				response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				if(code == 200)
				{
					String result = EntityUtils.toString(response.getEntity());
					// The response is a list of SearchObject entries whose result field is itself
					// JSON, parsed into Media in the loop below.
					com.obbetia.api.ResultList<com.obbetia.webSDK.webservice.search.SearchObject> object = SkyJSONUtil.getInstance().parseObject(result, new TypeReference<com.obbetia.api.ResultList<com.obbetia.webSDK.webservice.search.SearchObject>>(){});
					if(object != null)
					{
						List<com.obbetia.webSDK.webservice.search.SearchObject> objectList = object.getObjects();
						for(int i=0; i<objectList.size(); i++)
						{
							list.add(SkyJSONUtil.getInstance().parseObject(objectList.get(i).result, Media.class));
						}
					}
					Log.e(TAG, "list.size()="+list.size());
				}
				else
				{
					// A non-200 status or any exception returns null, and onPostExecute then keeps
					// the previous suggestions.
					list = null;
				}
			} catch (ParseException e) {
				list = null;
				e.printStackTrace();
			} catch (IOException e) {
				list = null;
				e.printStackTrace();
			} catch (Exception e) {
				list = null;
				e.printStackTrace();
			}
			// Shuts down the per-request client whether the request succeeded or not.
			client.getConnectionManager().shutdown();
			return list;
		}
	
		@Override
		protected void onPostExecute(List<Media> result) 
		{
			// Only a non-empty result replaces the suggestions, so a failed or empty fetch leaves
			// the last titles showing.
			if(result != null && result.size()>0)
			{
				searchList.clear();
				for(int i=0; i<result.size(); i++)
				{
					String name = result.get(i).title;
					searchList.add(name);
				}
			}
			if(searchList != null && searchList.size()>0)
			{
				clearContentView.setVisibility(View.VISIBLE);
				searchAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class ListTopAsyncTask extends AsyncTask<String, Void, List<Media>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected List<Media> doInBackground(String... params) 
		{
			
			String key = params[0];
			ResultList<Media> resultList = null;
			try
			{
				WebComplexFactory sdk = WebComplexFactory.getInstance(EntryPointEnum.tvos);
				// Requests the first 10 entries of the top list named by key; any failure yields
				// null.
				resultList = sdk.getClassInstance(com.obbetia.webSDK.webservice.resource.Resource.class, Media.class).listTops(key, 0, 10);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return (resultList==null) ? null : resultList.result;
		}

		@Override
		protected void onPostExecute(List<Media> result) 
		{
			int count = ((result==null)? 0 : result.size());
			// Fewer than eight titles leaves every hot-word view untouched, since the 4x2 grid is
			// filled from indexes 0 to 7.
			if(count>=8)
			{
				movieLineOneLeft.setText(result.get(0).title);
				movieLineOneLeft.setOnClickListener(new OnClick(0));
				movieLineOneRight.setText(result.get(1).title);
				movieLineOneRight.setOnClickListener(new OnClick(1));
				movieLineTwoLeft.setText(result.get(2).title);
				movieLineTwoLeft.setOnClickListener(new OnClick(2));
				movieLineTwoRight.setText(result.get(3).title);
				movieLineTwoRight.setOnClickListener(new OnClick(3));
				movieLineThreeLeft.setText(result.get(4).title);
				movieLineThreeLeft.setOnClickListener(new OnClick(4));
				movieLineThreeRight.setText(result.get(5).title);
				movieLineThreeRight.setOnClickListener(new OnClick(5));
				movieLineFourLeft.setText(result.get(6).title);
				movieLineFourLeft.setOnClickListener(new OnClick(6));
				movieLineFourRight.setText(result.get(7).title);
				movieLineFourRight.setOnClickListener(new OnClick(7));
			}
		}
	}
	
	private class SearchMovie extends AsyncTask<Void, Void, List<Media>>
	{
		private String searchText;
		private int page;
		private int pageSize;
		public SearchMovie(String searchText, int page, int pageSize)
		{
			this.page = page; 
			this.pageSize = pageSize;
			this.searchText = searchText;
		}
		
		protected void onPreExecute() 
		{
			super.onPreExecute();
			isGetting = true;
		}
		
		@Override
		protected List<Media> doInBackground(Void... params) 
		{	
			List<Media> mSearchDataList = new ArrayList<Media>();
			try
			{
				WebComplexFactory sdk = WebComplexFactory.getInstance(EntryPointEnum.tvos);
				Search<com.obbetia.webSDK.webservice.search.SearchObject> mSearch = sdk.getClassInstance(Search.class,com.obbetia.webSDK.webservice.search.SearchObject.class);
				// Each SearchObject carries JSON in result, decoded into Media. Any exception
				// leaves the list partly filled or empty.
				List<com.obbetia.webSDK.webservice.search.SearchObject> list = mSearch.search(searchText, page, pageSize, Media.getTypeID()).result;
				for(int i=0; i<list.size(); i++)
				{
					Media media = SkyJSONUtil.getInstance().parseObject(list.get(i).result, Media.class);
					mSearchDataList.add(media);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Every search is reported: 1 with no reason when something was found, otherwise 0
			// with NO_RESOURCE. An empty list is then turned into null.
			if(mSearchDataList.size() != 0)
			{
				LogSubmitUtil.BJOnlineSearch(SkyPaiApplication.phoneUuid, searchText, 1,"");
			}
			else
			{
				LogSubmitUtil.BJOnlineSearch(SkyPaiApplication.phoneUuid, searchText, 0,NO_RESOURCE);
				mSearchDataList = null;
			}
			return mSearchDataList;
		}
		protected void onPostExecute(List<Media> result) 
		{
			super.onPostExecute(result);
			// Cleared even on a null result, so a search with no hits shows an empty list.
			resultList.clear();
			if(result != null && result.size() > 0)
			{
				resultList.addAll(result);
			}
			resultAdapter.notifyDataSetChanged();
			// Re-enables scroll-triggered loading only once the list has been refreshed.
			isGetting = false;
			// 隐藏软键盘
			InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(searchContentView.getWindowToken(), 0);
		}
	}
	
	private static final String TAG = "SearchActivity";
	private static final int CONSTANT_VALUE_RETURN_KEY = 4;
	private static final String NAME_SPACE = "http://tvos.example/Framework/tvos/index.php?_r=aggregation/search/search";
	private static final String NO_RESOURCE = "后台无该资源";
	private static final int IS_EMPTY = 0;
	private static final int NOT_EMPTY = 1;
	private String textString;
	private List<Media> mMedia;
}
