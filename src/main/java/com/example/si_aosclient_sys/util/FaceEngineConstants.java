/*
 * Numeric command codes for liveness actions such as opening the mouth, shaking or nodding the
 * head, and blinking; the values run from 13 to 20, then 41.
 */
package com.example.si_aosclient_sys.util;

public class FaceEngineConstants {
	// 张闭嘴
	public static final int ORDER_OPEN_MOUTH = 13;

	// 检测 摇头
	public static final int ORDER_HEAD_SHAKE = 14;

	// 正 中立
	public static final int ORDER_HEAD_FRONTSHAKE = 15;

	// 检测向右摇头
	public static final int ORDER_HEAD_RIGHTSHAKE = 16;

	// 检测向左摇头
	public static final int ORDER_HEAD_LEFTSHAKE = 17;

	// 检测点头摇头
	public static final int ORDER_HEAD_NODSHAKE = 18;

	// 检测摇头
	public static final int ORDER_HEAD_YAW = 19;

	// 检测上下点头
	public static final int ORDER_HEAD_UPDOWNNOD = 20;

	//检测眨眼 
	public static final int ORDER_BLINK = 41;
}
