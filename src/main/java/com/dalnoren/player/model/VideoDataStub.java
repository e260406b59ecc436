package com.dalnoren.player.model;

/**
 * Empty package-private class with no fields or methods.
 */
class VideoDataStub {
}
