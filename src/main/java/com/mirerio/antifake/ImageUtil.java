/*
 * Rotates a whole bitmap by the given degrees through a Matrix, without filtering; the result
 * takes the size of the rotated bounds.
 */
package com.mirerio.antifake;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	/**
	 * rotate angle
	 */
	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
	}
}
