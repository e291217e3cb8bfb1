/*
 * An Executor as a fun interface, so a lambda can be passed wherever one is needed.
 */
package app.executor

fun interface ExecutorService2 : java.util.concurrent.Executor
