/*
 * Runs a face liveness session over camera frames. A preparation phase first checks that one face
 * sits in the configured box with enough quality, a level pose and the expected expression. After
 * that, a list of orders (open mouth, pout, blink, head moves) is issued one at a time, and each
 * must be seen before a timer runs out. Frames come in through handle(), which keeps at most one
 * EngineTask running; the task calls the engine on a pool thread and posts its results as Messages
 * to the Handler built in the constructor. That Handler is the state machine: it publishes orders,
 * judges ANTI_FAKE results, drives three Timers and ends the session with AFTER_ANTI, which
 * reports one final code. Calls go initFaceEngine, start, then frames through handle(); stop
 * clears initSuccess, so a new session after stop needs initFaceEngine again.
 */
package com.mirerio.antifake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The lint suppression covers the anonymous Handler in the constructor, an inner class that keeps
 * a reference to this object while its messages and timer tasks are queued.
 */
@SuppressLint("HandlerLeak")
public class ComplexHandler extends FaceEngineObject implements FaceProduction_{
	private Context context;
	/**
	 * The single engine task. handle() creates a new one only after this one reports FINISHED, so
	 * frames are processed one at a time.
	 */
	private EngineTask mFaceTask;
	/**
	 * Engine taken from the pool in initFaceEngine; every EngineTask call and destroy() go through
	 * this field.
	 */
	private FaceEngine faceEngine;
	
	/**
	 * Counts prepare-phase frames in which a face was found. The position, quality, posture and
	 * action checks run only once it reaches detectController. start() replaces it with a new
	 * counter.
	 */
	private AtomicInteger controller;
	/**
	 * Counts prepare-phase frames with no face; when it equals detectController, errorEvent
	 * becomes FACE_DETECT_FAIL.
	 */
	private AtomicInteger unController;
	/**
	 * Timeout for the current order. EVENT_TIMER schedules on it, a detected action cancels and
	 * replaces it, and AFTER_ANTI cancels it and sets it to null.
	 */
	private Timer timer;
	/**
	 * Schedules the 2000 ms pause between WAIT_NEXT_ORDER and the next BEFORE_ANTI.
	 */
	private Timer randomTimer;
	/**
	 * Schedules the one-shot limit on the prepare phase, (detectController + 5) seconds after
	 * start().
	 */
	private Timer prepareTimer;
	
	/**
	 * Frame size last given to handle(). EngineTask reads these fields for every engine call, and
	 * convertYUV2Bitmap passes height as the image width and width as its height.
	 */
	private int width;
	private int height;
	
	/* ========================== 此部分为开关指示控制情况 ================================== */
	private boolean isStart = false;
	private boolean initSuccess = false;		//Engine是否初始化成功
	private boolean startAnti = false;		//程序是否进入事件检测
	private boolean endAnti = false;			//事件检测是否结束
	private boolean prepareDone = false;		//预备状态是否结束
	/**
	 * Set true by any failing frame and false by a detected action. AFTER_ANTI reports success
	 * only when it is false and allActionDone is true.
	 */
	private boolean fakeBody = false;		//假脸指示按钮
	/**
	 * Lets only the first ANTIFAKING message of a session notify listeners and post AFTER_ANTI;
	 * later ones are dropped until start() clears it.
	 */
	private boolean isUnderAtack = false;	//程序是否报出过错误信息
	/**
	 * ANTI_FAKE accepts an action only while this is set, and a timeout that finds it unset ends
	 * the session with LOW_QUALITY. RANDOM_DURATION and each retry clear it, which arms the image
	 * capture again for the next order.
	 */
	private boolean hasSend = false;			//指令是否执行
	private boolean isHighQuality = false;	//判断是否达到质量
	private boolean isRightPosition = false;	//判断人脸是否在框内
	private boolean isRightPosture = false;	//判断人脸姿态是否合格
	private boolean isRightAction = false;	//判断用户动作是否恰当
	/**
	 * Set only by RANDOM_DURATION once orderNum has reached MAX_ORDER_NUM.
	 */
	private boolean allActionDone = false;	//全部活体事件是否执行完毕
	/* ========================================================================================= */
	
	private int threadStartController = 0;	//开启异步线程控制器
                                                                                                           
	/**
	 * -1 means no error recorded. The prepare checks store their latest failure here. If the
	 * prepare timer ends a session that never switched to the anti phase, this value becomes the
	 * code carried by AFTER_ANTI.
	 */
	private int errorEvent = -1;
	/**
	 * Frame count from timeController[0]; it also sets the prepare limit at this value plus 5
	 * seconds. stop() restores the default of 10.
	 */
	private int detectController = 10;
	/**
	 * Seconds allowed for each attempt at an order, from timeController[1]; EVENT_TIMER multiplies
	 * it by 1000, so the default gives 5000 ms.
	 */
	private int actionTime = 5;
	/**
	 * Number of orders given at init; RANDOM_DURATION compares orderNum against it to choose
	 * between the next order and the end of the session.
	 */
	private int MAX_ORDER_NUM = 0;
	/**
	 * Incremented on every RANDOM_DURATION, including the one that follows preparation, so it runs
	 * one ahead of the orders completed.
	 */
	private int orderNum = 0;
	
	/**
	 * These values are Message.what codes for the Handler built in the constructor.
	 */
	public static final int FACE_DETECT = 0;		//人脸检测
	public static final int DETECT_SHUT_UP = 1;	//人脸静止时间
	public static final int FACE_VERIFY = 2;		//人脸检测验证
	public static final int RANDOM_DURATION = 3;	//指令执行后保持时间
	
	public static final int OPEN_MOUTH_ORDER = 4;	//开嘴指令
	public static final int BEFORE_ANTI = 5;		//活体检测前
	public static final int AFTER_ANTI = 6;		//活体检测后
	public static final int EVENT_TIMER = 7;		//活体判断计时器
	public static final int ANTI_FAKE = 9;			//活体过程中过程判断函数
	public static final int WAIT_NEXT_ORDER = 10;	//等待下一个活体指令
	public static final int ORDER_PUBLISH = 16;
	
	public static final int SEND_IMAGE = 15;
	public static final int FAKE_BODY = 12;		//假体
	public static final int FACE_DETECT_MULTI = 13;//多脸
	public static final int PREPARE_DURATION = 14;//预备阶段时长
	
	/*=====================  此部分记录了一些手机状态等错误  ====================================*/
	public static final int ANTIFAKING			= 31;	//错误信息
	/**
	 * Codes 30 to 38 travel as msg.obj, except ANTIFAKING and PREPARE, which are also Message.what
	 * values. They reach listeners through notifyListenersOnAntiFaking, notifyListenersOnPrepare
	 * or as the final code of AFTER_ANTI.
	 */
	public static final int PREPARE				= 30;	//错误信息
	public static final   int POSTURE_CORRECT	= 32;   //错误信息
	public static final   int LOW_QUALITY		= 33;   //错误信息	
	public static final   int FACE_OUT_OF_BOUND= 34;   //错误信息  人脸框选比例

