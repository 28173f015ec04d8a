/*
 * Screen with two lists: renderers taken from the bound MainService, and Wi-Fi networks from the
 * phone's scan results, with saved passwords from the DongleWifiConfig content provider. Binding
 * in onCreate delivers the service, which then gets mCallback. Renderer events arrive on another
 * thread and are posted to the UI thread before the list is rebuilt. A scan-results broadcast
 * rebuilds the Wi-Fi list, and the dialogs write or delete provider rows before rebuilding it.
 * onDestroy undoes the receiver, the callback and the binding, in that order.
 */
package com.obbetia.dongle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.skyclientcenter.local.util.ToastUtil;
import com.obbetia.skyclientcenter.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;

import org.teleal.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dongle Wi-Fi setting: lists the renderers MainService has found (picking one selects it for the
 * whole app) and the Wi-Fi networks the phone sees. A password entered for a network is saved in
 * DongleWifiConfig; a saved one can be forgotten again.
 */
public class DongleConfigActivity extends Activity {

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every use checks it.
	 */
	private IService mIService;
	/**
	 * A copy of the service's renderer list, rebuilt on the UI thread, so the adapter never reads
	 * the live list directly.
	 */
	private final List<RemoteDevice> mDongles = new ArrayList<RemoteDevice>();
	private final List<String> mSsids = new ArrayList<String>();
	/**
	 * Maps each SSID to its saved password and is rebuilt from the provider on each refreshWifi.
	 * It decides whether a click asks for a password or offers to forget one.
	 */
	private final HashMap<String, String> mSaved = new HashMap<String, String>();
	/**
	 * Friendly name of the selected renderer; the check mark shows on rows whose name equals it.
	 */
	private String mSelected;
	private String mConnectedSsid;

	private TextView mDongleStat;
	private TextView mWifiStat;
	private BaseAdapter mDongleAdapter;
	private BaseAdapter mWifiAdapter;
	private WifiManager mWifiManager;

