/*
 * Runs a chat-style form in a RecyclerView. shown holds the rows on screen, elements holds the
 * bot's full question list, and chosenChildren holds the child ids of the options picked so far.
 * Every answer goes through answer(), whether it comes from an option button, the send button, a
 * picker result or a pre-filled value. answer() records it, asks nextElement for the following
 * question, and either appends that question or, after the last one, calls submit. currentElement
 * picks the row that takes input, so onBindViewHolder and updateMessageView follow it after every
 * change, and the static loading flag is shared by all instances.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.FormViewFactory;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.LocationDataPojo;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.FilePathUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.ws.BotOptionsDataSet;
import com.telvero.ml.ws.Element;
import com.telvero.ml.ws.Menu;
import com.telvero.ml.ws.Option;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The bot as a chat: each row is one element's question with, once given, its answer. Only the
 * last element's row takes an answer, through its option buttons, a picker (date 900, time 901, place 902,
 * file 910/101, whose results BotActionActivity hands to handleActivityResult) or the message
 * bar. An answer shows the next element: the next one in the bot's list that has no parent, or
 * whose parent is the child of an option chosen so far. After the last element the answers go to
 * the submission URL, keyed by each element's first key name (second key name for the end of a
 * range). A menu item with a URL adds a row listing the data set it returns.
 */
public class BotAdapter extends RecyclerView.Adapter<BotAdapter.BotViewHolder> {

    /**
     * True while a conversation holds answers not yet sent; leaving then asks to discard.
     */
    private static boolean loading;

    /**
     * Context for inflating rows and buttons, for toasts and progress dialogs, and for the picker
     * and Geocoder calls.
     */
    private final Activity activity;
    /**
     * Full address the answers go to; submit splits it into a parent path used as the Retrofit
     * base and a file name for the call, and a null or empty value makes submit return without
     * sending anything.
     */
    private final String submitUrl;
    /**
     * "PUT" in any letter case sends the answers with PUT; any other value, null included, sends
     * them with POST.
     */
    private final String requestType;
    /**
     * The rows on screen, in order, and the list behind getItemCount. The adapter appends to this
     * list, so it holds both bot elements and the INFO rows that openMenu adds.
     */
    private final List<Element> shown;
    private final String title;
    private final String colorCode;
    /**
     * The bot's complete question list. An element's index here fixes its order, nextElement walks
     * forward from it, and membership in it tells a question row from a menu row.
     */
    private final List<Element> elements;
    private final MCEditText messageInput;
    private final ImageView sendButton;
    /**
     * Unboxed in submit, where it chooses between the survey keys id and source and the bot key
     * botId.
     */
    private final Boolean isSurvey;
    private final String source;
    private final String botId;
    private final RelativeLayout messageView;
    /**
     * Indices into elements of the questions that may be filled from autoPopulate.
     */
    private final List<Integer> filledIndex;
    /**
     * Values keyed by an element's first key name; it may be null, which isFilled checks before
     * reading it.
     */
    private final JSONObject autoPopulate;
    /**
     * Child ids of every option picked in this conversation; an element whose parent is in the set
     * becomes reachable in nextElement. Ids are only ever added, so a later answer never hides a
     * branch opened earlier.
     */
    private final Set<Integer> chosenChildren = new HashSet<>();
    /**
     * Set once the server accepts the answers; from then on currentElement returns null, which
     * locks every row and hides the message bar.
     */
    private boolean submitted;

