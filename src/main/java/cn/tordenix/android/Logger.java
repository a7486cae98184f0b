package cn.tordenix.android;

/**
 * Holds a name and the fixed tag "AdLog"; no logging methods are defined.
 */
public final class Logger
{
    private String name;
    private final String tag = "AdLog";
    public Logger(String name)
    {
        this.name = name;
    }
}
