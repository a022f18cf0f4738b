package com.fenratro.servicerainbow.data.model

/**
 * A proxy location; locale "all" stands for any. Stored through Hawk as the selected server.
 */
data class Server(
    val locale: String,
    val ping: String,
    val id: Int,
    val signal: Int,
    var isSelected: Boolean
)
