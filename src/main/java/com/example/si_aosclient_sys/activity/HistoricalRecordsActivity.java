/*
 * Displays one verification record whose time and result text arrive as Intent extras from
 * MainActivity.checkResult. A bottom-bar link opens the web page through MyBottomView.
 */
package com.example.si_aosclient_sys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.view.MyBottomView;

public class HistoricalRecordsActivity extends AbstractActivity {

	private TextView time;
	private TextView result;
	private MyBottomView bottom;
	private TextView ss;// 申诉状态
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical);
		time = (TextView) findViewById(R.id.h_time);
		result = (TextView) findViewById(R.id.h_result);
		bottom = (MyBottomView) findViewById(R.id.h_bottom);
		ss = (TextView) findViewById(R.id.h_ss);
		layout = (LinearLayout) findViewById(R.id.layout_ss);

		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bottom.gotoWebPage(HistoricalRecordsActivity.this);
			}
		});

		time.setText(getIntent().getStringExtra("time"));
		result.setText(getIntent().getStringExtra("result"));

		// The appeal row is shown only when services_type is "2" and appeal_status is "1". Calling
		// equals on the literals means a missing extra just hides the row instead of throwing.
		String servicesType = getIntent().getStringExtra("services_type");
		String appealStatus = getIntent().getStringExtra("appeal_status");
		// 显示申述
		if ("2".equals(servicesType) && "1".equals(appealStatus)) {
			ss.setText("申诉中");
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
