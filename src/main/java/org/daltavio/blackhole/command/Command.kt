/*
 * Runs shell commands through the libsu Shell, returning each Shell.Result, and reports whether
 * that shared shell has root.
 */
package org.daltavio.blackhole.command

import com.topjohnwu.superuser.Shell

object Command {
    public fun enter(command: String): Shell.Result {
        val result = Shell.cmd(command).exec()
        return result
    }

    public fun isRoot(): Boolean {
        return Shell.getShell().isRoot();
    }
}