    public BotAdapter(Activity activity, String submitUrl, String requestType, List<Element> shown, String title,
                      String colorCode, List<Element> elements, MCEditText messageInput, ImageView sendButton,
                      Boolean isSurvey, String source, String botId, RelativeLayout messageView, String jumpTo,
                      List<Integer> filledIndex, JSONObject autoPopulate) {
        this.activity = activity;
        this.submitUrl = submitUrl;
        this.requestType = requestType;
        this.shown = shown;
        this.title = title;
        this.colorCode = colorCode;
        this.elements = elements;
        this.messageInput = messageInput;
        this.sendButton = sendButton;
        this.isSurvey = isSurvey;
        this.source = source;
        this.botId = botId;
        this.messageView = messageView;
        // A null list is replaced so that isFilled can call contains without a check.
        this.filledIndex = filledIndex == null ? new ArrayList<Integer>() : filledIndex;
        this.autoPopulate = autoPopulate;
        // The send button answers the waiting question with the typed text.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a message of only spaces counts as empty and is ignored.
                String text = BotAdapter.this.messageInput.getText().toString().trim();
                Element current = currentElement();
                // Nothing happens when no question waits, as after submission or once the last
                // question is answered.
                if (current != null && !text.isEmpty()) {
                    // Cleared before answer() runs, so the next question starts with an empty bar.
                    BotAdapter.this.messageInput.setText("");
                    // Typed text carries an empty id, so no option child is recorded and submit
                    // sends the text itself unless a date, location or file field is set.
                    answer(current, text, "");
                }
            }
        });
        // Resumes from the last row, so questions the server already answered, or that
        // autoPopulate fills, advance at once; with an empty list nothing runs and the bar keeps
        // its layout state.
        if (!shown.isEmpty()) {
            showOrFill(shown.get(shown.size() - 1));
        }
    }

    /**
     * Static, so the value reflects the last adapter that changed it, not this instance alone.
     */
    public static boolean getLoading() {
        return loading;
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    /**
     * Fetches the data set behind a menu item and adds it as a row.
     */
    public void openMenu(final Menu menu, boolean hasMenuData) {
        // A menu item without a URL is ignored before any progress dialog appears.
        if (menu.getUrl() == null || menu.getUrl().isEmpty()) {
            return;
        }
        AppPreferences.showProgressDialog(activity, "");
        // MlearningUtils splits the URL into a parent path that becomes the Retrofit base and a
        // last segment passed to the call.
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(menu.getUrl())).create(ApiInterface.class);
        apiInterface.getBotMenuOptionsData(MlearningUtils.getFileName(menu.getUrl())).enqueue(new Callback<BotOptionsDataSet.BotOptionData>() {
            @Override
            public void onResponse(Call<BotOptionsDataSet.BotOptionData> call, Response<BotOptionsDataSet.BotOptionData> response) {
                // The dialog is hidden on every outcome, before the reply is looked at.
                AppPreferences.hideProgressDialog(activity);
                // Only a successful reply that carries a data set adds a row; a successful reply
                // without data reaches showResponseMessage with no error body, which shows the
                // generic error text.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // The row is never added to elements, so currentElement passes over it and it
                    // never takes an answer; onBindViewHolder lists its data set through
                    // LeaveStatusAdapter.
                    Element row = new Element();
                    row.setQuestion(menu.getItem());
                    row.setViewType(DateUtils.getTypeCode("INFO"));
                    row.setStyleType(menu.getStyleType());
                    row.setLeaveHistoryData(response.body().getData());
                    shown.add(row);
                    // Appended at the end; the waiting question stays the same because
                    // currentElement skips this row.
                    notifyItemInserted(shown.size() - 1);
                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<BotOptionsDataSet.BotOptionData> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
            }
        });
    }

    /**
     * Takes a picker's result for the element waiting for an answer.
     */
    public void handleActivityResult(Intent data, int requestCode) {
        // Ignored when no question waits or when the picker returned no intent, so a picker that
        // closes without data changes nothing.
        Element element = currentElement();
        if (element == null || data == null) {
            return;
        }
        // Range pickers send both ends and set this flag; the answer then reads "from - to".
        boolean isRange = data.getBooleanExtra("IS_RANGE", false);
        if (requestCode == 900) {
            // Dates arrive as epoch milliseconds and are stored as ISO UTC text, which is also the
            // text shown as the answer.
            element.setSelectedFromDate(DateUtils.formatIsoUtc(new Date(data.getLongExtra("from_date_key", 0))));
            String answer = element.getSelectedFromDate();
            if (isRange) {
                element.setSelectedToDate(DateUtils.formatIsoUtc(new Date(data.getLongExtra("to_date_key", 0))));
                answer = answer + " - " + element.getSelectedToDate();
            }
            answer(element, answer, "");
        } else if (requestCode == 901) {
            // Time pickers send their text as it is, with no conversion.
            element.setSelectedFromDate(data.getStringExtra("from_date_key"));
            String answer = element.getSelectedFromDate();
            if (isRange) {
                element.setSelectedToDate(data.getStringExtra("to_date_key"));
                answer = answer + " - " + element.getSelectedToDate();
            }
            answer(element, answer, "");
        } else if (requestCode == 902) {
            // Without a readable place the element keeps waiting and the user is asked to choose
            // again.
            LocationDataPojo location = readLocation(data);
            if (location != null) {
                element.setSelectedLocation(location);
                answer(element, location.getFullAddress(), "");
            } else {
                Toast.makeText(activity, R.string.choose_valid_loc, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 910 || requestCode == 101) {
            // A camera capture carries its URI string in the "mime" extra, other picks as data.
            Uri uri = data.getBooleanExtra("isCaptures", false) ? Uri.parse(data.getStringExtra("mime")) : data.getData();
            // A null URI, or a path FilePathUtils cannot resolve, leaves the question waiting and
            // asks the user to select again.
            String path = uri == null ? null : FilePathUtils.getPath(activity, uri);
            if (path != null && !path.isEmpty()) {
                element.setSelectedFilePath(path);
                // Only the file name is shown, while submit sends the full path:
                // "/sdcard/docs/report.pdf" shows "report.pdf", and a path without '/' gives
                // lastIndexOf -1, so the whole path is shown.
                answer(element, path.substring(path.lastIndexOf('/') + 1), "");
            } else {
                Toast.makeText(activity, R.string.select_file_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the location from the PlacePicker result. A place without an address, or any
     * exception while reading it, gives null. The Geocoder lookup only adds country, state, city
     * and zip, so when it fails the address and coordinates are still returned.
     */
    private LocationDataPojo readLocation(Intent data) {
        try {
            Place place = PlacePicker.getPlace(activity, data);
            if (place == null || place.getAddress() == null) {
                return null;
            }
            LocationDataPojo location = new LocationDataPojo();
            location.setFullAddress(place.getAddress().toString());
            location.setLatitude(String.valueOf(place.getLatLng().latitude));
            location.setLongitude(String.valueOf(place.getLatLng().longitude));
            try {
                // Asks for a single match and uses the first result only.
                List<Address> addresses = new Geocoder(activity).getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    location.setCountry(addresses.get(0).getCountryName());
                    location.setState(addresses.get(0).getAdminArea());
                    location.setCity(addresses.get(0).getLocality());
                    location.setZipCode(addresses.get(0).getPostalCode());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return location;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Walking back from the last row, the first row that belongs to elements decides: if it is
     * unanswered it is the current question, otherwise nothing waits. Menu rows after it are
     * passed over, so shown = [q1 answered, q2, menu] gives q2, while [q1, q2 answered, menu]
     * gives null.
     */
    private Element currentElement() {
        if (submitted || shown.isEmpty()) {
            return null;
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            Element last = shown.get(i);
            if (elements.contains(last)) {
                return isAnswered(last) ? null : last;
            }
        }
        return null;
    }

    /**
     * An element counts as answered by its selected value alone; its ids, dates and file path are
     * not checked.
     */
    private boolean isAnswered(Element element) {
        return hasText(element.getSelectedValue());
    }

    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * All three must hold: the element's index appears in filledIndex, autoPopulate exists, and it
     * has a value under the element's first key name.
     */
    private boolean isFilled(Element element) {
        return filledIndex.contains(elements.indexOf(element)) && autoPopulate != null
                && autoPopulate.has(element.getFirstKeyName());
    }

    /**
     * The single step every answer passes through. It stores the value and id, records the chosen
     * option's child, marks the conversation as unsent, redraws the row, and then either appends
     * the next question or submits.
     */
    private void answer(Element element, String value, String id) {
        element.setSelectedValue(value);
        element.setSelectedID(id);
        if (element.getOptions() != null) {
            for (Option option : element.getOptions()) {
                // The option is found by its id, so a null id, or one matching no option, records
                // no child.
                if (id != null && id.equals(option.getId()) && option.getChild() != null) {
                    chosenChildren.add(option.getChild());
                }
            }
        }
        // Unsent answers now exist, so leaving the screen asks before discarding them.
        setLoading(true);
        // Redrawing the answered row removes its buttons, because onBindViewHolder builds controls
        // only for the current question.
        notifyItemChanged(shown.indexOf(element));
        Element next = nextElement(element);
        // With no further question, the bar is updated first, and it hides because currentElement
        // now finds the last question answered; then the answers are sent.
        if (next == null) {
            updateMessageView();
            submit();
            return;
        }
        // The view type is set from the data type before the row is inserted, so onBindViewHolder
        // offers the right picker for it.
        next.setViewType(DateUtils.getTypeCode(next.getDataType()));
        shown.add(next);
        notifyItemInserted(shown.size() - 1);
        // May answer the new row at once and recurse, so a chain of pre-answered questions
        // advances in one call until one needs the user or the bot ends.
        showOrFill(next);
    }

    /**
     * An element already answered by the server's selection, or filled from the auto-populate
     * data, is taken as answered at once; otherwise it waits for the user.
     */
    private void showOrFill(Element element) {
        // A value the server already selected takes precedence over autoPopulate; it is run
        // through answer() again so that its option child and the next question follow.
        if (hasText(element.getSelectedValue())) {
            answer(element, element.getSelectedValue(), element.getSelectedID());
        } else if (isFilled(element)) {
            // The element's own selected id is kept, so a pre-filled option still records its
            // child when the id matches an option.
            answer(element, autoPopulate.optString(element.getFirstKeyName()), element.getSelectedID());
        } else {
            updateMessageView();
        }
    }

    /**
     * Walks forward from the answered element's index and skips elements whose parent is not among
     * the chosen children. With elements [A, B(parent 3), C(parent 5), D] and an option of A with
     * child 5 chosen, A is followed by C, C by D, and B is never shown. Returns null when the list
     * runs out.
     */
    private Element nextElement(Element answered) {
        for (int i = elements.indexOf(answered) + 1; i < elements.size(); i++) {
            Element candidate = elements.get(i);
            if (candidate.getParent() == null || chosenChildren.contains(candidate.getParent())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The message bar is usable only while a free-text element waits for its answer.
     */
    private void updateMessageView() {
        Element current = currentElement();
        // Options take precedence over the type: a STRING question that has options still hides
        // the bar, and the user answers with the buttons.
        boolean typed = current != null && (current.getOptions() == null || current.getOptions().isEmpty())
                && (current.getViewType() == DateUtils.getTypeCode("STRING")
                || current.getViewType() == DateUtils.getTypeCode("NUMBER")
                || current.getViewType() == DateUtils.getTypeCode("MENTION"));
        // INVISIBLE keeps the bar's space in the layout, so the list does not jump when the bar
        // hides.
        messageView.setVisibility(typed ? View.VISIBLE : View.INVISIBLE);
        sendButton.setEnabled(typed);
    }

    /**
     * Builds one JSON object from the answered bot elements in their shown order and sends it. A
     * later element with the same key replaces the earlier value, because JsonObject keeps one
     * value per name.
     */
    private void submit() {
        if (submitUrl == null || submitUrl.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        Gson gson = new Gson();
        for (Element element : shown) {
            // Menu rows and unanswered questions are left out.
            if (!elements.contains(element) || !isAnswered(element)) {
                continue;
            }
            // Falls back to the element's id when it has no first key name.
            String key = element.getFirstKeyName() != null ? element.getFirstKeyName() : element.getId();
            // The first matching kind decides the value: location object, dates, list of ids,
            // single id, file path, and then the shown text. An option answer therefore sends its
            // id, a file answer its full path, and typed text the text itself.
            if (element.getSelectedLocation() != null) {
                body.add(key, gson.toJsonTree(element.getSelectedLocation()));
            } else if (hasText(element.getSelectedFromDate())) {
                body.addProperty(key, element.getSelectedFromDate());
                // The end of a range is sent only when the element names a second key; otherwise
                // only the start goes out.
                if (hasText(element.getSelectedToDate()) && element.getSecondKeyName() != null) {
                    body.addProperty(element.getSecondKeyName(), element.getSelectedToDate());
                }
            } else if (element.getSelectedIDs() != null && !element.getSelectedIDs().isEmpty()) {
                body.add(key, gson.toJsonTree(element.getSelectedIDs()));
            } else if (hasText(element.getSelectedID())) {
                body.addProperty(key, element.getSelectedID());
            } else if (hasText(element.getSelectedFilePath())) {
                body.addProperty(key, element.getSelectedFilePath());
            } else {
                body.addProperty(key, element.getSelectedValue());
            }
        }
        // Surveys identify themselves with id and source; bots send botId only.
        if (isSurvey) {
            body.addProperty("id", botId);
            body.addProperty("source", source);
        } else {
            body.addProperty("botId", botId);
        }
        AppPreferences.showProgressDialog(activity, "");
        ApiInterface apiInterface = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(submitUrl)).create(ApiInterface.class);
        String fileName = MlearningUtils.getFileName(submitUrl);
        // Both calls post to the same file name under the same base and differ only in the HTTP
        // method.
        Call<JsonObject> call = "PUT".equalsIgnoreCase(requestType)
                ? apiInterface.sendDataAsPUT(fileName, body) : apiInterface.sendDataAsPOST(fileName, body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                if (response.isSuccessful()) {
                    // Only a successful reply locks the conversation and clears loading; after an
                    // error reply or a failure the answers stay unsent and loading stays true.
                    submitted = true;
                    setLoading(false);
                    updateMessageView();
                    JsonObject reply = response.body();
                    // A message from the server, when the reply has one, is shown as a toast.
                    if (reply != null && reply.has("message")) {
                        Toast.makeText(activity, reply.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() == 401) {
                    AppHelper.showUserStatusDialog(activity, "deleted");
                } else {
                    AppHelper.showResponseMessage(response.errorBody(), activity);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                ThrowableExtension.printStackTrace(t);
                // A network failure only logs the error and shows the generic error toast.
                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every row uses the same layout; the view type matters only in onBindViewHolder.
     */
    @Override
    public BotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bot_chat_row, parent, false);
        return new BotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BotViewHolder holder, int position) {
        final Element element = shown.get(position);
        holder.questionView.setText(element.getQuestion());
        // The answer text is set even while hidden; it shows once the element has a selected
        // value.
        holder.answerView.setVisibility(isAnswered(element) ? View.VISIBLE : View.GONE);
        holder.answerView.setText(element.getSelectedValue());
        // Buttons are cleared on every bind because holders are recycled between rows.
        holder.optionsLayout.removeAllViews();
        BotOptionsDataSet.Data dataSet = element.getLeaveHistoryData();
        // Only menu rows carry a data set; every other row hides the list.
        if (dataSet != null && dataSet.getValues() != null) {
            holder.historyList.setVisibility(View.VISIBLE);
            holder.historyList.setAdapter(new LeaveStatusAdapter(activity, dataSet.getValues(), element.getStyleType()));
        } else {
            holder.historyList.setVisibility(View.GONE);
        }
        // Compared by reference, so only the exact waiting object in shown gets controls, and
        // answered rows and menu rows stop here.
        if (element != currentElement()) {
            return;
        }
        // The date and time buttons receive both the adapter position and the element's index in
        // elements.
        int index = elements.indexOf(element);
        int type = element.getViewType();
        // A null range flag counts as no range.
        boolean isRange = Boolean.TRUE.equals(element.getIsRangeAnswer());
        String rangeStart = element.getRangeStart() == null ? null : element.getRangeStart().toString();
        String rangeEnd = element.getRangeEnd() == null ? null : element.getRangeEnd().toString();
        // Options take precedence over the data type: an element with options gets buttons
        // whatever its view type.
        if (element.getOptions() != null && !element.getOptions().isEmpty()) {
            for (final Option option : element.getOptions()) {
                TextView optionView = (TextView) LayoutInflater.from(activity).inflate(R.layout.bot_option_button, holder.optionsLayout, false);
                optionView.setText(option.getDisplayText() != null ? option.getDisplayText() : option.getValue());
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option object is stored before answer() runs, so the element keeps
                        // it alongside the value and id.
                        element.setSelectedOption(option);
                        // The option's value is shown in the chat, while its id is what submit
                        // sends.
                        answer(element, option.getValue(), option.getId());
                    }
                });
                holder.optionsLayout.addView(optionView);
            }
        } else if (type == DateUtils.getTypeCode("DATE")) {
            // Date, time and file buttons come from FormViewFactory and open pickers whose results
            // come back through handleActivityResult.
            FormViewFactory.getInstance().addCalendarButton(activity, isRange, rangeStart, rangeEnd, holder.optionsLayout, position, index);
        } else if (type == DateUtils.getTypeCode("TIME")) {
            FormViewFactory.getInstance().addTimeButton(activity, isRange, rangeStart, rangeEnd, holder.optionsLayout, position, index);
        } else if (type == DateUtils.getTypeCode("FILE")) {
            FormViewFactory.getInstance().addAttachmentButton(activity, holder.optionsLayout, element);
        } else if (type == DateUtils.getTypeCode("LOCATION")) {
            TextView locationView = (TextView) LayoutInflater.from(activity).inflate(R.layout.bot_option_button, holder.optionsLayout, false);
            // The button shows the element's caption, or the question when there is no caption.
            locationView.setText(element.getCaption() != null ? element.getCaption() : element.getQuestion());
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FormViewFactory.getInstance().launchPlacePicker(activity);
                }
            });
            holder.optionsLayout.addView(locationView);
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * Holds the four views of a chat row, looked up once per holder instead of on every bind.
     */
    static class BotViewHolder extends RecyclerView.ViewHolder {
        final TextView questionView;
        final TextView answerView;
        final LinearLayout optionsLayout;
        final ListView historyList;

        BotViewHolder(View view) {
            super(view);
            questionView = (TextView) view.findViewById(R.id.bot_question);
            answerView = (TextView) view.findViewById(R.id.bot_answer);
            optionsLayout = (LinearLayout) view.findViewById(R.id.bot_options);
            historyList = (ListView) view.findViewById(R.id.bot_history_list);
        }
    }
}
