// Stand-in for the platform's ways of showing a form.
package kd.bos.form;

public enum ShowType {
    Default, Modal, NonModal, MainNewTabPage, NewTabPage, InContainer, InCurrentForm, Floating, NewWindow, SelfWindow;

    public int getValue() {
        return ordinal();
    }
}
