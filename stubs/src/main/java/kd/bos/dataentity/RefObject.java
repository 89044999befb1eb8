// Stand-in for the platform's out-parameter holder.
package kd.bos.dataentity;

public class RefObject<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
