/*
 * Explains why the app needs a permission group. It reads the group name from the launching intent
 * and picks a label and rationale string for storage, location, microphone or notifications. The
 * two strings are shown in the permission_name and permission_rationale TextViews. A help button
 * opens HomeActivity with a help-page URI as the intent's data.
 */
package com.soldavo.android.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldavo.android.R;

public final class PrivacyRationaleActivity extends AppCompatActivity {

  @SuppressWarnings("WrongConstant")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.permission_rationale);

    // The same key as Intent.EXTRA_PERMISSION_GROUP_NAME; a missing extra yields null.
    String permissionGroupName = getIntent().getStringExtra("android.intent.extra.PERMISSION_GROUP_NAME");
    // These defaults remain when the group is null or is not one of the four handled cases,
    // leaving both TextViews blank.
    String nameString = "";
    String rationaleString = "";

    // A switch on a null String throws NullPointerException, so a missing extra must be filtered
    // out here.
    if (permissionGroupName != null) {
      switch (permissionGroupName) {
        case Manifest.permission_group.STORAGE: {
          nameString = getString(R.string.storage_permission_label);
          rationaleString = getString(R.string.storage_permission_rationale);
          break;
        }
        case Manifest.permission_group.LOCATION: {
          nameString = getString(R.string.location_permission_label);
          rationaleString = getString(R.string.location_permission_rationale);
          break;
        }
        case Manifest.permission_group.MICROPHONE: {
          nameString = getString(R.string.microphone_permission_label);
          rationaleString = getString(R.string.microphone_permission_rationale);
          break;
        }
        case Manifest.permission_group.NOTIFICATIONS: {
          nameString = getString(R.string.notification_permission_label);
          rationaleString = getString(R.string.notification_permission_rationale);
          break;
        }
      }
    }

    TextView tv = findViewById(R.id.permission_name);
    tv.setText(nameString);

    tv = findViewById(R.id.permission_rationale);
    tv.setText(rationaleString);

    // Starts HomeActivity, not a browser, and passes the help URI as the intent's data.
    findViewById(R.id.help).setOnClickListener(view -> {
      Intent intent = new Intent(PrivacyRationaleActivity.this, HomeActivity.class);
      intent.setData(Uri.parse("https://www.media-service.example/help"));
      startActivity(intent);
    });
  }

}
