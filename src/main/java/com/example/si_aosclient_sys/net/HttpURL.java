/*
 * Holds the server endpoint addresses. Every constant except VERIFYAPI is SERVERURL followed by a
 * /clientinterface/ path, so changing SERVERURL moves all of those endpoints together.
 */
package com.example.si_aosclient_sys.net;

public class HttpURL {

	/**
	 * This has no trailing slash because each path appended below starts with "/".
	 */
	private static final String SERVERURL = "http://api.example";

	// 验证api
	public final static String VERIFYAPI = "http://verify.example/verify/verifyApi.do";

	public final static String PHONEMODELINFO = SERVERURL+"/clientinterface/phoneModelInfo.do";

	public final static String IDCARDANDPHOTO = SERVERURL+"/clientinterface/idcardAndPhoto.do";

	public final static String CHECKRESULT = SERVERURL+"/clientinterface/vLIByUserIdNumAndNuam.do";

	public final static String GETVERIFYPERSONRESULT = SERVERURL+"/clientinterface/getResultBySn.do";

	public final static String GETAREAS = SERVERURL+"/clientinterface/getAreas.do";
	
	public final static String SAVEAPPEALINFO = SERVERURL+"/clientinterface/saveAppealInfo.do";

	public final static String GETPAYINFOBYSN = SERVERURL+"/clientinterface/getPayInfoBySn.do";
	
	public final static String SOCIALINSURANCEINFOADD = SERVERURL+"/clientinterface/socialInsuranceInfoAdd.do";

	
	
}
