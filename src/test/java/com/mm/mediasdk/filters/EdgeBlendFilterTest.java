/*
 * Drives the edge blend filter with two same-sized sources under the recording GL shadow. The
 * checks show that the filter waits for both inputs, binds their textures in registration order
 * and draws once at its own size. They also show that it sets a width-or-height flag to 1 for a
 * wide input and 0 for a tall one.
 */
package com.mm.mediasdk.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class EdgeBlendFilterTest
{
   /**
    * Sends a frame from each of two sources and checks that only the second one draws.
    */
   private static void blend(int inputWidth, int inputHeight, int outputWidth, int outputHeight)
   {
      RecordingGLES20.reset();
      EdgeBlendFilter filter = new EdgeBlendFilter(outputWidth, outputHeight);
      GLTextureOutputRenderer first = RecordingGLES20.source(inputWidth, inputHeight);
      GLTextureOutputRenderer second = RecordingGLES20.source(inputWidth, inputHeight);
      filter.registerFilterLocation(first);
      filter.registerFilterLocation(second);
      RecordingGLES20.Target target = new RecordingGLES20.Target();
      filter.addTarget(target);
      // Texture ids 11 and 12 are distinct, so the unit checks below show which source landed on
      // which unit.
      filter.newTextureReady(11, first, true);
      assertEquals(0, RecordingGLES20.draws);
      filter.newTextureReady(12, second, true);
      assertEquals(1, RecordingGLES20.draws);
      assertArrayEquals(new int[] {outputWidth, outputHeight}, target.received);
      // Unit 0 holds the first registered source's texture and unit 1 the second's.
      assertEquals(11, (int)RecordingGLES20.units.get(0));
      assertEquals(12, (int)RecordingGLES20.units.get(1));
      // 0.342 is (1 − 0.3164)/2, where 0.3164 = (1080/1920)/(1920/1080), the output's aspect over
      // the input's. The tall case swaps both sizes and gives the same value.
      assertEquals(0.342f, (float)RecordingGLES20.values.get("offset"), 0.001f);
   }
   
   @Test
   public void blursTopAndBottomBarsAroundAWideInput()
   {
      blend(1920, 1080, 1080, 1920);
      assertEquals(1, RecordingGLES20.values.get("isFixWidth"));
      assertEquals(5.5f, (float)RecordingGLES20.values.get("grad"), 0);
      // The resolution uniform carries the output size, not the input size.
      assertArrayEquals(new float[] {1080, 1920}, (float[])RecordingGLES20.values.get("iResolution"), 0);
   }
   
   @Test
   public void blursLeftAndRightBarsAroundATallInput()
   {
      blend(1080, 1920, 1920, 1080);
      assertEquals(0, RecordingGLES20.values.get("isFixWidth"));
   }
}
