/*
 * Has one method and no arguments; the answer itself must be read from wherever the check stored
 * it.
 */
package com.velrotor.reader.model.network;

/**
 * Told, on the main thread, that a background check has stored its answer.
 */
public interface PostUpdater {

	void postUpdate();
}
