/*
 * Simulates and draws a field of rain streaks and snow flakes as textured quads written straight
 * into clip space. updateWeather picks the particle kind and flags a reset; drawFrame then
 * regenerates the particle table on the GL thread, advances every particle by the frame time,
 * wraps it around a box, and rebuilds 24 floats of vertex data per particle. The same
 * 1000-particle table and vertex array are reused every frame, so nothing is allocated per frame.
 * initGl must run before drawFrame, and onSurfaceChanged supplies the aspect ratio used to keep
 * quads undistorted.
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
 * Holds all simulation tuning as public fields that other code writes between frames; drawFrame
 * only reads them.
 */
public final class PrecipitationRenderer extends CryptoUtils {
   public final Context appContext;
   public int program;
   public int positionAttrib;
   public int texCoordAttrib;
   public int alphaAttrib;
   public int depthAttrib;
   public int textureUniform;
   public int brightnessUniform;
   public int textureId;
   public int shadowUniform;
   public final float[] projectionMatrix;
   public final float[] viewMatrix;
   public final float[] modelMatrix;
   public FloatBuffer vertexBuffer;
   public ShortBuffer indexBuffer;
   /**
    * Starts at 4 (none), so nothing is simulated or drawn until updateWeather chooses another
    * kind.
    */
   public int particleMode;
   public float brightness;
   public int colorIndex;
   public boolean enabled;
   public boolean firstFrame;
   public final int[] colorBuffer;
   public int surfaceWidth;
   public int surfaceHeight;
   /**
    * Only forwarded to CryptoUtils.applyMvpMatrix when drawing.
    */
   public float pulse;
   public float windOffset;
   /**
    * Scales wind, fall speed and the storm target; the example values below assume the default
    * 0.5.
    */
   public float intensity;
   /**
    * Multiplies the sideways velocity of both particle kinds, so its sign sets which way the fall
    * slants.
    */
   public float speedScale;
   /**
    * Drives motion along the depth axis; below -0.1 it also spreads snow outward in drawFrame.
    */
   public float windStrength;
   public float densityScale;
   public float baseAlpha;
   public float alphaScale;
   public int particleCount;
   public long lastFrameNanos;
   /**
    * Paired with rawLevel: the change in rawLevel between two frames becomes a horizontal scroll
    * of the particles.
    */
   public float previousLevel;
   public float phase;
   public float rawLevel;
   /**
    * Eases toward a storm target at 2 units per second, so storm gusts fade in and out.
    */
   public float stormAmount;
   public boolean stormMode;
   /**
    * Runs from 0 to 1 and multiplies every alpha; it follows enabled at 1 unit per second.
    */
   public float visibility;
   /**
    * Volatile so that a reset requested from another thread is seen by drawFrame, which performs
    * the reset itself.
    */
   public volatile boolean needsReset;
   // 10 floats per particle: x, y, depth, alpha factor, speed, wobble phase, size, drop flag, parallax, sway
   public final float[] particleState;
   // 4 vertices of 6 floats per particle
   public final float[] vertexData;
   /**
    * Scratch outputs for project, reused for every drop so that no arrays are allocated per
    * particle.
    */
   public final float[] projectedStart;
   public final float[] projectedEnd;

   /**
    * Reads the enabled flag from preferences (default true) and starts visibility at the matching
    * end, so the first frames do not fade in.
    */
   public PrecipitationRenderer(Context context, SharedPreferences preferences) {
      this.particleMode = 4;
      this.brightness = 1.0F;
      this.windOffset = 0.0F;
      this.intensity = 0.5F;
      this.speedScale = 1.0F;
      this.windStrength = 0.0F;
      this.densityScale = 1.0F;
      this.baseAlpha = 0.0F;
      this.alphaScale = 0.0F;
      this.particleCount = 0;
      this.lastFrameNanos = System.nanoTime();
      this.previousLevel = 0.0F;
      this.phase = 0.0F;
      this.rawLevel = 0.0F;
      this.stormAmount = 0.0F;
      this.stormMode = false;
      this.firstFrame = true;
      this.visibility = 1.0F;
      this.needsReset = false;
      this.appContext = context;
      // 1000 particles × 10 floats, and below, 1000 quads × 24 floats; 1000 is the hard cap on
      // particleCount.
      this.particleState = new float[10000];
      this.vertexData = new float[24000];
      this.projectedStart = new float[3];
      this.projectedEnd = new float[3];
      this.modelMatrix = new float[16];
      this.viewMatrix = new float[16];
      this.projectionMatrix = new float[16];
      this.colorBuffer = new int[4];
      this.enabled = preferences.getBoolean(context.getString(R.string.precipitationsEnabledKey), true);
      this.visibility = this.enabled ? 1.0F : 0.0F;
   }

