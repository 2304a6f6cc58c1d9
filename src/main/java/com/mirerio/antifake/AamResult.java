/*
 * Holds one engine result as a serializable value: two int status codes, a three-element float
 * array and an eye distance, all zero at construction and read or replaced through plain getters
 * and setters.
 */
package com.mirerio.antifake;

import java.io.Serializable;

public class AamResult implements Serializable{
	private static final long serialVersionUID = -6103449998919407964L;
	// engine status
	private int engineStatus = 0;
	
	private int faceStatus = 0;
	
	// classification result
	private float [] aamResult = new float[3];
	// eye's distance
	private float eyesDistance;

	
	public AamResult(){
		aamResult[0] = 0;
		aamResult[1] = 0;
		aamResult[2] = 0;
		eyesDistance = 0;
	}
	
	public int getEngineStatus() {
		return engineStatus;
	}
	public void setEngineStatus(int engineStatus) {
		this.engineStatus = engineStatus;
	}
	/**
	 * The array itself is returned, so writes through it change this object; the setter keeps the
	 * caller's reference as given, with any length or null.
	 */
	public float[] getAamResult() {
		return aamResult;
	}
	public void setAamResult(float[] aamResult) {
		this.aamResult = aamResult;
	}
	public float getEyesDistance() {
		return eyesDistance;
	}
	public void setEyesDistance(float eyesDistance) {
		this.eyesDistance = eyesDistance;
	}

	public int getFaceStatus() {
		return faceStatus;
	}

	public void setFaceStatus(int faceStatus) {
		this.faceStatus = faceStatus;
	}
}
