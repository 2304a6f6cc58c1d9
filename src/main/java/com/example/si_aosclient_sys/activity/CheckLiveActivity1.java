/*
 * Runs a camera-based liveness check. Preview frames from the chosen camera go to a face engine,
 * which calls this activity back with action orders, preparation warnings and a final verdict.
 * onCreate sets up the hint, the thresholds and a one-entry order list. onStart creates the engine
 * and registers this activity as its listener, and onResume opens the camera and starts the
 * preview on the TextureView. onPreviewFrame sets up the engine on the tenth frame and feeds it
 * each later frame, keeping the latest frame for the handler's delayed snapshots. isFakeBody turns
 * the engine's code into a result string, returns it and finishes.
 */
package com.example.si_aosclient_sys.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirerio.antifake.FaceEngineConstants_;
import com.mirerio.antifake.FaceEngineIntiParams_;
import com.mirerio.antifake.FaceProductionIndustory_;
import com.mirerio.antifake.FaceProduction_;
import com.mirerio.antifake.FaceResult_;
import com.mirerio.antifake.OnFaceEngineListener_;
import com.mirerio.utils.WakeLockUtil;
import com.example.si_aosclient_sys.R;
import com.example.si_aosclient_sys.util.EApplication;
import com.example.si_aosclient_sys.util.FunUtil;
import com.example.si_aosclient_sys.util.MusicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CheckLiveActivity1 extends Activity implements Camera.PreviewCallback,OnFaceEngineListener_,TextureView.SurfaceTextureListener{    
	/**
	 * Camera.open receives this value as is, but the engine is given the opposite value: 0 becomes
	 * 1, and anything else becomes 0.
	 */
	public static int cameraType = 1;
	private TextureView textureView;
	private WindowManager.LayoutParams lp;
	private Camera myCamera;
	private Camera.Parameters mParams;
	private FaceProduction_ faceProduction;
	private boolean isPreviewing = false;
	private Handler handler;
	private int firstAction;
	private TextView hint;
	private List<Integer> orderList;
	private float[] threshold;
	private int count = 0;
	private String photo1,photo2,photo3;
	private boolean isGetPhoto = false;
	/**
	 * Message codes for the handler. Only TURN (0) is acted on; WAIT is never sent here.
	 */
	private int WAIT = 1,TURN = 0;
	/**
	 * Latest preview frame. onPreviewFrame overwrites it on every frame after initialisation, and
	 * the TURN handler reads it and then clears it.
	 */
	private byte[] interceptPhoto = null;
	private Context cx;
	/**
	 * Controls the snapshot name. At 1 the next TURN snapshot is saved as p2; after that, every
	 * snapshot is saved as p3.
	 */
	private int imgCount = 1;
	
	private int mScreenWidth = -1;
	private int mScreenHeight = -1;
	private MusicUtil music;
	private boolean isStartAnti = false;  //开始活体判断的标志位
	/**
	 * Preview-frame counter. Frame 10 sets up the engine, and frames 11 onward are passed to it.
	 * onStop resets it to 0, so the new engine from the next onStart is set up again.
	 */
	private int controller = 0;           //控制标志位
	private boolean lian = true,guang = true,zheng = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_live1);
		hint = (TextView) findViewById(R.id.hint);
		textureView = (TextureView)findViewById(R.id.surfaceview1);
		textureView.setSurfaceTextureListener(this);
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		cx = this;
		EApplication.get().addActivity(this);
		music = MusicUtil.getMusicUtil(cx);
		lp = getWindow().getAttributes();
		
		// These five values go to the engine unchanged through setThreshold.
		threshold = new float[]{0.25f,0.2f,0.2f,0.2f,0.001f};
		orderList = new ArrayList<Integer>();
		// The only order requested from the engine is open-mouth.
		orderList.add(FaceEngineConstants_.ORDER_OPEN_MOUTH);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread some time after an order was published, and captures
				// whatever frame arrived last. The decode and save run on a new thread so the UI
				// is not held up.
				if(msg.what == TURN){
					if(interceptPhoto != null){
						final byte[] data = interceptPhoto;
						// p1 comes from onFaceVerify. The first order snapshot becomes p2, and any
						// later ones are saved as p3.
						if(imgCount==1){
							new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap bm = FunUtil.byteToBitmap(data);
									FunUtil.saveMyBitmap("p2",bm);
								}
							}).start();
							imgCount++;
						}else{
							new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap bm = FunUtil.byteToBitmap(data);
									FunUtil.saveMyBitmap("p3",bm);
								}
							}).start();
						}
						interceptPhoto = null;
					}
				}
			}
		};
		// Keeps the screen on for the session; onResume asks again after each resume.
		WakeLockUtil.getInstance().keepCreenWake(cx);
	}
	
	@Override
	public void isFakeBody(int code) {
		// The preview stops before the result is built, so no further frames reach the engine.
		myCamera.stopPreview();
		hint.setText(getString(R.string.scan_text2));
		System.out.println("最终结果：" + code);
		Intent intent = new Intent();
		// Maps the final code to the result. For example, 0 gives EL1000, FACE_DETECT_FAIL gives
		// EL1009, and the five position, pose and quality codes give EL1008. Any other code falls
		// through to EL1003.
		if (code == FaceEngineConstants_.FACE_DETECT_FAIL) {
			intent.putExtra("result", "EL1009");
		} else if (code == FaceEngineConstants_.FACE_OUT_OF_BOUND || code == FaceEngineConstants_.EYE_MOVED
				|| code == FaceEngineConstants_.WRONG_ACTION
				|| code == FaceEngineConstants_.POSTURE_CORRECT
				|| code == FaceEngineConstants_.LOW_QUALITY) {
			intent.putExtra("result", "EL1008");
		}else if (code == 0) {
			intent.putExtra("result", "EL1000");
		}else{
			intent.putExtra("result", "EL1003");
		}
		// music is nulled here; a prompt thread still pending plays through its own copy (onOrderPublish).
		music.destroy();
		music = null;
        System.out.println("检测流程结束。。。。。。");
		// The caller receives result code 20, with the mapped string under the "result" extra.
		setResult(20, intent);
		finish();
	}
	@Override
	public void onAntiFaking(int code) {
		 	
	}
	@Override
	public void onDoingAction(final FaceResult_ result) {
		
	}
	@Override
	public void onErrorImage(Bitmap bitmap, int errorCode) {
		
	}

	@Override
	public void onFaceVerify(final Bitmap faceBitmap) {	
		// Saves the verified face as p1 off the main thread. A null bitmap saves nothing.
		new Thread() {
			public void run() {
				if (faceBitmap != null) {
					FunUtil.saveMyBitmap("p1",faceBitmap);
				}
			}
		}.start();
	}
	@Override
	public void onNoOrderPublished(int code) {
			
	}

	@Override
	public void onOrderPublish(int order) {
		// The prompt threads read this copy, as isFakeBody may clear the field before they run.
		final MusicUtil music = this.music;
		// From now on, onPreviewFrame passes true as the last argument of handle.
		isStartAnti = true;
		hint.setVisibility(View.VISIBLE);
		// Order prompts are shown in black, while onPrepare warnings are shown in red.
		hint.setTextColor(getResources().getColor(R.color.black));
		if(FaceEngineConstants_.ORDER_OPEN_MOUTH == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.openclosemouth);
				}
			}).start();
			hint.setText(getString(R.string.openMouth));
			// First-time action orders schedule a frame capture 1.3 s later. WAIT_NEXT_ORDER waits
			// 1.7 s. The repeat prompts below (the AGAIN codes) show a hint only and capture nothing.
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_BLINK == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.zhayan);
				}
			}).start();
			hint.setText(getString(R.string.blink));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_SHAKE == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.leftrightyaotou);
				}
			}).start();
			hint.setText(getString(R.string.headShake));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_LEFTSHAKE == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.zuoyaotou);
				}
			}).start();
			hint.setText(getString(R.string.headLeft));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_RIGHTSHAKE == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.youyaotou);
				}
			}).start();
			hint.setText(getString(R.string.headRight));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_FRONTSHAKE == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.yangtou);
				}
			}).start();
			hint.setText(getString(R.string.headFront));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_NODSHAKE == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.diantou);
				}
			}).start();
			hint.setText(getString(R.string.headNod));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		// The yaw order and its repeat show text with no sound.
		if(FaceEngineConstants_.ORDER_HEAD_YAW == order){
			hint.setText(getString(R.string.headYaw));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.ORDER_HEAD_UPDOWNNOD == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.updownhead);
				}
			}).start();
			hint.setText(getString(R.string.headUpDown));
			handler.sendEmptyMessageDelayed(TURN, 1300);
		}
		if(FaceEngineConstants_.WAIT_NEXT_ORDER == order){
			hint.setText(getString(R.string.wait));
			handler.sendEmptyMessageDelayed(TURN, 1700);
		}
		if(FaceEngineConstants_.ORDER_OPEN_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.openclosemouth);
				}
			}).start();
			hint.setText(getString(R.string.openAgain));
		}
		if(FaceEngineConstants_.ORDER_SHAKE_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.leftrightyaotou);
				}
			}).start();
			hint.setText(getString(R.string.shakeAgain));
		}
		if(FaceEngineConstants_.ORDER_LEFT_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.zuoyaotou);
				}
			}).start();
			// Left-again and right-again play different sounds but show the same shakeAgain text.
			hint.setText(getString(R.string.shakeAgain));
		}
		if(FaceEngineConstants_.ORDER_RIGHT_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.youyaotou);
				}
			}).start();
			hint.setText(getString(R.string.shakeAgain));
		}
		if(FaceEngineConstants_.ORDER_YAW_AGAIN == order){
			hint.setText(getString(R.string.yawAgain));
		}
		// Nod-again and down-again share one sound and one text.
		if(FaceEngineConstants_.ORDER_NOD_AGAIN == order || FaceEngineConstants_.ORDER_DOWN_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.diantou);
				}
			}).start();
			hint.setText(getString(R.string.nodAgain));
		}
		if(FaceEngineConstants_.ORDER_FRONT_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.yangtou);
				}
			}).start();
			hint.setText(getString(R.string.frontAgain));
		}
		if(FaceEngineConstants_.ORDER_BLINK_AGAIN == order){
			new Thread(new Runnable() {
				@Override
				public void run() {
					music.play(R.raw.zhayan);
				}
			}).start();
			hint.setText(getString(R.string.blinkAgain));
		}
	}	
	
	@Override
	public void onPrepare(int code) {
		// Codes other than the three checked below still show the hint in red, but leave its
		// previous text in place.
		hint.setVisibility(View.VISIBLE);
		hint.setTextColor(getResources().getColor(R.color.red));
		if(code == FaceEngineConstants_.FACE_OUT_OF_BOUND){
			// This hint uses a literal string rather than a string resource.
			hint.setText("请将人脸置于框内");
		}
		if(code == FaceEngineConstants_.LOW_QUALITY){
			hint.setText(getString(R.string.lowQuality));
		}
		if(code == FaceEngineConstants_.POSTURE_CORRECT){
			hint.setText(getString(R.string.wrongPosture));
		}
	}
	@Override
	public void onTerminate(int code) {
		
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {      
		// The size is read from the camera on every frame. With the 640x480 size requested in
		// setCamera, width is 640 and height is 480. The engine is told 480 wide and 640 high,
		// matching the 90-degree display rotation.
		Camera.Parameters parameters = camera.getParameters();   
		Camera.Size size = parameters.getPreviewSize(); 
		int width = size.width;
		int height = size.height;   
		int rotateWidth = height;
		int rotateHeight = width;
		controller ++;
		try {        
			// The engine is set up exactly once per counter cycle, and frames 1 to 9 are dropped.
			if(controller==10){
			FaceEngineIntiParams_ params = new FaceEngineIntiParams_();
			params.setKey("authen");
			params.setDifficultyDegree(6);
			params.setOrderList(orderList);
			params.setHeight(rotateHeight);
			params.setWidth(rotateWidth);
			params.setThreshold(threshold);
			//调节检测灵敏度
			float[] sensitivity = {0.15f, 0.05f, 0.05f, 0.05f};
			params.setSensitivity(sensitivity);
			float[] faceRect = new float[4];       
			// Integer division happens before the value is converted to float. For 480x640 the box
			// is 43, 58, 392 and 523 (4320/11 and 5760/11, each truncated).
			faceRect[0] = rotateWidth / 11;     
			faceRect[1] = rotateHeight / 11;
			faceRect[2] = rotateWidth * 9 / 11;
			faceRect[3] = rotateHeight * 9 / 11;
			params.setFaceRect(faceRect);
	        //.....设置用户操作时间控制器
	        int[] timeController = new int[2];
	        // Both entries are passed to the engine unchanged.
	        timeController[0] = 10;
	        timeController[1] = 6;
	        params.setTimeController(timeController);
	        // The three raw model streams are opened again on every setup and handed over in this
	        // order.
	        InputStream isAam = cx.getResources().openRawResource(R.raw.faceaam);
	        InputStream isdetector = cx.getResources().openRawResource(R.raw.authen_detect100);
	        InputStream isBlink = cx.getResources().openRawResource(R.raw.authen_blink100); 
	        InputStream[] modelInput = {isAam,isdetector,isBlink};
	        params.setModelInput(modelInput);
	        // The engine's camera type is the inverse of cameraType, so 0 becomes 1 and 1 becomes
	        // 0.
	        if(cameraType==0){
	        	params.setCameraType(1);
	        }else{
	        	params.setCameraType(0);
	        }
			params.setChance(2);
			faceProduction.initFaceEngine(cx, params);
			faceProduction.start();
			}
			// Each frame is stored for the snapshot handler before it is handed to the engine. An
			// exception from setup or handling is printed, and that frame is skipped.
			if(controller>10){
				interceptPhoto = data;
				faceProduction.handle(data, rotateWidth, rotateHeight, isStartAnti);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}      
	}
	
	/**
	 * The 640x480 size is what the rotated width and height in onPreviewFrame are derived from.
	 * The 90-degree orientation rotates only what is shown on screen.
	 */
	private void setCamera(Camera camera) {         
		Camera.Parameters params = camera.getParameters();    
		params.setPreviewSize(640, 480);        
		camera.setDisplayOrientation(90); 
		camera.setParameters(params);
	}     
	@Override 
	protected void onResume() {         
		super.onResume();  
		WakeLockUtil.getInstance().keepCreenWake(this);
		// A new camera is opened on every resume, paired with the release in onPause.
		myCamera = Camera.open(cameraType);
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraType, cameraInfo); 
		setCamera(myCamera);
		myCamera.setPreviewCallback(this);
		// Back from a pause the texture is still there, and onSurfaceTextureAvailable won't come again.
		if (textureView.isAvailable()) {
			doPreview();
		}
	}        
	@Override        
	protected void onPause() { 
		super.onPause();         
		// The callback is cleared before release so that no frame is delivered for a camera that
		// has already been released.
		myCamera.setPreviewCallback(null);   
		myCamera.release();      
		myCamera = null;  
	}    
	@Override    
	protected void onStop() {       
		super.onStop();
		System.out.println("恢复屏幕亮度。。。。。。");
		// A value of -1 removes the window brightness override set to 1 in onStart.
		lp.screenBrightness = -1f;
		getWindow().setAttributes(lp);
		System.out.println("停止预览。。。。。。");
		if(null!=myCamera){
			myCamera.stopPreview();  
		}
		// Resetting the counter means the next engine is set up again on frame 10.
		controller = 0;
		isStartAnti = false;
		try{
		if(null!=faceProduction){
			faceProduction.stop();
			faceProduction.destroy();
			// The engine is stopped, then destroyed, then unregistered. Any exception is printed,
			// so onStop still completes.
			faceProduction.unRegistListener(this);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			lp.screenBrightness = 1f;
			getWindow().setAttributes(lp);
			// A new engine is created and this activity is registered on every start, paired with
			// stop, destroy and unregister in onStop.
			faceProduction = FaceProductionIndustory_.createFaceProduction(FaceProductionIndustory_.FACE_COMPLEX_ANTIFAKE);
			faceProduction.registListener(this);
			if(null!=myCamera){
				myCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works in three passes. The first writes the Y plane out column by column into des. The
	 * second copies the interleaved chroma pairs after it. The third applies fixed-point
	 * YUV-to-RGB coefficients, clamps each channel to 0–262143 and shifts it right by 10 to get
	 * 0–255. For example, with Y 235 and U = V = 128, each channel is 1192 × 219 = 261048, which
	 * gives 254.
	 */
	private byte[] yuvToArgb(byte[] yuv420sp, int width, int height) { // 相机返回的YUV图像转化为ARGB格式数据  
	    final int frameSize = width * height;  
  
	    int wh = width * height;  
	    int k = 0;  
	    int u = 0, v = 0;  
	    byte[] des = new byte[yuv420sp.length];  
	    for (int i = 0; i < width; i++) {  
	        for (int j = 0; j < height; j++) {  
	            byte yy = yuv420sp[width*j+i];  
	            des[k] = yy;  
	            k++;  
	        }  
	    }  
	    for (int i = 0; i < width; i+=2) {  
	        for (int j = 0; j < height/2; j++) {  
	            byte uu = yuv420sp[width*j + wh + i];  
	            byte vv = yuv420sp[width*j + wh + i + 1];  
	            des[k] = uu;  
	            des[k+1] = vv;  
	            k+=2;  
	        }  
	    }  
	    byte[] rgbBuf = new byte[width*height*4];  
	    for(int i=0,ypModIndex=0;i<height;i++)  
	    {  
	        for(int j=0;j<width;++j)  
	        {  
	            int y=(0xff&des[ypModIndex])-16;  
	            if(y<0) y=0;  
	            if((j&1)==0)  
	            {  
	                v=(0xff&des[frameSize+(i>>1)*(width)+(j&~1)]);  
	                u=(0xff&des[frameSize+(i>>1)*(width)+(j&~1)+1]);  
	                v-=128;  
	                u-=128;  
	            }  
	            int y1192=1192*y;  
	            int r=(y1192+1634*v);  
	            int g=(y1192-833*v-400*u);  
	            int b=(y1192+2066*u);  
	            if(r<0){r=0;}else if(r>262143) {r=262143;}  
	            if(g<0){g=0;}else if(g>262143){g=262143;}  
	            if(b<0){b=0;}else if(b>262143){b=262143;}  
	            //convert to ARGB8888                    
	            rgbBuf[ypModIndex*4]=0;  
	            rgbBuf[ypModIndex*4+1]=(byte)((r>>10)&0xff);          
	            rgbBuf[ypModIndex*4+2]=(byte)((g>>10)&0xff);            
	            rgbBuf[ypModIndex*4+3] =(byte)((b>>10)&0xff);  
	            ypModIndex++;  
	        }  
	    }  
         
	    return rgbBuf;
	}
	
	/**
	 * Writes the bytes without replacing an existing file, by adding a number to the name. If
	 * "a.jpg" and "a.jpg1" exist, it writes "a.jpg2". A null name returns false. It returns true
	 * only when both the write and the close succeed.
	 */
	public static boolean saveByteArrayToFile(String filename, byte[] byteArray){    
        boolean result = false;    
        
        if(null != filename){    
            int pos = 0;    
            String filename_alt = filename;      
            File file = new File(filename_alt);    
            while(true){      
                if(file.exists()){      
                    pos++;      
                    filename_alt = filename + pos;    
                    file = new File(filename_alt);    
                }else{      
                    break;      
                }      
            }      

            // The parent directory is created first so the stream can be opened.
            File dir =new File(file.getParent());    
            dir.mkdirs();    

            try{     
                FileOutputStream fos = new FileOutputStream(filename_alt);    
                try {
                    fos.write(byteArray);      
                } finally {
                    fos.close();      
                }
    
                result = true;    
            }catch(FileNotFoundException e){      
                e.printStackTrace();      
            }catch(IOException e){    
                e.printStackTrace();    
            }    
        }      
        return result;    
    } 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Needs both an open camera and an available texture. onResume and onSurfaceTextureAvailable
	 * both call it, and it does nothing while the camera is null.
	 */
	private void doPreview(){
	  if(myCamera != null){
	    try {
	      myCamera.setPreviewTexture(textureView.getSurfaceTexture());
	      myCamera.startPreview();
	    }catch(IOException e){
	      e.printStackTrace();
	    }
	  }
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		System.out.println("进入onSurfaceTextureAvailable。。。。。。");
		doPreview();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture; the camera was released in onPause.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

}
