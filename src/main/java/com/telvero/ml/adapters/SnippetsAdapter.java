/*
 * Lists course snippets with their viewed dates, filters them by a search query, and opens a
 * snippet either from local storage or by downloading it again. The displayed list is the caller's
 * own list, and a copy taken at construction is the source that filterSnippets rebuilds it from in
 * place. A row tap records the position on AllSnippetsListActivity when that is the host, then
 * calls openSnippet. openSnippet launches NotificationForHtmlActivity when the snippet's file is
 * present under the learning content folder; otherwise, with the network up, it starts
 * SnippetDetailsTask. Opening the file, or starting the download, stores a Repository flag in
 * shared preferences.
 */
package com.telvero.ml.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.AllSnippetsListActivity;
import com.telvero.ml.activities.NotificationForHtmlActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.SnippetDetailsPojo;
import com.telvero.ml.snippet.SnippetDetailsTask;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class SnippetsAdapter extends BaseAdapter {
    /**
     * This is the caller's list and filterSnippets edits it in place, so the caller sees the
     * filtered contents as well.
     */
    ArrayList<SnippetDetailsPojo> snippets;
    Activity activity;
    private String courseCode;
    /**
     * A snapshot taken at construction. Every filter starts from it, so items added to the
     * caller's list afterwards disappear at the next filter.
     */
    private ArrayList<SnippetDetailsPojo> allSnippets;
    private MlearningApplication app;
    /**
     * Set by openSnippet and used only to build the HTML link.
     */
    private String openedFileName;

    public SnippetsAdapter(ArrayList<SnippetDetailsPojo> snippets, Activity activity, String courseCode) {
        this.snippets = snippets;
        this.courseCode = courseCode;
        this.activity = activity;
        this.allSnippets = new ArrayList<>();
        this.allSnippets.addAll(this.snippets);
        this.app = (MlearningApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return snippets.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ItemViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no holder is
        // kept.
        View rowView = activity.getLayoutInflater().inflate(R.layout.snippet_list_item, parent, false);
        TextView titleText = (TextView) rowView.findViewById(R.id.snippet_title);
        TextView viewedOnView = (TextView) rowView.findViewById(R.id.view_date_textView);
        RelativeLayout container = (RelativeLayout) rowView.findViewById(R.id.listitem);
        // Rows whose path is null or has no dot keep the layout's default title and date text.
        if (snippets.get(position).getDocumentpath() != null && snippets.get(position).getDocumentpath().contains(".")) {
            // Title is the document name without its extension
            String[] docName = snippets.get(position).getDocumentpath().split("\\.");
            if (docName != null && docName.length > 0) {
                titleText.setText(docName[0].trim());
            }
            if (snippets.get(position).getDate() != null) {
                try {
                    // Stored yyyy-MM-dd text is reformatted as dd-MMM-yy, split on dashes, and
                    // rejoined as the day, a space, the month, an apostrophe and two year digits.
                    // The result is appended to the viewed-on label.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    SimpleDateFormat parsedDate = new SimpleDateFormat("dd-MMM-yy", Locale.US);
                    Date date = dateFormat.parse(snippets.get(position).getDate());
                    AppPreferences.logInfo("date ", "" + date);
                    String viewedDate = parsedDate.format(date);
                    String[] dateSplit = viewedDate.split("-");
                    String year = dateSplit[2];
                    // Keeps at most the last two characters of the year, which dd-MMM-yy already
                    // produces.
                    year = year.substring(Math.max(year.trim().length() - 2, 0));
                    String month = dateSplit[1].trim();
                    String day = dateSplit[0].trim();
                    String yearMonth = day + " " + month + "'" + year;
                    viewedOnView.setText(activity.getString(R.string.viewed_on_snippet) + yearMonth);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity learns the tapped position before the snippet opens.
                if (activity instanceof AllSnippetsListActivity) {
                    ((AllSnippetsListActivity) activity).currentPosition = position;
                }
                openSnippet(position);
            }
        });
        return rowView;
    }

    public void openSnippet(int position) {

        // The base name locates the local file. The course id and snippet detail id are used only
        // for the download URL.
        String fileName = AppHelper.getBaseName(snippets.get(position).getDocumentpath());
        String courseId = snippets.get(position).getCourseid();
        String snippetDetailId = snippets.get(position).getSnippetId();

        File learningContentFolder = AppHelper.getLearningContentDir(activity);
        // Spaces are escaped as %20 so that URI.create accepts the path, and getPath decodes them
        // again for the existence check.
        String path = "file:///" + learningContentFolder.getAbsolutePath() + "/" + courseCode + "/" + fileName;
        path = path.replaceAll(" ", "%20");
        File f = new File(URI.create(path).getPath());
        if (f.exists()) {
            String snippetName = snippets.get(position).getDocumentpath().trim();
            String snippetJsonPath = AppHelper.buildSnippetJsonUrl(activity, courseCode, fileName);
            File snippetJsonFile = new File(URI.create(snippetJsonPath).getPath());
            // When the snippet JSON file exists, the HTML name is the document path before its
            // first dot. Otherwise the whole trimmed path is used, and .html is appended in both
            // cases.
            if (snippetJsonFile.exists()) {
                openedFileName = snippetName.split("\\.")[0];
            } else {
                openedFileName = snippetName;
            }
            Intent i = new Intent(activity, NotificationForHtmlActivity.class);
            Bundle b = new Bundle();
            // The adapter's course code is written into the item before it is parcelled into the
            // bundle.
            snippets.get(position).setCoursecode(courseCode);
            b.putParcelable("courseDetails", snippets.get(position));
            i.putExtras(b);
            i.putExtra("HTML_LINK", path + "/" + openedFileName + ".html");
            i.putExtra("fromRepository", true);
            markRepositoryVisited(activity);
            // The viewer's result comes back to the host activity under request code 10000.
            activity.startActivityForResult(i, 10000);
        } else {
            if (AppHelper.isNetworkAvailable(activity)) {
                // The URL is the company URL, then the redownload endpoint, the course id, and the
                // details_id query parameter. Its spaces are encoded before the task runs.
                String urlToDownload = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext()) + ApiConstants.snippetRedownloadUrl;
                urlToDownload = urlToDownload + courseId;
                urlToDownload = urlToDownload + "&details_id=" + snippetDetailId;
                // A blank course id stops the download without any message. Otherwise
                // Integer.parseInt requires the course id to be numeric.
                if (AppHelper.isValidString(courseId)) {
                    AppPreferences.showProgressDialog(activity, "");
                    new SnippetDetailsTask(activity, StringUtils.encodeSpaces(urlToDownload), Integer.parseInt(courseId)).execute();
                    markRepositoryVisited(activity);
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Marks the repository as visited in the shared preferences
     */
    protected void markRepositoryVisited(Activity context) {
        SharedPreferences sPref = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // The flag is stored as the string "true" rather than as a boolean. commit writes it
        // synchronously on the calling thread.
        editor.putString("Repository", "true");
        editor.commit();
    }

    public void filterSnippets(String query) {
        try {
            // A null query throws here, before the clear, so the list stays unchanged and the
            // exception is only logged.
            String tempString = query.toLowerCase(Locale.getDefault());
            snippets.clear();
            // An empty query restores every snippet from the snapshot.
            if (tempString.length() == 0) {
                snippets.addAll(allSnippets);
            } else {
                for (SnippetDetailsPojo obj : allSnippets) {
                    // An item matches on its document path or its keywords, both lowercased with
                    // the default locale. A null keywords value on an item whose path didn't match
                    // throws and leaves the list partly refilled.
                    if (obj.getDocumentpath().toLowerCase(Locale.getDefault()).contains(tempString) || obj.getKeywords().toLowerCase().contains(tempString)) {
                        snippets.add(obj);
                    }
                }
            }
            // The list is refreshed either way. The static noSnippetsText on
            // AllSnippetsListActivity shows the empty-state text only when nothing matched.
            if (snippets.size() > 0) {
                notifyDataSetChanged();
                AllSnippetsListActivity.noSnippetsText.setVisibility(View.GONE);
            } else {
                notifyDataSetChanged();
                AllSnippetsListActivity.noSnippetsText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
