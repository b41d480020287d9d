package com.telvero.ml.listeners;

import com.telvero.ml.pojo.MobileField;

import java.util.ArrayList;

/**
 * Callback for field position changes and loaded fields.
 */
public interface FieldListener {
    /**
     * Position changes and the loaded field list arrive through separate callbacks.
     */
    void onPositionChanged(int nextPosition);

    void onFieldsLoaded(ArrayList<MobileField> responseObject);
}
