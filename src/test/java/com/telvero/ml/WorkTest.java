/*
 * Robolectric tests drive the approval inbox, task manager, own-application list, bot chat,
 * request search and travel request wizard from start to finish against the base class's `server`,
 * whose JSON data a test may edit before a screen loads and reads back afterwards through
 * `approvalRequest` and `status`. Most tests sign in, then build an activity from an intent: one
 * written by hand, one taken from a notification that `pushed` makes the messaging service post,
 * or the next intent a screen started after a tap. They tap views, wait on conditions over
 * adapters, pagers and server data, then assert on the shown text and the stored JSON. `@Config`
 * turns on the two shadows, `DeviceLocationSettings` and `DeviceGeocoder`, only in the tests that
 * need the location settings check answered or an address found. Helpers locate pager pages,
 * wizard fragments and list rows by their shown text.
 */
package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.ApprovalActivity;
import com.telvero.ml.activities.ApprovalCommentActivity;
import com.telvero.ml.activities.ApprovalManagerActivity;
import com.telvero.ml.activities.ApprovalRequestDescriptionActivity;
import com.telvero.ml.activities.ApprovalRequestDescription_V2_Activity;
import com.telvero.ml.activities.ApprovalsListActivity;
import com.telvero.ml.activities.BotActionActivity;
import com.telvero.ml.activities.BotSubListActivity;
import com.telvero.ml.activities.SearchResultActivity;
import com.telvero.ml.activities.TaskManagerAction;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.contentprovider.AppDatabaseHelper;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.travelbot.TravelRequestActivity;
import com.telvero.ml.travelbot.Itinerary.ItineraryFragment;
import com.telvero.ml.travelbot.Itinerary.TravelCitySearchActivity;
import com.telvero.ml.travelbot.accommodation.AccommodationFragment;
import com.telvero.ml.travelbot.preferences.TravelPreferencesActivity;
import com.telvero.ml.travelbot.purpose.TravelPurposeFragment;
import com.telvero.ml.travelbot.summary.SummaryFragment;
import com.telvero.ml.travelbot.tripneeds.TripNeedsFragment;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.PalmLeafDatabaseHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.fragments.RequestSearchFragment;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvero.ml.vo.approval2.BotButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Approvals, the task manager, own applications, bots and the travel request wizard. */
public class WorkTest extends AppTestBase {

    /**
     * Approves two travel requests and rejects the third in one inbox. Along the way it checks
     * that the home cards of the handled requests are gone, and that a request of another category
     * is left alone.
     */
    @Test
    public void managerApprovesTwoTravelRequestsAndRejectsOneFromTheInbox() throws Exception {
        // Both card rows are written to `HOME_CARD_BUZZ` straight through `AppDatabaseHelper` at
        // version 19. Later they are read back through the content provider's `homeCardBuzzUri`,
        // so the test sees what the app itself would see.
        ApprovalsListActivity summary = openApprovalSummary();
        // The home screen's cards of the two requests, as an approval push leaves them.
        for (String id : List.of("TR-1", "TR-2")) {
            ContentValues card = new ContentValues();
            card.put("ID", "card-" + id);
            card.put("requestId", id);
            new AppDatabaseHelper(summary, "PALMLEAF_CP", null, 19).getWritableDatabase().insert("HOME_CARD_BUZZ", null, card);
        }
        RecyclerView categories = summary.findViewById(R.id.approval_list_Recycle_View);
        // The summary fills asynchronously. Its adapter is read only after it exists and holds the
        // two categories.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        settle();
        // Category names and their counts share one text list: the travel category counts 3
        // requests and the purchase category counts 1. The list itself is put into the failure
        // message, so a mismatch shows what was on screen.
        assertTrue(texts(categories).toString(), texts(categories).containsAll(List.of("Travel", "3", "Purchase requests", "1")));

        ApprovalManagerActivity inbox = openInbox(summary, 0);
        RecyclerView list = inbox.findViewById(R.id.recy_apporval_list);
        // Long press selects the first request; a tap then adds the second; the tick approves both.
        list.getChildAt(0).findViewById(R.id.request_item).performLongClick();
        list.getChildAt(1).findViewById(R.id.request_item).performClick();
        assertEquals("2", ((TextView) inbox.findViewById(R.id.headerInitials)).getText().toString());
        inbox.findViewById(R.id.tickMenu).performClick();
        // After both approvals only TR-3 is left, so exactly one row remains. `settle` runs before
        // `getChildAt(0)` so the row being pressed is the one laid out after the removal.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        settle();
        list.getChildAt(0).findViewById(R.id.request_item).performLongClick();
        inbox.findViewById(R.id.crossMenu).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);

