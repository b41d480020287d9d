/*
 * Presents form questions one group at a time in a RecyclerView. The outer map holds groups, each
 * mapping a key to one or more Elements, and only the group at currentIndex is shown, one row per
 * key. A key with one element becomes a question row, with its options in a nested OptionAdapter.
 * A key with several elements becomes a sub group whose elements sit in a flow layout through
 * ElementAdapter. Clicking a date, file or location item stores that element in selectedElement
 * and opens another screen. The hosting activity must pass the result to onActivityResult, which
 * writes the picked value into that element. nextGroup and previousGroup step between groups.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.telvero.ml.FormViewFactory;
import com.telvero.ml.activities.SelectTimeActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.LocationDataPojo;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.FilePathUtils;
import com.telvero.ml.utils.LocationJsonMapper;
import com.telvero.ml.view.MCCheckedView;
import com.telvero.ml.ws.Element;
import com.telvero.ml.ws.Option;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * The inner map of the group at currentIndex. Rows follow its keys in insertion order, so row
     * n shows the elements under the n-th key.
     */
    private LinkedHashMap<String, ArrayList<Element>> currentSubGroup = new LinkedHashMap<>();
    private final Activity activity;
    private final String title;
    private final LinkedHashMap<String, LinkedHashMap<String, ArrayList<Element>>> groups;
    /**
     * Starts at 0. Only nextGroup and previousGroup change it, and both keep it between 0 and
     * groups.size() - 1.
     */
    private int currentIndex;
    /**
     * The element whose picker was opened most recently. Each result handler returns early while
     * it is still null, that is, before any date, file or location item has been clicked.
     */
    private Element selectedElement;

    /**
     * updateCurrentGroup needs groups to hold at least one key; with an empty map, toArray()[0]
     * throws ArrayIndexOutOfBoundsException.
     */
    public SuggestionAdapter(Activity activity, LinkedHashMap<String, LinkedHashMap<String, ArrayList<Element>>> grpElements, String title) {
        this.activity = activity;
        this.groups = grpElements;
        updateCurrentGroup();
        this.title = title;
    }

    private void updateCurrentGroup() {
        // Copies the key set to an array on each call to reach the key at currentIndex. For
        // example, with keys "A" and "B" and currentIndex 1, the group under "B" is loaded.
        final String key = (String) groups.keySet().toArray()[currentIndex];
        currentSubGroup = groups.get(key);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView suggestionView;
        private EditText inputView;
        private TextView questionView;

        /**
         * The view types listed here must match createSuggestionHolder, because each inflated
         * layout holds a different set of views. Type 120 has no input view, and an unlisted type
         * leaves all three fields null.
         */
        SuggestionViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 111:
                case 112:
                case 113:
                case 116:
                case 117:
                case 119:
                case 121:
                    questionView = (TextView) itemView.findViewById(R.id.question);
                    suggestionView = (RecyclerView) itemView.findViewById(R.id.suggestionMainView);
                    inputView = (EditText) itemView.findViewById(R.id.userInputView);
                    break;
                case 120:
                    questionView = (TextView) itemView.findViewById(R.id.question);
                    suggestionView = (RecyclerView) itemView.findViewById(R.id.suggestionMainView);
                    break;
                default:
                    AppLog.logDebug("default ItemViewHolder");
                    break;

            }

        }

        private void bindElement(final Element element, final int groupIndex) {

            questionView.setText(element.getQuestion());

            LinearLayoutManager manager;
            // Style 1203 lays the options out in one column, 1204 in two columns, and any other
            // style in a single horizontal row.
            switch (element.getStyleType()) {
                case 1203:
                    manager = new GridLayoutManager(activity, 1);
                    break;
                case 1204:
                    manager = new GridLayoutManager(activity, 2);
                    break;
                default:
                    manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    break;
            }
            suggestionView.setLayoutManager(manager);

            // A new OptionAdapter is built on every bind, so the option list is read again from
            // the element each time the row is bound.
            final OptionAdapter optionAdapter = new OptionAdapter(element, groupIndex);
            suggestionView.setAdapter(optionAdapter);

            // When an option stands for free input and the data type is STRING or NUMBER, the text
            // field replaces the option list. Otherwise the list is shown and the text field is
            // hidden.
            if (hasOtherOption(element.getOptions()) &&
                    (element.getDataType().equalsIgnoreCase("STRING") ||
                            element.getDataType().equalsIgnoreCase("NUMBER"))) {
                inputView.setVisibility(View.VISIBLE);
                suggestionView.setVisibility(View.GONE);
            } else {
                inputView.setVisibility(View.GONE);
                suggestionView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only called with two or more elements. The heading is the first element's sub group
         * name, on the assumption that all elements under this key share it.
         */
        private void bindSubGroup(ArrayList<Element> elementSubGroup) {
            Element element = elementSubGroup.get(0);
            questionView.setText(element.getSubGroup());
            FlowLayoutManager manager = new FlowLayoutManager();
            // Auto-measure lets the nested flow list take the height of its content inside the
            // outer row.
            manager.setAutoMeasureEnabled(true);
            suggestionView.setLayoutManager(manager);
            ElementAdapter adapter = new ElementAdapter(elementSubGroup);
            suggestionView.setAdapter(adapter);
        }

        private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

            private List<Option> options;
            private Element element;
            private int position;

            @Override
            public void onBindViewHolder(OptionViewHolder holder, int position) {
                bindOptionHolder(holder, position);
            }

            @Override
            public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createOptionHolder(parent, viewType);
            }

            /**
             * Only the first option whose value matches DateUtils.USER_INPUT_TYPE, ignoring case,
             * is relabelled with DateUtils.SELECT_TYPE. For URL elements every option is then
             * relabelled with the element caption, which overrides that change.
             */
            private OptionAdapter(Element element, int position) {
                this.options = element.getOptions();
                this.element = element;
                this.position = position;
                for (Option option : options) {
                    if (option.getValue().equalsIgnoreCase(DateUtils.USER_INPUT_TYPE)) {
                        option.setDisplayText(DateUtils.SELECT_TYPE);
                        break;
                    }
                }

                if (element.getDataType().equalsIgnoreCase("URL")) {
                    for (Option option : options) {
                        option.setDisplayText( element.getCaption());
                    }
                }
            }

            public OptionViewHolder createOptionHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.common_suggestion_view, parent, false);
                return new OptionViewHolder(view);
            }

            /**
             * An option with a picture URI and no mime type shows a circular image with the user
             * icon as placeholder. One with both a URI and a mime type shows an image loaded from
             * the mime type with a file placeholder. An option without a URI hides the picture.
             */
            public void bindOptionHolder(OptionViewHolder holder, final int position) {
                final Option option = options.get(position);
                holder.checkedView.setText(option.getDisplayText());


                if (option.getPictureUri() != null && option.getAttachedFileMimeType() == null) {
                    AppPreferences.loadCircularImage(option.getPictureUri(), holder.pictureView, activity, R.drawable.user_icon_128);
                    holder.pictureView.setVisibility(View.VISIBLE);
                } else if (option.getPictureUri() != null) {
                    holder.pictureView.setVisibility(View.VISIBLE);
                    AppPreferences.loadImageWithPlaceholder(option.getAttachedFileMimeType(), holder.pictureView, activity, R.drawable.file_icon);
                } else {
                    holder.pictureView.setVisibility(View.GONE);
                }
                // Highlighted when the option is the single selected ID or is among the
                // multi-select IDs. getSelectedIDs() is read on every bind, so it must not return
                // null.
                if (option.getId().equalsIgnoreCase(element.getSelectedID()) ||
                        element.getSelectedIDs().contains(option.getId())) {
                    holder.mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.view_apply_leave_bg_selected));
                } else {
                    holder.mainLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.view_apply_leave_bg_deselected));
                }
                // These data-type strings are matched case-sensitively, unlike the
                // equalsIgnoreCase checks above. URL and unmatched types get no click listener
                // from this switch.
                switch (element.getDataType()) {
                    case "DATE":
                    case "TIME":
                        SuggestionAdapter.this.bindDateClick(element, holder.mainLayout);
                        break;
                    case "FILE":
                        SuggestionAdapter.this.bindFileClick(element, holder.mainLayout);
                        break;
                    case "LOCATION":
                        SuggestionAdapter.this.bindLocationClick(element, holder.mainLayout);
                        break;
                    case "URL":
                        break;
                    case "STRING":
                    case "NUMBER":
                        // Passes this adapter so the click handler can refresh only the option
                        // rows whose selection changed.
                        SuggestionAdapter.this.bindOptionClick(element, holder.mainLayout, option, position, this);
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return options.size();
            }


            class OptionViewHolder extends RecyclerView.ViewHolder {
                MCCheckedView checkedView;
                LinearLayout mainLayout;
                ImageView pictureView;

                OptionViewHolder(View itemView) {
                    super(itemView);
                    checkedView = (MCCheckedView) itemView.findViewById(R.id.suggestion1);
                    pictureView = (ImageView) itemView.findViewById(R.id.managerPic);
                    mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
                }
            }
        }

        /**
         * Shows one chip per element of a sub group, where each chip opens the picker for its
         * element's data type.
         */
        private class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ElementViewHolder> {

            private ArrayList<Element> elements;

            @Override
            public void onBindViewHolder(ElementViewHolder holder, int position) {
                bindElementHolder(holder, position);
            }

            @Override
            public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createElementHolder(parent, viewType);
            }

            private ElementAdapter(ArrayList<Element> elementSubGroup) {
                this.elements = elementSubGroup;
            }

            public ElementViewHolder createElementHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.common_suggestion_view, parent, false);
                return new ElementViewHolder(view);
            }

            /**
             * A chip with a non-empty picked value shows that value on the selected background.
             * Otherwise it shows the element caption on the deselected background. STRING, NUMBER
             * and URL elements never set text, so they always show the caption and get no click
             * listener here.
             */
            public void bindElementHolder(ElementViewHolder holder, final int position) {
                final Element element = elements.get(position);
                holder.pictureView.setVisibility(View.GONE);

                String text = null;

                switch (element.getDataType()) {
                    case "DATE":
                    case "TIME":
                        text = element.getSelectedFromDate();
                        bindDateClick(element, holder.mainLayout);
                        break;
                    case "FILE":
                        text = element.getSelectedFilePath();
                        bindFileClick(element, holder.mainLayout);
                        break;
                    case "LOCATION":
                        // With no location picked, text stays null and the chip falls back to the
                        // caption.
                        if(element.getSelectedLocation() != null) {
                            text = element.getSelectedLocation().getFullAddress();
                        }
                        bindLocationClick(element, holder.mainLayout);
                        break;
                    case "URL":
                    case "STRING":
                    case "NUMBER":
                        break;
                }
                if (text != null && !text.isEmpty()) {
                    holder.checkedView.setText(text);
                    holder.mainLayout.setBackgroundDrawable(
                            activity.getResources().getDrawable(R.drawable.view_apply_leave_bg_selected));
                } else {
                    holder.checkedView.setText(element.getCaption());
                    holder.mainLayout.setBackgroundDrawable(
                            activity.getResources().getDrawable(R.drawable.view_apply_leave_bg_deselected));
                }
            }

            @Override
            public int getItemCount() {
                return elements.size();
            }


            class ElementViewHolder extends RecyclerView.ViewHolder {
                MCCheckedView checkedView;
                LinearLayout mainLayout;
                ImageView pictureView;

                ElementViewHolder(View itemView) {
                    super(itemView);
                    checkedView = (MCCheckedView) itemView.findViewById(R.id.suggestion1);
                    pictureView = (ImageView) itemView.findViewById(R.id.managerPic);
                    mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);

                }
            }
        }

    }


    /**
     * Moves one group forward and rebinds every row. With 3 groups and currentIndex 2 it does
     * nothing.
     */
    public void nextGroup() {
        if (currentIndex < groups.size() - 1) {
            currentIndex++;
            updateCurrentGroup();
            notifyDataSetChanged();
        }

    }

    /**
     * Moves one group back and rebinds every row, and does nothing when already at group 0.
     */
    public void previousGroup() {
        if (currentIndex > 0) {
            currentIndex--;
            updateCurrentGroup();
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Looks up the key at this position in the current group. A single element supplies its
        // own view type.
        ArrayList<Element> elementSubGroup = currentSubGroup.get(currentSubGroup.keySet().toArray()[position]);
        if (elementSubGroup.size() == 1) {
            return elementSubGroup.get(0).getViewType();
        }

        // several elements share this key: shown as a sub group
        return 120;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        bindSuggestionHolder(holder, position);
    }

    /**
     * Every view type that getItemViewType can return must be one of these codes, because any
     * other code leaves layout at -1.
     */
    public SuggestionViewHolder createSuggestionHolder(ViewGroup parent, int viewType) {
        int layout = -1;
        switch (viewType) {
            case 111:
            case 112:
            case 113:
            case 116:
            case 117:
            case 119:
            case 121:
                layout = R.layout.common_suggestion_form_recycler_view;
                break;
            case 120:
                layout = R.layout.common_subgroup_recycler_view;
                break;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new SuggestionViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // Counts keys in the current group, not elements, because a sub group of several elements
        // takes a single row.
        return currentSubGroup.size();
    }

    /**
     * A single element of a listed view type is bound through bindElement with its row position. A
     * single element of any other type is left unbound, and two or more elements are bound as a
     * sub group.
     */
    public void bindSuggestionHolder(SuggestionViewHolder holder, int position) {

        ArrayList<Element> elementSubGroup = currentSubGroup.get(currentSubGroup.keySet().toArray()[position]);
        if (elementSubGroup.size() == 1) {
            Element element = elementSubGroup.get(0);
            AppLog.logDebug("SUGGESTION_VIEW" + element.getViewType());
            switch (element.getViewType()) {

                case 111:
                case 112:
                case 113:
                case 116:
                case 117:
                case 119:
                case 121:
                    holder.bindElement(element, position);
                    break;
            }
        } else {
            holder.bindSubGroup(elementSubGroup);
        }

    }

    // True if one of the options stands for free user input.
    private boolean hasOtherOption(List<Option> options) {
        if (options != null) {
            for (Option option : options) {
                if (option.getValue().equalsIgnoreCase(DateUtils.USER_INPUT_TYPE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Request code 901 is the one bindDateClick uses for SelectTimeActivity and carries the dates
     * as strings, while 900 carries them as longs. 902 is handled as a location result, and 910
     * and 101 as file results. Every branch but the file ones calls methods on data directly, so
     * data must be non-null for those codes.
     */
    public void onActivityResult(Intent data, Integer requestCode) {
        if (requestCode == 900) {
            final boolean isRange = data.getBooleanExtra("IS_RANGE", false);
            final Date startTime = new Date();
            Date endTime = null;
            // A missing extra yields a time of 0 milliseconds rather than an error.
            startTime.setTime(data.getLongExtra("from_date_key", 0));
            if (isRange) {
                endTime = new Date();
                endTime.setTime(data.getLongExtra("to_date_key", 0));
            }

            applyDateRange(data, startTime, endTime, isRange);
        } else if (requestCode == 902) {
            handleLocationResult(data);
        } else if (requestCode == 901) {
            final boolean isRange = data.getBooleanExtra("IS_RANGE", false);
            String startDate = data.getStringExtra("from_date_key");
            String endDate = null;
            if (isRange) {
                endDate = data.getStringExtra("to_date_key");
            }
            applyDateSelection(data,startDate, endDate, isRange);

        } else if (requestCode == 910) {
            // The file is read only when the permissions at indices 0 and 2 of
            // LocationJsonMapper.permissions are both granted. Otherwise, for code 910, the
            // attachment options are shown again with no element.
            if (ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[2]) == PackageManager.PERMISSION_GRANTED){
                handleFileResult(data);
            }else{
                FormViewFactory.getInstance().showAttachmentOptions(activity, null);
            }

        } else if (requestCode == 101) {
            // For code 101 a missing permission drops the result silently.
            if (ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[2]) == PackageManager.PERMISSION_GRANTED){
                handleFileResult(data);
            }
        }
    }

    /**
     * For a capture, the URI is parsed from the "mime" extra; otherwise the intent's data URI is
     * used. The path is stored only when FilePathUtils.getPath resolves it to a file that exists,
     * and every other outcome shows the select_file_again toast. The list is not refreshed here.
     */
    private void handleFileResult(Intent data) {
        if (selectedElement == null)
            return;

        if (data != null) {
            Uri realUri;
            if (data.hasExtra("isCaptures") && data.getBooleanExtra("isCaptures", false)) {
                realUri = Uri.parse(data.getStringExtra("mime"));
            } else {
                realUri = data.getData();
            }
            FilePathUtils pathUtils = new FilePathUtils();
            String realPath = FilePathUtils.getPath(activity, realUri);
            if (realPath != null && !realPath.isEmpty()) {
                File file = new File(realPath);
                if (file.exists()) {
                    selectedElement.setSelectedFilePath(realPath);
                } else {
                    Toast.makeText(activity, R.string.select_file_again, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.select_file_again, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.select_file_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a LocationDataPojo from the picked Place plus the first Geocoder result for its
     * coordinates. If PlacePicker.getPlace throws, place stays null and nothing is stored. An
     * empty Geocoder result shows a toast, and an IOException is only logged.
     */
    private void handleLocationResult(Intent data) {
        if (selectedElement == null)
            return;
        LocationDataPojo locationData = null;
        Place place = null;
        try {
            locationData = new LocationDataPojo();
            place = PlacePicker.getPlace(data, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Geocoder geoCoder = new Geocoder(activity);
        if (place != null) {
            try {
                List<Address> addresses = geoCoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                if (!addresses.isEmpty()) {
                    // Nothing is stored unless place.getAddress() is non-null. Its text becomes the full
                    // address.
                    if (place.getAddress() != null) {
                        String result = place.getAddress().toString();
                        String stateName = addresses.get(0).getAdminArea();
                        String cityName = addresses.get(0).getLocality();
                        // The coordinates stored come from the Geocoder address, not from the
                        // Place.
                        String longitude = String.format("%s", addresses.get(0).getLongitude());
                        String latitude = String.format("%s", addresses.get(0).getLatitude());
                        String country = addresses.get(0).getCountryName();
                        String zipCode = addresses.get(0).getPostalCode();

                        locationData.setFullAddress(result);
                        if (longitude != null)
                            locationData.setLongitude(longitude);
                        if (latitude != null)
                            locationData.setLatitude(latitude);
                        if (country != null)
                            locationData.setCountry(country);

                        // The city falls back in order: locality if valid, else admin area if
                        // valid, else country name. For example, a null locality with admin area
                        // "Kerala" stores "Kerala" as the city.
                        if (!AppHelper.isValidString(cityName))
                            if (AppHelper.isValidString(stateName))
                                cityName = stateName;
                            else
                                cityName = country;
                        locationData.setCity(cityName);
                        if (stateName != null)
                            locationData.setState(stateName);

                        if (zipCode != null) {
                            locationData.setZipCode(zipCode);
                        }

                        selectedElement.setSelectedLocation(locationData);
                    }
                } else {
                    Toast.makeText(activity, R.string.choose_valid_loc, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logInfo("Error", e.toString());
            }
        }
    }

    /**
     * Stores the date strings exactly as received, setting the end date only for a range. It then
     * rebinds the whole list so the chip shows the new date.
     */
    private void applyDateSelection(Intent data, String startTime, String endTime, boolean isRange) {
        if (selectedElement == null)
            return;
        selectedElement.setSelectedFromDate(startTime);
        if (isRange) {
            selectedElement.setSelectedToDate(endTime);
        }
        selectedElement.getSubGroup();
        notifyDataSetChanged();
    }

    /**
     * Stores the Date.toString() forms and, unlike applyDateSelection, leaves the list without a
     * refresh. endDate is only read when isRange is true, which is exactly when onActivityResult
     * creates it.
     */
    private void applyDateRange(Intent data, Date startDate, Date endDate, boolean isRange) {
        if (selectedElement == null)
            return;

        selectedElement.setSelectedFromDate(startDate.toString());
        if (isRange) {
            selectedElement.setSelectedToDate(endDate.toString());
        }
        selectedElement.getSubGroup();
    }

    /**
     * Opens SelectTimeActivity with request code 901, which onActivityResult sends to
     * applyDateSelection. Both index extras are -1. getRangeStart() and getRangeEnd() are turned
     * into strings, so both must be non-null.
     */
    private void bindDateClick(final Element element, LinearLayout mainLayout) {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedElement = element;
                Intent intent = new Intent(activity, SelectTimeActivity.class);
                intent.putExtra("display_element_index", -1);
                intent.putExtra("element_list_index", -1);
                intent.putExtra("range_start_tag", element.getRangeStart().toString());
                intent.putExtra("range_end_tag", element.getRangeEnd().toString());
                intent.putExtra("IS_RANGE", element.getIsRangeAnswer());
                activity.startActivityForResult(intent, 901);
            }
        });
    }

    /**
     * Records the element first, so a later file result can be stored on it, and then shows the
     * attachment options.
     */
    private void bindFileClick(final Element element, LinearLayout mainLayout) {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedElement = element;
                FormViewFactory.getInstance().showAttachmentOptions(activity, element);
            }
        });
    }

    /**
     * Records the element first, so a later location result is stored on it, and then opens the
     * place picker.
     */
    private void bindLocationClick(final Element element, LinearLayout mainLayout) {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedElement = element;
                FormViewFactory.getInstance().launchPlacePicker(activity);
            }
        });
    }


    /**
     * In multi-select, the option's ID and value are added or removed together, which keeps the
     * two lists in step. In single-select, the new ID and value are stored, the previously
     * selected option's row is refreshed, and this option becomes the selected one. For example,
     * with options A and B and A selected, clicking B refreshes row 0, sets B as selected, then
     * refreshes row 1.
     */
    private void bindOptionClick(final Element element, LinearLayout mainLayout, final Option option, final int position, final RecyclerView.Adapter adapter) {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (element.getIsMultiAllowed()) {
                    if (element.getSelectedIDs().contains(option.getId())) {
                        element.getSelectedIDs().remove(option.getId());
                        element.getSelectedValues().remove(option.getValue());
                    } else {
                        element.getSelectedIDs().add(option.getId());
                        element.getSelectedValues().add(option.getValue());
                    }
                } else {
                    element.setSelectedID(option.getId());
                    element.setSelectedValue(option.getValue());
                    if (element.getSelectedOption() != null) {
                        // The previous option's row is found by its index in the element's option
                        // list.
                        int index = element.getOptions().indexOf(element.getSelectedOption());
                        adapter.notifyItemChanged(index);
                    }
                    element.setSelectedOption(option);
                }
                adapter.notifyItemChanged(position);
            }
        });
    }
}
