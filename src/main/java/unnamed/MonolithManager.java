/*
 * Draws a scrolling skyline of six layered strips of building sprites with OpenGL ES 2.0.
 * setupScene must run first with a GL context current: it stores the surface size, builds the
 * shader program and looks up its locations, and sets a y-down orthographic projection. It also
 * creates one vertex and one index buffer per layer and paints sixteen drawables into a single
 * atlas texture, recording each sprite's UV rectangle, aspect ratio and height. It then calls
 * buildBuffers, which uses a Random seeded from preferences to lay out each strip and upload it as
 * static geometry. draw binds the atlas and a caller-supplied sky gradient texture, sends the
 * shared uniforms from the public fields, and draws each layer with its own horizontal shift.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvozo.chillwallpaperproject.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

/**
 * Relies on RendererBase's static createProgram and createTexture helpers.
 */
public final class MonolithManager extends RendererBase {
   public final Context context;
   public final SharedPreferences prefs;
   public float width;
   public float height;
   /**
    * Program handle and shader locations, filled by setupScene and valid only in the GL context
    * that was current there.
    */
   public int program;
   public int atlasTexture;
   public int positionLoc;
   public int texCoordLoc;
   public int buildingIdLoc;
   public int localUvLoc;
   public int mvpMatrixLoc;
   public int textureAtlasLoc;
   public int skyGradientLoc;
   public int layerIndexLoc;
   public int timeLoc;
   public int screenResLoc;
   public int windowDayMixLoc;
   public int lightPosLoc;
   public int hdrLoc;
   /**
    * These three stay -1 until setupScene looks them up; GL ignores glUniform calls at location
    * -1, so a shader without one of these uniforms simply skips it.
    */
   public int fogDensityLoc = -1;
   public int sunColorLoc = -1;
   public int sunHazeWeightLoc = -1;
   /**
    * fogAmount, sunColor, sunHaze, lightDirection and scale are read on every draw and sent as
    * uniforms, so a change shows on the next frame.
    */
   public float fogAmount = 0.16F;
   public float sunIntensity = 1.0F;
   public float sunHaze = 0.0F;
   public final float[] sunColor = new float[]{1.0F, 1.0F, 1.0F};
   public final float[] lightDirection = new float[]{0.0F, 0.0F};
   /**
    * viewMatrix is rebuilt for each layer, and mvpMatrix receives projection times view.
    */
   public final float[] viewMatrix = new float[16];
   public final float[] projectionMatrix = new float[16];
   public final float[] identityMatrix = new float[16];
   public final float[] mvpMatrix = new float[16];
   /**
    * One GL buffer name per layer; the names stay 0 until setupScene calls glGenBuffers, which is
    * what buildBuffers checks before uploading.
    */
   public int[] vertexBuffers = new int[6];
   public int[] indexBuffers = new int[6];
   /**
    * Stays null until the first successful buildBuffers; draw treats null as not ready.
    */
   public int[] indexCounts;
   public float scale = 1.0F;
   /**
    * Holds the x where each strip ended, which is the strip's total span in pixels.
    */
   public float[] layerDepths;
   public final Random random = new Random();
   /**
    * Normalized atlas rectangle per sprite, as left, top, right, bottom in the 0..1 range.
    */
   public final float[][] atlasRects = new float[16][4];
   public final float[] aspectRatios = new float[16];
   /**
    * Intrinsic sprite heights in pixels; maxHeight is the largest and is used to scale every
    * height to 0..1.
    */
   public final float[] buildingHeights = new float[16];
   public float maxHeight = 1.0F;
   public long seed;

   public MonolithManager(Context c, SharedPreferences p) {
      this.context = c;
      this.prefs = p;
      // The same seed always yields the same skyline, because buildBuffers reseeds the generator
      // on each call.
      this.seed = this.prefs.getLong("monolith_seed", 15618L);
   }

