/*
 * Holds shared string key constants in one object so other code can use the same names. Nothing
 * here reads or stores values under them.
 */
package com.fenratro.servicerainbow

object Constans {
	const val KEY_LAUNCH: String = "launch"
	const val KEY_RATE: String = "rate"
	const val KEY_SERVER: String = "server"
	const val KEY_RUNNING: String = "running"
	const val KEY_AMOUNT_LAUNCH: String = "amount_launch"
	const val KEY_COUNT_SECONDS: String = "count_seconds"
	const val KEY_INTER_TYPE: String = "inter_type"
	const val KEY_NATIVE_TYPE: String = "native_type"
	const val KEY_PROXY_ID: String = "proxy_id"
}
