// Stand-in for the platform's MessageBoxResult: the button the user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    OK(1), Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