   /**
    * Needs a current GL context, generated buffer names and the sprite data from setupScene;
    * rebuilding with an unchanged seed and size reproduces the identical layout.
    */
   public final void buildBuffers() {
      // Does nothing until setupScene has generated the buffer names.
      if (this.vertexBuffers != null && this.indexBuffers != null && this.vertexBuffers[0] != 0) {
         this.indexCounts = new int[6];
         this.layerDepths = new float[6];
         // Reseeding here, not once in the constructor, makes each rebuild start from the same
         // random sequence.
         this.random.setSeed(this.seed);

         int layer;
         for(layer = 0; layer < 6; ++layer) {
            // Sized for at most 100 buildings: 100 × 28 floats and 100 × 6 indices, with the
            // highest index 399 fitting in a short.
            float[] v = new float[2800];
            short[] ind = new short[600];
            int idx = 0;
            float x = 0.0F;

            // Each strip runs until it covers five screen widths or holds 100 buildings.
            // depthScale grows from 0.75 for layer 0 to 1.0 for layer 5, so nearer layers get
            // taller buildings.
            for(float depthScale = 0.75F + (float)layer * 0.05F; x < this.width * 5.0F && idx < 100; ++idx) {
               // Five random draws per building in a fixed order (sprite, variant, height jitter,
               // gap kind, gap size); reordering them changes the layout for every seed.
               int texIdx = this.random.nextInt(16);
               float variantSeed = this.random.nextFloat() * 1000.0F;
               float normalizedH = this.buildingHeights[texIdx] / this.maxHeight;
               // Example: the tallest sprite (normalizedH 1) with jitter 0.9 on layer 0 at height
               // 2000 gives 1 × 0.66 × 0.9 × 2000 × 0.75 = 891 px.
               float h = normalizedH * 0.66F * (0.8F + this.random.nextFloat() * 0.25F) * this.height * depthScale;
               // Sprites are stretched into square atlas cells, so the quad width restores the
               // sprite's proportions; aspect 0.5 turns h 891 into w 445.5.
               float w = h * this.aspectRatios[texIdx];
               // With the y-down projection, the quad's top sits at height - h and its base on the
               // bottom edge of the screen.
               float y = this.height - h;
               float[] r = this.atlasRects[texIdx];
               float uL = r[0];
               float vT = r[1];
               float uR = r[2];
               float vB = r[3];
               int baseV = idx * 4;
               // 4 vertices per building, 7 floats each: position, atlas UV, variant seed, local UV
               int baseVert = idx * 28;
               // Vertex order is top-left, bottom-left, top-right, bottom-right, and the local UV
               // runs from (0,0) at top-left to (1,1) at bottom-right.
               v[baseVert] = x;
               v[baseVert + 1] = y;
               v[baseVert + 2] = uL;
               v[baseVert + 3] = vT;
               v[baseVert + 4] = variantSeed;
               v[baseVert + 5] = 0.0F;
               v[baseVert + 6] = 0.0F;
               v[baseVert + 7] = x;
               v[baseVert + 8] = y + h;
               v[baseVert + 9] = uL;
               v[baseVert + 10] = vB;
               v[baseVert + 11] = variantSeed;
               v[baseVert + 12] = 0.0F;
               v[baseVert + 13] = 1.0F;
               v[baseVert + 14] = x + w;
               v[baseVert + 15] = y;
               v[baseVert + 16] = uR;
               v[baseVert + 17] = vT;
               v[baseVert + 18] = variantSeed;
               v[baseVert + 19] = 1.0F;
               v[baseVert + 20] = 0.0F;
               v[baseVert + 21] = x + w;
               v[baseVert + 22] = y + h;
               v[baseVert + 23] = uR;
               v[baseVert + 24] = vB;
               v[baseVert + 25] = variantSeed;
               v[baseVert + 26] = 1.0F;
               v[baseVert + 27] = 1.0F;
               int baseIdx = idx * 6;
               // Two triangles, (0,1,2) and (1,3,2), cover the quad.
               ind[baseIdx] = (short)baseV;
               ind[baseIdx + 1] = (short)(baseV + 1);
               ind[baseIdx + 2] = (short)(baseV + 2);
               ind[baseIdx + 3] = (short)(baseV + 1);
               ind[baseIdx + 4] = (short)(baseV + 3);
               ind[baseIdx + 5] = (short)(baseV + 2);
               float gap;
               float gapVar;
               // The step includes the building's own width. A 30% chance gives a factor of
               // 0.5..1.0, so the next building overlaps this one; for example, 0.75 starts it
               // three quarters along. Otherwise the factor is 1.6..3.8, which leaves a gap of
               // 0.6w to 2.8w.
               if (this.random.nextFloat() < 0.3F) {
                  gap = 0.5F;
                  gapVar = this.random.nextFloat() * 0.5F;
               } else {
                  gapVar = this.random.nextFloat() * 2.2F;
                  gap = 1.6F;
               }

               // spacing to the next building is relative to this building's width
               x += (gapVar + gap) * w;
            }

            // x now marks the strip's right end.
            this.layerDepths[layer] = x;
            // Only the filled buildings are counted, so draw never reads the unused tail of the
            // arrays.
            this.indexCounts[layer] = idx * 6;
            // GL reads from direct buffers in native byte order; rewinding to position 0 makes the
            // upload start at the first element.
            FloatBuffer vb = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vb.put(v).position(0);
            ShortBuffer ib = ByteBuffer.allocateDirect(ind.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            ib.put(ind).position(0);
            // The data is uploaded once per rebuild.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffers[layer]);
            // Sizes are in bytes, and the full fixed-size arrays are uploaded whatever the
            // building count.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vb.capacity() * 4, vb, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffers[layer]);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, ib.capacity() * 2, ib, GLES20.GL_STATIC_DRAW);
         }

         // Unbinds both targets so later GL calls don't write into the last layer's buffers.
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
         GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
      }
   }

   /**
    * Must run on the GL thread before draw. w and h are the surface size in pixels and become both
    * the projection extent and u_ScreenRes.
    */
   public final void setupScene(float w, float h) {
      this.width = w;
      this.height = h;
      this.program = RendererBase.createProgram(this.context, "shaders/monoliths/monoliths.vert", "shaders/monoliths/monoliths.frag", "NywrJC0wL2IvIzZ2YjcdDxQSDyM2MCs6eU9INywrJC0wL2I0JyFwYjcdESEwJycsECcxeU9IT0gjNjYwKyA3NidiNCchdmIjHRItMSs2Ky0seU9IIzY2MCsgNzYnYjQnIXBiIx0WJzoBLS0wJnlPSCM2NjArIDc2J2IkLi0jNmIjHQA3Ky4mKywlCyZ5T0gjNjYwKyA3NidiNCchcGIjHQ4tISMuFxR5T0hPSDQjMDsrLCViNCchcGI0HRYnOgEtLTAmeU9INCMwOyssJWI0JyFwYjQdDi0hIy4XFHlPSDQjMDsrLCViJC4tIzZiNB0ANysuJissJQsmeU9INCMwOyssJWIkLi0jNmI0HREhMCcnLBt5T0g0IzA7KywlYjQnIXBiNB0RITAnJywBLS0wJnlPSE9INC0rJmIvIyssamtiOU9IYmJiYiUuHRItMSs2Ky0sYn9iNx0PFBIPIzYwKzpiaGIjHRItMSs2Ky0seU9IYmJiYjQdFic6AS0tMCZif2IjHRYnOgEtLTAmeU9IYmJiYjQdDi0hIy4XFGJ/YiMdDi0hIy4XFHlPSGJiYmI0HQA3Ky4mKywlCyZif2IjHQA3Ky4mKywlCyZ5T0hiYmJiNB0RITAnJywBLS0wJmJ/YiUuHRItMSs2Ky0sbDo7Ym1iJS4dEi0xKzYrLSxsNWJoYnJsd2JpYnJsd3lPSGJiYmI0HREhMCcnLBtif2I0HREhMCcnLAEtLTAmbDt5T0g/T0g=", "MjAnISsxKy0sYiorJSoyYiQuLSM2eU9IT0g3LCskLTAvYjEjLzIuJzBwBmI3HRYnOjY3MCcDNi4jMXlPSDcsKyQtMC9iMSMvMi4nMHAGYjcdESk7BTAjJisnLDZ5T0g3LCskLTAvYiQuLSM2YjcdDiM7JzALLCYnOnlPSDcsKyQtMC9iJC4tIzZiNx0WKy8neU9INywrJC0wL2IkLi0jNmI3HRUrLCYtNQYjOw8rOnlPSDcsKyQtMC9iNCchcGI3HREhMCcnLBAnMXlPSDcsKyQtMC9iNCchcGI3HQ4rJSo2Ei0xeU9INywrJC0wL2I0JyFxYjcdETcsAS0uLTB5T0g3LCskLTAvYiQuLSM2YjcdCgYQeU9INywrJC0wL2IkLi0jNmI3HQQtJQYnLDErNjt5T0g3LCskLTAvYiQuLSM2YjcdETcsCiM4JxUnKyUqNnlPSE9INCMwOyssJWI0JyFwYjQdFic6AS0tMCZ5T0g0IzA7KywlYjQnIXBiNB0OLSEjLhcUeU9INCMwOyssJWIkLi0jNmI0HQA3Ky4mKywlCyZ5T0g0IzA7KywlYiQuLSM2YjQdESEwJycsG3lPSDQjMDsrLCViNCchcGI0HREhMCcnLAEtLTAmeU9IT0gkLi0jNmIqIzEqajQnIXBiMmtiOU9IYmJiYjAnNjcwLGIkMCMhNmoxKyxqJi02ajJuYjQnIXBqc3Bse3p7em5idXpscHFxa2trYmhidnF1d3psd3Z3cWt5T0g/T0hPSDQtKyZiLyMrLGprYjlPSGJiYmI0JyF2YjYnOgEtLi0wYn9iNic6NjcwJ3AGajcdFic6NjcwJwM2LiMxbmI0HRYnOgEtLTAma3lPSGJiYmIrJGJqNic6AS0uLTBsI2J+YnJsdGtiJisxISMwJnlPSGJiYmI0JyFxYjYnOhAFAGJ/YjYnOgEtLi0wbDAlIGJtYjYnOgEtLi0wbCN5T0hPSGJiYmJtbWJzbGIRKTtiZGIKLTArOC0sYgEtLi0wYhEjLzIuKywlT0hiYmJibW1iNB0RITAnJywbeGJybHJiIzZiMSEwJycsYiAtNjYtL2JqMTYwJyc2Yi4nNCcua25ic2xyYiM2YjEhMCcnLGI2LTJPSGJiYmIkLi0jNmIxKTsUYn9ic2xyYm9iIS4jLzJqNB0RITAnJywbbmJybHJuYnNscmt5T0hiYmJiNCchcWIuLSEjLhEpOwEtLi0wYn9iNic6NjcwJ3AGajcdESk7BTAjJisnLDZuYjQnIXBqcmx3bmIxKTsUa2tsMCUgeU9IYmJiYm1tYhYqJ2InOiMhNmIgLTY2LS9iKi0wKzgtLGIxNi0yYi0kYjYqJ2IxKTtiJi0vJ2JqDTAjLCUnYiM2YjE3LDEnNm5iKywmKyUtYiM2YiwrJSo2a09IYmJiYjQnIXFiKi0wKzgtLAEtLi0wYmJ/YjYnOjY3MCdwBmo3HREpOwUwIyYrJyw2bmI0JyFwanJsd25icmx7emtrbDAlIHlPSGJiYmI0JyFxYjYtMhEpOwEtLi0wYmJif2I2Jzo2NzAncAZqNx0RKTsFMCMmKycsNm5iNCchcGpybHduYi8jOmpybHJuYjEpOxRib2JybHN3a2trbDAlIHlPSGJiYmI2LTIRKTsBLS4tMGJ/Yi8rOmouLSEjLhEpOwEtLi0wbmI2LTIRKTsBLS4tMG5icmx6a3lPSE9IYmJiYm1tYnBsYgAjMSdiDy0sLS4rNipiAC0mO2IFMCMmKycsNmJkYhEqIyYrLCVPSGJiYmI0JyFxYiA3Ky4mKywlBTAjJisnLDZif2IvKzpqNi0yESk7AS0uLTBuYi4tISMuESk7AS0uLTBuYjQdDi0hIy4XFGw7a3lPSGJiYmIkLi0jNmImJzI2KhAjNistYn9iIS4jLzJqNx0OIzsnMAssJic6Ym1id2xybmJybHJuYnNscmt5T0hiYmJiJC4tIzZiJiMwKSwnMTFif2IvKzpqcmx7em5icmx6d25iJicyNioQIzYrLWt5T0hiYmJiNCchcWIgIzEnAS0uLTBif2IgNysuJissJQUwIyYrJyw2YmhiJiMwKSwnMTF5T0hiYmJiICMxJwEtLi0wYml/YjYtMhEpOwEtLi0wYmhianJsc3JiaGImJzI2KhAjNista3lPSGJiYmIgIzEnAS0uLTBif2IgIzEnAS0uLTBiaGJqNic6EAUAYmhicmx0Ymlicmx2a3lPSE9IYmJiYm1tYnFsYgYrMCchNistLCMuYhE3LGIRISM2NicwYmoEIzE2YgEtMCdiBichIztiaWIEIzBiFiMrLmtPSGJiYmIkLi0jNmImIzsOKyUqNmJ/YjEvLS02KjE2JzJqb3Jsd3duYnJsc3JuYjcdDislKjYSLTFsO2t5T0hiYmJiJC4tIzZiIzEyJyE2Yn9iNx0RITAnJywQJzFsOmJtYi8jOmpzbHJuYjcdESEwJycsECcxbDtreU9IYmJiYjQnIXBiJDAjJQwmIWJ/YjQdESEwJycsAS0tMCZiaGJwbHJib2JzbHJ5T0hiYmJiJDAjJQwmIWw6Ymh/YiMxMichNnlPSGJiYmI0JyFwYjE3LAwmIWJ/YjcdDislKjYSLTF5T0hiYmJiMTcsDCYhbDpiaH9iIzEyJyE2eU9IT0hiYmJiJC4tIzZiJisxNhYtETcsYn9iLicsJTYqaiQwIyUMJiFib2IxNywMJiFreU9IYmJiYiQuLSM2YjE3LAssNicsMSs2O2J/YiEuIy8yai4nLCU2Kmo3HRE3LAEtLi0wa2JoYnJsenJuYnJscm5ic2xya3lPSE9IYmJiYiQuLSM2Yi4tISMuAS0wJ2J/Yic6MmpvJisxNhYtETcsYmhicWx0a2JoYnJsdXJ5T0hiYmJiJC4tIzZiIDAtIyYVIzEqYn9iJzoyam8mKzE2Fi0RNyxiaGJybHVya2JoYnJscHB5T0hiYmJiJC4tIzZiMTcsESEjNjYnMBIqIzEnYn9iai4tISMuAS0wJ2JpYiAwLSMmFSMxKmtiaGImIzsOKyUqNmJoYjE3LAssNicsMSs2O3lPSE9IYmJiYjQnIXFiIyE2KzQnETcsAS0uLTBif2JqLicsJTYqajcdETcsAS0uLTBrYnxicmxza2J9YjcdETcsAS0uLTBieGI0JyFxanNscm5icmx7cm5icmx1d2t5T0hiYmJiNCchcWI1IzAvETcsCiM4J2J/Yi8rOmoqLTArOC0sAS0uLTBuYiMhNis0JxE3LAEtLi0wYmhiLyM6anNscm5iNx0KBhBrbmI3HRE3LAojOCcVJyslKjZreU9IYmJiYjQnIXFiMTYwJyc2BC0lAS0uLTBif2IvKzpqKi0wKzgtLAEtLi0wbmI1IzAvETcsCiM4J25iIS4jLzJqMTcsESEjNjYnMBIqIzEnYmhicmx1d25icmxybmJybHVwa2t5T0hPSGJiYmJtbWJ2bGIRNjAnJzZvDic0Jy5iBC0lYgcsNCcuLTInYmoHLDQnLi0yJzFiLi01JzBidndnYi0kYjYqJ2IxITAnJyxrT0hiYmJiJC4tIzZiJyQkJyE2KzQnBC0lYn9iLyM6anJsc3BuYjcdBC0lBicsMSs2O2t5T0hiYmJiJC4tIzZiJTAtNywmByw0Jy4tMidif2IhLiMvMmpzbHJib2I0HREhMCcnLBtibWJybHZ3bmJybHJuYnNscmt5T0hiYmJiJC4tIzZiMTYwJyc2BC0lYn9iMi01aiUwLTcsJgcsNCcuLTInbmJzbHB3a2JoYiEuIy8yanJsenJiaWInJCQnITYrNCcELSViaGJybHdybmJybHpybmJzbHJreU9IYmJiYm1tYnNycmdiIS0vMi4nNidiJC0lYiYrMTEtLjc2Ky0sYiM2YjE2MCcnNmIuJzQnLk9IYmJiYiskYmo0HREhMCcnLBtifmJybHJ0a2I5T0hiYmJiYmJiYjE2MCcnNgQtJWJ/Yi8rOmoxNjAnJzYELSVuYnNscm5ic2xyYm9iNB0RITAnJywbYm1icmxydGt5T0hiYmJiP09IT0hiYmJibW1id2xiEjAtIScmNzAjLmIVKywmLTUxYmoUJysuJyZiIDtiETYwJyc2YgQtJWtPSGJiYmIkLi0jNmIrMRUjLi5if2IxNicyajYnOhAFAGwwbmJybHt6a3lPSGJiYmIkLi0jNmIkLi0tMAEtNyw2Yn9iLys6anB3bHJuYnZ1bHduYiojMSpqNCchcGo0HQA3Ky4mKywlCyZuYnNscmtra3lPSGJiYmIkLi0jNmIkLi0tMAsmYn9iJC4tLTBqNB0OLSEjLhcUbDtiaGIkLi0tMAEtNyw2a3lPSGJiYmIkLi0jNmIkLi0tMAQwIyE2Yn9iNB0OLSEjLhcUbDtiaGIkLi0tMAEtNyw2Ym9iJC4tLTALJnlPSGJiYmIkLi0jNmIkLi0tMAojMSpif2IqIzEqajQnIXBqJC4tLTALJm5iNB0ANysuJissJQsma2t5T0hiYmJiJC4tIzZiKzEELi0tMAMhNis0J2J/YjE2JzJqcmxxd25iJC4tLTAKIzEqa3lPSE9IYmJiYiQuLSM2YiUwKyYKIzEqYn9iKiMxKmo0JyFwaiQuLS0wCyZuYjQdADcrLiYrLCULJmJoYnpscmtreU9IYmJiYiQuLSM2YjEuLTYBLTcsNmJ/YiQuLS0wai8rOmpxbHJuYnNxbHJuYiUwKyYKIzEqa2t5T0hiYmJiJC4tIzZiMS4tNgsmYn9iJC4tLTBqNB0OLSEjLhcUbDpiaGIxLi02AS03LDZreU9IYmJiYiQuLSM2YjEuLTYEMCMhNmJ/YjQdDi0hIy4XFGw6YmhiMS4tNgEtNyw2Ym9iMS4tNgsmeU9IT0hiYmJiJC4tIzZiJC4tLTAGJywxKzY7Yn9iKiMxKmo0JyFwaiQuLS0wCyZuYjQdADcrLiYrLCULJmJoYnZscmtreU9IYmJiYiQuLSM2YjUrLCYtNRIwLSAjICsuKzY7Yn9iJC4tLTAGJywxKzY7Ymhicmx1cnlPSGJiYmIkLi0jNmIxLi02CiMxKmJ/YiojMSpqNCchcGoxLi02CyZuYiQuLS0wCyZiaWI0HQA3Ky4mKywlCyZiaGJzcmxya2t5T0hiYmJiJC4tIzZiKzERLi02AyE2KzQnYn9iMTYnMmoxLi02CiMxKm5iNSssJi01EjAtICMgKy4rNjtreU9IT0hiYmJiJC4tIzZiNSsmNioKIzEqYn9iKiMxKmo0JyFwajEuLTYLJm5iNB0ANysuJissJQsmYmhid2xya2t5T0hiYmJiJC4tIzZiNSssJi01FSsmNipif2IvKzpqcmxzd25icmx6cm5iMi01ajUrJjYqCiMxKm5icGxya2t5T0hiYmJiJC4tIzZiNSssJi01ESojMicaYn9iMTYnMmpybHdib2I1KywmLTUVKyY2KmJoYnJsd25iMS4tNgQwIyE2a2JoYjE2JzJqMS4tNgQwIyE2bmJybHdiaWI1KywmLTUVKyY2KmJoYnJsd2t5T0hiYmJiJC4tIzZiNSssJi01ESojMidif2I1KywmLTURKiMyJxpiaGI1KywmLTURKiMyJxtiaGIrMREuLTYDITYrNCd5T0hPSGJiYmIkLi0jNmIrMQQuKyEpJzArLCUVKywmLTVif2IxNicyanJse3duYiojMSpqNCchcGoxLi02CyZuYjQdADcrLiYrLCULJmJoYnRscmtra3lPSGJiYmIkLi0jNmI2Ky8nBC4rISknMGJ/YjE2JzJqcmx3bmIxKyxqNx0WKy8nYmhicmx6YmliMS4tNgojMSpiaGJzcmxya2t5T0hiYmJiJC4tIzZiKzENLGJ/Yi8rOmpzbHJuYjYrLycELishKScwbmIrMQQuKyEpJzArLCUVKywmLTViaGJqc2xyYm9iNx0VKywmLTUGIzsPKzpra3lPSE9IYmJiYiQuLSM2YiA3Ky4mKywlDyMwJSssYn9iMTYnMmpybHJ6bmI0HQ4tISMuFxRsOmtiaGIxNicyajQdDi0hIy4XFGw6bmJybHtwa3lPSGJiYmIkLi0jNmIrMREtLismYn9iMTYnMmpybHtuYjYnOgEtLi0wbCNreU9IYmJiYiQuLSM2YisxFSssJi01DSxif2IrMQQuLS0wAyE2KzQnYmhiKzENLGJoYjUrLCYtNREqIzInYmhiKzERLS4rJmJoYisxFSMuLmJoYiA3Ky4mKywlDyMwJSsseU9IT0hiYmJiIS0sMTZiNCchcWI1IzAvBS0uJmJ/YjQnIXFqcmx7d25icmx1d25icmx2d2t5T0hiYmJiIS0sMTZiNCchcWIwKyEqDTAjLCUnYn9iNCchcWpybHt3bmJybHd3bmJybHB3a3lPSGJiYmIkLi0jNmIhLS4tMAojMSpif2IqIzEqajQnIXBqMS4tNgsmbmI0HQA3Ky4mKywlCyZiaGJ1bHJra3lPSGJiYmI0JyFxYiwrJSo2AS0uLTBif2IvKzpqNSMwLwUtLiZuYjArISoNMCMsJSduYiEtLi0wCiMxKmt5T0hiYmJiJC4tIzZiKyw2JywxKzY7Yn9iLys6anJsdXduYnNsc3duYiojMSpqNCchcGoxLi02CyZuYjQdADcrLiYrLCULJmJoYntscmtra3lPSGJiYmIsKyUqNgEtLi0wYmh/YissNicsMSs2O3lPSE9IYmJiYjQnIXFiJiM7AS0uLTBif2IvKzpqLi0hIy4RKTsBLS4tMG5iNCchcWpzbHJrbmJybHB3a3lPSGJiYmI0JyFxYjUrLCYtNQEtLi0wYn9iLys6aiwrJSo2AS0uLTBuYiYjOwEtLi0wbmI3HRUrLCYtNQYjOw8rOmt5T0hPSGJiYmJtbWIVKywmLTUxYiYrMTEtLjQnYissYjE2MCcnNmIkLSViMS1iNionO2ImLSxlNmIyKycwISdiNiowLTclKmIuLTViIS4tNyYxT0hiYmJiJC4tIzZiNSssJi01BC0lDyMxKWJ/YnNscmJvYjEvLS02KjE2JzJqcmxzcm5icmx0d25iMTYwJyc2BC0la3lPSGJiYmIkLi0jNmI1KywmLTUALicsJmJ/Yi8rOmpybHVybmJybHd3bmI3HRUrLCYtNQYjOw8rOmtiaGI1KywmLTUELSUPIzEpeU9IT0hiYmJiNCchcWIkKywjLgEtLi0wYn9iLys6aiAjMScBLS4tMG5iNSssJi01AS0uLTBuYisxFSssJi01DSxiaGI1KywmLTUALicsJmt5T0hPSGJiYmJtbWJ0bGIOIzsnMGINMjYrISMuYgYnMjYqYgojOCdiahEtJDYnLDFiJisxNiMsNmI2LTUnMDFiKyw2LWIhLi03JjFtMSk7YiAnKissJmI2Kicva09IYmJiYiQuLSM2YiYrMTYEIyE2LTBif2JzbHJib2ImJzI2KhAjNisteWJtbWIuIzsnMGJyYn9ic2xyYmokNzA2KicxNmtuYi4jOycwYndif2JybHJiaiEuLTEnMTZrT0hiYmJiJC4tIzZiLiM7JzAGKzE2IywhJ2J/Yi8rOmpybHZuYnFsem5iJisxNgQjITYtMGt5T0hiYmJiJC4tIzZiJicyNioKIzgnYn9ic2xyYm9iJzoyam8uIzsnMAYrMTYjLCEnYmhiJyQkJyE2KzQnBC0lYmhicmx0cmt5T0hPSGJiYmIkLi0jNmIlLi0tLw8jMTYnMBEhIy4nYn9iIS4jLzJqJyQkJyE2KzQnBC0lYm1icmxzdG5icmxybmJzbHdreU9IYmJiYiQuLSM2YjEtLiMwFCcrLmJ/YjE3LBEhIzY2JzASKiMxJ2JoYi8rOmpybHF3bmJybHN2bmImJzI2KhAjNista2JoYiUuLS0vDyMxNicwESEjLid5T0hiYmJiJC4tIzZiJC0lAy8tNyw2Yn9iIS4jLzJqJicyNioKIzgnYmliMS0uIzAUJysubmJybHJuYnJsenJreU9IT0hiYmJiNCchcWIjNi8tAS0uLTBif2IvKzpqLi0hIy4RKTsBLS4tMG5iNSMwLxE3LAojOCduYiEuIy8yajE3LBEhIzY2JzASKiMxJ2JoYnJsdXduYnJscm5icmx1cGtreU9IYmJiYiQrLCMuAS0uLTBif2IvKzpqJCssIy4BLS4tMG5iIzYvLQEtLi0wbmIkLSUDLy03LDZreU9IT0hiYmJibW1idWxiETYwJyc2bw4nNCcuYgQtJWILLy8nMDErLSxPSGJiYmIkKywjLgEtLi0wYn9iLys6aiQrLCMuAS0uLTBuYjE2MCcnNgQtJQEtLi0wbmIxNjAnJzYELSVreU9IT0hiYmJibW1iBiswJyE2YhE3LGIFLi01KywlYgErMCEuJ2ItLGIPLSwtLis2KmIWLTUnMDFPSGJiYmIkLi0jNmIqIzgnESEjLidif2IhLiMvMmo3HQQtJQYnLDErNjtibWJybHN0bmJybHJuYnNsd2t5T0hiYmJiJC4tIzZiMTcsBisxKQojLi1if2IyLTVqMS8tLTYqMTYnMmpybHdybmJybHJuYiYrMTYWLRE3LGtuYnBscmtiaGImIzsOKyUqNmJoYjE3LAssNicsMSs2O2JoYiojOCcRISMuJ3lPSGJiYmI0JyFxYjE3LAErMCEuJwEtLi0wYn9iLys6aiotMCs4LSwBLS4tMG5iIyE2KzQnETcsAS0uLTBiaGIvIzpqc2xyd25iNx0KBhBrbmIvIzpqcmxwd25iNx0RNywKIzgnFScrJSo2a2t5T0hiYmJiJCssIy4BLS4tMGJ/Yi8rOmokKywjLgEtLi0wbmIxNywBKzAhLicBLS4tMG5iIS4jLzJqMTcsBisxKQojLi1iaGJybHZybmJybHJuYnJsdndra3lPSE9IYmJiYiUuHQQwIyUBLS4tMGJ/YjQnIXZqJCssIy4BLS4tMG5iNic6AS0uLTBsI2t5T0g/T0g=");
      // Each name must match the shader; a missing attribute or uniform comes back as -1.
      this.positionLoc = android.opengl.GLES20.glGetAttribLocation(this.program, "a_Position");
      this.texCoordLoc = android.opengl.GLES20.glGetAttribLocation(this.program, "a_TexCoord");
      this.buildingIdLoc = android.opengl.GLES20.glGetAttribLocation(this.program, "a_BuildingId");
      this.localUvLoc = android.opengl.GLES20.glGetAttribLocation(this.program, "a_LocalUV");
      this.mvpMatrixLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");
      this.textureAtlasLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_TextureAtlas");
      this.skyGradientLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_SkyGradient");
      this.layerIndexLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_LayerIndex");
      this.timeLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_Time");
      this.screenResLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_ScreenRes");
      this.windowDayMixLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_WindowDayMix");
      this.lightPosLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_LightPos");
      this.hdrLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_HDR");
      this.fogDensityLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_FogDensity");
      this.sunColorLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_SunColor");
      this.sunHazeWeightLoc = android.opengl.GLES20.glGetUniformLocation(this.program, "u_SunHazeWeight");
      // Bottom is h and top is 0, so y grows downward in pixels and x runs from 0 to width.
      Matrix.orthoM(projectionMatrix, 0, 0.0F, this.width, h, 0.0F, -10.0F, 10.0F);
      if (vertexBuffers == null) {
         vertexBuffers = new int[6];
         indexBuffers = new int[6];
      }

      // Names must exist before buildBuffers, whose guard checks vertexBuffers[0].
      GLES20.glGenBuffers(6, vertexBuffers, 0);
      GLES20.glGenBuffers(6, indexBuffers, 0);
      // A 2048 × 2048 atlas holds 16 cells of 512 px.
      Bitmap b = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      int[] resIds = new int[]{R.drawable.building1, R.drawable.building2, R.drawable.building3, R.drawable.building4, R.drawable.building5, R.drawable.building6, R.drawable.building7, R.drawable.building8, R.drawable.building9, R.drawable.building10, R.drawable.building11, R.drawable.building12, R.drawable.building13, R.drawable.building14, R.drawable.building15, R.drawable.building16};
      // maxHeight is reset so that it ends up as the tallest sprite loaded this time.
      this.maxHeight = 0.0F;

      // draw the 16 building sprites into a 4x4 grid of 512px cells on the atlas
      for(int bi = 0; bi < 16; ++bi) {
         // When a drawable is null, its cell stays blank and its slot keeps its earlier rect,
         // aspect and height.
         Drawable d = WeatherCodes.getDrawable(this.context, resIds[bi]);
         if (d != null) {
            float iw = (float)d.getIntrinsicWidth();
            float ih = (float)d.getIntrinsicHeight();
            this.aspectRatios[bi] = iw / ih;
            this.buildingHeights[bi] = ih;
            if (ih > this.maxHeight) {
               this.maxHeight = ih;
            }

            // Example: bi 6 gives column 2 and row 1, so the cell is left 1024, top 512, right
            // 1536, bottom 1024.
            int tx = bi % 4;
            int ty = bi / 4;
            int s = 512;
            int left = tx * s;
            int top = ty * s;
            int right = left + s;
            int bot = top + s;
            // Every sprite is stretched to the full square cell; its real proportions are kept
            // only in aspectRatios.
            d.setBounds(left, top, right, bot);
            d.draw(c);
            float fw = 2048.0F;
            float fh = 2048.0F;
            float[] ar = this.atlasRects[bi];
            // For bi 6 this stores (0.5, 0.25, 0.75, 0.5).
            ar[0] = (float)left / fw;
            ar[1] = (float)top / fh;
            ar[2] = (float)right / fw;
            ar[3] = (float)bot / fh;
         }
      }

      // The atlas is uploaded before buildBuffers runs, and its handle is bound to unit 0 on each
      // draw.
      this.atlasTexture = RendererBase.createTexture(b);
      // Needs the atlas rects, aspects and heights filled just above.
      this.buildBuffers();
      android.opengl.GLES20.glUseProgram(this.program);
      // Ties the atlas sampler to unit 0 and the sky gradient sampler to unit 1, matching the
      // units draw binds.
      android.opengl.GLES20.glUniform1i(this.textureAtlasLoc, 0);
      android.opengl.GLES20.glUniform1i(this.skyGradientLoc, 1);
   }

   /**
    * Draws the six strips back to front (layer 0 is the farthest), each shifted by the wallpaper
    * scroll (0..1) with a parallax that grows toward the front. windowDayMix is 1 by day and 0 at
    * night, when the windows light up. The sky gradient is the sky renderer's texture.
    */
   public final void draw(float xOffset, int skyGradientTexture, float time, float windowDayMix) {
      // Skips drawing until setupScene has built the geometry.
      if (this.indexCounts == null) {
         return;
      }
      GLES20.glUseProgram(this.program);
      GLES20.glEnable(GLES20.GL_BLEND);
      // This blend mode expects premultiplied alpha from the shader output.
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.atlasTexture);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      // Unit 1 gets the sky gradient, and unit 0 is then made active again.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyGradientTexture);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      // These uniforms are the same for every layer, so they are sent once per frame.
      GLES20.glUniform1f(this.timeLoc, time);
      GLES20.glUniform2f(this.screenResLoc, this.width, this.height);
      GLES20.glUniform1f(this.windowDayMixLoc, windowDayMix);
      GLES20.glUniform2f(this.lightPosLoc, this.lightDirection[0], this.lightDirection[1]);
      GLES20.glUniform1f(this.hdrLoc, this.scale);
      GLES20.glUniform1f(this.fogDensityLoc, this.fogAmount);
      GLES20.glUniform3fv(this.sunColorLoc, 1, this.sunColor, 0);
      GLES20.glUniform1f(this.sunHazeWeightLoc, this.sunHaze);
      for (int layer = 0; layer < 6; ++layer) {
         // Skips a layer that ended up with no buildings.
         if (this.indexCounts[layer] == 0) {
            continue;
         }
         Matrix.setIdentityM(this.viewMatrix, 0);
         // Parallax factor 0.5 + 0.1 × layer: at xOffset 1 on a 1080 px screen, layer 0 shifts 540
         // px and layer 5 shifts 1080 px.
         Matrix.translateM(this.viewMatrix, 0, -xOffset * this.width * (0.5F + layer * 0.1F), 0.0F, 0.0F);
         Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0);
         GLES20.glUniformMatrix4fv(this.mvpMatrixLoc, 1, false, this.mvpMatrix, 0);
         GLES20.glUniform1f(this.layerIndexLoc, (float)layer);
         // 7 floats (28 bytes) per vertex: position, atlas UV, variant seed, local UV.
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffers[layer]);
         // Byte offsets 0, 8, 16 and 20 match the 2 + 2 + 1 + 2 floats of each vertex.
         GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 28, 0);
         GLES20.glEnableVertexAttribArray(this.positionLoc);
         GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 28, 8);
         GLES20.glEnableVertexAttribArray(this.texCoordLoc);
         GLES20.glVertexAttribPointer(this.buildingIdLoc, 1, GLES20.GL_FLOAT, false, 28, 16);
         GLES20.glEnableVertexAttribArray(this.buildingIdLoc);
         GLES20.glVertexAttribPointer(this.localUvLoc, 2, GLES20.GL_FLOAT, false, 28, 20);
         GLES20.glEnableVertexAttribArray(this.localUvLoc);
         GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffers[layer]);
         // The element buffer bound for this layer supplies the unsigned short indices, starting
         // at offset 0.
         GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCounts[layer], GLES20.GL_UNSIGNED_SHORT, 0);
      }
      // Turns off the attributes, unbinds both buffers and disables blending, so the shared GL
      // state no longer points at this renderer's data.
      GLES20.glDisableVertexAttribArray(this.positionLoc);
      GLES20.glDisableVertexAttribArray(this.texCoordLoc);
      GLES20.glDisableVertexAttribArray(this.buildingIdLoc);
      GLES20.glDisableVertexAttribArray(this.localUvLoc);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
      GLES20.glDisable(GLES20.GL_BLEND);
   }
}
