package com.velrotor.reader.exception;

/**
 * Thrown when the app's resources or layout attributes are set up in a way the code cannot use.
 */
public class InvalidConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
