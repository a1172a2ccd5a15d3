package g0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// The factory that c_2 builds: creates a ViewModel through the initializer registered for its class.
class b_2(private vararg val a: f_2<*>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        for (registration in a) {
            if (registration.a == modelClass) {
                return registration.b(null) as T
            }
        }
        throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
