package com.lorrenia.live.widget.video.filter

/**
 * How a gift video's frames are drawn: each frame holds the picture in its left half and the
 * picture's transparency in its right half, to be combined into one see-through picture. Drawing
 * so takes the GPU's shaders, which this build does not have: the video view keeps the filter and
 * shows the frames as they are.
 */
class VideoGlFilter
