/*
 * Simulates a fixed pool of wind streak particles on the CPU and draws them all in one blended,
 * indexed call. The constructor builds the shader program, looks up its uniforms and attributes,
 * fills a sequential index buffer and seeds every particle. onSurfaceChanged must run before draw,
 * because the projection and view matrices stay all zero until it does. Each draw eases the wind
 * toward the given WindState and lets updateParticles move, fade, wrap and respawn particles
 * through resetParticle. It then expands every particle into ribbon vertices via packParticle and
 * uploads them. setColors and computeFadeFromTransition feed the colour and alpha uniforms between
 * frames, while fadeFromTransition is static and keeps no state.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvozo.chillwallpaperproject.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

/**
 * Wind particle renderer. Simulates a fixed pool of 35 particles on the CPU and packs them
 * into a vertex array (42 vertices of 12 floats per particle) for the wind shader.
 */
public final class WindRenderer extends CryptoUtils {
    public static final float[] LIGHT_TINT = {0.72f, 0.78f, 0.88f};
    public static final float[] MID_TINT = {0.42f, 0.49f, 0.64f};
    public static final float[] DARK_TINT = {0.18f, 0.23f, 0.36f};

    /**
     * Direct, native-order copy of vertexData that the attribute pointers read from; it is
     * refilled from position 0 every frame.
     */
    public final FloatBuffer vertexBuffer;
    /**
     * Holds the indices 0 to 1469 in order, because every triangle vertex is written out
     * separately and none are shared.
     */
    public final ShortBuffer indexBuffer;
    public final int program;
    public final int uMvpLocation, uTimeLocation, uWindDirLocation;
    public final int uColorLocation, uAlphaLocation, uHazeColorLocation;
    public final int uOffsetLocation;
    public final int uSwayAmplitudeLocation;
    public final int uTailDirLocation;
    public final int aCornerLocation, aCenterLocation, aParamsLocation, aStylingLocation;
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] modelMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];

    /**
     * The pool size 35 is also hard-coded in updateParticles' loop, in its fill fraction i / 35,
     * in the index count 1470 and in the vertexData length, so all of these must change together.
     */
    public final Particle[] particles = new Particle[35];
    /**
     * 35 particles × 7 quads × 6 vertices × 12 floats = 17640.
     */
    public final float[] vertexData = new float[17640];

    /**
     * Sum of every unclamped deltaTime passed to draw; it is sent as u_Time and read by
     * updateParticles to derive the x drift.
     */
    public float time;

    // World-space scale factors for the particle field.
    public float particleScaleX = 1f;
    public float particleScaleY = 1f;

    // Wind state: windX/Y and gustLevel ease toward their targets every update.
    public float baseAngle = 0f;
    /**
     * The targets are set from the WindState in draw, and windX and windY ease toward them
     * starting from (1, 1).
     */
    public float targetWindX = 1f, targetWindY = 1f;
    public float windX = 1f, windY = 1f;
    public float targetGust = 0.5f, gustLevel = 0.5f;
    /**
     * Multiplied with gustLevel to give the u_SwayAmplitude uniform.
     */
    public float roughness = 0.875f;

    public final float[] fogColor   = {1f, 1f, 1f, 1f};
    public final float[] sunColor   = {1f, 1f, 1f, 1f};
    public final float[] defaultColor = {0.72f, 0.78f, 0.88f};
    /**
     * colorStart and colorEnd are overwritten by setColors and become the RGB parts of u_Color and
     * u_HazeColor.
     */
    public final float[] colorStart = {0.72f, 0.78f, 0.88f};
    public final float[] colorEnd   = {0.72f, 0.78f, 0.88f};
    public boolean colorsSet = false;
    /**
     * Both start at 0, so the colour and haze uniforms carry zero alpha until
     * computeFadeFromTransition runs.
     */
    public float fadeAlpha = 0f, glowAlpha = 0f;

    public boolean initialized = false;
    /**
     * lastElapsed holds time as of the previous updateParticles call; firstFrame makes the first
     * call set it to time, so the first drift step is zero.
     */
    public float lastElapsed = 0f;
    public boolean firstFrame = true;
    /**
     * Ramped between 0 and 1 by draw and sent as u_Alpha; the constructor sets it straight to its
     * end value, so there is no fade at startup.
     */
    public float windVisibility = 1f;

    // Loaded once from prefs at construction.
    public boolean windParticlesEnabled;

    public WindRenderer(Context context, SharedPreferences prefs) {
        // Defaults to true when the key is absent.
        this.windParticlesEnabled = prefs.getBoolean(
                context.getString(R.string.windParticlesEnabledKey), true);
        this.windVisibility = windParticlesEnabled ? 1f : 0f;

        // Stores the program handle that createProgram returns from the two asset paths and the
        // two string arguments; every location lookup below queries this handle.
        this.program = createProgram(
                context,
                "shaders/wind/wind.vert",
                "shaders/wind/wind.frag",
                "NywrJC0wL2IvIzZ2YjcdDxQSDyM2MCs6eU9INywrJC0wL2I0JyFxYjcdFSssJgYrMHlPSDcsKyQtMC9iNCchcWI3HRYjKy4GKzB5T0g3LCskLTAvYiQuLSM2YjcdETUjOwMvMi4rNjcmJ3lPSDcsKyQtMC9iJC4tIzZiNx0NJCQxJzZ5T0hPSCM2NjArIDc2J2I0JyFwYiMdAS0wLCcweU9IIzY2MCsgNzYnYjQnIXFiIx0BJyw2JzB5T0gjNjYwKyA3NidiNCchdmIjHRIjMCMvMXlPSCM2NjArIDc2J2I0JyFxYiMdETY7LissJXlPSE9INCMwOyssJWIkLi0jNmI0HQMuMiojeU9INCMwOyssJWIkLi0jNmI0HQYnMjYqeU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJiJC4tIzZiJDAnMzcnLCE7Yn9iIx0SIzAjLzFsNXlPSGJiYmIkLi0jNmI2KishKSwnMTFif2IjHRE2Oy4rLCVsOnlPSGJiYmIkLi0jNmIjLzIuKzY3Jidif2IjHRE2Oy4rLCVsO3lPSE9IYmJiYiQuLSM2YgEDDwcQAx0YYn9ib3NybHJ5T0hiYmJiJC4tIzZiERIDFQwdGGJ/YnN0bHJ5T0hiYmJiJC4tIzZiNi02Iy4GJzI2KmJ/YhESAxUMHRhib2IBAw8HEAMdGHlPSE9IYmJiYiQuLSM2YiEnLDYnMBIwLTorLys2O2J/YiEuIy8yanNscmJvYmpqIx0BJyw2JzBsOGJvYgEDDwcQAx0Ya2JtYjYtNiMuBicyNiprbmJybHJuYnNscmt5T0hPSGJiYmJtbWIRNjAjKyUqNicsYjYjKy5iNSonLGIsJyMwYiEjLycwI2IuJywxYjYtYjIwJzQnLDZiMSssJTcuIzArNjtiNjUrMTYrLCVPSGJiYmIkLi0jNmImKzE2Fi0BIy8nMCNif2IvIzpqcmxybmIjHQEnLDYnMGw4Ym9iAQMPBxADHRhreU9IYmJiYiQuLSM2YjEjJCcGKzE2IywhJ2J/YjEvLS02KjE2JzJqc2xwbmJ2bHJuYiYrMTYWLQEjLycwI2t5T0hPSGJiYmI0JyFxYjEjJCcVKywmBiswYn9iNx0VKywmBisweU9IYmJiYiskYmouJywlNipqMSMkJxUrLCYGKzBrYn5icmxycnJza2I5T0hiYmJiYmJiYjEjJCcVKywmBiswYn9iNCchcWpzbHJuYnJscnZuYnNscmt5T0hiYmJiP09IYmJiYjQnIXFiMSMkJxYjKy4GKzBif2IvKzpqMSMkJxUrLCYGKzBuYjcdFiMrLgYrMG5iMSMkJwYrMTYjLCEna3lPSGJiYmIrJGJqLicsJTYqajEjJCcWIysuBiswa2J+YnJscnJyc2tiOU9IYmJiYmJiYmIxIyQnFiMrLgYrMGJ/YjEjJCcVKywmBisweU9IYmJiYj9PSE9IYmJiYm1tYhEyKywnYiYrMCchNistLE9IYmJiYiQuLSM2Yi4tISMuETIrLCdif2IjHQEtMCwnMGw6Ymlicmx3eU9IYmJiYjQnIXFiLys6BiswYn9iLys6ajEjJCcWIysuBiswbmIxIyQnFSssJgYrMG5iMS8tLTYqMTYnMmpybHJuYnNscm5iLi0hIy4RMissJ2treU9IYmJiYjQnIXFiJiswcQZif2JqLicsJTYqai8rOgYrMGtifmJybHJycnNrYn1iNCchcWpzbHJuYnJscnZuYnNscmtieGIsLTAvIy4rOCdqLys6Biswa3lPSGJiYmImKzBxBmw7Ymh/YjItNWohJyw2JzASMC06Ky8rNjtuYnNsd2t5T0hiYmJiJiswcQZif2JqLicsJTYqaiYrMHEGa2J+YnJscnJyc2tifWI0JyFxanNscm5icmxydm5ic2xya2J4YiwtMC8jLis4J2omKzBxBmt5T0hPSGJiYmIkLi0jNmIxMissJw0kJDEnNmJ/YiMdAS0wLCcwbDpiaGIjHRIjMCMvMWw6eU9IYmJiYjQnIXFiMTIrLCcSLTFif2IjHQEnLDYnMGJpYmomKzBxBmJoYjEyKywnDSQkMSc2a3lPSE9IYmJiYm1tYg4rLCcjMGIyJzAxMichNis0J2IxISMuJ09IYmJiYiQuLSM2YiYrMTZif2IvIzpqc2xwbmIxMissJxItMWw4Ym9iAQMPBxADHRhreU9IYmJiYiQuLSM2YjEhIy4nYn9ic3ZscmJtYiYrMTZ5T0hPSGJiYmJtbWISMC06Ky8rNjtiITcwNCd4YnNscmIjNmIuJywxbmJybHJiKyxiJicnMmImKzE2IywhJ09IYmJiYiQuLSM2YjIwLTorLys2O2J/YiEuIy8yanNscmJvYmpqMTIrLCcSLTFsOGJvYgEDDwcQAx0Ya2JtYjYtNiMuBicyNiprbmJybHJuYnNscmt5T0hiYmJiJC4tIzZiOgYrMGJ/YiEuIy8yaiMdAScsNicwbDpiaGJybHduYm9zbHJuYnNscmt5T0hiYmJiJC4tIzZiOwYrMGJ/YiEuIy8yaiMdAScsNicwbDtiaGJybHduYm9zbHJuYnNscmt5T0hPSGJiYmJtbWIQAwYLAw5iAQMPBxADYgEOBwMQAwwBB3hPSGJiYmJtbWIXMScxYjYwNydiOwYrMHhiMiMwNishLicxYiMgLTQnYjYqJ2IuJywxYiMwIWIXEnliMiMwNishLicxYiAnLi01YjYqJ2IuJywxYiMwIWIGDRUMbE9IYmJiYiQuLSM2YjQnMDYAJywmYn9iMi01ajIwLTorLys2O25icGxya2JoYnNsd2JoYjsGKzB5T0hPSGJiYmJtbWIKLTArOC0sNiMuYiYtJiUnYi0sLjtiJCMsMWItNzY1IzAmYjUqJyxiJC47KywlYjYtNSMwJjFiNionYiEjLycwI2JqbxhrT0hiYmJiJC4tIzZiJi0mJScRNjAnLCU2KmJ/YiEuIy8yam8xIyQnFSssJgYrMGw4bmJybHJuYnNscmt5T0hiYmJiJC4tIzZiKi0wKzgAJywmYn9iMi01ajIwLTorLys2O25icWx3a2JoYnNsdGJoYjoGKzBiaGImLSYlJxE2MCcsJTYqeU9IT0hiYmJibW1iEjAtKCchNicmYjItMSs2Ky0sT0hiYmJiJC4tIzZiMSEwJycsGmJ/YiMdAScsNicwbDpiaWJqJiswcQZsOmJoYjEyKywnDSQkMSc2a2JpYmoqLTArOAAnLCZiaGIxISMuJ2t5T0hiYmJiJC4tIzZiMSEwJycsG2J/YiMdAScsNicwbDtiaWJqJiswcQZsO2JoYjEyKywnDSQkMSc2a2JpYmo0JzA2ACcsJmJoYjEhIy4na3lPSGJiYmI0JyFwYjEhMCcnLBItMWJ/YjQnIXBqMSEwJycsGm5iMSEwJycsG2t5T0hPSGJiYmJtbWIWIywlJyw2YiEjLiE3LiM2Ky0sT0hiYmJiJC4tIzZiLCc6Ng0kJDEnNmJ/YjEyKywnDSQkMSc2YmlicmxzeU9IYmJiYiQuLSM2YiwnOjYBLTAsJzAaYn9iLCc6Ng0kJDEnNmJtYi8jOmpybHJycnNuYiMdEiMwIy8xbDpreU9IYmJiYiQuLSM2YiwnOjYOLSEjLhEyKywnYn9iIS4jLzJqLCc6NgEtMCwnMBpiaWJybHduYnJscm5ic2xya3lPSE9IYmJiYjQnIXFiLys6DCc6NgYrMGJ/Yi8rOmoxIyQnFiMrLgYrMG5iMSMkJxUrLCYGKzBuYjEvLS02KjE2JzJqcmxybmJzbHJuYiwnOjYOLSEjLhEyKywna2t5T0hiYmJiNCchcWIsJzo2BiswcQZif2JqLicsJTYqai8rOgwnOjYGKzBrYn5icmxycnJza2J9YjQnIXFqc2xybmJybHJ2bmJzbHJrYnhiLC0wLyMuKzgnai8rOgwnOjYGKzBreU9IYmJiYiwnOjYGKzBxBmw7Ymh/YjItNWohJyw2JzASMC06Ky8rNjtuYnNsd2t5T0hiYmJiLCc6NgYrMHEGYn9iai4nLCU2KmosJzo2BiswcQZrYn5icmxycnJza2J9YjQnIXFqc2xybmJybHJ2bmJzbHJrYnhiLC0wLyMuKzgnaiwnOjYGKzBxBmt5T0hPSGJiYmI0JyFxYiwnOjYSLTFif2IjHQEnLDYnMGJpYmosJzo2BiswcQZiaGIsJzo2DSQkMSc2a3lPSGJiYmIkLi0jNmIsJzo2BisxNmJ/Yi8jOmpzbHBuYiwnOjYSLTFsOGJvYgEDDwcQAx0Ya3lPSGJiYmIkLi0jNmIsJzo2ESEjLidif2JzdmxyYm1iLCc6NgYrMTZ5T0hiYmJiJC4tIzZiLCc6NhIwLTorLys2O2J/YiEuIy8yanNscmJvYmpqLCc6NhItMWw4Ym9iAQMPBxADHRhrYm1iNi02Iy4GJzI2KmtuYnJscm5ic2xya3lPSE9IYmJiYm1tYg8jNiEqYjAjJisjLmI7BiswYiQtMGIsJzo2YjYjLCUnLDZiNCcwNic6T0hiYmJiJC4tIzZiLCc6NhQnMDYAJywmYn9iMi01aiwnOjYSMC06Ky8rNjtuYnBscmtiaGJzbHdiaGI7BisweU9IYmJiYiQuLSM2YiwnOjYKLTArOAAnLCZif2IyLTVqLCc6NhIwLTorLys2O25icWx3a2JoYnNsdGJoYjoGKzBiaGImLSYlJxE2MCcsJTYqeU9IT0hiYmJiJC4tIzZiLCc6NhEhMCcnLBpif2IjHQEnLDYnMGw6YmliaiwnOjYGKzBxBmw6YmhiLCc6Ng0kJDEnNmtiaWJqLCc6NgotMCs4ACcsJmJoYiwnOjYRISMuJ2t5T0hiYmJiJC4tIzZiLCc6NhEhMCcnLBtif2IjHQEnLDYnMGw7YmliaiwnOjYGKzBxBmw7YmhiLCc6Ng0kJDEnNmtiaWJqLCc6NhQnMDYAJywmYmhiLCc6NhEhIy4na3lPSGJiYmI0JyFwYiwnOjYRITAnJywSLTFif2I0JyFwaiwnOjYRITAnJywabmIsJzo2ESEwJycsG2t5T0hPSGJiYmJtbWIWIywlJyw2YgwtMC8jLmJvYiEqJyEpYi4nLCU2KmIECxARFmIgJyQtMCdiLC0wLyMuKzgnT0hiYmJiNCchcGImKyQkYn9iLCc6NhEhMCcnLBItMWJvYjEhMCcnLBItMXlPSGJiYmIkLi0jNmImKyQkDicsYn9iLicsJTYqaiYrJCRreU9IYmJiYjQnIXBiJiswcAZif2JqJiskJA4nLGJ+YnJscnJyc2tifWI0JyFwanNscm5icmxya2J4YmomKyQkYm1iJiskJA4nLGt5T0hiYmJiNCchcGIyJzAycAZif2I0JyFwam8mKzBwBmw7bmImKzBwBmw6a3lPSE9IYmJiYm1tYhUjNCdiETUjO2JkYhYqKyEpLCcxMWIELi0tME9IYmJiYiQuLSM2YjUjNCcSKiMxJ2J/YmojHQEtMCwnMGw6YmhidGxwemJoYiQwJzM3JywhO2tiaWIjHRIjMCMvMWw7eU9IYmJiYiQuLSM2YjE1IzsRISMuJ2J/YiEuIy8yajEhIy4nbmJzbHduYnFscGt5T0hiYmJiJC4tIzZiMTUjOw0kJDEnNmJ/YjErLGo1IzQnEiojMSdrYmhiIy8yLis2NyYnYmhiNx0RNSM7Ay8yLis2NyYnYmhiMTUjOxEhIy4neU9IT0hiYmJibW1iECMrMScmYi8rLCsvNy9iMCMxNicwYjYqKyEpLCcxMWIkLi0tMGIkMC0vYnJscnJ3YjYtYnJscnNyT0hiYmJiJC4tIzZiMCcsJicwJyYWKishKSwnMTFif2IvIzpqcmxyc3JuYjYqKyEpLCcxMWJoYjEhIy4na3lPSGJiYmIkLi0jNmI1KyY2KhIwLSQrLidif2JzbHJib2IjIDFqIx0BLTAsJzBsOmJoYnBscmt5T0hiYmJiNCchcGIkKywjLhItMWJ/YjEhMCcnLBItMWJpYjInMDJwBmJoYmoxNSM7DSQkMSc2YmliaiMdAS0wLCcwbDtiaGIwJywmJzAnJhYqKyEpLCcxMWJoYjUrJjYqEjAtJCsuJ2treU9IT0hiYmJiJC4tIzZiBgcREgMVDB0YYn9ib3tsenlPSGJiYmIkLi0jNmI4ADckJCcwYn9ib3NscmJpYmpqERIDFQwdGGJvYjEyKywnEi0xbDhrYm1iahESAxUMHRhib2IGBxESAxUMHRhra2JoYntscnlPSE9IYmJiYiUuHRItMSs2Ky0sYn9iNx0PFBIPIzYwKzpiaGI0JyF2aiQrLCMuEi0xbmI4ADckJCcwbmJzbHJreU9IT0hiYmJiJC4tIzZiNiMrLgQjJidif2IvKzpqc2xybmIxLy0tNioxNicyanJscm5icmx3bmIuLSEjLhEyKywna25ianNscmJvYjEjJCcGKzE2IywhJ2tiaGImLSYlJxE2MCcsJTYqa3lPSGJiYmI0HQMuMiojYn9iIx0RNjsuKywlbDhiaGI2IysuBCMmJ3lPSGJiYmI0HQYnMjYqYn9iIS4jLzJqaiMdAScsNicwbDhib2Jqb3tsemtrYm1ianRscmJvYmpve2x6a2tuYnJscm5ic2xya3lPSD9PSA==",
                "MjAnISsxKy0sYi8nJis3LzJiJC4tIzZ5T0hPSDcsKyQtMC9iNCchdmI3HQEtLi0weU9INywrJC0wL2IkLi0jNmI3HQMuMiojeU9INywrJC0wL2I0JyFxYjcdCiM4JwEtLi0weU9IT0g0IzA7KywlYiQuLSM2YjQdAy4yKiN5T0g0IzA7KywlYiQuLSM2YjQdBicyNip5T0hPSDQtKyZiLyMrLGprYjlPSGJiYmIkLi0jNmI2LTYjLgMuMiojYn9iNx0BLS4tMGwjYmhiNB0DLjIqI2JoYjcdAy4yKiN5T0hiYmJiKyRiajYtNiMuAy4yKiNifmJybHJyd2tiJisxISMwJnlPSE9IYmJiYm1tYnNsYg0yNishIy5iBicyNipiCiM4J2IHOjYrLCE2Ky0sT0hiYmJibW1iNB0GJzI2KnhicmxyYmosJyMwYiEjLycwI2IuJywxa2I2LWJzbHJiaiYrMTYjLDZiLy03LDYjKyxiKi0wKzgtLGtPSGJiYmIkLi0jNmIqIzgnBCMhNi0wYn9iMi01ajQdBicyNipuYnNscGtiaGJybHVyeU9IYmJiYjQnIXFiJCssIy4QJSBif2IvKzpqNx0BLS4tMGwwJSBuYjcdCiM4JwEtLi0wbmIqIzgnBCMhNi0wa3lPSE9IYmJiYm1tYgYrMTYjLDZiMCsgIC0sMWIxLSQ2JyxiMS4rJSo2LjtiKyxiLTIjISs2O2I2LWIsJzE2LidiKywxKyYnYi8tNyw2IyssYiojOCdPSGJiYmIkLi0jNmImJzI2KgMuMiojDy0mYn9iLys6anNscm5icmx3d25iNB0GJzI2Kmt5T0hPSGJiYmIlLh0EMCMlAS0uLTBif2I0JyF2aiQrLCMuECUgbmI2LTYjLgMuMiojYmhiJicyNioDLjIqIw8tJmt5T0g/T0g="
        );

        uMvpLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        uTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        uWindDirLocation = GLES20.glGetUniformLocation(program, "u_WindDir");
        uSwayAmplitudeLocation = GLES20.glGetUniformLocation(program, "u_SwayAmplitude");
        uColorLocation = GLES20.glGetUniformLocation(program, "u_Color");
        uAlphaLocation = GLES20.glGetUniformLocation(program, "u_Alpha");
        uHazeColorLocation = GLES20.glGetUniformLocation(program, "u_HazeColor");
        uOffsetLocation = GLES20.glGetUniformLocation(program, "u_Offset");
        uTailDirLocation = GLES20.glGetUniformLocation(program, "u_TailDir");
        aCornerLocation = GLES20.glGetAttribLocation(program, "a_Corner");
        aCenterLocation = GLES20.glGetAttribLocation(program, "a_Center");
        aParamsLocation = GLES20.glGetAttribLocation(program, "a_Params");
        aStylingLocation = GLES20.glGetAttribLocation(program, "a_Styling");

        // 17640 floats × 4 bytes = 70560 bytes, allocated direct and in native byte order as
        // GLES20 client-side attribute arrays require.
        vertexBuffer = ByteBuffer.allocateDirect(
                vertexData.length * Float.BYTES
        ).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // 35 particles × 42 vertices; the largest index, 1469, fits in an unsigned short.
        int indexCount = 1470;
        indexBuffer = ByteBuffer.allocateDirect(indexCount * Short.BYTES)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();

        indexBuffer.position(0);
        for (int i = 0; i < indexCount; i++) indexBuffer.put((short) i);
        // Rewinds after the puts so glDrawElements reads from the first index.
        indexBuffer.position(0);

        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
            // With isFirstSpawn true, the depth comes from randomRange rather than from the edge
            // chosen by the wind.
            resetParticle(particles[i], true);
        }
        initialized = true;
    }

    /** A perspective camera at z 8 looking down the particle field, which runs from z -9.8 to 6. */
    public final void onSurfaceChanged(int width, int height) {
        // The aspect ratio is width / height, so height must be non-zero; the vertical field of
        // view is 60° with near plane 0.1 and far plane 50.
        Matrix.perspectiveM(projectionMatrix, 0, 60f, (float) width / height, 0.1f, 50f);
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 8f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /**
     * Per frame: eases the wind toward the scene's wind (compass degrees it comes from, strength as
     * gust), fades with the preference, moves the particles and draws each as a ribbon of 7 quads.
     */
    public final void draw(float deltaTime, WindState wind) {
        // Moves toward 1 when enabled or toward 0 when disabled by the frame's deltaTime and is
        // clamped, so a full fade takes deltaTime values summing to 1.
        windVisibility = Math.max(0f, Math.min(1f, windVisibility + (windParticlesEnabled ? deltaTime : -deltaTime)));
        // Once fully hidden, nothing is simulated or drawn, so the particles and time stay frozen
        // until visibility rises again.
        if (windVisibility <= 0f) return;
        if (wind != null) {
            // Example with baseAngle 0: direction 90 gives the target (-1, about 0), and direction
            // 0 gives (-0, 1). A null wind keeps the previous targets and gust.
            double angle = Math.toRadians(wind.direction) + baseAngle;
            targetWindX = -(float) Math.sin(angle);
            targetWindY = (float) Math.cos(angle);
            targetGust = wind.strength;
        }
        // time advances before updateParticles, so the drift there sees this frame's full delta.
        time += deltaTime;
        updateParticles(deltaTime);
        // Counts vertices across all particles and ends at 35 × 42 = 1470, matching the index
        // count.
        int vertex = 0;
        for (Particle p : particles) {
            // Corner x runs along the streak (0..1), y across it (-0.5..0.5).
            for (int quad = 0; quad < 7; quad++) {
                // Quad 0 spans x from 0 to 1/7 and quad 6 spans 6/7 to 1. Each quad is two
                // triangles that share the diagonal from (x0, -0.5) to (x1, 0.5).
                float x0 = quad / 7f, x1 = (quad + 1) / 7f;
                packParticle(vertex++, x0, -0.5f, p);
                packParticle(vertex++, x1, -0.5f, p);
                packParticle(vertex++, x1, 0.5f, p);
                packParticle(vertex++, x0, -0.5f, p);
                packParticle(vertex++, x1, 0.5f, p);
                packParticle(vertex++, x0, 0.5f, p);
            }
        }
        vertexBuffer.position(0);
        // Copies the whole array, then rewinds so the attribute pointers start at the first
        // vertex.
        vertexBuffer.put(vertexData).position(0);

        // Blends with one-minus-source-alpha as the second argument. Blending is switched off
        // again at the end of draw, so later draws on the context start without it.
        useBlended(program, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        applyMvpMatrix(program, projectionMatrix, viewMatrix, mvpMatrix, 1f);
        GLES20.glUniform1f(uTimeLocation, time);
        GLES20.glUniform2f(uWindDirLocation, windX, windY);
        // The same unnormalised vector, wind plus 0.04 up, that resetParticle starts a particle's
        // direction from.
        GLES20.glUniform3f(uTailDirLocation, windX, 0.04f, windY);
        // Example: gust 0.5 with roughness 0.875 gives 0.4375.
        GLES20.glUniform1f(uSwayAmplitudeLocation, gustLevel * roughness);
        // Colour and haze carry the night fade and the twilight glow in their alpha.
        GLES20.glUniform4f(uColorLocation, colorStart[0], colorStart[1], colorStart[2], fadeAlpha);
        GLES20.glUniform4f(uHazeColorLocation, colorEnd[0], colorEnd[1], colorEnd[2], glowAlpha);
        GLES20.glUniform1f(uAlphaLocation, windVisibility);
        // 12 floats (48 bytes) per vertex: corner 2, centre 3, params 3, styling 4.
        int[] attribs = {aCornerLocation, aCenterLocation, aParamsLocation, aStylingLocation};
        // The sizes 2 + 3 + 3 + 4 add up to the 12-float stride that packParticle writes.
        enableAttributes(vertexBuffer, attribs, 2, 3, 3, 4);
        // The element count equals the vertex count, so every packed vertex is drawn once.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 1470, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        disableAttributes(attribs);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    // Writes one 12-float vertex: corner, render position, then the particle's styling values.
    public final void packParticle(int base, float cx, float cy, Particle p) {
        // Example: vertex 43 starts at float 516. The params slots take brightness, phase and
        // speed; the styling slots take scaleVar, sizeVar, renderRollRate and alpha.
        int offset = base * 12;
        float[] data = vertexData;
        data[offset] = cx;
        data[offset + 1] = cy;
        data[offset + 2] = p.renderX;
        data[offset + 3] = p.renderY;
        data[offset + 4] = p.renderZ;
        data[offset + 5] = p.brightness;
        data[offset + 6] = p.phase;
        data[offset + 7] = p.speed;
        data[offset + 8] = p.scaleVar;
        data[offset + 9] = p.sizeVar;
        data[offset + 10] = p.renderRollRate;
        data[offset + 11] = p.alpha;
    }

    public final void computeFadeFromTransition(float offset, boolean[] fadeHint) {
        // A null array or one shorter than six leaves fadeAlpha and glowAlpha unchanged;
        // fadeFromTransition indexes the flags without this check.
        if (fadeHint == null || fadeHint.length < 6) return;
        float[] fade = fadeFromTransition(offset, fadeHint);
        fadeAlpha = fade[0];
        glowAlpha = fade[1];
    }

    /** The {fadeAlpha, glowAlpha} pair: night fade (1 at night) and twilight glow; clouds use it too. */
    public static float[] fadeFromTransition(float offset, boolean[] fadeHint) {
        // Flags are checked in priority order: index 2, then 5, then 0 or 1, then 3 or 4. With
        // none of them set, the result is {1, 0}.
        float transitionProgress = 0f;
        float targetFade = 0f;
        // Flag 2 yields {0, 0}.
        if (fadeHint[2]) {
            transitionProgress = 0f;
            targetFade = 1f;
        } else if (fadeHint[5]) {
            transitionProgress = 0f;
        } else {
            if (fadeHint[0] || fadeHint[1]) {
                // A non-negative offset is clamped to 0..1. A negative one is replaced by 0.25
                // when flag 0 is set and by 0.75 otherwise.
                if (offset >= 0f) {
                    offset = Math.max(0f, Math.min(1f, offset));
                } else offset = fadeHint[0] ? 0.25f : 0.75f;

                targetFade = EaseUtils.scaledDifference(offset, 2f, 3f, offset * offset);
                // The glow peaks at 1 when offset is 0.5 and is 0 at offsets 0 and 1.
                offset = (float) Math.sin(offset * Math.PI);
                transitionProgress = offset;
            } else if (fadeHint[3] || fadeHint[4]) {
                // Uses the same clamping, but the negative default is 0.75 when flag 4 is set and
                // 0.25 otherwise.
                if (offset >= 0f) {
                    offset = Math.max(0f, Math.min(1f, offset));
                } else {
                    offset = fadeHint[4] ? 0.75f : 0.25f;
                }
                // Inverted smoothstep.
                targetFade = 1f - (3f - 2f * offset) * (offset * offset);
                transitionProgress = (float) Math.sin(offset * Math.PI);
            }

        }
        // The first element is inverted, so targetFade 1 yields a fadeAlpha of 0.
        return new float[]{1f - targetFade, transitionProgress};
    }

    public final void resetParticle(Particle p, boolean isFirstSpawn) {
        // Share of the wind that blows horizontally.
        float len = Math.abs(windX);
        // Example wind (1, 1): 1 / 1.414 gives about 0.707. The 0.001 floor avoids dividing by
        // zero when both components are 0.
        float magnitude = len / Math.max(0.001f, (float) Math.sqrt(windY * windY + windX * windX));

        // Flight direction starts along the wind with a slight upward component.
        float dirX = windX;
        // A zero component becomes 1, so the normalising length below never collapses toward zero.
        if (dirX == 0) dirX = 1f;
        p.dirX = dirX;
        p.dirY = 0.04f;
        float dirZ = windY;
        if (dirZ == 0) dirZ = 1f;
        p.dirZ = dirZ;
        // 0.0016 is dirY squared (0.04²). Example wind (1, 1): the length is about 1.4148, giving
        // roughly (0.707, 0.028, 0.707).
        float dirLen = (float) Math.sqrt(dirZ * dirZ + (dirX * dirX + 0.0016f));
        p.dirX /= dirLen;
        p.dirY /= dirLen;
        p.dirZ /= dirLen;
        // The heading starts equal to the direction, and updateParticles copies the direction in
        // again on the first tick through freshSpawn.
        p.headingX = p.dirX;
        p.headingY = p.dirY;
        p.headingZ = p.dirZ;

        // The respawn depth matches the z velocity sign in updateParticles. When windY is below 0,
        // particles move toward -z, so they re-enter at 6. When windY is 0 or more, they move
        // toward +z and re-enter at -9.8.
        if (isFirstSpawn) {
            p.posZ = MathUtils.randomRange(RandomizedApplication.random, 15.8f, -9.8f);
        } else {
            // Respawn at the edge the wind blows from.
            p.posZ = windY < 0f ? 6f : -9.8f;
        }

        Random random = RandomizedApplication.random;
        // One roll drives speedFactor (0.45 to 1.0), scaleVar (1.3 to 2.0) and rollRate (0.006 to
        // 0.009), so faster particles are also larger and roll faster. Example roll 0.5: 0.725,
        // 1.65 and 0.0075.
        float roll = random.nextFloat();
        p.speedFactor = roll * 0.55f + 0.45f;
        p.scaleVar = 0.7f * roll + 1.3f;
        p.rollRate = roll * 0.003f + 0.006f;
        // A random start phase from 0 to 10.
        p.phase = random.nextFloat() * 10f;
        p.sizeBase = MathUtils.randomRange(random, 0.6f, 1f);

        // sizeVar0 keeps the spawn value because updateParticles rescales sizeVar from it on every
        // tick.
        float sizeVar = MathUtils.randomRange(random, 0.004f, 0.007f);
        p.sizeVar0 = sizeVar;
        p.sizeVar = sizeVar;
        p.alphaBase = MathUtils.randomRange(random, 0.32f, 0.18f);

        float scaleY = particleScaleY;
        float minY = 0.04f * scaleY;
        // Uses the same height rule as the horizontal wrap in updateParticles when it re-rolls
        // posY.
        p.posY = MathUtils.lerp(scaleY * 0.3f, minY, random.nextFloat(), minY);
        float spread = EaseUtils.mixScale(magnitude, 0.55f, 0.55f, particleScaleX);
        // Uniform between -spread and spread, where spread depends on how much of the wind is
        // horizontal.
        float spawnX = p.posX = (random.nextFloat() * 2f - 1f) * spread;

        // Keep particles spawning at the near edge out of the screen centre.
        if (p.posZ < -7.8f) {
            // Only spawns deeper than -7.8 are checked; a spawn inside both small bands is lifted
            // to the top edge of the vertical band.
            float minX = particleScaleX * 0.12f;
            float minGapY = particleScaleY * 0.08f;
            if (Math.abs(spawnX) < minX && Math.abs(p.posY) < minGapY) {
                p.posY = minGapY;
            }
        }
        // Makes the next updateParticles tick copy the flight direction into the heading instead
        // of easing toward it.
        p.freshSpawn = true;
    }

    public final void setColors(int[] colors) {
        // Needs at least three entries. Entry 0 is ignored, and when entries 1 and 2 are both 0,
        // the previous colours stay.
        if (colors.length < 3 || (colors[1] == 0 && colors[2] == 0)) return;

        // Each 0..255 channel is scaled to 0..1, so 128 becomes about 0.502; the alpha channel is
        // dropped.
        colorStart[0] = Color.red(colors[1]) / 255f;
        colorStart[1] = Color.green(colors[1]) / 255f;
        colorStart[2] = Color.blue(colors[1]) / 255f;
        colorEnd[0] = Color.red(colors[2]) / 255f;
        colorEnd[1] = Color.green(colors[2]) / 255f;
        colorEnd[2] = Color.blue(colors[2]) / 255f;
        colorsSet = true;
    }

    public final void updateParticles(float deltaTime) {
        // Caps the movement step at 0.033 so a long frame cannot carry particles far; the drift
        // below uses the unclamped time difference instead.
        deltaTime = Math.min(deltaTime, 0.033f);

        if (firstFrame) {
            lastElapsed = time;
            firstFrame = false;
        }
        float elapsed = time;
        // draw advanced time by the full deltaTime, so this equals the unclamped delta, or 0 on
        // the first call.
        float timeDelta = elapsed - lastElapsed;
        lastElapsed = elapsed;

        // Ease wind direction and gust toward their targets.
        float lerpRate = 2f * deltaTime;
        windX = MathUtils.lerp(targetWindX, windX, lerpRate, windX);
        windY = MathUtils.lerp(targetWindY, windY, lerpRate, windY);
        gustLevel = MathUtils.lerp(targetGust, gustLevel, lerpRate, gustLevel);

        float cullY = particleScaleY * 1.5f;
        // Adds a +x drift that does not depend on the wind direction and is scaled per particle by
        // yScalar.
        float driftX = timeDelta * particleScaleX * 2.5f;
        // Example gust 0.5: 0.55 + 0.45 = 1.0.
        float speedScale = gustLevel * 1.1f + 0.45f;
        float horizontalRatio = Math.abs(windX) / Math.max(0.001f, (float) Math.sqrt(windY * windY + windX * windX));
        // Ranges from 1 for wind purely along y down to 0.65 for wind purely along x.
        float crosswind = 1f - horizontalRatio * 0.35f;
        // Share of the pool that is visible.
        float fillLevel = gustLevel * 0.2f * crosswind + 0.2f;

        // Example gust 0.5 and wind (1, 1): crosswind is about 0.7525 and fillLevel about 0.275.
        // The fill factor below is then 1 for i = 0, about 0.15 for i = 14 and 0 from i = 15 on,
        // so fifteen particles show.
        for (int i = 0; i < 35; i++) {
            Particle p = particles[i];

            // 0 at the near end (z 6) and 1 at the far end (z -9.8). yScalar therefore runs from 1
            // to 3.5, and speed gains up to 40 %.
            float fallProgress = Math.max(0f, Math.min(1f, (6f - p.posZ) / 15.8f));
            float yScalar = fallProgress * fallProgress * 2.5f + 1f;
            float speed = (0.4f * fallProgress + 1f) * p.speedFactor * speedScale;
            p.speed = speed;
            float step = deltaTime * speed;
            // The phase advances with the distance travelled, 2.8 per unit of step.
            p.phase = 2.8f * step + p.phase;

            float vx = windX * speed * 1.4f;
            float vy = speed * 0.04f;
            float vzBase = windY * 1.6f;
            // Raises any z factor below 0.6 in size to ±0.6, keeping its sign (0 goes positive),
            // so every particle keeps crossing the depth range and respawns. Example windY 0.2:
            // 0.32 becomes 0.6.
            if (Math.abs(vzBase) < 0.6f) {
                vzBase = vzBase >= 0f ? 0.6f : -0.6f;
            }
            float vz = vzBase * speed;

            float newX = vx * deltaTime + p.posX;
            float newY = vy * deltaTime + p.posY;
            p.posY = newY;
            p.posZ = vz * deltaTime + p.posZ;
            // Deeper particles, with yScalar up to 3.5, receive more of the drift.
            float driftedX = yScalar * driftX + newX;
            p.posX = driftedX;

            // Wrap to the opposite horizontal edge and pick a new height.
            float scaleX = particleScaleX;
            float farEdge = scaleX * 1.1f;
            float nearEdge = scaleX * 0.6f;
            // The range is asymmetric: with vx ≥ 0 it runs from -0.6 to 1.1 times particleScaleX,
            // and it is mirrored otherwise.
            float upperBound = vx >= 0f ? farEdge : nearEdge;
            float lowerBound = vx >= 0f ? -nearEdge : -farEdge;
            if (driftedX > upperBound || driftedX < lowerBound) {
                // Example scaleX 1 and vx > 0: x = 1.12 passes 1.1 and restarts at -0.6 with a new
                // height.
                p.posX = driftedX > upperBound ? lowerBound : upperBound;
                float scaleY = particleScaleY;
                float minY = scaleY * 0.04f;
                newY = MathUtils.lerp(scaleY * 0.3f, minY, RandomizedApplication.random.nextFloat(), minY);
                p.posY = newY;
            }

            // The render values are taken here, before the cull below, so a particle reset this
            // tick is still drawn at this position this frame.
            p.renderX = p.posX;
            p.renderY = newY;
            p.renderZ = p.posZ;

            float velocityLen = (float) Math.sqrt(vz * vz + (vy * vy + vx * vx));
            float dirX;
            float dirY;
            float dirZ;
            // When the velocity is near zero, the raw, unnormalised wind vector is used instead.
            if (velocityLen > 0.0001f) {
                dirX = vx / velocityLen;
                p.dirX = dirX;
                dirY = p.dirY = vy / velocityLen;
                dirZ = vz / velocityLen;
                p.dirZ = dirZ;
            } else {
                dirX = windX;
                p.dirX = dirX;
                dirY = 0.04f;
                p.dirY = 0.04f;
                dirZ = windY;
                p.dirZ = dirZ;
            }

            // First tick after spawn snaps the heading; later ticks ease it toward the flight direction.
            if (p.freshSpawn) {
                p.headingX = dirX;
                p.headingY = dirY;
                p.headingZ = dirZ;
                p.freshSpawn = false;
            } else {
                // The turn speed scales with the distance moved this tick.
                float turnRate = step * 2.2f;
                float hx = p.headingX;
                float sx = MathUtils.lerp(dirX, hx, turnRate, hx);
                p.headingX = sx;
                float hy = p.headingY;
                float sy = MathUtils.lerp(dirY, hy, turnRate, hy);
                p.headingY = sy;
                float hz = p.headingZ;
                float sz = MathUtils.lerp(dirZ, hz, turnRate, hz);
                p.headingZ = sz;
                float sLen = (float) Math.sqrt(sz * sz + (sy * sy + sx * sx));
                if (sLen > 0.0001f) {
                    p.headingX /= sLen;
                    p.headingY /= sLen;
                    p.headingZ /= sLen;
                }
                float tx = p.dirX;
                float ty = p.dirY;
                float tz = p.dirZ;
                // If the eased heading is still more than about 78° from the flight direction (dot
                // product below 0.2), it snaps to it.
                if (p.headingZ * tz + (p.headingY * ty + p.headingX * tx) < 0.2f) {
                    p.headingX = tx;
                    p.headingY = ty;
                    p.headingZ = tz;
                }
            }

            // Fade in/out near both depth ends and hide particles beyond the current fill level.
            float visibilityFactor = Math.max(0f, Math.min(1f, (6f - p.posZ) / 2.5f));
            // Fades in over z from -9.8 to -7.6 and out over z from 3.5 to 6. It is scaled by
            // alphaBase through mixScale and by the fill factor, which hides pool entries with
            // high indices.
            p.alpha = Math.max(0f, Math.min(1f, (p.posZ + 9.8f) / 2.2f)) * visibilityFactor
                    * EaseUtils.mixScale(fallProgress, 0.3f, 0.55f, p.alphaBase)
                    * Math.max(0f, Math.min(1f, (fillLevel - i / 35f + 0.15f) * 6f));
            // Derived from depth, the z share of the flight direction and sizeBase.
            p.brightness = EaseUtils.mixScale(EaseUtils.mixScale(1f - fallProgress, 1.5f, 1f, Math.abs(p.dirZ)), 0.95f, 1f, p.sizeBase);
            // Rescaled from the spawn value sizeVar0, so the scaling does not compound across
            // ticks.
            p.sizeVar = EaseUtils.mixScale(fallProgress, 0.35f, 0.85f, p.sizeVar0);
            p.renderRollRate = p.rollRate;

            float z = p.posZ;
            // Leaving either depth end, or moving beyond 1.5 × particleScaleY in either direction,
            // triggers a respawn at the edge chosen by the wind.
            if (z < -9.8f || z > 6f || p.posY > cullY || p.posY < -cullY) {
                resetParticle(p, false);
            }
        }
    }
}
