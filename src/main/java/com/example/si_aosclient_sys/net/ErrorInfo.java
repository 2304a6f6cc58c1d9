/*
 * Pairs each server result code with the Chinese message shown to the user. getErrorMsg does a
 * linear scan over all constants for an exact, case-sensitive code match and returns null when
 * none matches. PostHandler.handleErrorCode relies on that null to fall back to its own text. The
 * setters change fields on the shared constants, so a change affects every later lookup.
 */
package com.example.si_aosclient_sys.net;

public enum ErrorInfo {

	SUCCESS("SUCCESS","成功"),

	NOLIB("NOLIB","库无"),
	
	RNCONSISTENT("RNCONSISTENT","实名一致"),
	
	RNINCONSISTENT("RNINCONSISTENT","实名不一致"),
	
	RPCONSISTENT("RPCONSISTENT","本人一致"),
	
	RPINCONSISTENT("RPINCONSISTENT","本人不一致"),
	
	IDPHOTONEXIST("IDPHOTONEXIST","身份证照片不存在"),
	
	IDCARDCONSISTENT("IDCARDCONSISTENT","证件验证通过"),
	
	IDCARDINCONSISTENT("IDCARDINCONSISTENT","证件验证不通过"),
	
	SVCONSISTENT("SVCONSISTENT","自证通过"),
	
	SVINCONSISTENT("SVINCONSISTENT","自证不通过"),
	
	ERR1001 ("ERR1001", "未找到用户"),
	
	ERR1002 ("ERR1002", "数据格式不正确"),
	
	ERR1003 ("ERR1003", "操作数据库失败(系统错误)"),
	
	ERR1004 ("ERR1004", "非法访问,无权限"),
	
	ERR1005 ("ERR1005", "没有需要验证的数据,空数据"),
	
	ERR1006 ("ERR1006", "数据MD5不正确"),
	
	ERR1007 ("ERR1007", "帐号被停用"),
	
	ERR1008 ("ERR1008", "参数不完整"),
	
	ERR1009 ("ERR1009", "3DES加解密失败"),
	
	ERR1010 ("ERR1010", "info信息为空"),
	
	ERR1011 ("ERR1011", "照片质量不合格"),
	
	ERR1012 ("ERR1012", "身份证正面解析失败"),	
	
	ERR1013 ("ERR1013", "身份证反面解析失败"),
	
	ERR1014 ("ERR1014", "身份证号格式不正确"),	
	
	ERR1015 ("ERR1015", "取结果接口info信息为空"),
	
	ERR1016 ("ERR1016", "正在验证中"),

	ERR1017 ("ERR1017", "在一定月数下已经验证过"), 
	
	ERRNO1("ERRNO1","不在参保地区"),
	
	ERR9999("ERR9999","系统异常，请稍后重试"),
	
	FAIL("FAIL","失败")
	;

	private String errorCode;
	
	
	private String errorMsg;

	private ErrorInfo(String errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	/**
	 * Example: "ERR1008" returns "参数不完整". "err1008" or "no1" returns null. A null argument also
	 * yields null, because equals(null) is false.
	 */
	public static String getErrorMsg(String errorCode) {
		for (ErrorInfo e : values()) {
			if (e.getErrorCode().equals(errorCode)) {
				return e.getErrorMsg();
			}
		}
		return null;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}		
	
}
