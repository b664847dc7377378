package com.velvalio.aczst;

/**
 * The result string that PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
