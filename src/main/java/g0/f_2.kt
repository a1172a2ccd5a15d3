package g0

// One registration of c_2: a ViewModel class and the initializer that creates it.
class f_2<T : Any>(val a: Class<T>, val b: (Any?) -> T)
