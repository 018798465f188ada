/*
 * Simulates and draws up to four shooting stars as curved, tapering trails with OpenGL ES 2.0.
 * Each updateAndDraw call first finds how visible the stars may be from the scene settings and a
 * night preference. It then launches stars into free slots on a random countdown and advances
 * every active star. Each active star is tessellated into a strip of quads written through
 * putVertex into vertexData, copied into a direct buffer and drawn as triangles in one call. The
 * GL calls here, including those in the constructor, need a current GL context on the calling
 * thread.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.talvozo.chillwallpaperproject.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public final class ShootingStarRenderer extends CryptoUtils {
    /**
     * Each trail segment is two triangles, giving 14 * 6 = 84 vertices per star; at 8 floats each,
     * vertexData holds 4 * 84 * 8 = 2688 floats.
     */
    private static final int MAX_STARS = 4, TRAIL_SEGMENTS = 14, VERTICES_PER_STAR = TRAIL_SEGMENTS * 6, FLOATS_PER_VERTEX = 8;

    public final Random random = new Random();
    public final Context context;
    public final SceneManager settings;
    public final SharedPreferences preferences;

    /**
     * shaderProgram stays 0 if program creation fails; the attribute lookups are then skipped and
     * updateAndDraw still animates the stars but never draws.
     */
    public int shaderProgram = 0, positionAttrib, texCoordAttrib, colorAttrib;
    public boolean shootingStarsEnabled;

    public final float[] vertexData = new float[MAX_STARS * VERTICES_PER_STAR * FLOATS_PER_VERTEX];
    public FloatBuffer vertexBuffer;

    /**
     * The first star can launch only after 3.5 s of accumulated frame time under visible
     * conditions; aspectRatio divides the trail's sideways x offset.
     */
    public float aspectRatio = 1.0F, nightAlpha = 1.0F, nextStarCountdown = 3.5F;
    public boolean nightMode = false;
    /**
     * Starting at 0 lets the first updateAndDraw read the night preference at once, provided
     * uptime already exceeds 1.5 s.
     */
    public long lastNightCheckMillis = 0;

    public final ShootingStar[] stars = new ShootingStar[MAX_STARS];

    public ShootingStarRenderer(SceneManager settings, Context context, SharedPreferences preferences) {
        this.context = context;
        this.settings = settings;
        this.preferences= preferences;

        // Read once here; updateAndDraw does not re-read this preference, unlike the night flag.
        shootingStarsEnabled = preferences.getBoolean(context.getString(R.string.shootingStarsEnabledKey), true);

        // Every slot starts inactive; launch overwrites all of these values, so they matter only
        // before a slot's first launch.
        for (int i = 0; i < MAX_STARS; i++) {
            ShootingStar star = new ShootingStar();

            star.active = false;
            star.elapsed = 0.0F;
            star.speed = 1.4F;
            star.duration = 0.4F;
            star.width = 0.0016F;
            star.red = 1.0F;
            star.green = 1.0F;
            star.blue = 1.0F;
            star.brightness = 0.48F;

            stars[i] = star;
        }

        shaderProgram = createProgram(this.context, "shaders/star/shooting_star.vert", "shaders/star/shooting_star.frag",
                "IzY2MCsgNzYnYjQnIXBiIx0SLTErNistLHlPSCM2NjArIDc2J2I0JyFwYiMdFic6AS0tMCZ5T0gjNjYwKyA3NidiNCchdmIjHQEtLi0weU9IT0g0IzA7KywlYjQnIXBiNB0WJzoBLS0wJnlPSDQjMDsrLCViNCchdmI0HQEtLi0weU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJiNB0WJzoBLS0wJmJ/YiMdFic6AS0tMCZ5T0hiYmJiNB0BLS4tMGJ/YiMdAS0uLTB5T0hiYmJiJS4dEi0xKzYrLSxif2I0JyF2aiMdEi0xKzYrLSxuYnJscm5ic2xya3lPSD8=",
                "MjAnISsxKy0sYi8nJis3LzJiJC4tIzZ5T0hPSDQjMDsrLCViNCchcGI0HRYnOgEtLTAmeU9INCMwOyssJWI0JyF2YjQdAS0uLTB5T0hPSDQtKyZiLyMrLGprYjlPSGJiYmIkLi0jNmI3Yn9iNB0WJzoBLS0wJmw6eWJiYmJiYmJiYmJiYmJtbWJybHJif2IKJyMmbmJzbHJif2IWIysuT0hiYmJiJC4tIzZiNGJ/YiMgMWo0HRYnOgEtLTAmbDtreWJiYmJiYmJibW1icmxyYn9iETIrLCduYnNscmJ/YgcmJSdPSE9IYmJiYm1tYhErLik7YjEvLS02KmIFIzcxMSsjLGIhMC0xMW8xJyE2Ky0sYiMhMC0xMWIwKyAgLSxiNSsmNipPSGJiYmIkLi0jNmIuIzYnMCMuAy4yKiNif2InOjJqbzRiaGI0YmhicWx6a3lPSE9IYmJiYm1tYg4tLCUrNjcmKywjLmImJyEjO2IjLi0sJWI2IysuT0hiYmJiJC4tIzZiLi0sJSs2NyYrLCMuAy4yKiNif2IyLTVqLyM6anJscm5ic2xyYm9iN2tuYnNsdmt5T0hPSGJiYmJtbWIRLSQ2YjAtNywmJyZiMTYjMC4rJSo2YionIyZiISMyT0hiYmJiKyRiajdifmJybHJ0a2I5T0hiYmJiYmJiYiQuLSM2YiZif2IuJywlNipqNCchcGpqN2JvYnJscnRrYmhic3RsdG5iNGtreU9IYmJiYmJiYmIuIzYnMCMuAy4yKiNiaH9iMS8tLTYqMTYnMmpzbHJuYnJscG5iJmt5T0hiYmJiP09IT0hiYmJiJC4tIzZiJCssIy4DLjIqI2J/YjQdAS0uLTBsI2JoYi4jNicwIy4DLjIqI2JoYi4tLCUrNjcmKywjLgMuMiojeU9IYmJiYiskYmokKywjLgMuMiojYn5icmxycndrYiYrMSEjMCZ5T0hPSGJiYmIlLh0EMCMlAS0uLTBif2I0JyF2ajQdAS0uLTBsMCUgbmIkKywjLgMuMioja3lPSD8=");

        if (shaderProgram != 0) {
            positionAttrib = glGetAttribLocation(shaderProgram, "a_Position");
            texCoordAttrib = glGetAttribLocation(shaderProgram, "a_TexCoord");
            colorAttrib = glGetAttribLocation(shaderProgram, "a_Color");
        }

        // 2688 floats at 4 bytes each is 10752 bytes. GL reads the buffer directly, so it has to
        // be a direct buffer in native byte order.
        ByteBuffer buffer = ByteBuffer.allocateDirect(MAX_STARS * VERTICES_PER_STAR * FLOATS_PER_VERTEX * 4);

        buffer.order(ByteOrder.nativeOrder());

        vertexBuffer = buffer.asFloatBuffer();
    }

    public final void updateAndDraw(float deltaSeconds) {
        // cloudCover is treated as a percentage, so 0 gives 1.0 and 100 gives 0.0. With no
        // settings, stars are fully visible.
        float clearSky = 1.0F - (settings != null ? settings.cloudCover * 0.01F : 0.0F);
        // isTimeIndependent forces full visibility; otherwise, for example, cloudCover 30 gives
        // nightAlpha 0.7.
        nightAlpha = settings != null && settings.isTimeIndependent ? 1.0F : clearSky;

        long now = SystemClock.uptimeMillis();
        // Limits SharedPreferences reads to one per 1.5 s of uptime instead of one per frame.
        if (now - lastNightCheckMillis > 1500L) {
            lastNightCheckMillis = now;
            nightMode = preferences.getBoolean(context.getString(R.string.nightKey), false);
        }

        // Under any hidden condition every star vanishes at once and the countdown is frozen, so
        // launch timing picks up where it stopped. With settings present and not time independent,
        // nightAlpha 0.02 or lower means cloudCover of 98 or more.
        if (!shootingStarsEnabled || !nightMode || nightAlpha <= 0.02F) {
            for (ShootingStar s : stars) s.active = false;
            return;
        }

        // Counts down in the same seconds that the caller passes as deltaSeconds.
        nextStarCountdown -= deltaSeconds;

        if (nextStarCountdown <= 0.0F) {
            // Launch at most one new star into a free slot
            for (ShootingStar s : stars) {
                if (!s.active) {
                    s.startX = MathUtils.nextInRange(random, 1.6F, -0.9F);
                    s.startY = MathUtils.nextInRange(random, 0.55F, 0.35F);

                    float dx = MathUtils.nextInRange(random, 0.65F, 0.7F);
                    float dy = -MathUtils.nextInRange(random, 0.45F, 0.3F);

                    // Flips the horizontal direction 55% of the time, so the star goes the other
                    // way across the screen.
                    if (random.nextFloat() < 0.55F) {
                        dx = -dx;
                    }

                    s.endX = s.startX + dx;
                    s.endY = s.startY + dy;

                    float midX = (s.startX + s.endX) * 0.5F;
                    float midY = (s.startY + s.endY) * 0.5F;

                    // Rotating (dx, dy) by 90 degrees gives a direction across the path, used to
                    // push the control point sideways.
                    float normalX = -dy;
                    float normalY = dx;

                    float normalLength = (float)Math.hypot(normalX, normalY);
                    // The clamp keeps the division below finite even when both offsets are zero.
                    normalLength = Math.max(0.001F, normalLength);

                    normalX /= normalLength;
                    normalY /= normalLength;

                    float bendScale  = MathUtils.nextInRange(random, 0.045F, 0.035F);
                    float bendSign   = random.nextBoolean() ? 1.0F : -1.0F;

                    // Control point is offset sideways from the midpoint to bend the path
                    s.controlX = midX + normalX * bendScale * bendSign;
                    s.controlY = midY + normalY * bendScale * bendSign;

                    // nextInt(5) yields 0 to 4, so each of the five tints, including the default,
                    // is equally likely.
                    switch (random.nextInt(5)) {
                        case 0:
                            s.red = 0.97F;
                            s.green = 0.98F;
                            s.blue = 1.0F;
                            break;
                        case 1:
                            s.red = 0.95F;
                            s.green = 0.92F;
                            s.blue = 1.0F;
                            break;
                        case 2:
                            s.red = 0.91F;
                            s.green = 0.96F;
                            s.blue = 1.0F;
                            break;
                        case 3:
                            s.red = 1.0F;
                            s.green = 0.96F;
                            s.blue = 0.91F;
                            break;
                        default:
                            s.red = 1.0F;
                            s.green = 0.93F;
                            s.blue = 0.95F;
                            break;
                    }

                    s.speed  = MathUtils.nextInRange(random, 0.85F, 1.3F);
                    s.duration = MathUtils.nextInRange(random, 0.22F, 0.35F);
                    s.width = MathUtils.nextInRange(random, 0.0012F, 0.0010F);
                    s.brightness = MathUtils.nextInRange(random, 0.18F, 0.38F);

                    // Resetting elapsed restarts the animation from the start point; the break
                    // keeps launches to one per expired countdown.
                    s.elapsed = 0.0F;
                    s.active= true;

                    break;
                }
            }

            nextStarCountdown = MathUtils.nextInRange(random, 8.5F, 6.0F);

            // One time in five a short follow-up interval replaces the normal one, so stars
            // sometimes come close together.
            if (random.nextFloat() < 0.2F) {
                nextStarCountdown = MathUtils.nextInRange(random, 0.35F, 0.40F);
            }
        }

        int activeCount = 0;

        for (ShootingStar s : stars) {
            if (s.active) {
                // elapsed is measured in curve-parameter units scaled by speed. The head reaches
                // the end at 1, and the star stays alive until the tail does, at 1 + duration;
                // with duration 0.3 and speed 1.0 that takes 1.3 s.
                s.elapsed += deltaSeconds * s.speed;

                if (s.elapsed - s.duration >= 1.0F) {
                    s.active = false;
                } else {
                    activeCount++;
                }
            }
        }

        // activeCount also sets the draw count below, and it must equal the number of stars
        // tessellated in the next loop, both of which read the same active flags.
        if (activeCount == 0 || shaderProgram == 0) {
            return;
        }

        int vert = 0;

        for (ShootingStar s : stars) {
            if (!s.active) continue;

            // The trail grows from the start point, then shrinks once the head is held at the end.
            // With duration 0.3, elapsed 0.2 gives head 0.2 and tail 0, and elapsed 1.1 gives head
            // 1 and tail 0.8.
            float currHead = Math.min(1.0F, s.elapsed);
            float currTail = Math.max(0.0F, s.elapsed - s.duration);

            float age = s.elapsed;
            // Linear fade in over the first 0.15 and fade out after 0.85; age 0.075 gives 0.5, age
            // 0.925 gives 0.5, and from age 1 until the star is deactivated the alpha is 0.
            float fadeIn = age < 0.15F ? age / 0.15F : age > 0.85F ? Math.max(0.0F, 1.0F - (age - 0.85F) / 0.15F) : 1.0F;
            float brightness = s.brightness * fadeIn * nightAlpha;

            float lastLeftX = 0.0F, lastLeftY = 0.0F, lastRightX = 0.0F, lastRightY = 0.0F, lastTail = 0.0F;

            for (int seg = 0; seg <= TRAIL_SEGMENTS; seg++) {
                float t = seg / (float) TRAIL_SEGMENTS;
                // Sample t runs from 0 at the head to 1 at the tail, spread evenly over the
                // visible part of the curve.
                float currPos = currHead - (currHead - currTail) * t;

                // Point on the quadratic Bezier curve and its tangent
                float u = 1.0F - currPos;
                float curveX = u * u * s.startX + 2.0F * u * currPos * s.controlX + currPos * currPos * s.endX;
                float curveY = u * u * s.startY + 2.0F * u * currPos * s.controlY + currPos * currPos * s.endY;

                float tangentX = MathUtils.hermite(s.endX,  s.controlX, 2.0F * currPos, 2.0F * u *  (s.controlX - s.startX));
                float tangentY = MathUtils.hermite(s.endY,  s.controlY, 2.0F * currPos, 2.0F * u * (s.controlY - s.startY));

                float tangentLength = (float)Math.hypot(tangentX, tangentY);

                // The minimum length keeps the division finite if the tangent becomes zero.
                tangentX /= Math.max(0.0001F, tangentLength);
                tangentY /= Math.max(0.0001F, tangentLength);

                // Only the x part of the sideways offset is divided by aspectRatio; with
                // aspectRatio 1 the offset is the unit normal unchanged.
                float normalX = -tangentY / aspectRatio;
                float normalY = tangentX;

                // Trail narrows towards its tail
                float width = s.width * (float)Math.sin((1.0F - t) * (Math.PI / 2.0F));
                // The sine factor gives full width at the head (t = 0) and zero width at the tail
                // (t = 1).
                float leftX = curveX + normalX * width;
                float leftY = curveY + normalY * width;
                float rightX = curveX - normalX * width;
                float rightY = curveY - normalY * width;

                // Sample 0 only records the head cross-section. Each later sample emits two
                // triangles joining the previous cross-section to this one: 14 quads times 6
                // vertices is 84 per star. The third and fourth floats carry t along the trail and
                // a side of +1 or -1 across it.
                if (seg > 0) {
                    vert = putVertex(vert, lastLeftX,lastLeftY, lastTail,1.0F, s.red, s.green, s.blue, brightness);
                    vert = putVertex(vert, lastRightX, lastRightY, lastTail, -1.0F, s.red, s.green,s.blue, brightness);
                    vert = putVertex(vert, leftX, leftY,t, 1.0F, s.red, s.green,s.blue, brightness);
                    vert = putVertex(vert, lastRightX, lastRightY,lastTail, -1.0F, s.red, s.green,s.blue, brightness);
                    vert = putVertex(vert, rightX, rightY,t,  -1.0F, s.red, s.green,s.blue, brightness);
                    vert = putVertex(vert, leftX, leftY, t, 1.0F, s.red, s.green,s.blue, brightness);
                }

                lastLeftX = leftX;
                lastLeftY = leftY;
                lastRightX = rightX;
                lastRightY= rightY;
                lastTail = t;
            }
        }

        // vert counts floats written, not vertices, which is the unit the buffer copy below
        // expects.
        if (vert == 0) return;

        // The position is reset before the copy so writes start at 0, and again after it so GL
        // reads from the first float.
        vertexBuffer.position(0);
        vertexBuffer.put(vertexData, 0, vert);
        vertexBuffer.position(0);

        // Trails are alpha blended over the scene without writing or testing depth, so they never
        // hide or get hidden by scene geometry; the depth state is restored after drawing.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDepthMask(false);
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_CULL_FACE);
        glUseProgram(shaderProgram);

        // Interleaved layout: position (2), texcoord (2), color (4)
        final int STRIDE = FLOATS_PER_VERTEX * 4;
        vertexBuffer.position(0);
        glEnableVertexAttribArray(positionAttrib);
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, STRIDE, vertexBuffer);

        vertexBuffer.position(2);
        glEnableVertexAttribArray(texCoordAttrib);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, STRIDE, vertexBuffer);

        vertexBuffer.position(4);
        glEnableVertexAttribArray(colorAttrib);
        glVertexAttribPointer(colorAttrib, 4, GL_FLOAT, false, STRIDE, vertexBuffer);

        // Draws activeCount * 84 vertices, matching the vert / 8 vertices written above.
        glDrawArrays(GL_TRIANGLES, 0, activeCount * VERTICES_PER_STAR);

        glDisableVertexAttribArray(positionAttrib);
        glDisableVertexAttribArray(texCoordAttrib);
        glDisableVertexAttribArray(colorAttrib);
        glDepthMask(true);
        glEnable(GL_DEPTH_TEST);
    }

    /**
     * Writes one interleaved vertex of 8 floats starting at float index idx and returns the index
     * just past it, so callers chain calls by feeding each return value into the next.
     */
    public final int putVertex(int idx, float x, float y, float t, float side, float red, float green, float blue, float alpha) {
        vertexData[idx++] = x;
        vertexData[idx++] = y;
        vertexData[idx++] = t;
        vertexData[idx++] = side;
        vertexData[idx++] = red;
        vertexData[idx++] = green;
        vertexData[idx++] = blue;
        vertexData[idx++] = alpha;

        return idx;
    }
}
