package w

/** The container that component factories build their components from. */
interface q0_2
