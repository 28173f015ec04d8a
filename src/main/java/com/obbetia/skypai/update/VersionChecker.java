/*
 * Checks a remote app store for a newer build of this app, shows the result, and on request
 * downloads the APK and offers to install it. Network work runs on two background threads, one for
 * the check and one for the download, and these never touch views. Instead they post Messages to
 * mHandler, which updates the description, button, percentage text and progress bar on the main
 * thread. The check must finish first because it sets download_url, and the download button stays
 * hidden until then. A successful check also caches the parsed fields and the check time in
 * default shared preferences under UpdateManager's keys.
 */
package com.obbetia.skypai.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.skypai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionChecker extends Activity {
	public static final String TAG1 = "SkyPai";
	public static final String TAG2 = "VersionChecker ";
	
	/**
	 * What-codes read by mHandler: the result case uses obj, the bar maximum uses arg1, progress
	 * uses arg1 as the total and arg2 as bytes so far, and the two error codes carry no data.
	 */
	private static final int MESSAGE_CHECK_VERSION_RESULT = 1;
	private static final int MESSAGE_PROCESS_BAR_MAX = 2;
	private static final int MESSAGE_DOWNLOAD_PROCESS = 3;
	private static final int MESSAGE_NETWORK_ERROR = 4;
	private static final int MESSAGE_DOWNLOAD_ERROR = 5;

	TextView textDesc = null;
	Button btDownload = null;
	TextView textProcess = null;
	ProgressBar pBar = null;

	/**
	 * Set on the main thread only when the server reports a newer version code, then read by the
	 * download thread; it stays null until then.
	 */
	String download_url = null;

	private SharedPreferences mPrefs = null;
	private Context mContext = null;

	/**
	 * Built without a Looper argument on the main thread, so every message sent from the worker
	 * threads is handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHECK_VERSION_RESULT: {
				UpdateInfo info = (UpdateInfo) msg.obj;
				int app_verCode = UpdateManager.getAppVersionCode(mContext);

				// Only a strictly greater server code shows the download button, percentage text
				// and progress bar; an equal or lower code keeps them hidden.
				if (info.update_version <= app_verCode) {
					textDesc.setText("已经是最新版本");
				} else {
					textDesc.setText("版本号: V" + info.user_version
							+ "\r\n更新日志: " + info.update_note);

					download_url = info.download_url;
					btDownload.setVisibility(View.VISIBLE);

					textProcess.setVisibility(View.VISIBLE);
					pBar.setVisibility(View.VISIBLE);
				}
				break;
			}
			case MESSAGE_PROCESS_BAR_MAX: {
				pBar.setMax(msg.arg1);
				break;
			}
			case MESSAGE_DOWNLOAD_PROCESS: {
				int max = msg.arg1;
				int process = msg.arg2;
				pBar.setProgress(process);

				// Example: a max of 1048576 and a process of 262144 give 26214400 / 1048576 = 25,
				// shown as "25%".
				int p = (process * 100) / max;
				textProcess.setText("" + p + "%");
				break;
			}
			case MESSAGE_NETWORK_ERROR: {
				textDesc.setText("网络连接发生错误");
				break;
			}
			case MESSAGE_DOWNLOAD_ERROR: {
				textProcess.setText("下载发生错误");
				pBar.setVisibility(View.INVISIBLE);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The description stays visible, while the button, percentage and bar start as GONE so
		// nothing can be downloaded before a newer version is found.
		setContentView(R.layout.version_checker);

		mContext = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		textDesc = (TextView) findViewById(R.id.version_desc);

		btDownload = (Button) findViewById(R.id.button_download);
		btDownload.setOnClickListener(downloadClick);
		btDownload.setVisibility(View.GONE);

		textProcess = (TextView) findViewById(R.id.text_process);
		textProcess.setVisibility(View.GONE);

		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		pBar.setVisibility(View.GONE);

		// Runs last so all view fields are assigned before the handler can receive a result.
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * These overloads build a fresh Message with only the given fields and queue it on mHandler,
	 * so they can be called from any thread.
	 */
	private void sendMsg(int id) {
		Message msg = new Message();
		msg.what = id;
		mHandler.sendMessage(msg);
	}

	private void sendMsg(int id, int arg) {
		Message msg = new Message();
		msg.what = id;
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}

	private void sendMsg(int id, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = id;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	private void sendMsg(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs the HTTP check off the main thread. Every failure path ends in MESSAGE_NETWORK_ERROR,
	 * and success ends in MESSAGE_CHECK_VERSION_RESULT with an UpdateInfo.
	 */
	private void checkVersion() {
		new Thread() {
			@Override
			public void run() {
				String url = "http://appstore.example/Framework/tvos/index.php"
						+ "?_r=appstore/WebApp/GetAppInfo"
						+ "&bag_name="
						+ "com.obbetia.skypai" + "&ws";

				HttpGet request = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(request);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						sendMsg(MESSAGE_NETWORK_ERROR);
					} else {
						String jsonStr = EntityUtils.toString(response
								.getEntity());
						Log.v(TAG1, TAG2 + "jsonStr=" + jsonStr);
						// A body of exactly "[]" means the server has no entry. A new UpdateInfo
						// is sent without parsing, and the preferences are left untouched.
						if (jsonStr.equals("[]")) {
							Log.v(TAG1, TAG2 + "already last version");
							sendMsg(MESSAGE_CHECK_VERSION_RESULT, new UpdateInfo());
						} else {
							try {
								// Only the first array element is read. A missing key or a
								// non-numeric product_version_code throws and is reported through
								// the catch below as a network error.
								JSONArray AllArray = new JSONArray(jsonStr);
								int size = AllArray.length();
								JSONObject jsonObj = AllArray.optJSONObject(0);

								UpdateInfo info = new UpdateInfo();

								info.user_version = jsonObj
										.getString("product_version");
								info.update_version = Integer
										.parseInt(jsonObj
												.getString("product_version_code"));
								info.download_url = jsonObj
										.getString("download_url");
								info.update_note = jsonObj.getString("vs_note");

								Log.v(TAG1, TAG2 + "user_version="
										+ info.user_version);
								Log.v(TAG1, TAG2 + "server_version="
										+ info.update_version);
								Log.v(TAG1, TAG2 + "download_url="
										+ info.download_url);
								Log.v(TAG1, TAG2 + "update_note="
										+ info.update_note);

								// These values are written only after all four fields have parsed.
								// commit() blocks until the write is done, which is acceptable
								// here because this is a worker thread.
								SharedPreferences.Editor editor = mPrefs
										.edit();
								editor.putString(UpdateManager.PREF_USER_VERSION,
										info.user_version);
								editor.putInt(UpdateManager.PREF_UPDATE_VERSION,
										info.update_version);
								editor.putString(UpdateManager.PREF_DOWNLOAD_URL,
										info.download_url);
								editor.putString(UpdateManager.PREF_UPDATE_NOTE,
										info.update_note);
								editor.putLong(UpdateManager.PREF_CHECK_TIME,
										System.currentTimeMillis());
								editor.commit();

								sendMsg(MESSAGE_CHECK_VERSION_RESULT, info);

							} catch (Exception e) {
								e.printStackTrace();
								Log.v(TAG1, TAG2 + "JSONObject error="
										+ e.toString());
								sendMsg(MESSAGE_NETWORK_ERROR);
							}
						}
					}
				} catch (ClientProtocolException e) {
					sendMsg(MESSAGE_NETWORK_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					sendMsg(MESSAGE_NETWORK_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Streams the APK to UpdateManager.UPDATE_DOWNLOAD_DIR/DOWNLOAD_FILE_NAME, replacing any file
	 * already there, in 4096-byte chunks with a progress message after each one.
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				HttpGet get = new HttpGet(download_url);
				HttpClient client = new DefaultHttpClient();

				try {
					HttpResponse response = client.execute(get);
					int nStatusCode = response.getStatusLine().getStatusCode();
					if (nStatusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						long ContentLength = entity.getContentLength();
						Log.v(TAG1, TAG2 + "Content length=" + ContentLength);

						sendMsg(MESSAGE_PROCESS_BAR_MAX, (int) ContentLength);

						InputStream is = entity.getContent();
						if (is == null) {
							sendMsg(MESSAGE_DOWNLOAD_ERROR);
							throw new RuntimeException("isStream is null");
						} else {
							File dir = new File(
									UpdateManager.UPDATE_DOWNLOAD_DIR);
							// mkdirs also creates missing parent directories. Its result is not
							// checked, so a failure only shows up when the FileOutputStream opens.
							if (!dir.exists()) {
								dir.mkdirs();
							}

							File file = new File(
									UpdateManager.UPDATE_DOWNLOAD_DIR,
									UpdateManager.DOWNLOAD_FILE_NAME);
							FileOutputStream fileOutputStream = new FileOutputStream(
									file);
							byte[] buf = new byte[4096];
							int readLength = 0;
							while (true) {
								int ch = is.read(buf);
								// read returns -1 at end of stream; the loop also stops on 0.
								if (ch <= 0)
									break;

								fileOutputStream.write(buf, 0, ch);
								readLength = readLength + ch;
								// arg2 is the running total, so the bar moves to an absolute
								// position rather than by a step.
								sendMsg(MESSAGE_DOWNLOAD_PROCESS,
										(int) ContentLength, readLength);
							}
							is.close();
							fileOutputStream.close();
							// Reached only after both streams are closed, so the file is complete
							// before the install prompt appears.
							haveDownLoad();
						}
					} else {
						sendMsg(MESSAGE_DOWNLOAD_ERROR);
					}
				} catch (ClientProtocolException e) {
					sendMsg(MESSAGE_DOWNLOAD_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					sendMsg(MESSAGE_DOWNLOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called from the download thread. The dialog is built and shown on the main thread by posting
	 * to mHandler. Both buttons finish the activity, and the positive button first hands off to
	 * UpdateManager.installNewApk.
	 */
	protected void haveDownLoad() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Dialog installDialog = new AlertDialog.Builder(
						VersionChecker.this)
						.setTitle("下载完成")
						.setMessage("是否安装新的应用")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										UpdateManager.installNewApk(mContext);
										VersionChecker.this.finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										VersionChecker.this.finish();
									}
								}).create();
				installDialog.show();
			}
		});
	}

	/**
	 * Disabling the button right after starting the thread stops a second tap from starting a
	 * parallel download into the same file.
	 */
	private View.OnClickListener downloadClick = new View.OnClickListener() {
		public void onClick(View v) {
			downloadApk();
			btDownload.setEnabled(false);
		}
	};
}
