/*
 * Shows a waiting animation, then after a short countdown opens CheckLiveActivity1 for a result
 * and passes that result on to its own caller with result code 30. A Handler re-posts itself every
 * second until its fourth tick starts the check with request code 20. When the check returns,
 * onActivityResult shows a wait background, and 1500 ms later setMyResult builds the reply and
 * finishes the activity. On result EL1000, handleImg adds the three captured images to the reply
 * as Base64 text.
 */
package com.example.si_aosclient_sys.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.MusicUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

/**
 * 跳转提示界面
 * 
 */
public class HintActivity extends Activity {
	public static int cameraType = 1;// 摄像头类型标记，默认1（前置）

	private ImageView img;
	private ImageView hintBg;

	private boolean isFlag = false;
	/**
	 * Counts the one-second ticks. The tick that finds 3 starts the check, and because that tick
	 * sends no new message, the countdown stops there.
	 */
	private int timer = 0;
	private Handler handler;

	private String cpid;
	private String md5num;
	private MusicUtil music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);

		img = (ImageView) findViewById(R.id.hint_action);
		hintBg = (ImageView) findViewById(R.id.hint_bg);
		handlerView = (LinearLayout) findViewById(R.id.handler_view);
		handlerView.setVisibility(View.GONE);

		img.setBackgroundResource(R.anim.verify_action);
		AnimationDrawable animationDrawable = (AnimationDrawable) img
				.getBackground();
		// The animation is started from a posted Runnable so that it runs after the ImageView is
		// attached. Starting it directly in onCreate can leave only the first frame showing.
		img.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		EApplication.get().addActivity(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				music = MusicUtil.getMusicUtil(HintActivity.this);
				music.loadMusic();
			}
		}).start();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ticks arrive about 1, 2, 3 and 4 seconds after onCreate, with timer at 0, 1, 2
				// and 3. So the check starts roughly four seconds in, and timer then stays at 4.
				if (timer == 3) {
					// 跳转
					Intent intent = new Intent(HintActivity.this,
							CheckLiveActivity1.class);
					startActivityForResult(intent, 20);
				} else {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				timer++;
			}
		};
		handler.sendEmptyMessageDelayed(1, 1000);

	}

	/**
	 * Left empty, so the back key does nothing while this screen counts down or waits.
	 */
	@Override
	public void onBackPressed() {

	}

	private Bitmap bm1 = null;
	private Bitmap bm2 = null;
	private Bitmap bm3 = null;

	private LinearLayout handlerView;

	/**
	 * Does not reply at once. It swaps in the wait background and shows handlerView, then defers
	 * the reply by 1500 ms through the Handler used for the countdown.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		System.out.println("进入hintactivity回调方法");
		// 换成等待背景图
		hintBg.setBackgroundResource(0);
		hintBg.setImageBitmap(null);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory for the
		// full-screen wait image.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = this.getResources().openRawResource(R.drawable.waitbg);
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		hintBg.setImageBitmap(bmp);

		handlerView.setVisibility(View.VISIBLE);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setMyResult(requestCode, resultCode, data);
			}
		}, 1500);

	}

	/**
	 * Each of the three files that decodes is passed through FunUtil.comp, optionally rotated,
	 * then Base64 encoded. A missing or undecodable file leaves its extra null and only logs. The
	 * files are deleted so that a later check cannot read old images, and the bitmaps are recycled
	 * once their strings exist.
	 */
	private void handleImg(Intent data) {

		String img1 = null;
		String img2 = null;
		String img3 = null;

		System.out.println("开始获取验证图片。。。。。。");
		bm1 = BitmapFactory.decodeFile("/sdcard/p1.png");
		bm2 = BitmapFactory.decodeFile("/sdcard/p2.png");
		bm3 = BitmapFactory.decodeFile("/sdcard/p3.png");

		if (bm1 != null) {
			bm1 = FunUtil.comp(bm1);

		}
		if (bm2 != null) {
			bm2 = FunUtil.comp(bm2);
		}
		if (bm3 != null) {
			bm3 = FunUtil.comp(bm3);
		}
		System.out.println("图片获取成功。。。。。。");

		// 1前置，其他值时图片旋转180度
		if (cameraType == 1) {
			if (bm1 != null) {
				img1 = FunUtil.bitmapToBase64(bm1);
			}
			if (bm2 != null) {
				img2 = FunUtil.bitmapToBase64(bm2);
			}
			if (bm3 != null)
				img3 = FunUtil.bitmapToBase64(bm3);
		} else {

			if (bm1 != null) {
				Bitmap bmp = FunUtil.rotaingImageView(180, bm1);
				img1 = FunUtil.bitmapToBase64(bmp);
			}
			if (bm2 != null) {
				Bitmap bmp = FunUtil.rotaingImageView(180, bm2);
				img2 = FunUtil.bitmapToBase64(bmp);
			}
			if (bm3 != null) {
				Bitmap bmp = FunUtil.rotaingImageView(180, bm3);
				img3 = FunUtil.bitmapToBase64(bmp);
			}
		}

		if (StringUtils.isBlank(img1)) {
			System.out.println("img1 == null");
		}
		if (StringUtils.isBlank(img2)) {
			System.out.println("img2 == null");
		}
		if (StringUtils.isBlank(img3)) {
			System.out.println("img3 == null");
		}

		System.out.println("删除缓存图片。。。。。。");
		File file1 = new File("/sdcard/p1.png");
		if (file1.exists()) {

			file1.delete();
		}

		File file2 = new File("/sdcard/p2.png");
		if (file2.exists()) {

			file2.delete();
		}

		File file3 = new File("/sdcard/p3.png");
		if (file3.exists()) {
			file3.delete();
		}

		System.out.println("缓存图片删除成功。。。。。。");

		data.putExtra("p1", img1);
		data.putExtra("p2", img2);
		data.putExtra("p3", img3);

		System.out.println("开始释放图片内存。。。。。。");
		if (bm1 != null) {
			bm1.recycle();
			bm1 = null;
		}
		if (bm2 != null) {
			bm2.recycle();
			bm2 = null;
		}
		if (bm3 != null) {
			bm3.recycle();
			bm3 = null;
		}
		System.out.println("图片内存释放成功。。。。。。");
	}

	/**
	 * Always replies with result code 30. Only request 20 with result 20 and non-null data keeps
	 * the callee's data. If an exception occurs while adding the images, result becomes EL1003 and
	 * any p1 to p3 extras already set are kept. Every other case replies with a new Intent whose
	 * result is EL1003.
	 */
	private void setMyResult(int requestCode, int resultCode, Intent data) {
		// 验证成功时返回图片数据
		if (requestCode == 20 && resultCode == 20 && data != null) {
			String err = data.getStringExtra("result");
			if (StringUtils.equals("EL1000", err)) {
				try {
					// 处理图片，放入返回数据
					handleImg(data);
				} catch (Exception e) {
					data.putExtra("result", "EL1003");
				}
			}
			setResult(30, data);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", "EL1003");
			setResult(30, intent);
		}
		System.out.println("hintactivity回调方法执行完毕");
		super.onActivityResult(requestCode, resultCode, data);

		finish();
	}

}
