public final class Scope {
  public static final Scope EMPTY = new Scope(null, "", "");

  private String key;
  private String value;
  private Scope parent;

  public Scope(Scope item, String lexema, String token) {
    parent = item;
    key = lexema;
    value = token;
  }

  public final String lookup(String lexema) {
    Scope current = this;
    do {
      if (lexema.equals(current.key)) return current.value;
    } while ((current = current.parent) != null);
    return null;
  }
}