        // Traced end state: the two approved requests end at 2000 and the rejected one at 4000.
        // Every home card is gone, while PRF-1 from the purchase tab keeps 3040 because no action
        // touched it.
        assertEquals(2000, status("TR-1"));
        assertEquals(2000, status("TR-2"));
        assertEquals(4000, status("TR-3"));
        try (Cursor cards = summary.getContentResolver().query(PalmLeafContentProvider.homeCardBuzzUri, null, null, null, null)) {
            assertEquals(0, cards.getCount());
        }
        assertEquals(3040, status("PRF-1"));
    }

    /**
     * A tap on the second inbox row opens the detail pager at that row's position. Only the
     * request on the current page is approved, and the inbox then drops from three rows to two.
     */
    @Test
    public void requestDetailPagerShowsEachRequestAndApprovesTheOneOnScreen() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 0);
        RecyclerView list = inbox.findViewById(R.id.recy_apporval_list);
        // Tapping the row at index 1 should open the pager at item 1, which is asserted right
        // after the detail activity is built from the intent the inbox started.
        list.getChildAt(1).findViewById(R.id.request_item).performClick();
        ApprovalRequestDescriptionActivity detail = Robolectric.buildActivity(ApprovalRequestDescriptionActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Pages load their request asynchronously. The wait needs both that the page view exists
        // and that it shows its purpose text before its buttons are looked up.
        waitUntil(() -> page(pager, 1) != null && texts(page(pager, 1)).contains("Trade fair"));
        assertTrue(texts(page(pager, 1)).containsAll(List.of("Lena Fischer", "Travel to Berlin", "Purpose")));
        assertTrue(texts(page(pager, 0)).containsAll(List.of("Ravi Kumar", "Travel to Pune", "Client visit")));

        // `action_button_lay` holds one child per action the server lists, in order. Index 0 is
        // the approve button, which the label check confirms before it is clicked.
        ViewGroup buttons = page(pager, 1).findViewById(R.id.action_button_lay);
        assertEquals("Approve", ((TextView) buttons.getChildAt(0).findViewById(R.id.action)).getText().toString());
        buttons.getChildAt(0).findViewById(R.id.action).performClick();

        // The detail closes itself after the action. TR-2 moves to 2000 while TR-1 on page 0 keeps
        // 3040, which proves that only the visible page's request was sent.
        waitUntil(detail::isFinishing);
        assertEquals(2000, status("TR-2"));
        assertEquals(3040, status("TR-1"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Row 0 of the purchase tab opens `ApprovalRequestDescription_V2_Activity`, not the travel
     * detail screen. On its single page the first button is the delivery action and the second
     * rejects, which sets PRF-1 to 4000.
     */
    @Test
    public void purchaseRequestOpensInItsOwnPagerAndIsRejectedThere() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 1);
        // The purchase list sits on tab 1 of the inbox's pager. It is found through `page()`,
        // since the activity-level `findViewById` used for tab 0 would return the travel tab's
        // list.
        RecyclerView list = page(inbox.findViewById(R.id.viewpager), 1).findViewById(R.id.recy_apporval_list);
        list.getChildAt(0).findViewById(R.id.request_item).performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ApprovalRequestDescription_V2_Activity.class.getName(), opened.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ApprovalRequestDescription_V2_Activity.class, opened).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitUntil(() -> page(pager, 0) != null && texts(page(pager, 0)).contains("Laptops for the sales team"));
        ViewGroup buttons = page(pager, 0).findViewById(R.id.action_button_lay);
        assertEquals("Delivered here", ((TextView) buttons.getChildAt(0).findViewById(R.id.action)).getText().toString());

        buttons.getChildAt(1).findViewById(R.id.action).performClick();

        waitUntil(detail::isFinishing);
        assertEquals(4000, status("PRF-1"));
    }

    /**
     * Completing a purchase request on the spot records where the device is.
     * `DeviceLocationSettings` answers the settings check, and `DeviceGeocoder` turns the GPS
     * reading into an address, whose parts are stored beside the coordinates.
     */
    @Test
    @Config(shadows = {DeviceLocationSettings.class, DeviceGeocoder.class})
    public void purchaseRequestCompletedWhereTheManagerStandsSendsThatPlace() throws Exception {
        // The manager has allowed the app the device's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 1);
        RecyclerView list = page(inbox.findViewById(R.id.viewpager), 1).findViewById(R.id.recy_apporval_list);
        Activity detail = openPurchaseRequest(inbox, list);
        ViewPager pager = detail.findViewById(R.id.viewpager);

        ((ViewGroup) page(pager, 0).findViewById(R.id.action_button_lay)).getChildAt(0).findViewById(R.id.action).performClick();
        settle();
        // The location reported after the tap is the one stored. Coordinates are compared with a
        // tolerance of 1e-9 because they travel as JSON doubles.
        deviceIsAt(detail, 19.0176, 72.8562);

        // The pager empties once its only request is handled. The inbox list on tab 1 empties too,
        // and PRF-1 moves to 2020 rather than the 2000 that plain approval gives.
        waitUntil(() -> pager.getAdapter().getCount() == 0);
        assertEquals("Completed.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(2020, status("PRF-1"));
        JsonObject place = approvalRequest("PRF-1").getAsJsonObject("completedAtLocation");
        assertEquals(19.0176, place.get("latitude").getAsDouble(), 1e-9);
        assertEquals(72.8562, place.get("longitude").getAsDouble(), 1e-9);
        // `fullAddress` equals the second address line `DeviceGeocoder` sets, not its first. City,
        // state and country come from that shadow's locality, admin area and country name.
        assertEquals("Lower Parel, Mumbai 400013", place.get("fullAddress").getAsString());
        assertEquals("Mumbai", place.get("city").getAsString());
        assertEquals("Maharashtra", place.get("state").getAsString());
        assertEquals("India", place.get("country").getAsString());
    }

    /**
     * Without the permission, the completion action first shows the app's own explanation dialog.
     * "Not now" requests nothing and sends nothing, while "Continue" asks the system with request
     * code 112 and completes only after a location arrives. `DeviceGeocoder` is not on in this
     * test.
     */
    @Test
    @Config(shadows = DeviceLocationSettings.class)
    public void completingAtAPlaceAsksForTheLocationPermissionAndSendsNothingUntilItIsGiven() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 1);
        Activity detail = openPurchaseRequest(inbox, page(inbox.findViewById(R.id.viewpager), 1).findViewById(R.id.recy_apporval_list));
        View delivered = ((ViewGroup) page(detail.findViewById(R.id.viewpager), 0).findViewById(R.id.action_button_lay))
                .getChildAt(0).findViewById(R.id.action);

        // Not now: the dialog closes and nothing is asked or sent.
        delivered.performClick();
        // The latest dialog is expected to be a `PermissionDialog`. The cast fails the test if the
        // tap showed anything else.
        PermissionDialog ask = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The dialog's message is four pieces joined with no separators: the action string, the
        // app name, the requires-permission string and the location string. The check is a plain
        // substring of all shown text.
        assertTrue(texts(ask.getWindow().getDecorView()).toString().contains(
                detail.getString(R.string.for_completing_action_) + AppHelper.getAppName(detail)
                        + detail.getString(R.string.requires_permission) + detail.getString(R.string.access_location)));
        ask.findViewById(R.id.permission_not_now).performClick();
        settle();
        assertFalse(ask.isShowing());
        // `getLastRequestedPermission` staying null proves "Not now" never reached the system
        // request.
        assertNull(shadowOf(detail).getLastRequestedPermission());

        // Continue: the system asks; once given, the place is taken. The host's geocoder knows no
        // address, so only the coordinates go.
        delivered.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_continue).performClick();
        // Code 112 is the request code the screen passes to the system. The same code is handed
        // back in the next call, which the screen likely uses to route the result.
        assertEquals(112, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The permission is granted on the application first, then the result callback is invoked
        // directly with the granted state. This way any permission check the screen makes inside
        // that callback also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.onRequestPermissionsResult(112, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting alone sends nothing. PRF-1 stays at 3040 until a location is delivered after
        // `settle` lets the location request register.
        assertEquals(3040, status("PRF-1"));
        settle();
        deviceIsAt(detail, 28.6139, 77.209);

        waitUntil(() -> status("PRF-1") == 2020);
        JsonObject place = approvalRequest("PRF-1").getAsJsonObject("completedAtLocation");
        assertEquals(28.6139, place.get("latitude").getAsDouble(), 1e-9);
        // Without the geocoder shadow no address is found. The stored place then has coordinates
        // but no `city` key, and the object is printed in the failure message.
        assertFalse(place.toString(), place.has("city"));
    }

    /**
     * The comment screen opened from a request's detail lists the existing comment and appends
     * each one sent. The server's copy of TR-1 is then checked for all three, the last with the
     * sender's `user_id`.
     */
    @Test
    public void commentsOnARequestAreReadAndAddedFromItsDetail() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 0);
        ((RecyclerView) inbox.findViewById(R.id.recy_apporval_list)).getChildAt(0).findViewById(R.id.request_item).performClick();
        ApprovalRequestDescriptionActivity detail = Robolectric.buildActivity(ApprovalRequestDescriptionActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitUntil(() -> page(pager, 0) != null && texts(page(pager, 0)).contains("Client visit"));
        page(pager, 0).findViewById(R.id.approval_comment).performClick();
        // The comment screen is started for a result, so its intent is taken with
        // `getNextStartedActivityForResult`, not `getNextStartedActivity`.
        ApprovalCommentActivity comments = Robolectric.buildActivity(ApprovalCommentActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.comments_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        settle();
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Ravi Kumar", "Hotel is booked already.")));

        for (String text : List.of("Which hotel?", "Fine, go ahead.")) {
            ((TextView) comments.findViewById(R.id.message_input)).setText(text);
            // `before` is read fresh in each pass and is effectively final, so the lambda can
            // capture it. Each send must then add exactly one row, which takes the count from 1 to
            // 2 to 3.
            int before = list.getAdapter().getItemCount();
            comments.findViewById(R.id.send_button).performClick();
            waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
        }

        // One seeded comment plus two sent makes 3. Index 2 is the last one sent, so its text and
        // the signed-in user's id "101" show that comments are appended in order.
        assertEquals(3, approvalRequest("TR-1").getAsJsonArray("comments").size());
        JsonObject last = approvalRequest("TR-1").getAsJsonArray("comments").get(2).getAsJsonObject();
        assertEquals("Fine, go ahead.", last.get("text").getAsString());
        assertEquals("101", last.get("user_id").getAsString());
        settle();
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Which hotel?", "Fine, go ahead.")));
    }

    /**
     * A task push's notification opens the task manager on the task list from the push's URL.
     * Marking the second task done sets it to 2000, leaves TK-1 at 3040 and shrinks the list to
     * one row.
     */
    @Test
    public void taskPushOpensTheTaskManagerWhereATaskIsMarkedDone() throws Exception {
        signIn(ASHA);
        // The notification id 6675 is the one looked up for this source. The list path carries
        // `category=task`, which selects the task requests on the server.
        Intent opened = pushed("TASK_MANAGER", 6675, "bot/api/v1/user/approval/requests?category=task", "TK-2");
        TaskManagerAction tasks = Robolectric.buildActivity(TaskManagerAction.class, opened).setup().get();
        RecyclerView list = tasks.findViewById(R.id.recy_apporval_list);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        settle();
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Visit the Andheri store", "Check the display at Bandra")));

        list.getChildAt(1).findViewById(R.id.request_item).performClick();
        Activity detail = Robolectric.buildActivity(ApprovalRequestDescription_V2_Activity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> page(pager, 1) != null && texts(page(pager, 1)).contains("Done"));
        ((ViewGroup) page(pager, 1).findViewById(R.id.action_button_lay)).getChildAt(0).findViewById(R.id.action).performClick();

        waitUntil(detail::isFinishing);
        assertEquals(2000, status("TK-2"));
        assertEquals(3040, status("TK-1"));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * With no active network, the task manager shows the connection error and finishes during
     * `onCreate`. Only `create()` runs, then `destroy()`, so the screen goes from created to
     * destroyed without start or resume. This is the path the test checks for a crash.
     */
    @Test
    public void taskPushTappedOfflineSaysSoAndTheTaskManagerClosesWithoutACrash() throws Exception {
        signIn(ASHA);
        Intent opened = pushed("TASK_MANAGER", 6675, "bot/api/v1/user/approval/requests?category=task", "TK-2");
        // The network is removed after the push is handled but before the screen is created, so
        // only the screen's own start-up sees it offline.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The screen finishes in onCreate, so it is destroyed without ever being resumed.
        org.robolectric.android.controller.ActivityController<TaskManagerAction> screen =
                Robolectric.buildActivity(TaskManagerAction.class, opened).create();
        assertTrue(screen.get().isFinishing());
        assertTrue(alertSaying(screen.get().getString(R.string.internet_connect_error)));
        screen.destroy();
    }

    /**
     * An application-update push opens the user's own applications. Recalling the pending leave
     * removes it from the list and sets LV-1 to 4100, while the approved one stays shown.
     */
    @Test
    public void requestUpdatePushOpensTheOwnApplicationsWhereAPendingOneIsRecalled() throws Exception {
        signIn(ASHA);
        Intent opened = pushed("REQUEST_UPDATE", 6676, "bot/api/v1/user/applications?category=leave", "LV-1");
        ApprovalActivity applications = Robolectric.buildActivity(ApprovalActivity.class, opened).setup().get();
        RecyclerView list = applications.findViewById(R.id.bodyMainView);
        waitUntil(() -> list.getAdapter() != null);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).containsAll(List.of("Pending", "24 Dec - 26 Dec")));

        // Edit on a pending application asks for confirmation. The support `AlertDialog`'s
        // positive button confirms the recall.
        list.getChildAt(0).findViewById(R.id.editApplication).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(4100, status("LV-1"));
        settle();
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Approved", "10 Nov")));
    }

    /**
     * Two PDF attachments on the same application row each download and then open their own file.
     * The test checks the bytes of the file the opened activity is given, not just its name.
     */
    @Test
    public void ownApplicationsTwoPdfsEachDownloadAndOpenTheirOwnFile() throws Exception {
        // Asha's pending leave carries two PDFs: a price list and a quotation.
        com.google.gson.JsonArray details = approvalRequest("LV-1").getAsJsonArray("details");
        // Only the quotation is added to the server's media files here. The price list row points
        // at a file name that must already be in `media_files`.
        details.add(attachment("Price list", "price-list-2027.pdf", "application/pdf"));
        details.add(quotation());
        // Both permissions are granted before the screen starts, so no permission dialog comes
        // between the taps and the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        signIn(ASHA);
        Intent opened = pushed("REQUEST_UPDATE", 6676, "bot/api/v1/user/applications?category=leave", "LV-1");
        ApprovalActivity applications = Robolectric.buildActivity(ApprovalActivity.class, opened).setup().get();
        RecyclerView list = applications.findViewById(R.id.bodyMainView);
        waitUntil(() -> list.getAdapter() != null);
        settle();
        ViewGroup rows = list.getChildAt(0).findViewById(R.id.finalApplyInfo);

        // Each row downloads its file on the first tap and opens that same file on the next.
        String[] contents = {"%PDF-1.4 Price list 2027", "%PDF-1.4 Quotation"};
        for (int i = 0; i < 2; i++) {
            // The two attachments were appended last to `details`, so they are the last two
            // children of `finalApplyInfo`. For example, with 5 children, i=0 takes child 3 and
            // i=1 takes child 4.
            View row = rows.getChildAt(rows.getChildCount() - 2 + i);
            row.findViewById(R.id.download_root_layout).performClick();
            // The download icon turning `GONE` is the sign that the file is stored. Only then does
            // the second tap open it instead of downloading again.
            waitUntil(() -> row.findViewById(R.id.iv_download).getVisibility() == View.GONE);
            row.findViewById(R.id.download_root_layout).performClick();
            // The opened activity carries the local path in its "file" extra. Reading that path
            // and matching each row's own prefix shows the second PDF did not open the first's
            // file.
            String file = shadowOf(applications).getNextStartedActivity().getStringExtra("file");
            assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(file).toPath())).startsWith(contents[i]));
        }
    }

    /**
     * The leave bot shows its first question with option buttons, takes the first option, then two
     * typed answers. It then sends one new approval request that records the option's value rather
     * than its label.
     */
    @Test
    public void leaveBotAsksItsQuestionsAndSendsTheAnswersForApproval() throws Exception {
        signIn(ASHA);
        // As BotLauncher.launchBot starts it from the "#" tab's #LeaveRequest entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BotActionActivity.class)
                .putExtra("BOT_ID", "b-1").putExtra("is_survey_poll", false).putExtra("COLOR_ID", "#2E7D32")
                .putExtra("Application", "#LeaveRequest").putExtra("IS_CREATE_TASK", false);
        BotActionActivity bot = Robolectric.buildActivity(BotActionActivity.class, intent).setup().get();
        RecyclerView chat = bot.findViewById(R.id.bodyMainView);
        // The bot's first message arrives asynchronously. The chat must hold exactly that one
        // message before its options are read.
        waitUntil(() -> chat.getAdapter() != null && chat.getChildCount() == 1);
        settle();
        ViewGroup options = chat.getChildAt(0).findViewById(R.id.bot_options);
        assertEquals("Sick leave", ((TextView) options.getChildAt(1)).getText().toString());
        options.getChildAt(0).performClick();
        // `settle` before each answer lets the bot post its next question, so each typed text
        // answers the question then on screen.
        for (String answer : List.of("24 Dec - 26 Dec", "Family wedding")) {
            settle();
            ((TextView) bot.findViewById(R.id.typeMessage)).setText(answer);
            bot.findViewById(R.id.send_btn).performClick();
        }

        // The server's `approval_requests` array grows from eight to nine, so the new request is
        // at index 8. Its requester is "101" and its status starts at 3040, like the other
        // untouched requests.
        waitUntil(() -> server.data().getAsJsonArray("approval_requests").size() == 9);
        JsonObject sent = server.data().getAsJsonArray("approval_requests").get(8).getAsJsonObject();
        assertEquals("101", sent.get("requester").getAsString());
        assertEquals(3040, sent.get("status").getAsInt());
        assertEquals("[casual, 24 Dec - 26 Dec, Family wedding]", values(sent.getAsJsonArray("details")).toString());
        settle();
        assertTrue(texts(chat).toString(), texts(chat).containsAll(List.of("Casual leave", "24 Dec - 26 Dec", "Family wedding")));
    }

    /**
     * In the "#" tab of the home screen, the #HR entry opens a sub-list of bots rather than a bot.
     * Picking #ITHelpdesk there starts `BotActionActivity` with `BOT_ID` "b-2".
     */
    @Test
    public void groupBotOfTheHashtagTabOpensItsSubListWhereABotIsOpened() throws Exception {
        signIn(ASHA);
        MainDrawerActivity home = launchHome();
        ListView directory = homeTab(home, "#").getView().findViewById(R.id.hashtag);
        waitUntil(() -> found(directory, "#HR") >= 0);
        // `getView` with a null convert view builds a fresh row, and the adapter's click listener
        // is on its `mainLay`. A row need not be on screen for this to work.
        directory.getAdapter().getView(found(directory, "#HR"), null, directory).findViewById(R.id.mainLay).performClick();

        Intent subList = shadowOf(home).getNextStartedActivity();
        assertEquals(BotSubListActivity.class.getName(), subList.getComponent().getClassName());
        BotSubListActivity screen = Robolectric.buildActivity(BotSubListActivity.class, subList).setup().get();
        ListView bots = screen.findViewById(R.id.hashtag);
        waitUntil(() -> bots.getAdapter() != null && bots.getAdapter().getCount() == 2);
        assertTrue(found(bots, "#LeaveRequest") >= 0 && found(bots, "#ITHelpdesk") >= 0);

        bots.getAdapter().getView(found(bots, "#ITHelpdesk"), null, bots).findViewById(R.id.mainLay).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BotActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b-2", opened.getStringExtra("BOT_ID"));
    }

    /**
     * A poll push's extras open the poll in `BotActionActivity` as a single message of three
     * options. Tapping the second records the vote under the user id and question id on the
     * server.
     */
    @Test
    public void pollPushOpensThePollInTheBotScreenAndTheVoteIsCounted() throws Exception {
        signIn(ASHA);
        // The extras ComvivaFirebaseMessagingService.addBotExtras gives a poll push.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BotActionActivity.class)
                .putExtra("is_survey_poll", true).putExtra("source", "POLL").putExtra("BOT_ID", "p-1")
                .putExtra("Application", "Team outing");
        BotActionActivity bot = Robolectric.buildActivity(BotActionActivity.class, intent).setup().get();
        RecyclerView chat = bot.findViewById(R.id.bodyMainView);
        waitUntil(() -> chat.getAdapter() != null && chat.getChildCount() == 1);
        settle();
        ViewGroup options = chat.getChildAt(0).findViewById(R.id.bot_options);
        // `texts(options)` gives exactly the three option labels in order, so this checks both
        // their content and their count.
        assertEquals(List.of("Beach", "Hills", "City tour"), texts(options));

        options.getChildAt(1).performClick();

        // The wait is on the poll gaining a `votes` object at all. The chosen option at index 1 is
        // then stored as "o2" under user "101" and question "q1".
        waitUntil(() -> server.data().getAsJsonArray("polls").get(0).getAsJsonObject().has("votes"));
        JsonObject votes = server.data().getAsJsonArray("polls").get(0).getAsJsonObject().getAsJsonObject("votes");
        assertEquals("o2", votes.getAsJsonObject("101").get("q1").getAsString());
        settle();
        assertTrue(texts(chat).toString(), texts(chat).contains("Hills"));
    }

    /**
     * Search for "leave" shows the #LeaveRequest bot as the only group on the request-search tab.
     * Clicking it starts that bot with `BOT_ID` "b-1".
     */
    @Test
    public void requestSearchFindsTheMatchingBotAndOpensIt() throws Exception {
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("search_text", "leave");
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ViewPager tabs = search.findViewById(R.id.viewpager);
        int tab = 0;
        // The tab index is found by the fragment type `getItem` returns, so the test does not
        // depend on where the request tab sits among the others.
        while (!(((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab) instanceof RequestSearchFragment)) {
            tab++;
        }
        tabs.setCurrentItem(tab);
        // `tab` changes in the loop, so a final copy is made for the lambdas below to capture.
        int requestsTab = tab;
        waitUntil(() -> page(tabs, requestsTab) != null
                && ((ExpandableListView) page(tabs, requestsTab).findViewById(R.id.requests)).getAdapter() != null);
        ExpandableListView found = page(tabs, requestsTab).findViewById(R.id.requests);
        assertEquals(1, found.getExpandableListAdapter().getGroupCount());
        assertEquals("#LeaveRequest", found.getExpandableListAdapter().getGroup(0).toString());

        // The expandable list's flat position 0 is the single group. `performItemClick` on it
        // reaches the list's click handling the way a tap on that row would.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(BotActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b-1", opened.getStringExtra("BOT_ID"));
    }

    /**
     * Two error paths on the detail pager. An action on a request already set to 2000 on the
     * server shows the server's message and keeps the screen open. Reject with a blank comment
     * sends nothing, while a typed comment rejects and is stored as `actionText`.
     */
    @Test
    public void rejectNeedsACommentAndAnActionOnAHandledRequestShowsTheServersMessage() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 0);
        ((RecyclerView) inbox.findViewById(R.id.recy_apporval_list)).getChildAt(0).findViewById(R.id.request_item).performClick();
        ApprovalRequestDescriptionActivity detail = Robolectric.buildActivity(ApprovalRequestDescriptionActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // Both pages must be loaded before TR-2 is changed on the server, so the buttons shown are
        // the ones from the first load.
        waitUntil(() -> page(pager, 0) != null && texts(page(pager, 0)).contains("Client visit")
                && page(pager, 1) != null && texts(page(pager, 1)).contains("Trade fair"));

        // Approved meanwhile elsewhere: the server refuses and the screen says why.
        approvalRequest("TR-2").addProperty("status", 2000);
        ((ViewGroup) page(pager, 1).findViewById(R.id.action_button_lay)).getChildAt(0).findViewById(R.id.action).performClick();
        waitUntil(() -> alertSaying("This request has already been handled."));
        assertFalse(detail.isFinishing());

        // Reject asks for a comment; a blank one sends nothing.
        View reject = ((ViewGroup) page(pager, 0).findViewById(R.id.action_button_lay)).getChildAt(1).findViewById(R.id.action);
        // Button index 1 on page 0 is reject. It opens a comment dialog that is confirmed empty
        // first, and TR-1 still reads 3040 after `settle`.
        reject.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(3040, status("TR-1"));
        reject.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) findEditText(ask.getWindow().getDecorView())).setText("Too expensive");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> status("TR-1") == 4000);
        assertEquals("Too expensive", approvalRequest("TR-1").get("actionText").getAsString());
    }

    /**
     * Recalling LV-2, already approved on the server, shows the server's message. LV-2 keeps 2000
     * and both rows stay in the list.
     */
    @Test
    public void recallingAnApplicationAlreadyDecidedShowsTheServersMessage() throws Exception {
        signIn(ASHA);
        Intent opened = pushed("REQUEST_UPDATE", 6676, "bot/api/v1/user/applications?category=leave", "LV-2");
        ApprovalActivity applications = Robolectric.buildActivity(ApprovalActivity.class, opened).setup().get();
        RecyclerView list = applications.findViewById(R.id.bodyMainView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The second row may be off screen, so the list is scrolled and settled before
        // `findViewByPosition(1)` can return its view.
        list.scrollToPosition(1);
        settle();
        View decided = list.getLayoutManager().findViewByPosition(1);
        assertTrue(texts(decided).toString(), texts(decided).contains("Approved"));

        decided.findViewById(R.id.editApplication).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> alertSaying("This application has already been decided."));
        assertEquals(2000, status("LV-2"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Edit on the pending travel application opens the wizard with the request as stored. The
     * purpose is shown but locked, and the leg's destination and mode are changed. Only TR-3 is
     * rewritten on the server, with its purpose and its 3040 status kept, while TR-1's leg still
     * reads "Air".
     */
    @Test
    public void ownTravelApplicationIsEditedInTheWizardFromItsEditButton() throws Exception {
        // Edit opens the wizard on the request as it stands; its purpose is fixed, its itinerary not.
        TravelRequestActivity wizard = editTrainingTrip().get();
        View purpose = fragment(wizard, TravelPurposeFragment.class).getView();
        assertEquals("Training", ((TextView) purpose.findViewById(R.id.purposeInputBox)).getText().toString());
        assertFalse(purpose.findViewById(R.id.purposeInputBox).isEnabled());
        purpose.findViewById(R.id.nextBtn).performClick();

        // Itinerary: to Pune instead of Chennai, by train.
        RecyclerView legs = fragment(wizard, ItineraryFragment.class).getView().findViewById(R.id.itineraryRecycler);
        settle();
        assertTrue(texts(legs).toString(), texts(legs).containsAll(List.of("Mumbai", "Chennai", "Air")));
        // The typed text "Pun" is a search query. `pickCity` takes whatever city comes first in
        // the results, which the later check expects to be Pune.
        pickCity(wizard, legs.getChildAt(0).findViewById(R.id.toCityBtn), "Pun");
        legs.getChildAt(0).findViewById(R.id.modeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();

        // Summary: the preferences are the request's own; the change is sent.
        View summary = tickedSummary(wizard);
        summary.findViewById(R.id.nextBtn).performClick();

        waitUntil(wizard::isFinishing);
        assertEquals("Your travel request is updated.", ShadowToast.getTextOfLatestToast());
        JsonObject travel = approvalRequest("TR-3").getAsJsonObject("travel");
        JsonObject leg = travel.getAsJsonArray("travelItineraries").get(0).getAsJsonObject();
        assertEquals("Pune", leg.getAsJsonObject("destinationLocationDetails").get("city").getAsString());
        assertEquals("Train", leg.get("travelMode").getAsString());
        assertEquals("Training", travel.get("travelPurpose").getAsString());
        assertEquals(3040, status("TR-3"));
        assertEquals("Air", approvalRequest("TR-1").getAsJsonObject("travel").getAsJsonArray("travelItineraries")
                .get(0).getAsJsonObject().get("travelMode").getAsString());
    }

    /**
     * When TR-3 has no stored preferences, the summary's Next asks for them first. The preferences
     * screen saves them to the server under user "102", and its result goes back to the wizard. A
     * second Next then sends the request with them inside `preferenceDetails`.
     */
    @Test
    public void firstTimeTravellerSetsPreferencesFromTheSummaryAndTheEditIsSent() throws Exception {
        // TR-3 holds no preferences and its leg is booked; Ravi has saved none yet.
        JsonObject trip = approvalRequest("TR-3").getAsJsonObject("travel");
        // Removing `preferenceDetails` is what makes the summary ask. The `ticketId` on the leg is
        // set at the same time, before the wizard loads the request.
        trip.remove("preferenceDetails");
        trip.getAsJsonArray("travelItineraries").get(0).getAsJsonObject().addProperty("ticketId", "TKT-31");
        TravelRequestActivity wizard = editTrainingTrip().get();
        fragment(wizard, TravelPurposeFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        View summary = tickedSummary(wizard);

        // Next asks for the preferences first; Continue opens their screen.
        summary.findViewById(R.id.nextBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent asked = shadowOf(wizard).getNextStartedActivity();
        assertEquals(TravelPreferencesActivity.class.getName(), asked.getComponent().getClassName());
        TravelPreferencesActivity preferences = Robolectric.buildActivity(TravelPreferencesActivity.class, asked).setup().get();
        settle();
        // `boxes` and `typed` are parallel arrays of eleven entries each. Index i types `typed[i]`
        // into `boxes[i]`, so any change must keep their order matched.
        int[] boxes = {R.id.emergencyContactPersonNameBox, R.id.emergencyContactPersonPhoneBox, R.id.emergencyContactPersonAddressBox,
                R.id.nomineeNameBox, R.id.nomineeContactNoBox, R.id.nomineeAddressBox, R.id.nomineeRelationBox, R.id.motherNameBox,
                R.id.passportNoBox, R.id.passportPlaceOfIssueBox, R.id.passportNameBox};
        String[] typed = {"Meera Kumar", "+919800000002", "4 Lake Road, Pune", "Meera Kumar", "+919800000002", "4 Lake Road, Pune",
                "Spouse", "Sita Kumar", "P7654321", "Mumbai", "Ravi Kumar"};
        for (int i = 0; i < boxes.length; i++) {
            // Each box gets focus before its text is set, so listeners that react to focus or
            // edits on that field see the typing as they would from a user.
            preferences.findViewById(boxes[i]).requestFocus();
            ((TextView) preferences.findViewById(boxes[i])).setText(typed[i]);
        }
        // Each entry is {view id, year, zero-based month, day}, as `DatePickerDialog.updateDate`
        // takes them. Month 4 is May, which is why the birth date button later shows May.
        int[][] dates = {{R.id.dOBBtn, 1990, 4, 12}, {R.id.passportDateBox, 2021, 0, 5}, {R.id.passportExpiryBox, 2031, 0, 4}};
        for (int[] date : dates) {
            preferences.findViewById(date[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date[1], date[2], date[3]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ((Spinner) preferences.findViewById(R.id.seatTypeSpinner)).setSelection(1);
        ((Spinner) preferences.findViewById(R.id.mealTypeSpinner)).setSelection(2);
        settle();
        assertEquals("12 - May - 1990", ((TextView) preferences.findViewById(R.id.dOBBtn)).getText().toString());
        preferences.findViewById(R.id.saveBtn).performClick();

        waitUntil(preferences::isFinishing);
        // Preferences are kept per user id under `travel_preferences`, and "102" is the id of the
        // user signed in by `editTrainingTrip`.
        JsonObject saved = server.data().getAsJsonObject("travel_preferences").getAsJsonObject("102");
        assertEquals("Window", saved.get("seat").getAsString());
        assertEquals("Non-vegetarian", saved.get("meal").getAsString());
        assertEquals("Ravi Kumar", saved.get("passportName").getAsString());
        assertEquals("Sita Kumar", saved.get("motherName").getAsString());
        // The date of birth is stored as a UTC string. Parsing it and formatting it with the app's
        // own `formatDate` must give back the exact text the button showed, so the value makes a
        // round trip unchanged.
        assertEquals("12 - May - 1990", MlearningUtils.formatDate(DateUtils.parseUtcDate(saved.get("dateOfBirth").getAsString()).getTime()));

        // Back on the summary, Next sends the request with them.
        shadowOf(wizard).receiveResult(asked, Activity.RESULT_OK, shadowOf(preferences).getResultIntent());
        summary.findViewById(R.id.nextBtn).performClick();
        waitUntil(wizard::isFinishing);
        assertEquals("Your travel request is updated.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = approvalRequest("TR-3").getAsJsonObject("travel").getAsJsonObject("preferenceDetails");
        assertEquals("Spouse", sent.get("nomineeRelation").getAsString());
        assertEquals("Window", sent.get("seat").getAsString());
    }

    /**
     * A multi-city trip with an outbound and a return leg, stored with no advance answer. It opens
     * with the advance question asked on the purpose page, the multi-city button checked and both
     * legs listed in order.
     */
    @Test
    public void multiCityApplicationWithoutAdvanceAnswerOpensOnItsLegs() throws Exception {
        // Stored as the app writes a multi city trip, out and back, with no advance answer.
        JsonObject trip = approvalRequest("TR-3").getAsJsonObject("travel");
        trip.addProperty("tripType", "Multi City");
        trip.remove("isAdvanceRequired");
        JsonObject out = trip.getAsJsonArray("travelItineraries").get(0).getAsJsonObject();
        // `deepCopy` makes the return leg a separate object, so setting its `onDate` leaves the
        // outbound leg unchanged. Its source and destination are the outbound's two location
        // objects swapped.
        JsonObject back = out.deepCopy();
        back.add("sourceLocationDetails", out.get("destinationLocationDetails"));
        back.add("destinationLocationDetails", out.get("sourceLocationDetails"));
        back.addProperty("onDate", "2027-01-07T00:00:00.000Z");
        trip.getAsJsonArray("travelItineraries").add(back);

        // The wizard opens; the purpose page asks the advance question, answered No.
        TravelRequestActivity wizard = editTrainingTrip().get();
        View purpose = fragment(wizard, TravelPurposeFragment.class).getView();
        ((Spinner) purpose.findViewById(R.id.advanceSpinner)).setSelection(2);
        settle();
        purpose.findViewById(R.id.nextBtn).performClick();

        View itinerary = fragment(wizard, ItineraryFragment.class).getView();
        settle();
        assertTrue(((CompoundButton) itinerary.findViewById(R.id.multiBtn)).isChecked());
        RecyclerView legs = itinerary.findViewById(R.id.itineraryRecycler);
        assertEquals(2, legs.getAdapter().getItemCount());
        // Leg 1, the return, goes to Mumbai, and leg 0 goes to Chennai. The list is built in that
        // order so the expected value reads as the pair of destinations.
        assertEquals(List.of("Mumbai", "Chennai"), List.of(((TextView) legs.getChildAt(1).findViewById(R.id.toCityBtn)).getText().toString(),
                ((TextView) legs.getChildAt(0).findViewById(R.id.toCityBtn)).getText().toString()));
        assertEquals("Multi City", wizard.travelRequest.getTripType());
    }

    /**
     * The wizard is advanced to the accommodation page and then recreated in landscape. After the
     * rebuilt activity has its purpose loaded again, Submit on the restored accommodation page
     * must still reach the summary.
     */
    @Test
    public void wizardTurnedSidewaysKeepsItsPagesWorking() throws Exception {
        ActivityController<TravelRequestActivity> controller = editTrainingTrip();
        TravelRequestActivity before = controller.get();
        fragment(before, TravelPurposeFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(before, ItineraryFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(before, TripNeedsFragment.class).getView().findViewById(R.id.nextBtn).performClick();

        // Turned on the accommodation page: the system brings the pages back, and its Next opens the summary.
        RuntimeEnvironment.setQualifiers("+land");
        TravelRequestActivity wizard = controller.recreate().get();
        // The recreated activity is a new object, so the wait is on its own `travelRequest`
        // getting the purpose back.
        waitUntil(() -> "Training".equals(wizard.travelRequest.getTravelPurpose()));
        fragment(wizard, AccommodationFragment.class).getView().findViewById(R.id.submitBtn).performClick();
        assertTrue(fragment(wizard, SummaryFragment.class).isVisible());
    }

    /**
     * Adding a stay between two existing ones shifts the rows below. The moved row must then act
     * on its own stay: the Pune row, now third, removes Pune and not the blank stay inserted above
     * it.
     */
    @Test
    public void stayAddedBetweenTwoStaysLeavesTheRowsBelowActingOnTheirOwnStay() throws Exception {
        TravelRequestActivity wizard = editTrainingTrip().get();
        fragment(wizard, TravelPurposeFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(wizard, ItineraryFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(wizard, TripNeedsFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        View page = fragment(wizard, AccommodationFragment.class).getView();
        ((CompoundButton) page.findViewById(R.id.accommodationSwitch)).setChecked(true);
        RecyclerView stays = page.findViewById(R.id.accommodationRecycler);
        settle();
        // Chennai's stay, then one added below it in Pune.
        stays.getLayoutManager().findViewByPosition(0).findViewById(R.id.addButton).performClick();
        settle();
        pickCity(wizard, stays.getLayoutManager().findViewByPosition(1).findViewById(R.id.cityBtn), "Pun");

        // A blank stay added after Chennai's: Pune's row moves down to the third, and its remove removes Pune.
        stays.getLayoutManager().findViewByPosition(0).findViewById(R.id.addButton).performClick();
        settle();
        View pune = stays.getLayoutManager().findViewByPosition(2);
        assertEquals(List.of("Item 3", "Pune"), List.of(((TextView) pune.findViewById(R.id.titleView)).getText().toString(),
                ((TextView) pune.findViewById(R.id.cityBtn)).getText().toString()));
        pune.findViewById(R.id.removeButton).performClick();
        settle();

        // Two stays remain: Chennai's at index 0 and the blank one at index 1, whose check-in city
        // is still null. No row shows Pune anymore.
        assertEquals(2, wizard.travelRequest.getAccommodationDetails().size());
        assertEquals("Chennai", wizard.travelRequest.getAccommodationDetails().get(0).getCheckInLocation().getCity());
        assertNull(wizard.travelRequest.getAccommodationDetails().get(1).getCheckInLocation().getCity());
        assertFalse(texts(stays).toString(), texts(stays).contains("Pune"));
    }

    /**
     * The first wizard loads three cities into the phone's `city_master` table. After the server's
     * list loses one, a second wizard still leaves three rows, so the held cities are not fetched
     * again.
     */
    @Test
    public void citiesAreFetchedOnceAndKept() throws Exception {
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelRequestActivity.class)
                .putExtra("RequestURL", server.url() + "bot/api/v1/user/travel");
        Robolectric.buildActivity(TravelRequestActivity.class, intent).setup();
        waitUntil(() -> heldCities().size() == 3);

        // Held: a later wizard does not ask again, and the phone keeps the list it has.
        server.data().getAsJsonArray("travel_cities").remove(2);
        Robolectric.buildActivity(TravelRequestActivity.class, intent).setup();
        settle();
        // The sleep gives any background request from the second wizard time to run. The `settle`
        // calls around it let its results reach the main looper before the count is read.
        Thread.sleep(500);
        settle();
        assertEquals(3, heldCities().size());
    }

    /**
     * Next on the purpose page checks each field in turn and shows a toast for the first one
     * missing: first the purpose, then, once that is typed, the project pin. The wizard stays on
     * the purpose page.
     */
    @Test
    public void travelPurposePageSaysWhatIsMissingAndStays() throws Exception {
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelRequestActivity.class)
                .putExtra("RequestURL", server.url() + "bot/api/v1/user/travel");
        TravelRequestActivity wizard = Robolectric.buildActivity(TravelRequestActivity.class, intent).setup().get();
        View purpose = fragment(wizard, TravelPurposeFragment.class).getView();

        purpose.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please enter travel purpose.", ShadowToast.getTextOfLatestToast());
        ((TextView) purpose.findViewById(R.id.purposeInputBox)).setText("Store launch");
        purpose.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please select project pin.", ShadowToast.getTextOfLatestToast());

        assertTrue(fragment(wizard, TravelPurposeFragment.class).isVisible());
        assertFalse(fragment(wizard, ItineraryFragment.class).isVisible());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * The approval summary as the "#" tab's #Approval entry (there for managers) opens it, with
     * the card list it has not yet loaded: the summary then asks the stand-in for it.
     */
    private ApprovalsListActivity openApprovalSummary() throws Exception {
        // The summary is started with an empty `BotButton` list in `rootPagerCardData`. With no
        // cards passed in, the summary loads its categories from the server itself.
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalsListActivity.class)
                .putExtra("rootPagerCardData", new ArrayList<BotButton>());
        return Robolectric.buildActivity(ApprovalsListActivity.class, intent).setup().get();
    }

    /** Taps the summary's category row; the inbox opens on that category's tab and lists it. */
    private ApprovalManagerActivity openInbox(ApprovalsListActivity summary, int row) throws Exception {
        RecyclerView categories = summary.findViewById(R.id.approval_list_Recycle_View);
        // The wait needs exactly two child rows, one per category, before a row index can be
        // tapped.
        waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() == 2);
        categories.getChildAt(row).findViewById(R.id.mainLay).performClick();
        // The inbox is built from the intent the summary started. Its pager must open on the tab
        // matching the tapped row, which the assert checks.
        ApprovalManagerActivity inbox = Robolectric.buildActivity(ApprovalManagerActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        ViewPager tabs = inbox.findViewById(R.id.viewpager);
        assertEquals(row, tabs.getCurrentItem());
        // `instantiateItem` hands back the tab's fragment. The wait ends only when that fragment's
        // view has its request list with an adapter and at least one laid-out row, so callers can
        // use `getChildAt(0)` at once.
        waitUntil(() -> {
            View page = ((Fragment) tabs.getAdapter().instantiateItem(tabs, row)).getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.recy_apporval_list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return inbox;
    }

    /**
     * Hands the messaging service a push of this source about one request (as the server sends
     * it) and returns the intent its notification opens.
     */
    private Intent pushed(String source, int notificationId, String listPath, String requestId) {
        // `details` is sent as a JSON string inside the message data, next to `source` and
        // `message`. It carries the list URL the opened screen loads, the request id, a colour and
        // the action URL.
        JsonObject details = new JsonObject();
        details.addProperty("getRequestUrl", server.url() + listPath);
        details.addProperty("requestId", requestId);
        details.addProperty("bgColor", "#551033");
        details.addProperty("onUpdateUrl", server.url() + "bot/api/v1/user/approval/action");
        Bundle data = new Bundle();
        data.putString("source", source);
        data.putString("message", "Request " + requestId);
        data.putString("details", details.toString());
        // The service is set up by Robolectric and given the message directly, the way a received
        // push would reach `onMessageReceived`.
        Robolectric.setupService(ComvivaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under `notificationId` is looked up, and the intent saved in its
        // content `PendingIntent` is returned. If the service posted under another id, this lookup
        // fails.
        return shadowOf(shadowOf(manager).getNotification(notificationId).contentIntent).getSavedIntent();
    }

    /** Opens the purchase request, the first row of the inbox's purchase tab, on its own pager. */
    private Activity openPurchaseRequest(ApprovalManagerActivity inbox, RecyclerView list) throws Exception {
        // Row 0 is the purchase request. Its detail activity is built from the intent the inbox
        // started, and it is returned only once page 0 shows the request's title.
        list.getChildAt(0).findViewById(R.id.request_item).performClick();
        Activity detail = Robolectric.buildActivity(ApprovalRequestDescription_V2_Activity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        waitUntil(() -> page(pager, 0) != null && texts(page(pager, 0)).contains("Laptops for the sales team"));
        return detail;
    }

    /** The device's GPS gives a fix at this place. */
    private static void deviceIsAt(Activity activity, double latitude, double longitude) {
        // The reading is a GPS provider location with accuracy 5 and the current time.
        // `simulateLocation` on the shadow `LocationManager` reports it to the screen's registered
        // listeners.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * The host has no Play services: the screen's location client never connects, so the
     * location settings check it queues is never answered. A device with location on answers
     * that the settings are satisfied. (The settings API's class in play-services-location.)
     */
    @Implements(className = "com.google.android.gms.internal.location.zzbk")
    public static class DeviceLocationSettings {
        /**
         * This returns an already completed result with `RESULT_SUCCESS` whatever client or
         * request is passed in. A callback the screen sets on it can then run at once, with no
         * connected client.
         */
        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        }
    }

    /** The host's geocoder knows no addresses (it answers none); a device's names the place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The shadow ignores the coordinates and `maxResults`, and always returns the same single
         * address. The stored place therefore comes from this address even when the location
         * reported is elsewhere.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "Senapati Bapat Marg");
            address.setAddressLine(1, "Lower Parel, Mumbai 400013");
            address.setLocality("Mumbai");
            address.setAdminArea("Maharashtra");
            address.setCountryName("India");
            return List.of(address);
        }
    }

    /** True once the latest message dialog shows this text. */
    private static boolean alertSaying(String text) {
        // Only a showing platform `AlertDialog` counts. `String.valueOf` turns a null message into
        // "null", so a dialog with no message never matches and no exception is thrown.
        android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && text.equals(String.valueOf(shadowOf(latest).getMessage()));
    }

    /** Ravi opens his travel applications from their push and taps Edit on his pending TR-3; the wizard loads it. */
    private ActivityController<TravelRequestActivity> editTrainingTrip() throws Exception {
        // TR-3's requester is signed in, not the user of the other helpers. The list path asks for
        // the `category=travel` applications.
        signIn("ravi.kumar@northwind.example");
        Intent opened = pushed("REQUEST_UPDATE", 6676, "bot/api/v1/user/applications?category=travel", "TR-3");
        ApprovalActivity applications = Robolectric.buildActivity(ApprovalActivity.class, opened).setup().get();
        RecyclerView list = applications.findViewById(R.id.bodyMainView);
        // Two applications must be loaded. TR-3 is at position 1, so the list is scrolled there
        // and settled before its view is taken.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1);
        settle();
        View training = list.getLayoutManager().findViewByPosition(1);
        // The row must show both "Pending" and "Training", and its button must read "Edit". Only a
        // pending application opens the wizard this way.
        assertTrue(texts(training).toString(), texts(training).containsAll(List.of("Pending", "Training")));
        TextView edit = training.findViewById(R.id.editApplication);
        assertEquals("Edit", edit.getText().toString());
        edit.performClick();
        ActivityController<TravelRequestActivity> wizard = Robolectric.buildActivity(TravelRequestActivity.class,
                shadowOf(applications).getNextStartedActivity()).setup();
        // The wizard is returned once it has fragments and the phone holds the three cities. The
        // tests then use `fragment()` and city search without further waiting.
        waitUntil(() -> !wizard.get().getSupportFragmentManager().getFragments().isEmpty() && heldCities().size() == 3);
        return wizard;
    }

    /** From the itinerary page, Next and Submit through the pages to the summary, whose terms are ticked. */
    private static View tickedSummary(TravelRequestActivity wizard) {
        // The pages are stepped through in their fixed order: itinerary Next, trip needs Next,
        // accommodation Submit. Ticking the terms box on the summary is what lets its Next send.
        fragment(wizard, ItineraryFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(wizard, TripNeedsFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        fragment(wizard, AccommodationFragment.class).getView().findViewById(R.id.submitBtn).performClick();
        View summary = fragment(wizard, SummaryFragment.class).getView();
        ((CompoundButton) summary.findViewById(R.id.tncCheckBox)).setChecked(true);
        return summary;
    }

    private static <T extends Fragment> T fragment(TravelRequestActivity wizard, Class<T> type) {
        // It returns the first fragment of the asked type that the fragment manager holds.
        // Otherwise the test fails with the type's simple name.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps a leg's city button, searches the city screen and takes the first city it finds. */
    private void pickCity(TravelRequestActivity wizard, View button, String typed) throws Exception {
        // Tapping the city button starts `TravelCitySearchActivity`. The query is set without
        // submitting, and the first result row is tapped once `settle` has run. That screen's
        // result is then handed back to the wizard, since Robolectric does not pass it on by
        // itself.
        button.performClick();
        Intent search = shadowOf(wizard).getNextStartedActivity();
        TravelCitySearchActivity cities = Robolectric.buildActivity(TravelCitySearchActivity.class, search).setup().get();
        ((SearchView) cities.findViewById(R.id.searchView)).setQuery(typed, false);
        RecyclerView list = cities.findViewById(R.id.recyclerView);
        settle();
        list.getChildAt(0).findViewById(R.id.rootLayout).performClick();
        shadowOf(wizard).receiveResult(search, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        settle();
    }

    /** The cities held on the phone, as "city, country, region". */
    private static List<String> heldCities() {
        // Rows are ordered by city, so the list's order and size do not depend on the insertion
        // order. Each row is joined as "city, country, region".
        List<String> out = new ArrayList<>();
        try (Cursor c = PalmLeafDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT city, country, region FROM city_master ORDER BY city", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + ", " + c.getString(1) + ", " + c.getString(2));
            }
        }
        return out;
    }

    private static View findEditText(View view) {
        // Depth first over the view tree, it returns the first `EditText` met, or null when the
        // tree has none.
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> values(com.google.gson.JsonArray details) {
        // Each detail's `value` is read as a string, in array order. An element that is not an
        // object, or has no `value`, throws.
        List<String> out = new ArrayList<>();
        for (JsonElement d : details) {
            out.add(d.getAsJsonObject().get("value").getAsString());
        }
        return out;
    }

    /** The position of the list's row showing this text, or -1. */
    private static int found(ListView list, String text) {
        // Each row is built fresh with `getView` and its texts are checked. A missing adapter or
        // no matching row gives -1, and callers compare with `>= 0`.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The view of a pager's page, or null while it is not made. */
    private static View page(ViewPager pager, int position) {
        // `instantiateItem` returns the page's fragment. `getView` is null until that fragment has
        // made its view, which is why the waits above check for null first.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private JsonObject approvalRequest(String id) {
        // This is a linear search by `requestId` that returns the live object held by the server.
        // Edits to it change the data the screens will get, and an unknown id fails the test.
        for (JsonElement e : server.data().getAsJsonArray("approval_requests")) {
            if (id.equals(e.getAsJsonObject().get("requestId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private int status(String requestId) {
        // `status` is read as an int from the request found by `approvalRequest`, so it reflects
        // whatever the server last stored.
        return approvalRequest(requestId).get("status").getAsInt();
    }

    /**
     * Three attachments on the purchase request each download on the first tap and open on the
     * second. Each file must sit at the path `ChatHistoryManager.getDriveFilePath` gives for its
     * MIME type and name. The PDFs open in `BulletinPdfOpener` and the video in
     * `VedioDisplayActivity`.
     */
    @Test
    public void purchaseRequestAttachmentRowsDownloadTheirFilesAndThenOpenThem() throws Exception {
        // The requester attached the vendor's price list, its quotation and a video to the purchase request.
        com.google.gson.JsonArray details = approvalRequest("PRF-1").getAsJsonArray("details");
        details.add(attachment("Price list", "price-list-2027.pdf", "application/pdf"));
        details.add(quotation());
        details.add(attachment("Delivery video", "safety-walkthrough.mp4", "video/mp4"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 1);
        Activity detail = openPurchaseRequest(inbox, page(inbox.findViewById(R.id.viewpager), 1).findViewById(R.id.recy_apporval_list));
        settle();
        ViewGroup rows = page(detail.findViewById(R.id.viewpager), 0).findViewById(R.id.finalApplyInfo);
        // The purchase request's own rows are not in `finalApplyInfo`, only the three attachments,
        // in the order they were added to `details`.
        assertEquals(3, rows.getChildCount());

        // A row's first tap downloads its file (its download icon then goes); the next opens it,
        // each row its own file, the two PDFs too.
        String[][] files = {{"application/pdf", "%PDF-1.4 Price list 2027"}, {"application/pdf", "%PDF-1.4 Quotation"},
                {"video/mp4", "A short walk"}};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            row.findViewById(R.id.download_root_layout).performClick();
            waitUntil(() -> row.findViewById(R.id.iv_download).getVisibility() == View.GONE);
            row.findViewById(R.id.download_root_layout).performClick();
            opened[i] = shadowOf(detail).getNextStartedActivity();
            // The two PDFs give their path in the "file" extra and the video in "VEDIO_URL", so
            // the key is chosen by index: i below 2 takes "file".
            java.io.File file = new java.io.File(opened[i].getStringExtra(i < 2 ? "file" : "VEDIO_URL"));
            // The expected path is computed from the MIME type in `files[i][0]` and the downloaded
            // file's own name. A PDF and a video therefore go to the locations that helper gives
            // for their types.
            assertEquals(com.telvero.ml.chatutil.ChatHistoryManager.getDriveFilePath(files[i][0], file.getName()), file.getPath());
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith(files[i][1]));
        }
        assertEquals(com.telvero.ml.BulletinPdfOpener.class.getName(), opened[1].getComponent().getClassName());
        assertEquals(com.telvero.ml.activities.VedioDisplayActivity.class.getName(), opened[2].getComponent().getClassName());
    }

    /** A detail row carrying the vendor's quotation, a PDF that is added to the stand-in's media files here. */
    private JsonObject quotation() {
        // The file is added to the server's `media_files` before the row is built, so its URL can
        // be downloaded. Its content begins with the prefix the tests check.
        JsonObject file = new JsonObject();
        file.addProperty("name", "quotation-2027.pdf");
        file.addProperty("content", "%PDF-1.4 Quotation: 12 laptops with three years of service.");
        server.data().getAsJsonArray("media_files").add(file);
        return attachment("Quotation", "quotation-2027.pdf", "application/pdf");
    }

    /** A detail row of a request that carries a file of the stand-in's media files. */
    private JsonObject attachment(String label, String name, String mimeType) {
        JsonObject detail = new JsonObject();
        detail.addProperty("key", label);
        // The value is a full URL under `media/files/` on the server. The row's `mimeType` and
        // `style` 0 are passed as the request's detail JSON carries them.
        detail.addProperty("value", server.url() + "media/files/" + name);
        detail.addProperty("mimeType", mimeType);
        detail.addProperty("style", 0);
        return detail;
    }
}
