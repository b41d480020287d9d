/*
 * A list-item record pairing a vehicle name and code with two int image ids, one for the normal
 * state and one for the pressed state. The only constructor sets all four values, so no instance
 * can exist without them. The setters still allow each value to change later without any checks.
 */
package com.telvero.ml.pojo;

public class VehicleItemPojo {

    private String mVehicleName;
    private int mImageId;
    private int mImageIdPressed;
    private String mVehicleCode;

    /**
     * Stores the arguments in the given order, and nothing checks for null names or codes or for
     * zero ids.
     */
    public VehicleItemPojo(String mVehicleName, int mImageId, int mImageIdPressed, String mVehicleCode) {
        this.mVehicleName = mVehicleName;
        this.mImageId = mImageId;
        this.mImageIdPressed = mImageIdPressed;
        this.mVehicleCode = mVehicleCode;
    }

    /**
     * The getter names keep the m prefix, as in getmVehicleName, so reflective tools that infer
     * property names from getters may see names that differ from the fields.
     */
    public String getmVehicleName() {
        return mVehicleName;
    }

    public void setmVehicleName(String mVehicleName) {
        this.mVehicleName = mVehicleName;
    }

    public int getmImageId() {
        return mImageId;
    }

    public void setmImageId(int mImageId) {
        this.mImageId = mImageId;
    }

    public int getmImageIdPressed() {
        return mImageIdPressed;
    }

    public void setmImageIdPressed(int mImageIdPressed) {
        this.mImageIdPressed = mImageIdPressed;
    }

    public String getmVehicleCode() {
        return mVehicleCode;
    }

    public void setmVehicleCode(String mVehicleCode) {
        this.mVehicleCode = mVehicleCode;
    }
}
