/*
 * Holds constant types for the push code; FailType pairs a failure kind with an int.
 */
package com.navercorp.npush.fcm;

public class FcmConstants {
	/**
	 * The kind of a failed registration, carried as the "type" extra of a REGISTRATION intent.
	 */
	public enum FailType {
		DEFAULT(0);

		private final int value;

		FailType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
