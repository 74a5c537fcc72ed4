package locks

object Locks {
    /**
     * Held while a shortcut opens an app, so two taps do not run at once.
     */
    @JvmField
    val LOCK = Any()
}
