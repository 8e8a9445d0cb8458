/**
 * A linked chain of key/value bindings. lookup checks this scope and then each parent in turn,
 * returning the nearest matching value, so inner keys shadow outer ones, or null when nothing
 * matches.
 */
public final class Scope {
  public static final Scope EMPTY = new Scope(null, "", "");

  private String key;
  private String value;
  private Scope parent;

  public Scope(Scope parent, String key, String value) {
    this.parent = parent;
    this.key = key;
    this.value = value;
  }

  public final String lookup(String key) {
    Scope current = this;
    do {
      if (key.equals(current.key)) return current.value;
    } while ((current = current.parent) != null);
    return null;
  }
}
