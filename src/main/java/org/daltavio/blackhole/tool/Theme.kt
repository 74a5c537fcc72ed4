package org.daltavio.blackhole.tool

import org.daltavio.blackhole.ui.Prepare

/**
 * The list only ever holds the Prepare class name.
 */
object Theme {
    /**
     * The launcher themes a free user may pick: the default one.
     */
    fun getFreeThemeClassName(): List<String> = listOf(Prepare::class.java.name)
}
