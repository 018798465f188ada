package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import com.talvozo.chillwallpaperproject.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FireflyRenderer extends CryptoUtils {

    public static final float[] QUAD_VERTICES =
            {
                    // x, y,    u, v
                    -0.5f, -0.5f, 0.0f, 0.0f,
                    0.5f, -0.5f, 1.0f, 0.0f,
                    -0.5f, 0.5f, 0.0f, 1.0f,
                    0.5f, -0.5f, 1.0f, 0.0f,
                    0.5f, 0.5f, 1.0f, 1.0f,
                    -0.5f, 0.5f, 0.0f, 1.0f
            };

    private static final int NUM_PARTICLES = 15;

    public final Firefly[] particles = new Firefly[NUM_PARTICLES];

    public int program;
    public final int aPositionLocation;
    public final int aTexCoordLocation;

    public final int uMvpLocation;

    public final int uTranslationLocation;

    public final int uScaleLocation;

    public final int uAlphaLocation;

    public final int uColorLocation;

    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] modelMatrix = new float[16];

    public int viewWidth;
    public int viewHeight;

    public final int[] bufferIds = new int[1];
    public float scrollOffset = 0f;

    public float scrollVelocity = 0f;
    public float maxDepth;
    public float spawnSpan;
    public boolean enabled = true;
    public float alpha = 1.0f;
    public float shimmerScale = 1.0f;
    public float shimmerAmplitude = 1.0f;
    public float tiltFactor = 1.0f;
    public boolean animating = true;
    public final float[] warmColor = {1.0f, 0.45f, 0.05f, 1.0f};
    public final float[] coolColor = {0.4f, 0.8f, 1.0f, 0.55f};
    public final SceneManager sceneManager;

    public FireflyRenderer(SceneManager sceneManager,
                           Context context,
                           SharedPreferences sharedPreferences) {
        this.sceneManager = sceneManager;
        enabled = sharedPreferences.getBoolean(context.getString(R.string.fireflyEnabledKey), true);
        alpha = enabled ? 1f : 0f;

        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(QUAD_VERTICES)).position(0);

        program = CryptoUtils.createProgram(
                context,
                "shaders/firefly/firefly.vert",
                "shaders/firefly/firefly.frag",
                "",
                ""
        );
        uMvpLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        aTexCoordLocation = GLES20.glGetAttribLocation(program, "a_TexCoord");
        uTranslationLocation = GLES20.glGetUniformLocation(program, "u_Translation");
        uScaleLocation = GLES20.glGetUniformLocation(program, "u_Scale");
        uAlphaLocation = GLES20.glGetUniformLocation(program, "u_Alpha");
        uColorLocation = GLES20.glGetUniformLocation(program, "u_Color");

        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        for (int i = 0; i < NUM_PARTICLES; i++) {
            particles[i] = new Firefly();
            resetParticle(particles[i], true);
        }
    }

    public static float randomInRange(float min, float max) {
        return (float) (Math.random() * (max - min)) + min;
    }

    public final void resetParticle(Firefly p, boolean randomizeAge) {
        float zOffset = scrollOffset;
        p.scrollPosition = randomInRange(0 + zOffset, spawnSpan + zOffset);
        float biasPower = (float) Math.pow(Math.random(), 3);
        float minSize = viewWidth * 0.01f;
        float maxSize = viewWidth * 0.045f;

        if (sceneManager.sceneMode == 9) {
            minSize = viewWidth * 0.003f;
            maxSize = viewWidth * 0.03f;
        }

        p.size = MathHelper.interpolate(maxSize, minSize, biasPower, minSize);
        p.brightness = 0.4f + biasPower * 1.2f;

        if (sceneManager.sceneMode == 9
                || sceneManager.sceneMode == 5
                || sceneManager.sceneMode == 3) {
            float top = sceneManager.sceneMode == 9 ? maxDepth * 0.5f : maxDepth;
            p.depth = randomInRange(0f, top);
            p.driftX = randomInRange(-viewWidth * 0.05f, viewWidth * 0.05f);
            p.driftY = randomInRange(viewHeight * 0.002f, viewHeight * 0.015f);
            p.amplitudeX = randomInRange(viewWidth * 0.02f, viewWidth * 0.05f);
            p.amplitudeY = randomInRange(viewHeight * 0.01f, viewHeight * 0.02f);

            p.speedScale = randomInRange(0.8f, 1.5f);
            p.amplitudeScale = randomInRange(0.8f, 1.2f);
            p.frequencyScale = randomInRange(0.9f, 1.3f);
        } else {
            float minZ = 0f;
            float midZ = minZ + (maxDepth - minZ) / 2f;
            float skew = (float) Math.pow(Math.random(), 2.5);
            p.depth = maxDepth - skew * (maxDepth - midZ);

            p.driftX = randomInRange(-viewWidth * 0.015f, viewWidth * 0.015f);
            p.driftY = randomInRange(-viewHeight * 0.01f, viewHeight * 0.005f);

            p.amplitudeX = randomInRange(viewWidth * 0.3f, viewWidth * 0.8f);
            p.amplitudeY = randomInRange(viewHeight * 0.1f, viewHeight * 0.25f);

            p.speedScale = randomInRange(0.95f, 1.05f);
            p.amplitudeScale = randomInRange(0.85f, 1.2f);
            p.frequencyScale = randomInRange(0.8f, 1.5f);

        }

        p.phaseX = randomInRange(0f, (float) (2 * Math.PI));
        p.phaseY = randomInRange(0f, (float) (2 * Math.PI));
        p.frequencyX = randomInRange(0.05f, 0.15f);
        p.frequencyY = randomInRange(0.1f, 0.3f);

        p.wobbleSpeedX = randomInRange(1.0f, 2.0f);
        p.wobbleSpeedY = randomInRange(1.0f, 2.0f);
        p.wobbleRangeX = randomInRange(5.0f, 15.0f);
        p.wobbleRangeY = randomInRange(5.0f, 15.0f);
        p.glowPhase = randomInRange(0f, (float) (2 * Math.PI));

        p.glowSpeed = randomInRange(0.4f, 1.8f);
        p.glowDepth = randomInRange(0.1f, 0.3f);
        p.maxAlpha = 1.0f - biasPower * 0.4f;

        p.flickerAmount = randomInRange(0.1f, 0.3f);
        p.flickerPhase = randomInRange(0f, (float) (2 * Math.PI));

        p.lifespan = randomInRange(12f, 25f);               // LifeSpan
        p.age = randomizeAge ? randomInRange(0, p.lifespan) : 0; // Age
    }

}
