// Stand-in for the platform's ShowType: how a form shows.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
