/*
 * Carries one frame's action data as a serializable value: the frame bitmap, an int action code,
 * three pose angles, a quality score and an eye distance.
 */
package com.mirerio.antifake;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FaceResult_ implements Serializable{
	private static final long serialVersionUID = 1L; 
	
	/** bitmap of the the action image. */
    private Bitmap actionBitmap;	
    
    /** the action type of the face. */
    private int action;	
    
    /** Aim angle of pitch direction */
	private float XAngle;

	/** Aim angle of yaw direction */
	private float YAngle;
	
	/** Aim angle of roll direction */
	private float ZAngle;
	
	/** image quality */
	private float quality;
	
	/** pupil distance */
	private float eyeDistance;
	
	public FaceResult_(){ 
	}
	
	/**
	 * Each argument is stored in the field of the same position: xAngle, yAngle and zAngle go to
	 * XAngle, YAngle and ZAngle, which the field comments describe as pitch, yaw and roll. The
	 * bitmap is kept by reference, so recycling it elsewhere also affects this result.
	 */
	public FaceResult_(Bitmap actionBitmap, int action, float xAngle, float yAngle, float zAngle, float quality, float eyeDistance){
		  this.actionBitmap = actionBitmap;
		  this.action = action;
		  this.XAngle = xAngle;
		  this.YAngle = yAngle;
		  this.ZAngle = zAngle;
		  this.quality = quality;
		  this.eyeDistance = eyeDistance;
	}
	
	public Bitmap getActionBitmap() {
		return actionBitmap;
	}

	public void setActionBitmap(Bitmap actionBitmap) {
		this.actionBitmap = actionBitmap;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public float getXAngle() {
		return XAngle;
	}

	public void setXAngle(float XAngle) {
		this.XAngle = XAngle;
	}

	public float getYAngle() {
		return YAngle;
	}

	public void setYAngle(float YAngle) {
		this.YAngle = YAngle;
	}

	public float getZAngle() {
		return ZAngle;
	}

	public void setZAngle(float ZAngle) {
		this.ZAngle = ZAngle;
	}

	public float getQuality() {
		return quality;
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}
   
	public float getEyeDistance() {
		return eyeDistance;
	}

	public void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}
}
