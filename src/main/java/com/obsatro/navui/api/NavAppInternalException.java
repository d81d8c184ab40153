package com.obsatro.navui.api;

/**
 * Thrown when a data object cannot be built or used, for example a missing method or a JSON failure.
 */
public class NavAppInternalException extends RuntimeException
{
    public NavAppInternalException(String message)
    {
        super(message);
    }

    public NavAppInternalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
