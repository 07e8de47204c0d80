/*
 * Empty marker interface in the mvp package; it declares no members to implement.
 */
package com.fentarex.niu.ui.mvp;

public interface BaseModel {
}
