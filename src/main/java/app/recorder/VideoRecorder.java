/*
 * Holds a video recorder's encoder state and queues surface-request configuration. The constructor
 * builds one EncoderSession with the sequential executor as the session's executor and the plain
 * executor as its encoderExecutor. configure records the reconfigure flag at once, then queues a
 * SurfaceRequestHandler task on the sequential executor, so the request itself is handled by that
 * task rather than by configure.
 */
package app.recorder;

import androidx.camera.core.impl.R0_2;
import app.encoder.ObservableState;
import app.notify.TaskRunnable;
import app.surface.VideoSurfaceRequest;
import encoder.EncoderInfo;
import java.util.concurrent.Executor;

/**
 * Java, so that latestSurfaceRequest reads as a platform type. Surface requests are configured on the
 * sequential executor.
 */
public class VideoRecorder {
    public VideoSurfaceRequest latestSurfaceRequest;
    public R0_2 sourceTimebase;
    public EncoderSession encoderSession;
    public EncoderInfo videoEncoder;
    public Throwable setupError;
    public final EncoderFactory encoderFactory;
    public final Executor executor;
    public final Executor sequentialExecutor;
    public final ObservableState mediaSpecObservable;
    public final Object encoderInfoFinder;
    /**
     * Holds only the value passed to the most recent configure call.
     */
    private boolean reconfigure;

    public VideoRecorder(EncoderFactory encoderFactory, Executor executor, Executor sequentialExecutor,
            ObservableState mediaSpecObservable, Object encoderInfoFinder) {
        this.encoderFactory = encoderFactory;
        this.executor = executor;
        this.sequentialExecutor = sequentialExecutor;
        this.mediaSpecObservable = mediaSpecObservable;
        this.encoderInfoFinder = encoderInfoFinder;
        encoderSession = new EncoderSession(encoderFactory, sequentialExecutor, executor);
    }

    public static Object currentValue(ObservableState observable) {
        return observable.getState();
    }

    public boolean needsReconfigure() {
        return reconfigure;
    }

    public void configure(VideoSurfaceRequest request, R0_2 timebase, boolean reconfigure) {
        // Set before the task is queued, so needsReconfigure already reports this value when the
        // task runs.
        this.reconfigure = reconfigure;
        sequentialExecutor.execute(new TaskRunnable(new SurfaceRequestHandler(this), request, timebase, 10));
    }
}
