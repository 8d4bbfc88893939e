/*
 * Shows a data usage consent screen and reports the user's answer to the activity that started it
 * through the result code. onCreate inflates the layout, then initialize wires the consent and
 * settings buttons and asks the subclass to fill the background and the detail text. The back key
 * and the action bar Up arrow both go through showWarningDialogOrFinish, which lets the user leave
 * without a warning only once general consent is stored. Concrete subclasses supply the
 * DataUsageManager and the screen-specific views and navigation through the four abstract methods.
 */
package idu.com.ad.admanager.data_usage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.button.MaterialButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import idu.com.ad.admanager.R;

public abstract class DataUsageConsentActivity extends AppCompatActivity
{


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_consent);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            showWarningDialogOrFinish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        showWarningDialogOrFinish();
    }


    private void initialize()
    {
        // The action bar can be null, for example under a theme without one, so the Up arrow is
        // only enabled when it exists.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        MaterialButton btnConsent = findViewById(R.id.btn_consent_data_usage);
        btnConsent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Consent is stored before finishing so that a caller receiving RESULT_OK already
                // reads isGeneralConsentGiven as true.
                getDataUsageManager().setIsGeneralConsentGiven(true);

                setResult(RESULT_OK);
                finish();
            }
        });

        MaterialButton btnShowSettings = findViewById(R.id.btn_show_data_usage_settings);
        btnShowSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDataUsageSettingsActivity();
            }
        });

        // The casts assume the layout declares these ids with these view types; a mismatch throws
        // ClassCastException here at start-up.
        setBackgroundImage((AppCompatImageView) findViewById(R.id.iv_background));
        initializeDetailMessage((TextView) findViewById(R.id.tv_detail));
    }

    private void showWarningDialogOrFinish()
    {
        // When consent is already stored the activity finishes without setting a result, so the
        // caller receives the default RESULT_CANCELED.
        if (getDataUsageManager().isGeneralConsentGiven())
        {
            finish();
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getText(R.string.data_usage_consent_dialog_title))
                    .setMessage(getResources().getText(R.string.data_usage_consent_dialog_message))
                    .setPositiveButton(R.string.data_usage_consent_dialog_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Accepting in the dialog has the same effect as the consent button:
                            // consent is stored and RESULT_OK is returned.
                            getDataUsageManager().setIsGeneralConsentGiven(true);

                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.data_usage_consent_dialog_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Declining stores nothing, so the warning appears again next time,
                            // and the caller gets RESULT_CANCELED.
                            dialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show();
        }
    }


    /**
     * Must return the manager whose preferences the rest of the app reads, since consent is
     * written through it.
     */
    public abstract DataUsageManager getDataUsageManager();

    public abstract void initializeDetailMessage(TextView tvDetailMessage);

    public abstract void setBackgroundImage(AppCompatImageView ivBackground);

    public abstract void showDataUsageSettingsActivity();

}
