/*
 * Shows two fixed payment choices: row 0 with the alipay logo, checked by default, and row 1 with
 * the wx logo, unchecked. The public list keeps one ViewHandler per position, and its checked flag
 * survives row recycling. On first display a row is inflated and its handler appended. A recycled
 * row is rebound to the stored handler of the position now shown. Each call then draws the radio
 * image from checked, so code that flips a handler's flag in list sees it on the next getView for
 * that position.
 */
package com.example.si_aosclient_sys.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.si_aosclient_sys.R;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends BaseAdapter {

	private String[] data;
	private Context context;// 运行上下文
	private LayoutInflater mInflater;

	public PayAdapter(Context context) {
		this.data = new String[] { "支付宝", "微信" };
		this.context = context;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.data.length;
	}

	@Override
	public Object getItem(int i) {
		// There is no item object, so this always returns null; callers work with the position or
		// with list.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public List<ViewHandler> list = new ArrayList<ViewHandler>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String string = this.data[position];
		View view = null;
		ViewHandler handler = null;
		// list holds one handler a position, in the order the rows were first made.
		if (convertView == null || list.size() <= position) {
			handler = new ViewHandler();
			view = mInflater.inflate(R.layout.pay_item, null);
			handler.img = (ImageView) view.findViewById(R.id.pay_logo);
			handler.text = (TextView) view.findViewById(R.id.pay_text);
			handler.radio = (ImageView) view.findViewById(R.id.pay_radio);
			// Only position 0 starts checked. That gives a default of one selected method, the
			// first, before any handler in list is changed.
			if (position == 0) {
				handler.img.setBackgroundResource(R.drawable.alipay);
				handler.checked = true;

			} else {
				handler.img.setBackgroundResource(R.drawable.wx);
				handler.checked = false;

			}
			view.setTag(handler);
			list.add(handler);
		} else {
			// A recycled row may have shown the other position: it takes this position's handler.
			view = convertView;
			ViewHandler row = (ViewHandler) view.getTag();
			handler = list.get(position);
			handler.img = row.img;
			handler.text = row.text;
			handler.radio = row.radio;
			// The logo is reset because the recycled row may last have shown the other position.
			// The text and radio are set below for both paths.
			handler.img.setBackgroundResource(position == 0 ? R.drawable.alipay : R.drawable.wx);
			view.setTag(handler);
		}
		// The radio is redrawn on every call, not only when the row is built. Otherwise a recycled
		// row would keep the other position's selection image.
		if (handler.checked) {
			handler.radio.setBackgroundResource(R.drawable.selected);
		} else {
			handler.radio.setBackgroundResource(R.drawable.cancel);
		}
		handler.text.setText(string);

		return view;
	}

	/**
	 * checked belongs to the position rather than to the row's views. The three view fields are
	 * replaced whenever a recycled row is rebound.
	 */
	public static class ViewHandler {
		public ImageView img;
		public TextView text;
		public ImageView radio;
		public boolean checked;

	}
}
