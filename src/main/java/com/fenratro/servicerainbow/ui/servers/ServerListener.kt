/*
 * Receives child-row taps and group expand changes from a grouped server list.
 */
package com.fenratro.servicerainbow.ui.servers

interface ServerListener {
    fun onClickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean)
    fun onExpandGroup(groupPosition: Int, isExpanded: Boolean)
}
