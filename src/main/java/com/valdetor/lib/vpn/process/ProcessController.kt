/*
 * Owns at most one child process: starting a process replaces any previous one, and stopping
 * destroys the process and clears the reference.
 */
package com.valdetor.lib.vpn.process

import com.garvira.commonlibrary.util.Logger

open class ProcessController {

    var process: Process? = null
        private set

    /**
     * exitValue throws while the process is still running, so the exception means it is running;
     * with no process, the result is false.
     */
    private fun isRunning(): Boolean {
        return try {
            process?.exitValue()
            false
        } catch (ex: IllegalThreadStateException) {
            true
        }
    }

    @Synchronized
    protected fun stopProcess() {
        process?.destroy()
        process = null
    }

    protected fun startProcess(
        commands: List<String>,
        environment: Map<String, String>? = null,
        pre: ((ProcessBuilder) -> Unit)? = null
    ): Boolean {
        try {
            stopProcess()
            val builder = ProcessBuilder(commands)
            if (environment != null) {
                builder.environment().putAll(environment)
            }
            if (pre != null) {
                pre(builder)
            }
            process = builder.start()
            // Gives the binary 250 ms to fail early; a process that has already exited by then
            // counts as a failed start.
            Thread.sleep(250)
            return isRunning()
        } catch (e: Exception) {
            Logger.debugTagged("","start process failed : ${e.message}")
        }
        return false
    }
}
