/*
 * Shows the imprint string in a TextView built in code as the whole content view.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the imprint text.
 */
public class ImprintActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView tvImprint = new TextView(this);
        // 16 dp in pixels: density 2.0 gives 32 px, and 2.625 gives 42 px after rounding.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        tvImprint.setPadding(padding, padding, padding, padding);
        tvImprint.setText(R.string.imprint_text);
        setContentView(tvImprint);
    }
}
