/*
 * Describes an image source without loading it. Each static factory records the kind of source as
 * method, the raw argument as value, and an id built from both. The constructor is private and
 * there are no setters, so an instance can only come from a factory and does not change after it
 * is built.
 */
package com.jalrotor.map.model;

import android.graphics.Bitmap;

public class CBitmapDescriptor {
    public static final String METHOD_ASSET = "fromAsset";
    public static final String METHOD_FILE = "fromFile";
    public static final String METHOD_PATH = "fromPath";
    public static final String METHOD_BITMAP = "fromBitmap";
    public static final String METHOD_RESOURCE = "fromResource";

    private String id = null;

    private String method = null;
    private Object value = null;

    private CBitmapDescriptor() {

    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The runtime type depends on method: String for asset, file and path, Bitmap for fromBitmap,
     * and Integer for fromResource.
     */
    public Object getValue() {
        return value;
    }

    public static CBitmapDescriptor fromAsset(String assetName) {
        CBitmapDescriptor obj = new CBitmapDescriptor();
        obj.method = METHOD_ASSET;
        // The id is the method, then "__", then the argument; for example, fromAsset("pin.png")
        // gives "fromAsset__pin.png", so equal arguments give equal ids.
        obj.id = obj.method + "__" + assetName;
        obj.value = assetName;
        return obj;
    }

    public static CBitmapDescriptor fromFile(String fileName) {
        CBitmapDescriptor obj = new CBitmapDescriptor();
        obj.method = METHOD_FILE;
        obj.id = obj.method + "__" + fileName;
        obj.value = fileName;
        return obj;
    }

    public static CBitmapDescriptor fromPath(String path) {
        CBitmapDescriptor obj = new CBitmapDescriptor();
        obj.method = METHOD_PATH;
        obj.id = obj.method + "__" + path;
        obj.value = path;
        return obj;
    }

    public static CBitmapDescriptor fromBitmap(Bitmap bitmap) {
        CBitmapDescriptor obj = new CBitmapDescriptor();
        obj.method = METHOD_BITMAP;
        // Uses the bitmap's generation id rather than the object, so two descriptors for the same
        // unchanged bitmap share an id; a null bitmap throws here.
        obj.id = obj.method + "__" + bitmap.getGenerationId();
        obj.value = bitmap;
        return obj;
    }

    public static CBitmapDescriptor fromResource(int resourceId) {
        CBitmapDescriptor obj = new CBitmapDescriptor();
        obj.method = METHOD_RESOURCE;
        obj.id = obj.method + "__" + resourceId;
        // The int is autoboxed, so getValue returns an Integer that callers must cast and unbox.
        obj.value = resourceId;
        return obj;
    }
}
