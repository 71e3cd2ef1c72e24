/*
 * Mutable pair that holds a name string and a value string.
 */
package unnamed;

public final class NamedValuePair {

    public String name;
    public String value;

    public NamedValuePair(String name, String value) {

        this.name = name;
        this.value = value;

    }


}
