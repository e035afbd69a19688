// Stand-in for the platform's IClientViewProxy: actions sent to the client (the view keeps them for the caller).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);

    default void setFieldProperty(String key, String property, Object value) {
        addAction("setFieldProperty", java.util.Arrays.asList(key, property, value));
    }
}
