package com.telvero.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvero.ml.activities.ApprovalManagerActivity;
import com.telvero.ml.activities.ApprovalRequestDescriptionActivity;
import com.telvero.ml.activities.ApprovalRequestDescription_V2_Activity;
import com.telvero.ml.activities.ApprovalsListActivity;
import com.telvero.ml.vo.approval2.BotButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** W1-W5: approvals, the task manager, own applications, bots and the travel request wizard. */
public class WorkTest extends AppTestBase {

    @Test
    public void managerApprovesTwoTravelRequestsAndRejectsOneFromTheInbox() throws Exception {
        ApprovalsListActivity summary = openApprovalSummary();
        RecyclerView categories = summary.findViewById(R.id.approval_list_Recycle_View);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 2);
        settle();
        assertTrue(texts(categories).toString(), texts(categories).containsAll(List.of("Travel", "3", "Purchase requests", "1")));

        ApprovalManagerActivity inbox = openInbox(summary, 0);
        RecyclerView list = inbox.findViewById(R.id.recy_apporval_list);
        // Long press selects the first request; a tap then adds the second; the tick approves both.
        list.getChildAt(0).findViewById(R.id.request_item).performLongClick();
        list.getChildAt(1).findViewById(R.id.request_item).performClick();
        assertEquals("2", ((TextView) inbox.findViewById(R.id.headerInitials)).getText().toString());
        inbox.findViewById(R.id.tickMenu).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        settle();
        list.getChildAt(0).findViewById(R.id.request_item).performLongClick();
        inbox.findViewById(R.id.crossMenu).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(2000, status("TR-1"));
        assertEquals(2000, status("TR-2"));
        assertEquals(4000, status("TR-3"));
        assertEquals(3040, status("PRF-1"));
    }

    @Test
    public void requestDetailPagerShowsEachRequestAndApprovesTheOneOnScreen() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 0);
        RecyclerView list = inbox.findViewById(R.id.recy_apporval_list);
        list.getChildAt(1).findViewById(R.id.request_item).performClick();
        ApprovalRequestDescriptionActivity detail = Robolectric.buildActivity(ApprovalRequestDescriptionActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> page(pager, 1) != null && texts(page(pager, 1)).contains("Trade fair"));
        assertTrue(texts(page(pager, 1)).containsAll(List.of("Lena Fischer", "Travel to Berlin", "Purpose")));
        assertTrue(texts(page(pager, 0)).containsAll(List.of("Ravi Kumar", "Travel to Pune", "Client visit")));

        ViewGroup buttons = page(pager, 1).findViewById(R.id.action_button_lay);
        assertEquals("Approve", ((TextView) buttons.getChildAt(0).findViewById(R.id.action)).getText().toString());
        buttons.getChildAt(0).findViewById(R.id.action).performClick();

        waitUntil(detail::isFinishing);
        assertEquals(2000, status("TR-2"));
        assertEquals(3040, status("TR-1"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void purchaseRequestOpensInItsOwnPagerAndIsRejectedThere() throws Exception {
        ApprovalManagerActivity inbox = openInbox(openApprovalSummary(), 1);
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

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * The approval summary as the "#" tab's #Approval entry (there for managers) opens it, with
     * the card list it has not yet loaded: the summary then asks the stand-in for it.
     */
    private ApprovalsListActivity openApprovalSummary() throws Exception {
        signIn(ASHA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalsListActivity.class)
                .putExtra("rootPagerCardData", new ArrayList<BotButton>());
        return Robolectric.buildActivity(ApprovalsListActivity.class, intent).setup().get();
    }

    /** Taps the summary's category row; the inbox opens on that category's tab and lists it. */
    private ApprovalManagerActivity openInbox(ApprovalsListActivity summary, int row) throws Exception {
        RecyclerView categories = summary.findViewById(R.id.approval_list_Recycle_View);
        waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() == 2);
        categories.getChildAt(row).findViewById(R.id.mainLay).performClick();
        ApprovalManagerActivity inbox = Robolectric.buildActivity(ApprovalManagerActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        ViewPager tabs = inbox.findViewById(R.id.viewpager);
        assertEquals(row, tabs.getCurrentItem());
        waitUntil(() -> {
            View page = ((Fragment) tabs.getAdapter().instantiateItem(tabs, row)).getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.recy_apporval_list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return inbox;
    }

    /** The view of a pager's page, or null while it is not made. */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private JsonObject approvalRequest(String id) {
        for (JsonElement e : server.data().getAsJsonArray("approval_requests")) {
            if (id.equals(e.getAsJsonObject().get("requestId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private int status(String requestId) {
        return approvalRequest(requestId).get("status").getAsInt();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
