/*
 * Holds one shared instance that copies three bundled model streams into files in app-private
 * directories and builds FaceEngine objects from those files. It also converts camera NV21 preview
 * frames, either into rotated ARGB bitmaps or into a rotated luma plane. getInstance must run
 * first, because it stores the context, key and preview size in static fields that the engine
 * methods and rotateYUV read. getFreeEngine and getViceEngine differ only in which field keeps the
 * engine they build, and both write the same three file paths.
 */
package com.mirerio.antifake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.am.fras.FaceEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * face engine initial
 *
 */
public class FaceEngineHandler {
	/**
	 * Static fields that every getInstance call overwrites, even when the instance already exists,
	 * so the most recent caller's context, key and size apply to all later calls.
	 */
	private static Context context;
	private static String key;
	private static int width, height;

	private FaceEngine fe;
	private FaceEngine feVice;

	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static FaceEngineHandler instance;

	private FaceEngineHandler(){}

	/**
	 * singleton pattern
	 */
	public static FaceEngineHandler getInstance(Context context_, String key_, int width_, int height_){

		context = context_;
		key = key_;
		width = width_;
		height = height_;

		if(instance == null){
			instance = new FaceEngineHandler();
		}
		return instance;
	}

	/**
	 * initial the first face engine
	 */
	public FaceEngine getFreeEngine(InputStream is_aam, InputStream is_detector, InputStream is_lbp, int cameraID){

		// Each model goes to a fixed file name in its own private directory, and opening a
		// FileOutputStream on it truncates any earlier contents before the copy.
		File dir1 = context.getDir("aam", Context.MODE_PRIVATE);
		File fcDefinitionFile = new File(dir1, "faceaam.dll");

		File dir2 = context.getDir("detect", Context.MODE_PRIVATE);
		File fcDetectorFile = new File(dir2, "authen_detect100.bmd");

		File dir3 = context.getDir("lbp", Context.MODE_PRIVATE);
		File fcDatFile = new File(dir3, "authen_blink100.dat");

		FileOutputStream fos1, fos2, fos3;
		try {
			fos1 = new FileOutputStream(fcDefinitionFile);
			// The buffer size comes from available(). Each pass writes only the a bytes that read
			// returned, so a short final read writes just its own bytes.
			byte[] buffer1 = new byte[is_aam.available()];
			int a = -1;
			while ((a = is_aam.read(buffer1)) != -1){
				fos1.write(buffer1, 0, a);
			}
			is_aam.close(); fos1.close();

			fos2 = new FileOutputStream(fcDetectorFile);
			byte[] buffer2 = new byte[is_detector.available()];
			int b = -1;
			while ((b = is_detector.read(buffer2)) != -1){
				fos2.write(buffer2, 0, b);
			}
			is_detector.close(); fos2.close();

			fos3 = new FileOutputStream(fcDatFile);
			byte[] buffer3 = new byte[is_lbp.available()];
			int c = -1;
			while ((c = is_lbp.read(buffer3)) != -1){
				fos3.write(buffer3, 0, c);
			}
			is_lbp.close(); fos3.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The engine receives half the stored preview size, so 640x480 becomes 320x240. An init
		// exception is printed, and the engine is still stored in fe and returned.
		fe = new FaceEngine();
		try {
			fe.initFaceEngine(key, fcDefinitionFile.getAbsolutePath(), fcDetectorFile.getAbsolutePath()
					, fcDatFile.getAbsolutePath(), width / 2, height / 2, cameraID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fe;  
	}
	
	/**
	 * initial the second face engine
	 */
	public FaceEngine getViceEngine(InputStream is_aam, InputStream is_detector, InputStream is_lbp, int cameraID){

		File dir1 = context.getDir("aam", Context.MODE_PRIVATE);
		File fcDefinitionFile = new File(dir1, "faceaam.dll");

		File dir2 = context.getDir("detect", Context.MODE_PRIVATE);
		File fcDetectorFile = new File(dir2, "authen_detect100.bmd");

		File dir3 = context.getDir("lbp", Context.MODE_PRIVATE);
		File fcDatFile = new File(dir3, "authen_blink100.dat");

		FileOutputStream fos1, fos2, fos3;
		try {
			fos1 = new FileOutputStream(fcDefinitionFile);
			byte[] buffer1 = new byte[is_aam.available()];
			int a = -1;
			while ((a = is_aam.read(buffer1)) != -1){
				fos1.write(buffer1, 0, a);
			}
			is_aam.close(); fos1.close();

			fos2 = new FileOutputStream(fcDetectorFile);
			byte[] buffer2 = new byte[is_detector.available()];
			int b = -1;
			while ((b = is_detector.read(buffer2)) != -1){
				fos2.write(buffer2, 0, b);
			}
			is_detector.close(); fos2.close();

			fos3 = new FileOutputStream(fcDatFile);
			byte[] buffer3 = new byte[is_lbp.available()];
			int c = -1;
			while ((c = is_lbp.read(buffer3)) != -1){
				fos3.write(buffer3, 0, c);
			}
			is_lbp.close(); fos3.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Same setup as getFreeEngine, with the result kept in feVice.
		feVice = new FaceEngine();
		try {
			feVice.initFaceEngine(key, fcDefinitionFile.getAbsolutePath(), fcDetectorFile.getAbsolutePath()
					, fcDatFile.getAbsolutePath(), width
					/ 2, height / 2, cameraID);
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		return feVice;
	}

	/**
	 * source data convert to image bitmap
	 */
	public Bitmap convertYUV420_NV21toARGB8888(byte [] data, Camera camera){   
		if(data == null) throw new NullPointerException();

		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPreviewSize();
		int imgWidth = size.width;
		int imgHeight = size.height;

		YuvImage image = new YuvImage(data, ImageFormat.NV21, imgWidth, imgHeight, null);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Frames larger than 640x480 are cropped, not scaled: a 1280x720 frame keeps only its
		// top-left rectangle from (0,0) to (640,480) before JPEG encoding at quality 100.
		if(imgWidth > 640) imgWidth = 640;
		if(imgHeight > 480) imgHeight = 480;
		image.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 100, stream);

		byte [] rawImg = stream.toByteArray();
		Bitmap bmp = BitmapFactory.decodeByteArray(rawImg, 0, rawImg.length);
		// A 270-degree turn swaps width and height, so a 640x480 decode becomes 480x640.
		Bitmap bmpRotate = getRotateBitmap(bmp, 270.0f);
		// Copies the frame into a mutable ARGB_8888 bitmap, then recycles the rotated bitmap. Only
		// result stays valid.
		Bitmap result = bmpRotate.copy(Bitmap.Config.ARGB_8888, true);
		bmpRotate.recycle();

		return result;
	}

	/**
	 * rotate angle
	 */
	public Bitmap getRotateBitmap(Bitmap b, float rotateDegree){   

		if(b == null) throw new NullPointerException();

		Matrix matrix = new Matrix();   
		// With a 90- or 270-degree matrix, createBitmap returns a bitmap whose width and height
		// are swapped relative to the source.
		matrix.postRotate(rotateDegree);   
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
	} 

	/**
	 * rotate data by angle 
	 */
	public byte[] rotateYUV(byte[] data) {
		// The output holds width*height bytes, which is the luma plane only, with no chroma.
		// Columns are read from the last (width - 1) to the first (0), each from top to bottom, so
		// each input column becomes an output row.
		byte[] rotateYuv = new byte[width * height];
		// n fills the output in order while the source index is width*row + column. With width 4
		// and height 2, the output starts data[3], data[7], data[2], data[6]. The sizes are the
		// static ones from getInstance, not the frame's own, so data must hold at least
		// width*height bytes.
		int n = 0;
		for(int column = width - 1; column >= 0; column--){
			for(int row = 0; row < height; row++){
				rotateYuv[n ++] = data[width * row + column];
			}
		}

		return rotateYuv;
	}
}
