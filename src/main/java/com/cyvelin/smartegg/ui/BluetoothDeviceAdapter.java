/*
 * Holds the scanned devices for the device list, one DeviceBean per MAC address, and builds each
 * row from it. addDevice either refreshes the rssi of a matching address or appends a new entry.
 * Callers must then call notifyDataSetChanged for the ListView to show the change. getView reuses
 * recycled rows through a holder kept in the view's tag, so child lookups happen once per inflated
 * row.
 */
package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelin.smartegg.bluetooth.DeviceBean;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

	private List<DeviceBean> mBluetoothDevices;
	private Context mContext;

	private Handler mHandler;

	/**
	 * Caches a row's child views so findViewById runs only when that row is first inflated.
	 */
	class Hodler {
		TextView tv_name;
		ImageView signal;
		TextView textRssi;
		TextView tv_address;
	}

	public BluetoothDeviceAdapter(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		mBluetoothDevices = new ArrayList<DeviceBean>();
	}

	public void clear() {
		mBluetoothDevices.clear();
	}

	/**
	 * Matching is by exact address string. On a match only rssi changes and the stored name is
	 * kept, so a device seen many times stays one row at its first position.
	 */
	public void addDevice(String name, String device_id, int rssi) {
		for (DeviceBean d : mBluetoothDevices) {
			if (d.getMacAddr().equals(device_id)) {
				d.setRssi(rssi);
				return;
			}
		}
		DeviceBean b = new DeviceBean();
		b.setMacAddr(device_id);
		b.setName(name);
		b.setRssi(rssi);
		mBluetoothDevices.add(b);
	}

	@Override
	public int getCount() {
		if (mBluetoothDevices.size() > 0) {
			return mBluetoothDevices.size();
		}
		return 0;
	}

	@Override
	public DeviceBean getItem(int position) {
		return mBluetoothDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bt_item, null);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.bt_item_name);
			hodler.signal = (ImageView) convertView.findViewById(R.id.bt_img_item);
			hodler.textRssi = (TextView) convertView
					.findViewById(R.id.bt_item_nunber);
			hodler.tv_address = (TextView) convertView
					.findViewById(R.id.bt_item_mac);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		hodler.tv_name.setText(mBluetoothDevices.get(position).getName());
		hodler.tv_address.setText(mBluetoothDevices.get(position).getMacAddr());
		hodler.textRssi.setText(mBluetoothDevices.get(position).getRssi() + "");
		// The signal icon is chosen by rssi: above -55 shows signal3, above -75 shows signal2,
		// above -99 shows signal1. For example, -60 shows signal2. At -99 or lower the image is
		// cleared here.
		if (mBluetoothDevices.get(position).getRssi() > -55) {
			hodler.signal.setImageResource(R.mipmap.signal3);
		} else if (mBluetoothDevices.get(position).getRssi() > -75) {
			hodler.signal.setImageResource(R.mipmap.signal2);
		} else if (mBluetoothDevices.get(position).getRssi() > -99) {
			hodler.signal.setImageResource(R.mipmap.signal1);
		} else {
			hodler.signal.setImageDrawable(null);
		}

		return convertView;
	}
}
