/*
 * Wraps a native face library behind a Java API: a static initializer loads it and sets one static
 * flag that records whether it may be used, and initFaceEngine passes the key, model paths and
 * camera settings. Each detection method checks that flag first and returns a failure code (-1, -3
 * or -1.0f) when it is false. Bitmap overloads convert ARGB pixels to one gray byte per pixel and
 * call the *_gray natives, while byte-array overloads hand the caller's frame to the other
 * natives. The check* methods call a landmark or eye native, reject frames whose head angles
 * exceed set limits, and pack an angle or a mouth-opening ratio into an AamResult. The caller's
 * LandMarkResult goes into each native call, and the Java code reads its angles and landmark array
 * afterwards.
 */
package com.am.fras;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.mirerio.antifake.AamResult;

@SuppressLint("SdCardPath")
public class FaceEngine {
	private long detector = 0;
	private long lbpHandle = 0;

	/**
	 * Pose limits compared against absolute angle values. The mouth checks apply MOUTH_CONTROLLER
	 * to yaw and roll and HEAD_CONTROLLER to pitch, while the head checks apply HEAD_CONTROLLER to
	 * both gated angles. An angle exactly equal to a limit still passes, because every test uses a
	 * strict >.
	 */
	private final float MOUTH_CONTROLLER = 0.30f;
	private final float HEAD_CONTROLLER = 0.40f;

	/**
	 * Holder passed to the native calls. Because it is a non-static inner class, it can only be
	 * created through an engine instance, e.g. engine.new LandMarkResult(). The check methods read
	 * landmarks as interleaved x,y pairs, so point k sits at indices 2k and 2k+1. The mouth checks
	 * read up to index 135, so the array needs at least 136 floats there.
	 */
	public class LandMarkResult {
		public float left;
		public float right;
		public float top;
		public float bottom;
		public float XAngle;
		public float YAngle;
		public float ZAngle;
		public float[] landmarks;
	}

	/**
	 * Static, so it is shared by every FaceEngine instance, and a failed initFaceEngine on one
	 * instance disables them all. Only the static initializer sets it true; initFaceEngine can
	 * only clear it.
	 */
	private static boolean sInitialized = false;

	static {
		try {
			System.loadLibrary("fras-jni");
			// A positive result enables the engine, and zero disables it and logs expiry. A
			// negative result changes nothing, so the flag keeps its default of false.
			int init_res = nativeClassInit();
			if (init_res > 0) {
				sInitialized = true;
			}
			if (init_res == 0 ) {
				sInitialized = false;
				Log.d("fras-jni","face recognition library is expired!");
			}

		} catch (UnsatisfiedLinkError e) {
			// When the library cannot be loaded the flag stays false, so the detection methods
			// return their failure codes instead of reaching the natives.
			Log.d("fras-jni","face recognition library not found!");
		}
	}
	/**
	 * Forwards the key, the three model paths, the frame size and the camera type to the native
	 * side. A native return of 0 clears the shared flag and throws. Any other value leaves the
	 * flag as the static initializer set it.
	 */
	public void initFaceEngine(String key,String modelFilePath,String modelDetectPath,String modelLBPPath,int width,int height,int cameraType) throws IllegalAccessException {
			int ret = fras_initialize(key,modelFilePath,modelDetectPath,modelLBPPath,width,height,cameraType);
			if (ret == 0) {
				sInitialized = false;
				throw new IllegalAccessException("error key");
			}
	}

