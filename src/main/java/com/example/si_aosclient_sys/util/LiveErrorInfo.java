/*
 * Error codes for failed liveness detection. Each value equals its constant name, and the trailing
 * comments give the cause, except for EL1007 and EL1009, which have none.
 */
package com.example.si_aosclient_sys.util;

/**
 * 活体检测失败错误码 定义
 * 
 */
public class LiveErrorInfo {
	public final static String EL1000 = "EL1000";// 非法人脸图像

	public final static String EL1001 = "EL1001";// 人脸检测超时

	public final static String EL1002 = "EL1002";// 录屏检测发现疑似翻录攻击

	public final static String EL1003 = "EL1003";// 动作检测发现疑似翻录攻击

	public final static String EL1004 = "EL1004";// 动作检测超时

	public final static String EL1005 = "EL1005";// 人脸检测失败

	public final static String EL1006 = "EL1006";// 用户主动终止检测

	public final static String EL1007 = "EL1007";

	public final static String EL1008 = "EL1008";// 虚拟摄像头

	public final static String EL1009 = "EL1009";
}
