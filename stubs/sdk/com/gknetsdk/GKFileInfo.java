// Stand-in for the dash cam SDK (com.gknetsdk): a clip on the dash cam's card. __name is the file name; __lock is 1
// for a locked ("collected") clip, 0 otherwise.
package com.gknetsdk;

public class GKFileInfo {
    public byte[] __name;
    public int __lock;

    public GKFileInfo(String name, boolean locked) {
        __name = name.getBytes();
        __lock = locked ? 1 : 0;
    }
}
