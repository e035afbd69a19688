// Stand-in for the platform's IClientViewProxy: actions sent to the client (the view keeps them for the caller).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