   /** GL set-up: program, locations, the flake texture and the particle buffers. */
   public final void initGl() {
      // Links the precipitation vertex and fragment shaders; the attribute names looked up below
      // must match those shaders.
      this.program = CryptoUtils.createProgram(this.appContext, "shaders/precipitation/precipitation.vert", "shaders/precipitation/precipitation.frag", "", "");
      this.positionAttrib = GLES20.glGetAttribLocation(this.program, "a_Position");
      this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "a_TexCoord");
      this.alphaAttrib = GLES20.glGetAttribLocation(this.program, "a_Alpha");
      this.depthAttrib = GLES20.glGetAttribLocation(this.program, "a_Depth");
      this.textureUniform = GLES20.glGetUniformLocation(this.program, "u_Texture");
      this.brightnessUniform = GLES20.glGetUniformLocation(this.program, "u_Brightness");
      this.shadowUniform = GLES20.glGetUniformLocation(this.program, "u_Shadow");
      // One white disc texture is shared by flakes and drops; per-vertex alpha and u_Brightness
      // tint it.
      this.textureId = SunRenderer.createDiscTexture(Color.WHITE);
      this.vertexBuffer = CryptoUtils.floatBuffer(this.vertexData);
      // Two triangles per particle quad, over the vertex order drawFrame writes: (0,1,2), (1,3,2).
      short[] indices = new short[6000];
      for (int quad = 0; quad < 1000; ++quad) {
         int vertex = quad * 4;
         int index = quad * 6;
         indices[index] = (short)vertex;
         indices[index + 1] = (short)(vertex + 1);
         indices[index + 2] = (short)(vertex + 2);
         indices[index + 3] = (short)(vertex + 1);
         indices[index + 4] = (short)(vertex + 3);
         indices[index + 5] = (short)(vertex + 2);
      }
      // GL reads client-side index data, so the buffer must be direct and in native byte order;
      // the largest index is 3999, which fits in a short.
      this.indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
      this.indexBuffer.put(indices).position(0);
   }

   /**
    * The width and height are kept only to derive the aspect ratio in drawFrame.
    */
   public final void onSurfaceChanged(int width, int height) {
      this.surfaceWidth = width;
      this.surfaceHeight = height;
      // Particles are written in clip space, so every matrix stays the identity.
      Matrix.setIdentityM(this.projectionMatrix, 0);
      Matrix.setIdentityM(this.viewMatrix, 0);
      Matrix.setIdentityM(this.modelMatrix, 0);
   }

   /**
    * Picks the particle kind from the weather: 3 sleet (drops and flakes), 0 snow, 1 rain, 4 none.
    * A new kind resets the particles on the next frame.
    */
   public final void updateWeather(SceneManager scene) {
      int code = scene.weatherCode;
      // The sleet test comes first, so a sleet code gives mode 3 even when the snowing or rain
      // flags are also set.
      int mode = WeatherCodes.isSleet(code) ? 3 : scene.isSnowing ? 0 : scene.isRainCode ? 1 : 4;
      // Only a change of kind requests a reset, so repeated calls with the same weather keep the
      // particles moving.
      if (mode != this.particleMode) {
         this.particleMode = mode;
         this.needsReset = true;
      }
      this.stormMode = scene.isStormWeather;
      // Rain drops take their alpha from alphaScale, which stays 0 until the weather is known.
      this.alphaScale = 1.0F;
   }

   // Projects a point at the given depth; out receives the scaled x, y and the scale factor.
   public static void project(float x, float y, float depth, float[] out) {
      // The depth is clamped to 0..1.12, so the scale runs from 0.8/1.32 ≈ 0.61 at depth 0 to
      // 0.8/0.2 = 4 at depth 1.12; depth 0.52 gives exactly 1.
      float denominator = 1.32F - Math.max(0.0F, Math.min(1.12F, depth));
      float scale = 0.8F / denominator;
      out[0] = x * scale;
      out[1] = y * scale;
      out[2] = scale;
   }

   /**
    * Advances and draws one frame; a pending reset happens first, and then timing, fading,
    * simulation and the draw call follow in that order.
    */
   public final void drawFrame() {
      if (this.needsReset) {
         this.resetParticles();
         this.needsReset = false;
      }

      long now = System.nanoTime();
      float dt = (float)(now - this.lastFrameNanos) * 1.0E-9F;
      this.lastFrameNanos = now;
      // Caps the step at 50 ms, so after a pause or a stall particles move one short step instead
      // of jumping across the screen.
      if (dt > 0.05F) {
         dt = 0.05F;
      }

      // At 1 unit per second, toggling enabled fades the whole layer in or out over one second of
      // frames.
      if (this.enabled && this.visibility < 1.0F) {
         this.visibility += 1.0F * dt;
         if (this.visibility > 1.0F) {
            this.visibility = 1.0F;
         }
      } else if (!this.enabled && this.visibility > 0.0F) {
         this.visibility -= 1.0F * dt;
         if (this.visibility < 0.0F) {
            this.visibility = 0.0F;
         }
      }

      // While the layer is invisible or the kind is none, simulation stops and particles keep
      // their positions.
      if (this.visibility > 0.001F && this.particleMode != 4) {
         // Syncing previousLevel on the first simulated frame keeps the initial rawLevel from
         // turning into one large scroll jump.
         if (this.firstFrame) {
            this.previousLevel = this.rawLevel;
            this.firstFrame = false;
         }

         float level = this.rawLevel;
         float levelDelta = level - this.previousLevel;
         this.previousLevel = level;
         // Multiplies the change in rawLevel; for example, a change of 0.1 scrolls a particle with
         // parallax 1 by 0.34 clip units.
         float scroll = levelDelta * 3.4F;
         this.phase += dt * 2.25F;
         float stormTarget;
         if (this.stormMode) {
            // With the default intensity 0.5, a storm targets 0.75, and any intensity of 2/3 or
            // more reaches the cap of 1.
            stormTarget = Math.min(1.0F, 1.5F * this.intensity);
         } else {
            stormTarget = 0.0F;
         }

         if (this.stormAmount < stormTarget) {
            this.stormAmount = Math.min(stormTarget, this.stormAmount + dt * 2.0F);
         } else if (this.stormAmount > stormTarget) {
            this.stormAmount = Math.max(stormTarget, this.stormAmount - dt * 2.0F);
         }

         // Before the first onSurfaceChanged, a 9:16 ratio (0.5625) is assumed.
         float aspect;
         if (this.surfaceHeight > 0) {
            aspect = (float)this.surfaceWidth / (float)this.surfaceHeight;
         } else {
            aspect = 0.5625F;
         }

         int mode = this.particleMode;
         // Rain uses 800 particles, and every other kind uses 950.
         short baseCount = 800;
         if (mode != 1) {
            baseCount = 950;
         }

         // For example, snow with densityScale 1.2 asks for 1140 particles, and the clamp limits
         // that to the 1000 that the arrays hold.
         int scaledCount = (int)((float)baseCount * this.densityScale);
         this.particleCount = Math.min(1000, Math.max(0, scaledCount));
         boolean mixedMode;
         if (this.particleMode == 3) {
            mixedMode = true;
         } else {
            mixedMode = false;
         }

         int vertexOffset = 0;

         // Each particle is read from its 10-float slot, moved, wrapped, written back, and then
         // expanded into one 4-vertex quad at vertexOffset.
         for (int index = 0; index < this.particleCount; ++index) {
            int base = index * 10;
            float[] state = this.particleState;
            float x = state[base];
            float y = state[base + 1];
            float depth = state[base + 2];
            float alphaFactor = state[base + 3];
            float speed = state[base + 4];
            float wobblePhase = state[base + 5];
            float size = state[base + 6];
            boolean isDrop;
            if (state[base + 7] > 0.5F) {
               isDrop = true;
            } else {
               isDrop = false;
            }

            float parallax = state[base + 8];
            float sway = state[base + 9];
            // Maps the live depth range 0.03..0.97 onto 0..1.
            float depthNorm = Math.max(0.0F, Math.min(1.0F, (depth - 0.03F) / 0.94F));
            float snowSpread = 0.2F;
            int outOffset;
            float sizeScale;
            float velX;
            float velY;
            float velZ;
            float stepX;
            float stepY;
            float newDepth;
            if (isDrop) {
               outOffset = vertexOffset;
               double depthNormD = depthNorm;
               // Drops recompute size and parallax from the current depth on every frame, so the
               // stored parallax slot matters only for flakes.
               sizeScale = (float)Math.pow(depthNormD, 1.55) * 1.85F + 0.3F;
               parallax = (float)Math.pow(depthNormD, 1.6) * 1.6F + 0.1F;
               float depthBoost = depthNorm * 0.2F + 0.9F;
               float currentIntensity = this.intensity;
               // Combines intensity with the per-drop speed and a depth boost from 0.9 to 1.1 that
               // makes particles at higher depth fall slightly faster.
               float fallSpeed = EaseUtils.scaledSum(currentIntensity, 0.35F, 1.0F, 1.2F * speed * depthBoost);
               float intensityPow = (float)Math.pow(currentIntensity, 0.85F);
               float wobble = (float)Math.sin(wobblePhase) * 0.07F + 0.965F;
               velX = this.speedScale * (2.24F * intensityPow) * depthBoost * speed * wobble;
               velY = -fallSpeed;
               // Wind moves drops in depth; the result is written back, and leaving 0.03..0.97
               // triggers a respawn further down.
               velZ = -this.windStrength * (intensityPow * 0.78F) * depthBoost * speed;
               stepX = velX * dt;
               stepY = velY * dt;
               newDepth = velZ * dt + depth;
            } else {
               outOffset = vertexOffset;
               // Flakes scale with raw depth: 0.25 at depth 0, and at depth 1 the scale is 0.25 +
               // 1.75 = 2.0.
               sizeScale = (float)Math.pow(depth, 1.6) * 1.75F + 0.25F;
               float fallBoost = mixedMode ? 2.1F : 1.0F;
               float intensityFactor = mixedMode ? 0.35F : 1.0F;
               float swayFactor = mixedMode ? 0.3F : 1.0F;
               // Stronger intensity slows flakes: at intensity 0.5 with snow, (1.4)^1.4 ≈ 1.60, so
               // drag ≈ 0.385 and the fall factor is about 0.53.
               float drag = 1.0F / ((float)Math.pow(this.intensity * 2.8F * intensityFactor, 1.4F) + 1.0F);
               float storm = this.stormAmount;
               // The sway amplitude is taken from stormAmount; sleet flakes (mixedMode) use 0.3 of
               // it.
               float swayAmount = EaseUtils.scaledDifference(storm, 0.5F, 1.0F, swayFactor);
               float swayPhase = this.phase * 2.5F + wobblePhase;
               float fall = (drag * 0.76F + 0.24F) * (speed * 0.45F) * (storm * 1.8F + 1.0F) * fallBoost;
               float swayX = sway * 1.8F * (float)Math.sin(swayPhase) * swayAmount;
               float swayZ = sway * 1.5F * (float)Math.cos(1.3F * wobblePhase + this.phase * 2.0F) * swayAmount;
               float windX = (mixedMode ? 3.45F : 3.25F) * (float)Math.pow(this.intensity, 0.85F);
               float windZ = (float)Math.pow(this.intensity, 0.85F) * 2.25F;
               velX = (depth * 0.45F + 0.55F) * (this.speedScale * windX) + swayX;
               velY = -fall;
               velZ = (depth * 0.55F + 0.45F) * (-this.windStrength * windZ) + swayZ;
               stepY = velY * dt;
               newDepth = velZ * dt + depth;
               stepX = velX * dt;
            }

            // Adds the level scroll, weighted by parallax, so particles with more parallax shift
            // further when rawLevel changes.
            float newX = parallax * scroll + stepX + x;
            float newY = y + stepY;
            if (isDrop) {
               // Drops wrap around a box of ±1.75 by ±1.7, which is wider than the ±1 clip area,
               // so wrapping happens offscreen.
               if (newY < -1.7F) {
                  newY += 3.4F;
               } else if (newY > 1.7F) {
                  newY -= 3.4F;
               }

               if (newX < -1.75F) {
                  newX += 3.5F;
               } else if (newX > 1.75F) {
                  newX -= 3.5F;
               }

               // Leaving the depth range moves depth back by the span 0.94 and picks a new
               // position; a particle that passes the low-depth end comes back inside a narrower x
               // band.
               if (newDepth > 0.97F) {
                  newDepth -= 0.94F;
                  Random random = RandomizedApplication.random;
                  newX = (random.nextFloat() * 2.0F - 1.0F) * 1.75F;
                  newY = (random.nextFloat() * 2.0F - 1.0F) * 1.7F;
               } else if (newDepth < 0.03F) {
                  newDepth += 0.94F;
                  Random random = RandomizedApplication.random;
                  newX = (random.nextFloat() * 2.0F - 1.0F) * 0.95F;
                  newY = MathUtils.randomFloat(random, 1.95F, -0.65F);
               }
            } else {
               // Flakes wrap around a smaller box of ±1.45 by ±1.35 and respawn anywhere inside it
               // when they leave the depth range.
               if (newY < -1.35F) {
                  newY += 2.7F;
               } else if (newY > 1.35F) {
                  newY -= 2.7F;
               }

               if (newX < -1.45F) {
                  newX += 2.9F;
               } else if (newX > 1.45F) {
                  newX -= 2.9F;
               }

               if (newDepth > 0.97F) {
                  newDepth -= 0.94F;
                  Random random = RandomizedApplication.random;
                  newX = random.nextFloat() * 2.8F - 1.4F;
                  newY = random.nextFloat() * 2.7F - 1.35F;
               } else if (newDepth < 0.03F) {
                  newDepth += 0.94F;
                  Random random = RandomizedApplication.random;
                  newX = random.nextFloat() * 2.8F - 1.4F;
                  newY = random.nextFloat() * 2.7F - 1.35F;
               }
            }

            this.particleState[base] = newX;
            this.particleState[base + 1] = newY;
            this.particleState[base + 2] = newDepth;
            // newDepthNorm is written into each vertex as the depth attribute for drops; flakes
            // write raw depth instead.
            float depthOffset = newDepth - 0.03F;
            float newDepthNorm = Math.max(0.0F, Math.min(1.0F, depthOffset / 0.94F));
            float streakLength = 0.7F;
            if (isDrop) {
               float fadeFar;
               if (newDepth > 0.82F) {
                  // Each fade ramps from t = 0 at the outer bound to t = 1 at the inner one; the
                  // drop fades apply above depth 0.82, below 0.22, and within 0.25 of the x and y
                  // wrap edges.
                  float t = Math.max(0.0F, Math.min(1.0F, (0.965F - newDepth) / 0.14499998F));
                  fadeFar = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeFar = 1.0F;
               }

               float fadeNear;
               if (newDepth < 0.22F) {
                  float t = Math.max(0.0F, Math.min(1.0F, depthOffset / 0.19F));
                  fadeNear = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeNear = 1.0F;
               }

               float absY = Math.abs(newY);
               float fadeY;
               if (absY > 1.45F) {
                  float t = Math.max(0.0F, (1.7F - absY) / 0.25F);
                  fadeY = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeY = 1.0F;
               }

               float absX = Math.abs(newX);
               float fadeX;
               if (absX > 1.5F) {
                  float t = Math.max(0.0F, (1.75F - absX) / 0.25F);
                  fadeX = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeX = 1.0F;
               }

               // Drop alpha is a depth-weighted baseAlpha term plus a per-drop term that stays 0
               // until updateWeather sets alphaScale, then multiplied by all four fades and by
               // visibility.
               float depthAlpha = (float)Math.pow(newDepthNorm, 0.9) * 0.72F + 0.28F;
               float alphaTerm = alphaFactor * this.alphaScale * depthAlpha;
               float alpha = Math.max(0.0F, ((newDepthNorm * 0.55F + 0.45F) * this.baseAlpha + alphaTerm) * (fadeFar * fadeNear * fadeY * fadeX)) * this.visibility;
               // The streak spans ±0.0525 s of the velocity around the particle, and both ends are
               // projected so that their perspective scale is known.
               float halfX = velX * 0.0525F;
               float halfY = velY * 0.0525F;
               float halfZ = velZ * 0.0525F;
               project(newX - halfX, newY - halfY, newDepth - halfZ, this.projectedStart);
               project(newX + halfX, newY + halfY, newDepth + halfZ, this.projectedEnd);
               float[] start = this.projectedStart;
               float startX = start[0];
               float startY = start[1];
               float startScale = start[2];
               float[] end = this.projectedEnd;
               float endX = end[0];
               float endY = end[1];
               float endScale = end[2];
               float dx = endX - startX;
               float dy = endY - startY;
               float length = (float)Math.sqrt(dy * dy + dx * dx);
               // For example, size 1 and sizeScale 1 give a half width of 0.012 × 0.42 ≈ 0.00504,
               // so the minimum streak length is 2.4 × that ≈ 0.0121.
               float width = size * 0.012F * sizeScale * 0.42F;
               float minLength = 2.4F * width;
               // A streak that is zero-length becomes a vertical streak of minLength; a short one
               // is stretched to minLength; a long one is cut to 0.7 while streakLength stays 0.7.
               if (length < 0.0001F) {
                  dy = -minLength;
                  streakLength = minLength;
                  dx = 0.0F;
               } else if (length < minLength) {
                  float scale = minLength / length;
                  dx *= scale;
                  dy *= scale;
                  streakLength = minLength;
               } else if (length > 0.7F) {
                  float scale = 0.7F / length;
                  dy *= scale;
                  dx *= scale;
               } else {
                  streakLength = length;
               }

               float midX = (startX + endX) * 0.5F;
               float midY = (startY + endY) * 0.5F;
               float halfDx = dx * 0.5F;
               float halfDy = dy * 0.5F;
               float aspectDx = dx * aspect;
               // The perpendicular is taken after scaling dx by the aspect ratio; a near-zero
               // length falls back to a horizontal normal.
               float perpLength = (float)Math.sqrt(dy * dy + aspectDx * aspectDx);
               float normalX;
               if (perpLength > 0.0001F) {
                  normalX = -dy / perpLength;
               } else {
                  normalX = 1.0F;
               }

               float normalY;
               if (perpLength > 0.0001F) {
                  normalY = aspectDx / perpLength;
               } else {
                  normalY = 0.0F;
               }

               // Streaks shorter than 4.5 widths become up to 35% thicker, so slow drops read as
               // round dots rather than thin hairs.
               float thickness = ((1.0F - Math.min(1.0F, streakLength / (4.5F * width))) * 0.35F + 1.0F) * width;
               float meanScale = Math.max(0.1F, (endScale + startScale) * 0.5F);
               // Each end is widened or narrowed by its own perspective scale relative to the
               // mean, clamped to 0.55..1.45, which tapers the streak in depth.
               float startWidth = Math.max(0.55F, Math.min(1.45F, startScale / meanScale)) * thickness;
               float endWidth = Math.max(0.55F, Math.min(1.45F, endScale / meanScale)) * thickness;
               float startOffX = normalX * startWidth;
               float startOffY = startWidth * normalY * aspect;
               float endOffX = normalX * endWidth;
               float endOffY = normalY * endWidth * aspect;
               float[] vertices = this.vertexData;
               // Vertices are written as start-left, start-right, end-left, end-right, with u
               // across the streak and v along it, matching the index pattern from initGl.
               float startCenterX = midX - halfDx;
               vertices[outOffset] = startCenterX - startOffX;
               float startCenterY = midY - halfDy;
               vertices[outOffset + 1] = startCenterY - startOffY;
               vertices[outOffset + 2] = 0.0F;
               vertices[outOffset + 3] = 0.0F;
               vertices[outOffset + 4] = alpha;
               vertices[outOffset + 5] = newDepthNorm;
               vertices[outOffset + 6] = startCenterX + startOffX;
               vertices[outOffset + 7] = startCenterY + startOffY;
               vertices[outOffset + 8] = 1.0F;
               vertices[outOffset + 9] = 0.0F;
               vertices[outOffset + 10] = alpha;
               vertices[outOffset + 11] = newDepthNorm;
               float endCenterX = midX + halfDx;
               vertices[outOffset + 12] = endCenterX - endOffX;
               float endCenterY = midY + halfDy;
               vertices[outOffset + 13] = endCenterY - endOffY;
               vertices[outOffset + 14] = 0.0F;
               vertices[outOffset + 15] = 1.0F;
               vertices[outOffset + 16] = alpha;
               vertices[outOffset + 17] = newDepthNorm;
               vertices[outOffset + 18] = endCenterX + endOffX;
               vertices[outOffset + 19] = endCenterY + endOffY;
               vertices[outOffset + 20] = 1.0F;
               vertices[outOffset + 21] = 1.0F;
               vertices[outOffset + 22] = alpha;
               // Each particle advances the write position by exactly 24 floats, so the quad index
               // stays in step with the index buffer.
               vertexOffset = outOffset + 24;
               vertices[outOffset + 23] = newDepthNorm;
            } else {
               float fadeFar;
               // Flakes fade more widely: above depth 0.58, below 0.24, and within 0.4 of the y
               // edges and 0.3 of the x edges.
               if (newDepth > 0.58F) {
                  float t = Math.max(0.0F, Math.min(1.0F, (0.94F - newDepth) / 0.36F));
                  fadeFar = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeFar = 1.0F;
               }

               float fadeNear;
               if (newDepth < 0.24F) {
                  float t = Math.max(0.0F, Math.min(1.0F, depthOffset / 0.21F));
                  fadeNear = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeNear = 1.0F;
               }

               float fadeY;
               if (newY > 0.95F) {
                  float t = Math.max(0.0F, (1.35F - newY) / 0.4F);
                  fadeY = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else if (newY < -0.95F) {
                  float t = Math.max(0.0F, (newY + 1.35F) / 0.4F);
                  fadeY = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeY = 1.0F;
               }

               float absX = Math.abs(newX);
               float fadeX;
               if (absX > 1.15F) {
                  float t = Math.max(0.0F, (1.45F - absX) / 0.3F);
                  fadeX = EaseUtils.scaledDifference(t, 2.0F, 3.0F, t * t);
               } else {
                  fadeX = 1.0F;
               }

               // Unlike drops, flake alpha does not depend on alphaScale, and baseAlpha is added
               // after the fades, so it is not faded at the edges.
               float alpha = Math.max(0.0F,
                       alphaFactor * 1.0F * ((float)Math.pow(newDepth, 0.8) * 0.65F + 0.35F) * fadeFar * fadeNear * fadeY * fadeX + this.baseAlpha) * this.visibility;
               float driftX;
               float driftY;
               // With strong negative wind, flakes at depth above 0.52 are pushed outward from the
               // centre, growing with the square of depth; snow spreads 0.45 and sleet flakes 0.2.
               if (this.windStrength < -0.1F && newDepth > 0.52F) {
                  float gust = (float)Math.pow((newDepth - 0.52F) / 0.45F, 2.0) * -this.windStrength;
                  float dirX = Math.max(-1.0F, Math.min(1.0F, newX / 0.4F));
                  float dirY = Math.max(-1.0F, Math.min(1.0F, newY / 0.4F));
                  if (!mixedMode) {
                     snowSpread = 0.45F;
                  }

                  driftX = dirX * (gust * snowSpread);
                  driftY = snowSpread * 0.75F * gust * dirY;
               } else {
                  driftY = 0.0F;
                  driftX = 0.0F;
               }

               // The position is magnified by a factor that grows with sizeScale; for example,
               // snow at depth 1 (sizeScale 2) multiplies x by 1.76, which pushes larger flakes
               // toward the edges.
               float centerX = (newX + driftX) * (mixedMode ? sizeScale * 0.45F + 0.6F : 0.68F * sizeScale + 0.4F);
               float centerY = (newY + driftY) * (mixedMode ? 1.0F : 0.32F * sizeScale + 0.7F);
               // Flakes shrink by up to 45% as stormAmount approaches 1.
               float halfWidth = size * 0.018F * sizeScale * (1.0F - this.stormAmount * 0.45F);
               // Multiplying the height by width/height makes the quad square in pixels, even
               // though clip space is stretched.
               float halfHeight = halfWidth * aspect;
               float[] vertices = this.vertexData;
               // The vertex order is bottom-left, bottom-right, top-left, top-right, the same
               // layout the drop branch uses.
               float left = vertices[outOffset] = centerX - halfWidth;
               float bottom = centerY - halfHeight;
               vertices[outOffset + 1] = bottom;
               vertices[outOffset + 2] = 0.0F;
               vertices[outOffset + 3] = 0.0F;
               vertices[outOffset + 4] = alpha;
               vertices[outOffset + 5] = newDepth;
               float right = centerX + halfWidth;
               vertices[outOffset + 6] = right;
               vertices[outOffset + 7] = bottom;
               vertices[outOffset + 8] = 1.0F;
               vertices[outOffset + 9] = 0.0F;
               vertices[outOffset + 10] = alpha;
               vertices[outOffset + 11] = newDepth;
               vertices[outOffset + 12] = left;
               float top = centerY + halfHeight;
               vertices[outOffset + 13] = top;
               vertices[outOffset + 14] = 0.0F;
               vertices[outOffset + 15] = 1.0F;
               vertices[outOffset + 16] = alpha;
               vertices[outOffset + 17] = newDepth;
               vertices[outOffset + 18] = right;
               vertices[outOffset + 19] = top;
               vertices[outOffset + 20] = 1.0F;
               vertices[outOffset + 21] = 1.0F;
               vertices[outOffset + 22] = alpha;
               vertices[outOffset + 23] = newDepth;
               vertexOffset = outOffset + 24;
            }
         }

         // Only the floats written this frame are uploaded; the position is rewound so the
         // attribute pointers start at the first vertex.
         this.vertexBuffer.position(0);
         this.vertexBuffer.put(this.vertexData, 0, vertexOffset);
         this.vertexBuffer.position(0);
      }

      // This check is repeated after the simulation block so that an empty or faded layer also
      // skips all GL state changes.
      if (this.visibility <= 0.001F || this.particleMode == 4 || this.particleCount == 0) {
         return;
      }

      GLES20.glUseProgram(this.program);
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      // All three matrices are identity (see onSurfaceChanged), so the quads are drawn at the clip
      // coordinates written above.
      CryptoUtils.applyMvpMatrix(this.program, this.projectionMatrix, this.viewMatrix, this.modelMatrix, this.pulse);
      GLES20.glUniform1i(this.textureUniform, 0);
      int texture = this.textureId;
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
      GLES20.glUniform1f(this.brightnessUniform, this.brightness);
      this.vertexBuffer.position(0);
      // Each vertex is 6 floats (24 bytes): position at float 0, texture coordinate at 2, alpha at
      // 4 and depth at 5, set by moving the buffer position before each pointer call.
      GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 24, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(this.positionAttrib);
      this.vertexBuffer.position(2);
      GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 24, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
      this.vertexBuffer.position(4);
      GLES20.glVertexAttribPointer(this.alphaAttrib, 1, GLES20.GL_FLOAT, false, 24, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(this.alphaAttrib);
      this.vertexBuffer.position(5);
      GLES20.glVertexAttribPointer(this.depthAttrib, 1, GLES20.GL_FLOAT, false, 24, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(this.depthAttrib);
      GLES20.glUniform1f(this.shadowUniform, 0.0F);
      // Draws 6 indices per live particle from the shared index buffer.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.particleCount * 6, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
      // Blending and these attribute arrays are turned off again so that they do not leak into
      // later draws.
      GLES20.glDisableVertexAttribArray(this.positionAttrib);
      GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
      GLES20.glDisableVertexAttribArray(this.alphaAttrib);
      GLES20.glDisableVertexAttribArray(this.depthAttrib);
      GLES20.glDisable(GLES20.GL_BLEND);
   }

   /**
    * Refills all 1000 slots, not just particleCount, so that a later rise in densityScale finds
    * initialised particles; it also restarts the frame clock.
    */
   public final void resetParticles() {
      this.lastFrameNanos = System.nanoTime();

      for (int index = 0; index < 1000; ++index) {
         int base = index * 10;
         int mode = this.particleMode;
         boolean isDrop = true;
         // Mode 3 alternates drops and flakes; otherwise only mode 1 uses drops.
         if (mode == 3 ? index % 2 != 0 : mode != 1) {
            isDrop = false;
         }

         Random random = RandomizedApplication.random;
         float roll = random.nextFloat();
         float dropFlag = 0.0F;
         float depthRoll;
         float speed;
         float alphaFactor;
         float size;
         float wobblePhase;
         float parallax;
         float sway;
         if (isDrop) {
            // Raising the roll to the power 1.35 biases drops toward the low-depth end, where
            // project draws them smaller.
            depthRoll = (float)Math.pow(roll, 1.35);
            speed = MathUtils.randomFloat(random, 0.24F, 0.88F);
            alphaFactor = MathUtils.randomFloat(random, 0.38F, 0.3F);
            size = MathUtils.randomFloat(random, 0.65F, 0.7F);
            wobblePhase = random.nextFloat() * 6.2831855F;
            parallax = (float)Math.pow(depthRoll, 1.6) * 1.6F + 0.1F;
            sway = 0.0F;
         } else {
            depthRoll = (float)Math.pow(roll, 1.35);
            speed = MathUtils.randomFloat(random, 1.1F, 0.5F);
            double depthRollD = depthRoll;
            // Flake opacity, size (0.5 to 2.0), sway and parallax all grow with the same depth
            // roll, so these traits stay consistent with each other.
            alphaFactor = (float)Math.pow(depthRollD, 0.75) * 0.75F + 0.25F;
            wobblePhase = 6.2831855F * random.nextFloat();
            parallax = (float)Math.pow(depthRollD, 2.2) * 3.19F + 0.06F;
            sway = EaseUtils.scaledSum(depthRoll, 1.75F, 0.25F, 0.012F);
            size = 0.5F + 1.5F * depthRoll;
         }

         float x;
         float y;
         float depth;
         // Spawn boxes match the wrap boxes used in drawFrame: ±1.75 by ±1.7 for drops, and about
         // ±1.4 for flakes.
         if (isDrop) {
            x = (random.nextFloat() * 2.0F - 1.0F) * 1.75F;
            y = (random.nextFloat() * 2.0F - 1.0F) * 1.7F;
            depth = depthRoll * 0.94F + 0.03F;
         } else {
            x = random.nextFloat() * 2.8F - 1.4F;
            y = random.nextFloat() * 2.8F - 1.4F;
            depth = MathUtils.randomFloat(random, 0.94F, 0.03F);
         }

         float[] state = this.particleState;
         state[base] = x;
         state[base + 1] = y;
         state[base + 2] = depth;
         state[base + 3] = alphaFactor;
         state[base + 4] = speed;
         state[base + 5] = wobblePhase;
         state[base + 6] = size;
         if (isDrop) {
            dropFlag = 1.0F;
         }

         // Stored as 1 or 0; drawFrame treats any value above 0.5 as a drop.
         state[base + 7] = dropFlag;
         state[base + 8] = parallax;
         state[base + 9] = sway;
      }
   }

   /**
    * Takes the second of the four components that ThemeColors2.splitArgbInto writes for colorIndex
    * and scales it from 0..255 to 0..1 for u_Brightness.
    */
   public final void updateBrightness() {
      ThemeColors2.splitArgbInto(this.colorBuffer, this.colorIndex);
      this.brightness = (float)this.colorBuffer[1] / 255.0F;
   }
}
