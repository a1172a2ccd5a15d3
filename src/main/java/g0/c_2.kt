package g0

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class c_2 {

    private val a = mutableListOf<f_2<*>>()

    fun <T : Any> a(clazz: KClass<T>, initializer: (Any?) -> T) {
        a += f_2(clazz.java, initializer)
    }

    fun b(): ViewModelProvider.Factory {
        // Snapshots the current registrations, so later calls to a() do not affect it.
        return b_2(*a.toTypedArray())
    }

}
