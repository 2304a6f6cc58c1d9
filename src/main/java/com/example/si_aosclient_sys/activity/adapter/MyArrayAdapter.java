/*
 * Shows a JSON array as a list whose rows display each element's "regionname" string. Each
 * position's row is inflated once and cached in a SparseArray, so later getView calls return that
 * same View and ignore convertView. getItemView reads the same cache, so it returns null for a
 * position until getView has built its row.
 */
package com.example.si_aosclient_sys.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;

public class MyArrayAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private LayoutInflater mInflater;
	private JSONArray data;
	/**
	 * Maps a position to the row built for it. A row is added on first display and never removed,
	 * so the cache grows to one View per position shown.
	 */
	SparseArray<View> lmap = new SparseArray<View>();

	public MyArrayAdapter(JSONArray data, Context context) {
		this.data = data;
		this.context = context;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getItemView(int position) {
		return lmap.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// The name text is set only when the row is first built, so a later change to that
		// element's "regionname" does not reach an already cached row.
		if (lmap.get(position) == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.si_list_items, null);
			holder.name = (TextView) view.findViewById(R.id.item);
			holder.name.setText(data.getJSONObject(position).getString(
					"regionname"));
			view.setTag(holder);
			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		view.setBackgroundResource(R.drawable.address_selector);
		return view;
	}

	private class ViewHolder {
		public TextView name;
	}
}