	/**
	 * These run on the UPnP worker thread, so each only posts a refresh to the UI thread.
	 * onUpnpServiceConnected needs no work because binding already triggers a refresh.
	 */
	private final IService.ICallback mCallback = new IService.ICallback() {
		@Override
		public void onUpnpServiceConnected(IService service) {
		}

		@Override
		public void onRemoteRendererAdded(RemoteDevice renderer) {
			refreshDonglesOnUi();
		}

		@Override
		public void onRemoteRendererRemoved(RemoteDevice renderer) {
			refreshDonglesOnUi();
		}

		@Override
		public void onSelectedDeviceChanged(String deviceTitle) {
			refreshDonglesOnUi();
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to IService directly, which works only when the service runs in
			// this process.
			mIService = (IService) service;
			if (mIService != null) {
				mIService.addCallback(mCallback);
			}
			// Runs on the main thread, so the list is filled at once without posting.
			refreshDongles();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIService = null;
		}
	};

	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires after any scan finishes, including scans started elsewhere.
			refreshWifi();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dongle_setting);
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mDongleStat = (TextView) findViewById(R.id.donglelist_connect_stat);
		mWifiStat = (TextView) findViewById(R.id.wifilist_connect_stat);

		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.head_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ListView dongleList = (ListView) findViewById(R.id.dongle_list);
		dongleList.setEmptyView(findViewById(R.id.dongle_empty));
		mDongleAdapter = new DongleAdapter();
		dongleList.setAdapter(mDongleAdapter);
		dongleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mIService != null) {
					// Only asks the service to select the renderer; the check mark moves when
					// onSelectedDeviceChanged comes back.
					mIService.setSelectedDevice(mDongles.get(position).getDetails().getFriendlyName());
				}
			}
		});

		ListView wifiList = (ListView) findViewById(R.id.wifi_list);
		wifiList.setEmptyView(findViewById(R.id.ap_empty));
		mWifiAdapter = new WifiAdapter();
		wifiList.setAdapter(mWifiAdapter);
		wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ssid = mSsids.get(position);
				if (mSaved.containsKey(ssid)) {
					showForgetDialog(ssid);
				} else {
					showPasswordDialog(ssid);
				}
			}
		});

		// The receiver is registered before the scan starts, so its results are not missed.
		registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		bindService(new Intent(this, MainService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Shows the phone's earlier scan results at once. The status text set inside refreshWifi
		// is then replaced by the searching text while the new scan runs.
		refreshWifi();
		mWifiStat.setText(R.string.search_ap);
		mWifiManager.startScan();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mScanReceiver);
		// The callback is removed before unbinding, so no late event refreshes a finished screen.
		if (mIService != null) {
			mIService.removeCallback(mCallback);
		}
		unbindService(mConnection);
		super.onDestroy();
	}

	private void search() {
		// Without a service only the Wi-Fi scan restarts, and the renderer status text is left as
		// it was.
		if (mIService != null) {
			mDongleStat.setText(R.string.searching);
			// Results arrive through mCallback, which refreshes the list for every add and every
			// remove.
			mIService.searchDevices();
		}
		mWifiStat.setText(R.string.search_ap);
		mWifiManager.startScan();
	}

	private void refreshDonglesOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshDongles();
			}
		});
	}

	private void refreshDongles() {
		// Rebuilt from scratch each time, so a renderer the service dropped also disappears here.
		mDongles.clear();
		mSelected = null;
		if (mIService != null) {
			mDongles.addAll(mIService.getRemoteRenderers());
			mSelected = mIService.getSelectedDevice();
		}
		// A null selection shows the choose prompt instead of a connected name.
		if (mSelected != null) {
			mDongleStat.setText(getString(R.string.dongle_connect_stat, mSelected));
		} else {
			mDongleStat.setText(R.string.choose_dongle);
		}
		mDongleAdapter.notifyDataSetChanged();
	}

	/** The networks the phone sees, once each by name, without the dongles' own hotspots. */
	private void refreshWifi() {
		mSsids.clear();
		// May hold results from before this screen opened. A null list leaves mSsids empty.
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				// Blank SSIDs are skipped, and a name seen on several access points is listed
				// once.
				if (!TextUtils.isEmpty(r.SSID) && !UtilClass.isTianCiWifi(r.SSID) && !mSsids.contains(r.SSID)) {
					mSsids.add(r.SSID);
				}
			}
		}
		mConnectedSsid = UtilClass.getWifiSSid(this);
		mSaved.clear();
		// If two saved configs share an SSID, the later one's password wins in mSaved.
		List<UtilClass.Config> configs = UtilClass.getConfigList(getContentResolver());
		if (configs != null) {
			for (UtilClass.Config c : configs) {
				mSaved.put(c.ssid, c.pwd);
			}
		}
		mWifiStat.setText(R.string.choose_wifi);
		mWifiAdapter.notifyDataSetChanged();
	}

	private void showPasswordDialog(final String ssid) {
		final View view = LayoutInflater.from(this).inflate(R.layout.input_password_layout, null);
		new AlertDialog.Builder(this).setTitle(ssid).setView(view)
				.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is saved as typed, even an empty password.
						String pwd = ((EditText) view.findViewById(R.id.password_et)).getText().toString();
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.DongleWifiConfig.SSID, ssid);
						values.put(DataBaseHelper.DongleWifiConfig.PASSWORD, pwd);
						// The password is written to the provider first, and the list is then
						// rebuilt so the network shows as saved.
						getContentResolver().insert(DataBaseHelper.DongleWifiConfig.CONTENT_URI, values);
						ToastUtil.show(DongleConfigActivity.this, getString(R.string.pwd_setting_success));
						refreshWifi();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	private void showForgetDialog(final String ssid) {
		View view = LayoutInflater.from(this).inflate(R.layout.forget_password_layout, null);
		((TextView) view.findViewById(R.id.password_tv)).setText(getString(R.string.password_saved, mSaved.get(ssid)));
		new AlertDialog.Builder(this).setTitle(ssid).setView(view)
				.setPositiveButton(R.string.forget, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every provider row with this SSID, so the network shows as
						// unsaved after refreshWifi.
						getContentResolver().delete(DataBaseHelper.DongleWifiConfig.CONTENT_URI,
								DataBaseHelper.DongleWifiConfig.SSID + " = ?", new String[] { ssid });
						UtilClass.clearWifiPassword(DongleConfigActivity.this, ssid);
						refreshWifi();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	private class DongleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDongles.size();
		}

		@Override
		public Object getItem(int position) {
			return mDongles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DongleConfigActivity.this).inflate(R.layout.dongle_list_item, parent, false);
			}
			// A renderer without a friendly name never shows the check mark.
			String name = mDongles.get(position).getDetails().getFriendlyName();
			((TextView) convertView.findViewById(R.id.dongle_name)).setText(name);
			convertView.findViewById(R.id.dongle_connect_image)
					.setVisibility(name != null && name.equals(mSelected) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	private class WifiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSsids.size();
		}

		@Override
		public Object getItem(int position) {
			return mSsids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DongleConfigActivity.this).inflate(R.layout.wifi_ap_list_item, parent, false);
			}
			String ssid = mSsids.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.ap_name);
			// When mConnectedSsid is null, equals is false and the name is shown plain.
			name.setText(ssid.equals(mConnectedSsid) ? ssid + "（" + getString(R.string.ap_connected) + "）" : ssid);
			((ImageView) convertView.findViewById(R.id.ap_connect_image)).setImageResource(mSaved.containsKey(ssid)
					? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
			return convertView;
		}
	}
}
