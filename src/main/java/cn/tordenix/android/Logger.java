package cn.tordenix.android;

/**
 * Holds a name and the fixed tag "AdLog"; d writes a debug line under that tag.
 */
public final class Logger
{
    private String name;
    private final String tag = "AdLog";
    public Logger(String name)
    {
        this.name = name;
    }

    public void d(String msg)
    {
        android.util.Log.d(tag, name + ": " + msg);
    }
}
