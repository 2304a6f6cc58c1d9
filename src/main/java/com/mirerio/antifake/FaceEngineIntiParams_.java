/*
 * Bundles the settings for one engine setup into a single serializable bean, filled either through
 * the all-arguments constructor or through setters. Each value is kept exactly as given: arrays,
 * the order list and the streams are stored and returned by reference, so a change made by the
 * caller shows up here. The boxed Integer fields stay null until they are set, so unboxing them
 * before that throws NullPointerException.
 */
package com.mirerio.antifake;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class FaceEngineIntiParams_ implements Serializable{
	private static final long serialVersionUID = -5208710187651454260L;

	/** license key */
	private String key;
	
	/** face detection order list */
	private List<Integer> orderList;  

	/** difficulty degree */
    private Integer difficultyDegree;      
    
    /** threshold[0] pitch threshold[1] yaw threshold[2] roll */
    private float [] threshold;
    
    /**sensitivity*/
	private float [] sensitivity;

    /**time controller*/
	private int [] timeController;
	
	/**face rect*/
	private float [] faceRect;
 
	/**width:size of preview*/
	private Integer width;
	
	/**height: size of preview*/
	private Integer height;

	/**face engine Model*/
	private InputStream [] modelInput;
    
	/** camera type*/
    private Integer cameraType;

	private Integer chance;

	/**
	 * Leaves every field null, since all of them are object or array types.
	 */
	public FaceEngineIntiParams_(){   	
	}

	/**
	 * Assigns each argument to the field of the same name with no checks or copies; the argument
	 * order follows the field declarations.
	 */
	public FaceEngineIntiParams_(String key, List<Integer> orderList,Integer difficultyDegree, float [] threshold, float [] sensitivity
			, int [] timeController, float [] faceRect, Integer width, Integer height, InputStream [] modelInput, Integer cameraType, Integer chance){
		this.key = key;
		this.orderList = orderList;
		this.difficultyDegree = difficultyDegree;
		this.threshold = threshold;
		this.sensitivity = sensitivity;
		this.timeController = timeController;
		this.faceRect = faceRect;
		this.width = width;
		this.height = height;
		this.modelInput = modelInput;
		this.cameraType = cameraType;
		this.chance = chance;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<Integer> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Integer> orderList) {
		this.orderList = orderList;
	}

	public Integer getDifficultyDegree() {
		return difficultyDegree;
	}

	public void setDifficultyDegree(Integer difficultyDegree) {
		this.difficultyDegree = difficultyDegree;
	}

	/**
	 * By the field's own comment, index 0 is pitch, 1 is yaw and 2 is roll. The length is never
	 * checked, so an array shorter than 3 fails only when a reader indexes it.
	 */
	public float [] getThreshold() {
		return threshold;
	}

	public void setThreshold(float [] threshold) {
		this.threshold = threshold;
	}

	public float [] getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(float [] sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int [] getTimeController() {
		return timeController;
	}

	public void setTimeController(int [] timeController) {
		this.timeController = timeController;
	}
 
	public float []getFaceRect() {
		return faceRect;
	}
 
	public void setFaceRect(float [] faceRect) {
		this.faceRect = faceRect;
	}
 
	public Integer getWidth() {
		return width;
	}
 
	public void setWidth(Integer width) {
		this.width = width;
	}
 
	public Integer getHeight() {
		return height;
	}
 
	public void setHeight(Integer height) {
		this.height = height;
	}

	/**
	 * The same stream objects are returned each time. Reading one consumes it, so a second reader
	 * sees only the bytes that are left.
	 */
	public InputStream [] getModelInput() {
		return modelInput;
	}

	public void setModelInput(InputStream [] modelInput) {
		this.modelInput = modelInput;
	}

	public Integer getCameraType() {
		return cameraType;
	}

	public void setCameraType(Integer cameraType) {
		this.cameraType = cameraType;
	} 
	
	public Integer getChance() {
		return chance;
	}
	
	public void setChance(Integer chance) {
		this.chance = chance;
	} 
}
