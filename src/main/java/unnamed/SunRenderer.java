/*
 * Places a glowing disc on an elliptical arc over a horizon line in view pixels, draws it with a
 * GLES20 quad, and derives a second arc point that becomes the MoonRenderer's position, rotation
 * and phase data. The constructor reads preference keys, colours and the stored phase; initGl, on
 * the GL thread, builds the program and two disc textures; onSurfaceChanged stores the view size.
 * Each frame, updateState computes both points in pixels, updatePosition turns them into clip
 * space and pushes values into the MoonRenderer and the GlowEffect, updateColors derives colour,
 * alpha and glow size, and drawSun issues the draw. All of this passes through the public fields,
 * so the call order decides which values each step sees.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * All per-frame state sits in public fields that SceneManager, RenderScene and MoonRenderer read
 * or write directly.
 */
public final class SunRenderer extends CryptoUtils {
    public final Context context;
    public final RenderScene scene;
    /**
     * In scene mode 3 this pins both arc points to the horizontal centre of the view.
     */
    public final boolean alternateLayout;
    public final SharedPreferences preferences;

    /**
     * The value stored under this key is a string parsed as an integer percentage in updateState.
     */
    public final String moonIlluminationKey;

    /**
     * Fallback phase name used when no phase is stored or the stored value is "0".
     */
    public final String waxingCrescentName;
    public final String moonPhaseKey;

    /**
     * Preference keys for moonrise and moonset hours as floats. updateState defaults the yesterday
     * and tomorrow values to NaN and today's to 11 and 23.
     */
    public final String todayMoonriseKey;
    public final String todayMoonsetKey;
    public final String tomorrowMoonriseKey;
    public final String tomorrowMoonsetKey;
    public final String yesterdayMoonriseKey;
    public final String yesterdayMoonsetKey;
    public final String latitudeKey;
    public final String hemisphereKey;

    /**
     * Bound to texture unit 0 in drawSun; secondTextureId goes to unit 1.
     */
    public int textureId;
    public int secondTextureId;
    /**
     * Attribute and uniform locations filled by initGl. GL returns -1 for names the linked program
     * does not use.
     */
    public int positionAttrib;
    public int texCoordAttrib;
    public int directionUniform;
    public int centerUniform;
    public int sizeUniform;
    public int programHandle;
    public int samplerUniform;
    public int secondSamplerLocation;
    public int trackUniform;
    public int visibilityUniform;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    /**
     * Pixel position of the disc, with y growing downward from the top of the view, as set by
     * updateState.
     */
    public float sunX = 0;
    public float sunY = 0;
    /**
     * Pixel position of the second arc point, later mapped to the moon.
     */
    public float moonXOffset = 0;
    public float shiftedX = 0;
    public float rawY = 0;
    public float pivotY = 0;
    /**
     * Clip-space disc centre written by updatePosition. x is also multiplied by the aspect factor,
     * so it is not bounded to -1..1.
     */
    public float normalizedX = 0;
    public float normalizedY = 0;
    /**
     * Clip-space second point, computed the same way as normalizedX/normalizedY.
     */
    public float scaledX = 0;
    public float scaledY = 0;
    /**
     * Decimal hours of the moonrise and moonset chosen in updateState.
     */
    public float moonriseHour;
    public float moonsetHour;
    /**
     * -1 mirrors both points horizontally; any other value leaves them as computed.
     */
    public int hemisphereSign;
    /**
     * Defaults of 1 keep the divisions by vW and vH finite before onSurfaceChanged runs.
     */
    public float vW = 1f, vH = 1f, track = 1.0f;

    /**
     * Cloud-derived alpha in 0..255. Example: cloudCover 20 gives clearSky 1 - 0.4 = 0.6 and
     * alphaValue 153; a cloudCover of 50 or more gives 0.
     */
    public int alphaValue;

    public int colorUniform;
    /**
     * Written by updateColors and uploaded as u_Color. It starts as opaque yellow.
     */
    public final float[] colorRgba = new float[]{1f, 1f, 0f, 1f};

    public int radiusUniform;
    public int offsetUniform;
    public int blurUniform;
    public int heightUniform;
    public int alphaAttrib;
    public int auxUniform;

    /**
     * Scale for the "sun" entry from ConfigProvider, passed to applyMvpMatrix on every draw.
     */
    public final float sunScale;

    /**
     * Read from the preference; drawSun draws nothing while it is false.
     */
    public boolean enabled;
    public boolean dirtyFlag;
    public boolean readyFlag;
    /**
     * Arc centre x and horizon y in pixels. updateState copies them into the offsets before
     * recomputing them, so the offsets hold the previous call's values.
     */
    public float centerX;
    public float horizonY;
    public final float[] baseOffset = new float[2];
    public final float[] shiftedOffset = new float[2];

