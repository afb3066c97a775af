package android.dtv.skin.orange;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
