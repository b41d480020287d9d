/*
 * Builds the small widgets of a dynamic form inside an Activity and starts the pickers they need:
 * calendar and time buttons, attachment and place buttons, camera capture, the system document
 * picker and the read-only or editable answer rows. Button listeners only build Intents and call
 * startActivityForResult with fixed request codes (900 calendar, 901 time, 902 place, 910 file or
 * capture), so results come back to the host Activity's onActivityResult. The row builders choose
 * a layout from ProductInfo.getPrice and store the getDescription, getImageUrl and getBrand values
 * as view tags for click handlers to read. One shared instance holds the current attachment dialog
 * and the last MIME filter, so consecutive calls see each other's state.
 */
package com.telvero.ml;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.SelectCalendarDateActivity;
import com.telvero.ml.activities.SelectTimeActivity;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.listeners.IntentListener;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.LocationJsonMapper;
import com.telvero.ml.view.MCApplicationFormTV;
import com.telvero.ml.vo.ProductInfo;
import com.telvero.ml.ws.Element;

import java.io.File;
import java.util.List;

public class FormViewFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check; every caller
     * shares this instance and its two fields below.
     */
    private static FormViewFactory instance = new FormViewFactory();
    /**
     * Set by showAttachmentOptions and dismissed later from the file-pick and capture paths, so
     * those paths depend on showAttachmentOptions having run first.
     */
    private Dialog dialog;
    /**
     * Last MIME filter built by openFilePicker; a later call with a null element reuses it instead
     * of resetting to all types.
     */
    private String[] mimeTypes = null;

    public static FormViewFactory getInstance() {
        return FormViewFactory.instance;
    }

    /**
     * Inflates the shared suggestion-button layout, appends it to parentLinearLayout, swaps in the
     * calendar icon and returns the inflated view; the indices and range tags are captured by the
     * listener and only passed on when the user taps it.
     */
    public View addCalendarButton(final Activity activity, final Boolean isRange, final String rangeStartTag, final String rangeEndTag, LinearLayout parentLinearLayout, final int displayElementIndex, final int elementListIndex) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View child = inflater.inflate(R.layout.common_suggestion_btn_view, null);
        parentLinearLayout.addView(child);
        ImageView imageView = (ImageView) child.findViewById(R.id.suggestion_btn);
        imageView.setImageResource(R.drawable.calendar_new);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCalendarActivity(activity, rangeStartTag, rangeEndTag, displayElementIndex, elementListIndex, isRange);
            }
        });
        return child;
    }

    /**
     * Opens the date screen and sends back both indices and range tags so the result can be
     * matched to the form element that asked for it.
     */
    public void launchCalendarActivity(Activity activity, String rangeStartTag,
                                        String rangeEndTag, int displayElementIndex, int elementListIndex, boolean isRange) {
        Intent intent = new Intent(activity,
                SelectCalendarDateActivity.class);
        intent.putExtra("range_start_tag", rangeStartTag);
        intent.putExtra("range_end_tag", rangeEndTag);
        intent.putExtra("display_element_index",
                displayElementIndex);
        intent.putExtra("element_list_index", elementListIndex);
        intent.putExtra("IS_RANGE", isRange);
        // Set to true on every call, whatever the range setting.
        intent.putExtra("IS_SELECT_CURRENT_DATE", true);
        activity.startActivityForResult(intent,
                900);
    }

    /**
     * Picks the icon and the click action from element.getViewType(): 121 gives a folder icon that
     * opens the document picker, 117 gives a places icon that opens the place picker. For any
     * other value the default icon stays and a tap does nothing.
     */
    public View addAttachmentButton(final Activity activity, LinearLayout parentLinearLayout, final Element element) {
        final int viewType = element.getViewType();
        LayoutInflater inflater = activity.getLayoutInflater();
        View child = inflater.inflate(R.layout.common_suggestion_btn_view, null);
        parentLinearLayout.addView(child);
        ImageView imageView = (ImageView) child.findViewById(R.id.suggestion_btn);
        if (viewType == 121)
            imageView.setImageResource(R.drawable.folder);
        else if (viewType == 117)
            imageView.setImageResource(R.drawable.places);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewType == 121) {
                    openFilePicker(activity, element);
                } else if (viewType == 117) {

                    launchPlacePicker(activity);
                }
            }
        });

        return child;
    }

    /**
     * Works in two stages. If entries 0 and 2 of LocationJsonMapper.permissions are not both
     * granted, it only asks for them and the user must tap again after granting. Once granted, it
     * looks at element.getFileTypeAllowed(): if IMAGE or VIDEO is allowed it shows a two-button
     * choose-or-capture dialog; otherwise it opens the document picker directly. A null or empty
     * list does nothing.
     */
    public void showAttachmentOptions(final Activity activity, final Element element) {

        if (ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, LocationJsonMapper.permissions[2]) == PackageManager.PERMISSION_GRANTED) {


            final List<String> fileTypeAllowed = element.getFileTypeAllowed();

            String chooserTitle = activity.getString(R.string.choose_action);

            if(fileTypeAllowed !=null && fileTypeAllowed.size()>0){
                // Capturing only makes sense for images or video, so only these two types get the
                // choose-or-capture dialog.
                if(fileTypeAllowed.contains("IMAGE") || fileTypeAllowed.contains("VIDEO")){
                    dialog = AppHelper.createAlertDialog(activity, chooserTitle, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openFilePicker(activity, element);
                            if (dialog != null & dialog.isShowing())
                                dialog.dismiss();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both types allowed leads to a second dialog listing Image and Video.
                            // If only IMAGE is allowed, the image camera opens; otherwise VIDEO
                            // must be the allowed type and the video camera opens.
                            if(fileTypeAllowed.contains("IMAGE") && fileTypeAllowed.contains("VIDEO")){
                                final CharSequence[] captures = {"Image", "Video"};

                                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                                builder1.setTitle("Make your selection");
                                builder1.setItems(captures, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // The tapped index maps back into the same captures array,
                                        // so index 0 gives image/png and index 1 gives video/mp4.
                                        if (captures[i].equals("Image"))
                                            launchCapture(activity,"image/png");
                                        else
                                            launchCapture(activity,"video/mp4");
                                    }
                                });
                                builder1.create().show();

                            } else if(fileTypeAllowed.contains("IMAGE")) {
                                launchCapture(activity,"image/png");
                            } else {
                                launchCapture(activity,"video/mp4");
                            }
                        }
                    }, false, activity.getString(R.string.choose), activity.getString(R.string.capture));
                    // Lets the user dismiss the chooser with back or an outside tap without
                    // picking anything.
                    dialog.setCancelable(true);


                } else {
                    openFilePicker(activity, element);
                }


            }


        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogTheme);
            builder.setMessage("This app needs permission(s).");
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Request permission
                    dialog.cancel();
                    // Requests the whole permissions array, not just the two checked entries, with
                    // request code 100, so the result arrives in the Activity's
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, LocationJsonMapper.permissions, 100);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * The intent action depends on mimeType: exactly "image/png" opens the still camera, and any
     * other value opens the video camera. The output file name is the current time in milliseconds
     * plus the subtype; for example mimeType "video/mp4" at tm 12345 gives "12345.mp4", placed at
     * the path ChatHistoryManager.getDriveFilePath returns for that type.
     */
    private void launchCapture(Activity activity, String mimeType) {

        Intent cameraIntent = new Intent( mimeType.equals("image/png") ? MediaStore.ACTION_IMAGE_CAPTURE
                : MediaStore.ACTION_VIDEO_CAPTURE);
        long tm = System.currentTimeMillis();

        String extention = mimeType.split("/")[1];
        String fileExtention = tm + "." + extention;

        String imageFilePath = ChatHistoryManager.getDriveFilePath(mimeType, fileExtention);

        File imageFile = new File(imageFilePath);
        // EXTRA_OUTPUT makes the camera app write the capture to this file, so the result Intent
        // need not carry the data itself.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

        cameraIntent.putExtra("isCaptures", true);
        // Stores the same file Uri as text under "mime", so the receiver can find the capture
        // without relying on the camera's reply.
        cameraIntent.putExtra("mime", Uri.fromFile(imageFile).toString());
        // The host Activity must implement IntentListener; the cast below throws
        // ClassCastException otherwise. The Intent is handed over after it is started, which gives
        // the Activity the output path it needs to read the capture in onActivityResult.
        activity.startActivityForResult(cameraIntent, 910);
        ((IntentListener) activity).onIntentReady(cameraIntent);

        // Closes the choose-or-capture dialog that led here, since the user has already chosen.
        if (dialog.isShowing()& dialog !=null)
            dialog.dismiss();
    }

    /**
     * Builds the Play Services place picker Intent and starts it with request code 902.
     */
    public void launchPlacePicker(Activity activity) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        Intent intent = null;
        try {
            intent = builder.build(activity);
            activity.startActivityForResult(intent, 902);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void openFilePicker(Activity activity, Element element) {
        Intent attchIntnt = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        attchIntnt.addCategory(Intent.CATEGORY_OPENABLE);
        attchIntnt.setType("*/*");
        if (element != null) {

            List<String> fileTypeAllowed = element.getFileTypeAllowed();

            StringBuffer mimeTypeString = new StringBuffer();
            if (element != null && fileTypeAllowed != null && fileTypeAllowed.size() > 0) {
                for (int index = 0; index < fileTypeAllowed.size(); index++) {
                    String type = fileTypeAllowed.get(index);
                    if (type.equals("DOCUMENT"))
                        mimeTypeString.append("application/*,");
                    if (type.equals("IMAGE"))
                        mimeTypeString.append("image/*,");
                    if (type.equals("AUDIO"))
                        mimeTypeString.append("audio/*,");
                    if (type.equals("VIDEO"))
                        mimeTypeString.append("video/*,");
                    if (type.equals("ANY"))
                        mimeTypeString.append("*/*,");
                }
                mimeTypes = mimeTypeString.toString().split(",");
            } else {
                // An element with no allowed-type list accepts every file type.
                mimeTypes = new String[]{"*/*"};
            }
        } else {
            if (mimeTypes == null)
                mimeTypes = new String[]{"*/*"};
        }
        attchIntnt.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        PackageManager packageManager = activity.getPackageManager();
        // Starts the chooser only when at least one installed app can handle the Intent, so on a
        // device with none the call returns quietly.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(attchIntnt, 0);
        if (listCam.size() > 0) {
            Intent chooserIntent = Intent.createChooser(attchIntnt, "Select File");
            activity.startActivityForResult(chooserIntent, 910);
        }
    }


    /**
     * Same inflate-and-attach pattern as addCalendarButton, but with a clock icon; the tap opens
     * the time screen with request code 901 and the same index and range extras, without
     * IS_SELECT_CURRENT_DATE.
     */
    public View addTimeButton(final Activity activity, final Boolean isRange, final String rangeStartTag, final String rangeEndTag, LinearLayout parentLinearLayout, final int displayElementIndex, final int elementListIndex) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View child = inflater.inflate(R.layout.common_suggestion_btn_view, null);
        parentLinearLayout.addView(child);
        ImageView imageView = (ImageView) child.findViewById(R.id.suggestion_btn);
        imageView.setImageResource(R.drawable.ic_schedule_black_24dp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SelectTimeActivity.class);
                intent.putExtra("display_element_index",
                        displayElementIndex);
                intent.putExtra("element_list_index",
                        elementListIndex);
                intent.putExtra("range_start_tag", rangeStartTag);
                intent.putExtra("range_end_tag", rangeEndTag);
                intent.putExtra("IS_RANGE", isRange);
                activity.startActivityForResult(intent, 901);
            }
        });
        return child;
    }

    /**
     * getPrice() selects the row style: 0 horizontal text, 1 vertical text, 2 star rating, 3
     * image. Only the rating row takes onTouchListener; the others take onClickListener. Any other
     * value adds nothing to parentLinearLayout.
     */
    public void addHorizontalEntry(final Activity activity, LinearLayout parentLinearLayout, ProductInfo productInfo, final View.OnTouchListener onTouchListener, final View.OnClickListener onClickListener, final Boolean enabled) {
        View view = null;
        if (productInfo.getPrice() == 0) {
            view = createHorizontalEntryView(activity, productInfo, onClickListener, enabled);
        } else if (productInfo.getPrice() == 1) {
            view = createVerticalEntryView(activity, productInfo, onClickListener, enabled);
        } else if (productInfo.getPrice() == 2) {
            view = createRatingEntryView(activity, productInfo, onTouchListener, enabled);
        } else if (productInfo.getPrice() == 3) {
            view = createImageEntryView(activity, productInfo, onClickListener, enabled);
        }
        if (view != null)
            parentLinearLayout.addView(view);
    }

    /**
     * Same dispatch as addHorizontalEntry, except that style 0 builds the approval row with its
     * file and download controls.
     */
    public void addApprovalEntry(final Activity activity, LinearLayout parentLinearLayout, ProductInfo productInfo, final View.OnTouchListener onTouchListener, final View.OnClickListener onClickListener, final Boolean enabled) {
        View view = null;
        if (productInfo.getPrice() == 0) {
            view = createApprovalEntryView(activity, productInfo, onClickListener, enabled);
        } else if (productInfo.getPrice() == 1) {
            view = createVerticalEntryView(activity, productInfo, onClickListener, enabled);
        } else if (productInfo.getPrice() == 2) {
            view = createRatingEntryView(activity, productInfo, onTouchListener, enabled);
        } else if (productInfo.getPrice() == 3) {
            view = createImageEntryView(activity, productInfo, onClickListener, enabled);
        }
        if (view != null)
            parentLinearLayout.addView(view);
    }

    /**
     * Shows one answer row that is either a file or plain text. A non-null getColor() other than
     * "text/plain" is treated as a file MIME type: the text is hidden, the download area is shown
     * and the layout, folder icon, download icon and text all use onClickListener. Otherwise
     * getType() is shown as disabled, unclickable text.
     */
    private View createApprovalEntryView(final Activity activity, final ProductInfo productInfo, final View.OnClickListener onClickListener, final Boolean enabled) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.apply_entry_horizontal_view_approval, null);
        MCApplicationFormTV fileNameTV = (MCApplicationFormTV) view.findViewById(R.id.outputAns);
        TextView inputQn = (TextView) view.findViewById(R.id.inputQn);
        LinearLayout download_root_layout = (LinearLayout) view.findViewById(R.id.download_root_layout);
        ImageView folder_icon = (ImageView) view.findViewById(R.id.iv_folder);
        ImageView download_icon = (ImageView) view.findViewById(R.id.iv_download);
        // Hidden first and settled later by isAvailable(), once the file-or-text choice is made.
        download_icon.setVisibility(View.GONE);
        fileNameTV.setVisibility(View.VISIBLE);
        fileNameTV.setTag(R.string.json_key_tag, productInfo.getDescription());
        fileNameTV.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        folder_icon.setTag(R.string.json_value_tag, productInfo.getType());
        // Click handlers read the file type from json_value_mime_type and the location from
        // json_value_tag; the later json_value_tag call replaces the getType value, so the tag
        // ends up holding getImageUrl.
        folder_icon.setTag(R.string.json_value_mime_type, productInfo.getColor());
        folder_icon.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        if (productInfo.getColor() != null && !productInfo.getColor().equalsIgnoreCase("text/plain")) {
            download_icon.setTag(R.string.json_value_tag, productInfo.getType());
            download_icon.setTag(R.string.json_value_mime_type, productInfo.getColor());
            download_icon.setTag(R.string.json_value_tag, productInfo.getImageUrl());

            fileNameTV.setEnabled(true);
            fileNameTV.setOnClickListener(onClickListener);
            fileNameTV.setVisibility(View.GONE);
            download_root_layout.setOnClickListener(onClickListener);
            folder_icon.setOnClickListener(onClickListener);
            download_icon.setOnClickListener(onClickListener);
            download_root_layout.setVisibility(View.VISIBLE);
        } else {
            fileNameTV.setText(productInfo.getType());
            fileNameTV.setOnClickListener(null);
            fileNameTV.setEnabled(false);
            download_root_layout.setVisibility(View.GONE);
        }

        // Decided after the branches above, so this overrides any earlier visibility: the download
        // icon shows only when isAvailable() is false.
        if (productInfo.isAvailable())
            download_icon.setVisibility(View.GONE);
        else
            download_icon.setVisibility(View.VISIBLE);

        String options = productInfo.getCategory();
        // 1601 paints the whole label on a yellow background, 1602 makes it bold, and any other
        // value shows it unstyled. options must be non-null for either styled case, because its
        // length() is read.
        switch (productInfo.getPrice()) {
            case 1601:
                SpannableString highlightedText = new SpannableString(options);
                highlightedText.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, options.length(), 0);
                inputQn.setText(highlightedText);
                break;

            case 1602:
                SpannableString boldedText = new SpannableString(options);
                boldedText.setSpan(new StyleSpan(Typeface.BOLD), 0, options.length(), 0);
                inputQn.setText(boldedText);
                break;

            default:
                inputQn.setText(options);
                break;
        }
        return view;
    }

    /**
     * Shows getCategory() as the label and getType() as the answer, tagging the answer with key,
     * value and type for onClickListener to read. Rows start read-only without an underline; when
     * enabled is true they become clickable and underlined, so the underline shows which answers
     * can be edited.
     */
    private View createHorizontalEntryView(final Activity activity, final ProductInfo productInfo, final View.OnClickListener onClickListener, final Boolean enabled) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.apply_entry_horizontal_view, null);
        MCApplicationFormTV fileNameTV = (MCApplicationFormTV) view.findViewById(R.id.outputAns);
        TextView inputQn = (TextView) view.findViewById(R.id.inputQn);
        fileNameTV.setVisibility(View.VISIBLE);
        fileNameTV.setTag(R.string.json_key_tag, productInfo.getDescription());
        fileNameTV.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        fileNameTV.setTag(R.string.json_type_tag, productInfo.getBrand());

        // For DATE answers, a value containing "to" is treated as a range and shown as-is; any
        // other value goes through DateUtils.getRelativeDayName for display. getType() must be
        // non-null here, because contains is called on it.
        if (productInfo.getBrand() != null && productInfo.getBrand().equalsIgnoreCase("DATE")) {
            String date = productInfo.getType();
            if (date.contains("to")) {
                fileNameTV.setText(date);
            } else {
                fileNameTV.setText(DateUtils.getRelativeDayName(date));
            }
        } else {
            fileNameTV.setText(productInfo.getType());
        }
        // The read-only state is set on every call, so a row built with enabled false never keeps
        // a listener.
        fileNameTV.setOnClickListener(null);
        fileNameTV.setEnabled(false);
        //Underline remove
        int noUnderlineFlags = fileNameTV.getPaintFlags();
        noUnderlineFlags &= ~Paint.UNDERLINE_TEXT_FLAG;
        fileNameTV.setPaintFlags(noUnderlineFlags);
        inputQn.setText(productInfo.getCategory());


        // enabled is a Boolean and is unboxed here, so passing null throws NullPointerException.
        if (enabled) {
            fileNameTV.setEnabled(true);
            fileNameTV.setOnClickListener(onClickListener);

            //Underline
            int flags = fileNameTV.getPaintFlags();
            flags |= Paint.UNDERLINE_TEXT_FLAG;
            fileNameTV.setPaintFlags(flags);
        }

        String options = productInfo.getCategory();
        switch (productInfo.getPrice()) {
            case 1601:
                SpannableString highlightedText = new SpannableString(options);
                highlightedText.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, options.length(), 0);
                inputQn.setText(highlightedText);
                break;

            case 1602:
                SpannableString boldedText = new SpannableString(options);
                boldedText.setSpan(new StyleSpan(Typeface.BOLD), 0, options.length(), 0);
                inputQn.setText(boldedText);
                break;

            default:
                inputQn.setText(options);
                break;
        }
        return view;
    }

    /**
     * Same read-only-then-enable pattern as the horizontal row, with the stacked layout and no
     * DATE formatting or label styling.
     */
    private View createVerticalEntryView(Activity activity, ProductInfo productInfo, final View.OnClickListener onClickListener, final Boolean enabled) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.apply_entry_vertical_view, null);
        MCApplicationFormTV fileNameTV = (MCApplicationFormTV) view.findViewById(R.id.outputAns);
        TextView inputQn = (TextView) view.findViewById(R.id.inputQn);
        fileNameTV.setText(productInfo.getType());
        fileNameTV.setVisibility(View.VISIBLE);

        fileNameTV.setTag(R.string.json_key_tag, productInfo.getDescription());
        fileNameTV.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        fileNameTV.setTag(R.string.json_type_tag, productInfo.getBrand());
        fileNameTV.setOnClickListener(null);
        fileNameTV.setEnabled(false);
        //Underline remove
        int noUnderlineFlags = fileNameTV.getPaintFlags();
        noUnderlineFlags &= ~Paint.UNDERLINE_TEXT_FLAG;
        fileNameTV.setPaintFlags(noUnderlineFlags);

        inputQn.setText(productInfo.getCategory());
        if (enabled) {
            fileNameTV.setEnabled(true);
            fileNameTV.setOnClickListener(onClickListener);
            //Underline
            int flags = fileNameTV.getPaintFlags();
            flags |= Paint.UNDERLINE_TEXT_FLAG;
            fileNameTV.setPaintFlags(flags);
        }
        return view;
    }

    /**
     * getStock() sets the star count and getType() must parse as a float for the current rating;
     * for example stock 5 and type "3" gives three of five stars filled, in whole-star steps. A
     * null or non-numeric type throws from Float.parseFloat.
     */
    private View createRatingEntryView(Activity activity, ProductInfo productInfo, final View.OnTouchListener onTouchListener, final Boolean enabled) {
        LayoutInflater inflater = activity.getLayoutInflater();

        View view = inflater.inflate(R.layout.apply_entry_rating_view, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.outputAns);
        TextView inputQn = (TextView) view.findViewById(R.id.inputQn);
        View belowView = view.findViewById(R.id.view);

        ratingBar.setNumStars(productInfo.getStock());
        ratingBar.setStepSize(1f);
        ratingBar.setRating(Float.parseFloat(productInfo.getType()));

        ratingBar.setVisibility(View.VISIBLE);

        ratingBar.setTag(R.string.json_key_tag, productInfo.getDescription());
        ratingBar.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        ratingBar.setTag(R.string.json_type_tag, productInfo.getBrand());
        // Rows start without touch handling and with the view below hidden; both are restored only
        // for an enabled row, so a disabled rating cannot be changed by touch.
        ratingBar.setFocusableInTouchMode(false);
        belowView.setVisibility(View.GONE);
        ratingBar.setOnTouchListener(null);
        inputQn.setText(productInfo.getCategory());
        if (enabled) {
            ratingBar.setFocusableInTouchMode(true);
            belowView.setVisibility(View.VISIBLE);
            ratingBar.setOnTouchListener(onTouchListener);
        }
        return view;
    }

    /**
     * Shows a text answer that may be joined by a circular picture loaded from getImageUrl(), with
     * user_icon_128 as the placeholder. When the URL equals the answer itself, the text is hidden,
     * the picture is sized to 40dp square and a tap opens the full image screen with the URL under
     * "VEDIO_URL".
     */
    private View createImageEntryView(final Activity activity, final ProductInfo productInfo, final View.OnClickListener onClickListener, final Boolean enabled) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.apply_entry_horizontal_imageview, null);
        MCApplicationFormTV fileNameTV = (MCApplicationFormTV) view.findViewById(R.id.outputAns);
        TextView inputQn = (TextView) view.findViewById(R.id.inputQn);
        ImageView profilePic = (ImageView) view.findViewById(R.id.manager_pic);
        // The picture stays hidden unless getImageUrl() is non-null.
        profilePic.setVisibility(View.GONE);
        fileNameTV.setVisibility(View.VISIBLE);
        fileNameTV.setTag(R.string.json_key_tag, productInfo.getDescription());
        fileNameTV.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        fileNameTV.setTag(R.string.json_type_tag, productInfo.getBrand());

        profilePic.setTag(R.string.json_key_tag, productInfo.getDescription());
        profilePic.setTag(R.string.json_value_tag, productInfo.getImageUrl());
        profilePic.setTag(R.string.json_type_tag, productInfo.getBrand());

        fileNameTV.setText(productInfo.getType());
        fileNameTV.setOnClickListener(null);
        fileNameTV.setEnabled(false);
        //Underline remove
        int flag = fileNameTV.getPaintFlags();
        flag &= ~Paint.UNDERLINE_TEXT_FLAG;
        fileNameTV.setPaintFlags(flag);
        inputQn.setText(productInfo.getCategory());

        if (productInfo.getImageUrl() != null) {
            profilePic.setVisibility(View.VISIBLE);
            AppPreferences.loadCircularImage(productInfo.getImageUrl(), profilePic, activity, R.drawable.user_icon_128);
            if (productInfo.getImageUrl().equals(productInfo.getType())) {
                fileNameTV.setVisibility(View.GONE);
                // dpToPx converts 40dp to pixels for the current screen density, so the picture
                // has the same physical size on every screen.
                int size = (int) AppHelper.dpToPx(40.0f, activity);
                profilePic.getLayoutParams().width = size;
                profilePic.getLayoutParams().height = size;

                profilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity, AttachmentImageDetailsActivity.class).putExtra("VEDIO_URL", productInfo.getImageUrl()));
                    }
                });
            }
        }

        // This runs after the image viewer listener is set, so on an enabled row onClickListener
        // replaces the full-image viewer on the picture.
        if (enabled) {
            fileNameTV.setEnabled(true);
            fileNameTV.setOnClickListener(onClickListener);
            profilePic.setOnClickListener(onClickListener);
            //Underline
            int flags = fileNameTV.getPaintFlags();
            flags |= Paint.UNDERLINE_TEXT_FLAG;
            fileNameTV.setPaintFlags(flags);
        }
        return view;
    }
}
