/*
 * Shows the media list of one special topic, whose id comes from the launching intent. onCreate
 * builds the views, starts a background fetch of up to 30 items, and arms a five-second timer. If
 * the fetch returns a non-empty list, the timer is cancelled and the adapter redraws from the new
 * list; otherwise the timer later puts a network-error prompt in the empty view. Each row loads
 * its thumbnail from SkyMainPageActivity.specialResultMap, or downloads it with GetIcon and stores
 * it there. The map is cleared when this screen is destroyed.
 */
package com.obbetia.skypai.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.skypai.R;
import com.obbetia.skypai.moviedetail.ResourcesDetailActivity;
import com.obbetia.skypai.search.SearchActivity;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Media;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SpecialListActivity extends Activity implements View.OnClickListener {

	private Activity mContext;
	private ImageView back, search, remote;
	private ListView result_list;
	public static TextView popuResultText;
	private TextView head_title, empty_view;

	private SpecialAdapter mAdapter;
	private String mID;//专题id
	/**
	 * Shared by the adapter and the item click listener, so a row position always indexes the same
	 * Media that the row shows. onPostExecute replaces the whole list rather than adding to it.
	 */
	private List<Media> mResultList = new ArrayList<Media>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_resource_list_layout);
		init();
		// Message 0 is the load timeout. It is removed when the fetch succeeds or the activity
		// pauses; otherwise after 5000 ms it sets the error text on the empty view.
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	private void init() {
		mID = getIntent().getStringExtra("SPECIAL_ID");

		popuResultText = (TextView) findViewById(R.id.popuResultText);

		back = (ImageView) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		remote = (ImageView) findViewById(R.id.remote);

		result_list = (ListView) findViewById(R.id.result_list);

		head_title = (TextView) findViewById(R.id.head_title);
		empty_view = (TextView) findViewById(R.id.empty_view);

		result_list.setEmptyView(empty_view);

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		remote.setOnClickListener(this);
		head_title.setOnClickListener(this);
		empty_view.setOnClickListener(this);

		// params[0] is the topic id parsed from the extra and params[1] is the page size. The task
		// starts before mAdapter is assigned, but onPostExecute is posted to the main thread and
		// runs only after onCreate returns, so the adapter exists by then.
		new ListSourceAsyncTask().execute(new Integer[] { Integer.parseInt(mID), 30 });

		mAdapter = new SpecialAdapter(mContext);
		result_list.setAdapter(mAdapter);

		result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SpecialListActivity.this, ResourcesDetailActivity.class);
				intent.putExtra("ID", mResultList.get(position).id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thumbnail cache is shared with SkyMainPageActivity and filled by GetIcon; clearing
		// it here frees the bitmaps this screen loaded.
		SkyMainPageActivity.specialResultMap.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		// Cancels the pending timeout so the error prompt is not set while the screen is paused.
		mHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.remote:
			Log.i("totem", "remote");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the URL's content stream and decodes it as RGB_565, which uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888. A malformed URL or an I/O error is only logged and leaves the
	 * stream null. Callers such as GetIcon check the result for null.
	 */
	static public Bitmap loadbitmapFromUrl(String pathUrl) {
		InputStream inputStream = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
			URL pathurl = new URL(pathUrl);
			inputStream = (InputStream) pathurl.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
		try {
			if (inputStream != null) inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private class ListSourceAsyncTask extends AsyncTask<Integer, Void, List<Media>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Media> doInBackground(Integer... params) {
			int category_id = params[0];
			int count = params[1];
			HttpGet request = null;
			HttpClient client = null;
			try {
				// The page is fixed at 0, so only the first count items of the category are
				// requested.
				String url = "http://media-api.example/webservices/api.php?classpath=resource2/api&method=ListSources&cid=0001&condition={\"categoryid\":\""
						+ category_id + "\"}&page=" + "0" + "&pagesize=" + count;
				// Quotes, braces and spaces are not allowed in a URI, and HttpGet would reject
				// them. The escapes turn {"categoryid":"12"} into %7b%22categoryid%22:%2212%22%7d.
				url = url.replace("\"", "%22");
				url = url.replace("{", "%7b");
				url = url.replace("}", "%7d");
				url = url.replace(" ", "%20");

				request = new HttpGet(url);

				client = new DefaultHttpClient();

				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());

					// The TypeReference keeps the generic Media element type, so the parser builds
					// Media objects rather than plain maps.
					ResultList<Media> mediaList = SkyJSONUtil.getInstance().parseObject(result,
							new TypeReference<ResultList<Media>>() {
							});

					if (mediaList == null) {
						return null;
					}
					return mediaList.result;
				} else {
					return null;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Media> result) {
			super.onPostExecute(result);
			// On failure or an empty result the old list stays in place and the timeout stays
			// armed, so the error prompt appears.
			if (result == null || result.size() == 0) {
				return;
			}
			mHandler.removeMessages(0);

			mResultList = result;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the activity's mResultList on every call, so after the field is replaced,
	 * notifyDataSetChanged shows the new list.
	 */
	class SpecialAdapter extends BaseAdapter {
		private Context mContext;

		public SpecialAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return mResultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; the media id is taken from mResultList in the click
			// listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not used.
			View view = LayoutInflater.from(mContext).inflate(R.layout.special_listitem_layout, null);
			ImageView mImage = (ImageView) view.findViewById(R.id.thumb);
			TextView mText = (TextView) view.findViewById(R.id.media_name);
			mText.setText(mResultList.get(position).title);
			TextView mActor = (TextView) view.findViewById(R.id.actor);
			// An empty actor or score string gets a placeholder label instead of an empty value.
			if (mResultList.get(position).actor.length() != 0) {
				mActor.setText("主演：" + mResultList.get(position).actor);
			} else {
				mActor.setText("主演：暂无");
			}
			TextView mScore = (TextView) view.findViewById(R.id.score);
			if (mResultList.get(position).score.length() != 0) {
				mScore.setText("评分：" + mResultList.get(position).score);
			} else {
				mScore.setText("评分：暂无");
			}
			// The default cover stays in place until a cached or downloaded bitmap replaces it. A
			// cache miss starts a new download for this row.
			mImage.setImageResource(R.drawable.media_default_bg);//设置默认封面，以及获取网络图片
			if (SkyMainPageActivity.specialResultMap.get(mResultList.get(position).id) != null) {
				mImage.setImageBitmap(SkyMainPageActivity.specialResultMap.get(mResultList.get(position).id));
			} else {
				new GetIcon(mResultList.get(position), mImage).execute();
			}
			return view;
		}
	}

	/**
	 * Downloads one media thumbnail off the main thread, puts it in the shared cache under the
	 * media id, and then sets it on the row's ImageView.
	 */
	private class GetIcon extends AsyncTask<Void, Void, Void> {
		private Media media;
		private ImageView mImageView;
		private Bitmap bm = null;

		public GetIcon(Media media, ImageView mImageView) {
			super();
			this.media = media;
			this.mImageView = mImageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			bm = SpecialListActivity.loadbitmapFromUrl(media.thumb);
			// A failed download is stored as null. getView treats a null entry as a miss, so it
			// will try again.
			SkyMainPageActivity.specialResultMap.put(media.id, bm);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When decoding fails, the default cover set by getView stays.
			if (bm != null) {
				mImageView.setImageBitmap(bm);
			}
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				empty_view.setText(R.string.loadding_neteorror_prompt);
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

}
