/*
 * Restarts BTStreamingService when Bluetooth SCO audio drops from connected to disconnected, but
 * only while MainApplication flags the service as running. It stops the service, waits three
 * seconds, then starts it again.
 */
package idu.com.mmsf.mmimusicstreamingfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import idu.com.mmsf.mmimusicstreamingfree.services.BTStreamingService;

public class AudioStateReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equalsIgnoreCase(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
        {
            if (MainApplication.getIsServiceRunning())
            {
                // -1 is the fallback when an extra is missing; it matches no SCO state, so the
                // restart is skipped.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,-1);
                int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

                // restart the streaming service when an established SCO connection drops
                if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && preState == AudioManager.SCO_AUDIO_STATE_CONNECTED)
                {
                    context.stopService(new Intent(context, BTStreamingService.class));

                    try {
                        // The pause separates the stop from the start; it runs inside onReceive,
                        // which does not return until it ends.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    context.startService(new Intent(context, BTStreamingService.class));
                }
            }
        }
    }
}
