/*
 * Stand-in for Alipay's payment SDK (a billing service, not rebuilt): pay() always answers that
 * the user cancelled (resultStatus 6001), so no order is ever paid here. Only code among the tests,
 * in this package, may give it another answer, through the package-private field answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.function.Function;

public class PayTask {

	/** Order info in, result string out. */
	static Function<String, String> answer = new Function<String, String>() {
		@Override
		public String apply(String orderInfo) {
			return "resultStatus={6001};memo={payment cancelled};result={}";
		}
	};

	public PayTask(Activity activity) {
	}

	/** Blocks until the payment ends and returns its result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return answer.apply(orderInfo);
	}
}
