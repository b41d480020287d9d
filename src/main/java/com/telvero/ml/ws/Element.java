/*
 * Holds one question, with its options, range and validation settings, together with the answer
 * chosen for it. The fields bound with @SerializedName are filled by Gson from JSON, while the
 * plain fields (view flags, chosen ids and values, dates, file path, view and style types,
 * attached data) are left for other code to set. Getters and setters only store and return these
 * fields. The class implements Serializable so an Element, with its Option list, can go through
 * Java serialization.
 */
package com.telvero.ml.ws;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telvero.ml.pojo.LocationDataPojo;
import com.telvero.ml.vo.ProductInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Element implements Serializable {
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("tags")
    @Expose
    private List<String> tags;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("dataType")
    @Expose
    private String dataType;
    @SerializedName("isMultiAllowed")
    @Expose
    private Boolean isMultiAllowed;
    /**
     * parent and rootParent are boxed Integers, so they are null when the JSON omits them.
     * Unboxing one to int without a check throws NullPointerException.
     */
    @SerializedName("parent")
    @Expose
    private Integer parent;
    @SerializedName("rootParent")
    @Expose
    private Integer rootParent;
    @SerializedName("options")
    @Expose
    private List<Option> options = null;
    @SerializedName("isCustom")
    @Expose
    private Boolean isCustom;
    @SerializedName("fileTypeAllowed")
    @Expose
    private List<String> fileTypeAllowed = null;
    @SerializedName("caption")
    @Expose
    private String caption;
    /**
     * rangeStart and rangeEnd are typed Object, so Gson fills them with whatever the JSON holds: a
     * number comes back as Double (5 becomes 5.0) and a string as String. The setters accept only
     * Integer, so after setRangeStart(5) the getter returns Integer 5. Callers must handle both
     * runtime types.
     */
    @SerializedName("rangeStart")
    @Expose
    private Object rangeStart;
    @SerializedName("rangeEnd")
    @Expose
    private Object rangeEnd;
    @SerializedName("firstKeyName")
    @Expose
    private String firstKeyName;
    @SerializedName("secondKeyName")
    @Expose
    private String secondKeyName;
    @SerializedName("searchParameterName")
    @Expose
    private String searchParameterName;
    @SerializedName("isRangeAnswer")
    @Expose
    private Boolean isRangeAnswer;
    @Expose
    @SerializedName("isDateTimePresentValidation")
    private Boolean isDateTimePresentValidation;
    /**
     * Starts true, and Gson keeps that default when the key is absent, because it builds Element
     * through the no-argument constructor, which runs the field initializers. A JSON null, or
     * setRequired(null), stores null instead.
     */
    @Expose
    @SerializedName("isRequired")
    private Boolean isRequired = true;
    @SerializedName("subGroup")
    @Expose
    private String subGroup;
    @SerializedName("subGroupKeyName")
    @Expose
    private String subGroupKeyName;
    @SerializedName("group")
    @Expose
    private String group;
    @SerializedName("parentFieldName")
    @Expose
    private String parentFieldName;
    @SerializedName("brief")
    @Expose
    private String brief;
    @SerializedName("defaultValueKeyName")
    @Expose
    private String defaultValueKeyName;
    private boolean showOption = true;
    private boolean isRemovable;
    private boolean showQuestionView = true;
    private String selectedID = "";
    private String selectedValue = "";
    private String selectedFilePath = "";
    private String selectedFromDate = "";
    private String selectedToDate = "";
    /**
     * These are the chosen ids and values of a multiple answer. selectedValues is written and read
     * under the JSON key multiSelectValues, not under its field name. A JSON null replaces the
     * initial empty list with null.
     */
    @SerializedName("selectedIDs")
    @Expose
    private ArrayList<String> selectedIDs = new ArrayList<>();
    @SerializedName("multiSelectValues")
    @Expose
    private ArrayList<String> selectedValues = new ArrayList<>();
    /**
     * This single chosen option is null until setSelectedOption is called. selectedOptions holds
     * the options of a multiple answer and starts as an empty list.
     */
    private Option selectedOption = null;
    private ArrayList<Option> selectedOptions = new ArrayList<>();
    /**
     * viewType and styleType are primitive ints, so they read 0 until set.
     */
    private int viewType;
    private ArrayList<ProductInfo> applicationDataBean;
    private BotOptionsDataSet.Data leaveHistoryData;
    private LocationDataPojo selectedLocation;
    private boolean isLoaded = false;
    private int styleType;

    public String getSelectedID() {
        return selectedID;
    }

    public void setSelectedID(String selectedID) {
        this.selectedID = selectedID;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Returns the held list itself, not a copy, so adding to the result changes this element's
     * selection. The same holds for the other list getters.
     */
    public ArrayList<String> getSelectedIDs() {
        return selectedIDs;
    }

    /**
     * Replaces the list reference. Passing null makes later getSelectedIDs() calls return null
     * instead of the initial empty list.
     */
    public void setSelectedIDs(ArrayList<String> selectedIDs) {
        this.selectedIDs = selectedIDs;
    }

    public ArrayList<String> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(ArrayList<String> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public LocationDataPojo getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(LocationDataPojo selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public String getSelectedFilePath() {
        return selectedFilePath;
    }

    public void setSelectedFilePath(String selectedFilePath) {
        this.selectedFilePath = selectedFilePath;
    }

    public String getSelectedFromDate() {
        return selectedFromDate;
    }

    public void setSelectedFromDate(String s) {
        this.selectedFromDate = s;
    }

    public String getSelectedToDate() {
        return selectedToDate;
    }

    public void setSelectedToDate(String s) {
        this.selectedToDate = s;
    }

    public Option getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(Option option) {
        selectedOption = option;
    }

    public ArrayList<Option> getSelectedOptions() {
        return this.selectedOptions;
    }

    public void setSelectedOptions(ArrayList<Option> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    public void setLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    public int getStyleType() {
        return this.styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public String getParentFieldName() {
        return this.parentFieldName;
    }

    public void setParentFieldName(String parentFieldName) {
        this.parentFieldName = parentFieldName;
    }

    /**
     * Returns the value Gson binds from the key defaultValueKeyName. No method in this class
     * assigns the field, so its value comes only from the JSON.
     */
    public String defaultValueKeyName() {
        return defaultValueKeyName;
    }

    // Does nothing.
    public void  setdefaultValueKeyName( boolean isEditable){
    }
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public String getSubGroupKeyName() {
        return subGroupKeyName;
    }

    public void setSubGroupKeyName(String subGroupKeyName) {
        this.subGroupKeyName = subGroupKeyName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean isShowOption() {
        return showOption;
    }

    public void setShowOption(boolean showOption) {
        this.showOption = showOption;
    }

    public boolean isShowQuestionView() {
        return showQuestionView;
    }

    public void setShowQuestionView(boolean showQuestionView) {
        this.showQuestionView = showQuestionView;
    }

    public boolean isRemovable() {
        return isRemovable;
    }

    public void setRemovable(boolean removable) {
        isRemovable = removable;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ArrayList<ProductInfo> getApplicationDataBean() {
        return applicationDataBean;
    }

    public void setApplicationDataBean(ArrayList<ProductInfo> applicationDataBean) {
        this.applicationDataBean = applicationDataBean;
    }

    public BotOptionsDataSet.Data getLeaveHistoryData() {
        return leaveHistoryData;
    }

    public void setLeaveHistoryData(BotOptionsDataSet.Data leaveHistoryData) {
        this.leaveHistoryData = leaveHistoryData;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Boxed, so it is null when the key is absent. Comparing with Boolean.TRUE.equals treats that
     * null as false without unboxing.
     */
    public Boolean getIsMultiAllowed() {
        return isMultiAllowed;
    }

    public void setIsMultiAllowed(Boolean isMultiAllowed) {
        this.isMultiAllowed = isMultiAllowed;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public Integer getRootParent() {
        return rootParent;
    }

    public void setRootParent(Integer rootParent) {
        this.rootParent = rootParent;
    }

    public Boolean getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(Boolean isCustom) {
        this.isCustom = isCustom;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the option list as deserialized. It is null when the JSON has no options key,
     * because the field starts null.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public List<String> getFileTypeAllowed() {
        return fileTypeAllowed;
    }

    public void setFileTypeAllowed(List<String> fileTypeAllowed) {
        this.fileTypeAllowed = fileTypeAllowed;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Object getRangeStart() {
        return rangeStart;
    }

    /**
     * Stores an Integer in the Object field, so the runtime type the getter returns depends on
     * whether the value came from here or from Gson.
     */
    public void setRangeStart(Integer rangeStart) {
        this.rangeStart = rangeStart;
    }

    public Object getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(Integer rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public String getFirstKeyName() {
        return firstKeyName;
    }

    public void setFirstKeyName(String firstKeyName) {
        this.firstKeyName = firstKeyName;
    }

    public String getSecondKeyName() {
        return secondKeyName;
    }

    public void setSecondKeyName(String secondKeyName) {
        this.secondKeyName = secondKeyName;
    }

    public Boolean getIsRangeAnswer() {
        return isRangeAnswer;
    }

    public void setIsRangeAnswer(Boolean isRangeAnswer) {
        this.isRangeAnswer = isRangeAnswer;
    }

    public Boolean getIsDateTimePresentValidation() {
        return isDateTimePresentValidation;
    }

    public void setIsDateTimePresentValidation(Boolean isDateTimePresentValidation) {
        this.isDateTimePresentValidation = isDateTimePresentValidation;
    }

    /**
     * Unboxes isRequired: it returns true by default, but throws NullPointerException if the field
     * holds null, for example after setRequired(null) or a JSON value of null.
     */
    public boolean getRequired() {
        return isRequired;
    }

    /**
     * Accepts a boxed value, so null is stored as is and only fails later, in getRequired().
     */
    public void setRequired(Boolean required) {
        isRequired = required;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSearchParameterName() {
        return searchParameterName;
    }

    public void setSearchParameterName(String searchParameterName) {
        this.searchParameterName = searchParameterName;
    }
}
