package cn.tordenix.android;

/**
 * Lazily created singleton without synchronization, holding the seed and the offset of local
 * time from server time.
 */
public class TokenGenerator {
    private static TokenGenerator instance;
    private static Logger log = new Logger(TokenGenerator.class.getSimpleName());
    private String seed = "1";
    private int beginIndex = 0;
    private int endIndex = 14;
    private long timeOffset = 0L;

    public static TokenGenerator getInstance() {
        if(instance == null) {
            instance = new TokenGenerator();
        }

        return instance;
    }

    public final void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public final void setSeed(String seed) {
        this.seed = seed;
    }

    public final long getTimeOffset() {
        return this.timeOffset;
    }

    /**
     * The prefix is the first 14 hex digits of the seed's hash in lowercase; the result is
     * lowercase too.
     */
    public final String buildToken(long time) {
        // Hash of a prefix of the seed's hash, followed by the time value.
        String prefix = Md5Util.md5(this.seed).substring(this.beginIndex, this.endIndex).toLowerCase();
        return Md5Util.md5(prefix + time).toLowerCase();
    }
}
