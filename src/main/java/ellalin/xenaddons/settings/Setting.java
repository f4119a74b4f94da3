/*
 * Generic named setting that holds a current value and a default value, with an optional parent,
 * visibility supplier and change listener. isVisible checks the parent's state first and then the
 * supplier, and setValue tells the one listener about each assignment.
 */
package ellalin.xenaddons.settings;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class Setting<T> {
    public final String name;
    protected T value;
    private final T defaultValue;

    public Setting(String name, T defaultValue){
        this.name = name;
        this.value = defaultValue;
        this.defaultValue = defaultValue;
    }

    public T getValue(){
        return value;
    }

    /**
     * Visible by default until a supplier is set.
     */
    private Supplier<Boolean> visibility = () -> true;

    public void setVisibility(Supplier<Boolean> visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        // Only a BooleanSetting parent can hide a child, and only while its value and expanded are
        // both true does the child stay visible; a parent of any other type is ignored here.
        if (parent != null && parent instanceof BooleanSetting boolParent) {
            if (!boolParent.getValue()) return false;
            if (!boolParent.expanded) return false;
        }
        return visibility.get();
    }

    private Setting<?> parent = null;
    public void setParent(Setting<?> parent) {
        this.parent = parent;
    }
    public Setting<?> getParentSetting() {
        return parent;
    }
    public boolean isSubSetting() {
        return parent != null;
    }

    /**
     * There is only one listener slot, so a second setListener call replaces the first.
     */
    private Consumer<T> listener = null;

    public void setListener(Consumer<T> listener) {
        this.listener = listener;
    }

    /**
     * The listener runs after the assignment on every call, even when the value is unchanged or
     * null.
     */
    public void setValue(T value) {
        this.value = value;
        if (listener != null) listener.accept(value);
    }
}
