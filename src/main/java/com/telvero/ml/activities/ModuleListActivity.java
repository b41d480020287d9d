/*
 * Lists the modules of one course and opens ModulesQuestionsActivity for a tapped module when that
 * module has assessment content. onCreate takes an AnalyticsPojo and a course id from the intent,
 * looks up the course title, and feeds the pojo's module list into ModuleAdapter. On a tap the
 * adapter highlights the row and then checks for assessments in one of two ways. With a network it
 * searches the pojo's existing screen-three list for the module id; without one it loads
 * screen-three and screen-four lists from the session database into the pojo. Either way, the
 * pojo, module name and id, document path and course title travel to the next screen in the
 * intent.
 */
package com.telvero.ml.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.AnalyticsPojo;
import com.telvero.ml.pojo.ScreenThreePojo;
import com.telvero.ml.pojo.ScreenTwoPojo;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ModuleListActivity extends BaseActivity {
    /**
     * Set only when the module list is non-empty; row clicks call notifyDataSetChanged on it.
     */
    private ModuleAdapter adapter;
    /**
     * Read by the adapter constructor and sent on as "course_code", so it must be filled before
     * the adapter is built.
     */
    private String courseName = "";
    /**
     * Shared by all row clicks. Each online click sets it during its search and resets it to false
     * afterwards, so one module's result does not carry over to the next tap.
     */
    private boolean hasAssessment = false;
    /**
     * Static, so it refers to the application stored by the latest onCreate.
     */
    static MlearningApplication app;
    /**
     * Index of the highlighted row; -1 means no row is highlighted until the first tap.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_list);
        Intent data = getIntent();
        app = (MlearningApplication) getApplication();
        AnalyticsPojo pojo = (AnalyticsPojo) data.getExtras().get(
                "pojo_data");
        String courseId = (String) data.getExtras().get(
                "course_id");

        // Looked up before the adapter exists because the adapter's document path depends on it.
        courseName = app.getSessionManager().getCourseTitle(courseId);

        // Custom action bar with title and home button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            getSupportActionBar().setIcon(android.R.color.transparent);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            getSupportActionBar().setCustomView(R.layout.tab_title);
            // text1 and home come from the tab_title custom view set just above.
            TextView textview = (TextView) findViewById(android.R.id.text1);

            ImageView home = (ImageView) findViewById(com.comviva.palmleaf.R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            home.setVisibility(View.VISIBLE);
            textview.setText(R.string.MOdules_list);
        }
        ListView listview_module = (ListView) findViewById(R.id.listview_modules);
        // With no pojo the list stays empty and no message appears; with a pojo but no modules, a
        // toast reports it.
        if (pojo != null) {
            ArrayList<ScreenTwoPojo> listModule = (ArrayList<ScreenTwoPojo>) pojo
                    .getScreen_two_list();
            if (listModule != null && listModule.size() > 0) {
                adapter = new ModuleAdapter(listModule, pojo, courseId);
                listview_module.setAdapter(adapter);
            } else {
                Toast.makeText(this, R.string.no_modules_show, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        getWindow().getDecorView();

        switch (menu.getItemId()) {
            case android.R.id.home:
                // The action bar home item behaves like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menu);
    }

    @SuppressLint("ResourceAsColor")
    private class ModuleAdapter extends BaseAdapter {
        ArrayList<ScreenTwoPojo> modules;
        String filePath = "";
        private String courseId;
        private AnalyticsPojo pojo;

        ModuleAdapter(ArrayList<ScreenTwoPojo> listModule, AnalyticsPojo pojo,
                      String courseId) {
            modules = listModule;
            this.pojo = pojo;
            this.courseId = courseId;
            // The document path for the course title is computed once per adapter and passed on to
            // every module opened from it.
            filePath = AppPreferences.getDocumentPath(ModuleListActivity.this, courseName);
        }

        /**
         * A single holder field is shared across getView calls; each call reassigns it before use.
         */
        private ModuleViewHolder holder = null;

        class ModuleViewHolder {
            private TextView moduleName;
            private TextView moduleStatus;
        }

        @Override
        public int getCount() {
            return modules.size();
        }

        @Override
        public Object getItem(int position) {
            return modules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag, so the child views are looked up
            // only when a new row is inflated.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.module_list_item, parent, false);
                holder = new ModuleViewHolder();
                holder.moduleName = (TextView) row.findViewById(R.id.module_name);
                holder.moduleStatus = (TextView) row.findViewById(R.id.module_status);
                row.setTag(holder);
            } else {
                holder = (ModuleViewHolder) row.getTag();
            }
            if (modules != null && !modules.isEmpty()) {
                holder.moduleName.setText(modules.get(position).getModule());
                // Both points and total must be valid strings: points "7" with total "10" shows
                // "7/10", and if either fails the check the status reads "0/0".
                if (AppHelper.isValidString(modules.get(position).getPoints()) &&
                        AppHelper.isValidString(modules.get(position).getTotalpoints())) {
                    holder.moduleStatus.setText(modules.get(position).getPoints() + "/" + modules.get(position).getTotalpoints());
                } else {
                    holder.moduleStatus.setText("0/0");
                }
            }
            final String moduleId = modules.get(position).getModule_id();
            RelativeLayout listItem = (RelativeLayout) row.findViewById(com.comviva.palmleaf.R.id.list_item);
            RelativeLayout linearlayout = (RelativeLayout) row.findViewById(R.id.main_linearlayout);
            // The tapped row gets white text on the progress color. Every other row gets
            // button-colored text with the normal background and shadow, which also resets
            // recycled views that were highlighted earlier.
            if (selectedPosition == position) {
                holder.moduleName.setTextColor(getResources().getColor(R.color.white));
                holder.moduleStatus.setTextColor(getResources().getColor(R.color.white));
                listItem.setBackgroundResource(R.color.progress_color_code);
                linearlayout.setBackgroundResource(R.color.progress_color_code);
            } else {
                holder.moduleName.setTextColor(getResources().getColor(R.color.button_color));
                holder.moduleStatus.setTextColor(getResources().getColor(R.color.button_color));
                listItem.setBackgroundResource(R.color.screen_background_color);
                linearlayout.setBackgroundResource(R.drawable.list_row_shadow);
            }
            // A new listener is set on each bind so the captured position and moduleId match the
            // row now shown.
            listItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recording the position and notifying the adapter redraws the list with only
                    // this row highlighted, before any navigation happens.
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(getApplicationContext(),
                            ModulesQuestionsActivity.class);
                    // Online path: assessments count as present only if the pojo's screen-three
                    // list already holds an entry for this module.
                    if (AppHelper.isNetworkAvailable(getApplicationContext())) {

                        if (pojo != null && !modules.isEmpty()) {
                            if (pojo.getScreen_three_list() != null
                                    && pojo.getScreen_three_list().size() > 0) {
                                for (int m = 0; m < pojo.getScreen_three_list().size(); m++) {
                                    // The match ignores case, and the first match ends the search.
                                    if (pojo.getScreen_three_list().get(m).getModule_id()
                                            .equalsIgnoreCase(moduleId)) {
                                        hasAssessment = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (hasAssessment) {
                            intent.putExtra("module_name", modules.get(position).getModule());
                            intent.putExtra("Module_id", modules.get(position).getModule_id());
                            intent.putExtra("file_path", filePath);
                            intent.putExtra("course_code", courseName);
                            intent.putExtra("pojo_data", pojo);
                            startActivity(intent);
                            hasAssessment = false;
                        } else {
                            hasAssessment = false;
                            Toast.makeText(ModuleListActivity.this, R.string.no_assessment_module_alert, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Offline path: rebuilds this module's screen-three and screen-four data
                        // from the local database.
                        try {
                            List listscreenFour = new ArrayList<>();
                            List<ScreenThreePojo> listscreenthree = new ArrayList<>();
                            List listScreenThreePojo = new ArrayList<>();

                            // get module id
                            app.getSessionManager().open();
                            if (!modules.isEmpty()) {
                                String moduleId = modules.get(position)
                                        .getModule_id();
                                listscreenthree = app.getSessionManager().getScreenThreeList(courseId, modules.get(position).getModule_id());
                            } else {
                                Toast.makeText(ModuleListActivity.this, R.string.no_assessment_module_alert, Toast.LENGTH_SHORT).show();

                            }
                            // An empty result shows a toast. The loop below then adds nothing,
                            // listscreenFour stays empty, and the check further down shows the
                            // toast again instead of opening the module.
                            if (listscreenthree != null
                                    && !listscreenthree.isEmpty()) {
                                pojo.setScreen_three_list(listscreenthree);
                            } else {
                                Toast.makeText(ModuleListActivity.this, R.string.no_assessment_module_alert, Toast.LENGTH_SHORT).show();
                            }
                            // Screen-four entries are fetched for the first screen-three entry and
                            // again whenever the module id differs from the previous entry's. For
                            // module ids A, A, B the fetch runs at indexes 0 and 2; at index 1 the
                            // list already cleared at index 0 adds nothing.
                            for (int i = 0; i < listscreenthree.size(); i++) {
                                if (i > 0) {
                                    if (!listscreenthree.get(i).getModule_id()
                                            .equals(listscreenthree.get(i - 1).getModule_id())) {
                                        listScreenThreePojo = app.getSessionManager().getScreenFourList(listscreenthree.get(i).getModule_id(), courseId, modules.get(position).getModule());
                                    }
                                }
                                if (i == 0) {
                                    listScreenThreePojo = app.getSessionManager().getScreenFourList(
                                            listscreenthree.get(i).getModule_id(),
                                            courseId, modules.get(position).getModule());
                                }

                                if (listScreenThreePojo != null) {
                                    for (int j = 0; j < listScreenThreePojo
                                            .size(); j++)
                                        listscreenFour
                                                .add(listScreenThreePojo.get(j));
                                    // Clearing after copying keeps a repeated module id from
                                    // adding the same entries twice.
                                    listScreenThreePojo.clear();
                                }
                            }
                            // The pojo sent on carries the screen-three and screen-four lists just
                            // loaded from the database.
                            pojo.setScreen_four_list(listscreenFour);

                            // Only a non-empty screen-four list opens the module.
                            if (!listscreenFour.isEmpty()) {
                                intent.putExtra("module_name", modules.get(position).getModule());
                                intent.putExtra("Module_id", modules.get(position).getModule_id());
                                intent.putExtra("file_path", filePath);
                                intent.putExtra("course_code", courseName);
                                intent.putExtra("pojo_data", pojo);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ModuleListActivity.this, R.string.no_assessment_module_alert, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Any failure in the offline lookup prints the stack trace and leaves
                            // the screen as it is.
                            ThrowableExtension.printStackTrace(e);

                        }
                    }
                }
            });
            return row;
        }
    }
}
