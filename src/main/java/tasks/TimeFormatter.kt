package tasks

import com.melvovo.jvm.lib.MyJvmTool

object TimeFormatter {
    /**
     * A duration in its largest whole unit.
     */
    fun format(millis: Long): String = MyJvmTool.millisToTimeString(millis)
}
