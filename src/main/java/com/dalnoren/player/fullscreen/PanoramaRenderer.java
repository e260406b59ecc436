/*
 * Plays a video through a MediaPlayer into a SurfaceTexture and draws each frame on the inside of
 * a sphere. The constructor builds the sphere's interleaved vertex buffer and triangle indices
 * once. initGl runs on the GL thread and compiles the shaders and makes the external texture and
 * its Surface, which openPlayer then hands to the player. Three volatile flags are shared across
 * threads: prepared, videoReady and playRequested. play and initGl start the player when all three
 * hold. This object's lock guards the surface and the frame flag between the GL thread and the
 * thread that delivers frames.
 */
package com.dalnoren.player.fullscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.dalnoren.player.view.FrameUpdateListener;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A MediaPlayer whose video goes to a SurfaceTexture on an external OES texture, drawn with OpenGL
 * ES 2 on the inside of a sphere. initGl and drawFrame run on the GL thread; the player works
 * without them. A play request waits until the player is prepared and the video surface is ready
 * (initGl has run); playNow starts at once.
 */
public class PanoramaRenderer implements SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static final String TAG = "PanoramaRenderer";

    /**
     * Leaves room inside PanoramaView's far plane (1050) for its pullback of up to 500 units.
     */
    private static final float RADIUS = 500.0f;

    /**
     * Places each vertex by the MVP matrix and maps its texture coordinate through the
     * SurfaceTexture's transform matrix, because the coordinates of a video frame can come flipped
     * or cropped.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Sampling the video needs the external-image extension and a samplerExternalOES, because the
     * texture is bound as GL_TEXTURE_EXTERNAL_OES and not as a plain 2D texture.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final Context context;
    private final FloatBuffer vertices;
    private final ShortBuffer indices;
    private final int indexCount;
    /**
     * Starts as the identity and is overwritten from the SurfaceTexture each time a frame is
     * latched, so anything drawn before the first frame uses untransformed coordinates.
     */
    private final float[] textureMatrix = new float[16];
    /**
     * Copy-on-write, so drawFrame can loop over it on the GL thread while other threads add
     * listeners or releasePlayer clears them.
     */
    private final List<FrameUpdateListener> frameListeners = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    private int program;
    private int positionHandle;
    private int textureCoordHandle;
    private int mvpMatrixHandle;
    private int textureMatrixHandle;
    /**
     * Set by onFrameAvailable and cleared in drawFrame, both under this object's lock.
     */
    private boolean frameAvailable;
    private boolean looping;
    /**
     * Set by suspend and used up by resume.
     */
    private boolean resumeRequested;
    /**
     * Volatile, so isPlaying on any thread sees the state set by player callbacks and control
     * calls.
     */
    private volatile PlaybackState state = PlaybackState.UNINITIALIZED;

    /**
     * Read and written from different threads; playback starts only once prepared and videoReady
     * are true and a play request is pending.
     */
    volatile boolean prepared;
    volatile boolean playRequested;
    volatile boolean videoReady;
    ControlsListener playbackListener;

    /**
     * The sphere has the given number of slices around its z axis and half as many stacks from
     * pole to pole; texture u runs once around it, v from the top pole to the bottom.
     */
    public PanoramaRenderer(Context context, int slices) {
        // Builds (slices+1)*(stacks+1) vertices, where the extra column and row repeat the seam
        // and the poles so that u and v reach both 0 and 1. Each vertex is five floats (x, y, z,
        // u, v), or 20 bytes. With 64 slices there are 32 stacks and 65*33 = 2145 vertices, which
        // take 42900 bytes.
        this.context = context;
        int stacks = slices / 2;
        this.vertices = ByteBuffer.allocateDirect((slices + 1) * (stacks + 1) * 5 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i <= stacks; i++) {
            // theta runs from 0 at the +z pole to pi at the -z pole, and phi runs from 0 to 2pi
            // around the z axis.
            double theta = Math.PI * i / stacks;
            for (int j = 0; j <= slices; j++) {
                double phi = 2.0 * Math.PI * j / slices;
                this.vertices.put((float) (RADIUS * Math.sin(theta) * Math.cos(phi)));
                this.vertices.put((float) (RADIUS * Math.sin(theta) * Math.sin(phi)));
                this.vertices.put((float) (RADIUS * Math.cos(theta)));
                // Seen from inside, u grows to the right; the texture matrix has t = 1 at the top.
                this.vertices.put(1.0f - (float) j / slices);
                this.vertices.put(1.0f - (float) i / stacks);
            }
        }
        // Each cell of the grid becomes two triangles of three indices each; with 64 slices that
        // is 64*32*6 = 12288 indices.
        this.indexCount = slices * stacks * 6;
        this.indices = ByteBuffer.allocateDirect(this.indexCount * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                // a is the vertex at row i and column j, and b is the one directly below it in row
                // i+1. For example, 64 slices with i 1 and j 0 give a 65 and b 130, and so the
                // triangles (65,130,66) and (66,130,131).
                short a = (short) (i * (slices + 1) + j);
                short b = (short) (a + slices + 1);
                this.indices.put(a).put(b).put((short) (a + 1));
                this.indices.put((short) (a + 1)).put(b).put((short) (b + 1));
            }
        }
        // Rewinds the buffer so glDrawElements reads from the first index.
        this.indices.position(0);
        Matrix.setIdentityM(this.textureMatrix, 0);
    }

    static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Returns the shader handle, or logs the error, deletes the shader and returns 0 when
     * compiling fails.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns 0 when either shader or the link fails, and drawFrame then skips drawing.
     */
    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * GL thread: makes the program, the OES texture and the SurfaceTexture the video goes to. Once
     * the player has that surface the video is ready, and a pending play request starts.
     */
    public void initGl() {
        // The attribute and uniform handles are looked up by name in the linked program, in the
        // current GL context.
        this.program = createProgram();
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.textureCoordHandle = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
        this.textureMatrixHandle = GLES20.glGetUniformLocation(this.program, "uSTMatrix");

        // External textures allow only nearest or linear filtering and clamp-to-edge wrapping,
        // which is why the texture is set up this way with no mipmaps.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Locked so that drawFrame and openPlayer never see a surface that is released or only
        // half made.
        synchronized (this) {
            // A new GL context (after a pause) needs a new SurfaceTexture on its own texture.
            this.releaseSurface();
            this.surfaceTexture = new SurfaceTexture(this.textureId);
            this.surfaceTexture.setOnFrameAvailableListener(this);
            this.surface = new Surface(this.surfaceTexture);
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setSurface(this.surface);
            }
        }
        // Set only after the surface exists and any current player has been given it.
        this.videoReady = true;
        if (this.playRequested && this.prepared) {
            log("Video is ready and play() was called.");
            this.playNow();
        }
    }

    /**
     * Nulls both objects, so a second call does nothing and drawFrame stops latching frames.
     */
    private void releaseSurface() {
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
    }

    /**
     * Called by the SurfaceTexture, possibly on another thread; it only sets the flag, and the GL
     * thread latches the frame later in drawFrame.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture texture) {
        this.frameAvailable = true;
    }

    /**
     * Latches a new frame, if there is one, before drawing.
     */
    public void drawFrame(float[] mvpMatrix) {
        this.drawFrame(mvpMatrix, true);
    }

    /**
     * GL thread: latches the newest video frame when asked, draws the sphere under the matrix and
     * tells the frame listeners the playback time in seconds.
     */
    public void drawFrame(float[] mvpMatrix, boolean latchFrame) {
        // updateTexImage must run on the thread whose GL context owns the texture, so latching
        // happens here and not in onFrameAvailable. With latchFrame false, the image already
        // latched is drawn again.
        synchronized (this) {
            if (latchFrame && this.frameAvailable && this.surfaceTexture != null) {
                this.frameAvailable = false;
                this.surfaceTexture.updateTexImage();
                this.surfaceTexture.getTransformMatrix(this.textureMatrix);
            }
        }
        // With no program (before initGl, after releasePlayer, or after a failed compile) nothing
        // is drawn, but the listeners below are still given the time.
        if (this.program != 0) {
            GLES20.glUseProgram(this.program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
            // Both attributes read the same interleaved buffer with a 20-byte stride: positions
            // start at float 0 and texture coordinates at float 3.
            this.vertices.position(0);
            GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, this.vertices);
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            this.vertices.position(3);
            GLES20.glVertexAttribPointer(this.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 20, this.vertices);
            GLES20.glEnableVertexAttribArray(this.textureCoordHandle);
            GLES20.glUniformMatrix4fv(this.mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.textureMatrixHandle, 1, false, this.textureMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indices);
        }
        // For example, 2500 ms is reported as 2.5 seconds; with no prepared player the value is 0.
        double seconds = this.getCurrentPosition() / 1000.0;
        for (FrameUpdateListener listener : this.frameListeners) {
            listener.onFrameUpdate(seconds);
        }
    }

    /**
     * Makes a player for a new source, or resets the one there is; it gets the video surface if
     * initGl has run.
     */
    private MediaPlayer openPlayer() {
        // The first call creates the player and registers this object for completion, error and
        // info. Later calls reset the player to idle so it accepts a new data source.
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnInfoListener(this);
        } else {
            this.mediaPlayer.reset();
        }
        // A new source starts unprepared, so position, duration and seeking give 0 or do nothing
        // until prepared is true again.
        this.prepared = false;
        this.state = PlaybackState.UNINITIALIZED;
        // Locked because initGl may replace the surface at the same moment; if there is no surface
        // yet, initGl gives it to the player later.
        synchronized (this) {
            if (this.surface != null) {
                this.mediaPlayer.setSurface(this.surface);
            }
        }
        return this.mediaPlayer;
    }

    /**
     * Applies the stored looping flag to each new source, so a setLooping made before any source
     * still takes effect. prepareAsync returns at once and prepares in the background.
     */
    private void prepare() {
        this.mediaPlayer.setLooping(this.looping);
        this.mediaPlayer.prepareAsync();
    }

    /**
     * The IOException from setDataSource is rethrown as an IllegalArgumentException that names the
     * path, and prepare runs only if the source opened.
     */
    public void setSource(String path) {
        try {
            this.openPlayer().setDataSource(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + path, e);
        }
        this.prepare();
    }

    public void setSource(Uri uri) {
        try {
            this.openPlayer().setDataSource(this.context, uri);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + uri, e);
        }
        this.prepare();
    }

    public void setSource(FileDescriptor fileDescriptor) {
        try {
            this.openPlayer().setDataSource(fileDescriptor);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + fileDescriptor, e);
        }
        this.prepare();
    }

    /**
     * Plays length bytes of the file starting at offset; failures are handled as in the other
     * setSource methods.
     */
    public void setSourceRange(FileDescriptor fileDescriptor, long offset, long length) {
        try {
            this.openPlayer().setDataSource(fileDescriptor, offset, length);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open " + fileDescriptor, e);
        }
        this.prepare();
    }

    /**
     * Stored for later sources and applied at once to the current player, if there is one.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setLooping(looping);
        }
    }

    public void setPlaybackListener(ControlsListener listener) {
        this.playbackListener = listener;
    }

    public void addFrameListener(FrameUpdateListener listener) {
        this.frameListeners.add(listener);
    }

    /**
     * Asks for playback: it starts now if the player is prepared and the video is ready, else as
     * soon as both are.
     */
    public void play() {
        // The request is recorded first, so if the player is not yet prepared or the video not yet
        // ready, whichever of the two happens last can start playback.
        this.playRequested = true;
        if (this.prepared && this.videoReady) {
            log("play() was called and the player is prepared.");
            this.playNow();
        }
    }

    /**
     * Starts playback now. A player still preparing keeps the request and starts once prepared.
     */
    public void playNow() {
        // With no player, or one not yet prepared, the request is kept instead of calling start.
        // Unlike play, this does not check videoReady.
        if (this.mediaPlayer == null || !this.prepared) {
            this.playRequested = true;
            return;
        }
        this.playRequested = false;
        this.mediaPlayer.start();
        this.state = PlaybackState.PLAY;
    }

    /**
     * Clears any pending request, and pauses the player only if it is playing; on an idle or
     * stopped player nothing else happens.
     */
    public void pause() {
        this.playRequested = false;
        if (this.state == PlaybackState.PLAY) {
            this.mediaPlayer.pause();
            this.state = PlaybackState.PAUSE;
        }
    }

    /**
     * The player's stop is called only when it is prepared, and afterwards playback needs the
     * player to be prepared again.
     */
    public void stop() {
        this.playRequested = false;
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.stop();
        }
        this.prepared = false;
        this.state = PlaybackState.STOP;
    }

    public void seekTo(int milliseconds) {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.seekTo(milliseconds);
        }
    }

    /**
     * Follows this class's own state and not the player's, so it turns false on completion, error,
     * pause or stop.
     */
    public boolean isPlaying() {
        return this.state == PlaybackState.PLAY;
    }

    public boolean isVideoReady() {
        return this.videoReady;
    }

    /**
     * Reads the field only once, so a release on another thread between the check and the call
     * cannot leave a null player here.
     */
    public int getCurrentPosition() {
        MediaPlayer player = this.mediaPlayer;
        return player != null && this.prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer player = this.mediaPlayer;
        return player != null && this.prepared ? player.getDuration() : 0;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    /**
     * Pauses for the activity's pause; resume gives back the playback that was running or asked
     * for.
     */
    public void suspend() {
        // The flag has to be taken before pause, which clears playRequested.
        this.resumeRequested = this.state == PlaybackState.PLAY || this.playRequested;
        this.pause();
    }

    /**
     * Plays only if suspend found playback running or requested; play then waits for the player to
     * be prepared and the video to be ready, as usual.
     */
    public void resume() {
        if (this.resumeRequested) {
            this.resumeRequested = false;
            this.play();
        }
    }

    /**
     * Lets go of the player; a new source makes a new one.
     */
    public void release() {
        // After this, play only records a request until a new source makes a new player.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.prepared = false;
        this.playRequested = false;
        this.state = PlaybackState.UNINITIALIZED;
    }

    /**
     * Lets go of everything: the player, the video surface and the listeners. The GL objects go
     * with their context.
     */
    public void releasePlayer() {
        // Setting program to 0 stops drawing, and videoReady false makes play wait until initGl
        // runs again.
        this.release();
        synchronized (this) {
            this.releaseSurface();
            this.program = 0;
            this.videoReady = false;
        }
        this.frameListeners.clear();
        this.playbackListener = null;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // END makes isPlaying return false.
        this.state = PlaybackState.END;
        if (this.playbackListener != null) {
            this.playbackListener.onHidden();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the player must be prepared again before it can play.
        log("Player error " + what + ", " + extra);
        this.prepared = false;
        this.state = PlaybackState.STOP;
        if (this.playbackListener != null) {
            this.playbackListener.onReset();
        }
        return true;
    }

    /**
     * Buffering start and end show and hide the activity indicator.
     */
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // BUFFERING_START passes true and BUFFERING_END passes false; any other info code returns
        // false, meaning it was not handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (this.playbackListener != null) {
                this.playbackListener.onVisibilityChanged(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return true;
        }
        return false;
    }
}
