/*
 * Hosts a single DriveFragment that lists the contents of one folder. onCreate reads the folder id
 * and navigation extras from the launching intent, builds the toolbar and header, and then adds
 * the fragment with those values in its arguments. Permission results that reach the activity are
 * passed on to each attached fragment.
 */
package com.telvero.ml.engagement;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BaseActivity;
import com.telvero.ml.utils.AppPreferences;

import java.util.List;

public class DriveMainActivity extends BaseActivity {


    private Toolbar toolbar;
    /**
     * These three fields are filled from the intent only when a parent_id extra is present.
     * Otherwise they stay null and reach the fragment and the header as null.
     */
    private String prevParentId;
    private String nextLevel;
    private String folderName;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);
        String parentIdTag = "parent_id";
        // Folder id used when the intent carries no parent_id extra.
        String parentFolderId = "0";
        if (getIntent().hasExtra(parentIdTag)) {
            parentFolderId = getIntent().getStringExtra(parentIdTag);
            folderName = getIntent().getStringExtra("folder_name");
            nextLevel = getIntent().getStringExtra("nextLevel");
            prevParentId = getIntent().getStringExtra("prevParentId");
        }

        setupViews();
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        DriveFragment driveFragment = DriveFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parentFolderId);
        bundle.putString("nextLevel", nextLevel);
        bundle.putString("prevParentId", prevParentId);
        // The fragment always starts with an empty search text.
        bundle.putString("search_text", "");
        driveFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.drive_main, driveFragment);
        fragmentTransaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The back icon is applied again on every resume, not only once during setup.
        applyBackIcon(backButton);
    }

    private void setupViews() {
        LinearLayout mainInternalLay;
        TextView headerTitle;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainInternalLay = (LinearLayout) findViewById(R.id.main_internal_lay);
        try {
            // parseColor throws on an empty or malformed THEME_COLOR value, so the catch falls
            // back to the darkish_purple resource for the background.
            int colorInactive = Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR"));
            mainInternalLay.setBackgroundColor(colorInactive);

        } catch (Exception ex) {
            mainInternalLay.setBackgroundColor(getResources().getColor(R.color.darkish_purple));
        }
        backButton = (ImageView) findViewById(R.id.back_button);
        headerTitle = (TextView) findViewById(R.id.header_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText(folderName);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each attached fragment gets the result, so a fragment that made the request receives it.
        // The null check covers a manager that returns no list.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment activeFragment : fragmentList) {
                activeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
