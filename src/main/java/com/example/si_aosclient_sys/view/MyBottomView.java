/*
 * Bar built from layout XML that adds one full-width button in code; the button is public so the
 * holding screen can handle its click, and gotoWebPage opens the fixed site through an ACTION_VIEW
 * intent.
 */
package com.example.si_aosclient_sys.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 每个界面底部的栏，带进入网上服务大厅的按钮
 */
public class MyBottomView extends LinearLayout {

	// 服务网站（与net/HttpURL同一服务器）
	private static final String WEBPAGE = "http://api.example/";

	public Button gotoWebpage;

	public MyBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gotoWebpage = new Button(context);
		gotoWebpage.setText("网上服务大厅");
		addView(gotoWebpage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void gotoWebPage(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBPAGE)));
	}
}
