package com.sap.cloud.mobile.foundation.app.security;

public final class R {

	private R(){

	}


	public static final class string {

		private string(){

		}


		public static int clipboard_data_protected_message = 2132017332;


		public static int open_url_not_allowed = 2132017833;


		public static int print_data_not_allowed = 2132017891;
	}
}
