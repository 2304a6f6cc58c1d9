/*
 * Holds keys under which user, region and status values are stored, plus result-code strings for
 * identity and face checks; Update uses ISUPDATE to store the update flag through UserShare. The
 * region keys are non-final statics, so any code can reassign them at runtime, and every later
 * read then sees the new key. The result-code strings equal their names and match those in Global,
 * so values taken from either class compare equal.
 */
package com.example.si_aosclient_sys.util;

public class CommonInfo {
	/**
	 * 应用平台ID
	 */
	public static final String WXAPPID="YOUR_WX_APP_ID";
	/**
	 * 用户手机号码在Share文件中存贮标记
	 */
	public static final String MOBILE = "si_mobile";

	/**
	 * 用户姓名在Share文件中存贮标记
	 */
	public static final String NAME = "si_name";

	/**
	 * 用户身份证号码在Share文件中存贮标记
	 */
	public static final String IDNUM = "si_idnum";

	/**
	 * 用户当前住详细住址在Share文件中存贮标记
	 */
	public static final String NOWADDRESS = "si_nowAddress";

	/**
	 * 版本信息在Share文件中存贮标记
	 */
	public static final String VERSION = "si_version";

	/**
	 * 手机版本是否更新
	 */
	public static final String ISUPDATE = "si_isupdate";

	/**
	 * 用户所属区域等详细信息
	 */
	public static String province = "si_province";
	public static String city = "si_city";
	public static String district = "si_district";
	public static String street = "si_street";
	public static String committee = "si_committee";

	/**
	 * 用户所属区域号
	 */
	public static String provinceId = "si_provinceId";
	public static String cityId = "si_cityId";
	public static String districtId = "si_districtId";
	public static String streetId = "si_streetId";
	/**
	 * committeeId holds the key "si_gsId"; the "si_committeeId" key belongs to CUHOME_REGION_ID
	 * below, so renaming either could make two fields share one key.
	 */
	public static String committeeId = "si_gsId";

	// 公积金
	public static String CUHOME_REGION_ID = "si_committeeId";
	public static String ADDRESSTYPE = "si_addressType";
	public static String CUHOME_ADDRESS = "si_cuhome_address";

	//社保
	public static String INSURANCE_REGIONID = "si_insurance_regionid";

	public static final String SITYPE = "si_sitype";

	/**
	 * 用户所属公司标识
	 */
	public static final String COMPANY = "si_company";

	/**
	 * A compile-time boolean constant rather than a storage key.
	 */
	public static final boolean isVerifyDiffer = false;
	/**
	 * 用户是否在黑名单列表中
	 */
	public static final String BLACKLIST = "si_Blacklist";
    /**
     * 身份证图片是否存在
     */
    public static final String IDPHOTONEXIST = "IDPHOTONEXIST";

    /**
     * 身份证信息与身份证号码相一致
     */
    public static final String IDCARDCONSISTENT = "IDCARDCONSISTENT";
    /**
     * 身份证信息与身份证号码不相一致
     */
    public static final String IDCARDINCONSISTENT = "IDCARDINCONSISTENT";

    /**
     * 人脸比对结果不相一致
     */
    public static final String RPINCONSISTENT = "RPINCONSISTENT";
    /**
     * 人脸比对结果相一致
     */
    public static final String RPCONSISTENT = "RPCONSISTENT";
    /**
     * 身份证号码与姓名不相一致
     */
    public static final String RNINCONSISTENT = "RNINCONSISTENT";
    /**
     * 无该人员清单
     */
    public static final String NOLIB = "NOLIB";
}
