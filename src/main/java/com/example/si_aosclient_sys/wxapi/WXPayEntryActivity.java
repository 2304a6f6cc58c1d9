/*
 * Receives the WeChat payment answer: the SDK hands the launching intent back to this activity,
 * which stores the error code and a ready flag in SiInfo statics and then closes.
 */
package com.example.si_aosclient_sys.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，结果交给PayActivity.onStart显示
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, CommonInfo.WXAPPID);
		// The app id is registered before handleIntent, which calls onReq or onResp on this
		// activity.
		api.registerApp(CommonInfo.WXAPPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		SiInfo.wxpayresult = resp.errCode;
		SiInfo.wxFlag = true;
		// Finishes at once, since this screen never sets any content.
		finish();
	}
}
