/*
 * Lifecycle stages that RenderEngine records for its render thread.
 */
package com.lorrenia.stvideosdk.core.render;

public enum EngineState {
    ERROR, CREATED, STARTED, RUNNING, DESTROYED;
}
