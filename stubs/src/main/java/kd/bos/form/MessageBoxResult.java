// Stand-in for the platform's message box answers.
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No;

    /** The answer's code. */
    public int getValue() {
        return ordinal();
    }
}
