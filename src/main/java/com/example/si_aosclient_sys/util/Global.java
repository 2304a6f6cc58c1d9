/*
 * Shared string constants: the names of the three verification kinds, the keys for passing
 * identity-image and face-comparison data back as activity results, and the result codes. The
 * result codes equal their names and match those in CommonInfo, so values from either class
 * compare equal.
 */
package com.example.si_aosclient_sys.util;

public class Global {
	/**
	 * 实名信息核实
	 */
	public final static String realnameverify = "realname";
	/**
	 * 身份证图像检测
	 */
	public final static String realcertverify = "realcert";
	/**
	 * 人脸比对
	 */
	public final static String realpersonverify = "realperson";
	/**
	 * activity-result 获取身份证图像检测数据
	 */
	public final static String realcert_obtain_result = "certResult";
	/**
	 * activity-result 获取人脸比对数据
	 */
	public final static String realperson_obtain_result = "personResult";
	/**
	 * 身份证图片是否存在
	 */
	public final static String IDPHOTONEXIST = "IDPHOTONEXIST";
	/**
	 * 身份证信息与身份证号码相一致
	 */
	public final static String IDCARDCONSISTENT = "IDCARDCONSISTENT";
	/**
	 * 身份证信息与身份证号码不相一致
	 */
	public final static String IDCARDINCONSISTENT = "IDCARDINCONSISTENT";

	/**
	 * 人脸比对结果不相一致
	 */
	public final static String RPINCONSISTENT = "RPINCONSISTENT";
	/**
	 * 人脸比对结果相一致
	 */
	public final static String RPCONSISTENT = "RPCONSISTENT";
	/**
	 * 身份证号码与姓名不相一致
	 */
	public final static String RNINCONSISTENT = "RNINCONSISTENT";
	/**
	 * 无该人员清单
	 */
	public final static String NOLIB = "NOLIB";
}
