/*
 * Draws thunderstorm lightning over the scene. Each frame, drawFrame advances its clocks and calls
 * spawnWave, which may start a new strike. A strike is one or two bolts, each grown by a random
 * walk into pathX/pathY/pathZ, turned by addTrailSegment into six-vertex ribbon pieces in
 * vertexData, and copied to trailVertexBuffer. drawFrame then runs a timeline shared through
 * waveTime, waveStartTime and waveSegments: an additive glow quad per bolt, then trunk and branch
 * vertex ranges revealed as time passes, with the peak strength written to
 * scene.effects.lightningFlash. initGl and onSurfaceChanged must run first, because the builder
 * and the draw code use their programs, scale and projMatrix.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Thunderstorm lightning. spawnWave builds random branched bolts as triangle ribbons. drawFrame
 * draws an additive glow flash, then the bolt trails revealing and fading, and reports the flash
 * strength to scene.effects.
 */
public final class ThunderRenderer extends CryptoUtils {
    public final Context context;
    public final RenderScene scene;
    public final SceneManager sceneManager;
    /**
     * Trail-program colour uniforms; drawFrame sets them from waveType before each trail pass.
     */
    public int topColorLoc, bottomColorLoc;

    /**
     * Holds the four xyz corners of the full-screen glow strip, 12 floats in all.
     */
    public FloatBuffer waveVertexBuffer;
    /**
     * Sized like vertexData, so any fill spawnWave can produce fits in one put.
     */
    public FloatBuffer trailVertexBuffer;
    public int glowProgram, trailProgram;
    public int glowCenterLoc;
    public int flashAlphaLoc;
    public int mvpLoc;
    public int colorLoc;
    public int brightnessLoc;
    public int scaleLoc;
    public int posAttrib;
    public int trailPosAttrib, trailMvpLoc, trailWidthLoc;
    public int trailAlphaLoc;
    public int trailOffsetAttrib, trailSideAttrib, trailAlongAttrib;

    /**
     * offsetX and offsetY shift the view in drawFrame (x negated); scale is width/height from
     * onSurfaceChanged.
     */
    public int viewWidth, viewHeight;
    public float scale = 1.0f;
    public float offsetX, offsetY;
    /**
     * active stays true from a finished spawnWave until the last bolt's timeline ends, and it
     * blocks new spawns in that time. drawing is cleared while spawnWave rebuilds and set again
     * after upload. enabled gates drawFrame entirely.
     */
    public boolean active = false;
    public boolean drawing = false;
    public boolean enabled = true;

    // Bolt vertex staging and branch ranges
    public final float[] vertexData = new float[1200 * 6 * 7];
    /**
     * Parallel arrays indexed by branch slot: trunk path index where the branch appears, first
     * vertex, number of six-vertex pieces, and the phase and width that time its fade.
     * segmentTotal is the next free slot, shared by both bolts of a strike.
     */
    public final int[] segmentIndex = new int[32];
    public final int[] segmentBufferOffset = new int[32];
    public final int[] segmentCount = new int[32];
    public final float[] segmentPhase = new float[32];
    public final float[] segmentWidth = new float[32];
    public int segmentTotal = 0;

    // Per-bolt ranges, timing and glow centers
    public final int[] waveStartVertex = new int[2];
    /**
     * Per bolt: first trunk vertex, trunk segment count, slice of branch slots, start delay in
     * seconds, and glow centre.
     */
    public final int[] waveSegments = new int[2];
    public final int[] waveFirstSegment = new int[2];
    public final int[] waveSegmentCount = new int[2];
    public final float[] waveStartTime = new float[2];
    public final float[] waveCenterX = new float[2];
    public final float[] waveCenterY = new float[2];

    // Path data
    public final float[] pathX = new float[180];
    /**
     * Path points of the bolt being built. A path has at most maxSegs + 1 points, which is at most
     * 141 of the 180 entries.
     */
    public final float[] pathY = new float[180];
    public final float[] pathZ = new float[180];
    /**
     * Advanced by six per ribbon piece, so it counts vertices written; quadCount * 7 is the number
     * of floats filled in vertexData.
     */
    public int quadCount = 0;

    // Timing
    public long lastNanos = 0;
    /**
     * waveTime is seconds since the current strike began. nextWaveTime is measured on the
     * elapsedTimeTracker clock. waveType 0 to 2 picks depth, brightness, trail colours and trail
     * alpha.
     */
    public float waveTime = 0;
    public float nextWaveTime = 1.0f;
    public float elapsedTimeTracker = 0;
    public int waveType = 0;

