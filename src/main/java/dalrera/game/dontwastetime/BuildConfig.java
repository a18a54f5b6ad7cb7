package dalrera.game.dontwastetime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
