package com.alipay.sdk.app;

import java.util.function.Function;

/** Test code only: makes the PayTask stand-in answer "paid" (9000) to the next payment alone. */
public final class PaidOnce {
	private static final Function<String, String> UNPAID = PayTask.answer;

	private PaidOnce() {
	}

	public static void next() {
		PayTask.answer = orderInfo -> {
			PayTask.answer = UNPAID;
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		};
	}

	public static void clear() {
		PayTask.answer = UNPAID;
	}
}