	public static final   int WRONG_ACTION    	= 35;   //错误信息	动作失败
	public static final   int FACE_DETECT_FAIL = 36;   //错误信息	超时未检测到人脸
	public static final   int EYE_MOVED    	= 37;   //错误信息	动作失败
	public static final   int NOT_APPROPRIATE    	= 38;   //错误信息	用户执行动作不恰当
	/*=================================  结束  ====================================*/
	
	//活动类型定义
	private final int MOUTH = 21;		//开口
	/**
	 * Event ids 21 to 28, 41 and 42 are values of CURRENT_EVENT. Each _DONE flag is set once its
	 * action has been seen, so later ANTI_FAKE messages for that event change nothing.
	 */
	private boolean MOUTH_DONE = false;
	
	private final int SHAKE = 22;		//摇头
	private boolean SHAKE_DONE = false;
	
	private final int LEFT_SHAKE = 23;	//左转头
	private boolean LEFT_SHAKE_DONE = false;
	private final int RIGHT_SHAKE = 24; //右转头
	private boolean RIGHT_SHAKE_DONE = false;
	private final int FRONT_SHAKE = 25; //正头
	private boolean FRONT_SHAKE_DONE = false;
	private final int NOD_SHAKE = 26; //点头
	private boolean NOD_SHAKE_DONE = false;

	
	private final int YAW = 27;		//张首
	private boolean YAW_DONE = false;
	
	private final int UP_DOWN = 28;	//上下摆头
	private boolean UP_DOWN_DONE = false;
	
	/**
	 * BEFORE_ANTI compares the order value directly against 41 and 42, so blink and pout orders
	 * use these ids as their order codes, and those ids are what listeners receive.
	 */
	private final int BLINK = 41;	//眨眼
	private boolean BLINK_DONE = false;
	
	private final int POUT = 42;	//嘟嘴
	private boolean POUT_DONE = false;
	
	/**
	 * Shares the number 30 with PREPARE, but the two are used in separate places: WAIT is only
	 * compared with CURRENT_EVENT, PREPARE only with msg.what.
	 */
	private final int WAIT = 30;
	/**
	 * Stays 0 until the first BEFORE_ANTI; no task branch matches 0, so anti-phase frames before
	 * that do nothing. The handler writes it, and so does the timer thread on a retry. EngineTask
	 * and handle() read it.
	 */
	private int CURRENT_EVENT = 0;
	
	/**
	 * Counts frames of the current order in which the mouth, pout, blink or wait check found no
	 * face; the 21st such frame posts FACE_DETECT_FAIL. RANDOM_DURATION and each retry reset it.
	 */
	private int faceController = 0;
	
	/**
	 * Retries used on the current order; BEFORE_ANTI zeroes it for each new order.
	 */
	private int tryTimes = 0;
	/**
	 * Attempts allowed per order, from params.getChance(). With the default of 1, the first
	 * timeout ends the session with WRONG_ACTION.
	 */
	private int totalChance = 1;
	
	private int dataController = 0;			//控制handler采数间隔,接收byte[]数据时运行
	/**
	 * Order codes still to be issued. BEFORE_ANTI removes from the front, so orders go out in list
	 * order.
	 */
	private List<Integer> orderList = new ArrayList<Integer>();
	private float left = 0.0F;		//人脸框左边界
	private float top = 0.0F;		//人脸框上边界
	private float right = 0.0F;		//人脸框右边界
	private float bottom = 0.0F;		//人脸框下边界
	private FaceResult_ faceResult = new FaceResult_();		//发送动作图像时使用的人脸结果
	private float QUALITY = 0.014F;	//质量阈值
	/**
	 * Counters of consecutive good prepare frames; a failing frame zeroes its own counter.
	 * Position and posture need detectController of them, quality needs detectController - 5, and
	 * the expression needs 3.
	 */
	private int qualityController = 0;	//达到要求次数
	private int positionController = 0;	//达到要求次数
	private int postureController = 0;	//达到要求次数
	private int actionController = 0;	//达到要求次数
	/**
	 * Set from getDifficultyDegree() and also handed to OrderHelper. DEGREE * 10 is the failure
	 * count after which ANTI_FAKE calls reCalAction; at the default of 3 that is the 31st failing
	 * frame.
	 */
	private int DEGREE = 3;	//难度值
	private int failTimes = 0;			//某个动作失败,记录失败的次数，到一定值重新检测动作（去掉上一次动作的有效值）
	/**
	 * EngineTask raises it on head-action frames with faceStatus 0. Above 45, an open head order
	 * passes on its next ANTI_FAKE without the angle test.
	 */
	private int headActionJudgment = 0;		//记录头部动作检测中人脸状态正常的帧数
	/**
	 * Created in the constructor; every case of its switch runs on that thread, one message at a
	 * time.
	 */
	private Handler handler;
	
	@Override
	public void registListener(OnFaceEngineListener_ faceEngineListener) {
		registFaceEngineListener(faceEngineListener);
	}

	/**
	 * Validates params, takes a free engine, and copies the settings into fields and into
	 * OrderHelper. The arrays are laid out as follows. faceRect holds left, top, right, bottom.
	 * timeController holds detect frames, then seconds per order. threshold holds four OrderHelper
	 * thresholds, then the quality threshold. sensitivity holds four range values, and modelInput
	 * three engine inputs. initSuccess is set last, so a call that throws leaves it as it was.
	 */
	@Override
	public void initFaceEngine(Context context, FaceEngineIntiParams_ params) {
		if(context == null){
			throw new NullPointerException("context or camera is null" );
		}
		if(params == null){
			throw new NullPointerException("init params is null" );
		}
		// A wrong length raises NullPointerException. All checks run before any field is written,
		// so a call rejected here changes no state.
		if(4 != params.getFaceRect().length){
			throw new NullPointerException("face rect wrong" );
		}
		if(4 != params.getSensitivity().length){
			throw new NullPointerException("sensitivity wrong" );
		}
		if(5 != params.getThreshold().length){
			throw new NullPointerException("threshold wrong" );
		}
		if(2 != params.getTimeController().length){
			throw new NullPointerException("time controller wrong" );
		}
		if(3 != params.getModelInput().length){
			throw new NullPointerException("model input wrong" );
		}
		this.context = context;
		
		// Difficulty goes both to DEGREE, which scales the failure limit in ANTI_FAKE, and to
		// OrderHelper.
		DEGREE = params.getDifficultyDegree();
		OrderHelper.getInstance().setLivingController(DEGREE);
		/* 此部分用于初始化拿到一个空闲engine */
		faceEngine = FaceEngineHandler.getInstance(this.context, 
				params.getKey(),
				params.getWidth(), 
				params.getHeight()).
				getFreeEngine(
						params.getModelInput()[0],
						params.getModelInput()[1],
						params.getModelInput()[2],
						params.getCameraType());
		// tempresult is one LandMarkResult reused for every frame with 178 landmark floats. After
		// each engine call the task reads the box and angles from it.
		tempresult = faceEngine.new LandMarkResult();	
		tempresult.landmarks = new float[178];
		/* 初始化相关数据 */
		actionTime = params.getTimeController()[1];
		left = params.getFaceRect()[0];		//人脸框左边界
		top = params.getFaceRect()[1];		//人脸框上边界
		right = params.getFaceRect()[2];		//人脸框右边界
		bottom = params.getFaceRect()[3];		//人脸框下边界
		detectController = params.getTimeController()[0];
		// A copy: orders are removed from it as they are issued, and the caller's list serves
		// the next init. MAX_ORDER_NUM is taken before any order is removed from orderList.
		orderList = new ArrayList<Integer>(params.getOrderList());
		MAX_ORDER_NUM = orderList.size();
		// Threshold index 4 is kept as QUALITY and also passed to
		// OrderHelper.setQualityDetectThreshold.
		QUALITY = params.getThreshold()[4];
		totalChance = params.getChance();
		OrderHelper.getInstance().setThreshold(params.getThreshold()[0], params.getThreshold()[1], params.getThreshold()[2], params.getThreshold()[3]);
		OrderHelper.getInstance().setRange(params.getSensitivity()[0],params.getSensitivity()[1],params.getSensitivity()[2],params.getSensitivity()[3]);
		OrderHelper.getInstance().setQualityDetectThreshold(QUALITY);
		initSuccess = true;
	}

