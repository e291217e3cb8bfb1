package v6

/** Builds a component from the container it is registered in. */
fun interface b_2 {
    fun getComponents(container: w.q0_2): Any
}
