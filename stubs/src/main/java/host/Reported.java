// Part of the host stand-in: an event argument that reports its state after the runner has handed it to the plug-ins.
package host;

public interface Reported {
    void report();
}
