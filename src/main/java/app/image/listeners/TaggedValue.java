/*
 * Bundles a name, a boolean state and a value of any type in one mutable holder with public
 * fields.
 */
package app.image.listeners;

public final class TaggedValue<T> {
    public String name;
    public boolean state;
    public T value;

    public TaggedValue(String name, boolean state, T value) {
        this.name = name;
        this.state = state;
        this.value = value;
    }
}
