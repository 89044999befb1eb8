// Stand-in for the platform's multi-language text interface: the value in the current language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    void setLocaleValue(String value);

    boolean isEmpty();
}
