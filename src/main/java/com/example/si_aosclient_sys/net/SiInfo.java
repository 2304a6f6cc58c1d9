/*
 * Static holder for one insurance application's data, shared across screens. It holds personal
 * details, the insured region, household address names and ids, photos, the verification result,
 * the service serial number, the payment amount and business type, and WeChat pay flags. Every
 * field is static, so all readers see the same values until clearParams resets them. clearParams
 * restores the insurance type pair "3" and its label together and nulls all four bitmaps. It does
 * not touch wxpayresult or wxFlag.
 */
package com.example.si_aosclient_sys.net;

import android.graphics.Bitmap;

public class SiInfo {

	public static String name = "";
	// 身份证
	public static String idnum = "";
	//单位
	public static String unit = "";
	// 参保地区域id
	public static String insurance_regionid = "";
	// 住房所在地区id
	public static String cuhome_region_id = "";
	// 住房所在区域详细地址
	public static String cuhome_address = "";
	// 手机号码
	public static String user_telephone = "";
	//参保类型默认为城乡居民养老保险
	public static String insurancetype = "3";
	/**
	 * This label must match insurancetype; clearParams resets the two together.
	 */
	public static String insurancetypeCH = "城乡居民养老保险";
	//照片
	public static Bitmap p1,p2,p3,nowShoot;
	
	// 参保地区域
	public static String regionalName = "";

	/**
	 * Starts at 0 and returns to 0 in clearParams.
	 */
	public static int addressType;
	// 户籍地址的省、市、区、街道代表、委员会
	public static String province = "";
	public static String city = "";
	public static String district = "";
	public static String street = "";
	public static String committee = "";

	// 户籍地址的省、市、区、街道代表、委员会的ID
	public static String provinceId = "";
	public static String cityId = "";
	public static String districtId = "";
	public static String streetId = "";
	public static String committeeId = "";
	
	public static String cardPhoto = "";
	// 实名验证结果
	public static String verifyResult = "";
	// 服务流水号
	public static String sn = "";
	
	// 支付金额
	public static String pay_money = "";
	// 业务类型
	public static String services_type = "";
	
	/**
	 * Starts at -1 and is not reset by clearParams, so a value from an earlier payment stays until
	 * something else sets it.
	 */
	public static int wxpayresult = -1;
	
	public static boolean wxFlag = false;

	/**
	 * 清除数据
	 */
	public static void clearParams() {
		name = "";
		idnum = "";
		unit = "";
		insurance_regionid = "";
		cuhome_region_id = "";
		cuhome_address = "";
		user_telephone = "";
		insurancetype = "3";
		insurancetypeCH = "城乡居民养老保险";
		p1 = null;
		p2 = null;
		p3 = null;
		regionalName = "";
		addressType = 0;
	    province = "";
	    city = "";
	    district = "";
	    street = "";
	    committee = "";
	    
	    provinceId = "";
	    cityId = "";
	    districtId = "";
	    streetId = "";
	    committeeId = "";
	    
		// nowShoot is nulled together with p1 to p3, so no photo from a previous application stays
		// referenced after clearing.
		nowShoot = null;
		cardPhoto = "";
		verifyResult = "";
		sn = "";
		
		// 支付金额
		pay_money = "";
		// 业务类型
		services_type = "";
	}
}
