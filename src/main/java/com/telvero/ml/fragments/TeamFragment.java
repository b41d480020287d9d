/*
 * Shows a manager's team of reportees in a paged RecyclerView. On view creation the list is filled
 * from the local content provider cache, and each onResume asks the server for the first page,
 * replacing the list when the answer holds reportees and then rewriting the cache on a background
 * task. Scrolling down to the end appends a null loader row and requests the page at pageOffset;
 * the callback removes that row, appends the page and advances pageOffset by pageSize, while
 * canLoadMore stops a second load-more from starting until the first ends. Each row can fetch and
 * open the member's profile, open course browsing to assign courses, or open a dialog that posts a
 * message to the member.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.pojo.memberMessage.MemberMessagePojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.reportee.ManagerReportee;
import com.telvero.ml.vo.reportee.ManagerReporteeResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamFragment extends Fragment {
    /**
     * The one list shared by the adapter (held by reference), the scroll listener, the request
     * callbacks and the save task; a null entry stands for the loader row, and every change must
     * be followed by an adapter notify call.
     */
    private List<ManagerReportee> reportees = new ArrayList<>();
    private Activity activity;
    private RecyclerView reporteeRecycler;
    private TextView noTeamText;
    private int requestCode = 501;
    private String selectedUserId;
    private ProfileActivityNew profileActivity;
    /**
     * Static, so the profile read from the arguments of the most recently created view is the
     * value every instance sees.
     */
    static UserProfileDetailsPojo profileData;
    private ReporteeAdapter adapter;
    /**
     * Total reportees reported by the server. It starts at 0, so no load-more can begin until a
     * server answer with reportees has set it.
     */
    private int totalCount;
    /**
     * True until the cache returns rows; while true, a first-page request shows a progress dialog
     * and an offline start shows a toast.
     */
    private boolean firstLoad = true;
    /**
     * Used both as the limit placed in the request URL and as the step added to pageOffset after
     * each non-empty page.
     */
    final int pageSize = 10;
    /**
     * Skip value for the next request: reset to 0 in onResume and raised by pageSize after each
     * non-empty page, so after pages one and two it is 10, then 20.
     */
    public int pageOffset;
    private boolean isAtTop;
    private AlertDialog inputDialog;

    public TeamFragment() {
        // Required empty public constructor
    }

    public static TeamFragment newInstance() {
        return new TeamFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_team, container, false);
        // The host must be a ProfileActivityNew, because the cast on the next line fails for any
        // other activity.
        activity = (Activity) container.getContext();
        profileActivity = (ProfileActivityNew) activity;
        // The fragment must be created with arguments holding a serializable "USERDATA" entry, or
        // this lookup fails.
        profileData = (UserProfileDetailsPojo) getArguments().getSerializable("USERDATA");
        bindViews(view);
        // The adapter is attached before loadTeamFromDb runs, because that method notifies it
        // after adding cached rows.
        adapter = new ReporteeAdapter(reportees);
        reporteeRecycler.setAdapter(adapter);
        loadTeamFromDb();
        return view;
    }

    /**
     * Cleared by the scroll listener just before it starts a load-more and set again by both
     * request callbacks, so at most one load-more is in flight.
     */
    private boolean canLoadMore = true;

    /**
     * Reads the cached team rows and appends them to the shared list so something is shown before
     * the network answer; an empty or missing result shows the no-team text in place of the list.
     */
    private void loadTeamFromDb() {
        Cursor cursor = null;
        if (activity != null) {
            ContentResolver resolver = activity.getContentResolver();
            cursor = resolver.query(
                    PalmLeafContentProvider.managersTeamMembersUri,
                    null, // projection
                    null, // selection
                    null, // selectionArgs
                    null); // sortOrder
        }
        List<ManagerReportee> managerReportees = LocalContentStore.readUserProgressList(cursor);
        if (managerReportees != null && managerReportees.size() > 0) {
            // Once cached rows exist, later loads skip the progress dialog and the offline toast.
            firstLoad = false;
            reportees.addAll(managerReportees);
            adapter.notifyDataSetChanged();
            noTeamText.setVisibility(View.GONE);
            reporteeRecycler.setVisibility(View.VISIBLE);
        } else {
            noTeamText.setVisibility(View.VISIBLE);
            reporteeRecycler.setVisibility(View.GONE);
            noTeamText.setText(getString(R.string.no_team));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is not a load-more, so a non-empty answer clears the list and refills it from the
        // first page.
        pageOffset = 0;
        // Runs on every resume, so returning from a profile or course screen fetches the first
        // page again.
        loadReportees(pageOffset, false);
    }

    public void loadReportees(int pageOffset, final boolean loadMore) {
        if (AppHelper.isNetworkAvailable(activity)) {
            // The blocking progress dialog is only for a first-page request while no cached rows
            // have been shown; load-mores rely on the loader row.
            if (firstLoad && !loadMore) {
                AppPreferences.showProgressDialog(activity, "");
            }
            ApiInterface apiService =
                    RetrofitClient.createRetrofit().create(ApiInterface.class);
            // The skip and limit placeholders in the base URL are replaced in turn; for example
            // pageOffset 20 gives skip 20 and limit 10.
            String managerReporteeUrlNoSkip = ApiConstants.managerReporteeUrl.replace(ApiConstants.skipKey, "" + pageOffset);
            String managerReporteeFinalUrl = managerReporteeUrlNoSkip.replace(ApiConstants.limitKey, "" + pageSize);
            Call<ManagerReporteeResponse> call =
                    apiService.getManageReporteeData(managerReporteeFinalUrl);

            call.clone().enqueue(new Callback<ManagerReporteeResponse>() {
                @Override
                public void onResponse(Call<ManagerReporteeResponse> call, Response<ManagerReporteeResponse> response) {
                    // Reset before anything else, so the next scroll can start a load-more even
                    // when this response is unusable.
                    canLoadMore = true;
                    if (firstLoad) {
                        AppPreferences.hideProgressDialog(activity);
                    }
                    // The load-more row is dropped before the attachment check, so the list loses
                    // it whatever the response holds.
                    if (loadMore) {
                        // drop the loader row added before the request
                        int previousListSize = reportees.size();
                        reportees.remove(previousListSize - 1);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(previousListSize - 1);
                        }
                    }

                    // isAdded keeps the string-resource lookups below from running on a detached
                    // fragment.
                    if (isAdded() && null != response && response.isSuccessful()) {
                        ManagerReporteeResponse resp = response.body();
                        if (resp != null) {
                            // The authentication status is compared ignoring case.
                            if (resp.getAuthStatus().getStatus().equalsIgnoreCase("Success")) {
                                List<ManagerReportee> teamReportees = resp.getReportees();
                                if (teamReportees != null && teamReportees.size() > 0) {
                                    totalCount = resp.getTotalCount();
                                    // A first-page answer replaces the list (cached rows
                                    // included); a load-more appends to it.
                                    if (!loadMore) {
                                        reportees.clear();
                                    }
                                    // The parameter shadows the field, so the field is updated
                                    // through TeamFragment.this; starting from 0 in onResume it
                                    // becomes 10 after the first page.
                                    TeamFragment.this.pageOffset += pageSize;
                                    reportees.addAll(teamReportees);
                                    if(adapter!=null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    noTeamText.setVisibility(View.GONE);
                                    reporteeRecycler.setVisibility(View.VISIBLE);

                                    // The whole list, every loaded page, is handed to the task,
                                    // which deletes the cached rows before saving, so the cache
                                    // mirrors what is shown.
                                    new SaveTeamTask().execute(reportees);
                                } else {
                                    // An empty page, including one returned for a load-more, shows
                                    // the no-team text in place of the list.
                                    noTeamText.setVisibility(View.VISIBLE);
                                    reporteeRecycler.setVisibility(View.GONE);
                                    noTeamText.setText(getString(R.string.no_team));
                                }
                            } else {
                                // A non-success authentication status is reported through the
                                // user-status dialog.
                                AppHelper.showUserStatusDialog(activity, resp.getStatus().getUserStatus());
                            }
                        } else {
                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ManagerReporteeResponse> call, Throwable t) {
                    canLoadMore = true;
                    if (loadMore) {
                        // drop the loader row added before the request
                        int previousListSize = reportees.size();
                        reportees.remove(previousListSize - 1);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(previousListSize - 1);
                        }
                    }
                    if (firstLoad) {
                        AppPreferences.hideProgressDialog(activity);
                    }
                    // The failure is classified into a type, which selects a localized message; an
                    // empty message falls back to the generic error text.
                    String type = ExceptionTypeResolver.classifyException(t, activity);
                    String exceptionMsg = ErrorMessages.getErrorMessage(type, MlearningApplication.getInstance());
                    if (!"".equals(exceptionMsg)) {
                        AppHelper.showErrorDialog(activity, exceptionMsg);
                    } else {
                        AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                    }
                }

            });
        } else {
            // Offline, only a start without cached rows gets a toast; later resumes change nothing
            // and keep the current rows.
            if (firstLoad) {
                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void bindViews(View view) {
        noTeamText = (TextView) view.findViewById(R.id.noteam_tv);
        reporteeRecycler = (RecyclerView) view.findViewById(R.id.reportees_lv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        reporteeRecycler.setLayoutManager(layoutManager);

        // Drives paging: when a downward scroll reaches the end of the list and more reportees
        // remain, a loader row is added and the next page is requested.
        reporteeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                // The index of the first fully visible row, added to the visible child count,
                // estimates how far down the list the view has reached.
                int pastVisibleItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                boolean topRowVerticalPosition = linearLayoutManager.findFirstVisibleItemPosition() == 0;
                boolean isTopRowMostTop = recyclerView.getChildAt(0).getTop() == 0;
                // isAtTop is true only when position 0 is the first visible row and its top edge
                // sits at 0.
                isAtTop = topRowVerticalPosition && isTopRowMostTop;
                // Only downward scrolls (positive dy) can trigger a load-more.
                if (dy > 0) {
                    if (canLoadMore && AppHelper.isNetworkAvailable(activity)) {
                        // Example: with 10 items, 4 children on screen and row 6 the first fully
                        // visible, 4 + 6 >= 10 starts a load.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Cleared before the page check, so once every page is loaded it stays
                            // false until the next request's callback sets it again.
                            canLoadMore = false;
                            // Example with totalCount 25: offsets 0, 10 and 20 are requested;
                            // after the third page pageOffset is 30 and no further request is
                            // made.
                            if (pageOffset < totalCount) {
                                if (adapter != null) {
                                    // a null entry is shown as the loader row
                                    reportees.add(null);
                                    adapter.notifyItemInserted(reportees.size() - 1);

                                    loadReportees(pageOffset, true);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Also set in onCreateView from the container; both refer to the host activity.
        activity = (Activity) context;
    }

    /**
     * Binds the shared list: non-null entries become member rows and null entries become the
     * loader row.
     */
    private class ReporteeAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List<ManagerReportee> items;
        /**
         * getItemViewType returns these codes, and createRowHolder and the holder use them to pick
         * the layout and the view lookups.
         */
        private final int viewTypeItem = 1;
        private final int viewTypeLoader = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent, viewType);
        }

        ReporteeAdapter(List<ManagerReportee> items) {
            this.inflater = LayoutInflater.from(activity);
            this.items = items;
        }

        /**
         * Picks the member-row layout for viewTypeItem and the loader layout for any other type,
         * then wraps the view in a holder that remembers the type.
         */
        public ReporteeViewHolder createRowHolder(ViewGroup parent, int viewType) {
            View inflatedLayout;
            int layoutResource;
            if (viewType == viewTypeItem) {
                layoutResource = R.layout.profile_team_row;
            } else {
                layoutResource = R.layout.vertical_loader;
            }
            inflatedLayout = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            ReporteeViewHolder reporteeViewHolder = new ReporteeViewHolder(inflatedLayout, viewType);
            return reporteeViewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ReporteeViewHolder rowHolder = (ReporteeViewHolder) holder;
            bindRow(rowHolder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the loader row added by the scroll listener.
            return (items.get(position) != null) ? viewTypeItem : viewTypeLoader;
        }

        public void bindRow(final ReporteeViewHolder vh, final int position) {
            // Loader rows have no fields to fill, so only member rows are bound.
            if (vh.viewType == viewTypeItem) {
                final ManagerReportee teamMember = items.get(position);
                final String userName = teamMember.getUserName();
                Integer scorePoint = teamMember.getPoints();
                final String courseCompleted = teamMember.getCompletedCourse();
                String ongoingCourse = teamMember.getOngoingCourse();
                final String designation = teamMember.getDesignation();
                final String team = teamMember.getTeam();
                String imageurl = teamMember.getImageUrl();
                // Missing points show "0"; blank course counts show "0" and blank designation or
                // team show "NA", as judged by AppHelper.isValidString.
                if (scorePoint != null)
                    vh.scorePoint.setText(scorePoint.toString());
                else
                    vh.scorePoint.setText("0");
                vh.usernameText.setText(userName);
                if (AppHelper.isValidString(courseCompleted)) {
                    vh.courseComplete.setText(courseCompleted);
                } else {
                    vh.courseComplete.setText("0");
                }

                if (AppHelper.isValidString(ongoingCourse)) {
                    vh.ongoingCourse.setText(ongoingCourse);
                } else {
                    vh.ongoingCourse.setText("0");
                }

                if (AppHelper.isValidString(designation)) {
                    vh.designation.setText(designation);
                } else {
                    vh.designation.setText("NA");
                }
                if (AppHelper.isValidString(team)) {
                    vh.teamText.setText(team);
                } else {
                    vh.teamText.setText("NA");
                }
                vh.topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the user id from the shared list at the position captured when
                        // this row was bound.
                        selectedUserId = reportees.get(position).getUserId();
                        try {
                            if (AppHelper.isNetworkAvailable(activity)) {
                                // The profile is fetched first and the profile screen opens only
                                // after the details arrive, with a blocking progress dialog
                                // meanwhile.
                                AppPreferences.showProgressDialog(activity, "");
                                ApiInterface apiService =
                                        RetrofitClient.createRetrofit().create(ApiInterface.class);

                                // The details URL is the base URL with the user id appended.
                                String reporteeDetailsUrl = ApiConstants.reporteeDetailsUrl + selectedUserId;
                                Call<JsonObject> callReporteeProfile = apiService.getDataCommon(reporteeDetailsUrl);
                                callReporteeProfile.clone().enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        // The dialog is hidden first, so an unsuccessful HTTP
                                        // status ends with only the dialog gone.
                                        AppPreferences.hideProgressDialog(activity);
                                        if (response != null && response.isSuccessful()) {
                                            JsonObject reporteeDataObject = response.body();
                                            // The JSON body is turned back into text and trimmed
                                            // so ContentParser can parse it; a blank result shows
                                            // a toast instead.
                                            String returnValue = reporteeDataObject.toString();
                                            returnValue = StringUtils.trimmed(returnValue);
                                            if (AppHelper.isValidString(returnValue)) {
                                                UserProfileDetailsPojo reporteeProfileData = new UserProfileDetailsPojo();
                                                try {
                                                    reporteeProfileData = ContentParser.parseUserDetails(returnValue);
                                                    // The parsed profile is stamped with the selected id
                                                    // and passed under memberResponseKey to a new
                                                    // ProfileActivityNew.
                                                    reporteeProfileData.setUserid(selectedUserId);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable(AppHelper.memberResponseKey, reporteeProfileData);
                                                    Intent intent = new Intent(activity, ProfileActivityNew.class);
                                                    intent.putExtras(bundle);
                                                    activity.startActivity(intent);
                                                } catch (Exception je) {
                                                    // A parse or launch error is only logged; the user
                                                    // sees nothing further.
                                                    ThrowableExtension.printStackTrace(je);
                                                }
                                            } else {
                                                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                        // As in the team load, an empty classified message falls
                                        // back to the generic error text.
                                        String type = ExceptionTypeResolver.classifyException(t, activity);
                                        String detailedErrorMessage = ErrorMessages.getErrorMessage(type, MlearningApplication.getInstance());
                                        AppPreferences.hideProgressDialog(activity);
                                        if (!"".equals(detailedErrorMessage)) {
                                            AppHelper.showErrorDialog(activity, detailedErrorMessage);
                                        } else {
                                            AppHelper.showErrorDialog(activity, activity.getString(R.string.something_wrong_msg));
                                        }
                                    }
                                });
                            } else {
                                AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
                            }

                        } catch (Exception exception) {
                            ThrowableExtension.printStackTrace(exception);
                        }
                    }

                });
                // The image load is skipped when the URL text contains "null", leaving the
                // layout's default image.
                if (!imageurl.contains("null")) {
                    try {
                        // Glide shows the user icon while loading and on error; the custom target
                        // below replaces the plain bitmap with a circular drawable.
                        Glide.with(activity)
                                .load(imageurl)
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable.user_icon_128)
                                .error(R.drawable.user_icon_128)
                                .into(new BitmapImageViewTarget(vh.profileImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        vh.profileImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    } catch (NullPointerException ne) {
                        AppHelper.logException(ne);
                    }
                }

                vh.messageMember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is titled with the member's name and sends to that member's
                        // user id.
                        showMessageDialog(userName, teamMember.getUserId());

                    }
                });

                vh.assignCourseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Course browsing opens in assign mode for this member, passing the course
                        // ids already assigned by the manager and the full assigned list.
                        selectedUserId = reportees.get(position).getUserId();
                        Intent i = new Intent(activity, BrowseCoursesActivity.class);
                        i.putExtra("IS_COURSE_ACTION", true);
                        i.putExtra("IS_ASSIGN_ACTION", true);
                        i.putExtra("TO_ASSIGN_USERID", selectedUserId);
                        i.putExtra("MANAGER_ASSIGN_IDS", reportees.get(position).getManagerAssignedCourseIds());
                        i.putExtra("ALL_ASSIGN_IDS", reportees.get(position).getTotalAssignedCourseIds());
                        activity.startActivity(i);
                    }
                });
            }
        }


        class ReporteeViewHolder extends RecyclerView.ViewHolder {
            private TextView usernameText;
            private TextView scorePoint;
            private TextView courseComplete;
            private TextView ongoingCourse;
            private TextView designation;
            private TextView teamText;
            private ImageView profileImage;
            private RelativeLayout topLayout;
            /**
             * Stays 0 for loader rows, which matches viewTypeLoader, since only item rows set it.
             */
            int viewType;
            private TextView messageMember;
            private LinearLayout assignCourseBtn;

            public ReporteeViewHolder(final View view, int viewType) {
                super(view);
                // Views are looked up only for member rows; a loader holder keeps them null and
                // bindRow never reads them.
                if (viewType == viewTypeItem) {
                    usernameText = (TextView) view.findViewById(R.id.username_text);
                    scorePoint = (TextView) view.findViewById(R.id.score_point);
                    courseComplete = (TextView) view.findViewById(R.id.course_complete);
                    ongoingCourse = (TextView) view.findViewById(R.id.ongoing_course);
                    designation = (TextView) view.findViewById(R.id.designation);
                    teamText = (TextView) view.findViewById(R.id.team);
                    profileImage = (ImageView) view.findViewById(R.id.profile_image);
                    topLayout = (RelativeLayout) view.findViewById(R.id.top);
                    messageMember = (TextView) view.findViewById(R.id.message_member);
                    assignCourseBtn = (LinearLayout) view.findViewById(R.id.assignCourseBtn);
                    this.viewType = viewTypeItem;
                }
            }
        }
    }

    /**
     * Runs off the main thread to replace the cached team rows with the list passed to execute.
     */
    private class SaveTeamTask extends AsyncTask {
        @Override
        protected Void doInBackground(Object[] params) {
            // The first parameter is the list passed to execute in the response callback.
            List<ManagerReportee> teamList = (List<ManagerReportee>) params[0];
            return saveTeamInBackground(teamList);
        }

        @Override
        protected void onPostExecute(Object resp) {
            onSaved((Void) resp);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SafeVarargs
        final protected Void saveTeamInBackground(List... teamList) {
            // All cached team rows are deleted before saving, so pages dropped from the list leave
            // the cache too.
            LocalContentStore.deleteRows(activity,
                    PalmLeafContentProvider.managersTeamMembersUri,
                    null,
                    null);
            // A null list leaves the cache empty after the delete.
            if (teamList[0] != null) {
                LocalContentStore.saveUserProgressList(teamList[0], activity);
            }
            return null;
        }

        /**
         * Does nothing beyond the base post-execute step; nothing in the fragment waits for the
         * save.
         */
        protected void onSaved(Void resp) {
            super.onPostExecute(resp);
        }
    }

    /**
     * Reuses the generic input layout with its list hidden and its text field shown; the dialog is
     * stored in inputDialog because the close and send listeners refer to it and only run after it
     * is assigned below.
     */
    void showMessageDialog(String userName, final String receiverUserId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.user_info_input_view, null);
        RecyclerView li = (RecyclerView) dialogView.findViewById(R.id.list);
        ImageView close = (ImageView) dialogView.findViewById(R.id.btn_close);
        final MCEditText input = (MCEditText) dialogView.findViewById(R.id.take_input);
        MCTextView title = (MCTextView) dialogView.findViewById(R.id.title);
        MCTextView done = (MCTextView) dialogView.findViewById(R.id.done);
        title.setText(userName);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
        input.setHint(R.string.write_something);
        input.setVisibility(View.VISIBLE);
        li.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so text made only of spaces is rejected with the no-empty
                // toast.
                final String val = input.getText().toString().trim();
                if (!val.equals("")) {
                    if (AppHelper.isNetworkAvailable(activity)) {
                        // The text is URL-encoded before sending, and the dialog is passed on so
                        // that only a successful send dismisses it.
                        sendMessage(receiverUserId, AppHelper.encodeUrl(activity, val), inputDialog);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.no_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setView(dialogView);
        inputDialog = builder.create();
        inputDialog.show();
    }

    /**
     * Posts the message to the company URL plus the send-alert path, showing a progress dialog
     * until the answer arrives.
     */
    private void sendMessage(String receiverUserId, String message, final AlertDialog alertDialog) {
        String companyUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext());
        String sendAlertFinalUrl = companyUrl + ApiConstants.sendAlertUrl;

        ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<MemberMessagePojo> call = apiService.sendMessageToMember(sendAlertFinalUrl, receiverUserId, message);
        AppPreferences.showProgressDialog(activity, "");
        call.clone().enqueue(new Callback<MemberMessagePojo>() {
            @Override
            public void onResponse(Call<MemberMessagePojo> call, Response<MemberMessagePojo> response) {
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful()) {
                    MemberMessagePojo respo = response.body();
                    if (respo != null) {
                        // Unlike the team load, the status here is compared case-sensitively.
                        if (respo.getAuthenticationStatus().getStatus().equals("Success")) {
                            // Success closes the input dialog and confirms with a toast; every
                            // other outcome leaves the dialog open with its text, so the user can
                            // send again.
                            alertDialog.dismiss();
                            Toast.makeText(activity, activity.getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();
                        } else {
                            AppHelper.showUserStatusDialog(activity, respo.getStatus().getUserStatus());
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MemberMessagePojo> call, Throwable t) {
                // Any failure, whatever its cause, gives the same generic toast.
                AppPreferences.hideProgressDialog(activity);
                Toast.makeText(activity, activity.getString(R.string.something_wrong_msg), Toast.LENGTH_SHORT).show();
            }
        });


    }

}
