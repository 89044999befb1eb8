// Stand-in for the platform's client proxy: actions that a view sends to the client.
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);

    void removeAction(String action);

    void addAction(String action, Object params);
}
