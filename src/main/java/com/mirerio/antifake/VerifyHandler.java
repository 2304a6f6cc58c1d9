/*
 * Checks live camera frames for a usable face. initFaceEngine sets up the engine and the shared
 * OrderHelper thresholds, start resets the session, and each frame given to handle may start one
 * background DetectTask. The task finds the face, then tests its box position, image quality and
 * head angles, and posts PREPARE hints to the handler while a test fails; each passed test sets a
 * flag that stays true for the session. Once all three flags hold, the next task posts FACE_VERIFY
 * and the handler gives tempBitmap to listeners. stop clears initSuccess, so initFaceEngine must
 * run again before the next start.
 */
package com.mirerio.antifake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内部调用处理类
 */
@SuppressLint("HandlerLeak")
public class VerifyHandler extends FaceEngineObject implements FaceProduction_ {

	/** 检测人脸 */
	public static final int FACE_DETECT = 0;
	/** 已经Shut up */
	public static final int DETECT_SHUT_UP = 1;
	/** 通过摄像头对比人脸是否匹配 */
	public static final int FACE_VERIFY = 2;
	/** 生成随机数表 */
	public static final int RANDOM_DURATION = 3;
	/** 语音提示张嘴 */
	public static final int OPEN_MOUTH_ORDER = 4;
	/** 摄像头开启，人脸对比之前 */
	public static final int BEFORE_ANTI = 5;
	/** 摄像头开启，人脸对比之后 */
	public static final int AFTER_ANTI = 6;
	/** 计时用,方便控制流程 */
	public static final int EVENT_TIMER = 7;
	/** 通知图片质量低 */
	public static final int NOTIFY_LOW_QUALITY = 8;
	/** 活体检测 */
	public static final int ANTI_FAKE = 9;
	/** 等待下一条指令 */
	public static final int WAIT_NEXT_ORDER = 10;
	/** 未检测到人脸 **/
	public static final int FACE_DETECT_FAIL = 11;
	/** 假体 **/
	public static final int FAKE_BODY = 12;
	/** 检测过程中，发现一张以上的人脸，通知出错事件 */
	public static final int FACE_DETECT_MULTI = 13;
	/** 开始前的准备间隔 */
	public static final int PREPARE_DURATION = 14;
	/** 如果截图没有成功，重新发送截图 */
	public static final int SEND_IMAGE = 15;
	/** 更新指令表 */
	public static final int ORDER_PUBLISH = 16;
	/** 开启活体检测 */
	public static final int ANTIFAKING = 31;
	/** 检测准备过程 */
	public static final int PREPARE = 30;
	/** 检测人脸的位置是否合适 */
	public static final int FACE_OUT_OF_BOUND = 34;
	/** 检测人脸的质量，如果质量差，则不会进入检测环节 */
	public static final int LOW_QUALITY = 33;
	/** 检测人脸姿态是否合适 */
	public static final int POSTURE_CORRECT = 32;
	/** 拍照完成 */
	public static final int TAKE_PICTURE_OVER = 21;
	/** 检测人脸失败 */
	public static final int ON_CHECKFACE_FAIL = 23;
	public static final int ON_CHECKFACE_TIMEOUT = 22;
	
	private Context cx;
	private FaceEngine faceEngine;

	/**
	 * Used by the ON_CHECKFACE_TIMEOUT branch. start makes new timers because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private Timer timer;
	private Timer randomTimer;
	private Timer prepareTimer;
	/**
	 * Frames with data since start. It only matters when no task exists yet: the first frame, at
	 * count 1, starts one.
	 */
	private int threadStartController = 0;

