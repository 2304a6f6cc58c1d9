/*
 * Shows a list of regions fetched from the server and returns the one the user taps to the
 * activity that started it. onCreate wires the bottom bar, then init reads the level, rid and
 * addressNow extras and posts a GETAREAS request. The success handler stores the "data" array and
 * binds it to the list through MyArrayAdapter. A tap sends the chosen region's name and id, the
 * same level and, if set, addressNow back with result code 10, then finishes.
 */
package com.example.si_aosclient_sys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.activity.adapter.MyArrayAdapter;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.view.MyBottomView;

import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends AbstractActivity {
	/**
	 * Same object as this; used as the context for the adapter and the post handler.
	 */
	private AddressActivity address;
	private ListView listView;
	private MyArrayAdapter adapter;
	private int level ;
	private String rid;
	private boolean flag;
	private HttpUtil http;
    private MyBottomView bottom;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState){
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		bottom  =  (MyBottomView)findViewById(R.id.address_bottom);
		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottom.gotoWebPage(AddressActivity.this);
			}
		});
		init();
	}

	private void init(){
		listView = (ListView) findViewById(R.id.item);
		initParams();
		loadingAddressData();
	}

	private void initParams(){
		address = this;
		http = HttpUtil.newInstance(this);	
	}

	private void loadingAddressData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, since the bundle is read without a check;
		// missing keys give 0, null or false.
		level = bundle.getInt("level");
		rid = bundle.getString("rid");
		flag = bundle.getBoolean("addressNow");
		getAddress();
	}

	private void getAddress(){
		Map<String,String> map = new HashMap<String,String>();
		Map<String,String> params = new HashMap<String,String>();
		map.put("regionlevel", level+"");
		map.put("regionid", rid);
		// The server gets one form field, "info", holding a JSON object with regionlevel as a
		// string, such as "2" for level 2, and regionid.
		params.put("info",JSON.toJSONString(map));					
		http.post(HttpURL.GETAREAS, params, new PostHandler(address) {
			@Override
			protected void handleSuccess(Object obj){
				JSONObject json = JSON.parseObject(obj.toString());
				// Kept in a field so showItemDialog can build the adapter from it after the
				// asynchronous post returns.
				jsonArray = json.getJSONArray("data");
				showItemDialog();
			}
		});
	}

	private void showItemDialog(){
		adapter = new MyArrayAdapter(jsonArray,address);
		listView.setAdapter(adapter);
		listView.setEnabled(true);
		//添加item监听事件   
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
			{ 
				JSONObject json = adapter.getItem(position);
				Intent intent = new Intent();
				String regionname= json.getString("regionname");
				String regionid = json.getString("regionid");
				Bundle bundle = new Bundle();
				bundle.putString("regionid", regionid);
				// The level sent back is the one this screen was opened with, not the level of the
				// tapped region.
				bundle.putInt("level", level);
				bundle.putString("regionname", regionname);
				// addressNow is put only when it came in true; otherwise the key is absent and the
				// caller's getBoolean reads false.
				if(flag){
					bundle.putBoolean("addressNow", true);
				}
				intent.putExtras(bundle);
				setResult(10, intent);
				AddressActivity.this.finish();
			}  
		});
	}
}
