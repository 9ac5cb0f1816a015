/*
 * Replaces GifInfoHandle's native GIF decoder under Robolectric with the JDK's ImageIO GIF reader.
 * The constructor decodes the whole file up front into full-canvas ARGB frames and a total
 * duration. After that, the getters and seekToFrame only read those fields. Frames are composed as
 * each frame's disposal method says: the frame's opaque pixels are drawn over the canvas, then the
 * canvas is restored or cleared before the next frame.
 */
package com.netease.example;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Stands in for android-gif-drawable's native decoder, which exists for Android ABIs only: a
 * Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle that decodes with the JDK's GIF reader.
 * Only what new GifDrawable(File) and the widget SDK's GifDecoder reach; Robolectric makes the
 * other native methods return defaults.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Each entry is a complete, already composed width*height ARGB canvas, stored row by row.
     */
    private final List<int[]> frames = new ArrayList<>();
    private int width;
    private int height;
    /**
     * Milliseconds: GIF delays are hundredths of a second, so each delay is multiplied by 10.
     */
    private int duration;

    /** The native library is never loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Reads every frame, drawn over the ones before it as its disposal method says, and its delay. */
    @Implementation
    protected void __constructor__(String path) throws IOException {
        // next() throws NoSuchElementException if no GIF reader is registered; the standard JDK
        // has one.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            IIOMetadataNode screen = node(reader.getStreamMetadata(), "LogicalScreenDescriptor");
            width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            int[] canvas = new int[width * height];
            // getNumImages(true) may scan the whole stream in order to count the frames.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadata meta = reader.getImageMetadata(i);
                IIOMetadataNode descriptor = node(meta, "ImageDescriptor");
                // A frame without a GraphicControlExtension gets an empty node, so its delay and
                // disposal read as empty strings, meaning zero delay and no disposal.
                IIOMetadataNode control = node(meta, "GraphicControlExtension");
                int left = Integer.parseInt(descriptor.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(descriptor.getAttribute("imageTopPosition"));
                String delay = control.getAttribute("delayTime");
                String disposal = control.getAttribute("disposalMethod");
                BufferedImage image = reader.read(i);
                // The canvas is saved before drawing, because restoreToPrevious brings back the
                // canvas as it was before this frame.
                int[] previous = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;
                draw(canvas, image, left, top, false);
                // Stored as a clone, so later frames drawn on the shared canvas do not change this
                // stored frame.
                frames.add(canvas.clone());
                // For example, a delayTime of 5 adds 50 ms, and an empty value adds nothing.
                duration += delay.isEmpty() ? 0 : 10 * Integer.parseInt(delay);
                if (previous != null) {
                    canvas = previous;
                } else if ("restoreToBackgroundColor".equals(disposal)) {
                    // Clears only this frame's rectangle to transparent, not the whole canvas.
                    draw(canvas, image, left, top, true);
                }
            }
        } finally {
            reader.dispose();
        }
    }

    /** Draws the image's opaque pixels at (left, top), or clears its whole area. */
    private void draw(int[] canvas, BufferedImage image, int left, int top, boolean clear) {
        // Drawing stops at the canvas's right and bottom edges, so a frame reaching past the
        // logical screen is cropped.
        for (int y = 0; y < image.getHeight() && top + y < height; y++) {
            for (int x = 0; x < image.getWidth() && left + x < width; x++) {
                int argb = image.getRGB(x, y);
                // Alpha is the top byte, and zero means transparent, so such pixels leave what
                // lies beneath; with clear, every pixel of the area becomes 0 whatever its alpha.
                if (clear || argb >>> 24 != 0) {
                    canvas[(top + y) * width + left + x] = clear ? 0 : argb;
                }
            }
        }
    }

    /** The first such node in the GIF's own metadata tree; an empty one (every attribute "") if none. */
    private static IIOMetadataNode node(IIOMetadata meta, String name) {
        // The native GIF format tree is the one that holds the GIF-specific node names looked up
        // here.
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
        IIOMetadataNode found = (IIOMetadataNode) root.getElementsByTagName(name).item(0);
        return found == null ? new IIOMetadataNode(name) : found;
    }

    /** No timed rendering here (-1: not running); GifDecoder seeks each frame itself. */
    @Implementation
    protected long renderFrame(Bitmap frameBuffer) {
        return -1;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getDuration() {
        return duration;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return frames.size();
    }

    /** Writes that frame's pixels into the buffer; an index past the last frame gives the last one. */
    @Implementation
    protected void seekToFrame(int index, Bitmap buffer) {
        // The whole canvas is written from offset 0 with a stride of width, so the buffer must be
        // at least width x height; a GIF with no frames gives index -1, and get throws.
        buffer.setPixels(frames.get(Math.min(index, frames.size() - 1)), 0, width, 0, 0, width, height);
    }
}
