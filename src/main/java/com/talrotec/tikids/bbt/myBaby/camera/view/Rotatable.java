/*
 * Implemented by widgets that accept an orientation value to turn to.
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

public interface Rotatable {
    public void setOrientation(int orientation);
}
