package com.fenratro.servicerainbow.data.model

/**
 * value is the percent done; stage is the string resource id of the current stage.
 */
data class Progress(val value: Int, val stage: Int)
