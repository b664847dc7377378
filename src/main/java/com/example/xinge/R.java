package com.example.xinge;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int app_name = 2131236479;

		private string() {
		}
	}

}
