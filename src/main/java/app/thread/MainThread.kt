package app.thread

/** The thread a use case reports back on; UseCase holds it beside its ThreadExecutor. */
interface MainThread
