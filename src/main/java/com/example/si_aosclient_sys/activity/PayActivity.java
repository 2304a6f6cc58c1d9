/*
 * Lets the user pick a payment method from a list, asks the server for payment data for the
 * current order, and hands that data to the Alipay or WeChat SDK. btnClick posts order fields from
 * SiInfo together with the chosen payType. The server's pay_sn then either goes straight to Alipay
 * on a worker thread, whose result returns through mHandler, or is parsed as JSON into a WeChat
 * PayReq. The WeChat outcome is read from SiInfo in onStart once the activity is back in front.
 * The shared dialog field holds whichever wait or message dialog is currently on screen.
 */
package com.example.si_aosclient_sys.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.activity.adapter.PayAdapter;
import com.example.si_aosclient_sys.net.HttpURL;
import com.example.si_aosclient_sys.net.HttpUtil;
import com.example.si_aosclient_sys.net.PostHandler;
import com.example.si_aosclient_sys.net.SiInfo;
import com.example.si_aosclient_sys.util.CommonInfo;
import com.example.si_aosclient_sys.util.DialogUtils;
import com.example.si_aosclient_sys.util.LogUtils;
import com.example.si_aosclient_sys.util.PayResult;
import com.example.si_aosclient_sys.util.ToastUtil;
import com.example.si_aosclient_sys.view.MyBottomView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PayActivity extends AbstractActivity {

	private MyBottomView bottom;
	
	private ListView listView;
	
	private PayAdapter adapter;
	
	private HttpUtil http;
	
	private DialogUtils dialog;

	/**
	 * Payment code sent to the server: "02" selects the Alipay branch and "03" the WeChat branch
	 * in btnClick. It starts as "02" to match the first list row, which the item click listener
	 * maps to "02".
	 */
	private String payType = "02";
	
	/**
	 * Set from the server reply in btnClick and read by the Alipay worker thread. For WeChat the
	 * same string is parsed as JSON.
	 */
	private String pay_sn;

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Built on the main thread, so handleMessage runs there even though chooseAlipay's thread
	 * sends the message. That is why dialogs can be shown here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.Log(PayActivity.this, "开始处理支付结果（支付宝）");
			// Dismisses the wait dialog shown before Alipay started, so only the result dialog
			// remains.
			if (dialog != null) {
				dialog.dialogDismiss();
				dialog = null;
			}
			dialog = new DialogUtils(PayActivity.this);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay in chooseAlipay.
				PayResult payResult = new PayResult((String) msg.obj);
				
				// 支付宝返回此次支付结果及加签
				payResult.getResult();

				// The status only decides the message text. In all three branches below, the
				// dialog button opens ShowSuccessActivity.
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					dialog.showDiaLogOneBtn("提示", "支付成功\n"+SiInfo.pay_money,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									dialog.dialogDismiss();
									dialog = null;
									
									Intent intent = new Intent(PayActivity.this, ShowSuccessActivity.class);
									startActivity(intent);
								}
							});

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						dialog.showDiaLogOneBtn("提示", "支付结果确认中",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										dialog.dialogDismiss();
										dialog = null;
										
										Intent intent = new Intent(PayActivity.this, ShowSuccessActivity.class);
										startActivity(intent);
									}
								});
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						dialog.showDiaLogOneBtn("提示", "支付失败",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										dialog.dialogDismiss();
										dialog = null;
										
										Intent intent = new Intent(PayActivity.this, ShowSuccessActivity.class);
										startActivity(intent);
										
									}
								});
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows msg.obj as text in a short toast.
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
			LogUtils.Log(PayActivity.this, "支付结果处理完成（支付宝）");
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.activity_pay);

		init();
		
	}

	private void init() {
		
		initView();
		
		initListener();
		
		http = HttpUtil.newInstance(this);
		
	}

	private void initView() {
		
		listView = (ListView)findViewById(R.id.pay_listview);
		
		bottom = (MyBottomView)findViewById(R.id.pay_bottom);
		
	}

	private void initListener() {
		
		listView.setEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new PayAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is zero-based, so the log counts rows from 1.
				LogUtils.Log(PayActivity.this, "点击了第"+(position+1)+"个");
				
				PayAdapter.ViewHandler myHandler = (PayAdapter.ViewHandler) view.getTag();
				
				// Clears every row's flag first so that only one row stays marked, matching
				// CHOICE_MODE_SINGLE.
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.list.get(i).checked = false;
				}
				
				// view.getTag() holds the row holder set by PayAdapter, and this marks the tapped
				// row.
				myHandler.checked = true;
				
				// Row 0 gives "02" (Alipay). Any other row, e.g. position 1, gives "03" and the
				// WeChat path.
				if (position == 0) {
					payType = "02";
				}else {
					payType = "03";
				}
				
				// Redraws the rows so the shown checked state matches the flags.
				adapter.notifyDataSetChanged();
				
			}
		});

		bottom.gotoWebpage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				bottom.gotoWebPage(PayActivity.this);
				
			}
		});
		
	}
	
	public void btnClick(final View v){
		
		// The button is enabled again when the order fails or WeChat can't take it. Otherwise the
		// user leaves this screen through the result dialogs.
		v.setEnabled(false);
		
		// The wait dialog stays up during the request. Each later branch dismisses or replaces it.
		dialog = new DialogUtils(this);
		dialog.showDialogForWait();
		
		// Order fields come from SiInfo, which is filled elsewhere before this screen. They are
		// sent as one JSON string under the key "info".
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("sn", SiInfo.sn);
		map.put("payment", payType);
		map.put("insurancetype", SiInfo.insurancetype);
		map.put("insurance_regionid", SiInfo.insurance_regionid);
		map.put("ip", "192.168.200.1");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("info", JSON.toJSONString(map));
		
		http.post(HttpURL.GETPAYINFOBYSN, params, new PostHandler(PayActivity.this){

			@Override
			protected void handleSuccess(Object json) {
				
				String str = json.toString();
				
				JSONObject result = JSON.parseObject(str);
				
				// A blank pay_sn means the server gave no payment data, and its "error" text is
				// shown instead.
				pay_sn = result.getString("pay_sn");
				
				if (StringUtils.isNotBlank(pay_sn)) {
					// Alipay gets a fresh wait dialog because its result arrives later through
					// mHandler, which dismisses it.
					if ("02".equals(payType)) {
						
						dialog.dialogDismiss();
						dialog = new DialogUtils(PayActivity.this);
						dialog.showDialogForWait();
						
						chooseAlipay();
					}else if ("03".equals(payType)) {
						// v is passed so the WeChat path can re-enable the button if the app is
						// missing or too old.
						chooseWeixin(pay_sn, v);
					}
				}else {
					v.setEnabled(true);
					dialog.dialogDismiss();
					dialog = null;
					
					dialog = new DialogUtils(PayActivity.this);
					dialog.showDiaLogOneBtn("提示", result.getString("error"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									dialog.dialogDismiss();
									dialog = null;
								}
							});
				}
				
				
				
			}
			
			// After a failed request the button is enabled again, so the user can retry.
			@Override 
			protected  void  handleFailure() { 
				super.handleFailure(); 
				
				v.setEnabled(true); 
				
				dialog.dialogDismiss();
				dialog = null;
			}
		});
		
		
	}

	private void chooseYL() {
		
		
	}

	private void chooseAlipay() {
		
		// PayTask.pay blocks until the Alipay flow ends and then returns its result string. So it
		// runs off the main thread and reports back through mHandler with SDK_PAY_FLAG.
		Runnable  payRunnable = new  Runnable() { 
	      
			@Override 
			public  void  run() { 
				LogUtils.Log(PayActivity.this, "进入支付，支付方式-->支付宝");
				
				PayTask alipay = new PayTask(PayActivity.this); 
	       
				String result = alipay.pay(pay_sn);
				
				Message msg = new Message(); 
				msg.what = SDK_PAY_FLAG; 
				msg.obj = result; 
				mHandler.sendMessage(msg);
				
				LogUtils.Log(PayActivity.this, "支付结束，发送支付结果到handler");
			} 
	    }; 
	     
	    // 必须异步调用 
	    Thread payThread = new Thread(payRunnable); 
	    payThread.start();	
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The WeChat result is picked up when this activity starts again after WeChat. The flag is
		// cleared only when the dialog button is pressed, so another onStart before that shows the
		// dialog again.
		if (SiInfo.wxFlag) {
			String str;
			switch (SiInfo.wxpayresult) {
			// Code 0 gives the success text, -2 the cancelled text, and any other code the failure
			// text.
			case 0:
				str = "支付成功";
				break;
			case -2:
				str = "您取消的支付";
				break;
			default:
				str = "支付失败";
				break;
			}
			
			dialog = new DialogUtils(this);
			
			dialog.showDiaLogOneBtn("提示", str,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							dialog.dialogDismiss();
							dialog = null;
							
							SiInfo.wxFlag = false;

							Intent intent = new Intent(PayActivity.this, ShowSuccessActivity.class);
							startActivity(intent);
							
						}
					});
		}
		
		
	}
	
	private void chooseWeixin(String str, View payButton) {
		
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		
		JSONObject json = JSON.parseObject(str);
	
		// The app id is registered before the install and API checks and before any request is
		// sent.
		msgApi.registerApp(CommonInfo.WXAPPID);
		
		if (!msgApi.isWXAppInstalled()) {
			ToastUtil.showToast(this, "没有安装微信");
			dialog.dialogDismiss();
			payButton.setEnabled(true);
		}else if (!msgApi.isWXAppSupportAPI()) {
			ToastUtil.showToast(this, "当前版本不支持支付功能");
			dialog.dialogDismiss();
			payButton.setEnabled(true);
		}
		else {
			// Every field except appId comes from the server's JSON. sendReq only hands the
			// request to WeChat, and the outcome is read later in onStart.
			PayReq req = new PayReq();
			req.appId = CommonInfo.WXAPPID;
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			msgApi.sendReq(req);
			
			if (dialog != null) {
				dialog.dialogDismiss();
				dialog = null;
			}
			
		}
		
	}
	
}