    // Camera matrices
    public final float[] viewMatrix = new float[16];
    public final float[] projMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];

    // Bolt parameters
    public float lineWidth = 0.008f;
    /**
     * waveBrightness scales the glow and the reported flash. waveCount is 1 or 2.
     */
    public float waveBrightness = 1.0f;
    public int waveCount = 1;

    /**
     * Only stores references; GL work waits for initGl on the GL thread. With a null sceneManager,
     * spawnWave never starts a strike.
     */
    public ThunderRenderer(Context context, RenderScene scene, SceneManager sceneManager) {
        this.context = context;
        this.scene = scene;
        this.sceneManager = sceneManager;
    }

    /** GL set-up: the glow and trail programs, the glow quad and the bolt vertex buffer. */
    public final void initGl() {
        // Attribute and uniform locations are looked up by name once and cached; drawFrame uses
        // them each frame without querying again.
        this.glowProgram = CryptoUtils.createProgram(context, "shaders/thunder/glow.vert", "shaders/thunder/glow.frag", "", "");
        this.posAttrib = GLES20.glGetAttribLocation(glowProgram, "a_Position");
        this.mvpLoc = GLES20.glGetUniformLocation(glowProgram, "u_MVPMatrix");
        this.colorLoc = GLES20.glGetUniformLocation(glowProgram, "u_Color");
        this.brightnessLoc = GLES20.glGetUniformLocation(glowProgram, "u_Brightness");
        this.scaleLoc = GLES20.glGetUniformLocation(glowProgram, "u_Scale");
        this.flashAlphaLoc = GLES20.glGetUniformLocation(glowProgram, "u_FlashAlpha");
        this.glowCenterLoc = GLES20.glGetUniformLocation(glowProgram, "u_GlowCenter");
        this.trailProgram = CryptoUtils.createProgram(context, "shaders/thunder/trail.vert", "shaders/thunder/trail.frag", "", "");
        this.trailPosAttrib = GLES20.glGetAttribLocation(trailProgram, "a_Position");
        this.trailOffsetAttrib = GLES20.glGetAttribLocation(trailProgram, "a_Offset");
        this.trailSideAttrib = GLES20.glGetAttribLocation(trailProgram, "a_Side");
        this.trailAlongAttrib = GLES20.glGetAttribLocation(trailProgram, "a_Along");
        this.trailMvpLoc = GLES20.glGetUniformLocation(trailProgram, "u_MVPMatrix");
        this.trailWidthLoc = GLES20.glGetUniformLocation(trailProgram, "u_Width");
        this.trailAlphaLoc = GLES20.glGetUniformLocation(trailProgram, "u_Alpha");
        this.topColorLoc = GLES20.glGetUniformLocation(trailProgram, "u_TopColor");
        this.bottomColorLoc = GLES20.glGetUniformLocation(trailProgram, "u_BottomColor");
        // The glow is a full-screen strip; its shader places the flash at u_GlowCenter.
        this.waveVertexBuffer = floatBuffer(new float[]{-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f});
        // Starts empty; spawnWave fills the front of this buffer for each strike.
        this.trailVertexBuffer = floatBuffer(new float[this.vertexData.length]);
    }

    /**
     * Must run before spawnWave, since addTrailSegment reads scale. For example, a 1080x1920
     * surface gives scale 0.5625.
     */
    public final void onSurfaceChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // x is stretched by the aspect so that ribbons keep an even width on screen.
        this.scale = (float) width / height;
        // Clip-space projection whose depth range holds the bolts (z -0.6 to -2.5).
        Matrix.orthoM(this.projMatrix, 0, -1f, 1f, -1f, 1f, -3f, 3f);
    }

    /**
     * Writes one seven-float vertex at float index off: centre xyz, 2D offset, side sign, along
     * value. The order matches the stride-28 attribute layout bound in drawFrame.
     */
    public final void writeVertex(int off, float cx, float cy, float cz, float segX, float segY, float offSign, float alongStart) {
        vertexData[off + 0] = cx;
        vertexData[off + 1] = cy;
        vertexData[off + 2] = cz;
        vertexData[off + 3] = segX;
        vertexData[off + 4] = segY;
        vertexData[off + 5] = offSign;
        vertexData[off + 6] = alongStart;
    }

    public final void addTrailSegment(float ax, float ay, float az, float bx, float by, float bz, float alongStart, float alongEnd, float widthScale) {
        // The piece is skipped silently when six more vertices would reach the end of vertexData,
        // so callers measure what was written from the quadCount delta.
        if ((this.quadCount + 6) * 7 >= this.vertexData.length) return;
        // The perpendicular is found in screen proportions (x times scale) and mapped back by
        // dividing segX by scale. With scale 0.5, a vertical piece of dy -0.1 gives len 0.1 and
        // segX 2, segY 0, so the doubled x offset looks the same width on screen. A horizontal
        // piece gives segX 0, segY 1.
        float dx = (bx - ax) * this.scale;
        float dy = by - ay;
        float len = (float) Math.hypot(dx, dy);
        // Near-zero pieces are dropped; this keeps the division by len finite.
        if (len < 1.0E-4f) return;
        float segX = (-dy / len) / this.scale;
        float segY = dx / len;

        // The stored offset is the unit normal times widthScale; the program's u_Width is a
        // separate uniform.
        float hw0 = segX * widthScale;
        float hw1 = segY * widthScale;

        // Two triangles, (a+, a-, b+) and (a-, b-, b+). Vertices offset along +normal carry side
        // -1 and the others +1. The along value is alongStart at a and alongEnd at b.
        int off = this.quadCount * 7;
        writeVertex(off, ax, ay, az, hw0, hw1, -1.0f, alongStart);
        writeVertex(off + 7, ax, ay, az, -hw0, -hw1, 1.0f, alongStart);
        writeVertex(off + 14, bx, by, bz, hw0, hw1, -1.0f, alongEnd);
        writeVertex(off + 21, ax, ay, az, -hw0, -hw1, 1.0f, alongStart);
        writeVertex(off + 28, bx, by, bz, -hw0, -hw1, 1.0f, alongEnd);
        writeVertex(off + 35, bx, by, bz, hw0, hw1, -1.0f, alongEnd);
        this.quadCount += 6;
    }

    /**
     * Sky brightness from 0 to 1. When currentColors has at least three entries, the result is the
     * Rec. 709 luma of entry 1; for example 0x808080 gives about 0.502. Otherwise it is 0.78 when
     * currentHour lies inclusively between sunriseHour and sunsetHour, and 0.12 otherwise,
     * including when sceneManager is null.
     */
    public final float getBrightness() {
        if (this.sceneManager != null) {
            int[] cols = this.sceneManager.currentColors;
            if (cols.length >= 3) {
                int c = cols[1];
                float r = ((c >> 16) & 255) / 255.0f;
                float g = ((c >> 8) & 255) / 255.0f;
                float b = (c & 255) / 255.0f;
                return r * 0.2126f + g * 0.7152f + b * 0.0722f;
            }
        }
        if (this.sceneManager != null) {
            float sunrise = this.sceneManager.sunriseHour;
            float sunset = this.sceneManager.sunsetHour;
            float hour = this.sceneManager.currentHour;
            // Daytime: current hour lies between sunrise and sunset
            if (hour >= sunrise && hour <= sunset) {
                return 0.78f;
            }
        }
        return 0.12f;
    }

    /**
     * Builds one or two bolts into vertexData and uploads them. Nothing changes unless sceneManager is
     * set, the weather code counts as thunder, no bolt is active and elapsedTimeTracker has
     * reached nextWaveTime.
     */
    public final void spawnWave() {
        if (this.sceneManager == null) return;
        int wc = this.sceneManager.weatherCode;
        // Besides WeatherCodes.isThunder, two further literal codes also count.
        boolean isThunder = WeatherCodes.isThunder(wc) || wc == 1087 || wc == 1276;
        if (!isThunder) return;
        // Only one strike exists at a time; a new one waits for the current timeline to end and
        // for the scheduled gap.
        if (this.active) return;
        if (this.elapsedTimeTracker < this.nextWaveTime) return;

        this.drawing = false;
        this.waveTime = 0.0f;
        // About one strike in five schedules the next from the first pair of constants passed to
        // randomFloat, and the rest from the second pair.
        if (RandomizedApplication.random.nextFloat() < 0.2f) {
            this.nextWaveTime = this.elapsedTimeTracker + MathUtils.randomFloat(RandomizedApplication.random, 2.5f, 4.5f);
        } else {
            this.nextWaveTime = this.elapsedTimeTracker + MathUtils.randomFloat(RandomizedApplication.random, 15.0f, 3.0f);
        }

        // flatY is the starting depth; waveType 0 starts deepest and dimmest, and 2 shallowest and
        // brightest.
        this.waveType = RandomizedApplication.random.nextInt(3);
        float flatY;
        if (this.waveType == 0) {
            flatY = -2.3f;
            this.waveBrightness = 0.58f;
        } else if (this.waveType == 1) {
            flatY = -1.4f;
            this.waveBrightness = 0.80f;
        } else {
            flatY = -0.7f;
            this.waveBrightness = 1.0f;
        }

        this.quadCount = 0;
        this.segmentTotal = 0;
        // About 35% of strikes have two bolts.
        this.waveCount = RandomizedApplication.random.nextFloat() < 0.35f ? 2 : 1;

        float firstX = 0.0f;
        for (int w = 0; w < this.waveCount; w++) {
            // Records where this bolt's trunk vertices and branch slots begin, before any of its
            // geometry is written.
            this.waveStartVertex[w] = this.quadCount;
            this.waveFirstSegment[w] = this.segmentTotal;
            // The first bolt starts at once; the second gets a short delay from randomFloat.
            this.waveStartTime[w] = w == 0 ? 0.0f : MathUtils.randomFloat(RandomizedApplication.random, 0.04f, 0.02f);

            float roughX;
            if (w == 0) {
                // The first bolt starts at x from -0.7 to 0.7. The second uses one constant pair
                // when the first is left of centre and another otherwise.
                roughX = RandomizedApplication.random.nextFloat() * 1.4f - 0.7f;
                firstX = roughX;
            } else if (firstX < 0.0f) {
                roughX = MathUtils.randomFloat(RandomizedApplication.random, 0.6f, 0.15f);
            } else {
                roughX = MathUtils.randomFloat(RandomizedApplication.random, 0.6f, -0.75f);
            }

            // dirY holds the starting height here and then the walk's running y; nearer types
            // start higher.
            float dirY;
            if (this.waveType == 0) {
                dirY = 0.75f;
            } else if (this.waveType == 1) {
                dirY = 0.85f;
            } else {
                dirY = 0.95f;
            }

            // roughY is the depth: flatY within ±0.125 at first, then the walk's running z.
            float roughY = flatY + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.25f;
            // Glow centre from the start point, scaled by depth. Type 2 at roughY -0.7 gives
            // 1/1.196 = 0.836, so the centre y is 0.794. Type 0 at -2.3 gives 0.608, so deeper
            // bolts glow nearer the screen centre.
            float perspScale = 1.0f / (1.0f - 0.28f * roughY);
            this.waveCenterX[w] = roughX * perspScale;
            this.waveCenterY[w] = perspScale * dirY;

            boolean bifurcate;
            // A second bolt has an extra 50% chance, so it bifurcates with probability 0.8 in all;
            // the first bolt has 0.6.
            if (w == 1 && RandomizedApplication.random.nextFloat() < 0.5f) {
                bifurcate = true;
            } else {
                bifurcate = RandomizedApplication.random.nextFloat() < 0.6f;
            }

            float[] px = this.pathX, py = this.pathY, pz = this.pathZ;
            // Segments are capped at 140 and by the remaining budget of 1100 minus the pieces
            // already written for this strike.
            int maxSegs = Math.min(140, 1100 - this.quadCount / 6);
            py[0] = dirY;
            px[0] = roughX;
            pz[0] = roughY;
            int segs = 0;

            // Bifurcating trunk: a stem of 30 to 49 steps that leans sideways and stops once y
            // falls to -0.15.
            if (bifurcate) {
                int stemLen = 30 + RandomizedApplication.random.nextInt(20);
                // A start right of centre forces leftSide, and the heading near -0.85 radians then
                // carries the stem back toward the centre.
                boolean leftSide = roughX > 0.0f || RandomizedApplication.random.nextBoolean();
                float cx = (leftSide ? -0.85f : 0.85f) + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.2f;
                float cdy = (RandomizedApplication.random.nextFloat() - 0.5f) * 0.5f;
                int bendCountdown = 3 + RandomizedApplication.random.nextInt(3);
                int nextBend = 0;
                while (segs < stemLen && segs < maxSegs && dirY > -0.15f) {
                    // Every 3 to 5 steps the heading jumps by ±0.2 to 0.55, clamped to the band on
                    // its side ([-1.15, -0.55] or [0.55, 1.15]); the depth heading is clamped to
                    // ±0.75.
                    if (nextBend >= bendCountdown) {
                        float deltaX = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.2f + RandomizedApplication.random.nextFloat() * 0.35f);
                        float deltaY = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.2f + RandomizedApplication.random.nextFloat() * 0.35f);
                        cx = Math.max(leftSide ? -1.15f : 0.55f, Math.min(leftSide ? -0.55f : 1.15f, cx + deltaX));
                        cdy = Math.max(-0.75f, Math.min(0.75f, cdy + deltaY));
                        nextBend = 0;
                        bendCountdown = 3 + RandomizedApplication.random.nextInt(3);
                    }
                    nextBend++;
                    float nx = cx + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.08f;
                    float ndy = cdy + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.10f;
                    float step = MathUtils.randomFloat(RandomizedApplication.random, 0.012f, 0.015f);
                    // The heading is measured from straight down. With nx 0.85 and step 0.015, x
                    // moves about +0.0113 and y about -0.0099.
                    roughX += (float) Math.sin(nx) * step;
                    dirY -= (float) Math.cos(nx) * step;
                    float zd = step * (float) Math.sin(ndy) * 1.2f;
                    // Depth drifts with sin(ndy) and stays in [-2.5, -0.6], inside the
                    // projection's depth range.
                    roughY = Math.max(-2.5f, Math.min(-0.6f, zd + roughY));
                    segs++;
                    px[segs] = roughX;
                    py[segs] = dirY;
                    pz[segs] = roughY;
                }
            } else {
                // Straight trunk: the heading starts within ±0.15 of straight down, is clamped to
                // ±1.1, and the walk stops at y -0.85 or at the budget.
                float cx = (RandomizedApplication.random.nextFloat() - 0.5f) * 0.3f;
                float cdy = (RandomizedApplication.random.nextFloat() - 0.5f) * 0.5f;
                int nextBend2 = 0;
                int bendCountdown2 = 3 + RandomizedApplication.random.nextInt(3);
                while (dirY > -0.85f && segs < maxSegs) {
                    if (nextBend2 >= bendCountdown2) {
                        float deltaX = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.25f + RandomizedApplication.random.nextFloat() * 0.35f);
                        float deltaY = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.25f + RandomizedApplication.random.nextFloat() * 0.35f);
                        cx = Math.max(-1.1f, Math.min(1.1f, cx + deltaX));
                        cdy = Math.max(-0.75f, Math.min(0.75f, cdy + deltaY));
                        nextBend2 = 0;
                        bendCountdown2 = 3 + RandomizedApplication.random.nextInt(3);
                    }
                    nextBend2++;
                    float nx = cx + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.06f;
                    float ndy = cdy + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.10f;
                    float step = MathUtils.randomFloat(RandomizedApplication.random, 0.01f, 0.014f);
                    roughX += (float) Math.sin(nx) * step;
                    dirY -= (float) Math.cos(nx) * step;
                    float zd = (float) Math.sin(ndy) * step * 1.2f;
                    roughY = Math.max(-2.5f, Math.min(-0.6f, zd + roughY));
                    segs++;
                    px[segs] = roughX;
                    py[segs] = dirY;
                    pz[segs] = roughY;
                }
            }
            // drawFrame reveals the trunk by this count and uses it to time the strike.
            this.waveSegments[w] = segs;

            // Along values ramp 0 to 1 over the first fadeSegs pieces and back down over the last.
            // With segs 40 (fadeSegs 10), i 0 gives 0 to 0.1, and i 35 gives 0.5 to 0.4. With
            // fewer than 4 segments, fadeSegs is 0 and every value stays 1 with no division.
            int fadeSegs = Math.min(12, segs / 4);
            for (int i = 0; i < segs; i++) {
                float psi, psi1;
                if (i < fadeSegs) {
                    psi = (float) i / fadeSegs;
                } else {
                    psi = 1.0f;
                }
                if (i + 1 < fadeSegs) {
                    psi1 = (float) (i + 1) / fadeSegs;
                } else {
                    psi1 = 1.0f;
                }
                if (i >= segs - fadeSegs) {
                    psi = (float) (segs - i) / fadeSegs;
                    psi1 = (float) (segs - 1 - i) / fadeSegs;
                }
                // Width tapers from 1.5 down toward 0.3 (bifurcating) or 0.7 (straight); for
                // example, straight with segs 40 and i 20 gives 1.1.
                float taper = 1.5f - (float) i / segs * (1.5f - (bifurcate ? 0.3f : 0.7f));
                addTrailSegment(px[i], py[i], pz[i], px[i + 1], py[i + 1], pz[i + 1], psi, psi1, taper);
            }

            int branchCount = 3 + RandomizedApplication.random.nextInt(3);
            int branches = 0;
            // Candidates are every third trunk point from 4 to segs-5, each taken with 45% chance.
            // The loop stops after 3 to 5 taken candidates or once fewer than 4 branch slots
            // remain.
            for (int ei = 4; ei < segs - 4 && branches < branchCount && this.segmentTotal < this.segmentIndex.length - 4; ei += 3) {
                if (RandomizedApplication.random.nextFloat() < 0.45f) {
                    float bx = px[ei];
                    float by = py[ei];
                    float bz = pz[ei];
                    int bi = this.segmentTotal;
                    if (bi < this.segmentIndex.length) {
                        this.segmentTotal = bi + 1;
                        this.segmentIndex[bi] = ei;
                        this.segmentBufferOffset[bi] = this.quadCount;
                        // Phase and width set when, during fade-out, this branch disappears (see
                        // drawFrame).
                        this.segmentPhase[bi] = RandomizedApplication.random.nextFloat() * 0.4f;
                        this.segmentWidth[bi] = MathUtils.randomFloat(RandomizedApplication.random, 0.2f, 0.12f);

                        // A branch has 8 to 12 steps, with its heading seeded near ±0.75 or
                        // ±0.9375 radians so it veers sideways. It bends every 2 or 3 steps, with
                        // no clamp on the x heading.
                        int blen = 8 + RandomizedApplication.random.nextInt(5);
                        boolean side = RandomizedApplication.random.nextBoolean();
                        float seedBias = (side ? -0.75f : 0.75f) * (RandomizedApplication.random.nextBoolean() ? 1.25f : 1.0f);
                        float seedX = seedBias + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.25f;
                        float seedY = (RandomizedApplication.random.nextFloat() - 0.5f) * 0.5f;
                        int bendTimer = 2 + RandomizedApplication.random.nextInt(2);
                        float[] subBx = new float[2], subBy = new float[2], subBz = new float[2], subBSx = new float[2], subBSy = new float[2];
                        int[] subBSe = new int[2];
                        // Sub-branch count: 0 with probability 0.35, 1 with 0.39, 2 with 0.26.
                        int subCount = RandomizedApplication.random.nextFloat() < 0.65f ? (RandomizedApplication.random.nextFloat() < 0.4f ? 2 : 1) : 0;
                        int bsi = 0;
                        int sub = 0;
                        for (int j = 0; j < blen; j++) {
                            if (sub >= bendTimer) {
                                float dxBend = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.2f + RandomizedApplication.random.nextFloat() * 0.3f);
                                float dyBend = (RandomizedApplication.random.nextBoolean() ? 1.0f : -1.0f) * (0.2f + RandomizedApplication.random.nextFloat() * 0.3f);
                                seedX += dxBend;
                                seedY = Math.max(-0.75f, Math.min(0.75f, seedY + dyBend));
                                sub = 0;
                                bendTimer = 2 + RandomizedApplication.random.nextInt(2);
                            }
                            sub++;
                            float bxj = seedX + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.08f;
                            float dyJ = seedY + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.08f;
                            float step = MathUtils.randomFloat(RandomizedApplication.random, 0.008f, 0.012f);
                            float stepDX = (float) Math.sin(bxj) * step;
                            float stepDY = -(float) Math.cos(bxj) * step;
                            float stepDZ = step * (float) Math.sin(dyJ) * 1.2f;
                            float nx = bx + stepDX;
                            float ny = by + stepDY;
                            float nz = Math.max(-2.5f, Math.min(-0.6f, bz + stepDZ));
                            // Width tapers from 0.85 and the along value from 1. Both ends of a
                            // piece share the same along value, so the piece has no lengthwise
                            // ramp.
                            float tt = (float) j / (float) blen;
                            float tapS = 1.0f - tt * 0.6f;
                            addTrailSegment(bx, by, bz, nx, ny, nz, tapS, tapS, 0.85f - tt * 0.55f);
                            // Sub-branch starts are taken at steps 2 to 7. The trunk index used
                            // for reveal is estimated as ei + j/1.2 truncated; for example ei 10
                            // and j 5 give 14, so the sub-branch shows slightly after its parent.
                            if (bsi < subCount && j >= 2 && j <= 7 && RandomizedApplication.random.nextFloat() < 0.45f) {
                                subBx[bsi] = nx;
                                subBy[bsi] = ny;
                                subBz[bsi] = nz;
                                subBSx[bsi] = bxj;
                                subBSy[bsi] = dyJ;
                                subBSe[bsi] = ei + (int) ((float) j / 1.2f);
                                bsi++;
                            }
                            bx = nx;
                            by = ny;
                            bz = nz;
                        }
                        // Counts come from the vertex delta, so they match what addTrailSegment
                        // actually wrote.
                        int baseCount = (this.quadCount - this.segmentBufferOffset[bi]) / 6;
                        this.segmentCount[bi] = baseCount;
                        // Each recorded sub-branch takes the next free slot, after its parent's
                        // slot.
                        for (int di = 0; di < bsi; di++) {
                            int subSlot = this.segmentTotal;
                            if (subSlot < this.segmentIndex.length) {
                                float sx = subBx[di], sy = subBy[di], sz = subBz[di];
                                int segI = subBSe[di];
                                float dirXStart = subBSx[di], dirYStart = subBSy[di];
                                if (subSlot < this.segmentIndex.length) {
                                    this.segmentTotal = subSlot + 1;
                                    this.segmentIndex[subSlot] = segI;
                                    this.segmentBufferOffset[subSlot] = this.quadCount;
                                    this.segmentPhase[subSlot] = RandomizedApplication.random.nextFloat() * 0.35f;
                                    this.segmentWidth[subSlot] = MathUtils.randomFloat(RandomizedApplication.random, 0.16f, 0.08f);
                                    // A sub-branch has 4 to 6 shorter steps, its heading offset
                                    // ±0.85 from the parent's at that point, with width tapering
                                    // from 0.45.
                                    int ssubLen = 4 + RandomizedApplication.random.nextInt(3);
                                    float seedBiasSub = dirXStart + (RandomizedApplication.random.nextBoolean() ? -0.85f : 0.85f);
                                    for (int k = 0; k < ssubLen; k++) {
                                        float bxk = seedBiasSub + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.1f;
                                        float dyK = dirYStart + (RandomizedApplication.random.nextFloat() - 0.5f) * 0.1f;
                                        float stepK = MathUtils.randomFloat(RandomizedApplication.random, 0.005f, 0.008f);
                                        float stepKDX = (float) Math.sin(bxk) * stepK;
                                        float stepKDY = -(float) Math.cos(bxk) * stepK;
                                        float stepKDZ = stepK * (float) Math.sin(dyK) * 1.0f;
                                        float nxK = sx + stepKDX;
                                        float nyK = sy + stepKDY;
                                        float nzK = Math.max(-2.5f, Math.min(-0.6f, sz + stepKDZ));
                                        float tk = (float) k / (float) ssubLen;
                                        float tapSK = 1.0f - tk * 0.75f;
                                        addTrailSegment(sx, sy, sz, nxK, nyK, nzK, tapSK, tapSK, 0.45f - tk * 0.3f);
                                        sx = nxK;
                                        sy = nyK;
                                        sz = nzK;
                                    }
                                    this.segmentCount[subSlot] = (this.quadCount - this.segmentBufferOffset[subSlot]) / 6;
                                }
                            }
                        }
                    }
                    // Counts taken candidates, even when no slot was free for one.
                    branches++;
                }
            }
            // Slots this bolt used, main branches and sub-branches together.
            this.waveSegmentCount[w] = this.segmentTotal - this.waveFirstSegment[w];
        }

        ((Buffer) this.trailVertexBuffer).position(0);
        this.trailVertexBuffer.put(this.vertexData, 0, this.quadCount * 7);
        ((Buffer) this.trailVertexBuffer).position(0);
        this.active = true;
        this.waveTime = 0.0f;
        this.drawing = true;
    }

    public final void drawFrame() {
        // enabled gates drawFrame completely, so no spawning happens while it is false.
        if (!this.enabled) return;
        long now = System.nanoTime();
        // The first timed frame only records the clock.
        if (this.lastNanos == 0) {
            this.lastNanos = now;
            return;
        }
        // dt is capped at 50 ms, so a long pause advances the strike by at most 0.05 s per frame.
        float dt = Math.min((float)(now - this.lastNanos) / 1.0E9f, 0.05f);
        this.lastNanos = now;

        // The spawn clock runs whether or not a strike is active; spawnWave may start one this
        // very frame.
        this.elapsedTimeTracker += dt;
        spawnWave();
        if (!this.active || !this.drawing) return;

        // Phase 1: Glow flash
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);
        GLES20.glUseProgram(this.glowProgram);

        if (this.colorLoc >= 0) GLES20.glUniform3f(this.colorLoc, 0.95f, 0.82f, 0.75f);
        if (this.brightnessLoc >= 0) GLES20.glUniform1f(this.brightnessLoc, this.waveBrightness);
        if (this.scaleLoc >= 0) GLES20.glUniform1f(this.scaleLoc, this.scale);

        // The view is a translation by the offsets, with x negated; the trail pass rebuilds the
        // same matrix.
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.translateM(this.viewMatrix, 0, -this.offsetX, this.offsetY, 0.0f);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projMatrix, 0, this.viewMatrix, 0);
        GLES20.glUniformMatrix4fv(this.mvpLoc, 1, false, this.mvpMatrix, 0);

        ((Buffer) this.waveVertexBuffer).position(0);
        GLES20.glVertexAttribPointer(this.posAttrib, 3, GLES20.GL_FLOAT, false, 12, this.waveVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.posAttrib);

        // Flicker multiplier between 0.76 and 1.0, from a slow and a fast sine.
        double flickerMod = Math.sin(this.waveTime * 32.0f) * 0.08f + 0.88f;
        float envAlpha = (float) (Math.sin(this.waveTime * 85.0f) * 0.04f + flickerMod);
        // A brighter sky gives a weaker glow: 0.12 gives 0.5016 and 0.78 gives 0.2904.
        float baseBrightness = 0.54f - Math.max(0.0f, Math.min(1.0f, getBrightness())) * 0.32f;

        for (int w = 0; w < this.waveCount; w++) {
            // Each bolt's timeline: reveal over waveSegments/240 s, hold 0.12 s, then fade 0.4 s.
            // For example, 120 segments end 1.02 s after the bolt's start.
            float t = this.waveTime - this.waveStartTime[w];
            if (t <= 0.0f) continue;
            float reach = this.waveSegments[w] / 240.0f;
            float fadeStart = reach + 0.12f;
            float fadeLen = 0.4f;
            if (t >= fadeStart + fadeLen) continue;

            float envStrength;
            // Ramps up during reveal and holds. During fade it falls off quadratically, with a
            // re-flash for ft in [0.60, 0.82] that peaks at ft 0.71. There inv² is 0.0841 and the
            // bump is 1.15 × base, so the total is 1.2341 × base before the cap of 1.
            if (t < reach) {
                float f = t / Math.max(0.001f, reach);
                envStrength = baseBrightness * f;
            } else if (t < fadeStart) {
                envStrength = baseBrightness;
            } else {
                float ft = (t - reach - 0.12f) / fadeLen;
                float inv = 1.0f - ft;
                envStrength = inv * inv * baseBrightness + (ft >= 0.60f && ft <= 0.82f
                        ? (float) Math.sin((ft - 0.60f) / 0.22f * Math.PI) * (baseBrightness * 1.15f) : 0.0f);
                envStrength = Math.min(1.0f, envStrength);
            }

            // Near-zero bolts are skipped.
            if (envStrength <= 0.003f) continue;
            GLES20.glUniform1f(this.flashAlphaLoc, envStrength * envAlpha);
            GLES20.glUniform2f(this.glowCenterLoc, this.waveCenterX[w], this.waveCenterY[w]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        GLES20.glDisableVertexAttribArray(this.posAttrib);
        // Advanced after the glow, so the trail pass and the end check below see this frame's dt
        // added.
        this.waveTime += dt;

        // Check if all waves are done
        float totalTime = 0;
        // The strike ends when the latest bolt's start + reach + 0.52 s has passed.
        for (int w = 0; w < this.waveCount; w++) {
            float reach = this.waveSegments[w] / 240.0f;
            totalTime = Math.max(totalTime, this.waveStartTime[w] + reach + 0.12f + 0.4f);
        }
        // When the last bolt's timeline ends, the flash value is cleared and the bolt deactivated.
        // The trail pass is skipped on that frame, and depth writes and blending restored.
        if (this.waveTime >= totalTime) {
            this.scene.effects.lightningFlash = 0.0f;
            this.active = false;
            GLES20.glDepthMask(true);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glDisable(GLES20.GL_BLEND);
            return;
        }

        // Phase 2: Trail drawing
        GLES20.glUseProgram(this.trailProgram);
        // The trail pass sets the same additive blending, with depth writes off.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glDepthMask(false);

        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.translateM(this.viewMatrix, 0, -this.offsetX, this.offsetY, 0.0f);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projMatrix, 0, this.viewMatrix, 0);
        GLES20.glUniformMatrix4fv(this.trailMvpLoc, 1, false, this.mvpMatrix, 0);

        // Type 0 is bluest and dimmest (alpha 0.72), type 1 has alpha 0.88, and type 2 is whitest
        // at full alpha.
        float alphaScale = 1.0f;
        if (this.waveType == 0) {
            GLES20.glUniform3f(this.topColorLoc, 0.88f, 0.90f, 1.0f);
            GLES20.glUniform3f(this.bottomColorLoc, 0.38f, 0.50f, 0.88f);
            alphaScale = 0.72f;
        } else if (this.waveType == 1) {
            GLES20.glUniform3f(this.topColorLoc, 0.96f, 0.97f, 1.0f);
            GLES20.glUniform3f(this.bottomColorLoc, 0.44f, 0.60f, 0.96f);
            alphaScale = 0.88f;
        } else {
            GLES20.glUniform3f(this.topColorLoc, 1.0f, 1.0f, 1.0f);
            GLES20.glUniform3f(this.bottomColorLoc, 0.5f, 0.7f, 1.0f);
        }
        GLES20.glUniform1f(this.trailWidthLoc, this.lineWidth);

        // Bind trail vertex data
        ((Buffer) this.trailVertexBuffer).position(0);
        // Stride 28 bytes is the 7-float vertex from writeVertex. The buffer position picks each
        // attribute's start: 0 position, 3 the offset vector for trailOffsetAttrib, 5 the side sign
        // for trailSideAttrib, 6 the along value for trailAlongAttrib.
        GLES20.glVertexAttribPointer(this.trailPosAttrib, 3, GLES20.GL_FLOAT, false, 28, this.trailVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.trailPosAttrib);
        ((Buffer) this.trailVertexBuffer).position(3);
        GLES20.glVertexAttribPointer(this.trailOffsetAttrib, 2, GLES20.GL_FLOAT, false, 28, this.trailVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.trailOffsetAttrib);
        ((Buffer) this.trailVertexBuffer).position(5);
        GLES20.glVertexAttribPointer(this.trailSideAttrib, 1, GLES20.GL_FLOAT, false, 28, this.trailVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.trailSideAttrib);
        ((Buffer) this.trailVertexBuffer).position(6);
        GLES20.glVertexAttribPointer(this.trailAlongAttrib, 1, GLES20.GL_FLOAT, false, 28, this.trailVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.trailAlongAttrib);

        // Strongest strength among this frame's bolts; it becomes the reported flash.
        float maxAlpha = 0.0f;
        for (int w = 0; w < this.waveCount; w++) {
            float t = this.waveTime - this.waveStartTime[w];
            if (t <= 0.0f) continue;

            float reach = this.waveSegments[w] / 240.0f;
            float fadeStart = reach + 0.12f;
            float fadeLen = 0.4f;
            if (t >= fadeStart + fadeLen) continue;

            // Segments revealed, as a fractional count. With 120 segments, reach 0.5 s and t 0.25,
            // this gives 60, and trail alpha is min(1, 0.5 × 1.8) = 0.9.
            float revealAmt = this.waveSegments[w];
            float envStrength = 0.54f - Math.max(0.0f, Math.min(1.0f, getBrightness())) * 0.32f;
            float fade = 1.0f;

            if (t < reach) {
                float f = t / Math.max(0.001f, reach);
                revealAmt = this.waveSegments[w] * f;
                envStrength = envStrength * f;
                fade = Math.min(1.0f, f * 1.8f);
            } else if (t < fadeStart) {
                fade = 1.0f;
            } else {
                // Fade-out uses the same quadratic falloff as the glow, with a re-flash bump of up
                // to 0.85 added to the trail alpha. The reported strength uses the bump times 1.15
                // × base.
                float ft = (t - reach - 0.12f) / fadeLen;
                float inv = 1.0f - ft;
                float falloff = inv * inv;
                float kf = 0.0f;
                if (ft >= 0.60f && ft <= 0.82f) {
                    kf = (float) Math.sin((ft - 0.60f) / 0.22f * Math.PI) * 0.85f;
                }
                fade = Math.min(1.0f, falloff + kf);
                envStrength = Math.min(1.0f, kf * (envStrength * 1.15f) + falloff * envStrength);
            }
            maxAlpha = Math.max(maxAlpha, envStrength);

            // Draws the first revealSegments pieces of the trunk, six vertices each, from the
            // bolt's first vertex.
            int revealSegments = Math.min(this.waveSegments[w], (int)revealAmt);
            if (revealSegments > 0 && fade > 0.001f) {
                GLES20.glUniform1f(this.trailAlphaLoc, fade * alphaScale);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, this.waveStartVertex[w], revealSegments * 6);
            }

            // Draw branches
            int bs = this.waveFirstSegment[w];
            int be = bs + this.waveSegmentCount[w];
            for (int bi = bs; bi < be; bi++) {
                int branchStart = this.segmentIndex[bi];
                // A branch appears only after the trunk reveal has passed its start index.
                if (revealAmt <= branchStart) continue;

                float branchFade = 1.0f;
                // Each branch fades on its own schedule with 1 - smoothstep. With phase 0.2, width
                // 0.15 and bf 0.275, bkt is 0.5 and branchFade is 0.5; it reaches 0 once bf ≥
                // phase + width.
                if (t >= fadeStart) {
                    float bf = (t - reach - 0.12f) / fadeLen;
                    float bkt = (bf - this.segmentPhase[bi]) / this.segmentWidth[bi];
                    bkt = Math.max(0.0f, Math.min(1.0f, bkt));
                    branchFade = 1.0f - (3.0f - bkt * 2.0f) * (bkt * bkt);
                }

                float branchAlpha = fade * alphaScale * branchFade;
                if (branchAlpha <= 0.001f) continue;

                GLES20.glUniform1f(this.trailAlphaLoc, branchAlpha);
                // A branch grows 1.25 pieces per trunk segment revealed past its start. With
                // revealAmt 30 and start 20, it shows 12 pieces, at most segmentCount.
                float bReach = (revealAmt - branchStart) * 1.25f;
                int bCount = Math.min(this.segmentCount[bi], (int)bReach);
                if (bCount > 0) {
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, this.segmentBufferOffset[bi], bCount * 6);
                }
            }
        }

        // The flash reported to the scene is the peak strength times waveBrightness, never below
        // zero.
        this.scene.effects.lightningFlash = Math.max(0.0f, maxAlpha * this.waveBrightness);

        // Restores what later passes expect: depth writes on, standard alpha blend function,
        // blending off. The early-exit path restores the same state.
        GLES20.glDisableVertexAttribArray(this.trailPosAttrib);
        GLES20.glDisableVertexAttribArray(this.trailOffsetAttrib);
        GLES20.glDisableVertexAttribArray(this.trailSideAttrib);
        GLES20.glDisableVertexAttribArray(this.trailAlongAttrib);
        GLES20.glDepthMask(true);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