	/**
	 * The single detection in flight. handle replaces it only once it has finished, so frames are
	 * analysed one at a time.
	 */
	private DetectTask mFaceTask;
	private int width;
	private int height;
	private boolean isStart = false;// 线程启动状态
	private boolean endProcess = false;// 验证时，出现错误而中断了人脸检测环节
	private boolean initSuccess = false;// 初始化成功
	private boolean prepareDone = false;// 准备验证
	private boolean verifyDone = false;// 验证完成
	private boolean isHighQuality = false;// 是否保证质量
	private boolean isRightPosition = false;// 人脸位置合适
	private boolean isRightPosture = false;// 人脸姿态合适
	/**
	 * Frames where a face was found since start. The position, quality and posture checks begin
	 * when it reaches detectController, and the timeout compares it with 15.
	 */
	private AtomicInteger controller;// 累计次数(判断是否采集了足够的样本)
	private AtomicInteger unDetectedFaceController;// 累计次数(判断是否采集了足够的样本)
	/**
	 * Sent with ON_CHECKFACE_FAIL. It is set to 0 when preparation passes.
	 */
	private int errorEvent = 0;// 用来保存当前的错误或者警告事件
	/**
	 * Counts every handle call, including calls made before start.
	 */
	private int dataController = 0;
	private Bitmap tempBitmap = null;// 用来保存临时的图片
	/**
	 * getLandMarks fills this object in place on the task thread, and getLandMarkResult returns
	 * the same instance.
	 */
	private FaceEngine.LandMarkResult tempresult;// 用来保存临时的检测结果
	/**
	 * Frames with a face needed before any check runs. It comes from timeController[0], and stop
	 * restores 10.
	 */
	private int detectController = 10;// 最小探测帧
	private int actionTime = 5;// 动作完成时间
	/**
	 * Bounds of the allowed face box. They are compared with the landmark box after it is doubled.
	 */
	private float left = 0F;// 最左边
	private float top = 0F;// 最上边
	private float right = 0F;// 最右边
	private float bottom = 0F;// 最下边

	VerifyHandler() {
	}

	@Override
	public void registListener(OnFaceEngineListener_ faceEngineListener) {
		registFaceEngineListener(faceEngineListener);
	}

	@Override
	public void initFaceEngine(Context cx, FaceEngineIntiParams_ params) {
		if (null == cx) {
			throw new NullPointerException("context or camera is null");
		}

		if (null == params) {
			throw new NullPointerException("init params is null");
		}

		if (4 != params.getFaceRect().length) {
			throw new NullPointerException("face rect wrong");
		}

		if (4 != params.getSensitivity().length) {
			throw new NullPointerException("sensitivity wrong");
		}

		if (5 != params.getThreshold().length) {
			throw new NullPointerException("threshold wrong");
		}

		if (2 != params.getTimeController().length) {
			throw new NullPointerException("time controller wrong");
		}

		if (3 != params.getModelInput().length) {
			throw new NullPointerException("model input wrong");
		}

		this.cx = cx;

		// OrderHelper is a singleton, so these settings are shared by everything that uses it.
		OrderHelper.getInstance().setLivingController(params.getDifficultyDegree());

		this.faceEngine = FaceEngineHandler.getInstance(this.cx, params.getKey(), params.getWidth(), params.getHeight())
				.getFreeEngine(params.getModelInput()[0], params.getModelInput()[1], params.getModelInput()[2],
						params.getCameraType());

		this.tempresult = this.faceEngine.new LandMarkResult();
		this.tempresult.landmarks = new float[178];

		this.actionTime = params.getTimeController()[1];// 动作执行时间
		this.left = params.getFaceRect()[0];// 最左边
		this.top = params.getFaceRect()[1];// 最上边
		this.right = params.getFaceRect()[2];// 最右边
		this.bottom = params.getFaceRect()[3];// 最下边

		this.detectController = params.getTimeController()[0];// 探测时间
		// threshold[0..3] go to setThreshold, and threshold[4] becomes the quality cut-off.
		OrderHelper.getInstance().setThreshold(params.getThreshold()[0], params.getThreshold()[1],
				params.getThreshold()[2], params.getThreshold()[3]);
		OrderHelper.getInstance().setRange(params.getSensitivity()[0], params.getSensitivity()[1],
				params.getSensitivity()[2], params.getSensitivity()[3]);
		OrderHelper.getInstance().setQualityDetectThreshold(params.getThreshold()[4]);

		this.initSuccess = true;
	}

	@Override
	public void start() {
		if (!this.initSuccess) {
			throw new IllegalAccessError("init fail");
		}
		isStart = true;
		prepareDone = false;
		isHighQuality = false;
		isRightPosition = false;
		isRightPosture = false;
		this.controller = new AtomicInteger(0);
		this.threadStartController = 0;
		this.verifyDone = false;
		this.errorEvent = 0;
		this.unDetectedFaceController = new AtomicInteger(0);
		this.timer = new Timer();
		this.randomTimer = new Timer();
		this.prepareTimer = new Timer();
		this.dataController = 0;

		handler.sendEmptyMessage(PREPARE_DURATION);
	}

