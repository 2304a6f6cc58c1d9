/*
 * Helpers for the identity and verification screens: a per-day mismatch record kept in one file on
 * external storage, the Chinese-name and ID check-digit rules, and scaling, rotation and
 * Base64/JPEG conversion of photos.
 */
package com.example.si_aosclient_sys.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.util.Base64;

import com.mirerio.antifake.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共方法：当日不一致次数文件、身份证与姓名校验、图片转换
 */
public class FunUtil {

	private static final String DIFFER_FILE = "si_differ.json";
	/**
	 * Weight of each of the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES.
	 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	/** 18位身份证号的格式：17位数字加校验位 */
	public static final String IDNUM_FORMAT = "\\d{17}[0-9Xx]";
	// 上传照片的最大边长
	private static final int MAX_SIDE = 480;

	/**
	 * getFileStr and saveFile both use this one path, so each save replaces what the next read
	 * returns.
	 */
	private static File differFile() {
		return new File(Environment.getExternalStorageDirectory(), DIFFER_FILE);
	}

	/** 读取当日不一致次数记录，没有时返回"" */
	public static String getFileStr() {
		File file = differFile();
		if (!file.isFile()) {
			return "";
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is sized to the file and the read count bounds the decode, so an empty
			// file gives "".
			byte[] buf = new byte[(int) file.length()];
			int n = in.read(buf);
			return n > 0 ? new String(buf, 0, n, "UTF-8") : "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 保存当日不一致次数记录 */
	public static void saveFile(String str) {
		File file = differFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(str.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 姓名只允许汉字 */
	public static boolean ChineseName(String name) {
		// Accepts one or more characters from the basic CJK ideograph range; null, empty, digits,
		// spaces or Latin letters give false.
		return name != null && name.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 18位身份证号校验码（ISO 7064 MOD 11-2） */
	public static boolean getValidateCode(String idnum) {
		if (idnum == null || !idnum.matches(IDNUM_FORMAT)) {
			return false;
		}
		int sum = 0;
		// Example 110101195001010017: the weighted sum is 82, 82 % 11 = 5, and CHECK_CODES[5] is
		// '7', matching the last digit.
		for (int i = 0; i < 17; i++) {
			sum += (idnum.charAt(i) - '0') * WEIGHTS[i];
		}
		// Upper-casing lets a lower-case x pass where the expected code is X, which is remainder
		// 2.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idnum.charAt(17));
	}

	/** 压缩图片，最大边长不超过MAX_SIDE */
	public static Bitmap comp(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		// Example 960x1280: scale = 480 / 1280 = 0.375, giving 360x480 with the aspect ratio kept
		// and filtering on.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap stringtoBitmap(String str) {
		if (str == null) {
			return null;
		}
		// Accepts the unwrapped output of bitmapToBase64; BitmapFactory returns null when the
		// bytes do not decode to an image.
		byte[] bytes = Base64.decode(str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap rotaingImageView(int degrees, Bitmap bitmap) {
		return ImageUtil.getRotateBitmap(bitmap, degrees);
	}

	/** 预览帧（NV21，640x480）转图片 */
	public static Bitmap byteToBitmap(byte[] data) {
		// The frame must be NV21 at exactly 640x480, which is 640*480*3/2 bytes; the whole frame
		// is compressed to JPEG at quality 90 and decoded back.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, 640, 480, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, 640, 480), 90, out);
		byte[] jpeg = out.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** 保存图片为/sdcard/name.png */
	public static void saveMyBitmap(String name, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(new File("/sdcard", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
