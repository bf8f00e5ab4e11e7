/*
 * Feeds one frame through the letterbox filter under the recording GL shadow and checks that it
 * draws once at the target size. It then reads the texture coordinates sent to GL to find which
 * part of the source survives the crop, with and without a quarter turn.
 */
package com.mm.mediasdk.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class LetterboxFilterTest
{
   /**
    * Feeds one frame and returns the drawn texture coordinates' {min x, max x, min y, max y}.
    */
   private static float[] letterbox(int sourceWidth, int sourceHeight, int rotation, int width, int height)
   {
      RecordingGLES20.reset();
      LetterboxFilter filter = new LetterboxFilter(width, height);
      filter.rotateClockwise90Degrees(rotation);
      RecordingGLES20.Target target = new RecordingGLES20.Target();
      filter.addTarget(target);
      filter.newTextureReady(7, RecordingGLES20.source(sourceWidth, sourceHeight), true);
      assertEquals(1, RecordingGLES20.draws);
      assertArrayEquals(new int[] {width, height}, RecordingGLES20.viewport);
      assertArrayEquals(new int[] {width, height}, target.received);
      float[] coords = (float[])RecordingGLES20.values.get("inputTextureCoordinate");
      // Each min starts at 1 and each max at 0, so any coordinate in [0,1] replaces them. i % 2 *
      // 2 sends x values (even i) to slots 0 and 1, and y values to slots 2 and 3.
      float[] range = {1, 0, 1, 0};
      for (int i = 0; i < 8; i++)
      {
         range[i % 2 * 2] = Math.min(range[i % 2 * 2], coords[i]);
         range[i % 2 * 2 + 1] = Math.max(range[i % 2 * 2 + 1], coords[i]);
      }
      return range;
   }
   
   @Test
   public void cropsAWideFrameAcrossToFillAPortraitTarget()
   {
      // A 1920x1080 frame in a 1080x1920 target keeps the central 0.316 of x,
      // (1080/1920)/(1920/1080), which leaves 0.342 on each side.
      assertArrayEquals(new float[] {0.342f, 0.658f, 0, 1}, letterbox(1920, 1080, 0, 1080, 1920), 0.001f);
      assertEquals(7, (int)RecordingGLES20.units.get(0));
   }
   
   @Test
   public void cropsATurnedFrameAlongItsTurnedAxisAtTheTargetSize()
   {
      // Turned once, 1280x720 becomes 720x1280, the target's shape, so nothing is cropped.
      assertArrayEquals(new float[] {0, 1, 0, 1}, letterbox(1280, 720, 1, 720, 1280), 0.001f);
   }
   
   @Test
   public void cropsATurnedPortraitFrameAcrossItsTextureY()
   {
      // Turned once, 720x1280 lies wide against a 720x1280 target. The quarter turn swaps the
      // axes, so the crop appears in texture y.
      assertArrayEquals(new float[] {0, 1, 0.342f, 0.658f}, letterbox(720, 1280, 1, 720, 1280), 0.001f);
   }
}
