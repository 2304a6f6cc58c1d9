/*
 * Pulls resultStatus and result out of a payment answer string; other fields are skipped, and both
 * stay "" for null input or a missing field.
 */
package com.example.si_aosclient_sys.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	/**
	 * The lazy value ends only at a } followed by ;name={ or the end, so a ; inside a value
	 * survives: result={partner="1";total_fee="30.00"} yields partner="1";total_fee="30.00".
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		Matcher m = FIELD.matcher(raw);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
