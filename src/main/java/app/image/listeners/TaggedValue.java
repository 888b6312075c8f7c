package app.image.listeners;

import com.fenrovex.eos.VolumeState;

public final class TaggedValue {
    public String name;
    public boolean state;
    /**
     * Typed as Object, but the constructor stores only a VolumeState.
     */
    public Object value;

    public TaggedValue(String name, boolean state, VolumeState value) {
        this.name = name;
        this.state = state;
        this.value = value;
    }
}
