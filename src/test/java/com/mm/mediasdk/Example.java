/*
 * Runs a host app's use of the SDK end to end under Robolectric. The static config is set before
 * the user agent is built. One 1920x1080 source then feeds the letterbox filter, and two such
 * sources feed the edge blend filter, each chain ending in a target that prints the size it
 * receives.
 */
package com.mm.mediasdk;

import com.mm.mediasdk.filters.EdgeBlendFilter;
import com.mm.mediasdk.filters.LetterboxFilter;
import com.mm.mediasdk.utils.RecordUAUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * The host app's part, run by the README's example command: sets the config, prints the user
 * agent and sends 1920x1080 frames through both filters.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The source is marked dirty so that its first onDrawFrame draws and passes isNew as true to
     * its targets.
     */
    private static GLTextureOutputRenderer frameSource() {
        return new GLTextureOutputRenderer() {
            {
                setWidth(1920);
                setHeight(1080);
                markAsDirty();
            }
        };
    }

    /**
     * The filter tests show that a target receives the filter's output size, so this prints
     * 1080x1920 here.
     */
    private static BasicFilter printer(String name) {
        return new BasicFilter() {
            @Override
            public void newTextureReady(int textureId, GLTextureOutputRenderer source, boolean isNew) {
                System.out.println(name + " received a " + source.getWidth() + "x" + source.getHeight() + " frame");
            }
        };
    }

    @Test
    public void run() {
        // The user agent test shows that getUserAgent reads the app version from this static
        // config, so the config is set first.
        MoMediaManager.sConfig = new MoMediaConfig("1.0.0", 100);
        System.out.println("User agent: " + RecordUAUtil.getUserAgent());

        GLTextureOutputRenderer camera = frameSource();
        LetterboxFilter letterbox = new LetterboxFilter(1080, 1920);
        camera.addTarget(letterbox);
        letterbox.addTarget(printer("Letterbox target"));
        camera.onDrawFrame();

        GLTextureOutputRenderer background = frameSource();
        GLTextureOutputRenderer foreground = frameSource();
        EdgeBlendFilter edgeBlend = new EdgeBlendFilter(1080, 1920);
        // Registration order sets the input order, so background is input 0.
        edgeBlend.registerFilterLocation(background);
        edgeBlend.registerFilterLocation(foreground);
        background.addTarget(edgeBlend);
        foreground.addTarget(edgeBlend);
        edgeBlend.addTarget(printer("Edge blend target"));
        // The blend test shows that nothing is drawn after this first frame, because the filter
        // waits for both sources.
        background.onDrawFrame();
        foreground.onDrawFrame();
    }
}
