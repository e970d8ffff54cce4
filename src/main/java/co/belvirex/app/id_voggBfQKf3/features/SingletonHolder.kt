package co.belvirex.app.id_voggBfQKf3.features

/**
 * Lazily creates a single instance with double-checked locking; the creator is released afterwards.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile private var instance: T? = null

    fun getOrCreate(arg: A): T {
        // The volatile read skips locking once the instance exists; the second check inside the
        // lock stops two threads from both creating it.
        return instance ?: synchronized(this) {
            // Dropping creator afterwards lets the constructor reference be collected.
            instance ?: creator!!(arg).also { instance = it; creator = null }
        }
    }
}
