/*
 * Two menu actions, each carrying a fixed integer code: 0 for DELETE and 1 for SEND1.
 */
package de.teldatix.android.eyeguidecf.views;

enum MenuAction {
    DELETE(0),
    SEND1(1);

    private int code;

    private MenuAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
