package app.thread

import app.interactor.UseCase

/** Runs a use case off the calling thread; UseCase.execute hands itself over here. */
interface ThreadExecutor {
    fun execute(useCase: UseCase)
}
