package com.pelrenor.qp.psz.ipay;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f05004a;
		public static final int activity_vertical_margin=0x7f05004b;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f060059;
	}
	public static final class id {
		public static final int action_settings=0x7f070018;
	}
	public static final class layout {
		public static final int activity_main=0x7f09001b;
	}
	public static final class menu {
		public static final int main=0x7f0a0000;
	}
	public static final class string {
		public static final int action_settings=0x7f0d001f;
		public static final int app_name=0x7f0d0020;
		public static final int hello_world=0x7f0d0026;
	}
}
