/*
 * Holds a card-status record in fourteen fields and implements Parcelable, so it can be passed
 * between screens inside a Bundle or Intent. writeToParcel and the Parcel constructor must write
 * and read the fields in the same order, with matching calls. CREATOR is the entry point Android
 * uses to rebuild an object from a parcel. The plain constructors fill only the first four or five
 * fields, leaving the rest null for setters.
 */
package com.telvero.ml.dbpojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card status row of mlearning_c_lp_item_view (categoryId c_id, groupId lp_view_id, unitId lp_item_id, title status, name completion date, sortOrder parent item, count points), also handed to the flash-card screens as a parcel.
 */
public class ParcelableRecord implements Parcelable {
    /**
     * The numbers are boxed so that null can be carried, which is why they go through writeValue
     * and readValue (these record a type tag and accept null) rather than writeInt.
     */
    private Integer categoryId;
    private Integer groupId;
    private Integer unitId;
    private String title;
    private Integer sortOrder;
    private String name;
    private Integer count;
    private String imageUrl;
    private String description;
    private String code;
    private String type;
    private String note;
    private String label;
    private String link;

    public ParcelableRecord() {
    }

    /**
     * Sets the four key values; sortOrder and every later field stay null.
     */
    public ParcelableRecord(Integer categoryId, Integer groupId, Integer unitId, String title) {
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.unitId = unitId;
        this.title = title;
    }

    /**
     * Same as the four-value constructor plus sortOrder; name, count and the text fields after
     * them stay null.
     */
    public ParcelableRecord(Integer categoryId, Integer groupId, Integer unitId, String title, Integer sortOrder) {
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.unitId = unitId;
        this.title = title;
        this.sortOrder = sortOrder;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Must mirror writeToParcel field for field. Swapping two reads of the same kind, such as
     * title and name, silently puts values into the wrong fields, and a mismatch of kinds misreads
     * the rest of the parcel.
     */
    protected ParcelableRecord(Parcel in) {
        // readValue returns Object and takes a class loader; the cast back to Integer holds
        // because only an Integer or null is ever written at this position.
        categoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        unitId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        sortOrder = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        imageUrl = in.readString();
        description = in.readString();
        code = in.readString();
        type = in.readString();
        note = in.readString();
        label = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(categoryId);
        dest.writeValue(groupId);
        dest.writeValue(unitId);
        dest.writeString(title);
        dest.writeValue(sortOrder);
        dest.writeString(name);
        dest.writeValue(count);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(note);
        dest.writeString(label);
        dest.writeString(link);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name when unparceling, so renaming or removing
     * it makes rebuilding fail at run time.
     */
    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel in) {
            return new ParcelableRecord(in);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            // Only allocates an array of the requested size with every entry null; the parcel code
            // fills the entries.
            return new ParcelableRecord[size];
        }
    };

}