	/**
	 * Resets all per-session state and posts PREPARE_DURATION, so the prepare limit starts from
	 * this call. The engine and settings from initFaceEngine are kept. Throws IllegalAccessError
	 * when init has not succeeded, or when stop() has run since.
	 */
	@Override
	public void start() {
		if(!initSuccess)
			throw new IllegalAccessError("init fail");

		isStart = true;
		startAnti = false;
		endAnti = false;
		prepareDone = false;
		isHighQuality = false;
		isRightPosition = false;
		isRightPosture = false;
		isRightAction = false;
		hasSend = false;
		allActionDone = false;
		MOUTH_DONE = false;
		SHAKE_DONE = false;
		LEFT_SHAKE_DONE = false;
		RIGHT_SHAKE_DONE = false;
		NOD_SHAKE_DONE = false;
		FRONT_SHAKE_DONE = false;
		YAW_DONE = false;
		BLINK_DONE = false;
		POUT_DONE = false;
		// Fresh counters for the prepare phase; controller must reach detectController before any
		// prepare check runs.
		controller = new AtomicInteger(0);
		unController = new AtomicInteger(0);
		threadStartController = 0;
		fakeBody = false;
		isUnderAtack = false;
		errorEvent = -1;
		faceController = 0;
		tryTimes = 0;
		// New Timers are needed because stop() and AFTER_ANTI cancel the old ones, and a cancelled
		// Timer cannot schedule again. orderNum is reset here too, so a session started again
		// without stop() does not count the last session's orders as done.
		orderNum = 0;
		timer = new Timer();
		randomTimer = new Timer();
		prepareTimer = new Timer();
		dataController = 0;
		qualityController = 0;
		positionController = 0;
		postureController = 0;
		actionController = 0;
		failTimes = 0;
		headActionJudgment = 0;
		// Goes through the Handler, so the prepare timer is scheduled on the handler thread after
		// start() returns.
		handler.sendEmptyMessage(PREPARE_DURATION);
	}
	/**
	 * Called for each camera frame together with the caller's anti-phase switch. Worked skip
	 * outside blink: dataController 1 runs, 2 returns, 3 runs. isStartAnti is copied into
	 * startAnti only for frames that pass the skip, so the caller decides when the task leaves the
	 * prepare branch and when ANTI_FAKE judges results.
	 */
	@Override
	public void handle(byte[] data, int width, int height, boolean isStartAnti) {
		/* 下面这个判断逻辑是当处于眨眼状态时接收所有获得的数据，否则隔1张保留1张 	*/
		dataController ++;
		if(CURRENT_EVENT != BLINK && dataController % 2 ==0 )
			return;
		/* 此处开始正式数据循环 	*/
		startAnti = isStartAnti;
		// Frames are used only between start() and AFTER_ANTI, which sets endAnti.
		if(isStart && !endAnti){
			// A null frame is reported to listeners through notifyListenersOnTerminate with code
			// 5, and clearing isStart makes every later frame fail the check above.
			if(null == data){
				notifyListenersOnTerminate(5);
				isStart = false;
			}
			else{
				// The task reads width and height from these fields rather than receiving them, so
				// each engine call uses the size given with the latest frame.
				this.width = width;
				this.height = height;
				if(data != null){
					threadStartController ++;
					// A frame that arrives while the task is RUNNING falls to default and is
					// dropped. A PENDING task is cancelled, and this frame is not queued in its
					// place.
					if(mFaceTask != null){
						switch (mFaceTask.getStatus()) {
							//如果mFaceTask不为空，且状态为已完成(FINISHED)，则这里重新建立对象
							case FINISHED:
								mFaceTask = new EngineTask(faceEngine,data);
								mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								break;
							//如果mFaceTask不为空，且状态为等待执行(PENDING)，则取消该任务
							case PENDING:
								mFaceTask.cancel(false);
								break;
								default:
									break;
						}
					}else{
						// Only the frame that brings threadStartController to 1 can start the
						// first task; after that, new tasks come from the FINISHED branch.
						if(threadStartController == 1){
							mFaceTask = new EngineTask(faceEngine,data);
							mFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels the three timers and restores fields to their defaults, including actionTime,
	 * detectController, totalChance and DEGREE. It clears initSuccess, so start() throws until
	 * initFaceEngine runs again. mFaceTask and the engine are left for destroy().
	 */
	@Override
	public void stop() {

		isStart = false;
		initSuccess = false;	//Engine是否成功
		if(timer != null)
			timer.cancel();
		if(prepareTimer != null)
			prepareTimer.cancel();
		if(randomTimer != null)
			randomTimer.cancel();
		startAnti = false;
		isHighQuality = false;
		isRightPosition = false;
		isRightPosture = false;
		isRightAction = false;
		endAnti = false;
		prepareDone = false;
		fakeBody = false;
		isUnderAtack = false;
		hasSend = false;
		allActionDone = false;
		MOUTH_DONE = false;
		SHAKE_DONE = false;
		LEFT_SHAKE_DONE = false;
		RIGHT_SHAKE_DONE = false;
		NOD_SHAKE_DONE = false;
		FRONT_SHAKE_DONE = false;
		YAW_DONE = false;
		BLINK_DONE = false;
		POUT_DONE = false;
		threadStartController = 0;
		errorEvent = -1;
		actionTime = 5;
		detectController = 10;
		orderNum = 0;
		faceController = 0;
		tryTimes = 0;
		totalChance = 1;
		dataController = 0;
		qualityController = 0;
		positionController = 0;
		postureController = 0;
		actionController = 0;
		failTimes = 0;
		headActionJudgment = 0;
		DEGREE = 3;
	}

	@Override
	public void destroy() {
		// faceEngine is used without a null check, so destroy() needs an earlier successful
		// initFaceEngine; after it returns the engine must not be used again.
		OrderHelper.getInstance().clearOrderHelper();
		// An engine task still running on the pool thread finishes before the engine goes.
		if (mFaceTask != null) {
			try {
				mFaceTask.get();
			} catch (Exception e) {
				// cancelled or failed: it no longer runs
			}
		}
		faceEngine.destroyEngine();
	}
	@Override
	public void unRegistListener(OnFaceEngineListener_ onFaceEngineListener) {
		unregistFaceEngineListener(onFaceEngineListener);
	}
	/**
	 * 创建主线程消息处理器，负责发布指令、处理活体检测结果并通知监听者.
	 */
	ComplexHandler(){
		// Handler() with no arguments binds to the Looper of the constructing thread, so the
		// object must be built on a thread that has one, usually the main thread. TimerTasks and
		// EngineTask mostly post here, though the retry timer also writes fields directly.
		handler = new Handler(){

			@Override
			public void handleMessage(android.os.Message msg) {
				// For a passing session the messages run in this order. PREPARE_DURATION comes
				// first, then RANDOM_DURATION from the task, BEFORE_ANTI and EVENT_TIMER.
				// ANTI_FAKE then arrives for each frame until the action is seen, followed by
				// RANDOM_DURATION, WAIT_NEXT_ORDER and BEFORE_ANTI again. The cycle repeats until
				// RANDOM_DURATION posts AFTER_ANTI. Any ANTIFAKING or final timeout goes to
				// AFTER_ANTI instead.
				switch (msg.what) {
					// Posted only by the retry timer. arg1 carries the order plus 8, so on a retry
					// listeners receive the order code plus 8 rather than the code BEFORE_ANTI
					// published.
					case ORDER_PUBLISH:
						notifyListenersOnOrderPublish(msg.arg1);
						break;
					case ANTI_FAKE:
						// msg.obj is the AamResult from the engine call that matches
						// CURRENT_EVENT; results are judged only while startAnti, last copied from
						// handle(), is true.
						if(startAnti){	
							// Mouth: the eye distance is tested first, so eye movement ends the
							// session with EYE_MOVED even when the mouth is open.
							if(CURRENT_EVENT == MOUTH){
								if(MOUTH_DONE){
									
								}else{
									AamResult aamResult = (AamResult) msg.obj;
									float param = aamResult.getAamResult()[0];
									float distance = aamResult.getEyesDistance();
									boolean isOpen = OrderHelper.getInstance().isMouthOpen(param);
									boolean isEyeNotMoved = OrderHelper.getInstance().isEyeNotMoved(distance);
									if(!isEyeNotMoved){
										fakeBody = true;
										Message msgMouth = new Message();
										msgMouth.what = ANTIFAKING;
										msgMouth.obj = EYE_MOVED;
										handler.sendMessage(msgMouth);
									}else if(isOpen && isEyeNotMoved && hasSend){
										fakeBody = false;
										// The Timer is cancelled to stop this order's timeout, and
										// replaced because a cancelled Timer cannot schedule
										// again, which the next EVENT_TIMER needs. The DONE check
										// keeps RANDOM_DURATION to one per order. Every action
										// branch below repeats this step.
										if(!MOUTH_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										MOUTH_DONE = true;
									}else{
										// Example at DEGREE 3: the 31st failing frame calls
										// reCalAction and restarts the count, so it fires once
										// every 31 failures.
										failTimes ++;
										if(failTimes > DEGREE * 10){
											OrderHelper.getInstance().reCalAction();
											failTimes = 0;
										}
										fakeBody = true;
									}
								}
							}
							// Pout reads two result values. A failing frame here sets fakeBody but
							// does not count failTimes.
							if(CURRENT_EVENT == POUT){
								if(POUT_DONE){
									
								}else{
									AamResult aamResult = (AamResult) msg.obj;
									float param = aamResult.getAamResult()[0];
									float param2 = aamResult.getAamResult()[1];
									float distance = aamResult.getEyesDistance();
									boolean isPout = OrderHelper.getInstance().isMouthPout(param,param2);
									boolean isEyeNotMoved = OrderHelper.getInstance().isEyeNotMoved(distance);
									if(!isEyeNotMoved){
										fakeBody = true;
										Message msgMouth = new Message();
										msgMouth.what = ANTIFAKING;
										msgMouth.obj = EYE_MOVED;
										handler.sendMessage(msgMouth);
									}else if(isPout && isEyeNotMoved && hasSend){
										fakeBody = false;
										if(!POUT_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										POUT_DONE = true;
									}else{
										fakeBody = true;
									}
								}
							}
							// Blink: handle() passes every frame while CURRENT_EVENT is BLINK, so
							// this branch sees twice the frame rate of the others. A failing frame
							// does not count failTimes.
							if(CURRENT_EVENT == BLINK){
								if(BLINK_DONE){
									
								}else{
									AamResult aamResult = (AamResult) msg.obj;
									float param = aamResult.getAamResult()[0];
									float distance = aamResult.getEyesDistance();
									boolean isBlink = OrderHelper.getInstance().isBlink(param);
									boolean isEyeNotMoved = OrderHelper.getInstance().isEyeNotMoved(distance);
									if(!isEyeNotMoved){
										fakeBody = true;
										Message msgMouth = new Message();
										msgMouth.what = ANTIFAKING;
										msgMouth.obj = EYE_MOVED;
										handler.sendMessage(msgMouth);
									}else if(isBlink && isEyeNotMoved && hasSend){
										fakeBody = false;
										if(!BLINK_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										BLINK_DONE = true;
									}else{
										fakeBody = true;
									}
								}
							}
							// A head action can pass in two ways: more than 45 frames with
							// faceStatus 0 since the order's last reset, or the angle test on this
							// frame. Both ways need hasSend.
							if(CURRENT_EVENT == SHAKE){
								if(SHAKE_DONE)
								{
									
								}else{			
									// EngineTask raises headActionJudgment before posting this
									// message. On the 46th counted frame the order passes here,
									// whatever isHeadShake would return.
									if(headActionJudgment > 45 && hasSend)
									{
										fakeBody = false;
										if(!SHAKE_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										SHAKE_DONE = true;
									}
									else
									{
										// The first value of the result is the one handed to
										// OrderHelper's head tests.
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isShake = OrderHelper.getInstance().isHeadShake(param);
										if(isShake && hasSend){
											fakeBody = false;
											if(!SHAKE_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											SHAKE_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Left turn needs isHeadLeft true and isHeadRight false for the same
							// value, so a value that both tests accept counts as a failure.
							if(CURRENT_EVENT == LEFT_SHAKE){
								if(LEFT_SHAKE_DONE){
									
								}else{			
									if(headActionJudgment > 45  && hasSend)
									{
										fakeBody = false;
										if(!LEFT_SHAKE_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										LEFT_SHAKE_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isLeftShake = OrderHelper.getInstance().isHeadLeft(param);
										boolean isRightShake = OrderHelper.getInstance().isHeadRight(param);
										
										if(isLeftShake && !isRightShake  && hasSend){
											fakeBody = false;
											if(!LEFT_SHAKE_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											LEFT_SHAKE_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Right turn uses the mirror of the left-turn test.
							if(CURRENT_EVENT == RIGHT_SHAKE){
								if(RIGHT_SHAKE_DONE){
									
								}else{			
									if(headActionJudgment > 45  && hasSend)
									{
										fakeBody = false;
										if(!RIGHT_SHAKE_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										RIGHT_SHAKE_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isRightShake = OrderHelper.getInstance().isHeadRight(param);
										boolean isLeftShake = OrderHelper.getInstance().isHeadLeft(param);
										
										if(isRightShake && !isLeftShake  && hasSend){
											fakeBody = false;
											if(!RIGHT_SHAKE_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											RIGHT_SHAKE_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Front: same two ways to pass, with isHeadFront as the angle test.
							if(CURRENT_EVENT == FRONT_SHAKE){
								if(FRONT_SHAKE_DONE){
									
								}else{			
									if(headActionJudgment > 45  && hasSend)
									{
										fakeBody = false;
										if(!FRONT_SHAKE_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										FRONT_SHAKE_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isFront = OrderHelper.getInstance().isHeadFront(param);
										
										if(isFront  && hasSend){
											fakeBody = false;
											if(!FRONT_SHAKE_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											FRONT_SHAKE_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Nod: same two ways to pass, with isHeadNod as the angle test.
							if(CURRENT_EVENT == NOD_SHAKE){
								if(NOD_SHAKE_DONE){
									
								}else{			
									if(headActionJudgment > 45  && hasSend)
									{
										fakeBody = false;
										if(!NOD_SHAKE_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										NOD_SHAKE_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isNod = OrderHelper.getInstance().isHeadNod(param);
										
										if(isNod  && hasSend){
											fakeBody = false;
											if(!NOD_SHAKE_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											NOD_SHAKE_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Yaw: same two ways to pass, with isHeadYaw as the angle test.
							if(CURRENT_EVENT == YAW){
								if(YAW_DONE){
									
								}else{
									if(headActionJudgment > 45 &&  hasSend)
									{
										fakeBody = false;
										if(!YAW_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										YAW_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isYaw = OrderHelper.getInstance().isHeadYaw(param);
										if(isYaw  && hasSend){
											fakeBody = false;
											if(!YAW_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											YAW_DONE = true;
										}else{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
							// Up and down: same two ways to pass, with isHeadUpDownNod as the
							// angle test.
							if(CURRENT_EVENT == UP_DOWN){
								if(UP_DOWN_DONE){
									
								}else{
									if(headActionJudgment > 45 &&  hasSend)
									{
										fakeBody = false;
										if(!UP_DOWN_DONE){
											if(timer != null){
												timer.cancel();
												timer = new Timer();
											}
											handler.sendEmptyMessage(RANDOM_DURATION);
										}
										UP_DOWN_DONE = true;
									}
									else
									{
										AamResult aamResult = (AamResult) msg.obj;
										float param = aamResult.getAamResult()[0];
										boolean isUpDown = OrderHelper.getInstance().isHeadUpDownNod(param);
										if(isUpDown  && hasSend){
											fakeBody = false;
											if(!UP_DOWN_DONE){
												if(timer != null){
													timer.cancel();
													timer = new Timer();
												}
												handler.sendEmptyMessage(RANDOM_DURATION);
											}
											UP_DOWN_DONE = true;
										}
										else
										{
											failTimes ++;
											if(failTimes > DEGREE * 10){
												OrderHelper.getInstance().reCalAction();
												failTimes = 0;
											}
											fakeBody = true;
										}
									}
								}
							}
						}
						break;
						
						
					case WAIT_NEXT_ORDER:
						//先进入等候状态，等候一段时间后再发布下一个活体指令
						CURRENT_EVENT = WAIT;	
						// The listeners' WAIT_NEXT_ORDER tells the user to get ready. While
						// CURRENT_EVENT is WAIT, EngineTask only checks the face box and presence.
						notifyListenersOnOrderPublish(FaceEngineConstants_.WAIT_NEXT_ORDER);  //提示用户准备

						// randomTimer is null after AFTER_ANTI, so once the session has ended
						// nothing is scheduled. Otherwise BEFORE_ANTI is posted back to the
						// handler 2000 ms later from the timer thread.
						if(randomTimer != null){
							randomTimer.schedule(new TimerTask(){

								@Override
								public void run() {
									handler.sendEmptyMessage(BEFORE_ANTI);
								}
								
							}, 2000L);
						}
						break;
					case BEFORE_ANTI:
						// With the list empty, order stays 0 and no branch below matches.
						// CURRENT_EVENT then keeps its last value and nothing is published, but
						// EVENT_TIMER still starts, with arg1 8. Any code that matches no branch
						// behaves the same way.
						int order = 0;
						if(orderList.size()!=0){
							order = orderList.get(0); 
							orderList.remove(0);
						}
						
						/* 指令编号映射为对应的活体事件 */
						if(FaceEngineConstants_.ORDER_OPEN_MOUTH == order){
							tryTimes = 0 ;
							CURRENT_EVENT = MOUTH;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_OPEN_MOUTH);  //开口动作发布
						}
						if(POUT == order){
							tryTimes = 0 ;
							CURRENT_EVENT = POUT;		
							notifyListenersOnOrderPublish(POUT);  //嘟嘴动作发布
						}
						if(BLINK == order){
							tryTimes = 0 ;
							CURRENT_EVENT = BLINK;		
							notifyListenersOnOrderPublish(BLINK);  //眨眼动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_SHAKE == order){
							tryTimes = 0 ;
							CURRENT_EVENT = SHAKE;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_SHAKE);  //摇头动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_LEFTSHAKE == order){
							tryTimes = 0 ;
							CURRENT_EVENT = LEFT_SHAKE;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_LEFTSHAKE);  //左转头动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_RIGHTSHAKE == order){
							tryTimes = 0 ;
							CURRENT_EVENT = RIGHT_SHAKE;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_RIGHTSHAKE);  //右转头动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_NODSHAKE == order){
							tryTimes = 0 ;
							CURRENT_EVENT = NOD_SHAKE;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_NODSHAKE);  //点头动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_FRONTSHAKE == order){
							tryTimes = 0 ;
							CURRENT_EVENT = FRONT_SHAKE;		
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_FRONTSHAKE);  //正头动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_YAW == order){
							tryTimes = 0 ;
							CURRENT_EVENT = YAW;				
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_YAW);  //张首动作发布
						}
						if(FaceEngineConstants_.ORDER_HEAD_UPDOWNNOD == order){
							tryTimes = 0 ;
							CURRENT_EVENT = UP_DOWN;				
							notifyListenersOnOrderPublish(FaceEngineConstants_.ORDER_HEAD_UPDOWNNOD);  //上下点头动作发布
						}
						Message eventMsg = new Message();
						eventMsg.what = EVENT_TIMER;
						// arg2 keeps the event so that a retry can restore CURRENT_EVENT; arg1 is
						// the order code plus 8, so order 41 gives 49.
						eventMsg.arg1 = order + 8;
						eventMsg.arg2 = CURRENT_EVENT;
						handler.sendMessage(eventMsg);
					break;
					// Schedules one timeout of actionTime seconds. If attempts remain and the
					// image was never captured, the session ends with LOW_QUALITY. If it was
					// captured, the order is reset, republished and given a new timeout. Example
					// with totalChance 3: tryTimes 0 and 1 pass the test, giving two retries, and
					// the third expiry ends the session with WRONG_ACTION. A detected action
					// cancels the Timer, so this task does not run.
					case EVENT_TIMER://活动记时控制
						int orderAgain = msg.arg1;
						int event = msg.arg2;
						// timer is null after AFTER_ANTI, so an EVENT_TIMER still queued then
						// schedules nothing.
						if(timer != null){
							timer.schedule(new TimerTask(){
								@Override
								public void run() {
									// Runs on the Timer thread, where it reads and writes hasSend,
									// tryTimes and CURRENT_EVENT.
									if(tryTimes < totalChance - 1){
										if(!hasSend){
											Message msg = new Message();
											msg.what = ANTIFAKING;
											msg.obj = LOW_QUALITY;
											handler.sendMessage(msg);
										}else{
											// This reset matches RANDOM_DURATION but keeps the
											// same order and leaves orderNum unchanged.
											tryTimes ++;
											CURRENT_EVENT = event;
											OrderHelper.getInstance().clearParamList();
											faceController = 0 ;
											hasSend = false;
											errorEvent = -1;
											failTimes = 0 ;
											headActionJudgment = 0;
											Message orderMessage = new Message();
											orderMessage.what = ORDER_PUBLISH;
											orderMessage.arg1 = orderAgain;
											handler.sendMessage(orderMessage);
											Message againMessage = new Message(); 
											againMessage.what = EVENT_TIMER;
											againMessage.arg1 = orderAgain;
											againMessage.arg2 = CURRENT_EVENT;
											handler.sendMessage(againMessage);
										}	
									}else {
										/* 此处应该终止操作 */
										errorEvent = WRONG_ACTION;
										Message msg = new Message();
										msg.what = AFTER_ANTI;
										msg.obj = WRONG_ACTION;
										handler.sendMessage(msg);
									}
								}
							}, actionTime * 1000);
						}
					break;
					
					case AFTER_ANTI :
						// msg.obj is unboxed to int, so every sender must put an Integer there.
						// When the prepare timer ends a session with no recorded error, the value
						// is errorEvent's -1.
						int finalCode = (int) msg.obj;
						startAnti = false;
						endAnti = true;	//活体检测过程结束		
						// Success replaces whatever code was sent, but only when every order
						// completed and the last judged frame did not set fakeBody.
						if(!fakeBody && allActionDone)
						{
							finalCode = 0;
							errorEvent =  0;
						}
						notifyListenersIsFakeBody(finalCode);
						// Timers are cancelled and set to null, so queued WAIT_NEXT_ORDER,
						// EVENT_TIMER and PREPARE_DURATION messages schedule nothing; start()
						// creates new ones.
						if(timer != null){
							timer.cancel();
							timer = null;
						}
						if(randomTimer != null){
							randomTimer.cancel();
							randomTimer = null;
						}
						if(prepareTimer != null){
							prepareTimer.cancel();
							prepareTimer = null;
						}
						break;
					case SEND_IMAGE:
						// faceResult is read as it stands when this message runs; getFaceResult
						// set it just before the task posted this message.
						byte[] mData = (byte[]) msg.obj;
						sendActionImage(mData, faceResult);
						break;
					// Worked trace with MAX_ORDER_NUM 2. After preparation, orderNum 0 goes
					// straight to BEFORE_ANTI and becomes 1. After the first action, 1 < 2 leads
					// to WAIT_NEXT_ORDER and it becomes 2. After the second action, 2 is not below
					// 2, so the session ends with code 0. With an empty order list the first
					// RANDOM_DURATION still goes to BEFORE_ANTI.
					case RANDOM_DURATION:
						OrderHelper.getInstance().clearParamList();
						faceController = 0;
						hasSend = false;
						errorEvent = -1;
						failTimes = 0 ;
						headActionJudgment = 0;
						if(orderNum == 0)
						{
							handler.sendEmptyMessage(BEFORE_ANTI);
						}
						else if(orderNum < MAX_ORDER_NUM)
						{
							handler.sendEmptyMessage(WAIT_NEXT_ORDER);
						}else{		
							allActionDone = true;
							errorEvent = 0;
							Message msg3 = new Message();
							msg3.what = AFTER_ANTI;	
							msg3.obj = errorEvent;
							handler.sendMessage(msg3);	
						}
						orderNum ++;	
						break;
					case FACE_VERIFY:  //判断是否为本人
						// Posted once per session by the prepare branch with the frame that passed
						// the final check; the bitmap is built here on the handler thread.
						byte[] data = (byte[]) msg.obj;
						Bitmap verifyBitmap = convertYUV2Bitmap(data);
						notifyListenersOnFaceVerify(verifyBitmap);
						break;
					case ANTIFAKING :
						// The first ANTIFAKING code is sent to listeners twice: through
						// notifyListenersOnAntiFaking, and then as the code of AFTER_ANTI. Every
						// later one is ignored.
						if(!isUnderAtack){
							int code = (int) msg.obj;
							notifyListenersOnAntiFaking(code);
							Message msg1 = new Message();
							msg1.what = AFTER_ANTI;
							msg1.obj = code;
							handler.sendMessage(msg1);
							isUnderAtack = true;
						}
						break;
					
					// Example: detectController 10 gives a 15000 ms limit. When the limit fires it
					// always sets prepareDone. If the caller has not switched isStartAnti on by
					// then, it also calls notifyListenersOnNoOrderPublished(0) and posts
					// AFTER_ANTI with errorEvent, either the last prepare failure or -1. If the
					// anti phase has started, the timer only sets prepareDone.
					case PREPARE_DURATION:
						if(prepareTimer != null){
							prepareTimer.schedule(new TimerTask(){
								@Override
								public void run() {
									prepareDone = true;
									if(!startAnti){
										notifyListenersOnNoOrderPublished(0);
										Message msg1 = new Message();
										msg1.what = AFTER_ANTI;
										msg1.obj = errorEvent;
										handler.sendMessage(msg1);
									}
								}
							}, (detectController + 5) * 1000);
						}
					break;
					case PREPARE :
						// Prepare advice codes reach listeners here without ending the session.
						int errorCode = (int) msg.obj;
						notifyListenersOnPrepare(errorCode);
						break;
					default:
						break;
				}
			}
		};
	}
	/**
	 * Processes one frame on the AsyncTask pool. It reports back by posting Messages, or by
	 * calling notifyListenersOnTerminate directly from the pool thread. Each anti-phase branch
	 * runs the same steps: engine call, engine status, face status, box test, one-time capture,
	 * then ANTI_FAKE.
	 */
	private class EngineTask extends AsyncTask<Void, Void, Void> {
		private byte[] mData;
		private FaceEngine engine;
		EngineTask(FaceEngine engine,byte[] data) {
			super();
			this.engine = engine;
			this.mData = data;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Only the engine field is checked here; the calls below go through the outer
			// faceEngine.
			if (engine == null)
				throw new NullPointerException("Need a free faceengine!");
			if (mData != null) {
				if(startAnti){		//开始活体检测
					// In WAIT the box is tested before rec, so a face outside the box ends the
					// session even when landmarks were found. A -1 rec then counts toward
					// FACE_DETECT_FAIL as in the mouth branch.
					if(CURRENT_EVENT == WAIT){
						float rec = faceEngine.getLandMarks(mData, width, height, tempresult);
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}

						
						// A -1 result with quality under 0.008 posts LOW_QUALITY. Each such frame
						// also raises faceController, and the 21st posts FACE_DETECT_FAIL. Only
						// the first ANTIFAKING of a session takes effect.
						if(-1 == rec ){
							if(0.008 > faceEngine.detectQuality(mData, width, height, tempresult)){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = LOW_QUALITY;
								handler.sendMessage(msg);
							}
							faceController ++;
							if(20 < faceController){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = FACE_DETECT_FAIL;
								handler.sendMessage(msg);
							}
							return null;
						}
					}
					// Mouth. A non-zero engine status goes to listeners through
					// notifyListenersOnTerminate without posting AFTER_ANTI, so later frames keep
					// running.
					if(CURRENT_EVENT == MOUTH)
					{
						AamResult aam = faceEngine.checkMouthAction(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							if(0.008 > faceEngine.detectQuality(mData, width, height, tempresult)){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = LOW_QUALITY;
								handler.sendMessage(msg);
							}
							faceController ++;
							if(20 < faceController){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = FACE_DETECT_FAIL;
								handler.sendMessage(msg);
							}
							return null;
						}
					
						// -2 ends the session with POSTURE_CORRECT; any other status goes on to
						// the box test.
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						// A box is inside when its left and top are at least the bounds and its
						// right and bottom at most them; one edge past its bound ends the session.
						// Example with bounds 100, 200, 500, 800: a box at 90, 210, 400, 700 fails
						// on the left edge.
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						// The first frame that passes every check for an order sets hasSend and
						// captures the action image with its quality and angles. hasSend is set
						// before posting, so later frames of the same order skip this step. The
						// action code is the order's code.
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_OPEN_MOUTH);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					if(CURRENT_EVENT == POUT)
					{
						// Pout takes the same steps as mouth, with checkMouthPout and the POUT id
						// as action code.
						AamResult aam = faceEngine.checkMouthPout(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							if(0.008 > faceEngine.detectQuality(mData, width, height, tempresult)){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = LOW_QUALITY;
								handler.sendMessage(msg);
							}
							faceController ++;
							if(20 < faceController){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = FACE_DETECT_FAIL;
								handler.sendMessage(msg);
							}
							return null;
						}
					
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, POUT);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					/*===== 眨眼活体检测开始  =====*/
					if(CURRENT_EVENT == BLINK)
					{
						// Blink takes the same steps as mouth, with checkBlink and the BLINK id as
						// action code.
						AamResult aam = faceEngine.checkBlink(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							if(0.008 > faceEngine.detectQuality(mData, width, height, tempresult)){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = LOW_QUALITY;
								handler.sendMessage(msg);
							}
							faceController ++;
							if(20 < faceController){
								Message msg = new Message();
								msg.what = ANTIFAKING;
								msg.obj = FACE_DETECT_FAIL;
								handler.sendMessage(msg);
							}
							return null;
						}
					
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, BLINK);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					/*===== 眨眼活体检测结束  =====*/
					
					/* 下面是摇头-中  */
					if(CURRENT_EVENT == SHAKE){
						AamResult aam = faceEngine.checkHeadShake(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						// Head actions skip the quality check and faceController on status -1, so
						// a missing face never ends a head order here. Status 0 raises
						// headActionJudgment before the box test runs.
						if(-1 == faceStatus){	
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_SHAKE);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					/* 左转头-中 */
					if(CURRENT_EVENT == LEFT_SHAKE){
						// Same steps as head shake, with checkHeadLeft and the left-turn order
						// code.
						AamResult aam = faceEngine.checkHeadLeft(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_LEFTSHAKE);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					if(CURRENT_EVENT == RIGHT_SHAKE){
						// Same steps as head shake, with checkHeadRight and the right-turn order
						// code.
						AamResult aam = faceEngine.checkHeadRight(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_RIGHTSHAKE);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					if(CURRENT_EVENT == NOD_SHAKE){
						// Same steps as head shake, with checkHeadNod and the nod order code.
						AamResult aam = faceEngine.checkHeadNod(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_NODSHAKE);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					if(CURRENT_EVENT == FRONT_SHAKE){
						// Same steps as head shake, with checkHeadFront and the front order code.
						AamResult aam = faceEngine.checkHeadFront(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_FRONTSHAKE);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
					
					if(CURRENT_EVENT == YAW){
						// Same steps as head shake, with checkHeadYaw and the yaw order code.
						AamResult aam = faceEngine.checkHeadYaw(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_YAW);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
				
					if(CURRENT_EVENT == UP_DOWN){
						// Same steps as head shake, with checkHeadUpDown and the up-and-down order
						// code.
						AamResult aam = faceEngine.checkHeadUpDown(mData, width, height, tempresult);
						int sysStatus = aam.getEngineStatus();
						if(sysStatus != 0){
							notifyListenersOnTerminate(sysStatus);
							return null;
						}
						/* 下面两行是预处理，如检测到人脸未或出边框则从这里直接 return */
						int faceStatus = aam.getFaceStatus();
						if(-1 == faceStatus){
							return null;
						}else{
							if(faceStatus == 0)
							{
								headActionJudgment ++;
							}
						}
						if(-2 == faceStatus){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = POSTURE_CORRECT;
							handler.sendMessage(msg);
							return null;
						}
						float rectLeft = tempresult.left;
						float rectTop = tempresult.top;
						float rectRight = tempresult.right;
						float rectBottom = tempresult.bottom;
						if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right){
							Message msg = new Message();
							msg.what = ANTIFAKING;
							msg.obj = FACE_OUT_OF_BOUND;
							handler.sendMessage(msg);
							return null;
						}
						if(!hasSend){
							float quality = faceEngine.detectQuality(mData, width, height, tempresult);
							hasSend = true;
							getFaceResult(quality, tempresult, FaceEngineConstants_.ORDER_HEAD_UPDOWNNOD);
							Message msg = new Message();
							msg.what = SEND_IMAGE;
							msg.obj = mData;
							handler.sendMessage(msg);
						}
							
						/* 下面将执行活体检测算法 */
						Message msg = new Message();
						msg.what = ANTI_FAKE;
						msg.obj = aam;
						handler.sendMessage(msg);
					}
				}
					
			/* ====================以下是预处理部分筛选  ===================*/
			else{				//开始预处理
					// Prepare branch, taken while the caller passes isStartAnti false. The flags
					// are tested before the engine runs, so the frame after the one that made all
					// four true goes to FACE_VERIFY. RANDOM_DURATION then starts the first order.
					// prepareDone closes this branch, whether it was set here or by the prepare
					// timer.
					if(!prepareDone){
						if(isHighQuality && isRightPosition && isRightPosture && isRightAction && !prepareDone){
							prepareDone = true;
							errorEvent = -1;
							fakeBody = false;
							Message msg = new Message();
							msg.obj = mData;
							msg.what = FACE_VERIFY;
							handler.sendMessage(msg);
							Message msg1 = new Message();
							msg1.what = RANDOM_DURATION;	
							handler.sendMessage(msg1);					
						}else{
							// checkPrepare fills tempresult; result[0] and result[1] feed the
							// expression test below.
							AamResult aamResult = faceEngine.checkPrepare(mData, width, height, tempresult);
							int faceStatus = aamResult.getFaceStatus();
							float rectLeft = tempresult.left;
							float rectTop = tempresult.top;
							float rectRight = tempresult.right;
							float rectBottom = tempresult.bottom;
							float[] result = aamResult.getAamResult();
							if(-1 != faceStatus){
								controller.incrementAndGet();
								// Warm-up: with detectController 10, the first 9 face frames are
								// only counted. The checks start on the 10th and then run on every
								// face frame.
								if(controller.get() >= detectController){
									if(rectLeft < left || rectTop <top || rectBottom > bottom || rectRight > right ){
										positionController = 0;
										isRightPosition = false;
										errorEvent = FACE_OUT_OF_BOUND;
										fakeBody = true;
										Message msg = new Message();
										msg.what = PREPARE;
										msg.obj = FACE_OUT_OF_BOUND;
										handler.sendMessage(msg);
									}else{
										positionController ++;
										// Example with detectController 10: the box test first
										// runs on face frame 10, so position holds from face frame
										// 19 if every frame is inside.
										if(detectController <= positionController){
											isRightPosition = true;
										}
									}
									
									float qualityResult = faceEngine.detectQuality(mData, width, height, tempresult);
									if(OrderHelper.getInstance().isHighQuality(qualityResult)){
										qualityController ++;
										// Quality needs detectController - 5 passes in a row,
										// which is 5 at the default of 10. With detectController
										// at 6 or less, a single pass is enough.
										if(detectController-5 <= qualityController){
											isHighQuality = true;
										}
									}else{
										qualityController = 0;
										isHighQuality = false;
										errorEvent = LOW_QUALITY;
										fakeBody = true;
										Message msg = new Message();
										msg.what = PREPARE;
										msg.obj = LOW_QUALITY;
										handler.sendMessage(msg);
									}
									
									float XAngle = tempresult.XAngle;
									float YAngle = tempresult.YAngle;
									float ZAngle = tempresult.ZAngle;
									
									// Each of the three angles must lie within plus or minus 0.6
									// for the posture to pass.
									if(Math.abs(XAngle) > 0.6 || Math.abs(YAngle) > 0.6 || Math.abs(ZAngle) > 0.6){
										postureController = 0;
										isRightPosture = false;
										errorEvent = POSTURE_CORRECT;
										Message msg = new Message();
										msg.what = PREPARE;
										msg.obj = POSTURE_CORRECT;
										handler.sendMessage(msg);
									}else{
										postureController ++ ;
										if(detectController <= postureController)
											isRightPosture = true;
									}
									
									// Passes only when result[0] is exactly 1.0 and result[1] is
									// at most 0.3; three such frames in a row set isRightAction.
									if(result[0] == 1.0f && result[1] <= 0.3){
										actionController ++ ;
										if(3 <= actionController)
											isRightAction = true;
									}else{
										actionController = 0;
										isRightAction = false;
										errorEvent = NOT_APPROPRIATE;
										Message msg = new Message();
										msg.what = PREPARE;
										msg.obj = NOT_APPROPRIATE;
										handler.sendMessage(msg);
									}
								}
							}else{
								unController.incrementAndGet();
								// == rather than >=, so errorEvent is set once, when the count
								// reaches detectController; a later failing check can overwrite
								// it.
								if(unController.get() == detectController){
									errorEvent = FACE_DETECT_FAIL;
								}
							}
						}
					}
				}
		}
		return null;

	}

}
	
	/**
	 * Runs on the handler thread for SEND_IMAGE: decodes the captured frame, stores the bitmap in
	 * the given FaceResult_ and passes it to notifyListenersOnDoingAction.
	 */
	private void sendActionImage(byte[] mData,FaceResult_ faceResult){
		Bitmap actionBitmap = convertYUV2Bitmap(mData);
		faceResult.setActionBitmap(actionBitmap);
		notifyListenersOnDoingAction(faceResult);
	}
	
	/*必要参数保存*/
	private void getFaceResult(float quality,FaceEngine.LandMarkResult landMarkResult,int action){
		float distanceEyes = (landMarkResult.landmarks[16] - landMarkResult.landmarks[0]) * (landMarkResult.landmarks[16] - landMarkResult.landmarks[0])
		                     + (landMarkResult.landmarks[17]-landMarkResult.landmarks[1]) * (landMarkResult.landmarks[17]-landMarkResult.landmarks[1]);
		if(0.0F != distanceEyes)
			distanceEyes = (float) Math.sqrt(distanceEyes);
		// A new FaceResult_ replaces the field instead of changing the old object, so a result
		// already handed to listeners is not altered here.
		faceResult = new FaceResult_();
		faceResult.setAction(action);
		faceResult.setXAngle(landMarkResult.XAngle);
		faceResult.setYAngle(landMarkResult.YAngle);
		faceResult.setZAngle(landMarkResult.ZAngle);
		faceResult.setQuality(quality);
		faceResult.setEyeDistance(distanceEyes);
	}
	/**
	 * Landmark buffer created in initFaceEngine and overwritten by each engine call.
	 */
	private FaceEngine.LandMarkResult tempresult;
	@Override
	public FaceEngine.LandMarkResult getLandMarkResult(){
		return tempresult;
	}

	/**
	 * Turns an NV21 frame into a Bitmap for FACE_VERIFY and SEND_IMAGE. The frame is compressed to
	 * JPEG at quality 100 and decoded, then rotated 270 degrees through ImageUtil.getRotateBitmap.
	 * The result is copied into a mutable ARGB_8888 bitmap.
	 */
	private Bitmap convertYUV2Bitmap(byte[] data){
		YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, height, width, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A 720 x 1280 frame is cropped to its top-left 640 x 480; the fields, which an engine task
		// may be reading, keep the frame's size.
		yuvimage.compressToJpeg(new Rect(0, 0, Math.min(height, 640), Math.min(width, 480)), 100, baos);
		byte[] jdata = baos.toByteArray();
		Bitmap rotaBitmap = ImageUtil.getRotateBitmap(BitmapFactory.decodeByteArray(jdata, 0,
				jdata.length), 270.0f);
		// The mutable copy is what callers receive; the rotated bitmap is recycled once the copy
		// exists.
		Bitmap resultBitmap = rotaBitmap.copy(Bitmap.Config.ARGB_8888, true);
		rotaBitmap.recycle();
		return resultBitmap;
	}
}
