package com.dalnoren.player.app;

/**
 * Attribute arrays that views read from their layout attributes.
 */
public final class ResourceIds {

    /**
     * PanoramaView reads no attribute of its own.
     */
    public static final int[] PanoramaView = {};

    private ResourceIds() {
    }
}
