package service

import org.daltavio.blackhole.command.Command

/**
 * Runs shell commands for the app's screens; one per process, from MyApplication.
 */
class AppService {
    /**
     * The command's output lines.
     */
    fun execute(command: String): List<String> = Command.enter(command).out
}