	/**
	 * Converts the bitmap to one gray byte per pixel, row-major with stride w, then runs detection
	 * on that buffer. When the flag is false it returns -1 without reading the bitmap; otherwise
	 * it returns the native result.
	 */
	public int detectFace(Bitmap bitmap, LandMarkResult landmark) {
		if (sInitialized) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int[] pixels = new int[w * h];

			int index = 0;
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			byte[] yuv = new byte[w * h];
			// The gray value uses BT.601 luma weights scaled by 1024 (306+601+117 = 1024), so the
			// shift by 10 keeps it in 0..255. For example, r=200, g=100, b=50 gives 127150 >> 10 =
			// 124. Alpha is ignored, and values above 127 are stored as negative bytes with the
			// same bits. index and j always advance together.
			for (int j = 0; j < w * h; j++) {
				int r = (pixels[index] >> 16) & 0xff;
				int g = (pixels[index] >> 8) & 0xff;
				int b = pixels[index] & 0xff;

				yuv[index] = (byte) ((306 * r + 601 * g
						+ 117 * b) >> 10);
				index++;
			}
			return fras_detect_gray(yuv, w, h, landmark);
		} else {
			return -1;
		}
	}

	/**
	 * Passes the caller's frame unchanged to the non-gray native, whose parameter is named nv21; w
	 * and h must describe that buffer.
	 */
	public int detectFace(byte[] yuv, int w, int h, LandMarkResult landmark) {
		if (!sInitialized) {
			return -1;
		}
		return fras_detect(yuv, w, h, landmark);
	}

	/**
	 * Same gray conversion as detectFace(Bitmap, ...), but it calls the landmark native instead of
	 * the detection native.
	 */
	public int getLandMarks(Bitmap bitmap, LandMarkResult landmark) {
		if (sInitialized) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int[] pixels = new int[w * h];

			int index = 0;
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			byte[] yuv = new byte[w * h];
			for (int j = 0; j < w * h; j++) {
				int r = (pixels[index] >> 16) & 0xff;
				int g = (pixels[index] >> 8) & 0xff;
				int b = pixels[index] & 0xff;

				yuv[index] = (byte) ((306 * r + 601 * g
						+ 117 * b) >> 10);
				index++;
			}
			return fras_landmarks_gray(yuv, w, h, landmark);
		} else {
			return -1;
		}
	}

	/**
	 * Frame variant of landmark extraction. The check methods below call this same native directly
	 * after their own flag test.
	 */
	public int getLandMarks(byte[] yuv, int w, int h, LandMarkResult landmark) {
		if (!sInitialized) {
			return -1;
		}
		return fras_landmarks(yuv, w, h, landmark);
	}

	/**
	 * Measures mouth opening. Engine status -1 means the flag is false, and face status -1 means
	 * the landmark native returned 0. Face status -2 means the head is turned too far. Otherwise
	 * the result array holds one ratio of mean lip gap to eye span. In the -1 and -2 cases no
	 * result array is set.
	 */
	public AamResult checkMouthAction(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] mouthRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			// The landmark native runs on the caller's frame; its XAngle, YAngle, ZAngle and
			// landmarks are then read back from the same object.
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				aamResult.setFaceStatus(-1);
			} else {
				float pitch = landmark.XAngle;
				float yaw = landmark.YAngle;
				float roll = landmark.ZAngle;

				// Pitch may reach 0.40, but yaw and roll only 0.30. The first angle out of range
				// decides the outcome, and the landmarks are then not read.
				if (Math.abs(pitch) > HEAD_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(yaw) > MOUTH_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(roll)>MOUTH_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else {
					// Centroids of points 0-7 (indices 0-15) and points 8-15 (indices 16-31). The
					// squared distance between them, computed below, is the scale that makes the
					// mouth measure independent of face size.
					float leftEyeLeftX = (landmark.landmarks[0]+landmark.landmarks[2]+landmark.landmarks[4]+landmark.landmarks[6]+landmark.landmarks[8]+landmark.landmarks[10]+landmark.landmarks[12]+landmark.landmarks[14])/8;
					float leftEyeLeftY = (landmark.landmarks[1]+landmark.landmarks[3]+landmark.landmarks[5]+landmark.landmarks[7]+landmark.landmarks[9]+landmark.landmarks[11]+landmark.landmarks[13]+landmark.landmarks[15])/8;

					float leftEyeRightX = (landmark.landmarks[16]+landmark.landmarks[18]+landmark.landmarks[20]+landmark.landmarks[22]+landmark.landmarks[24]+landmark.landmarks[26]+landmark.landmarks[28]+landmark.landmarks[30])/8;
					float leftEyeRightY = (landmark.landmarks[17]+landmark.landmarks[19]+landmark.landmarks[21]+landmark.landmarks[23]+landmark.landmarks[25]+landmark.landmarks[27]+landmark.landmarks[29]+landmark.landmarks[31])/8;

					//嘴唇
					float distance1 = (landmark.landmarks[132]-landmark.landmarks[124])*(landmark.landmarks[132]-landmark.landmarks[124]) + (landmark.landmarks[133]-landmark.landmarks[125])*(landmark.landmarks[133]-landmark.landmarks[125]);
					// Each distanceN is a squared distance between two landmark points. distance1
					// pairs point 66 (indices 132,133) with point 62 (124,125), and the other
					// pairs are 67/61, 65/63, 57/51, 58/50 and 56/52.
					float distance2 = (landmark.landmarks[134]-landmark.landmarks[122])*(landmark.landmarks[134]-landmark.landmarks[122]) + (landmark.landmarks[135]-landmark.landmarks[123])*(landmark.landmarks[135]-landmark.landmarks[123]);
					float distance3 = (landmark.landmarks[130]-landmark.landmarks[126])*(landmark.landmarks[130]-landmark.landmarks[126]) + (landmark.landmarks[131]-landmark.landmarks[127])*(landmark.landmarks[131]-landmark.landmarks[127]);
					float distance4 = (landmark.landmarks[114]-landmark.landmarks[102])*(landmark.landmarks[114]-landmark.landmarks[102]) + (landmark.landmarks[115]-landmark.landmarks[103])*(landmark.landmarks[115]-landmark.landmarks[103]);
					float distance5 = (landmark.landmarks[116]-landmark.landmarks[100])*(landmark.landmarks[116]-landmark.landmarks[100]) + (landmark.landmarks[117]-landmark.landmarks[101])*(landmark.landmarks[117]-landmark.landmarks[101]);
					float distance6 = (landmark.landmarks[112]-landmark.landmarks[104])*(landmark.landmarks[112]-landmark.landmarks[104]) + (landmark.landmarks[113]-landmark.landmarks[105])*(landmark.landmarks[113]-landmark.landmarks[105]);

					float eyeDistance = (leftEyeRightX-leftEyeLeftX)*(leftEyeRightX-leftEyeLeftX)+(leftEyeRightY-leftEyeLeftY)*(leftEyeRightY-leftEyeLeftY);

					// A zero eye span would divide by zero, so in that case the ratio is reported
					// as 0 and no eye distance is set. For example, gaps averaging 12 px with an
					// eye span of 60 px give 12 / 60 = 0.2.
					if(eyeDistance!=0) {
						float mouthDistance=((float)Math.sqrt(distance1)+(float)Math.sqrt(distance2)+(float)Math.sqrt(distance3)+(float)Math.sqrt(distance4)+(float)Math.sqrt(distance5)+(float)Math.sqrt(distance6))/6;
						mouthRes[0] = mouthDistance / ((float)Math.sqrt(eyeDistance));
						aamResult.setEyesDistance((float)Math.sqrt(eyeDistance));
					}else{
						mouthRes[0] = 0.0f;
					}
					aamResult.setAamResult(mouthRes);
 				}
			}
		}
		return aamResult;
	}

	/**
	 * Same flow as checkMouthAction, but it reports two separate ratios instead of an average.
	 * mouthRes[0] comes from points 54 and 48 (indices 108,109 and 96,97), and mouthRes[1] from
	 * points 57 and 51. Each is divided by the eye span, and both are 0 when that span is zero.
	 */
	public AamResult checkMouthPout(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] mouthRes = new float[2];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				aamResult.setFaceStatus(-1);
			} else {
				float pitch = landmark.XAngle;
				float yaw = landmark.YAngle;
				float roll = landmark.ZAngle;

				if (Math.abs(pitch) > HEAD_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(yaw) > MOUTH_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(roll)>MOUTH_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else {
					float leftEyeLeftX = (landmark.landmarks[0]+landmark.landmarks[2]+landmark.landmarks[4]+landmark.landmarks[6]+landmark.landmarks[8]+landmark.landmarks[10]+landmark.landmarks[12]+landmark.landmarks[14])/8;
					float leftEyeLeftY = (landmark.landmarks[1]+landmark.landmarks[3]+landmark.landmarks[5]+landmark.landmarks[7]+landmark.landmarks[9]+landmark.landmarks[11]+landmark.landmarks[13]+landmark.landmarks[15])/8;

					float leftEyeRightX = (landmark.landmarks[16]+landmark.landmarks[18]+landmark.landmarks[20]+landmark.landmarks[22]+landmark.landmarks[24]+landmark.landmarks[26]+landmark.landmarks[28]+landmark.landmarks[30])/8;
					float leftEyeRightY = (landmark.landmarks[17]+landmark.landmarks[19]+landmark.landmarks[21]+landmark.landmarks[23]+landmark.landmarks[25]+landmark.landmarks[27]+landmark.landmarks[29]+landmark.landmarks[31])/8;

					//嘴唇
					float distance1 = (landmark.landmarks[108]-landmark.landmarks[96])*(landmark.landmarks[108]-landmark.landmarks[96]) + (landmark.landmarks[109]-landmark.landmarks[97])*(landmark.landmarks[109]-landmark.landmarks[97]);
					float distance2 = (landmark.landmarks[114]-landmark.landmarks[102])*(landmark.landmarks[114]-landmark.landmarks[102]) + (landmark.landmarks[115]-landmark.landmarks[103])*(landmark.landmarks[115]-landmark.landmarks[103]);

					float eyeDistance = (leftEyeRightX-leftEyeLeftX)*(leftEyeRightX-leftEyeLeftX)+(leftEyeRightY-leftEyeLeftY)*(leftEyeRightY-leftEyeLeftY);

					if(eyeDistance!=0) {
						float mouth1Distance=(float) (Math.sqrt(distance1));
						float mouth2Distance=(float) (Math.sqrt(distance2));
						mouthRes[0] = mouth1Distance / ((float)Math.sqrt(eyeDistance));
						mouthRes[1] = mouth2Distance / ((float)Math.sqrt(eyeDistance));
						aamResult.setEyesDistance((float)Math.sqrt(eyeDistance));
					}else{
						mouthRes[0] = 0.0f;
						mouthRes[1] = 0.0f;
					}
					aamResult.setAamResult(mouthRes);
 				}
			}
		}
		return aamResult;
	}

	/**
	 * Reports YAngle once XAngle and ZAngle are both within 0.40, and returns early with face
	 * status -1 when the landmark native returns 0. checkHeadLeft and checkHeadRight run exactly
	 * these steps. None of the three tells direction apart; the angle's sign is passed through
	 * unchanged.
	 */
	public AamResult checkHeadShake(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] shakeRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float pitch = landmark.XAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(pitch) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				shakeRes[0] = landmark.YAngle;
				aamResult.setAamResult(shakeRes);
 			}
		}
		return aamResult;
	}

	/**
	 * Same gates and same reported value (YAngle) as checkHeadShake.
	 */
	public AamResult checkHeadLeft(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] leftRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float pitch = landmark.XAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(pitch) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				leftRes[0] = landmark.YAngle;
				aamResult.setAamResult(leftRes);
 			}
		}
		return aamResult;
	}


	/**
	 * Same gates and same reported value (YAngle) as checkHeadShake.
	 */
	public AamResult checkHeadRight(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] rightRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float pitch = landmark.XAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(pitch) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				rightRes[0] = landmark.YAngle;
				aamResult.setAamResult(rightRes);
 			}
		}
		return aamResult;
	}
	/**
	 * Reports XAngle once YAngle and ZAngle are both within 0.40. checkHeadFront and
	 * checkHeadUpDown perform identical steps.
	 */
	public AamResult checkHeadNod(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] nodRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float yaw = landmark.YAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(yaw) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				nodRes[0] = landmark.XAngle;
				aamResult.setAamResult(nodRes);
 			}
		}
		return aamResult;
	}
	/**
	 * Identical to checkHeadNod: gates on yaw and roll and reports XAngle.
	 */
	public AamResult checkHeadFront(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] frontRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float yaw = landmark.YAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(yaw) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				frontRes[0] = landmark.XAngle;
				aamResult.setAamResult(frontRes);
 			}
		}
		return aamResult;
	}
	/**
	 * Identical to checkHeadNod: gates on yaw and roll and reports XAngle.
	 */
	public AamResult checkHeadUpDown(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] upRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float yaw = landmark.YAngle;
			float roll = landmark.ZAngle;
			if (Math.abs(yaw) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(roll)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				upRes[0] = landmark.XAngle;
				aamResult.setAamResult(upRes);
 			}
		}
		return aamResult;
	}
	/**
	 * Reports ZAngle, gated on YAngle and XAngle both being within 0.40.
	 */
	public AamResult checkHeadYaw(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		float[] shakeRes = new float[1];
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int detectRes = fras_landmarks(yuv, w, h, landmark);
			if (detectRes == 0) {
				// No face: as in checkMouthAction, face status -1 and landmark is not read.
				aamResult.setFaceStatus(-1);
				return aamResult;
			}
			float yaw = landmark.YAngle;
			float pitch = landmark.XAngle;
			if (Math.abs(yaw) > HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else if (Math.abs(pitch)>HEAD_CONTROLLER) {
				aamResult.setFaceStatus(-2);
			} else {
				shakeRes[0] = landmark.ZAngle; // roll
				aamResult.setAamResult(shakeRes);
 			}
		}
		return aamResult;
	}
	/**
	 * Combines the eye-status native with the six-pair mouth measure and applies no pose gate. The
	 * result array is [eye status as float, mouth ratio].
	 */
	public AamResult checkPrepare(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			// getEyeStatus repeats the flag test, but the flag is already true here, so -3 cannot
			// come back. Only -1 is treated as no face; any other native value goes on to read the
			// landmark array.
			int eyeClose = getEyeStatus(yuv, w, h, landmark);
			if (-1 == eyeClose) {
				aamResult.setFaceStatus(-1);
			} else{
				float leftEyeLeftX = (landmark.landmarks[0]+landmark.landmarks[2]+landmark.landmarks[4]+landmark.landmarks[6]+landmark.landmarks[8]+landmark.landmarks[10]+landmark.landmarks[12]+landmark.landmarks[14])/8;
				float leftEyeLeftY = (landmark.landmarks[1]+landmark.landmarks[3]+landmark.landmarks[5]+landmark.landmarks[7]+landmark.landmarks[9]+landmark.landmarks[11]+landmark.landmarks[13]+landmark.landmarks[15])/8;

				float leftEyeRightX = (landmark.landmarks[16]+landmark.landmarks[18]+landmark.landmarks[20]+landmark.landmarks[22]+landmark.landmarks[24]+landmark.landmarks[26]+landmark.landmarks[28]+landmark.landmarks[30])/8;
				float leftEyeRightY = (landmark.landmarks[17]+landmark.landmarks[19]+landmark.landmarks[21]+landmark.landmarks[23]+landmark.landmarks[25]+landmark.landmarks[27]+landmark.landmarks[29]+landmark.landmarks[31])/8;
				//嘴唇
				float distance1 = (landmark.landmarks[132]-landmark.landmarks[124])*(landmark.landmarks[132]-landmark.landmarks[124]) + (landmark.landmarks[133]-landmark.landmarks[125])*(landmark.landmarks[133]-landmark.landmarks[125]);
				float distance2 = (landmark.landmarks[134]-landmark.landmarks[122])*(landmark.landmarks[134]-landmark.landmarks[122]) + (landmark.landmarks[135]-landmark.landmarks[123])*(landmark.landmarks[135]-landmark.landmarks[123]);
				float distance3 = (landmark.landmarks[130]-landmark.landmarks[126])*(landmark.landmarks[130]-landmark.landmarks[126]) + (landmark.landmarks[131]-landmark.landmarks[127])*(landmark.landmarks[131]-landmark.landmarks[127]);
				float distance4 = (landmark.landmarks[114]-landmark.landmarks[102])*(landmark.landmarks[114]-landmark.landmarks[102]) + (landmark.landmarks[115]-landmark.landmarks[103])*(landmark.landmarks[115]-landmark.landmarks[103]);
				float distance5 = (landmark.landmarks[116]-landmark.landmarks[100])*(landmark.landmarks[116]-landmark.landmarks[100]) + (landmark.landmarks[117]-landmark.landmarks[101])*(landmark.landmarks[117]-landmark.landmarks[101]);
				float distance6 = (landmark.landmarks[112]-landmark.landmarks[104])*(landmark.landmarks[112]-landmark.landmarks[104]) + (landmark.landmarks[113]-landmark.landmarks[105])*(landmark.landmarks[113]-landmark.landmarks[105]);

				float eyeDistance = (leftEyeRightX-leftEyeLeftX)*(leftEyeRightX-leftEyeLeftX)+(leftEyeRightY-leftEyeLeftY)*(leftEyeRightY-leftEyeLeftY);
				// The eye span is recorded only when it is non-zero, and in the zero case the
				// mouth ratio falls back to 0, as in checkMouthAction.
				if(eyeDistance!=0) {
					aamResult.setEyesDistance((float)Math.sqrt(eyeDistance));
				}
				float[] calcResult = new float[2];
				calcResult[0] = eyeClose;
				if(eyeDistance!=0) {
					float mouthDistance=((float)Math.sqrt(distance1)+(float)Math.sqrt(distance2)+(float)Math.sqrt(distance3)+(float)Math.sqrt(distance4)+(float)Math.sqrt(distance5)+(float)Math.sqrt(distance6))/6;
					calcResult[1] = mouthDistance / ((float)Math.sqrt(eyeDistance));
				}else{
					calcResult[1] = 0.0f;
				}
				aamResult.setAamResult(calcResult);
			}
		}
		return aamResult;
	}
	/**
	 * Gates roll and yaw at 0.40 but pitch at the tighter literal 0.3, then returns the eye status
	 * alone. The eye centroids are computed only to record the eye span.
	 */
	public AamResult checkBlink(byte[] yuv, int w, int h, LandMarkResult landmark) {
		AamResult aamResult = new AamResult();
		if (!sInitialized) {
			aamResult.setEngineStatus(-1);
		} else {
			int eyeClose = getEyeStatus(yuv, w, h, landmark);
			if (-1 == eyeClose) {
				aamResult.setFaceStatus(-1);
			} else {
				float pitch = landmark.XAngle;
				float yaw = landmark.YAngle;
				float roll = landmark.ZAngle;
				if (Math.abs(roll) > HEAD_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(yaw) > HEAD_CONTROLLER) {
					aamResult.setFaceStatus(-2);
				} else if (Math.abs(pitch) > 0.3f) {
					aamResult.setFaceStatus(-2);
				} else {
					float leftEyeLeftX = (landmark.landmarks[0] + landmark.landmarks[2] + landmark.landmarks[4] + landmark.landmarks[6] + landmark.landmarks[8] + landmark.landmarks[10] + landmark.landmarks[12] + landmark.landmarks[14]) / 8;
					float leftEyeLeftY = (landmark.landmarks[1] + landmark.landmarks[3] + landmark.landmarks[5] + landmark.landmarks[7] + landmark.landmarks[9] + landmark.landmarks[11] + landmark.landmarks[13] + landmark.landmarks[15]) / 8;

					float leftEyeRightX = (landmark.landmarks[16] + landmark.landmarks[18] + landmark.landmarks[20] + landmark.landmarks[22] + landmark.landmarks[24] + landmark.landmarks[26] + landmark.landmarks[28] + landmark.landmarks[30]) / 8;
					float leftEyeRightY = (landmark.landmarks[17] + landmark.landmarks[19] + landmark.landmarks[21] + landmark.landmarks[23] + landmark.landmarks[25] + landmark.landmarks[27] + landmark.landmarks[29] + landmark.landmarks[31]) / 8;

					float eyeDistance = (leftEyeRightX-leftEyeLeftX)*(leftEyeRightX-leftEyeLeftX)+(leftEyeRightY-leftEyeLeftY)*(leftEyeRightY-leftEyeLeftY);
					if(eyeDistance!=0) {
						aamResult.setEyesDistance((float)Math.sqrt(eyeDistance));
					}
					float[] calcResult = new float[1];
					calcResult[0] = eyeClose;
					aamResult.setAamResult(calcResult);
				}
			}
		}
		return aamResult;
	}

	// -3 if the engine is not initialized, otherwise the native eye status
	public int getEyeStatus(byte[] yuv, int w, int h, LandMarkResult landmark) {
		int eyeStatus = -3;
		if (!sInitialized) {
			eyeStatus = -3;
		} else {
			eyeStatus = fras_check_eyes_open(yuv, w, h, landmark);
		}
		return eyeStatus;
	}

	// -3 if the engine is not initialized, otherwise the native eye status
	public int getEyeStatus(Bitmap mBitmap, LandMarkResult landmarkResult) {
		// Same gray conversion as detectFace(Bitmap, ...), feeding the gray eye-status native.
		if (sInitialized) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();

			int[] pixels = new int[w * h];

			int index = 0;
			mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			byte[] yuv = new byte[w * h];
			for (int j = 0; j < w * h; j++) {
				int r = (pixels[index] >> 16) & 0xff;
				int g = (pixels[index] >> 8) & 0xff;
				int b = pixels[index] & 0xff;

				yuv[index] = (byte) ((306 * r + 601 * g
						+ 117 * b) >> 10);
				index++;
			}
			return fras_check_eyes_open_gray(yuv, w, h, landmarkResult);
		} else {
			return -3;
		}
	}

	/**
	 * Returns -1.0f when the flag is false; otherwise it returns the native quality score for the
	 * caller's frame.
	 */
	public float detectQuality(byte[] yuv, int w, int h, LandMarkResult landMarkResult) {
		if (!sInitialized) {
			return -1.0f;
		}
		return fras_detect_quality(yuv, w, h, landMarkResult);
	}

	/**
	 * Gray-converting twin of detectQuality(byte[], ...), with the same -1.0f result when the flag
	 * is false.
	 */
	public float detectQuality(Bitmap mBitmap, LandMarkResult landMarkResult) {
		if (sInitialized) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();

			int[] pixels = new int[w * h];

			int index = 0;
			mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			byte[] yuv = new byte[w * h];
			for (int j = 0; j < w * h; j++) {
				int r = (pixels[index] >> 16) & 0xff;
				int g = (pixels[index] >> 8) & 0xff;
				int b = pixels[index] & 0xff;

				yuv[index] = (byte) ((306 * r + 601 * g
						+ 117 * b) >> 10);
				index++;
			}
			return fras_detect_quality_gray(yuv, w, h, landMarkResult);
		} else {
			return -1.0f;
		}
	}

	/**
	 * Calls the native teardown without testing the shared flag and without clearing it.
	 */
	public void destroyEngine() {
		fras_destroy();
	}

	/**
	 * The non-gray natives take the caller's frame (parameter named nv21). The *_gray natives take
	 * the w*h one-byte-per-pixel buffer built by the Bitmap overloads.
	 */
	private native int fras_initialize(String key, String modelFilePath,String modelDetectPath,String modelLBPPath, int camera_width, int camera_height, int camera_type);

	private native int fras_detect(byte[] nv21, int width, int height, LandMarkResult landmarks);

	private native int fras_detect_gray(byte[] gray, int width, int height, LandMarkResult landmarks);

	private native int fras_landmarks(byte[] nv21, int width, int height, LandMarkResult landmarks);

	private native int fras_landmarks_gray(byte[] gray, int width, int height, LandMarkResult landmarks);

	private native int fras_check_eyes_open(byte[] nv21, int width, int height, LandMarkResult landmarks);

	private native int fras_check_eyes_open_gray(byte[] gray, int width, int height, LandMarkResult landmarks);

	private native float fras_detect_quality(byte[] nv21, int width, int height, LandMarkResult landmarks);

	private native float fras_detect_quality_gray(byte[] gray, int width, int height, LandMarkResult landmarks);

	private native void fras_destroy();

	/**
	 * Called once, from the static initializer; its sign decides the initial value of the shared
	 * flag.
	 */
	private static native int nativeClassInit();

	/**
	 * Only defers to Object.finalize; native teardown happens solely through destroyEngine.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