	@Override
	public void handle(byte[] data, int width, int height, boolean isStartAnti) {
		// Incremented before the isStart check, so dropped frames are counted too.
		this.dataController++;

		if (!isStart) {
			return;
		}

		// A null frame ends the session: listeners get onTerminate with BEFORE_ANTI, and later
		// frames return early.
		if (data == null) {
			this.notifyListenersOnTerminate(BEFORE_ANTI);// 通知界面退出
			this.isStart = false;
			return;
		}
		this.width = width;
		this.height = height;
		if (data != null) {
			this.threadStartController++;
			if (mFaceTask != null) {
				switch (mFaceTask.getStatus()) {
				case RUNNING:
					// A task is still working on an earlier frame, so this frame is skipped.
					break;
				case PENDING:
					// The queued task is cancelled. This frame is not queued either, and the next
					// frame finds it cancelled, which counts as finished.
					mFaceTask.cancel(false);
					break;
				case FINISHED:
					mFaceTask = new DetectTask(faceEngine, data);
					mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;
				default:
				}
			} else {
				// Only the first frame of the first session starts a task. For example, if that
				// task ended before frame 2 arrived, frame 2 goes through the FINISHED branch
				// above.
				if (this.threadStartController == 1) {
					mFaceTask = new DetectTask(faceEngine, data);
					mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	@Override
	public void stop() {
		this.isStart = false;
		this.initSuccess = false;
		if (timer != null)
			this.timer.cancel();// 关闭定时器
		if (prepareTimer != null)
			this.prepareTimer.cancel();// 关闭定时器
		if (randomTimer != null)
			this.randomTimer.cancel();// 关闭定时器

		this.isHighQuality = false;
		this.isRightPosition = false;
		this.isRightPosture = false;
		this.prepareDone = false;
		this.verifyDone = false;
		this.threadStartController = 0;
		this.errorEvent = 0;
		this.actionTime = 5;
		this.detectController = 10;
		this.dataController = 0;
	}

	@Override
	public void destroy() {
		OrderHelper.getInstance().clearOrderHelper();
		// A detection task still running on the pool thread finishes before the engine goes.
		if (mFaceTask != null) {
			try {
				// Blocks the calling thread until the task returns, so the engine is never
				// destroyed while it is in use. Exceptions from a cancelled or failed task are
				// ignored.
				mFaceTask.get();
			} catch (Exception e) {
				// cancelled or failed: it no longer runs
			}
		}

		faceEngine.destroyEngine();

		if (tempBitmap != null) {
			tempBitmap.recycle();
		}
	}

	@Override
	public void unRegistListener(OnFaceEngineListener_ onFaceEngineListener) {
		this.unregistFaceEngineListener(onFaceEngineListener);
	}

	@Override
	public FaceEngine.LandMarkResult getLandMarkResult() {
		return this.tempresult;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that built this object, so
	 * messages posted from DetectTask run there. Codes that are not listed do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PREPARE:
				// msg.obj is FACE_OUT_OF_BOUND, LOW_QUALITY or POSTURE_CORRECT, auto-boxed when
				// posted.
				notifyListenersOnPrepare((Integer) msg.obj);
				break;
			case FACE_VERIFY:
				notifyListenersOnFaceVerify(tempBitmap);
				verifyDone = true;
				break;
			case ON_CHECKFACE_FAIL:
				// errorEvent and tempBitmap are whatever the last failing check recorded.
				notifyListenersOnErrorImage(tempBitmap, errorEvent);
				break;
			case ON_CHECKFACE_TIMEOUT:
				// 十秒钟后调用失败事件
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (controller.get() < 15) {
							endProcess = true;
							handler.sendEmptyMessage(ON_CHECKFACE_FAIL);
						}
					}
				}, 10 * 1000);
				break;
			}
		}
	};

	/**
	 * 多线程定位人脸位置
	 */
	private class DetectTask extends AsyncTask<Void, Void, Void> {
		private byte[] mData;
		private FaceEngine engine;

		DetectTask(FaceEngine engine, byte[] data) {
			this.engine = engine;
			this.mData = data;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (engine == null) {
				throw new NullPointerException("Need a free faceengine!");
			}

			if (mData == null) {
				return null;
			}

			// 准备阶段：检查人脸的位置、质量和姿态
			if (!prepareDone) {
				// The three flags may have been set by different earlier frames. They are checked
				// before this frame is analysed, so success is reported one frame after the last
				// test passes.
				if (isHighQuality && isRightPosition && isRightPosture) {
					prepareDone = true;
					errorEvent = 0;

					// FACE_VERIFY makes the handler send tempBitmap to listeners and set
					// verifyDone.
					Message msg = new Message();
					msg.what = FACE_VERIFY;
					handler.sendMessage(msg);

					Message msg2 = new Message();
					msg2.what = RANDOM_DURATION;
					handler.sendMessage(msg2);

					return null;
				}

				// Fills tempresult for this frame. Its count decides which counter advances.
				int facecount = faceEngine.getLandMarks(mData, width, height, tempresult);

				// The landmark box is doubled before comparison. For example, left 120 becomes
				// 240, and the face is inside only if that is at least left.
				float rectLeft = tempresult.left * 2.0F;
				float rectTop = tempresult.top * 2.0F;
				float rectRight = tempresult.right * 2.0F;
				float rectBottom = tempresult.bottom * 2.0F;

				if (facecount != 0) {
					controller.incrementAndGet();
					// With detectController 10, frames 1–9 only count. Frame 10 and every later
					// face frame run all three checks.
					if (controller.get() >= detectController) {
						// 判断人脸是否位于指定区域内
						if (rectLeft < left || rectTop < top || rectBottom > bottom || rectRight > right) {
							// The failure snapshot is taken once, on exactly the frame where the
							// counter reaches detectController. Later failing frames only post
							// hints.
							if (controller.get() == detectController) {

								// NV21 is encoded as JPEG at quality 100, cropped to at most the
								// top-left 640x480, then decoded, rotated 270 degrees and copied
								// to a mutable ARGB_8888 bitmap. The rotated bitmap is then
								// recycled.
								YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// At most the top-left 640x480 is encoded; the fields keep the
								// frame's size for detectQuality below.
								yuvimage.compressToJpeg(new Rect(0, 0, Math.min(width, 640), Math.min(height, 480)), 100, baos);

								byte[] jdata = baos.toByteArray();

								Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 270.0f);
								tempBitmap = rotaBitmap.copy(Config.ARGB_8888, true);
								rotaBitmap.recycle();
								errorEvent = FACE_OUT_OF_BOUND;
							}
							// A hint is posted on every failing frame, not just the first.
							Message msg = new Message();
							msg.what = PREPARE;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
						} else {
							// The flag stays set even if a later frame leaves the box.
							isRightPosition = true;
						}

						float detectQuality = faceEngine.detectQuality(mData, width, height, tempresult);

						// 质量合格时保存图片
						if (OrderHelper.getInstance().isHighQuality(detectQuality)) {
							// Every passing frame replaces tempBitmap with a fresh snapshot.
							isHighQuality = true;

							YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							yuvimage.compressToJpeg(new Rect(0, 0, Math.min(width, 640), Math.min(height, 480)), 100, baos);

							byte[] jdata = baos.toByteArray();

							Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
							Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 270.0f);
							tempBitmap = rotaBitmap.copy(Config.ARGB_8888, true);
							rotaBitmap.recycle();
						} else {
							if (controller.get() == detectController) {

								YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								yuvimage.compressToJpeg(new Rect(0, 0, Math.min(width, 640), Math.min(height, 480)), 100, baos);

								byte[] jdata = baos.toByteArray();

								Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
								Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 270.0f);
								tempBitmap = rotaBitmap.copy(Config.ARGB_8888, true);
								rotaBitmap.recycle();
								errorEvent = LOW_QUALITY;
							}
							Message msg = new Message();
							msg.what = PREPARE;
							msg.obj = LOW_QUALITY;
							handler.sendMessage(msg);
						}


						// Each angle must lie within plus or minus 0.15 for the posture to pass.
						// For example, YAngle −0.2 fails.
						float XAngle = tempresult.XAngle;
						float YAngle = tempresult.YAngle;
						float ZAngle = tempresult.ZAngle;

						// 3个姿态角的绝对值都不超过0.15时才通过校验
						if ((Math.abs(XAngle) > 0.15) || (Math.abs(YAngle) > 0.15) || (Math.abs(ZAngle) > 0.15)) {
							Message msg = new Message();
							msg.what = PREPARE;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
						} else 
						{
							isRightPosture = true;
						}
					}
				} else {
					// Frames without a face are counted separately from controller.
					unDetectedFaceController.incrementAndGet();
					// On exactly the detectController-th faceless frame, FACE_DETECT_FAIL and a
					// snapshot are recorded. No message is posted.
					if (unDetectedFaceController.get() == detectController) {
						errorEvent = FACE_DETECT_FAIL;

						YuvImage yuvimage = new YuvImage(mData, ImageFormat.NV21, width, height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						yuvimage.compressToJpeg(new Rect(0, 0, Math.min(width, 640), Math.min(height, 480)), 100, baos);

						byte[] jdata = baos.toByteArray();

						Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
						Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bitmap, 270.0f);
						tempBitmap = rotaBitmap.copy(Config.ARGB_8888, true);
						rotaBitmap.recycle();
					}
				}
			}

			return null;
		}
	}

}
