/**
 * Holds a name and value with an optional namespace, and renders the pair as
 * {namespace}name="value", leaving out the braces when no namespace is set.
 */
public final class Attribute
{

    private String namespace;
    private String name;
    private String value;

    public Attribute(String namespace, String name, String value)
    {
        // A null namespace becomes empty so toString can call equals on it without a null check.
        this.namespace = (namespace == null) ? "" : namespace;
        this.name = name;
        this.value = value;
    }

    public final String getValue()
    {
        return value;
    }

    public final String getName()
    {
        return name;
    }

    public final String toString()
    {
        // For example, namespace "ns", name "id" and value "7" give {ns}id="7", and an empty
        // namespace gives id="7".
        return ((namespace.equals("")) ? name : "{" + namespace + "}" + name)
                + "=\"" + value
                + "\"";
    }
}