    /**
     * Reset to identity in onSurfaceChanged, so the draw transform depends only on these and
     * sunScale.
     */
    public final float[] projectionMatrix = new float[16];
    public final float[] modelMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];

    /**
     * One reused array returned by getPositionVector.
     */
    public final float[] positionVector = new float[2];
    public final float[] scratchVector = new float[2];
    /**
     * Pulse state carried from frame to frame through Smoothing.smooth.
     */
    public float smoothedScale = 0.5f;

    /**
     * Radius multiplier for the arc, chosen per scene mode and day or night.
     */
    public float glowScale;

    // The sun's base glow, to which dawn and dusk add up to 0.2 (0.55 in scene 3).
    public float minGlow = 1f;
    /**
     * glowRadius sets the drawn size; visibility (floored at 0.1) drives u_Visibility and the
     * blur.
     */
    public float glowRadius;
    public float visibility;
    public String phaseName = "waxing crescent";

    public final int sunriseColorMonolith;
    public final int sunsetColorMonolith;
    public final int sunsetColorFuji;
    public final int sunriseColor;
    public final int dayColor;
    public final int sunsetColor;
    public float currentHour;

    /**
     * Parsed from the illumination preference; updatePosition turns it into a 0..1 phase factor.
     */
    public int illuminationPercent;
    public final String sunEnabledKey;

    /**
     * Per-mode value sent as u_Offset; in scene mode 3 updateColors also uses it as the start of
     * the fade ramp.
     */
    public float phaseOffset;

    // SceneManager swaps the drawn texture (textureId) between these two when the easter-egg
    // preference or state changes.
    public boolean easterEggsEnabled = true;
    public boolean easterEggActive;
    public int defaultTexture;
    public int easterEggTexture;

    /**
     * Reads only resources and preferences, so it needs no GL context; GL objects come later from
     * initGl.
     */
    public SunRenderer(RenderScene scene, Context context, boolean alternateLayout, SharedPreferences preferences) {
        this.scene = scene;
        this.context = context;
        this.alternateLayout = alternateLayout;
        this.preferences = preferences;
        Resources res = context.getResources();
        this.moonIlluminationKey = res.getString(R.string.moonIlluminationKey);

        this.sunriseColorMonolith = context.getColor(R.color.sunSunriseColorMonolith);
        this.sunsetColorMonolith = context.getColor(R.color.sunSunsetColorMonolith);
        this.sunsetColorFuji = context.getColor(R.color.sunsetColorFuji);
        this.sunriseColor = context.getColor(R.color.sunSunriseColor);
        this.dayColor = context.getColor(R.color.sunDayColor);
        this.sunsetColor = context.getColor(R.color.sunSunsetColor);
        this.sunEnabledKey = context.getString(R.string.sunEnabledKey);


        String newMoon = context.getString(R.string.new_moon);
        this.waxingCrescentName = context.getString(R.string.waxing_crescent);
        String firstQuarter = context.getString(R.string.first_quarter);
        String waxingGibbous = context.getString(R.string.waxing_gibbous);
        String lastQuarter = context.getString(R.string.last_quarter);
        String waningCrescent = context.getString(R.string.waning_crescent);
        String fullMoon = context.getString(R.string.full_moon);

        this.moonPhaseKey = res.getString(R.string.moonPhaseKey);

        this.todayMoonriseKey = res.getString(R.string.todayMoonriseTimeFloatKey);
        this.todayMoonsetKey = res.getString(R.string.todayMoonsetTimeFloatKey);
        this.tomorrowMoonriseKey = res.getString(R.string.tomorrowMoonriseTimeFloatKey);
        this.tomorrowMoonsetKey = res.getString(R.string.tomorrowMoonsetTimeFloatKey);
        this.yesterdayMoonriseKey = res.getString(R.string.yesterdayMoonriseTimeFloatKey);
        this.yesterdayMoonsetKey = res.getString(R.string.yesterdayMoonsetTimeFloatKey);

        this.latitudeKey = res.getString(R.string.latitudeKey);
        this.hemisphereKey = res.getString(R.string.hemisphere);

        // Read once here, so a changed config scale takes effect only for a newly built renderer.
        this.sunScale = ConfigProvider.getInstance().getScale("sun");
        String p = preferences.getString(this.moonPhaseKey, waxingCrescentName);
        // A stored "0" counts as no phase and falls back to the waxing-crescent name.
        this.phaseName = !"0".equals(p) ? p : waxingCrescentName;
        this.enabled = preferences.getBoolean(this.sunEnabledKey, true);
    }

    /** GL set-up: the glow program, its quad and the sun textures. Runs on the GL thread. */
    public final void initGl() {
        // Links the sun vertex and fragment shaders from assets; every location below is looked up
        // on this program.
        int program = CryptoUtils.createProgram(context, "shaders/sun/sun.vert", "shaders/sun/sun.frag", "", "");
        this.programHandle = program;
        this.positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(program, "a_TexCoord");
        this.directionUniform = GLES20.glGetUniformLocation(program, "u_Direction");
        this.centerUniform = GLES20.glGetUniformLocation(program, "u_Center");
        this.sizeUniform = GLES20.glGetUniformLocation(program, "u_Size");
        this.samplerUniform = GLES20.glGetUniformLocation(program, "u_Texture");
        this.secondSamplerLocation = GLES20.glGetUniformLocation(program, "u_Texture2");
        this.trackUniform = GLES20.glGetUniformLocation(program, "u_Track");
        this.visibilityUniform = GLES20.glGetUniformLocation(program, "u_Visibility");
        this.colorUniform = GLES20.glGetUniformLocation(program, "u_Color");
        this.radiusUniform = GLES20.glGetUniformLocation(program, "u_Radius");
        this.offsetUniform = GLES20.glGetUniformLocation(program, "u_Offset");
        this.blurUniform = GLES20.glGetUniformLocation(program, "u_Blur");
        this.heightUniform = GLES20.glGetUniformLocation(program, "u_Height");
        // The unit quad, with v = 0 at the top.
        this.vertexBuffer = floatBuffer(QUAD);
        // These texture coordinates pair with QUAD's four vertices for the four-vertex triangle
        // strip drawn in drawSun.
        this.texCoordBuffer = floatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        // Both discs are created once; the renderer starts on the white one.
        this.defaultTexture = createDiscTexture(Color.WHITE);
        this.easterEggTexture = createDiscTexture(Color.rgb(255, 140, 200));
        // The disc also serves the second sampler.
        this.secondTextureId = this.defaultTexture;
        this.textureId = this.defaultTexture;
    }

    public final void onSurfaceChanged(int width, int height) {
        this.vW = width;
        this.vH = height;
        // drawSun sizes the quad in view heights; track turns that back into a round disc.
        this.track = (float) width / height;
        Matrix.setIdentityM(this.projectionMatrix, 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
    }

    /** A 64 px disc of one colour on a clear ground, uploaded as a texture: plain placeholder art. */
    public static int createDiscTexture(int color) {
        // A 64 px canvas with a circle of radius 30 centred at 32 leaves a 2 px clear border, so
        // the edge texels are transparent.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(32f, 32f, 30f, paint);
        int texture = RendererBase.createTexture(bitmap);
        // The bitmap is recycled right after createTexture returns; only the GL texture id is
        // kept.
        bitmap.recycle();
        return texture;
    }

    // Maps the hour to 0..180 degrees between rise and set and to 180..360 degrees for the rest of the day.
    public static float computeMoonAngle(float time, float rise, float set) {
        // Each input is folded into [0, 24), so negative or overflowing hours work: -1 becomes 23
        // and 25 becomes 1.
        time = (time % 24f + 24f) % 24f;
        rise = (rise % 24f + 24f) % 24f;
        set = (set % 24f + 24f) % 24f;
        // Span from rise to set, crossing midnight if needed. If rise equals set it is 0, and
        // every time except rise itself takes the second branch with dayDuration 24.
        float nightDuration = (set - rise + 24f) % 24f;
        float timeFromRise = (time - rise + 24f) % 24f;
        float angle;
        // Example: rise 18, set 6, time 0 gives nightDuration 12 and timeFromRise 6, so 90
        // degrees. At time 12, timeFromRise is 18, so the else branch gives 180 + 6/12 * 180 =
        // 270.
        if (timeFromRise <= nightDuration) {
            angle = (timeFromRise / nightDuration) * 180f;
        } else {
            float timeFromSet = (time - set + 24f) % 24f;
            float dayDuration = 24f - nightDuration;
            angle = 180f + (timeFromSet / dayDuration) * 180f;
        }
        // Keeps the result in [0, 360).
        return (angle + 360f) % 360f;
    }

    public static float toDecimalHour(ZonedDateTime dt) {
        if (dt == null) {
            return Float.NaN;
        }
        // Example: 14:30:36 gives 14 + 0.5 + 0.01 = 14.51.
        return dt.getHour() + dt.getMinute() / 60.0f + dt.getSecond() / 3600.0f;
    }

    /**
     * Must run before updatePosition, which turns sunX/sunY and moonXOffset/rawY into clip
     * space.
     */
    public final void updateState(SceneManager sm, boolean isDaytime, boolean isMoonRiseTransition, boolean isMoonSetTransition) {
        String timeZone = ZoneId.systemDefault().getId();
        // Falls back to the system zone id; ZoneId.of throws if the stored id is malformed or
        // unknown.
        String storedZone = this.preferences.getString("current_timezone", timeZone);

        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(storedZone));
        LocalDate today = now.toLocalDate();
        LocalDate yesterday = today.minusDays(1);
        LocalDate tomorrow = today.plusDays(1);

        // Yesterday's and tomorrow's hours default to NaN, today's to 11 and 23. The null checks
        // below cover days with no usable time.
        float yRise = this.preferences.getFloat(yesterdayMoonriseKey, Float.NaN);
        float ySet = this.preferences.getFloat(yesterdayMoonsetKey, Float.NaN);
        float tRise = this.preferences.getFloat(todayMoonriseKey, 11.0f);
        float tSet = this.preferences.getFloat(todayMoonsetKey, 23.0f);
        float mRise = this.preferences.getFloat(tomorrowMoonriseKey, Float.NaN);
        float mSet = this.preferences.getFloat(tomorrowMoonsetKey, Float.NaN);

        String latStr = this.preferences.getString(latitudeKey, "35.7");
        // Double.parseDouble throws on a non-numeric stored latitude.
        double lat = Double.parseDouble(latStr);

        ZoneId zoneId = now.getZone();
        ZonedDateTime rY = MoonTimeCalculator.toZonedDateTime(yesterday, yRise, zoneId);
        ZonedDateTime sY = MoonTimeCalculator.toZonedDateTime(yesterday, ySet, zoneId);
        ZonedDateTime rT = MoonTimeCalculator.toZonedDateTime(today, tRise, zoneId);
        ZonedDateTime sT = MoonTimeCalculator.toZonedDateTime(today, tSet, zoneId);
        ZonedDateTime rM = MoonTimeCalculator.toZonedDateTime(tomorrow, mRise, zoneId);
        ZonedDateTime sM = MoonTimeCalculator.toZonedDateTime(tomorrow, mSet, zoneId);

        // The cycle is the gap between consecutive rises: today to tomorrow, else yesterday to
        // today, else a fixed 1490 minutes (24 h 50 min).
        Duration cycle;
        if (rT != null && rM != null) {
            cycle = Duration.between(rT, rM);
        } else if (rY != null && rT != null) {
            cycle = Duration.between(rY, rT);
        } else {
            cycle = Duration.ofMinutes(1490);
        }

        // Without today's rise it is rebuilt from tomorrow's rise minus one cycle, then from
        // yesterday's plus one cycle, then as 12 hours before now.
        ZonedDateTime riseT = rT;
        if (riseT == null) {
            if (rM != null) {
                riseT = rM.minus(cycle);
            } else if (rY != null) {
                riseT = rY.plus(cycle);
            } else {
                riseT = now.minusHours(12);
            }
        }
        // Prefers today's set, then tomorrow's, then yesterday's, moving it a day later if it
        // falls before the rise.
        ZonedDateTime setT = sT != null ? sT : (sM != null ? sM : sY);
        if (setT != null && setT.isBefore(riseT)) {
            setT = setT.plusDays(1);
        }
        if (setT == null) {
            setT = riseT.plusHours(12);
        }
        // A rise still in the future is stepped back one cycle, so the arc describes the current
        // pass.
        if (riseT.isAfter(now)) {
            riseT = riseT.minus(cycle);
        }
        if (setT.isBefore(riseT)) {
            setT = setT.plusDays(1);
        }
        // Guarantees the set is strictly after the rise: tomorrow's set if it is later, else rise
        // plus 12 hours.
        if (!setT.isAfter(riseT)) {
            setT = sM != null && sM.isAfter(riseT) ? sM : riseT.plusHours(12);
        }
        // After the set has been moved, a rise still ahead of now shifts both ends back one cycle
        // together, keeping their spacing.
        if (now.isBefore(riseT)) {
            riseT = riseT.minus(cycle);
            setT = setT.minus(cycle);
        }
        // Calculate moon progress (0.0 to 1.0) from moonrise to moonset
        double prog = 0.0;
        // With a positive span, the elapsed fraction is clamped to [0, 1], and NaN or infinite
        // values become 0.
        long totalDur = Duration.between(riseT, setT).getSeconds();
        if (totalDur > 0) {
            long elapsedDur = Duration.between(riseT, now).getSeconds();
            prog = (double) elapsedDur / totalDur;

            if (Double.isNaN(prog) || Double.isInfinite(prog)) {
                prog = 0.0;
            }
            if (prog < 0.0) {
                prog = 0.0;
            }
            if (prog > 1.0) {
                prog = 1.0;
            }
        }
        Math.abs(lat);
        Math.sin(prog * Math.PI);
        // Both ends are non-null here, so these are real hours in [0, 24).
        this.moonriseHour = toDecimalHour(riseT);
        this.moonsetHour = toDecimalHour(setT);
        this.hemisphereSign = this.preferences.getInt(hemisphereKey, 1);
        // Integer.parseInt throws on a non-numeric stored value. The default 27 becomes a phase
        // factor of 0.27 in updatePosition.
        this.illuminationPercent = Integer.parseInt(this.preferences.getString(moonIlluminationKey, "27"));
        // The phase is re-read each frame, so preference changes reach updatePosition without
        // rebuilding the renderer.
        String storedPhase = this.preferences.getString(moonPhaseKey, waxingCrescentName);
        this.phaseName = !"0".equals(storedPhase) ? storedPhase : waxingCrescentName;

        float sunAngle;
        int status;

        float[] sunPos = sm.getSunTimes();
        // getSunTimes is read as index 0 = rise, 1 = current hour, 2 = set.
        float sunRise = sunPos[0];
        float sunHour = sunPos[1];
        float sunSet = sunPos[2];
        if (isMoonRiseTransition) {
            // During a transition the angle falls 15 degrees per hour, independent of rise and
            // set; status 1 selects the flattened arc below. Example: hour 6 gives 270 - 90 = 180.
            sunAngle = 270f - (sunHour / 24f) * 360f;
            status = 1;
        } else if (!isMoonSetTransition) {
            sunAngle = computeMoonAngle(sunHour, sunRise, sunSet);
            // Mirroring maps rise (0) to 180, which is left on the horizon; midway (90) to 450,
            // which is 90 and the top; and set (180) to 360, which is right on the horizon.
            sunAngle = (360f - sunAngle) % 360f + 180f;
            status = 0;
        } else {
            sunAngle = 90f - (sunHour / 24f) * 360f;
            status = 1;
        }

        // Without valid moonrise/moonset hours the second point follows a straight line.
        float targetRotation;
        int targetStatus;
        if (this.moonriseHour < 0 || this.moonsetHour < 0) {
            targetRotation = 270f - (sunHour / 24f) * 360f;
            targetStatus = 1;
        } else {
            float currentRotation = computeMoonAngle(sunHour, this.moonriseHour, this.moonsetHour);
            targetRotation = (360f - currentRotation) % 360f + 180f;
            targetStatus = 0;
        }

        // These copies run before centerX and horizonY are recomputed below, so they hold the
        // previous frame's values.
        float[] backgroundOffset = this.baseOffset;
        this.baseOffset[0] = this.centerX;
        backgroundOffset[1] = this.horizonY;
        this.shiftedOffset[0] = this.centerX;
        this.shiftedOffset[1] = backgroundOffset[1];
        this.glowScale = 1f;

        float threshold;
        int mode = sm.sceneMode;
        float sunHeight = -0.33f;

        RenderScene renderer = this.scene;
        float[] heightValues = renderer.getHeightValues();
        float[] thresholds = renderer.getThresholds();
        // The height comes from the scene's first threshold plus its first height in view units.
        // Without data, or before a view size is known, it stays -0.33; mode 5 then overrides it
        // with 1.1.
        if (heightValues.length > 0 && thresholds.length > 0 && this.vH > 0) {
            float thresh = thresholds[0];
            float h = heightValues[0];
            float hNorm = h / this.vH;
            sunHeight = thresh + hNorm;
        }
        if (mode == 5) {
            sunHeight = 1.1f;
        }

        float y;
        float moonRadius;
        if (mode == 0 || mode == 10 || mode == 1 || mode == 2 || mode == 8 || mode == 4 || mode == 5) {
            float varY;
            switch (mode) {
                case 0, 10 -> varY = isDaytime ? 0.15f : 0.075f;
                case 1 -> varY = isDaytime ? 0.05f : -0.3f;
                case 2 -> varY = isDaytime ? 0.1f : 0.0f;
                case 4 -> varY = isDaytime ? 0.175f : 0.5f;
                case 5 -> varY = isDaytime ? -0.15f : 0.35f;
                default -> varY = isDaytime ? 0.35f : 0.8f;
            }
            this.phaseOffset = -1f;

            // y is the arc radius in pixels: 0.4 of the view height by day and 0.6 of the width by
            // night.
            y = isDaytime ? (this.vH * 0.4f) : this.vW * 0.6f;

            // Example: mode 0 by day with sunHeight -0.33 gives 1 + 0.33 + 0.5 - 0.15 = 1.68, so
            // the horizon line sits at 1.68 view heights, below the bottom edge.
            float verticalFactor = 1.0f - sunHeight + 0.5f - varY;
            this.horizonY = this.vH * verticalFactor;

            this.glowScale = isDaytime ? 1.0f : 0.4f;

        } else if (mode == 3) {
            this.phaseOffset = -0.25F;
            this.horizonY = this.vH * 0.525F;
            y = this.vW * 0.5f;
            this.glowScale = isDaytime ? 1.5f : 0.4f;
        } else if (mode == 9) {

            this.phaseOffset = isDaytime ? -0.6f : -0.2f;
            y = isDaytime ? (this.vH * 0.4f) : this.vW * 0.6f;
            this.horizonY = isDaytime ? this.vH * 0.55f : this.vH * 0.5f;
            this.glowScale = isDaytime ? 1.0f : 0.4f;
        } else {
            this.phaseOffset = -0.66f;
            float factor = 0.66f;
            this.horizonY = this.vH * factor;
            y = this.vH * 0.25f;
        }

        if (!isDaytime) {
            // At night the horizon drops by half a view height, pulling both points lower.
            this.horizonY = this.horizonY + this.vH * 0.5f;
        }
        this.centerX = this.vW * 0.5f;
        float scale = this.glowScale;

        float sideCircleIntensity;
        float leftCircleRange;
        // During a transition the vertical radius shrinks to 0.35 of glowScale. The arc also
        // shifts by 1.5 times that radius: up for a rise transition, down for a set transition,
        // since pixel y grows downward.
        if (status != 0) {
            sideCircleIntensity = scale * 0.35f;
            leftCircleRange = isMoonRiseTransition
                    ? y * sideCircleIntensity * 1.5f
                    : -(y * sideCircleIntensity * 1.5f);
        } else {
            sideCircleIntensity = scale;
            leftCircleRange = 0.0F;
        }

        float rightCircleRange;
        // This scales `scale` in place, so the second point's vertical radius and shift use 0.35 *
        // glowScale while the disc keeps its own values.
        if (targetStatus != 0) {
            scale *= 0.35f;
            rightCircleRange = y * scale * 1.5f;
        } else {
            rightCircleRange = 0.0F;
        }

        float radians = (float) Math.toRadians(sunAngle);
        float sinSun = (float) Math.sin(radians);
        float cosSun = (float) Math.cos(radians);
        if (this.hemisphereSign == -1) {
            cosSun = -cosSun;
        }

        if (sm.sceneMode == 3 && this.alternateLayout) {
            this.sunX = this.vW * 0.5f;
        } else {
            // The horizontal radius is y, while the vertical one is y times sideCircleIntensity,
            // so the path is an ellipse whenever that factor is not 1.
            this.sunX = this.centerX + cosSun * y;
        }
        this.sunY = this.horizonY - (sideCircleIntensity * y) * sinSun - leftCircleRange;
        radians = (float) Math.toRadians(targetRotation);
        float sinCurrRot = (float) Math.sin(radians);
        float cosCurrRot = (float) Math.cos(radians);
        if (this.hemisphereSign == -1) {
            cosCurrRot = -cosCurrRot;
        }

        if (sm.sceneMode == 3 && this.alternateLayout) {
            moonRadius = this.vW * 0.5f;
        } else {
            moonRadius = this.centerX + cosCurrRot * y;
        }

        // This second point is what updatePosition turns into the MoonRenderer's position and
        // rotation.
        this.moonXOffset = moonRadius;
        float moonYOffset = this.horizonY - y * scale * sinCurrRot - rightCircleRange;
        this.rawY = moonYOffset;

        moonRadius = moonYOffset - this.sunY;
        y = this.sunX - this.moonXOffset;
        threshold = this.vW * 0.1f;
        Math.toDegrees(Math.atan2(
                Math.abs(y) < threshold && Math.abs(moonRadius) < threshold ? moonRadius - this.vW * 0.05F : moonRadius,
                y));
    }

    public final void updateColors(SceneManager sm) {

        // Phases 0 and 1 blend sunrise colour to day colour, phase 2 is plain day, and phases 3
        // and 4 blend day colour to sunset colour. With no flag set, fixed colours chosen by scene
        // and hour apply.
        boolean[] phases = sm.getPhaseFlags();
        float currentPhase = sm.dayProgress;
        int currentS = sm.sceneMode;
        this.currentHour = sm.currentHour;
        boolean isTimeIndependent = sm.isTimeIndependent;
        float clearSky = Math.max(0f, Math.min(1f, 1f - sm.cloudCover * 2 * 0.01f));
        int alpha = (int) (clearSky * 255f);
        this.alphaValue = alpha;
        // A time-independent scene draws at full alpha, but alphaValue keeps the cloud value for
        // the GlowEffect and the moon.
        if (isTimeIndependent) {
            alpha = 255;
        }

        int blended = 0;

        float factorSunset = currentS == 3 ? 0.55f : 0.2f;
        // Smoothstep of dayProgress. Example: 0.25 gives 0.0625 * 2.5 = 0.156.
        float smoothProgress = currentPhase * currentPhase * (3.0f - 2.0f * currentPhase);

        if (phases[0] || phases[1]) {
            // Visibility stays 1 for the first half of the phase, then falls linearly to 0.
            // Example: 0.75 gives 0.5.
            this.visibility = currentPhase <= 0.5f ? (1f) : Math.max(0f, 1f - (currentPhase - 0.5f) * 2f);
            // The glow peaks midway through the phase. Example: progress 0.5 in a scene other than
            // 3 gives minGlow + 0.2 = 1.2.
            this.glowRadius = this.minGlow + (float) Math.sin(Math.PI * currentPhase) * factorSunset;
            blended = ThemeColors2.blendColors(currentS == 3 ? sunriseColorMonolith : sunriseColor, dayColor, smoothProgress);

        } else if (phases[2]) {
            this.glowRadius = this.minGlow;
            this.visibility = 0f;
            blended = dayColor;
        } else if (phases[3] || phases[4]) {
            // The reverse ramp, reaching 1 by the phase's midpoint.
            this.visibility = currentPhase <= 0.5f ? (currentPhase * 2f) : 1f;
            this.glowRadius = this.minGlow + (float) Math.sin(Math.PI * currentPhase) * factorSunset;
            blended = ThemeColors2.blendColors(dayColor, (currentS == 0 ? sunsetColorFuji : (currentS == 3 ? sunsetColorMonolith : sunsetColor)), smoothProgress);
        } else {
            this.visibility = 1f;
            this.glowRadius = this.minGlow;
            blended = currentS == 0 ? (this.currentHour > 12f ? sunsetColorFuji : sunsetColor) : (currentS == 3 ? (this.currentHour > 12f ? sunsetColorMonolith : sunriseColorMonolith) : sunsetColor);
        }

        // Keeps the radius at or above the base if dayProgress falls outside 0..1.
        this.glowRadius = Math.max(this.minGlow, this.glowRadius);
        // The 0.1 floor keeps the blur in drawSun at most 4.5.
        this.visibility = Math.max(0.1f, this.visibility);

        float alphaFactor = (float) alpha / 255f;

        // Converts the horizon's pixel y to clip y. Example: horizonY 0.75 vH gives -0.5, and the
        // fade starts at -0.625.
        float normAlign = -(this.horizonY / this.vH) * 2f + 1f;
        float startFade = currentS == 3 ? this.phaseOffset : normAlign - 0.125f;
        float endFade = startFade + 0.35f;

        float cloudFade;
        // normalizedY is whatever the last updatePosition call left. The ramp spans 0.6 from
        // startFade - 0.25 to endFade and is squared, so the midpoint gives 0.25.
        if (this.normalizedY < endFade) {
            cloudFade = (this.normalizedY - (startFade - 0.25f)) / (endFade - (startFade - 0.25f));
            cloudFade = Math.max(0.0f, Math.min(1.0f, cloudFade));
            cloudFade = cloudFade * cloudFade;
        } else {
            cloudFade = 1.0f;
        }

        float totalAlpha = alphaFactor * cloudFade;

        float limb;

        // Below a cloudFade of 0.15 the RGB is dimmed linearly toward black, on top of the alpha
        // fade.
        if (cloudFade < 0.15f) {
            limb = cloudFade / 0.15f;
        } else {
            limb = 1.0f;
        }

        // The 1.10 boost can lift a full channel above 1: 255 becomes 1.1.
        float glowBoost = 1.10f;
        float r = ((blended >> 16) & 0xFF) / 255f * glowBoost;
        float g = ((blended >> 8) & 0xFF) / 255f * glowBoost;
        float b = (blended & 0xFF) / 255f * glowBoost;
        this.colorRgba[0] = r * limb;
        this.colorRgba[1] = g * limb;
        this.colorRgba[2] = b * limb;
        this.colorRgba[3] = totalAlpha;

        // Fade the moon as it comes close to this body's center
        MoonRenderer moonRenderer = scene.moonRenderer;
        if (moonRenderer != null) {
            float moonBaseAlpha = isTimeIndependent ? 1.0f : (float) this.alphaValue / 255f;
            float mX = this.normalizedX;
            float mY = this.normalizedY;
            float moonCenterDist = 0.75f;
            // The moon's own phase flags come from its SceneManager, which may differ from sm.
            boolean[] moonPhases = moonRenderer.sceneManager.getPhaseFlags();
            float moonDayProgress = moonRenderer.sceneManager.dayProgress;
            if (moonPhases[0] || moonPhases[1]) {
                moonBaseAlpha = Interpolation.blendInverse(moonDayProgress, 0.39999998F, 1.0f, moonBaseAlpha);
            } else if (moonPhases[2]) {
                moonBaseAlpha *= 0.6f;
            } else if (moonPhases[3] || moonPhases[4]) {
                moonBaseAlpha = Interpolation.blend(moonDayProgress, 0.39999998F, 0.6f, moonBaseAlpha);
            }
            // Distance in clip units between the moon position set by updatePosition and this
            // disc's centre.
            float dx = moonRenderer.moonX - mX;
            float dy = moonRenderer.moonY - mY;
            float distToMoonCenter = (float) Math.sqrt(dx * dx + dy * dy);
            // Inside 0.75 the moon fades by distance ratio to the power 2.5. Example: distance
            // 0.375 gives 0.5^2.5, about 0.18.
            float localFade = distToMoonCenter < moonCenterDist ? (float) Math.pow(distToMoonCenter / moonCenterDist, 2.5f) : 1f;
            moonRenderer.alphaAmount = moonBaseAlpha * localFade;
        }
    }

    public final void drawSun() {
        // Skips drawing when disabled or nearly transparent; the blend disable after the block
        // runs either way.
        if (this.enabled && !(this.colorRgba[3] < 0.01f)) {
            GLES20.glUseProgram(this.programHandle);
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE / ONE_MINUS_SRC_ALPHA blending treats the shader output as premultiplied by
            // alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            float baseSize = this.glowRadius;
            float timeSeconds = System.nanoTime() / 1.0E9f;
            // A 4-second pulse cycle taken from the monotonic clock.
            float phase = timeSeconds * 0.25f % 1.0f;
            float pulse = (float) Math.sin((float) (phase * 2.0f * Math.PI));
            // The pulse range runs up to 7.5% over glowRadius; halfRange is negative, -0.0375 *
            // glowRadius.
            float max = 1.075f * this.glowRadius;
            float halfRange = (this.glowRadius - max) / 2.0f;
            float dynamic = Interpolation.blend(halfRange, pulse, max + halfRange, 0.25f);
            float smoothed = Smoothing.smooth(dynamic, this.smoothedScale, 1.0f, this.smoothedScale);
            // Stored so the next frame's smoothing starts from this value.
            this.smoothedScale = smoothed;
            float finalSize = baseSize * smoothed * 0.55f;
            // pixelSize works out to vH * finalSize. Example: glowRadius 1, smoothed 0.5 and vH
            // 2400 give finalSize 0.275, pixelSize 660 and a u_Size x of 0.55.
            float scaledSize = this.vH / 256.0f * finalSize;
            float halfHeight = this.vH * 0.5f;
            float trackedHalfHeight = halfHeight / this.track;
            float pixelSize = 256.0f * scaledSize;


            GLES20.glUniform1f(visibilityUniform, this.visibility);

            float blur = (5.0f - this.visibility * 5.0f);
            GLES20.glUniform1f(blurUniform, blur);
            GLES20.glEnableVertexAttribArray(positionAttrib);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordAttrib);
            GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            float camAngle = 1.0f;
            GLES20.glUniform2f(directionUniform, camAngle, 0f);
            GLES20.glUniform2f(centerUniform, this.normalizedX, this.normalizedY);
            // Dividing y by the tracked half height multiplies it by track, which undoes the
            // aspect stretch so the disc stays round.
            GLES20.glUniform2f(sizeUniform, pixelSize / halfHeight, pixelSize / trackedHalfHeight);
            GLES20.glUniform1f(heightUniform, this.normalizedY);
            GLES20.glUniform1f(radiusUniform, scaledSize);
            GLES20.glUniform1f(offsetUniform, this.phaseOffset);
            GLES20.glUniform4fv(colorUniform, 1, this.colorRgba, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(samplerUniform, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.secondTextureId);
            GLES20.glUniform1i(secondSamplerLocation, 1);

            GLES20.glUniform1f(trackUniform, this.track);
            // Combines the identity matrices with sunScale into the program's MVP uniform.
            CryptoUtils.applyMvpMatrix(
                    this.programHandle,
                    projectionMatrix,
                    modelMatrix,
                    mvpMatrix,
                    this.sunScale);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionAttrib);
            GLES20.glDisableVertexAttribArray(texCoordAttrib);
            // The active unit is still TEXTURE1, so these wrap modes apply to the texture bound
            // there, which is the default disc.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Only unit 0 is unbound; the disc stays bound on unit 1.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUseProgram(0);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Runs even when the draw was skipped, so blending is off for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public final float[] getPositionVector() {
        // The same array is returned on every call; a caller that keeps it must copy it before the
        // next call.
        float[] position = this.positionVector;
        position[0] = this.normalizedX;
        position[1] = this.normalizedY;
        return position;
    }

    public final void updatePosition(SceneManager sm, float scrollX_sprite, float scrollY_sprite) {
        float scrollFactor = 0.1f;
        // Parallax: the points move 10% of the scroll. Example: scrolling 100 px shifts them 10
        // px. Vertical scroll does not move them.
        this.shiftedX = this.sunX + scrollX_sprite * scrollFactor;
        this.pivotY = this.sunY;

        float modifiedXOffset = this.moonXOffset + scrollX_sprite * scrollFactor;
        float modifiedRawY = this.rawY;

        // Maps 0..vW to -1..1 and 0..vH to 1..-1, flipping y to point up.
        this.normalizedX = (this.shiftedX / this.vW) * 2.0F - 1.0F;
        this.normalizedY = -(this.pivotY / this.vH) * 2.0F + 1.0F;
        float aspect = vW / vH;
        // Example: portrait 1080 x 2400 multiplies x by 0.45; landscape 2400 x 1080 multiplies it
        // by 2.22 * 0.25, about 0.56.
        float aspectAdjust = aspect > 1.0f ? 0.25f : 1.0f;
        this.normalizedX *= aspect * aspectAdjust;
        this.scaledX = (modifiedXOffset / this.vW) * 2.0F - 1.0F;
        this.scaledY = (-(modifiedRawY / this.vH) * 2.0F + 1.0F);
        this.scaledX *= aspect * aspectAdjust;
        // The angle from the disc to the second point uses unscaled x; counterScale below changes
        // only the moon's position.
        float angle = (float) Math.toDegrees(Math.atan2(this.scaledY - this.normalizedY, this.scaledX - this.normalizedX));
        float counterScale = aspect < 1.0f ? 0.5f : 2.0f;
        MoonRenderer mr = this.scene.moonRenderer;
        String phase = this.phaseName;
        int moonIllumination = this.illuminationPercent;
        float modifiedScaledX = this.scaledX * counterScale;
        float modifiedScaledY = this.scaledY;
        mr.moonX = modifiedScaledX;
        mr.moonY = modifiedScaledY;
        mr.rotation = -angle;
        // Matching ignores case. direction is -1 for any of the six crescent, quarter or gibbous
        // names and 1 for anything else, such as new or full moon.
        boolean isWaxing = phase.equalsIgnoreCase(mr.waxingCrescentName)
                || phase.equalsIgnoreCase(mr.firstQuarterName)
                || phase.equalsIgnoreCase(mr.waxingGibbousName);
        boolean isWaning = phase.equalsIgnoreCase(mr.context.getString(R.string.waning_gibbous))
                || phase.equalsIgnoreCase(mr.lastQuarterName)
                || phase.equalsIgnoreCase(mr.waningCrescentName);
        mr.direction = (isWaxing || isWaning) ? -1.0f : 1.0f;
        mr.earthShineAmount = 0.02f;
        // Example: 27 percent gives 0.27. An active MoonRenderer replaces it with its manual
        // phase.
        float phaseFactor = moonIllumination * 0.01f;
        if (mr.active) phaseFactor = mr.manualPhase;
        mr.phaseFactor = phaseFactor;
        float d_phase = Math.abs(phaseFactor - 0.5f) * 2.0f;
        // The shadow depth peaks at half phase and vanishes at 0 or 1. Example: 0.27 gives d 0.46,
        // sqrt(0.54) about 0.735, and depth about 0.018.
        float shadowFactor = (float) Math.pow(1.0f - d_phase, 0.5);
        mr.shadowDepthAmount = shadowFactor * 0.025f;
        // Called last, after every field it might read has been set.
        mr.updatePhase();


        GlowEffect glowEffect = sm.renderer.glowEffect;
        if (glowEffect != null) {
            float glowAspect = glowEffect.aspect;
            float glowAspectAdjust = glowAspect > 1.0f ? 0.25f : 1.0f;
            float glowNormX = 0.23f;
            // The glow sits at fixed clip offsets plus the scroll converted to clip units, with
            // the same aspect rule as the disc.
            float glowX = glowAspect * glowAspectAdjust * (scrollX_sprite / glowEffect.viewWidth * 2.0f + glowNormX);
            float glowNormY = 0.7632f;
            glowEffect.offsetY = scrollY_sprite / glowEffect.viewHeight * 2.0f + glowNormY;
            glowEffect.offsetX = glowX;
            float baseAlpha = (float) this.alphaValue / 255.0f;
            glowEffect.alpha = sm.isTimeIndependent ? 1.0f : baseAlpha;

            float currentPhase = sm.dayProgress;
            boolean[] phases = sm.getPhaseFlags();
            // The glow alpha falls with progress in phases 0 and 1, is hidden in phase 2, and
            // rises in phases 3 and 4.
            if (phases[0] || phases[1]) {
                glowEffect.alpha *= 1.0f - currentPhase;
            } else if (phases[2]) {
                glowEffect.alpha = 0.0f;
            } else if (phases[3] || phases[4]) {
                glowEffect.alpha *= currentPhase;
            }
        }
    }
}
